package com.jalrorel.game.robo3;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The app's texts and settings, read from assets/app.properties, and the shown screen.
 */
public final class AppConfig {
  public static final Properties application = new Properties();
  public static final Hashtable<String, String> settings = new Hashtable<String, String>();
  public static String version;
  public static BoardLevel mainScreen;

  static void load(Context c) {
    try (InputStream in = c.getAssets().open("app.properties")) {
      application.load(in);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    version = getText("VERSION") + " (" + getText("PID") + ")";
  }

  public static String getText(String key) {
    return application.getProperty(key, "");
  }

  public static String getValue(String key, String def) {
    return application.getProperty(key, def);
  }

  public static int getInt(String key, int def) {
    try {
      return Integer.parseInt(getValue(key, ""));
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static void setValue(String key, String value) {
    application.setProperty(key, value);
  }

  /**
   * Shows the screen on the UI thread; any thread may call it.
   */
  public static void show(EventAction d) {
    GameMain.activity.runOnUiThread(() -> GameMain.show(d.root));
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }
}
