package com.jalrorel.game.robo3;

import android.widget.TextView;

final class LabelView extends TextView {

  public LabelView(String text) {
    super(GameMain.activity);
    setText(text);
  }
}
