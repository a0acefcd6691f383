package com.jalrorel.game.robo3;

import android.content.Context;

/**
 * A distribution rule, "<flag>;<key>", from the lines of cfg.cfg after its first. A fresh one, or
 * one loaded from "-1", has flag -1: no rule matched.
 */
public final class DistributionRules {
  private int flag = -1;
  private String key;
  private Context context;

  void setContext(Context c) {
    context = c;
  }

  static String keyFor(int index) {
    return Integer.toString(index);
  }

  static int toIndex(int flag) {
    return flag;
  }

  void load(String line) {
    String[] parts = StringUtil.split(";", line);
    flag = Integer.parseInt(parts[0]);
    key = parts.length > 1 ? parts[1] : null;
  }

  /**
   * A new rule for the line whose flag is key, or null.
   */
  DistributionRules find(String[] lines, String key) {
    for (int i = 1; i < lines.length; i++) {
      if (StringUtil.split(";", lines[i])[0].equals(key)) {
        DistributionRules rule = new DistributionRules();
        rule.setContext(context);
        rule.load(lines[i]);
        return rule;
      }
    }
    return null;
  }

  /**
   * One past the highest rule's index: stored flags at or above it are invalid.
   */
  int findIndex(String[] lines) {
    int index = 0;
    for (int i = 1; i < lines.length; i++)
      index = Math.max(index, toIndex(Integer.parseInt(StringUtil.split(";", lines[i])[0])) + 1);
    return index;
  }

  int getFlag() {
    return flag;
  }

  String getKey() {
    return key;
  }
}
