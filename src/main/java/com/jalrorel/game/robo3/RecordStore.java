package com.jalrorel.game.robo3;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File-backed store. NAME.datrms holds the record count as one int, and record n lives in
 * NAME_n.datrms, numbered from 1.
 */
public final class RecordStore {
  private String name;
  private int count;

  private static Context context = null;

  /**
   * An unreadable count file leaves the count at zero; when create is set, a fresh count file is
   * written.
   */
  private RecordStore(String name, boolean create) throws IOException {
    count = 0;
    this.name = name;
    context = AppCtrl.context;
    try (DataInputStream inputStream = new DataInputStream(context.openFileInput(name + ".datrms"))) {
      count = inputStream.readInt();
    } catch (Exception e) {
      if (create) {
        saveCount();
      }
    }
  }

  /**
   * Returns null when construction throws, so callers must check the result.
   */
  public static RecordStore open(String name, boolean create) {
    RecordStore record = null;
    try {
      record = new RecordStore(name, create);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return record;
  }

  /**
   * Uses the context captured by the last open, so some store must have been opened first. A
   * missing count file means no record files are removed.
   */
  public static void delete(String name) {
    int count = 0;
    try (DataInputStream inputStream = new DataInputStream(context.openFileInput(name + ".datrms"))) {
      count = inputStream.readInt();
    } catch (Exception e) {
    }
    // record files are numbered from 1 up to the stored count
    for (int i = 1; i <= count; i++) {
      try {
        context.deleteFile(name + "_" + i + ".datrms");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    context.deleteFile(name + ".datrms");
  }

  private void saveCount() throws IOException {
    try (DataOutputStream dataoutputstream = new DataOutputStream(context.openFileOutput(name
        + ".datrms", Context.MODE_PRIVATE))) {
      dataoutputstream.writeInt(count);
      dataoutputstream.flush();
    }
  }

  public final int getCount() {
    return count;
  }

  /**
   * Copies length bytes from offset into record count+1 and rewrites the count file. The count is
   * raised before the write, so it stays raised in memory even if the write fails. Returns the new
   * record number.
   */
  public final int addRecord(byte data[], int offset, int length) {
    byte[] rec = new byte[length];
    System.arraycopy(data, offset, rec, 0, length);
    count++;
    try (DataOutputStream out = new DataOutputStream(context.openFileOutput(name + "_" + count
          + ".datrms", Context.MODE_PRIVATE))) {
      out.write(rec);
      out.flush();
      saveCount();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return count;
  }

  /**
   * Always overwrites record 1 whatever recordId is, and does nothing while the store is empty.
   */
  public final void replaceFirstRecord(int recordId, byte[] recData, int offset, int size) {
    if (count > 0) {
      byte[] rec = new byte[size];
      System.arraycopy(recData, offset, rec, 0, size);
      try (DataOutputStream out = new DataOutputStream(context.openFileOutput(name + "_1"
          + ".datrms", Context.MODE_PRIVATE))) {
        out.write(rec);
        out.flush();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Always reads record 1, with a buffer sized by available(). Any failure is rethrown unchecked.
   */
  public final byte[] getFirstRecord(int recId) {
    try {
      FileInputStream stream = context.openFileInput(name + "_1"
          + ".datrms");
      DataInputStream in = new DataInputStream(stream);
      byte[] rec = new byte[stream.available()];
      in.readFully(rec);
      in.close();
      return rec;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
