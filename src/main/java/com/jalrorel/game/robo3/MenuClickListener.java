/*
 * Click handler that opens the game menu through GameMain.showMenu.
 */
package com.jalrorel.game.robo3;

import android.view.View;

final class MenuClickListener implements android.view.View.OnClickListener {

  @Override
  public final void onClick(View v) {
    GameMain.showMenu();
  }
}
