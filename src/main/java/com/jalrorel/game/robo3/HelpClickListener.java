package com.jalrorel.game.robo3;

import android.view.View;

/**
 * Opens the help screen on click.
 */
final class HelpClickListener implements android.view.View.OnClickListener {

  @Override
  public final void onClick(View v) {
    GameMain.showHelp();
  }
}
