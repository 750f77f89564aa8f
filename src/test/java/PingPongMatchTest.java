/*
 * Each test enters a quick match from the menu and plays it by keys. fromMenu picks item 0 and
 * waits through loading and the host dialog to the serve stance. The rally test reads the
 * opponent's zone and the player's lane on each loop to try three kinds of return, then forces a
 * near-win score so that one more point reaches the win screen. start runs once per class, so
 * every test ends on the menu state 98 that the next fromMenu waits for.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** mymidlet's quick match, its result screens and its pause menu, played by keys. */
public class PingPongMatchTest extends PingPongPlay {
  @BeforeClass
  public static void start() {
    toMenu();
  }

  @Before
  public void fromMenu() {
    Emulator.waitForState(C, "gameState", 98, 15000);
    choose(0);
    // Choosing item 0 enters the loading state 102 with the opponent at level 0; play state 101
    // then opens with the host dialog showing.
    assertEquals(102, gs());
    assertEquals(0, Emulator.getInt(C, "aiLevel"));
    Emulator.waitForState(C, "gameState", 101, 10000);
    assertEquals(true, of(screen(), "showDialog"));
    waitForServe();
    assertEquals(false, of(screen(), "showDialog"));
  }

  @Test
  public void quickMatchServesRalliesAimsChargesAndWinsWithASpecial() {
    // -4 steps right to the lane at x 188 and -3 steps back to 117, then key 5 serves.
    Emulator.press(-4);
    Emulator.waitFor("right lane", 2000, () -> num(screen(), "posX") == 188);
    Emulator.press(-3);
    Emulator.waitFor("middle lane", 2000, () -> num(screen(), "posX") == 117);
    Emulator.press(53);
    Emulator.waitFor("serve flies", 2000, () -> ts() == 102 && running());
    boolean aimed = false, charged = false, special = false;
    long end = System.currentTimeMillis() + 30000;
    // Each shot is tried only from the shot's lane, in branch order: first aim with 8, then a
    // special with 0, then a charged return holding 5. After 30 seconds the asserts tell which one
    // was missed.
    while (!(aimed && charged && special) && System.currentTimeMillis() < end) {
      if (ts() == 99 && seq() == 13) Emulator.press(53);
      if (incoming() && seq() == 0) {
        // Any zone above 2 is played from lane 2.
        int lane = Math.min(2, Emulator.getInt(A, "zone")), at = num(screen(), "positionIndex");
        if (at != lane) {
          Emulator.press(at < lane ? -4 : -3);
        } else if (!aimed) {
          Emulator.press(56);
          aimed = Emulator.getInt(T, "aimDirection") == 2;
        } else if (!special) {
          set(screen(), "chargeMeter", 40);
          Emulator.press(48);
          special = ts() == 109 && (Boolean) of(ball(), "hitFlag") && num(screen(), "chargeMeter") == 0;
        } else if (num(ball(), "lastY") < 110) {
          Emulator.hold(53);
          charged = within(3000, () -> ts() == 103 && (Boolean) Emulator.get(T, "aimVisible")
              && num(screen(), "chargeLevel") > 0);
          Emulator.release(53);
        }
        // Waits for the return (ball running) or the end of the point (a state other than flight,
        // charge or special), so that the next loop sees a new shot.
        if (at == lane) Emulator.waitFor("return or point", 8000, () -> running() || ts() != 102 && ts() != 103 && ts() != 109);
      }
      sleep(30);
    }
    assertTrue("aimed right with 8", aimed);
    assertTrue("held 5 for a charged return", charged);
    assertTrue("fired a special with 0", special);
    Emulator.set(T, "myScore", 10);
    playPoint(true);
    Emulator.waitFor("score board", 5000, () -> ts() == 105 || ts() == 106);
    Emulator.waitFor("win screen", 10000, () -> ts() == 107);
    int ai = ai();
    assertEquals(11, my());
    // Each point of margin is worth 300 and each special 1500, and a game in which the opponent
    // scored 0 adds 5000; the total is their sum.
    assertEquals((11 - ai) * 300, num(screen(), "scoreDiff"));
    assertTrue("specials counted", num(screen(), "killScore") > 0);
    assertEquals(num(screen(), "smashCount") * 1500, num(screen(), "killScore"));
    assertEquals(ai == 0 ? 5000 : 0, num(screen(), "perfectScore"));
    assertEquals(num(screen(), "scoreDiff") + num(screen(), "killScore") + num(screen(), "perfectScore"),
        num(screen(), "totalScore"));
    // In a quick match -6 stays in play state 101, while -7 goes to the menu with the player's
    // score back at 0.
    Emulator.press(-6);
    assertEquals("no next opponent in a quick match", 101, gs());
    Emulator.press(-7);
    assertEquals(98, gs());
    assertEquals(0, my());
  }

  @Test
  public void quickMatchLossShowsStatisticsThenTheMenu() {
    Emulator.set(A, "score", 10);
    playPoint(false);
    Emulator.waitFor("loss screen", 10000, () -> ts() == 108);
    assertEquals(0, num(screen(), "scoreDiff"));
    assertEquals("no special in this match", 0, num(screen(), "killScore"));
    Emulator.waitForState(C, "gameState", 98, 10000);
    assertEquals(0, ai());
  }

  @Test
  public void pauseResumesShowsHelpAndAsksBeforeTheMenu() {
    Emulator.set(T, "myScore", 3);
    // -7 pauses (state 103) and 5 resumes at the serve stance, keeping the score of 3.
    Emulator.press(-7);
    assertEquals(103, gs());
    Emulator.press(53);
    assertEquals(101, gs());
    assertEquals(3, my());
    assertEquals(99, ts());
    // Pressing 8 then 5 opens help (104), and -7 from help goes straight back to play.
    Emulator.press(-7);
    Emulator.press(56);
    Emulator.press(53);
    assertEquals(104, gs());
    Emulator.press(-7);
    assertEquals(101, gs());
    // Key 2 steps the choice to index 2, and 5 there asks to confirm while the game stays paused;
    // -7 still leaves the state at 103, and two more presses of 5 end on the menu.
    Emulator.press(-7);
    while (Emulator.getInt(C, "instance.dialogChoice") != 2) Emulator.press(50);
    Emulator.press(53);
    assertEquals(true, Emulator.get(C, "instance.confirmReturn"));
    assertEquals(103, gs());
    Emulator.press(-7);
    assertEquals(103, gs());
    Emulator.press(53);
    Emulator.press(53);
    assertEquals(98, gs());
  }
}
