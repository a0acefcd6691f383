/*
 * Stand-in for the game's UGC server, which can't be had here: a plain HTTP server on the JDK's
 * com.sun.net.httpserver that keeps users, sessions, scores, uploads and achievements in memory
 * and answers in the formats that UgcService reads. Paths: /sess (a new session for a login),
 * /users (register, auth, achievements) and /ugc (submit_scores, upload, list, get_scores,
 * download, download_replay). Tests start it on a free port; by hand:
 *   java -cp target/test-classes ugc.UgcStubServer 8080
 */
package ugc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class UgcStubServer {
  private final HttpServer server;
  /** login -> {user id, password} */
  private final Map<String, String[]> users = new HashMap<>();
  /** session -> login */
  private final Map<String, String> sessions = new HashMap<>();
  private final Map<String, byte[]> achievements = new HashMap<>();
  /** Scores and uploads: the request's fields, with "login" and "data" (hex). */
  private final List<Map<String, String>> entries = new ArrayList<>();
  private final Set<String> blocked = new HashSet<>();
  /** Each request's path and query, as received. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  public UgcStubServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public static void main(String[] args) throws IOException {
    new UgcStubServer(Integer.parseInt(args[0]));
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public void stop() {
    server.stop(0);
  }

  /** From now on the login's auth is answered with 14. */
  public synchronized void block(String login) {
    blocked.add(login);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    requests.add(ex.getRequestURI().toString());
    Map<String, String> p = new HashMap<>();
    try (InputStream in = ex.getRequestBody()) {
      String query = ex.getRequestURI().getRawQuery();
      String all = (query == null ? "" : query) + "&" + new String(in.readAllBytes(),
          StandardCharsets.UTF_8);
      for (String pair : all.split("[&?]")) {
        int eq = pair.indexOf('=');
        if (!pair.isEmpty())
          p.put(eq < 0 ? pair : pair.substring(0, eq),
              eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buf);
    if (ex.getRequestURI().getPath().equals("/sess"))
      out.write(newSession(p.get("login")).getBytes(StandardCharsets.UTF_8));
    else
      answer(p, out);
    ex.sendResponseHeaders(200, buf.size());
    ex.getResponseBody().write(buf.toByteArray());
    ex.close();
  }

  private String newSession(String login) {
    String session = new BigInteger(64, new SecureRandom()).toString(16);
    sessions.put(session, login);
    return session;
  }

  private void answer(Map<String, String> p, DataOutputStream out) throws IOException {
    String action = p.getOrDefault("action", ""), login = sessions.get(p.get("session"));
    String[] user = users.get(p.get("login"));
    if (action.equals("register")) {
      if (user != null) {
        out.writeInt(2);
        return;
      }
      String id = Integer.toString(users.size() + 1);
      users.put(p.get("login"), new String[] { id, p.get("password") });
      out.writeInt(0);
      out.write(("user_id:" + id + "\nsess:" + newSession(p.get("login")) + "\n")
          .getBytes(StandardCharsets.UTF_8));
    } else if (action.equals("auth")) {
      if (blocked.contains(p.get("login"))) {
        out.writeInt(14);
      } else if (user == null || !p.get("login").equals(login)
          || !hash(hash(p.get("session") + user[1])).equals(p.get("password"))) {
        out.writeInt(3);
      } else {
        byte[] got = merge(login, p.get("achievements"));
        out.writeInt(0);
        if (p.containsKey("get_achievements")) {
          out.writeInt(got.length);
          out.write(got);
        }
        out.writeUTF("user_id=" + user[0]);
      }
    } else if (login == null && Arrays.asList("achievements", "submit_scores", "upload")
        .contains(action)) {
      out.writeInt(3);
    } else if (action.equals("achievements")) {
      byte[] got = merge(login, p.get("achievements"));
      out.writeInt(0);
      out.writeInt(got.length);
      out.write(got);
      out.writeUTF("achievements=" + got.length);
    } else if (action.equals("submit_scores") || action.equals("upload")) {
      Map<String, String> e = new HashMap<>(p);
      e.remove("session");
      e.put("login", login);
      e.put("data", p.getOrDefault("data", p.get("replay")));
      if (action.equals("upload"))
        e.put("id", Integer.toString(entries.size() + 1));
      entries.add(e);
      out.writeInt(0);
      out.writeUTF("id=" + e.get("id"));
    } else if (action.equals("list") || action.equals("get_scores")) {
      List<String> ids = Arrays.asList(p.getOrDefault("id", "").split(";"));
      String sort = p.getOrDefault("sort", "");
      Comparator<Map<String, String>> order = Comparator.comparing(
          e -> String.format("%20s", e.getOrDefault(sort.replace("-", ""), "")));
      List<String> found = select(p, e -> action.equals("list") || ids.contains(e.get("id")))
          .stream().sorted(sort.startsWith("-") ? order.reversed() : order)
          .skip(Long.parseLong(p.getOrDefault("offset", "0")))
          .limit(Long.parseLong(p.getOrDefault("count", "100")))
          .map(e -> fields(e, p)).collect(Collectors.toList());
      out.writeInt(0);
      out.writeInt(found.size());
      for (String s : found)
        out.writeUTF(s);
      out.writeUTF("count=" + found.size());
    } else if (action.equals("download") || action.equals("download_replay")) {
      List<Map<String, String>> found = select(p, e -> e.get("id").equals(p.get("id")));
      if (found.isEmpty()) {
        out.writeInt(4);
        return;
      }
      out.writeInt(0);
      if (action.equals("download_replay"))
        out.writeInt(found.size());
      for (Map<String, String> e : action.equals("download") ? found.subList(0, 1) : found) {
        byte[] data = bytes(e.get("data"));
        out.writeInt(data.length);
        out.write(data);
        if (action.equals("download_replay"))
          out.writeUTF(fields(e, p));
      }
      out.writeUTF("count=" + found.size());
    } else {
      out.writeInt(9);
    }
  }

  private List<Map<String, String>> select(Map<String, String> p,
      Predicate<Map<String, String>> rule) {
    return entries.stream().filter(e -> e.get("game_id").equals(p.get("game_id")))
        .filter(rule).collect(Collectors.toList());
  }

  /** The values of the requested fields, joined by ';'. */
  private static String fields(Map<String, String> e, Map<String, String> p) {
    return Arrays.stream(p.getOrDefault("fields", "").split(","))
        .map(f -> e.getOrDefault(f, "")).collect(Collectors.joining(";"));
  }

  /** Adds the achievements given as hex to the login's own, and gives back the whole. */
  private byte[] merge(String login, String hex) {
    byte[] had = achievements.getOrDefault(login, new byte[0]);
    byte[] add = hex == null ? new byte[0] : bytes(hex);
    byte[] all = Arrays.copyOf(had, Math.max(had.length, add.length));
    for (int i = 0; i < add.length; i++)
      all[i] |= add[i];
    achievements.put(login, all);
    return all;
  }

  /** The bytes that hex text stands for, leading zeros kept. */
  private static byte[] bytes(String hex) {
    byte[] b = new BigInteger("10" + hex, 16).toByteArray();
    return Arrays.copyOfRange(b, 1, b.length);
  }

  private static String hash(String s) {
    try {
      return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
          .digest(s.getBytes(StandardCharsets.UTF_8))));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
