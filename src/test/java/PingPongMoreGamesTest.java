import static org.junit.Assert.*;

import org.junit.Test;

/** mymidlet's more-games entry: confirmation, link page, then the portal is asked for and the game quits. */
public class PingPongMoreGamesTest {
  @Test
  public void leftSoftOpensPortalAndQuits() {
    Emulator.start("mymidlet", 176, 208);
    Emulator.waitForState("PingPongCanvas", "gameState", 95, 30000);
    Emulator.set("PingPongCanvas", "skipAvailable", true);  // a finished lesson's flag: right soft skips it
    Emulator.press(-5);
    Emulator.press(-7);
    for (int i = 0; i < 4; i++) Emulator.press(-2);
    Emulator.press(-5);
    assertEquals(111, Emulator.getInt("PingPongCanvas", "gameState"));
    Emulator.press(-6);
    assertEquals(112, Emulator.getInt("PingPongCanvas", "gameState"));
    Emulator.press(-6);
    assertEquals(1, Emulator.requestedUrls.size());
    assertTrue(((String) Emulator.requestedUrls.get(0)).startsWith("http://"));
    Emulator.waitFor("the MIDlet to quit", 5000, Emulator::quit);
  }
}
