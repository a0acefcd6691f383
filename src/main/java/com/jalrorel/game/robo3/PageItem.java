package com.jalrorel.game.robo3;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of a screen: its label above its own views, in one view tagged with the item.
 */
public class PageItem {
  public LayoutHost parent;
  final LinearLayout box = new LinearLayout(GameMain.activity);
  private final TextView label = new TextView(GameMain.activity);
  boolean quiet;

  PageItem(String label) {
    box.setOrientation(LinearLayout.VERTICAL);
    box.setTag(this);
    box.addView(this.label);
    setLabel(label);
  }

  public final View view() {
    return box;
  }

  public final String key() {
    return label.getText().toString();
  }

  public final void setLabel(String s) {
    label.setText(s);
  }

  /**
   * Tells the screen's controller of a change the user made; changes made by code are quiet.
   */
  final void changed() {
    if (!quiet)
      parent.controller.onItemChanged(this);
  }
}
