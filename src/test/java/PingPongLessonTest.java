/*
 * Walks mymidlet's first-run lesson stage by stage and checks that finishing it saves the skip
 * flag. step waits for a stage number with its text panel shown or hidden, and star presses '*'
 * then waits for the next one. The test makes the move each hidden stage asks for, reaches the
 * menu, reloads settings to see the flag stored, and restarts both MIDlets to show that
 * MainMidlet's own save leaves it. A second test round-trips the flag through saveSettings and
 * loadSettings.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** mymidlet's first start: the host's lesson, step by step on the player's keys, and its saved flag. */
public class PingPongLessonTest extends PingPongPlay {
  @BeforeClass
  public static void start() {
    Emulator.start("mymidlet", 176, 208);
    Emulator.waitForState(C, "gameState", 95, 30000);
  }

  static boolean panel() { return (Boolean) of(screen(), "showDialog"); }

  /** Waits for a lesson stage with its text panel shown or hidden (hidden: the player's turn). */
  static void step(int stage, boolean text, long ms) {
    Emulator.waitFor("stage " + stage, ms, () -> Emulator.getInt(T, "stage") == stage && panel() == text);
  }

  /** `*` skips the text shown. */
  static void star(int next, boolean text) {
    Emulator.press(42);
    step(next, text, 2000);
  }

  @Test
  public void lessonStepsAdvanceOnKeysAndItsEndIsSaved() {
    assertEquals(false, Emulator.get(C, "skipAvailable"));
    Emulator.press(53);
    assertEquals(97, gs());
    step(0, true, 10000);
    Emulator.press(-7);
    assertEquals("no skip on a first start", 97, gs());
    star(1, true);
    star(2, true);
    star(3, false);
    Emulator.press(52);
    Emulator.press(54);
    step(3, true, 3000);
    star(4, true);
    star(5, false);
    Emulator.press(53);
    Emulator.waitFor("serve", 2000, () -> (Boolean) of(screen(), "rallyStarted"));
    step(5, true, 15000);
    assertEquals(true, of(screen(), "secondHitDone"));
    star(6, true);
    star(7, false);
    step(7, true, 15000);
    star(8, true);
    star(9, false);
    // Holds 5 once running() turns false and releases it only after the stage-9 text shows, so the
    // charge is confirmed first.
    Emulator.waitFor("opponent's return", 10000, () -> !running());
    Emulator.hold(53);
    Emulator.waitFor("charge confirmed", 5000, () -> (Boolean) of(screen(), "charged"));
    step(9, true, 15000);
    Emulator.release(53);
    star(10, true);
    star(11, false);
    Emulator.waitFor("opponent's return", 10000, () -> !running());
    // Key 0 fires the special; ts() must already be 109 right after the press.
    Emulator.press(48);
    assertEquals("special banner", 109, ts());
    step(12, true, 15000);
    Emulator.press(42);
    Emulator.waitForState(C, "gameState", 98, 5000);
    // The flag is cleared in memory first so loadSettings must restore it from storage.
    Emulator.set(C, "skipAvailable", false);
    Emulator.call(Emulator.game(C), "loadSettings");
    assertEquals("saved by the lesson's end", true, Emulator.get(C, "skipAvailable"));
    // MainMidlet, in the same suite, saves its own setting; a later mymidlet start still skips
    Emulator.restart("MainMidlet", 240, 320);
    Emulator.call(Emulator.game("TennisCanvas"), "saveSoundSetting");
    Emulator.restart("mymidlet", 176, 208);
    Emulator.waitForState(C, "gameState", 95, 30000);
    Emulator.press(53);
    Emulator.press(-7);
    assertEquals("the lesson is skipped", 98, gs());
  }

  @Test
  public void skipFlagIsSavedAndLoaded() {
    Class canvas = Emulator.game(C);
    // Both values are tried, each time flipping the field before loading, so a load that left the
    // field unchanged would fail.
    for (boolean flag : new boolean[] {true, false}) {
      Emulator.set(C, "skipAvailable", flag);
      Emulator.call(canvas, "saveSettings");
      Emulator.set(C, "skipAvailable", !flag);
      Emulator.call(canvas, "loadSettings");
      assertEquals(flag, Emulator.get(C, "skipAvailable"));
    }
  }
}
