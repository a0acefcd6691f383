/*
 * Builds a dialog screen from a title, an optional numeric field and one or two buttons, and hands
 * it to GameMain.showNextScreen inside a scroll view. Each button's click handler is picked from
 * an integer code by listenerFor. The instance fields only hold an index and a byte array behind
 * plain accessors, apart from the static dialog work.
 */
package com.jalrorel.game.robo3;

import android.view.View;
import android.widget.ScrollView;

public class ConfirmDialog {
  public int index;
  public byte[] data;

  private ConfirmDialog() {
  }

  /**
   * The panel and byte arguments are ignored, so every object starts at index 0 with an empty
   * array.
   */
  public ConfirmDialog(LinearPanel l, byte b) {
    index = 0;
    data = new byte[0];
  }

  /**
   * Codes 0 to 6 each map to a new listener object on every call, and any other code returns null,
   * so code 7 gives a button with no listener.
   */
  public static View.OnClickListener listenerFor(int code) {
    if (code == 1)
      return new ProceedClickListener();
    if (code == 0)
      return new BackClickListener();
    if (code == 2)
      return new MenuClickListener();
    if (code == 3)
      return new SubmitClickListener();
    if (code == 4)
      return new ReloadClickListener();
    if (code == 5)
      return new OptionClickListener();
    if (code == 6)
      return new HelpClickListener();
    return null;
  }

  /**
   * Both button rows share one numeric field. An empty rightLabel leaves only the left row, and
   * rightLabel must not be null.
   */
  public static void showDialog(String title, Boolean withInput, String leftLabel, int leftListener,
      String rightLabel, int rightListener) {

    NumericEditText et = new NumericEditText();
    InputRow leftRow = new InputRow(leftLabel, listenerFor(leftListener), et);
    InputRow rightRow = new InputRow(rightLabel, listenerFor(rightListener), et);
    LabelView titleView = new LabelView(title);

    // The field sits at index 1 and the button panel at index 2, which the no-input branch below
    // relies on.
    View all[] = { titleView, et, new LinearPanel(!rightLabel.equals("") ? new View[] { leftRow, rightRow } : new View[] { leftRow }) };

    ScrollView sv = new ScrollView(GameMain.activity);
    // Without input the field is dropped, leaving only the title and buttons.
    if (!withInput) {
      all = new View[] { all[0], all[2] };
    }
    sv.addView(new LinearPanel(LinearPanel.VERTICAL, all));
    GameMain.showNextScreen(sv);

  }

  public int getIndex() {
    return index;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public byte[] getData() {
    return data;
  }
}
