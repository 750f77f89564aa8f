import static org.junit.Assert.*;

import org.junit.Test;

/** mymidlet's exit entry: the question, then "yes" leads on to the quitting page. */
public class PingPongExitTest {
  @Test
  public void yesGoesOnToQuit() {
    Emulator.start("mymidlet", 176, 208);
    Emulator.waitForState("PingPongCanvas", "gameState", 95, 30000);
    Emulator.set("PingPongCanvas", "skipAvailable", true);  // a finished lesson's flag: right soft skips it
    Emulator.press(-5);
    Emulator.press(-7);
    Emulator.press(-1);
    Emulator.press(-5);
    assertEquals(109, Emulator.getInt("PingPongCanvas", "gameState"));
    Emulator.press(-6);
    assertEquals(112, Emulator.getInt("PingPongCanvas", "gameState"));
    assertFalse(Emulator.quit());
    Emulator.press(-7);
    assertTrue(Emulator.requestedUrls.isEmpty());
    Emulator.waitFor("the MIDlet to quit", 5000, Emulator::quit);
  }
}
