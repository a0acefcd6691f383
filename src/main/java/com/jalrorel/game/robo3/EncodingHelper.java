package com.jalrorel.game.robo3;

import android.util.Base64;

final class EncodingHelper {

  static byte[] decode(String s) {
    return Base64.decode(s, Base64.DEFAULT);
  }
}
