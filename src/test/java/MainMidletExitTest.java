import static org.junit.Assert.*;

import org.junit.Test;

/** Exit: yes leads on to the link page, whose right soft quits without opening the link. */
public class MainMidletExitTest {
  @Test
  public void yesThenRightSoftQuits() {
    MainMidletMenuTest.toMenu(-6);
    MainMidletMenuTest.open(6, -6, 109);
    Emulator.press(-6);
    assertEquals(111, MainMidletMenuTest.scene());
    Emulator.press(-7);
    Emulator.waitFor("the MIDlet to quit", 5000, Emulator::quit);
    assertTrue(Emulator.requestedUrls.isEmpty());
  }
}
