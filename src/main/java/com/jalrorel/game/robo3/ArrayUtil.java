package com.jalrorel.game.robo3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class ArrayUtil {

  static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The bytes as hex text.
   */
  static StringBuffer encodeBytes(byte[] data) {
    StringBuffer sb = new StringBuffer();
    for (byte b : data)
      sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
    return sb;
  }

  static byte[] packBytes(byte[] data) {
    return encodeBytes(data).toString().getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * The hex of the text's MD5 digest.
   */
  static String hash(String s) {
    try {
      return encodeBytes(MessageDigest.getInstance("MD5").digest(
          s.getBytes(StandardCharsets.UTF_8))).toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The text after key up to the line's end, or null without key.
   */
  static String findValue(byte[] data, String key) {
    String s = new String(data, StandardCharsets.UTF_8);
    int at = s.indexOf(key);
    if (at < 0)
      return null;
    int end = s.indexOf('\n', at);
    return s.substring(at + key.length(), end < 0 ? s.length() : end);
  }

  /**
   * The value of name in "name=value" pairs joined by '&', or null.
   */
  static String findParam(String message, String name) {
    for (String pair : StringUtil.split("&", message))
      if (pair.startsWith(name + "="))
        return pair.substring(name.length() + 1);
    return null;
  }

  static int readInt(byte[] b, int offset) {
    return ((b[offset] & 255) << 24) | ((b[offset + 1] & 255) << 16)
        | ((b[offset + 2] & 255) << 8) | (b[offset + 3] & 255);
  }

  static String replace(String s, String what, String with) {
    return s.replace(what, with);
  }
}
