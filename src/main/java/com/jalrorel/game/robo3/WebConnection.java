package com.jalrorel.game.robo3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP connection in the form that the online code uses, over HttpURLConnection.
 */
final class WebConnection {
  private final HttpURLConnection connection;

  WebConnection(String url) throws IOException {
    connection = (HttpURLConnection) new URL(url).openConnection();
  }

  void setMethod(String method) throws IOException {
    connection.setRequestMethod(method);
  }

  void setHeader(String name, String value) {
    connection.setRequestProperty(name, value);
  }

  DataOutputStream openOutput() throws IOException {
    connection.setDoOutput(true);
    return new DataOutputStream(connection.getOutputStream());
  }

  int getResponseCode() throws IOException {
    return connection.getResponseCode();
  }

  /**
   * The length of the answer, or -1 when it is not known.
   */
  int getLength() {
    return connection.getContentLength();
  }

  DataInputStream openInput() throws IOException {
    return new DataInputStream(connection.getInputStream());
  }

  void close() {
    connection.disconnect();
  }
}
