/*
 * Click handler that resets the game context through GameMain.resetContext.
 */
package com.jalrorel.game.robo3;

import android.view.View;

final class ReloadClickListener implements android.view.View.OnClickListener {

  @Override
  public final void onClick(View v) {
    GameMain.resetContext();
  }
}
