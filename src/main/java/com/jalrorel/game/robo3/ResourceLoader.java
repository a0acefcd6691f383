package com.jalrorel.game.robo3;

import java.io.IOException;

final class ResourceLoader {

  static WebConnection open(String url) throws IOException {
    return new WebConnection(url);
  }
}
