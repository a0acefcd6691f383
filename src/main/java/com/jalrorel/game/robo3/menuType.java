package com.jalrorel.game.robo3;

import android.widget.CheckBox;

/**
 * A labelled group of choices, each a check box.
 */
public final class menuType extends PageItem {

  public menuType(String label, int type) {
    super(label);
  }

  private CheckBox choice(int i) {
    return (CheckBox) box.getChildAt(i + 1);
  }

  /**
   * Adds a choice and returns its index; no image is shown.
   */
  public int append(String s, Object image) {
    CheckBox b = new CheckBox(GameMain.activity);
    b.setText(s);
    b.setOnCheckedChangeListener((v, on) -> changed());
    box.addView(b);
    return box.getChildCount() - 2;
  }

  public void setSelected(int i, boolean on) {
    quiet = true;
    choice(i).setChecked(on);
    quiet = false;
  }

  /**
   * Fills flags with the state of each choice and returns how many are selected.
   */
  public int getSelectedFlags(boolean[] flags) {
    int n = 0;
    for (int i = 0; i < flags.length; i++) {
      flags[i] = choice(i).isChecked();
      n += flags[i] ? 1 : 0;
    }
    return n;
  }
}
