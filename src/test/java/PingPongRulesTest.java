/*
 * Checks the game's rules mostly by setting fields and calling the ball, shot, result and opponent
 * code through the emulator, rather than by play. One quick match is entered once, and the tests
 * run over it in name order. Test a plays points and leaves for the menu, and each test sets the
 * scores it changed back to 0 for the next.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules mymidlet's play rests on: serve rotation, the ball's arcs and points, results, the opponent. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PingPongRulesTest extends PingPongPlay {
  @BeforeClass
  public static void start() {
    toMenu();
    choose(0);
    waitForServe();
  }

  static void pauseToMenu() {
    Emulator.press(-7);
    while (Emulator.getInt(C, "instance.dialogChoice") != 2) Emulator.press(56);
    Emulator.press(53);
    Emulator.press(53);
    assertEquals(98, gs());
  }

  /** Who serves after the point being played, whoever wins it: 99 the player, 102 the opponent. */
  static int nextServer() {
    // The ball's generation rises when a point ends, and playing to lose ends the point quickly
    // whoever serves.
    int gen = num(ball(), "generation");
    playPoint(false, () -> num(ball(), "generation") != gen);
    Emulator.waitFor("score board", 10000, () -> ts() == 105 || ts() == 106);
    // The next point starts either at the player's stance 99 or with the opponent's shot incoming,
    // which reads as 102.
    Emulator.waitFor("next serve", 10000, () -> ts() == 99 || incoming());
    return ts();
  }

  @Test
  public void a_serveChangesEveryTwoPointsCountedFromEachMatchStart() {
    set(ball(), "generation", 1);
    assertEquals("third point: the opponent serves", 102, nextServer());
    pauseToMenu();
    choose(0);
    waitForServe();
    assertEquals(0, num(ball(), "generation"));
    assertEquals("second point: the player serves", 99, nextServer());
    pauseToMenu();
    Emulator.set(A, "score", 0);
  }

  static Object shot(String name, Object... args) {
    return Emulator.call(Emulator.game("Shot"), name, args);
  }

  static int sin(int angle) {
    return (Integer) Emulator.call(Emulator.game("MathUtil"), "sin", angle);
  }

  /** Ticks the ball until its phase becomes the given one. */
  static void tickTo(Object b, int phase) {
    // Capped at 100 ticks so that a phase that never comes fails the test instead of hanging.
    for (int i = 0; num(b, "phase") != phase; i++) {
      assertTrue("arc ends", i < 100);
      Emulator.call(b, "tick");
    }
  }

  @Test
  public void b_ballArcsLandOnTheAimBounceOnceAndEndThePoint() {
    Object b = ball();
    // The player's return from (117, 185) to the aim (137, 104): power from the height to cover.
    int angle = (Integer) shot("computeAngle", 137, -104, 117, -185);
    // Power is the height to cover times 500 over sin(angle), here 185 - 104 = 81. Phase 2 with
    // running set is the player's shot in flight, not yet hit.
    int power = (185 - 104) * 500 / sin(angle);
    set(b, "phase", 2);
    set(b, "running", true);
    set(b, "hit", false);
    Emulator.call(b, "launch", power, 60, angle, 117, 185, 6);
    int endX = num(b, "ballX"), endY = num(b, "ballY");
    assertEquals("the arc ends on the aim", 137, endX, 3);
    assertEquals(104, endY, 3);
    // At the bounce (phase 3) the landing point becomes the origin, the range halves and the speed
    // drops from 6 to 2.
    tickTo(b, 3);
    assertEquals("the bounce is there, within a step", endX, num(b, "originX"), 6);
    assertEquals(endY, num(b, "originY"), 6);
    assertEquals("after the bounce: half the range", power / 2, num(b, "range"));
    assertEquals("a third of the speed", 2, num(b, "speed"));
    int gen = num(b, "generation");
    // Phase 1 ends the point, scoring for the side that shot and raising generation by one.
    tickTo(b, 1);
    assertEquals("unreturned: the player's point", 1, my());
    assertEquals(gen + 1, num(b, "generation"));
    // The opponent's shot from (120, 88) towards slot 1 (98, 191): it drops 150 - 59 before the
    // bounce (59 is the anchor's screen y), and as far again after it.
    angle = (Integer) shot("computeAngle", 120, -88, 98, -191);
    // The opponent's power is negative because its shot goes down the screen; 150 - 59 = 91 puts
    // the bounce at y 179, and its range stays the full power after it.
    power = -(150 - 59) * 500 / sin(angle);
    set(b, "phase", 2);
    set(b, "running", false);
    Emulator.call(b, "launch", power, 33, angle, 120, 88, 4);
    tickTo(b, 3);
    assertEquals(88 + 91, num(b, "originY"), 3);
    assertEquals(101, num(b, "originX"), 2);
    assertEquals(power, num(b, "range"));
    tickTo(b, 1);
    assertEquals("unreturned: the opponent's point", 1, ai());
    Emulator.set(T, "myScore", 0);
    Emulator.set(A, "score", 0);
  }

  static void result(int mine, int theirs, int specials, int diff, int kill, int perfect) {
    Emulator.set(T, "myScore", mine);
    Emulator.set(A, "score", theirs);
    set(screen(), "smashCount", specials);
    Emulator.call(screen(), "calcScore");
    assertEquals(diff, num(screen(), "scoreDiff"));
    assertEquals(kill, num(screen(), "killScore"));
    assertEquals(perfect, num(screen(), "perfectScore"));
    assertEquals(diff + kill + perfect, num(screen(), "totalScore"));
  }

  @Test
  public void c_resultCountsMarginSpecialsAndAPerfectGame() {
    // 11-4 with 2 specials gives 7 × 300 = 2100 and 2 × 1500 = 3000. 11-0 earns the 5000 perfect
    // bonus. A loss has no margin points but keeps 1500 per special.
    result(11, 4, 2, 2100, 3000, 0);
    result(11, 0, 0, 3300, 0, 5000);
    result(6, 11, 1, 0, 1500, 0);
    Emulator.set(T, "myScore", 0);
    Emulator.set(A, "score", 0);
  }

  static void chase(int position, int times) {
    for (int i = 0; i < times; i++) Emulator.call(Emulator.get(C, "instance.aiController"), "moveToward", position, 0);
  }

  static int aiX() { return Emulator.getInt(A, "animX"); }

  @Test
  public void d_opponentChasesWithinItsSideAndSwingsOutsideItsMissBand() {
    // Starts the opponent at x 100 in state 102, with the ball's last point far to the left at y
    // 100.
    Object anim = Emulator.get(A, "animation");
    Emulator.call(anim, "setSequence", 1);
    Emulator.call(anim, "update");
    Emulator.set(A, "animX", 100);
    Emulator.set(A, "state", 102);
    set(ball(), "missed", false);
    set(ball(), "lastX", -500);
    set(ball(), "lastY", 100);
    chase(150, 1);
    // 100 + 7 = 107, and stepping right shows sequence 4; stepping left later shows 2.
    assertEquals("level 0 steps 7", 107, aiX());
    assertEquals(4, num(anim, "sequenceIndex"));
    chase(150, 10);
    assertEquals("anchor (x - 3) stops on the ball's landing x", 153, aiX());
    // From 153, ten steps right stop at 158 and twenty steps left stop at 77, the ends of its
    // side.
    chase(300, 10);
    assertEquals(158, aiX());
    chase(0, 20);
    assertEquals(77, aiX());
    assertEquals(2, num(anim, "sequenceIndex"));
    set(ball(), "lastY", 130);
    chase(150, 1);
    assertEquals("no chase past its line", 77, aiX());
    set(ball(), "lastX", 77);
    set(ball(), "lastY", 64);
    // With the ball at the opponent's x and at y 64, a roll of 5 leaves it in state 102, while 50
    // swings it into 101 with sequence 3.
    Emulator.set(A, "lastRoll", 5);
    chase(74, 1);
    assertEquals("a roll in the miss band: no swing", 102, Emulator.getInt(A, "state"));
    Emulator.set(A, "lastRoll", 50);
    chase(74, 1);
    assertEquals(101, Emulator.getInt(A, "state"));
    assertEquals("swing", 3, num(anim, "sequenceIndex"));
  }
}
