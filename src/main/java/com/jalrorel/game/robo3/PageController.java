package com.jalrorel.game.robo3;

/**
 * Told of each change that the user makes to an item of a screen.
 */
public interface PageController {
  void onItemChanged(PageItem item);
}
