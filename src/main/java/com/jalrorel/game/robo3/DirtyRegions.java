package com.jalrorel.game.robo3;

import java.util.UUID;

/**
 * The ids of this install and of its user that the users URL is told.
 */
final class DirtyRegions {
  static final String guid = UUID.randomUUID().toString();
  static final String lid = UUID.randomUUID().toString();
}
