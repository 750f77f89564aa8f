import static org.junit.Assert.*;

/** Walks MainMidlet into its play scenes by keys and plays its points; shared by the MainMidlet*Test classes of play. */
class MainMidletPlay {
  static final String C = "TennisCanvas";
  static final int[] LANES = {52, 160, 256};

  static int scene() { return Emulator.getInt(C, "sceneId"); }
  static int state() { return Emulator.getInt("GameScene", "state"); }
  static int score() { return Emulator.getInt("GameScene", "playerScore"); }
  static int aiScore() { return Emulator.getInt("AiOpponent", "score"); }
  static Object ball() { return Emulator.get(C, "instance.ballManager"); }
  static Object me() { return Emulator.get(C, "instance.gameScene"); }
  static int of(Object o, String path) { return ((Number) Emulator.get(o, path)).intValue(); }
  static boolean coming() { return !(Boolean) Emulator.get(ball(), "forward"); }

  /** Music question (no), logo, title, then the story skipped with right soft (its "seen" flag set): the lesson. */
  static void toLesson() {
    Emulator.start("MainMidlet", 240, 320);
    Emulator.waitForState(C, "sceneId", 94, 10000);
    Emulator.press(-7);
    Emulator.waitForState(C, "sceneId", 95, 15000);
    Emulator.set(C, "soundEnabled", true);
    Emulator.press(53);
    Emulator.waitForState(C, "sceneId", 96, 5000);
    Emulator.press(-7);
    Emulator.waitForState(C, "sceneId", 97, 5000);
  }

  /** From the menu: the entry (0 quick match, 1 championship), then through to the first serve. */
  static void startMatch(int entry) {
    for (int i = 0; i < entry; i++) Emulator.press(56);
    Emulator.press(53);
    toFirstServe();
  }

  /** Waits for the match and its host panel, skips the panel with '*' and waits for the player's serve. */
  static void toFirstServe() {
    Emulator.waitForState(C, "sceneId", 101, 25000);
    Emulator.waitFor("host panel", 3000, () -> (Boolean) Emulator.get("GameScene", "showDialog"));
    Emulator.press(42);
    Emulator.waitForState("GameScene", "state", 99, 5000);
  }

  /** Moves the player one lane toward the lane given. */
  static void toLane(int lane) {
    int now = of(me(), "lane");
    if (now != lane && of(me(), "player.sequenceIndex") == 0) Emulator.press(lane < now ? 52 : 54);
  }

  /** Where the incoming ball will be at height y, going on along its present hop. */
  static int xAt(int y) {
    Object b = ball();
    int x0 = of(b, "ballX"), y0 = of(b, "ballY"), x1 = of(b, "startX"), y1 = of(b, "startY");
    return y1 == y0 ? x1 : x1 + (x1 - x0) * (y - y1) / (y1 - y0);
  }

  /** The lane whose reach (wide to the player's left up high, narrower low) meets the incoming ball. */
  static int laneOfBall() {
    int high = xAt(235), low = xAt(300), best = 0;
    for (int i = 0; i < 3; i++) {
      if (high >= LANES[i] - 120 && high <= LANES[i] - 55 || low >= LANES[i] - 40 && low <= LANES[i] + 45) return i;
      if (Math.abs(LANES[i] - 10 - low) < Math.abs(LANES[best] - 10 - low)) best = i;
    }
    return best;
  }

  /**
   * Plays on (serving on the player's turn, moving to the incoming ball) until the player returns a
   * ball; with charge, by holding 2 from the windup so the return is charged.
   */
  static void returnBall(boolean charge) {
    boolean[] was = {false};
    Emulator.waitFor("player's return", 40000, () -> {
      int st = state();
      if (st == 99 && Emulator.getInt("AiOpponent", "state") == 102 && of(me(), "player.sequenceIndex") == 13) Emulator.press(53);
      boolean in = st == 102 && coming() && Emulator.getInt("AiOpponent", "state") != 99;
      if (in && of(me(), "lane") != laneOfBall()) toLane(laneOfBall());
      else if (in && charge && of(me(), "player.sequenceIndex") == 0) {
        Emulator.hold(50);
        Emulator.waitFor("charging", 2000, () -> state() == 103);
        Emulator.waitFor("ball met", 8000, () -> !coming() || state() >= 105);
        Emulator.release(50);
        return state() < 105;
      }
      if (was[0] && !coming() && (st == 102 || st == 103)) return true;
      was[0] = in;
      return false;
    });
  }

  /** Wins the match from 6-0 (playing on from 6-0 if a point is lost) and waits for the statistics to take keys. */
  static void winMatch() {
    Emulator.set("GameScene", "playerScore", 6);
    for (int points = 0; state() != 107; points++) {
      assertTrue("match won in time", points < 10);
      Emulator.set("AiOpponent", "score", 0);
      playPoint(true);
      Emulator.waitFor("next point or the win", 10000, () -> state() < 105 || state() == 107);
    }
    Object me = me();
    Emulator.waitFor("statistics", 20000, () -> of(me, "resultTicks") >= 148);
  }

  /**
   * Plays the point to its end: serves on the player's turn; to win, answers each incoming ball with a
   * super shot (both rage bars filled); to lose, steps to the lane away from the ball.
   */
  static void playPoint(boolean win) {
    Emulator.waitFor("end of point", 40000, () -> {
      int st = state();
      if (st >= 105 && st <= 108) return true;
      if (st == 99 && Emulator.getInt("AiOpponent", "state") == 102 && of(me(), "player.sequenceIndex") == 13) Emulator.press(53);
      if (st == 102 && coming() && Emulator.getInt("AiOpponent", "state") != 99) {
        if (!win) toLane(Emulator.getInt("AiOpponent", "shotIndex") < 2 ? 2 : 0);
        else if (!(Boolean) Emulator.get(ball(), "hasHit")) {
          Emulator.set("GameScene", "rage", 40);
          Emulator.set("GameScene", "rageExtra", 40);
          Emulator.press(48);
        }
      }
      return false;
    });
  }
}
