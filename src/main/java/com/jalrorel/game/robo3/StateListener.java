/*
 * A callback with start and stop notifications, the type that DelayedLaunchThread's constructor
 * takes.
 */
package com.jalrorel.game.robo3;

public interface StateListener {
  void start();

  void stop();
}
