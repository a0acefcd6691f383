package com.jalrorel.game.robo3;

import android.content.Context;

import java.util.Hashtable;

/**
 * The fields of cfg.cfg's first line. values holds under "CFG_<version>" the names of that
 * version's fields, and under each name its value.
 */
public final class PrefStore {
  public final Hashtable<String, Object> values = new Hashtable<String, Object>();
  private Context context;

  PrefStore() {
    values.put("CFG_1", new String[] { "Version", "SmsKeyVersion", "DistFlags" });
  }

  void setContext(Context c) {
    context = c;
  }

  void store(String[] names, String[] parts) {
    for (int i = 0; i < names.length && i < parts.length; i++)
      values.put(names[i], parts[i]);
  }

  String get(String name) {
    return (String) values.get(name);
  }
}
