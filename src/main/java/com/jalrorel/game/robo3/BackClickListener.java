/*
 * Click handler that returns the app to the about screen through GameMain.showAbout.
 */
package com.jalrorel.game.robo3;

import android.view.View;

final class BackClickListener implements android.view.View.OnClickListener {

  @Override
  public final void onClick(View v) {
    GameMain.showAbout();
  }
}
