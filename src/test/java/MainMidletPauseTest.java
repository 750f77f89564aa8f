/*
 * Checks the pause menu of a running MainMidlet match. pauseAndPick opens it with right soft,
 * moves menuSelection with key 8 and confirms with 5. The test first plays points until a special
 * has been used, so resuming is checked against a match in progress, then tries each entry, and
 * finally starts a new match to show that nothing carries over.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** MainMidlet's pause menu in a match: resume, settings and help go back into the match; the main menu asks first. */
public class MainMidletPauseTest {
  static final String C = "TennisCanvas";

  static void pauseAndPick(int item) {
    Emulator.press(-7);
    assertEquals(103, MainMidletPlay.scene());
    while (Emulator.getInt(C, "instance.menuSelection") != item) Emulator.press(56);
    Emulator.press(53);
  }

  @Test
  public void pauseMenuResumesKeepsScoreAndAsksBeforeLeaving() {
    MainMidletPlay.toLesson();
    Emulator.press(-7);
    Emulator.waitForState(C, "sceneId", 98, 3000);
    MainMidletPlay.startMatch(0);
    // Loops over whole points until specialCount is nonzero, which the new-match check later
    // needs.
    while (MainMidletPlay.of(MainMidletPlay.me(), "specialCount") == 0) {
      MainMidletPlay.playPoint(true);
      Emulator.waitFor("next point", 10000, () -> MainMidletPlay.state() < 105);
    }
    int state = MainMidletPlay.state(), score = MainMidletPlay.score();

    pauseAndPick(0);
    assertEquals(101, MainMidletPlay.scene());
    assertEquals(state, MainMidletPlay.state());
    assertEquals(score, MainMidletPlay.score());
    pauseAndPick(1);
    assertEquals(106, MainMidletPlay.scene());
    Emulator.press(-7);
    assertEquals(101, MainMidletPlay.scene());
    pauseAndPick(2);
    assertEquals(104, MainMidletPlay.scene());
    Emulator.press(-7);
    assertEquals(101, MainMidletPlay.scene());
    assertEquals(score, MainMidletPlay.score());

    // Entry 3 stays on 103 with confirmingExit set; right soft cancels, then two presses of 5
    // reopen and accept it, ending on the menu.
    pauseAndPick(3);
    assertEquals("asks first", 103, MainMidletPlay.scene());
    assertTrue((Boolean) Emulator.get(C, "instance.confirmingExit"));
    Emulator.press(-7);
    assertFalse((Boolean) Emulator.get(C, "instance.confirmingExit"));
    Emulator.press(53);
    Emulator.press(53);
    assertEquals(98, MainMidletPlay.scene());

    MainMidletPlay.startMatch(0);
    assertEquals("a new match counts its own specials", 0, MainMidletPlay.of(MainMidletPlay.me(), "specialCount"));
    assertEquals("and serves from its start", 0, MainMidletPlay.of(MainMidletPlay.ball(), "shots"));
  }
}
