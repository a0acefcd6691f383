/*
 * Connects the game to a remote user-content server for registration, login, achievement sync,
 * score and file submission, and listing or downloading shared entries, and runs the modal
 * login/registration form. `init` must run first: it fills `gameId`, the server URLs and
 * `baseParams`, picks `authMode`, and may unpack stored credentials. Every request goes through
 * `sendRequest` and then `httpExchange`, which stores its status in the shared static
 * `resultCode`. The wrappers then parse the binary reply (a leading int code, a length-prefixed
 * payload and a UTF `message`) and keep `session`, `userId` and `message` in static fields for
 * later calls. `runUgcDialog` builds the form and then blocks until `onCommand` clears `running`;
 * `onItemChanged` adds or removes the registration fields while the form is shown.
 */
package com.jalrorel.game.robo3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * All state is static, so every caller shares one session; an instance exists only to act as item
 * and command listener for the dialog form.
 */
public final class UgcService implements EventListener, PageController {

	/**
	 * Credentials sent by `authenticate`, `loginSimple` and `register`; `onCommand` sets them from
	 * the trimmed form fields, and `runUgcDialog` prefills the fields from them.
	 */
	public static String login = "";

	public static String password = "";

	/**
	 * Set to null by `onCommand` when the field is empty, so `register` leaves out the email
	 * parameter.
	 */
	private static String email = "";

	/**
	 * Filled from the decoded HC-P blob in `init`; mode 3 is kept only when both this and
	 * `hcPassword` were found.
	 */
	public static String hcLogin = null;

	public static String hcPassword = null;

	/**
	 * Token returned by the session URL and appended to most requests; reset to null when
	 * authentication fails, and added to profile and download URLs only while `authenticated` is
	 * set.
	 */
	public static String session = null;

	/**
	 * Sent as the uid parameter by `authenticate`.
	 */
	public static int uid = 0;
	
	private static String phone = "";

	/**
	 * Chooses the form title, hides the new-user toggle, and lets the URL getters append the
	 * session.
	 */
	public static boolean authenticated;

	/**
	 * Cleared at the start of every command and set only when the dialog closes through OK, so
	 * callers can tell OK from cancel after `runUgcDialog` returns.
	 */
	public static boolean closeRequested;

	/**
	 * Status of the last request: -1 for a connection or transport failure, the HTTP status when
	 * it isn't 200, the reply's leading int for coded replies (14 becomes 1), 0 for a successful
	 * uncoded reply, and 9 for a malformed reply.
	 */
	public static int resultCode;

	/**
	 * Volatile so that `onCommand` clearing it is seen by the polling loop in `runUgcDialog`; that
	 * loop exits only when this is false.
	 */
	private static volatile boolean running;

	private static DialogButton cancelCommand, okCommand;

	private static ContentPanel form = null;

	/**
	 * Read from configuration in `init`, each defaulting to an empty string.
	 */
	private static String ugcUrl, usersUrl, sessionUrl, profileUrl,
			changeAccountUrl;

	private static int gameId;

	/**
	 * Added to every non-null request body in `sendRequest`.
	 */
	private static String baseParams;

	private static TextPage helpText = null;

	/**
	 * The first flag of this choice selects registration mode; `isChecked` reads it.
	 */
	public static menuType newUserChoice = null;

	private static PageSource loginField = null, passwordField = null,
			password2Field = null, emailField = null, phoneField = null,
			statusField = null;

	/**
	 * Form positions returned by `append`; `onItemChanged` deletes items by these indexes and
	 * appends the status field again so that it stays last.
	 */
	private static int password2Index, emailIndex, phoneIndex, statusIndex;

	/**
	 * When set, the dialog shows only a help text, and OK opens `changeAccountUrl` instead of
	 * checking credentials.
	 */
	public static boolean uploadMode = false;

	/**
	 * Trailing UTF string of the last reply that was parsed.
	 */
	public static String message;

	/**
	 * 0 by default; `init` sets 1, 2 or 3 from configuration, and mode 3 uses stored credentials
	 * and locks the login field.
	 */
	public static int authMode = 0;

	/**
	 * One-element buffer for the new-user choice; reset to null when not authenticated, so the
	 * next dialog opens with registration selected.
	 */
	private static boolean[] checkFlags;

	/**
	 * Counts consecutive auth replies with code 3: it goes 0, 1, 2, 3, 4 and then wraps to 0 on
	 * the fifth; the dialog shows it as "[n/3]".
	 */
	public static byte retryCount = 0;

	/**
	 * Taken from HC-uid in `init`, from the `register` reply, or from the `user_id` parameter of
	 * an auth reply message.
	 */
	public static int userId = 0;

	/**
	 * Turned into the settings key that `verifyEntry` looks up in `sendRequest`.
	 */
	private static byte[] authTag = {75, 67, 85, 83};

	UgcService() {
	}

	/**
	 * The replay text's bytes are encoded with `encodeBytes` and then URL-encoded; the score
	 * travels as the id parameter. The result is `simpleAction`'s code, 0 on success.
	 */
	public static int submitScore(int score, int time, String replay) {
		String params = "&game_id=" + gameId + "&id=" + score + "&time=" + time
				+ "&replay="
				+ ArrayUtil.encode(ArrayUtil.encodeBytes(replay.getBytes()).toString())
				+ "&session=" + session;
		return simpleAction("submit_scores", params);
	}

	/**
	 * Same pipeline as `submitScore` but uses the upload action, with the name and description
	 * URL-encoded.
	 */
	public static int uploadFile(String name, String description,
			byte[] replayData) {
		String params = "&game_id=" + gameId + "&name=" + ArrayUtil.encode(name)
				+ "&data="
				+ ArrayUtil.encode(ArrayUtil.encodeBytes(replayData).toString())
				+ "&description=" + ArrayUtil.encode(description)
				+ "&session=" + session;
		return simpleAction("upload", params);
	}
	
	/**
	 * Must run before any request; `parseInt` throws if GID isn't numeric.
	 */
	public static void init() {
		gameId = Integer.parseInt(AppConfig.getText("GID"));

		// When YCE is 1, YCH value 1 gives mode 1, value 2 gives mode 3, and any other value gives
		// mode 2; when YCE isn't 1, `authMode` keeps its earlier value.
		if (AppConfig.getInt("YCE", 0) == 1) {
			int yandexCheck = AppConfig.getInt("YCH", 0);
			if (1 == yandexCheck) {
				authMode = 1;
			} else if (2 == yandexCheck) {
				authMode = 3;
			} else {
				authMode = 2;
			}
		}
		
		// In mode 3 the HC-P property holds an XOR-chained blob of UTF key/value pairs.
		if (authMode == 3) {
			String encryptedPassword = AppConfig.application.getProperty("HC-P");
			if (encryptedPassword != null) {
				String profUrl = null, downloadUrl = null;
				DataInputStream ds = new DataInputStream(new ByteArrayInputStream(xorDecode(encryptedPassword)));
				// key/value pairs are read until the stream runs out
				while (true) {
					String k,v;
					// Any exception ends the loop, so a non-numeric HC-uid value also stops
					// reading the pairs that follow it.
					try {
						k = ds.readUTF();
						v = ds.readUTF();
						if ("HC-uid".equals(k)) {
							userId = Integer.parseInt(v);
						}
						if ("HC-l".equals(k)) {
							hcLogin = v;
						}
						if ("HC-p".equals(k)) {
							hcPassword = v;
						}
						if ("HC-prf".equals(k)) {
							profUrl = v;
						}
						if ("HC-d".equals(k)) {
							downloadUrl = v;
						}
					} catch (Exception ex) {
						break;
					}
				}
				// The URLs are written to configuration only when both credentials are present;
				// otherwise the mode falls back to 0.
				if (hcLogin != null && hcPassword != null) {
					if (downloadUrl != null) {
						AppConfig.setValue("DURL", downloadUrl);
					}
					if (profUrl != null) {						
						AppConfig.setValue("YC_PROF_URL", profUrl);
					}
				} else {
					authMode = 0;
				}
			}
		}
		
		// Read after the mode-3 block, so an HC-prf value stored under YC_PROF_URL takes effect
		// here.
		ugcUrl = AppConfig.getValue("YC_UGC_URL", "");
		usersUrl = AppConfig.getValue("YC_USERS_URL", "");
		sessionUrl = AppConfig.getValue("YC_SESS_URL", "");
		profileUrl = AppConfig.getValue("YC_PROF_URL", "");
		changeAccountUrl = AppConfig.getValue("YC_CH_ACC_URL", "");

		// Strips " (PID)" from the version text; for example, version "1.2 (X)" with PID "X" is
		// sent as b_ver=1.2.
		baseParams = "&v=2&b_ver="
				+ ArrayUtil.replace(AppConfig.version, " (" + AppConfig.getText("PID") + ")", "")
				+ "&b_port=" + AppConfig.getValue("PORT_ID", "")
				+ "&b_prod=" + AppConfig.getValue("PROD_ID", "");
		if (AppConfig.getValue("YC_SYSTEM", "").length() > 0) {
			baseParams += "&system=" + AppConfig.getValue("YC_SYSTEM", "");
		}
	}

	/**
	 * ASCII digits only; other Unicode digits don't count.
	 */
	private static boolean isDigit(char c) {
		return ((c >= '0') && (c <= '9'));
	}

	private static boolean isLetter(char c) {
		return ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'));
	}

	/**
	 * Rejects a leading or trailing dot and any character other than an ASCII letter, digit, dot
	 * or underscore; strict mode also needs at least 4 characters. For example, "abc" fails strict
	 * but passes non-strict, ".abc" fails both, and "" passes non-strict. The non-strict result
	 * lets `onCommand` tell a length error from a character error.
	 */
	private final boolean isValidLogin(String s, boolean strict) {
		boolean result = true;
		int len = s.length();
		if ((strict && (len < 4)) || s.startsWith(".") || s.endsWith(".")) {
			result = false;
		} else {
			for (int i = 0; i < len; ++i) {
				char c = s.charAt(i);
				if (!(isDigit(c) || isLetter(c) || (c == '.')
						|| (c == '_'))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Like `isValidLogin` but also allows '@' and '#', with no rule about dots.
	 */
	private final boolean isValidPassword(String s, boolean strict) {
		boolean result = true;
		int len = s.length();
		if (strict && (len < 4)) {
			result = false;
		} else {
			for (int i = 0; i < len; ++i) {
				char c = s.charAt(i);
				if (!(isDigit(c) || isLetter(c) || (c == '.')
						|| (c == '_') || (c == '@') || (c == '#'))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Hex-decodes the string stored under `name` into `length` bytes and compares it, as text,
	 * with `BoardLevel.keyBytes`; any exception while reading or decoding gives false.
	 */
	private static boolean verifyEntry(Hashtable tags, String name, int length) {
		boolean res = false;
		try {
			String stringValue = (String)tags.get(name);
			String keyStringValue = new String(BoardLevel.hexToBytes(stringValue, length, false));
			res = keyStringValue.equals(new String(BoardLevel.keyBytes));
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Rejects a negative length or one larger than the bytes left, so a corrupt prefix can't cause
	 * a huge allocation; callers turn the IOException into result 9.
	 */
	private static int readSize(DataInputStream dis) throws IOException {
		int size = dis.readInt();
		if (size < 0 || size > dis.available()) {
			throw new IOException();
		}
		return size;
	}

	/**
	 * Reply layout: int code, int length, payload bytes, UTF message. Returns the payload, or null
	 * on any failure; a truncated reply sets `resultCode` to 9.
	 */
	public static byte[] downloadEntry(int id) {
		byte[] recordBytes = null;
		String params = "&game_id=" + gameId + "&id=" + id + "&session=" + session;
		try {
			recordBytes = sendRequest(ugcUrl + "?action=download", "POST", params, true);
			if ((recordBytes != null) && (0 == resultCode)) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordBytes));
				try {
					// `httpExchange` already stored this int; it is read again here to move the
					// stream past it.
					resultCode = dis.readInt();

					if (0 == resultCode) {
						byte[] bytesToLoad = new byte[readSize(dis)];
						dis.readFully(bytesToLoad);
						message = dis.readUTF();
						recordBytes = bytesToLoad;
					} else {
						recordBytes = null;
					}
				} catch (IOException e) {
					resultCode = 9;
					recordBytes = null;
				}
			} else {
				recordBytes = null;
			}
		} catch (Exception e) {
			recordBytes = null;
		}
		return recordBytes;
	}

	// each byte is XORed with the previous encoded byte, starting from 0x31
	private static byte[] xorDecode(String encryptedPassword) {
		byte[] decoded = EncodingHelper.decode(encryptedPassword);
        byte[] bytes = new byte[decoded.length];
        byte prevByte = 0x31;
        for (int i = 0; i < decoded.length; ++i) {
            byte currentByte = decoded[i];
            bytes[i] = (byte)(prevByte ^ currentByte);
            prevByte = currentByte;
        }
        return bytes;
	}
	
	/**
	 * Resets `resultCode` to -1 first and puts the session parameter, when there is one, before
	 * the data.
	 */
	private static byte[] postRequest(String url, String action, String data) {
		byte[] result = null;
		resultCode = -1;
		try {
			String params = session == null ? "" : "&session=" + session;
			params += data == null ? "" : data;
			result = sendRequest(url + "?action=" + action, "POST", params,
					true);
		} catch (Exception ex) {
			resultCode = -1;
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * `baseParams` is added only when there is a body; a null URL returns null and leaves
	 * `resultCode` unchanged. Requests to `usersUrl` get gu and lid query parameters when
	 * `verifyEntry` passes, joined with '&' or '?' depending on whether the URL already has a
	 * query. An empty `usersUrl` matches every URL.
	 */
	public static byte[] sendRequest(String url, String method, String data,
			boolean codedAnswer) {
		String postData = (data != null) ? data + baseParams : data;
		if (url != null) {
			if (url.startsWith(usersUrl) && verifyEntry(AppConfig.settings, new String(authTag), CipherUtil.keyLength)) {
				url += url.indexOf("?") >= 0 ? "&" : "?";
				url += "gu=" + DirtyRegions.guid + "&lid=" + DirtyRegions.lid;
			}
		} else {
			return null;
		}
		return httpExchange(method, url, postData == null ? null : postData.getBytes(), codedAnswer);
	}

	/**
	 * Shows a status text at each stage (connect, send, receive, error), sets `resultCode`, and
	 * returns the body, or null when any error occurred.
	 */
	private static byte[] httpExchange(String httpMethod, String url,
			byte[] postData, boolean codedAnswer) {
		byte[] answer = null;
		DataInputStream connInputStream = null;
		DataOutputStream connOutputStream = null;
		BoardLevel.setStatusText("~" + AppConfig.getText("HCONNECT"));
		WebConnection httpConnection = null;
		try {
			httpConnection = ResourceLoader.open(url);
		} catch (Exception e) {
		}
		boolean error = false;
		if (httpConnection != null) {
			try {
				httpConnection.setMethod(httpMethod);
				if (httpMethod == "POST") {
					httpConnection.setHeader("Content-Type",
							"application/x-www-form-urlencoded");
				}
				httpConnection.setHeader("Connection", "close");
				BoardLevel.setStatusText("~" + AppConfig.getText("HSEND"));
				// A body and its Content-Length are written only when there is data to post.
				if (postData != null) {
					httpConnection.setHeader("Content-Length",
							Integer.toString(postData.length));
					connOutputStream = httpConnection.openOutput();
					connOutputStream.write(postData);
				}

				resultCode = httpConnection.getResponseCode();
				BoardLevel.setStatusText("~" + AppConfig.getText("HRECV"));

				if (resultCode == 200) {
					int length = httpConnection.getLength();
					connInputStream = httpConnection.openInput();
					// A negative length means the size is unknown, so the body is read byte by
					// byte until the end of the stream.
					if (length < 0) {
						ByteArrayOutputStream storeBuffer = new ByteArrayOutputStream();
						DataOutputStream storeStream = new DataOutputStream(storeBuffer);

						int ch;
						while ((ch = connInputStream.read()) >= 0) {
							storeStream.write(ch);
						}
						answer = storeBuffer.toByteArray();
					} else {
						answer = new byte[length];
						connInputStream.readFully(answer);
					}
					// A coded reply's first four bytes become `resultCode`; code 14 is treated as
					// 1 and also records `bootTag` in the settings.
					if (codedAnswer) {
						resultCode = ArrayUtil.readInt(answer, 0);
						if (resultCode == 14) {
							resultCode = 1;
							AppConfig.settings.put(new String(BoardLevel.labelBytesE), BoardLevel.bootTag);
						}
					} else {
						resultCode = 0;
					}
				} else {
					BoardLevel.setStatusText(AppConfig.getText("HERROR") + " "
							+ resultCode);
					error = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				resultCode = -1;
				error = true;
			} finally {
				if (httpConnection != null) {
					try {
						httpConnection.close();
					} catch (Exception ex) {
					}
				}
				if (connOutputStream != null) {
					try {
						connOutputStream.close();
					} catch (Exception ex) {
					}
				}
				if (connInputStream != null) {
					try {
						connInputStream.close();
					} catch (Exception ex) {
					}
				}
			}
		} else {
			resultCode = -1;
			error = true;
		}
		// Any error discards a partly read body, so callers get either a full reply or null.
		if (error) {
			answer = null;
		}
		return answer;
	}

	/**
	 * Sends the packed achievement bytes and returns the reply payload, which uses the same layout
	 * as `downloadEntry`; on failure it returns null.
	 */
	public static byte[] submitAchievements(byte[] achievements) {
		byte[] replyData = postRequest(usersUrl, "achievements", "&game_id=" + gameId
				+ "&achievements=" + new String(ArrayUtil.packBytes(achievements)));
		if ((replyData != null) && (0 == resultCode)) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
					replyData));
			try {
				// The leading code was already checked through `resultCode`, so it is skipped
				// here.
				dis.readInt();
				byte[] resp = new byte[readSize(dis)];
				dis.readFully(resp);
				message = dis.readUTF();
				replyData = resp;
			} catch (IOException e) {
				resultCode = 9;
				replyData = null;
			}
		} else {
			replyData = null;
		}
		return replyData;
	}

	/**
	 * Reply layout: code, entry count, then for each entry a length-prefixed byte block and a UTF
	 * string, then the message. Each result is the UTF string, a tab, then the bytes as text; for
	 * example, "name" and "abc" give "name\tabc". Any exception sets 9.
	 */
	public static String[] fetchReplayFields(int id, String fields) {
		String[] result = null;
		String params = "&game_id=" + gameId + "&id=" + id + "&fields=" + ArrayUtil.encode(fields) + "&session=" + session;
		try {
			byte[] data = sendRequest(ugcUrl + "?action=download_replay", "POST", params, true);
			if ((data != null) && (0 == resultCode)) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				resultCode = dis.readInt();

				if (0 == resultCode) {
					String[] res = new String[readSize(dis)];

					for (int i = 0; i < res.length; i++) {
						byte[] b = new byte[readSize(dis)];
						dis.readFully(b);
						res[i] = dis.readUTF() + "\t" + new String(b);
					}
					message = dis.readUTF();
					result = res;
				} else {
					result = null;
				}
			}
		} catch (Exception e) {

			resultCode = 9;
			result = null;
		}
		return result;
	}

	/**
	 * Shared parser for replies made of a code, a count, that many UTF strings and a message; a
	 * parse error sets 9, while an exception outside parsing leaves `resultCode` as it was.
	 */
	private static String[] requestStrings(String action, String params) {
		String[] result = null;
		try {
			byte[] data = sendRequest(ugcUrl + "?action=" + action, "POST", params, true);
			if ((0 != resultCode) || (null == data)) {
				result = null;
			} else {
				try {
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
					dis.readInt();

					String[] res = new String[readSize(dis)];
					for (int i = 0; i < res.length; i++) {
						res[i] = dis.readUTF();
					}
					message = dis.readUTF();
					result = res;
				} catch (IOException e) {
					resultCode = 9;
					result = null;
				}
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * The fields are URL-encoded but the sort string is sent as given; offset and count page
	 * through the list.
	 */
	public static String[] listEntries(String selectedFields, String orderFields,
			int offset, int numElementsToRetrieve) {
		String params = "&game_id=" + gameId + "&fields="
				+ ArrayUtil.encode(selectedFields) + "&sort=" + orderFields
				+ "&offset=" + offset + "&count=" + numElementsToRetrieve
				+ "&session=" + session;
		return requestStrings("list", params);
	}

	/**
	 * IDs are joined with ';', so {3, 7, 9} becomes "3;7;9", and an empty array sends an empty id.
	 */
	public static String[] getScores(int[] ids, String fields) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; ++i) {
			if (i != 0) {
				sb.append(';');
			}
			sb.append(ids[i]);
		}
		String params = "&game_id=" + gameId + "&fields="
				+ ArrayUtil.encode(fields) + "&id="
				+ sb.toString() + "&session="
				+ session;
		return requestStrings("get_scores", params);
	}

	/**
	 * Any transport or server failure is reported as 1 and a parse failure as 9; success returns
	 * the 0 already stored by `httpExchange`.
	 */
	private static int simpleAction(String action, String params) {
		try {
			byte[] data = sendRequest(ugcUrl + "?action=" + action, "POST",
					params, true);

			if ((null == data) || (0 != resultCode)) {
				resultCode = 1;
			} else {
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(data));
				dis.readInt();
				message = dis.readUTF();
			}
		} catch (Exception e) {
			resultCode = 9;
		}
		return resultCode;
	}

	/**
	 * Needs `newUserChoice` and `checkFlags`, which `runUgcDialog` creates.
	 */
	public static boolean isChecked() {
		newUserChoice.getSelectedFlags(checkFlags);
		return checkFlags[0];
	}

	/**
	 * Email and phone are left out when null. The user_id and sess values are pulled from the
	 * reply text; if either step throws, the exception is swallowed, the fields not yet set keep
	 * their old values, and the exchange's `resultCode` is returned.
	 */
	public static int register() {
		try {
			String params = "&login=" + ArrayUtil.encode(login) + "&password="
					+ ArrayUtil.encode(password)
					+ (email == null ? "" : "&email=" + ArrayUtil.encode(email))
					+ (phone == null ? "" : "&phone=" + ArrayUtil.encode(phone));

			byte[] data = sendRequest(usersUrl + "?action=register",
					"POST", params, true);
			String sUserId = ArrayUtil.findValue(data, "user_id:");
			userId = Integer.parseInt(sUserId);
			session = ArrayUtil.findValue(data, "sess:");
		} catch (Exception ex) {
		}
		return resultCode;
	}

	/**
	 * First fetches a session token as an uncoded reply, then sends the password hashed twice
	 * together with the session. Bits 0 to 30 of `BoardLevel.flags` go out as a 31-byte array; for
	 * example, flags 0b101 sends 1 at indexes 0 and 2.
	 */
	public static int authenticate() {
		try {
			byte[] checkResult = sendRequest(sessionUrl, "POST", "?login=" + ArrayUtil.encode(login), false);
			
			if (checkResult != null) {
				session = new String(checkResult);
				resultCode = 0;
			} else {
				session = null;
				resultCode = 1;
			}
		} catch (Exception ex) {
			resultCode = 1;
			session = null;
			ex.printStackTrace();
		}
		if (resultCode != 0) {
			return 1;
		}
		byte[] entries = new byte[31];
		for (int i = 0; i < entries.length; ++i) {
			entries[i] = (byte)((BoardLevel.flags & (1 << i)) != 0 ? 1 : 0);
		}
		try {
			// The ec parameter with the current score is sent only while `BoardLevel.isBusy` is
			// set.
			String ec = BoardLevel.isBusy ? "&ec=" + BoardLevel.score : "";
			String passwordHash = ArrayUtil.hash(ArrayUtil.hash(session + password));
			byte[] data = sendRequest(usersUrl + "?action=auth", "POST", "&password=" + passwordHash + "&login=" + login +
						"&session=" + session + "&game_id=" + gameId + "&uid=" + uid +
						ec + "&achievements=" + new String(ArrayUtil.encodeBytes(entries)) + "&get_achievements", true);
	
			if (0 != resultCode) {
				session = null;
			} else if (null == data) {
				resultCode = -1;
			} else if (4 > data.length) {
				resultCode = 9;
			} else {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				try {
					dis.readInt();
					byte[] achievements = new byte[readSize(dis)];
					dis.readFully(achievements);
					message = dis.readUTF();
					// Server achievements are ORed into the flags, so they can add bits but never
					// clear the local ones.
					for (int i = 0; i < achievements.length; ++i) {
						if (achievements[i] != 0) {
							BoardLevel.flags |= (1 << i);
						}
					}
					BoardLevel.dirtyFlag = true;
					String sUserId = ArrayUtil.findParam(message, "user_id");
					if (sUserId != null) {
						userId = Integer.parseInt(sUserId);
					}
					return resultCode;
				} catch (IOException e) {
					resultCode = 9;
				}
			}
		} catch (Exception ex) {
			session = null;
			resultCode = -1;
			ex.printStackTrace();
		}
		// After a failure with code 3, `retryCount` counts up to 4 and then wraps to 0.
		if (resultCode == 3) {
			if (retryCount < 4) {
				retryCount++;
			} else {
				retryCount = 0;
			}
		} else if (resultCode == 0) {
			retryCount = 0;
		}
		return resultCode;
	}

	/**
	 * Same two-step handshake as `authenticate`, but without the game id, achievements or ec.
	 */
	public static int loginSimple() {
		try {
			byte[] checkResult = sendRequest(sessionUrl, "POST", "?login=" + ArrayUtil.encode(login), false);
			if (checkResult != null) {
				session = new String(checkResult);
				resultCode = 0;
			} else {
				session = null;
				resultCode = 1;
			}
		} catch (Exception ex) {
			resultCode = 1;
			session = null;
			ex.printStackTrace();
		}
		if (resultCode != 0) {
			return 1;
		}
		try {
			// Unlike `authenticate`, the reply carries only a code and a message, with no
			// achievement block.
			byte[] data = sendRequest(usersUrl + "?action=auth", "POST", "&password=" + ArrayUtil.hash(ArrayUtil.hash(session + password)) +
						"&login=" + login + "&session=" + session, true);

			if (0 != resultCode) {
				session = null;
			} else if (null == data) {
				resultCode = -1;
			} else if (4 > data.length) {
				resultCode = 9;
			} else {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				try {
					dis.readInt();
					message = dis.readUTF();
					String sUserId = ArrayUtil.findParam(message, "user_id");
					if (sUserId != null) {
						userId = Integer.parseInt(sUserId);
					}
					return resultCode;
				} catch (IOException e) {
					resultCode = 9;
				}
			}
		} catch (Exception ex) {
			session = null;
			resultCode = -1;
			ex.printStackTrace();
		}
		if (resultCode == 3) {
			if (retryCount < 4) {
				retryCount++;
			} else {
				retryCount = 0;
			}
		} else if (resultCode == 0) {
			retryCount = 0;
		}
		return resultCode;
	}

	/**
	 * For example, profileUrl "P" and session "S" give "P/?session=S"; without authentication and
	 * a session the result is empty.
	 */
	public static final String getProfileUrl() {
		return authenticated && session != null
				? "" + profileUrl + (profileUrl.endsWith("/") ? "" : "/")
						+ "?session=" + session
				: "";
	}

	/**
	 * Falls back to the bare DURL text when there is no authenticated session.
	 */
	public static final String getDownloadUrl() {
		String url = AppConfig.getText("DURL");
		return authenticated && session != null
				? url + (url.endsWith("/") ? "" : "/") + "?session=" + session
				: url;
	}

	/**
	 * Toggling the new-user choice adds or removes the password2, email and phone fields; the
	 * status field is deleted first and appended again so it stays last. Editing the login or a
	 * password field picks the length message when the field has fewer than 4 characters,
	 * otherwise the character message.
	 */
	@Override
	public final void onItemChanged(PageItem pi) {
		statusField.setLabel("");
		if (pi == newUserChoice) {
			form.delete(statusIndex);
			if (isChecked()) {
				BoardLevel.soundEnabled = false;
				form.setTitle(AppConfig.getText("UGCREG"));
				password2Index = form.append(password2Field);
				emailIndex = form.append(emailField);
				phoneIndex = form.append(phoneField);
				statusIndex = form.append(statusField);
				password2Field.setString("");
				emailField.setString("");
				phoneField.setString("");
			} else {
				BoardLevel.soundEnabled = true;
				form.setTitle(AppConfig.getText("UGCAUTH"));
				// Deleted from the highest index down, so the indexes still to be used stay valid.
				form.delete(phoneIndex);
				form.delete(emailIndex);
				form.delete(password2Index);
				statusIndex = form.append(statusField);
			}
			statusField.setString("");
		} else if ((pi == loginField) || (pi == passwordField)
				|| (pi == password2Field)) {
			String s = "";
			if (pi == loginField) {
				s = loginField.size() < 4 ? AppConfig.getText("BAD_LG_LN_TXT")
						: AppConfig.getText("BAD_LG_TXT");
			} else if (pi == passwordField) {
				s = passwordField.size() < 4 ? AppConfig.getText("BAD_PW_LN_TXT")
						: AppConfig.getText("BAD_PW_TXT");
			} else if (pi == password2Field) {
				s = password2Field.size() < 4 ? AppConfig.getText("BAD_PW_LN_TXT")
						: AppConfig.getText("BAD_PW_TXT");
			}

			statusField.setString(s);
		}
	}

	@Override
	public final void onCommand(DialogButton com,
			EventAction action) {
		// Cleared first, so cancel and failed validation leave it false.
		closeRequested = false;
		if (com == cancelCommand) {
			running = false;
			if (uploadMode) {
				uploadMode = false;
			}
		} else {
			if (com == okCommand) {
				if (uploadMode) {
					running = false;
					closeRequested = true;
					// In upload mode OK closes the dialog and opens the account-change page
					// instead of checking credentials.
					BrowserLauncher.openUrl(changeAccountUrl);
				} else {					
					boolean bCorrectLogin = true;
					boolean bCorrectPassword = true;
					boolean bCorr2Password = true;
					statusField.setString("");
					String s = "";

					final String errorTexts[] = { AppConfig.getText("BAD_LG_LN_TXT") + "\n",
							AppConfig.getText("BAD_LG_TXT") + "\n",
							AppConfig.getText("BAD_PW_LN_TXT") + "\n",
							AppConfig.getText("BAD_PW_TXT") + "\n",
							AppConfig.getText("BAD_PW_PW2_TXT") + "\n", "!!!" };
					login = loginField.getString()
							.trim();
					password = passwordField.getString()
							.trim();
					if (authMode == 3) {
						// In mode 3 the typed password replaces the stored one.
						hcPassword = password;
					}	
					int loginLength = login.length();
					int passwordLength = password.length();

					bCorrectLogin = isValidLogin(login, true);
					bCorrectPassword = isValidPassword(password, true);
					boolean bLoginNonReq = isValidLogin(login, false);
					boolean bPassNonReq = isValidPassword(password, false);

					// Compared in login mode too, but it only matters when registering.
					bCorr2Password = (0 == password.compareTo(password2Field
							.getString()));

					if (isChecked()) {
						email = emailField.getString();
						if (email.length() == 0) {
							email = null;
						}
						phone = phoneField.getString();
						if (phone.length() == 0) {
							phone = null;
						}
						// Registration needs a valid login, a valid password and a matching
						// repeat. For example, login "ab" fails only the length rule, so just
						// errorTexts[0] is added.
						if (bCorrectLogin && bCorrectPassword) {
							if (bCorr2Password) {
								// login/register request
								statusField.setLabel("");
								running = false;
								closeRequested = true;
							} else {
								s += errorTexts[4];
							}
						} else {
							if (!bCorrectLogin) {
								if (loginLength < 4) {
									s += errorTexts[0];
								}
								if (!bLoginNonReq) {
									s += errorTexts[1];
								}
							}
							if (!bCorrectPassword) {
								if (passwordLength < 4) {
									s += errorTexts[2];
								}
								if (!bPassNonReq) {
									s += errorTexts[3];
								}
							}

							// write error info
							if (bCorrectPassword && !bCorr2Password) {
								// The mismatch message is added only when the password itself is
								// valid, so the user sees one password problem at a time.
								s += errorTexts[4];
							}
						}
					} else {
						if (!bCorrectLogin || !bCorrectPassword) {
							if (!bCorrectLogin) {
								if (loginLength < 4) {
									s += errorTexts[0];
								}
								if (!bLoginNonReq) {
									s += errorTexts[1];
								}
							}
							if (!bCorrectPassword) {
								if (passwordLength < 4) {
									s += errorTexts[2];
								}
								if (!bPassNonReq) {
									s += errorTexts[3];
								}
							}
						} else {
							statusField.setLabel("");
							running = false;
							closeRequested = true;
						}
					}
					// Each message ends with a newline; the last one is trimmed, and the status
					// field shows the rest under the "!!!" label.
					if (s.length() > 1) // error
					{
						s = s.substring(0, s.length() - 1);
						statusField.setLabel(errorTexts[5]);
						statusField.setString(s);
					}
				}
			}
			// Link and back are checked apart from OK, so they are handled even though neither is
			// the OK command.
			if (com == BrowserLauncher.linkCommand) {
				AppConfig.mainScreen
						.open(BrowserLauncher.linkPage);
			} else if (com == BrowserLauncher.backCommand) {
				AppConfig.mainScreen
						.open(BrowserLauncher.backPage);
			}
		}
	}

	/**
	 * Blocks the caller: saves the sound state and stops audio, builds either the upload help form
	 * or the credential form, shows it, and polls `running` every 30 ms. Afterwards it shows the
	 * main screen again and drops the references to the form items.
	 */
	public final void runUgcDialog() {
		BoardLevel.wasSoundOn = AudioController.enabled;
		BoardLevel.audioPlayer.stop();
		AppConfig.sleep(50L);
		AudioController.enabled = false;
		BoardLevel.inTransition = true;
		int blankLines = 0;
		if (uploadMode) {
			closeRequested = false;
			form = new ContentPanel("");
			String s;
			// Result 17 from the last request selects the UGC17 help text.
			if (17 == resultCode) {
				s = AppConfig.getText("UGC17");
			} else {
				s = AppConfig.getText("UGC3_1");
			}
			helpText = new TextPage("", s, 0);
			helpText.setFont(TextFont.getFont(0, 1, 0));
			int maxWidth = new TextPage("", "W", 0).measure();
			// Division binds before the shift; for example, size 320, width 16 and help measure 64
			// give (20 >> 1) - 1 - 4 = 5 blank lines, never fewer than 0.
			blankLines = maxWidth == 0 ? 0 : Math.max((form.getSize()
					/ maxWidth >> 1)
					- 1 - helpText.measure() / maxWidth, 0);
			okCommand = new DialogButton(AppConfig.getText("UGCOK"),
					4, 1);
			cancelCommand = new DialogButton(AppConfig
					.getText("UGCCANCEL"), 3, 2);
			try {
				for (int i = 0; i < blankLines; ++i) {
					form.appendText(" \n");
				}
				form.append(helpText);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			form.addCommand(okCommand);
			form.addCommand(cancelCommand);
			form.setItemListener(this);
			form.setCommandListener(this);
		} else {
			BoardLevel.soundEnabled = authenticated;
			if (!authenticated) {
				checkFlags = null;
			}
			closeRequested = false;
			okCommand = new DialogButton(AppConfig.getText("UGCOK"),
					4, 1);
			cancelCommand = new DialogButton(AppConfig
					.getText("UGCCANCEL"), 3, 2);
			newUserChoice = new menuType(null, 2);
			newUserChoice.append(AppConfig.getText("UGCNEW"), null);
			loginField = new PageSource(AppConfig.getText("UGCLOGIN"),
					"", 24, 0);
			
			// The login field gets the same constraint as the status field in mode 3, or when
			// already authenticated with valid stored credentials and the last result wasn't 17.
			if ((authMode == 3) || (authenticated && (17 != resultCode) &&
				isValidLogin(login, true) && isValidPassword(password, true))) {
				loginField.setConstraints(131072);
			}
			passwordField = new PageSource(AppConfig
					.getText("UGCPASSWORD"), "", 50,
					65536);
			password2Field = new PageSource(AppConfig
					.getText("UGCPASSWORD2"), "", 50,
					65536);
			emailField = new PageSource(AppConfig
					.getText("UGCEMAIL"), "", 100,
					1);
			phoneField = new PageSource(AppConfig
					.getText("UGCPHONE"), "", 25,
					3);
			// After an auth result of 3 with fewer than 4 retries, the status opens with the retry
			// message; for example, `retryCount` 2 shows "[2/3]".
			if (3 == resultCode && retryCount < 4) {
				statusField = new PageSource("!!!", AppConfig.getText("UGC3") + (retryCount == 0 ? "" : " [" + retryCount + "/3]"), 400, 0);
			} else {
				statusField = new PageSource("", "", 400, 0);
			}
			statusField.setConstraints(131072);
			loginField.setString(login);
			passwordField.setString(password);
			phoneField.setString(phone);
			emailField.setString(email);
			form = new ContentPanel(AppConfig
					.getText(authenticated ? "UGCAUTH" : "UGCREG"));

			// Defaults to true, so a fresh dialog opens in registration mode.
			if (null == checkFlags) {
				checkFlags = new boolean[] { true };
			}
			try {
				form.append(loginField);
				form.append(passwordField);
				// Only unauthenticated users get the new-user toggle; the indexes saved here are
				// the ones `onItemChanged` later deletes.
				if (!authenticated) {
					form.append(newUserChoice);
					newUserChoice.setSelected(0, checkFlags[0]);
					if (!isChecked()) {
						statusIndex = form.append(statusField);
					} else {
						password2Index = form.append(password2Field);
						emailIndex = form.append(emailField);
						phoneIndex = form.append(phoneField);
						statusIndex = form.append(statusField);
					}
				} else {
					statusIndex = form.append(statusField);
				}
				form.addCommand(okCommand);
				form.addCommand(cancelCommand);
				form.setItemListener(this);
				form.setCommandListener(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Set before the form is shown, so a command that arrives right away can still end the
		// loop.
		running = true;
		AppConfig.show(form);
		long sleepTime = 30;
		while (running) {
			if (sleepTime <= 0) {
				Thread.yield();
			} else {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {
				}
			}
		}
		// After the loop the main screen returns, and the dialog objects are released so they can
		// be collected.
		AppConfig.show(AppConfig.mainScreen);
		form = null;
		okCommand = null;
		cancelCommand = null;
		loginField = null;
		passwordField = null;
		password2Field = null;
		emailField = null;
		phoneField = null;
		statusField = null;
		helpText = null;
		System.gc();

		try {
			Thread.sleep(5);
		} catch (Exception ex) {
		}
	}
	
}
