package com.jalrorel.game.robo3;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A labelled text field. Constraints: 0 any text, 1 e-mail, 3 phone, plus 65536 for a password and
 * 131072 for a field the user can't edit.
 */
public final class PageSource extends PageItem implements TextWatcher {
  private final EditText edit = new EditText(GameMain.activity);

  public PageSource(String label, String text, int maxSize, int constraints) {
    super(label);
    edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
    setConstraints(constraints);
    setString(text);
    edit.addTextChangedListener(this);
    box.addView(edit);
  }

  public String getString() {
    return edit.getText().toString();
  }

  public void setString(String s) {
    quiet = true;
    edit.setText(s == null ? "" : s);
    quiet = false;
  }

  public int size() {
    return edit.length();
  }

  public void setConstraints(int c) {
    int type = (c & 0xFFFF) == 3 ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT
        | ((c & 0xFFFF) == 1 ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : 0)
        | ((c & 65536) != 0 ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
    edit.setInputType(type);
    edit.setEnabled((c & 131072) == 0);
  }

  @Override
  public void afterTextChanged(Editable s) {
    changed();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
