package com.jalrorel.game.robo3;

import android.view.View;

/**
 * Runs the online account's dialog on a worker thread, then registers or logs in as it was
 * closed, and shows the outcome on the main screen.
 */
final class OptionClickListener implements android.view.View.OnClickListener {

  @Override
  public final void onClick(View v) {
    new Thread(() -> {
      new UgcService().runUgcDialog();
      if (UgcService.closeRequested) {
        int result = UgcService.isChecked() ? UgcService.register() : UgcService.authenticate();
        UgcService.authenticated = result == 0;
        BoardLevel.setStatusText(AppConfig.getValue("UGC" + result, AppConfig.getText("HERROR")
            + " " + result));
      }
      AudioController.enabled = BoardLevel.wasSoundOn;
      BoardLevel.audioPlayer.start();
    }).start();
  }
}
