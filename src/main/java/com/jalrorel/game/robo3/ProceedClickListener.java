/*
 * Click handler that shows the about screen when no distribution rule matched (flag -1). Otherwise
 * it applies the current rule's key and opens the menu.
 */
package com.jalrorel.game.robo3;

import android.view.View;

final class ProceedClickListener implements android.view.View.OnClickListener {

  @Override
  public final void onClick(View v) {
    if (GameConfig.rules.getFlag() == -1) {
      GameMain.showAbout();
      return;
    } else {
      DistributionKey.apply(GameConfig.rules.getKey());
      GameMain.showMenu();
      return;
    }
  }
}
