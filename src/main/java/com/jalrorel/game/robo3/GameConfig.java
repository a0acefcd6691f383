/*
 * A static configuration holder for a version string, a PrefStore of settings and the active
 * DistributionRules, all read from the cfg.cfg lines. The lines are cached with a reference count,
 * so each loadConfigLines call needs a matching releaseConfigLines, and the cache is dropped when
 * the count falls to zero. An instance must be built first to hand the context to both stores.
 */
package com.jalrorel.game.robo3;

import android.content.Context;

public final class GameConfig {
  private static String version;
  public static PrefStore settings;
  public static DistributionRules rules;
  private static Context context;

  private static String[] cachedLines;
  private static int refCount;

  static {
    version = "0";
    settings = new PrefStore();
    rules = new DistributionRules();
    context = null;
    refCount = 0;
  }

  public GameConfig(Context c) {
    context = c;
    settings.setContext(c);
    rules.setContext(c);
  }

  public static String getVersion() {
    return version;
  }

  /**
   * The match is exact, so "01" does not equal version "1".
   */
  public static boolean isVersion(String s) {
    return s.compareTo(version) == 0;
  }

  public static int getVersionNumber() {
    // This throws NumberFormatException if the version text is not numeric.
    return Integer.parseInt(version);
  }

  public static String getSmsKeyVersion() {
    return settings.get("SmsKeyVersion");
  }

  private static String[] loadConfigLines() {
    if (cachedLines == null) {
      cachedLines = StringUtil.readLines(context, "cfg.cfg");
      refCount = 0;
    }
    refCount++;
    return cachedLines;
  }

  private static void releaseConfigLines() {
    if (cachedLines != null)
      refCount--;
    if (refCount == 0) {
      cachedLines = null;
      refCount = 0;
    }
  }

  /**
   * A negative flag returns false at once. Otherwise the rule keyed by the flag is looked up,
   * FlagStore gets its index or -1, and rules becomes the match or is reset with "-1". The result
   * says whether the stored flag is now anything but -1.
   */
  public final boolean applyDistFlag(int storedFlag) {
    DistributionRules matched;
    if (storedFlag < 0)
      return false;

    matched = rules.find(loadConfigLines(), DistributionRules.keyFor(storedFlag));
    releaseConfigLines();
    FlagStore.set(matched == null ? -1 : DistributionRules.toIndex(matched.getFlag()));

    if (matched != null)
      rules = matched;
    else
      rules.load("-1");

    return FlagStore.get() != -1;
  }

  public final boolean loadConfig() {
    int startIdx, f = FlagStore.get();
    String[] cfg = loadConfigLines();
    // The second load only reads element 0, so the count reaches two here and falls back to zero
    // after the release that follows findIndex. That leaves applyDistFlag to read the file again.
    String verLine = loadConfigLines()[0];
    // The version is the first semicolon-separated field of the first line, so "12;x" gives "12".
    version = StringUtil.split(";", verLine)[0];
    releaseConfigLines();
    String key = "CFG_" + version;
    PrefStore store = settings;
    // The loop covers only index 0 and stores that line's fields when it has more than one.
    for (int i = 0; i <= 0; i++) {
      if (cfg.length > i) {
        String[] parts = StringUtil.split(";", cfg[i]);
        if (parts.length > 1)
          store.store((String[]) store.values.get(key), parts);
      }
    }

    startIdx = rules.findIndex(cfg);
    // A stored flag at or beyond the start index is discarded, so with startIdx 3 and f 5, f
    // becomes -1 and applyDistFlag returns false.
    if (startIdx <= f)
      f = -1;
    releaseConfigLines();
    boolean flag = applyDistFlag(f);
    return flag;
  }
}
