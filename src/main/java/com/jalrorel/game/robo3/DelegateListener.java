package com.jalrorel.game.robo3;

/**
 * Forwards the main screen's commands to BoardLevel's static handler.
 */
class DelegateListener implements EventListener {

  @Override
  public final void onCommand(DialogButton command, EventAction screen) {
    BoardLevel.onCommand(command, screen);
  }
}
