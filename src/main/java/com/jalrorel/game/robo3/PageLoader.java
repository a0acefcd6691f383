package com.jalrorel.game.robo3;

/**
 * Makes the text of a page entry from its name, header and source field.
 */
public final class PageLoader {
  private final PageSource source;
  private final PageName name;
  private final byte[] header;

  public PageLoader(PageSource source, PageName name, byte[] header, String fileRef) {
    this.source = source;
    this.name = name;
    this.header = header;
  }

  public String load() {
    return name.name + new String(header) + source.getString();
  }
}
