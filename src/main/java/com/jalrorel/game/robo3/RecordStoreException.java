/*
 * A checked exception for record store failures, with or without a message.
 */
package com.jalrorel.game.robo3;

public final class RecordStoreException extends Exception {

  public RecordStoreException() {
  }

  public RecordStoreException(String msg) {
    super(msg);
  }
}
