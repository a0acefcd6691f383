package com.jalrorel.game.robo3;

final class DistributionKey {

  /**
   * Keeps the key under the entry that UgcService.sendRequest verifies.
   */
  static void apply(String key) {
    AppConfig.settings.put(new String(BoardLevel.labelBytesE), key);
  }
}
