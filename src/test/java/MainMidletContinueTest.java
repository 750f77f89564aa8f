import static org.junit.Assert.*;

import org.junit.Test;

/** MainMidlet's continue screen after a championship loss: left soft retries, right soft or the countdown's end leaves. */
public class MainMidletContinueTest {
  static final String C = "TennisCanvas", G = "GameScene";

  /** Loses the match from 0-6, shows the loss statistics and waits for the countdown. */
  static void loseMatch() {
    MainMidletPlay.toFirstServe();
    Emulator.set("AiOpponent", "score", 6);
    MainMidletPlay.playPoint(false);
    Emulator.waitForState(G, "state", 108, 10000);
    Object me = MainMidletPlay.me();
    assertEquals(0, MainMidletPlay.of(me, "scoreDiffBonus"));
    Emulator.waitForState(G, "state", 110, 10000);
  }

  @Test
  public void countdownRetriesTheSameOpponentOrLeaves() {
    MainMidletPlay.toLesson();
    Emulator.press(-7);
    Emulator.waitForState(C, "sceneId", 98, 3000);
    Emulator.press(56);
    Emulator.press(53);
    loseMatch();
    Emulator.press(-6);
    assertEquals(99, MainMidletPlay.scene());
    assertEquals(0, Emulator.getInt(C, "aiIndex"));
    assertEquals(0, MainMidletPlay.aiScore());
    loseMatch();
    Emulator.press(-7);
    assertEquals(98, MainMidletPlay.scene());

    Emulator.press(53);
    Emulator.waitForState(C, "sceneId", 107, 3000);
    loseMatch();
    Emulator.waitForState(C, "sceneId", 98, 12000);
  }
}
