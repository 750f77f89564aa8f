/*
 * Plays mymidlet's championship through the shared PingPongPlay helpers, setting scores near the
 * end so each stage is decided in one point. One test wins three stages in order, then checks the
 * ending and its exit to the menu. The other loses, takes the countdown's continue to retry the
 * same level, declines it with right soft, and finally lets the countdown run out back to the
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** mymidlet's championship: three opponents in order, the ending, and the continue countdown. */
public class PingPongChampionshipTest extends PingPongPlay {
  @BeforeClass
  public static void start() {
    toMenu();
  }

  /**
   * Each stage must open at gameState 107 with aiLevel and countryIndex equal to the stage number,
   * at 0-0.
   */
  static void stage(int level) {
    Emulator.waitForState(C, "gameState", 107, 5000);
    assertEquals(level, Emulator.getInt(C, "aiLevel"));
    waitForServe();
    assertEquals(level, Emulator.getInt(T, "countryIndex"));
    assertEquals(0, my() + ai());
  }

  @Test
  public void threeWinsLeadToTheEnding() {
    Emulator.waitForState(C, "gameState", 98, 15000);
    choose(1);
    for (int level = 0; level < 3; level++) {
      stage(level);
      // A score of 10 lets one won point end the stage; left soft on the win screen moves on to
      // the next.
      Emulator.set(T, "myScore", 10);
      playPoint(true);
      Emulator.waitFor("win screen", 10000, () -> ts() == 107);
      Emulator.press(-6);
    }
    assertEquals(108, gs());
    Emulator.waitFor("ending scrolls", 2000, () -> Emulator.getInt(C, "instance.textScrollY") < 170);
    Emulator.press(-7);
    assertEquals(98, gs());
  }

  static void lose() {
    Emulator.set(A, "score", 10);
    playPoint(false);
    Emulator.waitFor("loss screen", 10000, () -> ts() == 108);
    Emulator.waitFor("countdown", 10000, () -> ts() == 110);
  }

  @Test
  public void lossCountsDownAndRetriesTheSameOpponent() {
    Emulator.waitForState(C, "gameState", 98, 15000);
    choose(1);
    stage(0);
    lose();
    Emulator.waitFor("counting", 3000, () -> num(screen(), "failCount") > 0);
    Emulator.press(-6);
    assertEquals(102, gs());
    waitForServe();
    assertEquals(0, Emulator.getInt(C, "aiLevel"));
    assertEquals(0, my() + ai());
    lose();
    Emulator.press(-7);
    assertEquals(98, gs());
    choose(1);
    stage(0);
    lose();
    Emulator.waitForState(C, "gameState", 98, 12000);
  }
}
