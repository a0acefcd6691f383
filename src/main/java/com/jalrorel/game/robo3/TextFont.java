package com.jalrorel.game.robo3;

import android.graphics.Typeface;

/**
 * A font by style: 1 bold, 2 italic, 3 both.
 */
public final class TextFont {
  final Typeface typeface;

  private TextFont(Typeface typeface) {
    this.typeface = typeface;
  }

  public static TextFont getFont(int face, int style, int size) {
    return new TextFont(Typeface.defaultFromStyle(style & Typeface.BOLD_ITALIC));
  }
}
