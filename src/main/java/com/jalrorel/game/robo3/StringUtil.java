package com.jalrorel.game.robo3;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Pattern;

final class StringUtil {

  /**
   * Splits at each literal separator, keeping empty pieces; null gives no piece.
   */
  static String[] split(String separator, String s) {
    return s == null ? new String[0] : s.split(Pattern.quote(separator), -1);
  }

  static String[] readLines(Context c, String asset) {
    ArrayList<String> lines = new ArrayList<String>();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getAssets().open(asset),
        StandardCharsets.UTF_8))) {
      for (String line; (line = in.readLine()) != null;)
        lines.add(line);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return lines.toArray(new String[0]);
  }
}
