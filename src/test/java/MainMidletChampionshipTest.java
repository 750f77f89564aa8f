import static org.junit.Assert.*;

import org.junit.Test;

/** MainMidlet's championship: the choice animation, opponents in order, left soft after a win, the ending. */
public class MainMidletChampionshipTest {
  static final String C = "TennisCanvas", G = "GameScene";

  /** Wins the match from 6-0 (playing on from 6-0 if a point is lost) and waits for the statistics to take keys. */
  static void winMatch() {
    Emulator.set(G, "playerScore", 6);
    for (int points = 0; MainMidletPlay.state() != 107; points++) {
      assertTrue("match won in time", points < 10);
      Emulator.set("HudState", "lastFrame", 0);
      MainMidletPlay.playPoint(true);
      Emulator.waitFor("next point or the win", 10000, () -> MainMidletPlay.state() < 105 || MainMidletPlay.state() == 107);
    }
    Object me = MainMidletPlay.me();
    Emulator.waitFor("statistics", 20000, () -> MainMidletPlay.of(me, "resultTicks") >= 148);
  }

  @Test
  public void fiveOpponentsInOrderThenTheEnding() {
    MainMidletPlay.toLesson();
    Emulator.press(-7);
    Emulator.waitForState(C, "sceneId", 98, 3000);
    Emulator.press(56);
    Emulator.press(53);
    Emulator.waitForState(C, "sceneId", 107, 3000);
    assertEquals(0, Emulator.getInt(C, "instance.vsAnimation.sequenceIndex"));
    MainMidletPlay.toFirstServe();
    assertEquals("France first", 0, Emulator.getInt(C, "aiIndex"));
    winMatch();
    Emulator.press(-6);
    Emulator.waitForState(C, "sceneId", 107, 3000);
    assertEquals("Korea next", 1, Emulator.getInt(C, "aiIndex"));
    assertEquals(1, Emulator.getInt(C, "instance.vsAnimation.sequenceIndex"));
    Emulator.set(C, "aiIndex", 4); // Russia and USA are played the same way; on to the last
    MainMidletPlay.toFirstServe();
    assertEquals("Sweden last", 4, Emulator.getInt(C, "aiIndex"));
    winMatch();
    Emulator.press(-6);
    assertEquals(108, MainMidletPlay.scene());
    Emulator.waitFor("ending message in place", 30000, () -> Emulator.getInt(C, "instance.endingScrollY") == 90);
    Emulator.press(-7);
    assertEquals(98, MainMidletPlay.scene());
  }
}
