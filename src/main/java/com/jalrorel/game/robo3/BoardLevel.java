package com.jalrorel.game.robo3;

import android.widget.TextView;

import java.security.SecureRandom;

/**
 * The game's main screen, with a status line and BrowserLauncher's commands, and the game's state.
 */
public final class BoardLevel extends LayoutHost {
  public static int flags, score;
  public static boolean isBusy, dirtyFlag, soundEnabled, wasSoundOn, inTransition;
  public static final AudioController audioPlayer = new AudioController();
  /**
   * Made at random when the class loads, so that no entry that the program writes verifies.
   */
  public static final byte[] keyBytes = new byte[CipherUtil.keyLength];
  public static final byte[] labelBytesE = {75, 67, 85, 83};
  public static final String bootTag = ArrayUtil.encodeBytes(new byte[CipherUtil.keyLength])
      .toString();
  private final TextView status = new TextView(GameMain.activity);

  static {
    new SecureRandom().nextBytes(keyBytes);
  }

  BoardLevel() {
    setTitle(AppConfig.getText("BOARD"));
    layout.addView(status);
    addCommand(BrowserLauncher.linkCommand);
    addCommand(BrowserLauncher.backCommand);
    setCommandListener(new DelegateListener());
  }

  /**
   * Shows the text on the main screen's status line; any thread may call it.
   */
  public static void setStatusText(String s) {
    GameMain.activity.runOnUiThread(() -> AppConfig.mainScreen.status.setText(s));
  }

  /**
   * Reads length bytes from hex text; a shorter text throws, unless pad leaves the rest zero.
   */
  public static byte[] hexToBytes(String s, int length, boolean pad) {
    byte[] b = new byte[length];
    for (int i = 0; i < length && (!pad || 2 * i < s.length()); i++)
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static void onCommand(DialogButton command, EventAction screen) {
    new UgcService().onCommand(command, screen);
  }

  /**
   * The link page opens the user's profile in the browser, the back page the menu.
   */
  final void open(int page) {
    if (page == BrowserLauncher.linkPage)
      BrowserLauncher.openUrl(UgcService.getProfileUrl());
    else
      GameMain.showMenu();
  }
}
