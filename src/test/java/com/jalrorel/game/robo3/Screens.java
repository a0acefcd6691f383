package com.jalrorel.game.robo3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and works the shown screen, as a user would.
 */
final class Screens {

  static List<TextView> views() {
    List<TextView> found = new ArrayList<TextView>();
    collect(GameMain.activity.findViewById(android.R.id.content), found);
    return found;
  }

  private static void collect(View v, List<TextView> found) {
    if (v instanceof TextView && v.isShown())
      found.add((TextView) v);
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
        collect(((ViewGroup) v).getChildAt(i), found);
  }

  static List<String> texts() {
    List<String> texts = new ArrayList<String>();
    for (TextView v : views())
      texts.add(v.getText().toString());
    return texts;
  }

  static void click(String key) {
    String label = AppConfig.getText(key);
    for (TextView v : views())
      if (v.getText().toString().equals(label) && v.isClickable()) {
        v.performClick();
        idle();
        return;
      }
    throw new AssertionError("no button " + label + " in " + texts());
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Runs the main looper until the screen shows the text, for at most 15 seconds.
   */
  static void await(String text) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 15000; !texts().contains(text); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("no " + text + " in " + texts());
      idle();
    }
  }
}
