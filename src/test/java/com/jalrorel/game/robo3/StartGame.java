/*
 * Asserts nothing: it passes unless setting up GameActivity throws, and the printed lines are only
 * for reading.
 */
package com.jalrorel.game.robo3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric, its host here, and prints what the shown screen holds. Run by
 * name only (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

  @Test
  public void start() {
    // setup() runs create, start and resume first.
    Robolectric.buildActivity(GameActivity.class).setup();
    for (String text : Screens.texts())
      System.out.println(text);
  }
}
