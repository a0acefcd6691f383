/*
 * A single-line field that accepts digits only, built on GameMain.activity with the shared layout
 * parameters. The activity must therefore be set before one is created.
 */
package com.jalrorel.game.robo3;

import android.text.InputType;
import android.widget.EditText;

final class NumericEditText extends EditText {

  public NumericEditText() {
    super(GameMain.activity);
    setLayoutParams(GameMain.layoutParams);

    setInputType(InputType.TYPE_CLASS_NUMBER);
    setMaxLines(1);
  }
}
