package com.jalrorel.game.robo3;

final class CipherUtil {
  /**
   * The length in bytes of BoardLevel.keyBytes.
   */
  static final int keyLength = 16;
}
