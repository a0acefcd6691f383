package com.jalrorel.game.robo3;

/**
 * Receives the commands of a screen's buttons.
 */
public interface EventListener {
  void onCommand(DialogButton command, EventAction screen);
}
