/*
 * Starts the game "mymidlet" once at 176x208 and checks its engine helpers one by one, reaching
 * them by reflection through Emulator because the game classes live in the emulator's class
 * loader. The bitmap font is loaded once, before any test, and shared: the font, splitting and
 * paging tests depend on it. Each test builds its own pager, animation data or sprite, so only the
 * font and the game's statics carry over between tests.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The engine rules the screens rest on: font, text paging and splitting, trigonometry, sprites. */
public class EngineRulesTest {
  /**
   * Loaded once in loadEngine and shared by every test that measures or splits text.
   */
  static Object font;

  @BeforeClass
  public static void loadEngine() throws Exception {
    Emulator.start("mymidlet", 176, 208);
    font = Emulator.game("BitmapFont").newInstance();
    // Glyphs must be loaded before the spacing is set, and before any test asks for a width.
    Emulator.call(font, "loadFont", "/PPQ");
    Emulator.call(font, "setSpacing", 1, 1);
  }

  static Object math(String name, Object... args) {
    return Emulator.call(Emulator.game("MathUtil"), name, args);
  }

  @Test
  public void fontHasTheMenuGlyphsAndAdvancesByKind() {
    for (char c : "快速开始世乒模式游戏帮助关于更多退出".toCharArray()) {
      // A null glyph would mean the menu words could not be drawn.
      assertNotNull("glyph " + c, Emulator.call(font, "getGlyph", "" + c));
    }
    assertEquals(24, ((byte[]) Emulator.call(font, "getGlyph", "A")).length);
    assertEquals(10, Emulator.call(font, "charAdvance", 'A'));
    assertEquals(13, Emulator.call(font, "charAdvance", '开'));
    assertEquals(26, Emulator.call(font, "stringWidth", "AB"));
  }

  @Test
  public void sinCosAndTanFoldAngles() {
    // Results are scaled by 1000 (tan by 10000), and negative or wide angles fold back, as
    // sin(-30) = -500 and cos(120) = -500 show; tan(90) gives 0 rather than overflowing.
    assertEquals(1000, math("sin", 90));
    assertEquals(-500, math("sin", -30));
    assertEquals(-500, math("cos", 120));
    assertEquals(1000, math("cos", 360));
    assertEquals(10000, math("tan", 45));
    assertEquals(0, math("tan", 90));
  }

  @Test
  public void rectanglesIntersectWithInclusiveEdges() {
    // Boxes that only touch at the corner (10,10) count as overlapping; the second box starting at
    // x 11 does not, and one spanning y -6 to -1 stays clear of y 0.
    assertEquals(true, math("intersects", 0, 0, 10, 10, 10, 10, 5, 5));
    assertEquals(false, math("intersects", 0, 0, 10, 10, 11, 0, 5, 5));
    assertEquals(false, math("intersects", 0, 0, 10, 10, 0, -6, 5, 5));
  }

  @Test(timeout = 20000)
  public void decimalArcTangentKeepsItsOperandsAndAnErrorStaysAnError() throws Exception {
    Class decimal = Emulator.game("Decimal");
    Object one = decimal.getConstructor(long.class).newInstance(1L);
    // atan2(1, 1) takes two pi/6 steps, each multiplying by the shared square root of three
    Object angle = Emulator.call(decimal, "atan2", one, one);
    // Scaling by 1000 reads pi/4 as 785; the mantissa check shows atan2 left the shared
    // square-root-of-three constant unchanged.
    assertEquals(785L, Emulator.call(Emulator.call(angle, "multiplyLong", 1000L), "toLong"));
    assertEquals(1732050807568877294L, Emulator.get(decimal, "SQRT3.mantissa"));
    Object error = Emulator.call(one, "divideLong", 0L);
    // Dividing by zero yields an error value, and adding a number to it keeps it an error.
    assertEquals(true, Emulator.call(Emulator.call(error, "add", one), "isError"));
  }

  @Test(timeout = 20000)
  public void splitByCharBreaksAtDelimiterAndWidth() {
    String[] lines = (String[]) math("splitByChar", "ab|cd", 100, '|', font);
    assertArrayEquals(new String[] {"ab", "cd"}, lines);
    // At width 25 two letters fit on a line, so five letters with no delimiter give lines of 2, 2
    // and 1.
    lines = (String[]) math("splitByChar", "abcde", 25, '|', font);
    assertArrayEquals(new String[] {"ab", "cd", "e"}, lines);
    // A trailing delimiter still ends a line, leaving an empty one after it.
    lines = (String[]) math("splitByChar", "ab|", 100, '|', font);
    assertArrayEquals(new String[] {"ab", ""}, lines);
    // The 开 glyph advances 13, more than the width 12, so it is placed alone rather than dropped
    // or looped on.
    lines = (String[]) math("splitByChar", "a开b", 12, '|', font);
    assertArrayEquals("a character wider than the line gets one of its own", new String[] {"a", "开", "b"}, lines);
  }

  @Test
  public void wrapByWidthKeepsTheRestAfterABreakOnEveryCharacter() {
    // A lone break yields the empty text before it and the empty text after it.
    assertArrayEquals(new String[] {"", ""}, (String[]) math("wrapByWidth", "\n", 100));
  }

  /** The strings a pager draws for its current page. */
  static List<String> drawnPage(Object pager) {
    final List<String> drawn = new ArrayList<String>();
    // The subclass records each drawString call in order; every other drawing call does what the
    // base Graphics does.
    Emulator.call(pager, "drawPage", new Graphics() {
      public void drawString(String s, int x, int y, int anchor) {
        drawn.add(s);
      }
    }, 0, 0, 0, 1);
    return drawn;
  }

  @Test
  public void textPagerBreaksLinesAndPagesOnMarkers() throws Exception {
    Object pager = Emulator.game("TextPager").newInstance();
    Emulator.call(pager, "setSize", 156, 168);
    // "/n" breaks a line and "/p" a page, so three lines fall on two pages; the last drawn string
    // is the page indicator.
    Emulator.call(pager, "paginate", "ab/ncd/pef");
    assertEquals(2, ((Number) Emulator.get(pager, "pageCount")).intValue());
    assertEquals(3, ((Number) Emulator.get(pager, "totalLines")).intValue());
    assertEquals(Arrays.asList("ab", "cd", "←1|2→"), drawnPage(pager));
    // On the first page previousPage stays at 0, and nextPage stops at the last page, index 1.
    Emulator.call(pager, "previousPage");
    assertEquals(0, ((Number) Emulator.get(pager, "currentPage")).intValue());
    Emulator.call(pager, "nextPage");
    Emulator.call(pager, "nextPage");
    assertEquals(1, ((Number) Emulator.get(pager, "currentPage")).intValue());
    assertEquals(Arrays.asList("ef", "←2|2→"), drawnPage(pager));
  }

  @Test
  public void textPagerWrapsWordsAndCharactersToTheBoxWidth() throws Exception {
    Object pager = Emulator.game("TextPager").newInstance();
    Object system = Emulator.get(pager, "font");
    int aa = (Integer) Emulator.call(system, "stringWidth", "aa");
    // The box is as wide as "aa aa" plus 4, so "aaa aa" does not fit and the second line holds "aa
    // aa" exactly.
    Emulator.call(pager, "setSize", aa + (Integer) Emulator.call(system, "stringWidth", " ") + aa + 4, 200);
    Emulator.call(pager, "paginate", "aaa aa aa");
    assertEquals("a wrapped word is measured once", Arrays.asList("aaa ", "aa aa"), drawnPage(pager));
    // With room for three a's, a seven-letter word is cut into 3, 3 and 1.
    Emulator.call(pager, "setSize", 3 * (Integer) Emulator.call(system, "stringWidth", "a") + 4, 200);
    Emulator.call(pager, "paginate", "aaaaaaa");
    assertEquals("a long word splits within the width", Arrays.asList("aaa", "aaa", "a"), drawnPage(pager));
  }

  /** Two sequences: 0 holds group 0 twice, 1 runs groups 0 and 1; group 1 has a hit box. */
  static byte[] twoSequenceData() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Layout written: one sprite rectangle (0,0,8,8), then two frame groups whose hit box is
    // written only for group 1, then two sequences listing their group indices, each with its
    // count and a false flag.
    out.writeByte(1);
    out.writeShort(1);
    for (int v : new int[] {0, 0, 8, 8}) out.writeShort(v);
    out.writeShort(2);
    for (int group = 0; group < 2; group++) {
      out.writeByte(1);
      out.writeByte(0);
      out.writeShort(0);
      out.writeByte(0);
      out.writeShort(-4);
      out.writeShort(-8);
      out.writeBoolean(group == 1);
      if (group == 1) for (int v : new int[] {1, 2, 3, 4}) out.writeShort(v);
      for (int v : new int[] {5, 6, 7, 8}) out.writeShort(v);
    }
    out.writeByte(0);
    out.writeByte(0);
    out.writeShort(2);
    int[][] sequences = {{0, 0}, {0, 1}};
    for (int[] s : sequences) {
      out.writeByte(s.length);
      for (int g : s) out.writeShort(g);
      out.writeByte(s.length);
      out.writeBoolean(false);
    }
    return bytes.toByteArray();
  }

  @Test
  public void animationDataReadsGroupsBoxesAndSequences() throws Exception {
    Object data = Emulator.game("AnimationData").getConstructor(byte[].class).newInstance(twoSequenceData());
    assertEquals(2, ((Number) Emulator.get(data, "sequenceCount")).intValue());
    Object[] groups = (Object[]) Emulator.get(data, "frameGroups");
    assertEquals(false, Emulator.get(groups[0], "hasHitBox"));
    // No hit box was written for group 0, yet its y reads -20, so AnimationData fills it in
    // itself.
    assertEquals(-20, ((Number) Emulator.get(groups[0], "hitBox.y")).intValue());
    assertEquals(true, Emulator.get(groups[1], "hasHitBox"));
    // Group 1's hit box is read from 1,2,3,4 and its anchor box from 5,6,7,8.
    assertEquals(4, ((Number) Emulator.get(groups[1], "hitBox.height")).intValue());
    assertEquals(6, ((Number) Emulator.get(groups[1], "anchorBox.y")).intValue());
    Object[][] rects = (Object[][]) Emulator.get(data, "spriteRects");
    assertEquals(8, ((Number) Emulator.get(rects[0][0], "width")).intValue());
  }

  @Test
  public void animationPlaysOnceThenParksOrLoops() throws Exception {
    Object data = Emulator.game("AnimationData").getConstructor(byte[].class).newInstance(twoSequenceData());
    Object sprite = Emulator.game("Animation").newInstance();
    Emulator.call(sprite, "setData", data);
    Emulator.call(sprite, "setSequence", 1);
    Emulator.call(sprite, "resetFrame");
    // With loopsLeft 0 the sequence plays once: groups 0 then 1, then it stays on group 1.
    Emulator.set(sprite, "loopsLeft", (byte) 0);
    Object[] groups = (Object[]) Emulator.get(data, "frameGroups");
    Emulator.call(sprite, "update");
    assertSame(groups[0], Emulator.get(sprite, "frameGroup"));
    Emulator.call(sprite, "update");
    assertSame(groups[1], Emulator.get(sprite, "frameGroup"));
    assertEquals(2, ((Number) Emulator.get(sprite, "frameIndex")).intValue());
    Emulator.call(sprite, "update");
    assertSame("parks on the last group", groups[1], Emulator.get(sprite, "frameGroup"));
    // With loopsLeft -1, going past the last group returns to frame 0.
    Emulator.set(sprite, "loopsLeft", (byte) -1);
    Emulator.call(sprite, "resetFrame");
    Emulator.call(sprite, "update");
    Emulator.call(sprite, "update");
    assertEquals("loops back to the start", 0, ((Number) Emulator.get(sprite, "frameIndex")).intValue());
    // Sequence 7 does not exist in the data, so the sprite falls back to sequence 0.
    Emulator.call(sprite, "setSequence", 7);
    assertEquals(0, ((Number) Emulator.get(sprite, "sequenceIndex")).intValue());
  }
}
