import static org.junit.Assert.*;

import org.junit.Test;

/** MainMidlet's first start: music off, logo, title, intro pictures, story; the "seen" flag. */
public class MainMidletIntroTest {
  static final String C = "TennisCanvas";

  static int scene() {
    return Emulator.getInt(C, "sceneId");
  }

  @Test
  public void firstRunShowsIntroAndStoryThenSavesTheSeenFlag() {
    Emulator.start("MainMidlet", 240, 320);
    assertEquals(94, scene());
    Emulator.press(-7);
    assertEquals(false, Emulator.get(C, "musicOn"));
    assertEquals(93, scene());
    Emulator.waitForState(C, "sceneId", 95, 15000);
    Emulator.press(48);
    assertEquals(96, scene());
    Emulator.press(-7); // nothing seen yet: right soft does not skip
    assertEquals(96, scene());
    Emulator.waitForState(C, "sceneId", 92, 40000);
    assertEquals(false, Emulator.get(C, "soundEnabled"));
    Emulator.press(-7);
    assertEquals(92, scene());
    int pages = 0;
    for (int last = 0; scene() == 92 && pages < 20; pages++) {
      Emulator.press(pages % 2 == 0 ? 53 : -5);
      int phase = Emulator.getInt(C, "instance.endingPhase");
      assertTrue(phase >= last || scene() == 97);
      last = phase;
    }
    assertEquals(97, scene());
    assertTrue("story has six pages", pages >= 6);
    assertEquals(true, Emulator.get(C, "soundEnabled"));
    // the flag is in RecordStore "PPQSMS-MainMidlet": loading it back, as a later start does,
    // restores it
    Emulator.set(C, "soundEnabled", false);
    Emulator.call(Emulator.game(C), "loadSoundSetting");
    assertEquals(true, Emulator.get(C, "soundEnabled"));
    Emulator.set(C, "soundEnabled", false);
    Emulator.call(Emulator.game(C), "saveSoundSetting");
    Emulator.set(C, "soundEnabled", true);
    Emulator.call(Emulator.game(C), "loadSoundSetting");
    assertEquals(false, Emulator.get(C, "soundEnabled"));
    // then the menu, and its first item starts a match
    Emulator.press(-7);
    assertEquals(98, scene());
    Emulator.press(-5);
    Emulator.waitForState(C, "sceneId", 99, 3000);
  }
}
