package com.jalrorel.game.robo3;

/**
 * A screen command; commands are told apart by identity.
 */
public final class DialogButton {
  final String label;

  public DialogButton(String label, int type, int priority) {
    this.label = label;
  }
}
