/*
 * Starts the MIDlet once at 176×208 and keys it past the logo (110), the cover (95) and the lesson
 * screen (97) to the menu state 98. skipAvailable is set so that -7 can skip the lesson. Before
 * each test the menu is stepped down with -2 back to page 0, so every test must end on state 98.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** mymidlet from its start to every menu screen but play, driven by keys as a player would. */
public class PingPongMenuTest {
  static final String CANVAS = "PingPongCanvas";

  @BeforeClass
  public static void startThroughLogoAndCover() {
    Emulator.start("mymidlet", 176, 208);
    Emulator.waitForState(CANVAS, "gameState", 110, 10000);
    Emulator.waitForState(CANVAS, "gameState", 95, 20000);
    Emulator.set(CANVAS, "skipAvailable", true);  // as saved by a finished lesson: the cover's lesson can be skipped
    Emulator.press(53);
    Emulator.waitForState(CANVAS, "gameState", 97, 5000);
    Emulator.press(-7);
    Emulator.waitForState(CANVAS, "gameState", 98, 5000);
  }

  @Before
  public void backAtTopOfMenu() {
    assertEquals(98, Emulator.getInt(CANVAS, "gameState"));
    // Down wraps from the last page to 0, so this loop ends from any page.
    while (Emulator.getInt(CANVAS, "instance.menuPage") != 0) {
      Emulator.press(-2);
    }
  }

  static int page() {
    return Emulator.getInt(CANVAS, "instance.menuPage");
  }

  @Test
  public void menuMovesAndWrapsOverSixItems() {
    // Up from page 0 wraps to page 5, where selectedItem reads 4; 8 wraps back to 0.
    Emulator.press(-1);
    assertEquals(5, page());
    assertEquals(4, Emulator.getInt(CANVAS, "instance.selectedItem"));
    Emulator.press(56);
    assertEquals(0, page());
    for (int i = 1; i <= 5; i++) {
      Emulator.press(-2);
      assertEquals(i, page());
    }
    // 2 steps up, like -1.
    Emulator.press(50);
    assertEquals(4, page());
    Emulator.press(-2);
    Emulator.press(-2);
    assertEquals(0, page());
  }

  @Test
  public void helpPagesAndGoesBack() {
    Emulator.press(-2);
    Emulator.press(-2);
    Emulator.press(-5);
    assertEquals(104, Emulator.getInt(CANVAS, "gameState"));
    Object pager = Emulator.get(CANVAS, "instance.helpPanel");
    int pages = Emulator.getInt(CANVAS, "instance.helpPanel.pageCount");
    assertTrue("help has several pages", pages > 1);
    // 6 turns to page 1; 4 then -4 end on page 1 again, and -3 returns to page 0.
    Emulator.press(54);
    assertEquals(1, ((Number) Emulator.get(pager, "currentPage")).intValue());
    Emulator.press(52);
    Emulator.press(-4);
    assertEquals(1, ((Number) Emulator.get(pager, "currentPage")).intValue());
    Emulator.press(-3);
    assertEquals(0, ((Number) Emulator.get(pager, "currentPage")).intValue());
    Emulator.press(-7);
    assertEquals(98, Emulator.getInt(CANVAS, "gameState"));
  }

  @Test
  public void aboutPagesAndGoesBack() {
    // Page 3 is about, opened with -6 into state 105.
    for (int i = 0; i < 3; i++) Emulator.press(-2);
    Emulator.press(-6);
    assertEquals(105, Emulator.getInt(CANVAS, "gameState"));
    assertTrue(Emulator.getInt(CANVAS, "instance.aboutPanel.pageCount") > 1);
    Emulator.press(-4);
    assertEquals(1, Emulator.getInt(CANVAS, "instance.aboutPanel.currentPage"));
    Emulator.press(-7);
    assertEquals(98, Emulator.getInt(CANVAS, "gameState"));
  }

  @Test
  public void exitQuestionNoGoesBackToMenu() {
    // Up from the top reaches the last page, the exit question (109), and -7 answers no.
    Emulator.press(-1);
    Emulator.press(53);
    assertEquals(109, Emulator.getInt(CANVAS, "gameState"));
    Emulator.press(-7);
    assertEquals(98, Emulator.getInt(CANVAS, "gameState"));
  }

  @Test
  public void interruptShowsPausedScreenAndAKeyResumesIt() {
    Emulator.press(-2);
    // pauseApp shows the paused screen 91, and fire returns to the menu still on page 1.
    Emulator.call(Emulator.midlet, "pauseApp");
    assertEquals(91, Emulator.getInt(CANVAS, "gameState"));
    Emulator.press(-5);
    assertEquals(98, Emulator.getInt(CANVAS, "gameState"));
    assertEquals(1, page());
  }
}
