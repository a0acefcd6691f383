package com.jalrorel.game.robo3;

/**
 * The game's sound. No sound file ships, so it only keeps whether the sound plays.
 */
final class AudioController implements StateListener {
  static boolean enabled = true;
  boolean playing;

  @Override
  public void start() {
    playing = enabled;
  }

  @Override
  public void stop() {
    playing = false;
  }
}
