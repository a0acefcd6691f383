package com.jalrorel.game.robo3;

import android.widget.TextView;

/**
 * A labelled text that the user can't edit.
 */
public final class TextPage extends PageItem {
  private final TextView text = new TextView(GameMain.activity);

  public TextPage(String label, String text) {
    super(label);
    this.text.setText(text);
    box.addView(this.text);
  }

  public TextPage(String label, String text, int appearance) {
    this(label, text);
  }

  public void setFont(TextFont font) {
    text.setTypeface(font.typeface);
  }

  /**
   * The width of the text in pixels.
   */
  public int measure() {
    return (int) text.getPaint().measureText(text.getText().toString());
  }
}
