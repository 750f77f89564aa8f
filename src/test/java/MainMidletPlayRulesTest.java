/*
 * Checks MainMidlet's play rules on live game objects. holdAMatch starts a real match and then
 * sets sceneId to 105 so the canvas stops running it, leaving the ball controller, opponent and
 * GameScene to be driven by direct method calls drawn onto an offscreen 240x320 image. Each test
 * sets the fields it depends on, feeds the opponent listed random rolls, makes one update, paint
 * or draw call and reads the result. The tests share these objects, so fields not set again carry
 * over from one test to the next.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules MainMidlet's play rests on, run on the objects of a match held still (its scene switched
 * away): the ball's hops, the opponent's choice of return, the point, the serve order, the grade, the bomb.
 */
public class MainMidletPlayRulesTest {
  static final String C = "TennisCanvas", G = "GameScene", H = "AiOpponent";
  static Object court, ai, me;
  static Image screen;
  static Graphics g;

  @BeforeClass
  public static void holdAMatch() throws Exception {
    MainMidletPlay.toLesson();
    Emulator.press(-7);
    Emulator.waitForState(C, "sceneId", 98, 3000);
    MainMidletPlay.startMatch(0);
    // Switching the scene away is what holds play still; the sleep lets a frame already under way
    // finish before the objects are taken.
    Emulator.set(C, "sceneId", 105);
    screen = Image.createImage(240, 320);
    g = screen.getGraphics();
    Thread.sleep(300);
    court = MainMidletPlay.ball();
    ai = Emulator.get(C, "instance.aiController");
    me = MainMidletPlay.me();
  }

  static int of(Object o, String path) { return MainMidletPlay.of(o, path); }
  static void set(Object o, String field, Object v) { Emulator.set(o, field, v); }

  /** A random source that gives the rolls listed, in order. */
  static Random rolls(int... r) {
    // Overrides only nextInt(), so the code under test must draw its rolls through that method; a
    // call past the last listed roll throws ArrayIndexOutOfBoundsException.
    return new Random() {
      int i;
      public int nextInt() { return r[i++]; }
    };
  }

  /**
   * Each update call is one tick of the ball.
   */
  static void step(Object ball, int times) {
    for (int i = 0; i < times; i++) Emulator.call(ball, "update");
  }

  @Test
  public void launchedBallHopsToItsLandingThenBounces() throws Exception {
    // A new ShotController, apart from the match's ball, so no rally state is carried into it.
    Object ball = Emulator.game("ShotController").newInstance();
    set(ball, "phase", 1);
    set(ball, "forward", true);
    // Ten ticks bring the ball to x 100, y 200; the eleventh starts phase 2 with targetRange 150,
    // three times the first argument of 50.
    Emulator.call(ball, "launch", 50, 10, 90, 100, 300, 10);
    step(ball, 10);
    assertEquals(100, of(ball, "ballX"));
    assertEquals("rises twice the distance", 200, of(ball, "ballY"));
    step(ball, 1);
    assertEquals(2, of(ball, "phase"));
    assertEquals("second hop three times as long", 150, of(ball, "targetRange"));
    assertEquals(true, Emulator.get(ball, "chudiActive"));
    assertEquals(200, of(ball, "ballY"));

    set(ball, "forward", false);
    set(ball, "phase", 1);
    // Coming back with -50, the same path gives targetRange -100, twice the first argument.
    Emulator.call(ball, "launch", -50, 10, 90, 100, 100, 10);
    step(ball, 11);
    assertEquals(200, of(ball, "ballY"));
    assertEquals("coming back the second hop is twice as long", -100, of(ball, "targetRange"));
  }

  /** Puts the ball in the opponent's swing and lets it play, with the rolls given. */
  static void swingAt(int level, int... r) {
    // aiIndex sets the opponent's level and so its roll bands; state 101 with aimed, hitting and
    // scored cleared lets the one paint call decide the return afresh.
    Emulator.set(C, "aiIndex", level);
    Emulator.set(H, "state", 101);
    set(ai, "random", rolls(r));
    set(ai, "counterShot", false);
    ballInSwing();
    set(court, "aimed", false);
    set(court, "hitting", false);
    set(court, "scored", false);
    set(court, "speed", 10);
    Emulator.call(ai, "paint", g);
  }

  @Test
  public void opponentReturnsMissesOrHitsOutByItsLevelsRolls() {
    // Rolls are used in order: at level 0 a first roll of 0 hits out, 3 misses and the ball goes
    // on forward at speed 18, and 50 then 20 gives shot 1.
    swingAt(0, 0, 50);
    assertEquals("France hits out on roll 0", true, Emulator.get(court, "scored"));
    assertEquals(false, Emulator.get(court, "forward"));
    swingAt(0, 3);
    assertEquals("and misses on 1-4", true, Emulator.get(court, "forward"));
    assertEquals(18, of(court, "speed"));
    swingAt(0, 50, 20, 99);
    assertEquals(false, Emulator.get(court, "forward"));
    assertEquals(false, Emulator.get(court, "scored"));
    assertEquals("band 15-44 is shot 1", 1, Emulator.getInt(H, "shotIndex"));
    swingAt(4, 0, 90, 99);
    assertEquals("Sweden never misses: band 80-99 is shot 3", 3, Emulator.getInt(H, "shotIndex"));
    // The same rolls now give shot 0, so the shotIndex left by the previous swing changes the
    // choice.
    swingAt(4, 0, 90, 99);
    assertEquals("but not shot 3 twice", 0, Emulator.getInt(H, "shotIndex"));
  }

  /** Ends the ball's last hop (one tick from its end) in the direction given. */
  static void lastHop(boolean forward, boolean scored) {
    set(court, "forward", forward);
    set(court, "scored", scored);
    set(court, "hitting", false);
    set(court, "phase", 3);
    set(court, "gravity", 10);
    set(court, "offset", 0);
    set(court, "targetRange", 0);
    Emulator.call(court, "update");
  }

  @Test
  public void lastHopSettlesThePointAndTheBoardPicksTheServerOrTheEnd() {
    // From 0-0 with shots 1; each lastHop adds a shot, so after three hops shots is 4.
    Emulator.set(G, "playerScore", 0);
    Emulator.set(H, "score", 0);
    set(court, "shots", 1);
    // Forward without scored gives the player the point and the opponent state 105; coming back
    // gives the opponent the point and 106; forward with scored set also scores for the opponent.
    lastHop(true, false);
    assertEquals("opponent missed", 1, MainMidletPlay.score());
    assertEquals(105, Emulator.getInt(H, "state"));
    lastHop(false, false);
    assertEquals("player missed", 1, MainMidletPlay.aiScore());
    assertEquals(106, Emulator.getInt(H, "state"));
    lastHop(true, true);
    assertEquals("player's shot out", 2, MainMidletPlay.aiScore());
    assertEquals(4, of(court, "shots"));

    // Rows are points played, GameScene state and opponent state: at 4 GameScene is 99, the state
    // toFirstServe waits on for the player's serve, while at 2 and 7 it is 102 with the opponent
    // in 99.
    int[][] serves = {{2, 102, 99}, {4, 99, 102}, {7, 102, 99}};
    for (int[] s : serves) {
      boardCloses(s[0]);
      assertEquals("shots " + s[0], s[1], MainMidletPlay.state());
      assertEquals(s[2], Emulator.getInt(H, "state"));
    }
    set(me, "specialCount", 1);
    Emulator.set(G, "playerScore", 7);
    boardCloses(0);
    assertEquals(107, MainMidletPlay.state());
    assertEquals((7 - 2) * 300, of(me, "scoreDiffBonus"));
    assertEquals(1500, of(me, "specialBonus"));
    assertEquals(0, of(me, "perfectBonus"));
    assertEquals(3000, of(me, "totalScore"));
    // With the opponent on 7 the same closing frame gives 108 instead.
    Emulator.set(G, "playerScore", 3);
    Emulator.set(H, "score", 7);
    boardCloses(0);
    assertEquals(108, MainMidletPlay.state());
  }

  /** Plays the score board's closing frame with the points played so far. */
  static void boardCloses(int shots) {
    set(court, "shots", shots);
    // State 106 and board sequence 2 put the board in its closing animation; forcing its last
    // frame lets the one paint call finish it.
    Emulator.set(G, "state", 106);
    Object board = Emulator.get(G, "scoreBoard");
    Emulator.call(board, "setSequence", 2);
    toLastFrame(board);
    Emulator.call(me, "paint", g);
  }

  /** Puts the animation on the last frame of its sequence, with no loops left. */
  static void toLastFrame(Object animation) {
    set(animation, "loopsLeft", (byte) 0);
    set(animation, "frameIndex", ((short[]) Emulator.get(animation, "sequence.data")).length - 1);
  }

  @Test
  public void gradeFollowsTheScoreDifference() {
    set(me, "effectTicks", 100);
    // Draws once before bisha is read; its four images are then replaced with solid colours so the
    // pixel at 150,270 shows which grade was drawn.
    Emulator.call(me, "drawWinScreen", g);
    Image[] grades = (Image[]) Emulator.get(me, "bisha");
    int[] colors = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00};
    for (int i = 0; i < 4; i++) {
      grades[i] = Image.createImage(30, 30);
      Graphics paint = grades[i].getGraphics();
      paint.setColor(colors[i]);
      paint.fillRect(0, 0, 30, 30);
    }
    // Pairs of score difference and grade index: 7 and 5 give grade 0, 4 and 3 grade 1, 2 grade 2,
    // 1 and 0 grade 3; resultTicks is set to 147 before each draw.
    int[][] byDiff = {{7, 0}, {5, 0}, {4, 1}, {3, 1}, {2, 2}, {1, 3}, {0, 3}};
    for (int[] d : byDiff) {
      Emulator.set(G, "playerScore", 7);
      Emulator.set(H, "score", 7 - d[0]);
      set(me, "resultTicks", 147);
      Emulator.call(me, "drawWinScreen", g);
      int[] rgb = new int[1];
      screen.getRGB(rgb, 0, 1, 150, 270, 1, 1);
      assertEquals("difference " + d[0], colors[d[1]], rgb[0] & 0xffffff);
    }
  }

  @Test
  public void swedenCountersWithABombThatExplodesOnTheSideItLandsOn() {
    // The ball is put at the centre of the effect layer sprite's anchor box, offset by 162,203.
    Object net = Emulator.get(Emulator.get(C, "instance.effectLayer.sprite"), "frameGroup.anchorBox");
    // Rows are level, player score and whether a counter shot is expected: only level 4 at player
    // score 3 counters, not level 0 at 3 nor level 4 at 2.
    int[][] cases = {{0, 3, 0}, {4, 2, 0}, {4, 3, 1}};
    for (int[] k : cases) {
      Emulator.set(C, "aiIndex", k[0]);
      Emulator.set(G, "playerScore", k[1]);
      Emulator.set(H, "state", 102);
      set(ai, "counterShot", false);
      set(ai, "random", rolls(5));
      set(court, "forward", true);
      set(court, "hitting", false);
      set(court, "ballX", 162 + of(net, "x") + of(net, "width") / 2);
      set(court, "ballY", 203 + of(net, "y") + of(net, "height") / 2);
      Emulator.call(ai, "updatePlayer", 300, 0);
      assertEquals("level " + k[0] + " at " + k[1], k[2] == 1, Emulator.get(ai, "counterShot"));
    }
    // After the counter the opponent's state is 107.
    assertEquals(107, Emulator.getInt(H, "state"));

    // With rolls 99 then 0 the swing sets hitting and zhadanIndex 9.
    Emulator.set(H, "state", 101);
    set(ai, "random", rolls(99, 0));
    set(court, "aimed", false);
    ballInSwing();
    Emulator.call(ai, "paint", g);
    assertEquals(true, Emulator.get(court, "hitting"));
    assertEquals(9, of(court, "zhadanIndex"));

    // Coming back in phase 2 with no range left, one update sets the explosion sprite to sequence
    // 1 and the player's sprite to 30; the opponent scores and hitting clears only once the
    // explosion's last frame is drawn.
    Emulator.set(G, "state", 102);
    Emulator.set(H, "score", 0);
    set(court, "forward", false);
    set(court, "phase", 2);
    set(court, "zhadanIndex", 0);
    set(court, "offset", 0);
    set(court, "targetRange", 0);
    Emulator.call(court, "update");
    Object bomb = Emulator.get(court, "explosionSprite");
    assertEquals(1, of(bomb, "sequenceIndex"));
    assertEquals("the player is hit", 30, of(me, "player.sequenceIndex"));
    toLastFrame(bomb);
    Emulator.call(court, "draw", g);
    assertEquals("the opponent scores", 1, MainMidletPlay.aiScore());
    assertEquals(false, Emulator.get(court, "hitting"));
  }

  /** The opponent on the returning frame of its swing (3), with the ball in that frame's box. */
  static void ballInSwing() {
    // Finds the first frame of sequence 3 with a hit box and puts the ball at that box's centre
    // relative to the opponent's sprite position; sequence 3 must contain such a frame.
    Object sprite = Emulator.get(H, "currentSprite");
    Emulator.call(sprite, "setSequence", 3);
    short[] frames = (short[]) Emulator.get(sprite, "sequence.data");
    Object[] groups = (Object[]) Emulator.get(sprite, "frameGroups");
    int hit = 0;
    while (!(Boolean) Emulator.get(groups[frames[hit]], "hasHitBox")) hit++;
    set(sprite, "frameIndex", hit);
    Object box = Emulator.get(groups[frames[hit]], "hitBox");
    set(court, "ballX", Emulator.getInt(H, "spriteX") + of(box, "x") + of(box, "width") / 2);
    set(court, "ballY", Emulator.getInt(H, "spriteY") + of(box, "y") + of(box, "height") / 2);
    set(court, "forward", true);
  }
}
