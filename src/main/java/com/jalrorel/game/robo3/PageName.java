package com.jalrorel.game.robo3;

/**
 * The name of a page entry.
 */
public final class PageName {
  final String name;

  public PageName(String name) {
    this.name = name;
  }
}
