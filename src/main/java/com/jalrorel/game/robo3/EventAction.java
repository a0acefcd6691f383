package com.jalrorel.game.robo3;

import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A screen that AppConfig.show puts up, with a row of command buttons at its foot.
 */
public class EventAction {
  final LinearLayout root = new LinearLayout(GameMain.activity);
  private final LinearLayout commands = new LinearLayout(GameMain.activity);
  private EventListener listener;

  EventAction() {
    root.setOrientation(LinearLayout.VERTICAL);
    root.addView(commands);
  }

  /**
   * Adds a button whose click hands the command to the command listener.
   */
  public final void addCommand(DialogButton c) {
    Button b = new Button(GameMain.activity);
    b.setText(c.label);
    b.setOnClickListener(v -> listener.onCommand(c, this));
    commands.addView(b);
  }

  public final void setCommandListener(EventListener l) {
    listener = l;
  }
}
