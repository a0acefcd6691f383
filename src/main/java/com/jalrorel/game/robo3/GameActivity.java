/*
 * The activity entry point registers itself with GameMain and starts the game when created. It
 * sends the back key to GameMain instead of the default handling.
 */
package com.jalrorel.game.robo3;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class GameActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GameMain.attach(this);
    // This must be set before start(), since views such as NumericEditText are built from
    // GameMain.activity.
    GameMain.activity = this;
    GameMain.start();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag = false;
    // The back key is routed to GameMain.back() and reported as unhandled.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      GameMain.back();
    } else {
      flag = super.onKeyDown(keyCode, event);
    }
    return flag;
  }
}
