package com.jalrorel.game.robo3;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen with a title above a vertical layout that holds only its items.
 */
public class LayoutHost extends EventAction {
  public final LinearLayout layout = new LinearLayout(GameMain.activity);
  public PageController controller;
  public final String[] slots = new String[3];
  private final TextView title = new TextView(GameMain.activity);

  LayoutHost() {
    layout.setOrientation(LinearLayout.VERTICAL);
    root.addView(title, 0);
    root.addView(layout, 1);
  }

  public final void setTitle(String s) {
    title.setText(s);
  }

  /**
   * The width in pixels; 0 until the screen is laid out.
   */
  public final int getSize() {
    return root.getWidth();
  }
}
