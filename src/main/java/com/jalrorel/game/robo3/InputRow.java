package com.jalrorel.game.robo3;

import android.view.View;
import android.widget.Button;

/**
 * A button of a dialog; its listener reads the dialog's field through input.
 */
final class InputRow extends Button {
  public final NumericEditText input;

  public InputRow(String label, View.OnClickListener l, NumericEditText input) {
    super(GameMain.activity);
    this.input = input;
    setText(label);
    setOnClickListener(l);
  }
}
