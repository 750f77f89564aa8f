/*
 * Checks MainMidlet's menu screens by key presses, reading the canvas's sceneId, menuCursor and
 * the music players' states. The class setup runs toMenu once with music on, so every test shares
 * one running MIDlet. Each test starts on the menu with the cursor walked back to 0 and must leave
 * it on the menu again. Tests run in name order, so the z-prefixed match test comes last, because
 * it leaves the menu for a match.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** MainMidlet from a later start (intro skipped) through its menu screens; the match last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMidletMenuTest {
  static final String C = "TennisCanvas";

  /** Music question (yes/no), logo movie, title; the flag of an earlier run lets right soft skip. */
  static void toMenu(int musicKey) {
    Emulator.start("MainMidlet", 240, 320);
    assertEquals(94, scene());
    Emulator.press(musicKey);
    // musicOn must be true exactly when left soft (-6) answered the question.
    assertEquals(musicKey == -6, Emulator.get(C, "musicOn"));
    Emulator.waitForState(C, "sceneId", 95, 15000);
    Emulator.set(C, "soundEnabled", true); // as loaded from the store of an earlier run
    // Each right-soft press advances one scene, 95 to 98, checked at once with no wait.
    Emulator.press(-7);
    assertEquals(96, scene());
    Emulator.press(-7);
    assertEquals(97, scene());
    Emulator.press(-7);
    assertEquals(98, scene());
  }

  static int scene() {
    return Emulator.getInt(C, "sceneId");
  }

  static boolean playing(String track) {
    // 400 is the MMAPI Player STARTED state, so a track counts as playing only while started.
    return ((Integer) Emulator.call(Emulator.get(C, track + ".player"), "getState")) == 400;
  }

  /** Moves the menu cursor down to the entry and opens it; it runs once the highlight has blinked. */
  static void open(int item, int key, int scene) {
    while (Emulator.getInt(C, "instance.menuCursor") != item) Emulator.press(-2);
    Emulator.press(key);
    Emulator.waitForState(C, "sceneId", scene, 3000);
  }

  @BeforeClass
  public static void start() {
    toMenu(-6);
    assertTrue(playing("bgmMain"));
  }

  @Before
  public void topOfMenu() {
    // Every test must end on scene 98; item numbers passed to open then count from the top entry.
    assertEquals(98, scene());
    while (Emulator.getInt(C, "instance.menuCursor") != 0) Emulator.press(-1);
  }

  @Test
  public void menuMovesAndWrapsOverSevenItems() {
    // From 0, up wraps to 6 and 8 from 6 wraps to 0, so there are seven entries; 2 twice goes 0,
    // 6, 5, and down twice goes 5, 6, 0.
    Emulator.press(-1);
    assertEquals(6, Emulator.getInt(C, "instance.menuCursor"));
    Emulator.press(56);
    assertEquals(0, Emulator.getInt(C, "instance.menuCursor"));
    Emulator.press(50);
    Emulator.press(50);
    assertEquals(5, Emulator.getInt(C, "instance.menuCursor"));
    Emulator.press(-2);
    Emulator.press(-2);
    assertEquals(0, Emulator.getInt(C, "instance.menuCursor"));
  }

  @Test
  public void helpAndAboutPagesGoBack() {
    open(2, -5, 104);
    Emulator.press(-7);
    assertEquals(98, scene());
    // The about entry opens with key 5 (53) rather than -5, so either key is taken.
    open(5, 53, 105);
    Emulator.press(-7);
    assertEquals(98, scene());
  }

  @Test
  public void settingsTurnMusicOffAndOn() {
    // In settings -5 switches music off and -6 on; both the flag and bgmMain's player follow.
    open(3, -6, 106);
    Emulator.press(-5);
    assertEquals(false, Emulator.get(C, "musicOn"));
    assertFalse(playing("bgmMain"));
    Emulator.press(-6);
    assertEquals(true, Emulator.get(C, "musicOn"));
    assertTrue(playing("bgmMain"));
    Emulator.press(-7);
    assertEquals(98, scene());
  }

  @Test
  public void exitAndMoreGamesQuestionsNoGoesBackToMenu() {
    open(6, -5, 109);
    Emulator.press(-7);
    assertEquals(98, scene());
    open(4, -5, 110);
    Emulator.press(-7);
    assertEquals(98, scene());
  }

  @Test
  public void interruptShowsPausedScreenAndAKeyResumesSceneAndMusic() {
    // The cursor is moved to 1 first so resuming can be shown to keep the menu position.
    Emulator.press(-2);
    // Calling pauseApp as the platform would gives scene 91 with the music stopped; a key then
    // restores the scene shown before.
    Emulator.call(Emulator.midlet, "pauseApp");
    assertEquals(91, scene());
    assertFalse(playing("bgmMain"));
    Emulator.press(-5);
    assertEquals(98, scene());
    assertEquals(1, Emulator.getInt(C, "instance.menuCursor"));
    assertTrue(playing("bgmMain"));
    // the more-games question keeps the menu's music too
    open(4, -5, 110);
    Emulator.call(Emulator.midlet, "pauseApp");
    assertFalse(playing("bgmMain"));
    // On the more-games question, resuming keeps scene 110 and restarts the menu music.
    Emulator.press(53);
    assertEquals(110, scene());
    assertEquals(true, Emulator.get(C, "musicOn"));
    assertTrue(playing("bgmMain"));
    Emulator.press(-7);
  }

  @Test
  public void zSettingsOpenedInTheMatchGoBackIntoIt() {
    // Entry 1 goes through scene 107 to the match at 101, which plays bgmRussia; '*' ends the
    // host's panel so GameScene reaches state 99.
    open(1, -5, 107);
    Emulator.waitForState(C, "sceneId", 101, 20000);
    assertTrue(playing("bgmRussia"));
    Emulator.press(42);
    Emulator.waitForState("GameScene", "state", 99, 5000);
    // Right soft in play opens the pause menu (103); down and -5 open settings, -5 there stops the
    // music, and right soft returns to the match, not the menu.
    Emulator.press(-7);
    assertEquals(103, scene());
    Emulator.press(-2);
    Emulator.press(-5);
    assertEquals(106, scene());
    Emulator.press(-5);
    assertFalse(playing("bgmRussia"));
    Emulator.press(-7);
    assertEquals(101, scene());
  }
}
