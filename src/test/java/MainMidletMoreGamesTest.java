import static org.junit.Assert.*;

import org.junit.Test;

/** More games: the question, the link page; left soft asks the host for the URL and quits. */
public class MainMidletMoreGamesTest {
  @Test
  public void linkOpensThePortalAndQuits() {
    MainMidletMenuTest.toMenu(-7);
    MainMidletMenuTest.open(4, 53, 110);
    Emulator.press(-6);
    assertEquals(111, MainMidletMenuTest.scene());
    assertFalse(Emulator.quit());
    Emulator.press(-6);
    assertEquals("[http://wap.games.example/go]", Emulator.requestedUrls.toString());
    Emulator.waitFor("the MIDlet to quit", 5000, Emulator::quit);
  }
}
