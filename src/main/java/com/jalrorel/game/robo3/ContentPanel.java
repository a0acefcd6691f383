/*
 * A titled panel that holds PageItem views in the inherited layout and finds them again by
 * comparing each child view's tag with the item. append and appendText always add at the end, and
 * delete removes by position and clears the item's parent link. loadEntry tries to load a page
 * into the inherited slots array and append a text line for it. On any failure it appends the
 * parent item and the text of slot 0 instead.
 */
package com.jalrorel.game.robo3;

import java.util.Objects;

public final class ContentPanel extends LayoutHost {

  public ContentPanel(String title) {
    this(title, null);
  }

  /**
   * The pages argument is not used; only the title is set.
   */
  private ContentPanel(String title, PageItem[] pages) {
    setTitle(title);
  }

  private boolean containsTag(PageItem tag) {
    int count = layout.getChildCount();
    for (int i = 0; i < count; i++) {
      if (layout.getChildAt(i).getTag() == tag)
        return true;
    }
    return false;
  }

  public final int append(PageItem page) {
    // The index is always the current child count, so the range check below never fails and items
    // always go last.
    final int index = layout.getChildCount();

    if (page == null)
      throw new NullPointerException();

    if (index < 0 || index > layout.getChildCount())
      throw new IndexOutOfBoundsException();

    // Items are compared by identity, so the same PageItem cannot be added twice.
    if (containsTag(page))
      throw new IllegalStateException();

    page.parent = this;
    layout.addView(page.view(), index);

    // After one add this equals index, the position the new view took.
    return layout.getChildCount() - 1;
  }

  protected final int loadEntry(PageItem parent, byte[] header, String fileRef,
      Object specificData) {
    PageName panelName = new PageName(fileRef);
    try {
      // parent.key() must parse as an int, which indexes slots, and fileRef must parse too. The
      // text is the key, then the loaded result, then the parsed fileRef, so key "1", result "x"
      // and fileRef "07" give "1x7".
      appendText(parent.key() + (slots[Integer.parseInt(parent.key())] = new PageLoader(
          Objects.requireNonNull((PageSource) specificData), panelName,
          header, fileRef).load()) + Integer.parseInt(fileRef));

      slots[2] = parent.key();

    } catch (Exception err) {
      // Any failure, such as a bad number or a null specificData, lands here, and append throws
      // again if parent is already shown.
      append(parent);
      appendText("" + slots[0]);
    }

    return layout.getChildCount();
  }

  public final void delete(int index) {
    if (index < 0 || index >= layout.getChildCount())
      throw new IndexOutOfBoundsException();
    PageItem tag = (PageItem) layout.getChildAt(index).getTag();
    // The link is cleared only while it still points to this panel.
    if (tag.parent == this) {
      tag.parent = null;
    }
    layout.removeView(tag.view());
  }

  public final void setItemListener(PageController ctrl) {
    controller = ctrl;
  }

  public final int appendText(String label) {
    if (label == null)
      throw new NullPointerException();

    return append(new TextPage(null, label));
  }
}
