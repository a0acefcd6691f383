package com.jalrorel.game.robo3;

import android.content.Context;

/**
 * The Context that RecordStore opens its files with.
 */
final class AppCtrl {
  static Context context;
}
