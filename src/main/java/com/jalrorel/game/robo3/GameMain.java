package com.jalrorel.game.robo3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The program's start and its screens: GameActivity attaches and starts it, and the screens'
 * listeners move between the screens through it.
 */
public final class GameMain {
  public static Activity activity;
  public static final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  private static GameConfig config;
  private static final ArrayList<View> screens = new ArrayList<View>();
  private static View shown;

  /**
   * Binds the context; GameMain.activity is not set yet here.
   */
  public static void attach(Activity a) {
    AppCtrl.context = a;
    AppConfig.load(a);
    config = new GameConfig(a);
  }

  public static void start() {
    config.loadConfig();
    UgcService.init();
    screens.clear();
    AppConfig.mainScreen = new BoardLevel();
    showAbout();
  }

  /**
   * Shows the view on the UI thread and keeps it in the screen history.
   */
  public static void showNextScreen(View v) {
    activity.runOnUiThread(() -> {
      screens.add(v);
      show(v);
    });
  }

  /**
   * Shows the view without keeping it; UI thread only.
   */
  static void show(View v) {
    shown = v;
    activity.setContentView(v);
  }

  /**
   * Shows the screen before the one shown, or finishes on the first one. Any thread may call it.
   */
  public static void back() {
    activity.runOnUiThread(() -> {
      int last = screens.size() - 1;
      if (last >= 0 && screens.get(last) == shown)
        screens.remove(last--);
      if (last < 0)
        activity.finish();
      else
        show(screens.get(last));
    });
  }

  public static void showAbout() {
    ConfirmDialog.showDialog(AppConfig.getText("ABOUT"), true, AppConfig.getText("PROCEED"), 1,
        AppConfig.getText("SUBMIT"), 3);
  }

  public static void showMenu() {
    ConfirmDialog.showDialog(AppConfig.getText("MENU"), false, AppConfig.getText("OPTION"), 5,
        AppConfig.getText("HELP"), 6);
  }

  public static void showHelp() {
    ConfirmDialog.showDialog(AppConfig.getText("HELPTEXT"), false, AppConfig.getText("MENU"), 2,
        AppConfig.getText("RELOAD"), 4);
  }

  /**
   * An accepted code shows the about screen again; an empty, non-numeric or unknown one is refused.
   */
  public static void submitNumberInput(String s) {
    int n;
    try {
      n = Integer.parseInt(s);
    } catch (NumberFormatException e) {
      n = -1;
    }
    if (config.applyDistFlag(n))
      showAbout();
    else
      ConfirmDialog.showDialog(AppConfig.getText("BADCODE"), false, AppConfig.getText("BACK"), 0,
          "", -1);
  }

  public static void resetContext() {
    new DelayedLaunchThread(BoardLevel.audioPlayer).start();
  }
}
