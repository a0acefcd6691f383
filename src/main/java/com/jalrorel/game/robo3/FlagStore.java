package com.jalrorel.game.robo3;

import java.nio.ByteBuffer;

/**
 * Keeps the distribution flag and the minutes already waited in record 1 of the store "flags".
 */
final class FlagStore {

  private static int[] read() {
    RecordStore rs = RecordStore.open("flags", true);
    if (rs.getCount() == 0)
      return new int[] { -1, 0 };
    byte[] b = rs.getFirstRecord(1);
    return new int[] { ArrayUtil.readInt(b, 0), ArrayUtil.readInt(b, 4) };
  }

  private static void write(int flag, int minutes) {
    byte[] b = ByteBuffer.allocate(8).putInt(flag).putInt(minutes).array();
    RecordStore rs = RecordStore.open("flags", true);
    if (rs.getCount() == 0)
      rs.addRecord(b, 0, b.length);
    else
      rs.replaceFirstRecord(1, b, 0, b.length);
  }

  static int get() {
    return read()[0];
  }

  static void set(int flag) {
    write(flag, start());
  }

  static int start() {
    return read()[1];
  }

  static int next(int minutes) {
    write(get(), minutes);
    return minutes;
  }
}
