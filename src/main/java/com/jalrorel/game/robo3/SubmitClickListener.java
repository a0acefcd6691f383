/*
 * Passes the clicked row's field text to GameMain.submitNumberInput, and the clicked view must be
 * an InputRow.
 */
package com.jalrorel.game.robo3;

import android.view.View;

final class SubmitClickListener implements android.view.View.OnClickListener {

  @Override
  public final void onClick(View v) {
    GameMain.submitNumberInput(((InputRow) v).input.getText().toString());
  }
}
