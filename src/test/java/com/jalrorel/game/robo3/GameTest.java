package com.jalrorel.game.robo3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
  private GameActivity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    GameConfig.rules.load("-1");
    AppConfig.settings.clear();
  }

  private static void assertShows(String... keys) {
    for (String key : keys)
      assertTrue(key + " in " + Screens.texts(), Screens.texts().contains(AppConfig.getText(key)));
  }

  @Test
  public void startShowsAbout() {
    assertShows("ABOUT", "PROCEED", "SUBMIT");
    EditText field = (EditText) Screens.views().get(1);
    assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
  }

  @Test
  public void emptySubmitIsRefusedAndBackReturnsToAbout() {
    Screens.click("SUBMIT");
    assertShows("BADCODE", "BACK");
    assertFalse(Screens.texts().contains(AppConfig.getText("SUBMIT")));
    Screens.click("BACK");
    assertShows("ABOUT", "PROCEED", "SUBMIT");
  }

  @Test
  public void proceedWithoutRuleStaysOnAbout() {
    Screens.click("PROCEED");
    assertShows("ABOUT");
    assertFalse(Screens.texts().contains(AppConfig.getText("OPTION")));
  }

  @Test
  public void proceedWithRuleAppliesKeyAndShowsMenu() {
    GameConfig.rules.load("0;ab12");
    Screens.click("PROCEED");
    assertEquals("ab12", AppConfig.settings.get(new String(BoardLevel.labelBytesE)));
    assertShows("MENU", "OPTION", "HELP");
  }

  @Test
  public void menuHelpAndBackToMenu() {
    GameMain.showMenu();
    Screens.click("HELP");
    assertShows("HELPTEXT", "MENU", "RELOAD");
    Screens.click("MENU");
    assertShows("OPTION", "HELP");
  }

  @Test
  public void reloadStartsGameActivityAfterTheWait() throws InterruptedException {
    GameMain.showHelp();
    Screens.click("RELOAD");
    Intent started = null;
    for (long end = System.currentTimeMillis() + 20000; started == null
        && System.currentTimeMillis() < end; Thread.sleep(100)) {
      Screens.idle();
      started = shadowOf(activity).getNextStartedActivity();
    }
    assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void backKeyShowsPreviousScreenThenFinishes() {
    GameMain.showMenu();
    activity.onKeyDown(4, null);
    Screens.idle();
    assertShows("ABOUT");
    assertFalse(activity.isFinishing());
    activity.onKeyDown(4, null);
    Screens.idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void configHeaderAndDelay() throws Exception {
    assertEquals("1", GameConfig.getVersion());
    assertTrue(GameConfig.isVersion("1"));
    assertEquals(1, GameConfig.getVersionNumber());
    assertEquals("1", GameConfig.getSmsKeyVersion());
    Method delay = DelayedLaunchThread.class.getDeclaredMethod("getDelayMinutes");
    delay.setAccessible(true);
    assertEquals(0, delay.invoke(null));
    String[] names = { "DistFlags" };
    String[][] cases = { { "X=1,delay=5", "5" }, { "X=1", "0" }, { "DELAY=", "0" },
        { "DELAY=soon", "0" } };
    for (String[] c : cases) {
      GameConfig.settings.store(names, new String[] { c[0] });
      assertEquals(c[0], Integer.parseInt(c[1]), delay.invoke(null));
    }
  }

  @Test
  public void distributionRules() {
    String[] lines = { "1;1;DELAY=0", "0;aa", "3;cc" };
    DistributionRules rule = GameConfig.rules.find(lines, DistributionRules.keyFor(3));
    assertEquals(3, rule.getFlag());
    assertEquals("cc", rule.getKey());
    assertNull(GameConfig.rules.find(lines, DistributionRules.keyFor(2)));
    assertEquals(4, GameConfig.rules.findIndex(lines));
    assertEquals(0, GameConfig.rules.findIndex(new String[] { "1;1;DELAY=0" }));
  }

  @Test
  public void recordsAndFlagsSurviveANewOpen() {
    RecordStore rs = RecordStore.open("t", true);
    assertEquals(1, rs.addRecord(new byte[] { 9, 1, 2 }, 1, 2));
    rs.replaceFirstRecord(1, new byte[] { 3, 4, 5 }, 0, 3);
    RecordStore again = RecordStore.open("t", false);
    assertEquals(1, again.getCount());
    assertArrayEquals(new byte[] { 3, 4, 5 }, again.getFirstRecord(1));
    RecordStore.delete("t");
    assertEquals(0, RecordStore.open("t", false).getCount());

    assertEquals(-1, FlagStore.get());
    FlagStore.set(2);
    assertEquals(4, FlagStore.next(4));
    assertEquals(2, FlagStore.get());
    assertEquals(4, FlagStore.start());
  }
}
