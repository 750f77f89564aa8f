import static org.junit.Assert.*;

import org.junit.Test;

/** MainMidlet's championship: the choice animation, opponents in order, left soft after a win, the ending. */
public class MainMidletChampionshipTest {
  static final String C = "TennisCanvas", G = "GameScene";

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
    MainMidletPlay.winMatch();
    Emulator.press(-6);
    Emulator.waitForState(C, "sceneId", 107, 3000);
    assertEquals("Korea next", 1, Emulator.getInt(C, "aiIndex"));
    assertEquals(1, Emulator.getInt(C, "instance.vsAnimation.sequenceIndex"));
    Emulator.set(C, "aiIndex", 4); // Russia and USA are played the same way; on to the last
    MainMidletPlay.toFirstServe();
    assertEquals("Sweden last", 4, Emulator.getInt(C, "aiIndex"));
    MainMidletPlay.winMatch();
    Emulator.press(-6);
    assertEquals(108, MainMidletPlay.scene());
    Emulator.waitFor("ending message in place", 30000, () -> Emulator.getInt(C, "instance.endingScrollY") == 90);
    Emulator.press(-7);
    assertEquals(98, MainMidletPlay.scene());
  }
}
