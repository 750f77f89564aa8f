import static org.junit.Assert.*;

/** Plays mymidlet as a user would, by keys, for the play tests. */
class PingPongPlay {
  static final String C = "PingPongCanvas", T = "TableTennisScreen", A = "AiPlayer";

  static int gs() { return Emulator.getInt(C, "gameState"); }
  static int ts() { return Emulator.getInt(T, "state"); }
  static int my() { return Emulator.getInt(T, "myScore"); }
  static int ai() { return Emulator.getInt(A, "score"); }
  static Object screen() { return Emulator.get(C, "instance.player"); }
  static Object ball() { return Emulator.get(C, "instance.ballManager"); }
  static Object of(Object o, String path) { return Emulator.get(o, path); }
  static int num(Object o, String path) { return ((Number) Emulator.get(o, path)).intValue(); }
  static int seq() { return num(screen(), "player.sequenceIndex"); }
  static boolean running() { return (Boolean) of(ball(), "running"); }
  /** The opponent's shot is on its way: the ball flies without running, towards the player. */
  static boolean incoming() { return ts() == 102 && !running() && num(ball(), "phase") >= 2; }
  static void set(Object o, String f, Object v) { Emulator.set(o, f, v); }

  /** From the start to the menu, skipping the lesson as a returning user does. */
  static void toMenu() {
    Emulator.start("mymidlet", 176, 208);
    Emulator.waitForState(C, "gameState", 95, 30000);
    Emulator.set(C, "skipAvailable", true);
    Emulator.press(53);
    Emulator.waitForState(C, "gameState", 97, 5000);
    Emulator.press(-7);
    Emulator.waitForState(C, "gameState", 98, 5000);
  }

  /** Menu item by index from the top of the menu, chosen with fire. */
  static void choose(int item) {
    assertEquals(98, gs());
    while (Emulator.getInt(C, "instance.menuPage") != item) Emulator.press(-2);
    Emulator.press(-5);
  }

  /** Loading, then the host panel, then the serve stance. */
  static void waitForServe() {
    Emulator.waitForState(C, "gameState", 101, 15000);
    Emulator.waitFor("serve stance", 15000, () -> ts() == 99 && seq() == 13);
  }

  /**
   * Plays until the given side's score rises: serves from the stance; against the opponent's shots
   * it loses by standing in a lane the shot does not reach, or wins by going to the shot's lane,
   * holding 5 to charge and firing the special with 0 (meter filled) while charging.
   */
  static void playPoint(boolean win) {
    int mine = my(), theirs = ai();
    playPoint(win, () -> (win ? my() : ai()) != (win ? mine : theirs));
  }

  /** Plays as above until the condition holds. */
  static void playPoint(boolean win, Emulator.Condition done) {
    boolean held = false;
    long end = System.currentTimeMillis() + 30000;
    while (!done.holds()) {
      assertTrue("point ends in time", System.currentTimeMillis() < end);
      if (gs() == 101 && ts() == 99 && seq() == 13) Emulator.press(53);
      if (gs() == 101 && incoming()) {
        int zone = Emulator.getInt(A, "zone"), at = num(screen(), "positionIndex");
        int lane = win ? Math.min(2, zone) : zone == 0 ? 2 : 0;
        if (at != lane) {
          if (seq() == 0) Emulator.press(at < lane ? -4 : -3);
        } else if (win && !held && seq() == 0 && !(Boolean) of(ball(), "hitFlag")) {
          Emulator.hold(53);
          held = true;
        }
      }
      if (held && ts() == 103 && !running() && !(Boolean) of(ball(), "hitFlag")) {
        set(screen(), "chargeMeter", 40);
        Emulator.press(48);
      }
      if (held && (running() || ts() != 102 && ts() != 103 && ts() != 109)) {
        Emulator.release(53);
        held = false;
      }
      sleep(20);
    }
    if (held) Emulator.release(53);
  }

  /** Polls the condition for up to the given time; whether it held. */
  static boolean within(long ms, Emulator.Condition c) {
    for (long end = System.currentTimeMillis() + ms; !c.holds(); sleep(20)) {
      if (System.currentTimeMillis() > end) return false;
    }
    return true;
  }

  static void sleep(long ms) {
    try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
  }
}
