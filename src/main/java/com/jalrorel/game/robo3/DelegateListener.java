package com.jalrorel.game.robo3;

/**
 * Forwards level-entry events to BoardLevel's static handler.
 */
class DelegateListener implements EventListener {

  @Override
  public final void onCommand(DialogButton g, EventAction act) {
    BoardLevel.onLevelEntered(g, act);
  }
}
