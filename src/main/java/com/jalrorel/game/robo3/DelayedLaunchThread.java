/*
 * A thread that waits ten seconds, then a number of minutes read from the DistFlags setting, then
 * starts GameActivity. If that activity cannot be found it calls GameMain.back() instead.
 */
package com.jalrorel.game.robo3;

import android.content.ActivityNotFoundException;
import android.content.Intent;

final class DelayedLaunchThread extends Thread {
  private StateListener callback = null;

  public DelayedLaunchThread(StateListener cb) {
    callback = cb;
  }

  private static int getDelayMinutes() {
    int delay = 0;
    // DistFlags is a comma-separated list of key=value pairs, and the first key equal to DELAY in
    // any case gives the minutes, so "A=1,delay=3" yields 3. A missing key or an empty or
    // non-numeric value yields 0.
    String[] pairs = StringUtil.split(",", GameConfig.settings.get("DistFlags"));
    int len = pairs.length;
    if (len > 0) {
      String kv[] = null;
      int i = 0;
      while (i < len) {
        kv = StringUtil.split("=", pairs[i]);
        if (kv[0].toUpperCase().compareTo("DELAY") == 0) {
          break;
        }
        i++;
      }
      if (i < len && kv != null && kv.length > 1 && kv[1] != null && kv[1].compareTo("") != 0) {
        try {
          delay = Integer.parseInt(kv[1]);
        } catch (Exception e) {
        }
      }
    }

    return delay;
  }

  @Override
  public final synchronized void run() {
    try {
      Thread.sleep(1000 * 10);

      // The count starts from FlagStore and passes through FlagStore.next each minute. The limit
      // is reread from the setting on every pass.
      int i = FlagStore.start();
      while (i < getDelayMinutes()) {
        Thread.sleep(60 * 1000);
        i++;
        i = FlagStore.next(i);
      }

      Intent in = new Intent(GameMain.activity, GameActivity.class);
      try {
        GameMain.activity.startActivity(in);
      } catch (ActivityNotFoundException e) {
        GameMain.back();
      }
    } catch (Exception e) {
    }
  }
}
