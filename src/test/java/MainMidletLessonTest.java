import static org.junit.Assert.*;

import org.junit.Test;

/** MainMidlet's lesson: the host's steps advance on the player's keys; '*' skips a text; the end goes to the menu. */
public class MainMidletLessonTest {
  static final String G = "GameScene";

  static int step() { return Emulator.getInt(G, "tutorialStep"); }

  /** Skips the host's texts with '*' up to the practice step, which hides the panel. */
  static void practice(int step) {
    Emulator.waitFor("practice step " + step, 20000, () -> {
      if (!(Boolean) Emulator.get(G, "showDialog")) return step() == step;
      skip();
      return false;
    });
  }

  /** '*' skips the text shown: the next one (or the practice) follows at once. */
  static void skip() {
    int now = step();
    Emulator.press(42);
    Emulator.waitFor("text skipped", 2000, () -> step() != now);
  }

  /**
   * Acts until the step is passed and the host praises it; a failed try brings the instruction back
   * (skipped with '*') and the opponent serves for the next try.
   */
  static void passed(int step, Emulator.Condition act) {
    Emulator.waitFor("step " + step + " passed", 30000, () -> {
      if ((Boolean) Emulator.get(G, "showDialog")) {
        if (step() == step) return true;
        skip();
      } else {
        act.holds();
      }
      return false;
    });
  }

  static boolean ballComing() {
    return MainMidletPlay.coming() && MainMidletPlay.of(MainMidletPlay.ball(), "ballY") > 209
        && MainMidletPlay.of(MainMidletPlay.me(), "player.sequenceIndex") == 0;
  }

  @Test
  public void stepsAdvanceOnKeysAndTheEndGoesToTheMenu() {
    MainMidletPlay.toLesson();
    Emulator.waitForState(G, "state", 98, 15000);
    assertTrue((Boolean) Emulator.get(G, "showDialog"));
    skip();
    assertEquals(1, step());

    practice(3);
    Emulator.press(52);
    Emulator.waitFor("walk left", 3000, () -> MainMidletPlay.of(MainMidletPlay.me(), "charX") == 52);
    Emulator.press(54);
    passed(3, () -> true);
    practice(5);
    passed(5, () -> {
      if (MainMidletPlay.of(MainMidletPlay.me(), "player.sequenceIndex") == 13) Emulator.press(53);
      return true;
    });
    assertTrue((Boolean) Emulator.get(MainMidletPlay.me(), "returnedServe"));
    practice(7);
    passed(7, () -> {
      if (ballComing()) Emulator.press(50);
      return true;
    });
    practice(9);
    passed(9, () -> {
      if (MainMidletPlay.coming() && MainMidletPlay.of(MainMidletPlay.ball(), "ballY") < 200
          && MainMidletPlay.of(MainMidletPlay.me(), "player.sequenceIndex") == 0) {
        Emulator.hold(56);
        Emulator.waitFor("charge", 3000, () -> (Boolean) Emulator.get(MainMidletPlay.me(), "charged"));
        Emulator.release(56);
      }
      return true;
    });
    practice(11);
    passed(12, () -> {
      if (MainMidletPlay.coming()) Emulator.press(48);
      return true;
    });
    assertTrue((Boolean) Emulator.get(MainMidletPlay.me(), "specialUsed"));
    Emulator.press(42);
    Emulator.waitForState("TennisCanvas", "sceneId", 98, 5000);
  }
}
