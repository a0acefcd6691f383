package com.jalrorel.game.robo3;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The views in a row, or in a column with VERTICAL.
 */
final class LinearPanel extends LinearLayout {

  public LinearPanel(View[] views) {
    this(HORIZONTAL, views);
  }

  public LinearPanel(int orientation, View[] views) {
    super(GameMain.activity);
    setOrientation(orientation);
    for (View v : views)
      addView(v);
  }
}
