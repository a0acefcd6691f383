package com.jalrorel.game.robo3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * The main screen's commands, and the browser.
 */
final class BrowserLauncher {
  static final int linkPage = 0, backPage = 1;
  static final DialogButton linkCommand = new DialogButton(AppConfig.getText("PROFILE"), 8, 1);
  static final DialogButton backCommand = new DialogButton(AppConfig.getText("MENU"), 2, 1);

  static void openUrl(String url) {
    try {
      GameMain.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException e) {
      BoardLevel.setStatusText(AppConfig.getText("HERROR"));
    }
  }
}
