/*
 * Robolectric tests of UgcService against a UgcStubServer on a local port, called directly or
 * through the service's on-screen dialog. setUp points the URL settings at the stub, resets the
 * service's static state and only then calls init, so each test starts logged out; tearDown stops
 * the stub and clears all settings. Dialog steps click through Screens and wait for the expected
 * text before asserting.
 */
package com.jalrorel.game.robo3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ugc.UgcStubServer;

@RunWith(RobolectricTestRunner.class)
public class UgcTest {
  private GameActivity activity;
  private UgcStubServer server;

  @Before
  public void setUp() throws IOException {
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    // Port 0 lets the system pick a free port; url() reads the real one back.
    server = new UgcStubServer(0);
    String[][] urls = { { "YC_UGC_URL", "/ugc" }, { "YC_USERS_URL", "/users" },
        { "YC_SESS_URL", "/sess" }, { "YC_PROF_URL", "/profile" }, { "YC_CH_ACC_URL", "/account" } };
    for (String[] url : urls)
      AppConfig.setValue(url[0], server.url(url[1]));
    // These fields are static, so they are reset here to keep one test's login, session or mode
    // from reaching the next.
    UgcService.authMode = 0;
    UgcService.authenticated = false;
    UgcService.uploadMode = false;
    UgcService.session = null;
    UgcService.resultCode = 0;
    UgcService.retryCount = 0;
    BoardLevel.flags = 0;
    UgcService.init();
  }

  @After
  public void tearDown() {
    server.stop();
    AppConfig.settings.clear();
  }

  private static void register(String login, String password) {
    UgcService.login = login;
    UgcService.password = password;
    assertEquals(0, UgcService.register());
  }

  private static void openDialog() throws InterruptedException {
    GameMain.showMenu();
    Screens.click("OPTION");
    Screens.await(AppConfig.getText("UGCOK"));
  }

  private static List<EditText> fields() {
    List<EditText> fields = new ArrayList<EditText>();
    for (TextView v : Screens.views())
      if (v instanceof EditText)
        fields.add((EditText) v);
    return fields;
  }

  private static void ok(String outcome) throws InterruptedException {
    // The status text is emptied first so that an outcome text still shown from an earlier step
    // can't satisfy the wait.
    BoardLevel.setStatusText("");
    Screens.click("UGCOK");
    Screens.await(AppConfig.getText(outcome));
  }

  @Test
  public void registerLogInAndWrongPasswordThroughTheDialog() throws InterruptedException {
    openDialog();
    List<EditText> form = fields();
    // The first visit shows the six-field form; only the first three are filled, and index 5 is
    // where form errors appear.
    assertEquals(6, form.size());
    form.get(0).setText("robot");
    form.get(1).setText("pass1");
    form.get(2).setText("pass1");
    ok("UGC0");
    assertTrue(UgcService.authenticated);
    // The id is 1 because the stub numbers users by its count, starting at 1.
    assertEquals(1, UgcService.userId);

    openDialog();
    assertEquals(3, fields().size());
    ok("UGC0");
    assertTrue(server.requests.contains("/users?action=auth"));
    assertTrue(UgcService.authenticated);

    openDialog();
    fields().get(1).setText("wrong");
    // The stub answers 3 when the password hash doesn't match, and that must end the login.
    ok("UGC3");
    assertEquals(3, UgcService.resultCode);
    assertFalse(UgcService.authenticated);
    openDialog();
    assertTrue(Screens.texts().contains(AppConfig.getText("UGC3") + " [1/3]"));
    Screens.click("UGCCANCEL");
  }

  @Test
  public void formChecksAndNewUserChoice() throws InterruptedException {
    openDialog();
    List<EditText> form = fields();
    // A two-letter login must be refused on the form itself: the error shows in field 5 and the
    // dialog stays open.
    form.get(0).setText("ab");
    form.get(1).setText("pass1");
    form.get(2).setText("pass1");
    Screens.click("UGCOK");
    assertEquals(AppConfig.getText("BAD_LG_LN_TXT"), form.get(5).getText().toString());
    assertTrue(Screens.texts().contains(AppConfig.getText("UGCOK")));
    // Each UGCNEW click switches between the six-field form and the three-field UGCAUTH form.
    Screens.click("UGCNEW");
    assertEquals(3, fields().size());
    assertEquals(AppConfig.getText("UGCAUTH"), Screens.texts().get(0));
    Screens.click("UGCNEW");
    assertEquals(6, fields().size());
    Screens.click("UGCCANCEL");
    assertFalse(UgcService.closeRequested);
  }

  @Test
  public void profileAndDownloadUrls() {
    register("robot", "pass1");
    assertEquals("", UgcService.getProfileUrl());
    assertEquals(AppConfig.getText("DURL"), UgcService.getDownloadUrl());
    assertEquals(0, UgcService.authenticate());
    UgcService.authenticated = true;
    AppConfig.show(AppConfig.mainScreen);
    Screens.click("PROFILE");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(server.url("/profile/?session=") + UgcService.session, view.getDataString());
    assertEquals(AppConfig.getText("DURL") + "/?session=" + UgcService.session,
        UgcService.getDownloadUrl());
    Screens.click("MENU");
    assertTrue(Screens.texts().contains(AppConfig.getText("OPTION")));
  }

  @Test
  public void scoresAreListedAndFetched() {
    register("robot", "pass1");
    assertEquals(0, UgcService.submitScore(7, 100, "r1"));
    UgcService.submitScore(7, 50, "r2");
    UgcService.submitScore(8, 70, "r3");
    // The stub sorts on the field left-padded to 20 characters, so times 50, 70 and 100 come in
    // numeric order; each line joins id and time with ';'.
    assertArrayEquals(new String[] { "7;50", "8;70", "7;100" },
        UgcService.listEntries("id,time", "time", 0, 10));
    assertArrayEquals(new String[] { "8;70" }, UgcService.listEntries("id,time", "time", 1, 1));
    assertArrayEquals(new String[] { "70" }, UgcService.getScores(new int[] { 8, 9 }, "time"));
    // Both id-7 replays come back in submission order, since the stub's download_replay doesn't
    // sort.
    assertArrayEquals(new String[] { "100\tr1", "50\tr2" }, UgcService.fetchReplayFields(7, "time"));
  }

  @Test
  public void uploadIsDownloadedAgain() {
    register("robot", "pass1");
    // A leading zero and a byte above 127 check that neither is lost on the round trip through the
    // stub.
    byte[] data = { 0, 1, (byte) 200, 3 };
    assertEquals(0, UgcService.uploadFile("level one", "a level", data));
    // The stub answers an upload with id=n, n being its entry count after the add.
    int id = Integer.parseInt(ArrayUtil.findParam(UgcService.message, "id"));
    assertArrayEquals(data, UgcService.downloadEntry(id));
    assertNull(UgcService.downloadEntry(id + 1));
  }

  @Test
  public void achievementsAreMergedIntoFlags() {
    register("robot", "pass1");
    assertArrayEquals(new byte[] { 1, 0, 1 }, UgcService.submitAchievements(new byte[] { 1, 0, 1 }));
    BoardLevel.flags = 2;
    BoardLevel.dirtyFlag = false;
    assertEquals(0, UgcService.authenticate());
    // 7 is the preset 2 with bits 0 and 2 added, matching the non-zero bytes at indexes 0 and 2 of
    // the stored achievements; the change must also mark the flags dirty.
    assertEquals(7, BoardLevel.flags);
    assertTrue(BoardLevel.dirtyFlag);
  }

  @Test
  public void loginSimpleChecksThePassword() {
    register("robot", "pass1");
    // The stub accepts only a password equal to the MD5 hex of the MD5 hex of session plus
    // password, so a wrong one gives 3 and must leave no session.
    assertEquals(0, UgcService.loginSimple());
    assertEquals(1, UgcService.userId);
    UgcService.password = "wrong";
    assertEquals(3, UgcService.loginSimple());
    assertNull(UgcService.session);
  }

  /**
   * Builds the HC-P setting: the strings are written with writeUTF, each byte is then XORed with
   * the previous result byte (the first with 0x31), and the whole is Base64-encoded. Arguments go
   * key, value, key, value.
   */
  private static void hcProperty(String... pairs) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (String s : pairs)
      out.writeUTF(s);
    byte[] b = bytes.toByteArray();
    byte prev = 0x31;
    for (int i = 0; i < b.length; i++)
      b[i] = prev = (byte) (b[i] ^ prev);
    AppConfig.setValue("HC-P", Base64.encodeToString(b, Base64.DEFAULT));
  }

  @Test
  public void initReadsTheAuthModes() throws IOException {
    // With YCE 1, YCH 1 must give mode 1 and YCH 0 mode 2; YCH 2 takes its mode from HC-P, where a
    // uid alone gives 0 and the full set gives 3 and replaces the login, password, user id and
    // both URLs.
    AppConfig.setValue("YCE", "1");
    AppConfig.setValue("YCH", "1");
    UgcService.init();
    assertEquals(1, UgcService.authMode);
    AppConfig.setValue("YCH", "0");
    UgcService.init();
    assertEquals(2, UgcService.authMode);
    AppConfig.setValue("YCH", "2");
    hcProperty("HC-uid", "5");
    UgcService.init();
    assertEquals(0, UgcService.authMode);
    hcProperty("HC-uid", "6", "HC-l", "bot", "HC-p", "pw", "HC-prf", "http://p", "HC-d", "http://d");
    UgcService.init();
    assertEquals(3, UgcService.authMode);
    assertEquals("bot", UgcService.hcLogin);
    assertEquals("pw", UgcService.hcPassword);
    assertEquals(6, UgcService.userId);
    assertEquals("http://d", AppConfig.getText("DURL"));
    assertEquals("http://p", AppConfig.getText("YC_PROF_URL"));
  }

  private void uploadDialog(String text, String button) throws InterruptedException {
    UgcService.uploadMode = true;
    Thread dialog = new Thread(() -> new UgcService().runUgcDialog());
    dialog.start();
    Screens.await(AppConfig.getText(text));
    Screens.click(button);
    // Under Robolectric the main looper runs on this test thread, so it idles instead of joining,
    // letting work posted to that looper run until the dialog thread ends.
    while (dialog.isAlive())
      Screens.idle();
  }

  @Test
  public void uploadModeOpensTheAccountPage() throws InterruptedException {
    // With resultCode 0, upload mode shows UGC3_1, and OK must request closing and open the
    // account URL.
    uploadDialog("UGC3_1", "UGCOK");
    assertTrue(UgcService.closeRequested);
    assertEquals(server.url("/account"), shadowOf(activity).getNextStartedActivity().getDataString());
    UgcService.resultCode = 17;
    uploadDialog("UGC17", "UGCCANCEL");
    assertFalse(UgcService.uploadMode);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void blockedLoginAndTheVerifiedEntry() {
    register("robot", "pass1");
    server.block("robot");
    // The stub answers a blocked login's auth with 14, which must come out as result 1.
    assertEquals(1, UgcService.authenticate());
    assertEquals(1, UgcService.resultCode);
    String label = new String(BoardLevel.labelBytesE);
    assertEquals(BoardLevel.bootTag, AppConfig.settings.get(label));
    UgcService.submitAchievements(new byte[] { 1 });
    assertEquals("/users?action=achievements", server.requests.get(server.requests.size() - 1));
    // While that setting holds bootTag the request carries no gu or lid; storing the encoded
    // keyBytes there instead must add both, taken from DirtyRegions.
    AppConfig.settings.put(label, ArrayUtil.encodeBytes(BoardLevel.keyBytes).toString());
    UgcService.submitAchievements(new byte[] { 1 });
    assertEquals("/users?action=achievements&gu=" + DirtyRegions.guid + "&lid=" + DirtyRegions.lid,
        server.requests.get(server.requests.size() - 1));
  }
}
