package com.jalrorel.game.robo3;

import android.view.View;
import android.widget.ScrollView;

public class ConfirmDialog {
  public int index;
  public byte[] data;

  private ConfirmDialog() {
  }

  public ConfirmDialog(LinearPanel l, byte b) {
    index = 0;
    data = new byte[0];
  }

  /**
   * Maps codes 0 to 6 to a fresh listener; any other code gives null.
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
   * Both button rows share one numeric field. An empty str2 leaves only the left row, and str2
   * must not be null.
   */
  public static void showDialog(String title, Boolean vertical, String str1, int leftListener,
      String str2, int rightListener) {

    NumericEditText et = new NumericEditText();
    InputRow l1 = new InputRow(str1, listenerFor(leftListener), et);
    InputRow l2 = new InputRow(str2, listenerFor(rightListener), et);
    LabelView title_v = new LabelView(title);

    View all[] = { title_v, et, new LinearPanel(!str2.equals("") ? new View[] { l1, l2 } : new View[] { l1 }) };

    ScrollView sv = new ScrollView(GameMain.activity);
    // When vertical is false the input field is dropped, leaving only the title and buttons.
    if (!vertical) {
      all = new View[] { all[0], all[2] };
    }
    sv.addView(new LinearPanel(1, all));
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
