/*
 * Drives one MainMidlet quick match from the menu to the statistics screen by key presses, with
 * MainMidletPlay doing the serving, rallies and forced win. The class setup starts the game and
 * leaves the lesson with right soft, so the test begins on scene 98. The test then follows sceneId
 * through the match start, serves, makes a plain and a charged return, wins at least one point,
 * forces the win, and checks the bonus arithmetic and the soft keys out of the statistics.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** MainMidlet's quick match, from the menu to the statistics, driven by keys (and the lesson left early). */
public class MainMidletMatchTest {
  static final String C = "TennisCanvas", G = "GameScene";

  @BeforeClass
  public static void leaveLessonForMenu() {
    // Waits for GameScene state 98 so the lesson is under way before right soft (-7) leaves it.
    MainMidletPlay.toLesson();
    Emulator.waitForState(G, "state", 98, 15000);
    Emulator.press(-7);
    assertEquals(98, MainMidletPlay.scene());
  }

  @Test
  public void quickMatchServesRalliesChargesAndEndsWithStatistics() {
    Emulator.press(53);
    Emulator.waitForState(C, "sceneId", 99, 3000);
    // The opponent index is chosen by the game; only 0 or 1 passes, and the court animation's
    // sequence must equal it.
    int ai = Emulator.getInt(C, "aiIndex");
    assertTrue("France or Korea", ai == 0 || ai == 1);
    assertEquals(ai, Emulator.getInt(C, "instance.courtAnimation.sequenceIndex"));
    Emulator.waitForState(C, "sceneId", 100, 5000);
    Emulator.waitForState(C, "sceneId", 102, 5000);
    MainMidletPlay.toFirstServe();
    Object ball = MainMidletPlay.ball();

    Emulator.press(53);
    Emulator.waitFor("serve", 3000, () -> (Boolean) Emulator.get(ball, "forward"));
    // Plain and charged returns are waited for one after the other, so both strokes are exercised
    // before scoring.
    MainMidletPlay.returnBall(false);
    MainMidletPlay.returnBall(true);

    int before = MainMidletPlay.score();
    // Plays whole points until playerScore changes, failing after five; each point must open the
    // score board, then waits for state to fall below 105.
    for (int points = 0; MainMidletPlay.score() == before; points++) {
      assertTrue("a point won in time", points < 5);
      MainMidletPlay.playPoint(true);
      assertEquals("the score board opens", 1, Emulator.getInt(G, "scoreBoard.sequenceIndex"));
      Emulator.waitFor("next point", 8000, () -> MainMidletPlay.state() < 105);
    }

    MainMidletPlay.winMatch();
    Object me = MainMidletPlay.me();
    int lost = MainMidletPlay.aiScore(), specials = MainMidletPlay.of(me, "specialCount");
    assertTrue(specials >= 1);
    // Worked example: with lost 2 and one special, 5*300 + 1500 + 0 = 3000 total.
    assertEquals((7 - lost) * 300, MainMidletPlay.of(me, "scoreDiffBonus"));
    assertEquals(specials * 1500, MainMidletPlay.of(me, "specialBonus"));
    assertEquals(lost == 0 ? 5000 : 0, MainMidletPlay.of(me, "perfectBonus"));
    assertEquals((7 - lost) * 300 + specials * 1500 + (lost == 0 ? 5000 : 0), MainMidletPlay.of(me, "totalScore"));
    Emulator.press(-6);
    assertEquals("left soft does not go on after a quick match", 101, MainMidletPlay.scene());
    Emulator.press(-7);
    assertEquals(98, MainMidletPlay.scene());
  }
}
