/*
 * Gathers static helpers: fixed screen coordinate tables, and integer trigonometry in whole
 * degrees, scaled by 1000 and built from a 0 to 90 degree sine table. It also holds an
 * edge-inclusive rectangle overlap test and two line wrappers, one measuring with the small system
 * font, the other with a BitmapFont and a delimiter character.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class MathUtil {
  public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static int baseX = 30;
  static int baseY = 63;
  public static int[][] slotPositions = {
    {37, 191}, {98, 191}, {168, 191}, {168, 191},
    {-50, 191}, {300, 191}
  };
  /**
   * Each entry is an offset from (baseX, baseY); the first is (50 - 30, 167 - 63) = (20, 104).
   */
  public static int[][] trackPositions = {
    {50 - baseX, 167 - baseY},
    {90 - baseX + 10, 167 - baseY},
    {105 - baseX + 6, 167 - baseY},
    {152 - baseX - 2, 167 - baseY},
    {130 - baseX, 167 - baseY},
    {165 - baseX + 2, 167 - baseY},
    {190 - baseX - 5, 167 - baseY},
    {190 - baseX - 5, 167 - baseY},
    {225 - baseX - 20 - 4, 167 - baseY},
    {245 - baseX - 20 - 10, 167 - baseY},
    {280 - baseX - 20, 167 - baseY}
  };
  public static int[] levelWidths = {
    30, 45, 87, 93, 105, 120, 135, 150
  };
  // Sine of 0..90 degrees, in thousandths
  public static int[] sinTable = {
    0, 17, 34, 52, 69, 87, 104, 121, 139, 156, 173, 190, 207, 224, 241, 258, 275, 292, 309, 325, 342, 358, 374, 390,
    406, 422, 438, 453, 469, 484, 500, 515, 529, 544, 559, 573, 587, 601, 615, 629, 642, 656, 669, 681, 694, 707, 719,
    731, 743, 754, 766, 777, 788, 798, 809, 819, 829, 838, 848, 857, 866, 874, 882, 891, 898, 906, 913, 920, 927, 933,
    939, 945, 951, 956, 961, 965, 970, 974, 978, 981, 984, 987, 990, 992, 994, 996, 997, 998, 999, 999, 1000
  };
  public static char marker = '\u56fd';

  /**
   * A negative angle maps to 360 + angle % 360, so -30 becomes 330. The table index mirrors past
   * 90, and the sign flips for 180 to 359. For sin(210), halfTurn is 30, the table gives 500 and
   * the result is -500.
   */
  public static int sin(int angle) {
    int normalized = angle < 0 ? 360 + angle % 360 : angle;
    int wrapped = normalized >= 360 ? normalized % 360 : normalized;
    int halfTurn = normalized >= 180 ? normalized % 180 : normalized;
    int index = halfTurn > 90 ? 180 - halfTurn : halfTurn;
    return (wrapped >= 180 ? -1 : 1) * sinTable[index];
  }

  /**
   * For cos(120), halfTurn 120 reads index 30, which is 500, negated because it is past 90, giving
   * -500; cos(30) reads index 60, which is 866.
   */
  public static int cos(int angle) {
    int normalized = angle < 0 ? 360 + angle % 360 : angle;
    int wrapped = normalized >= 360 ? normalized % 360 : normalized;
    int halfTurn = normalized >= 180 ? normalized % 180 : normalized;
    int index = halfTurn > 90 ? halfTurn - 90 : 90 - halfTurn;
    int value = sinTable[index];
    return (wrapped >= 180 ? -1 : 1) * (halfTurn <= 90 ? value : -value);
  }

  // Tangent scaled by 10000; 0 where the cosine is zero
  public static int tan(int angle) {
    // tan(45) = 707 * 10000 / 707 = 10000.
    return cos(angle) != 0 ? sin(angle) * 10000 / cos(angle) : 0;
  }

  /**
   * Edges count as overlapping: boxes at x 0 with width 10 and at x 10 intersect, since 10 <= 0 +
   * 10.
   */
  public static final boolean intersects(int s1_x, int s1_y, int s1_width, int s1_height,
                                       int s2_x, int s2_y, int s2_width, int s2_height) {
      return (s2_x<=s1_x+s1_width) &&(s2_y<=s1_y+s1_height) &&(s2_x+s2_width>=s1_x) &&(s2_y+s2_height>=s1_y) ;
  }

  /**
   * Breaks a line when the summed width reaches width, or at '\n'. The overflowing character
   * begins the next line, and the newline itself is dropped. "ab\ncd" gives {"ab", "cd"}, and
   * empty text gives an empty array. The scratch array of length + 1 bounds the number of lines.
   */
  public static String[] wrapByWidth(String text, int width) {
    int wordStartIndex = 0;
    int lineBreakIndex = 0;
    int currentWidth = 0;
    int wordCount = 0;
    int lineCount = 0;
    String[] result = new String[text.length() + 1];

    for (int i = 0; i < text.length(); i++) {
      currentWidth += font.charWidth(text.charAt(i));
      if (currentWidth >= width || text.charAt(i) == '\n') {
        lineBreakIndex = i;
        result[lineCount] = new String(text.substring(wordStartIndex, lineBreakIndex));
        wordStartIndex = i;
        if (text.charAt(i) == '\n') {
          wordStartIndex++;
        }
        wordCount++;
        currentWidth = 0;
        lineCount++;
      }
    }

    // The text after the last break becomes the final line, skipping a newline at the break; with
    // no break, the whole text is one line.
    if (lineBreakIndex < text.length()) {
      if (text.charAt(lineBreakIndex) == '\n') {
        lineBreakIndex++;
      }
      result[lineCount] = new String(text.substring(lineBreakIndex, text.length()));
      lineCount++;
    }

    String[] trimmedResult = new String[lineCount];
    for (int i = 0; i < lineCount; i++) {
      trimmedResult[i] = result[i];
    }
    return trimmedResult;
  }

  /**
   * The delimiter ends a line and is dropped. The rest after the last break is always appended, so
   * a trailing delimiter gives an empty last line; "ab|c" split on '|' gives {"ab", "c"}.
   */
  public static String[] splitByChar(String text, int width, char delimiter, BitmapFont font) {
    char[] chars = text.toCharArray();
    int start = 0;
    int currentWidth = 0;

    Vector result = new Vector();

    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      currentWidth += font.charAdvance(c);
      String newLine;

      if (c == delimiter) {
        currentWidth = 0;
        newLine = new String(chars, start, i - start);
        result.addElement(newLine);
        start = i + 1;
      } else if (currentWidth >= width && i > start) {
        currentWidth = 0;
        newLine = new String(chars, start, i - start);
        result.addElement(newLine);
        // Step back so the character that overflowed is measured again as the first of the next
        // line. A character that overflows a line on its own stays on it.
        start = --i + 1;
      }
    }

    if (result == null) {
      return new String[]{text};
    } else {
      String remaining = new String(chars, start, chars.length - start);
      result.addElement(remaining);
      return toArray(result);
    }
  }

  /**
   * Empties the vector it is given once the strings are copied.
   */
  public static String[] toArray(Vector vector) {
    String[] array = new String[vector.size()];
    for (int i = 0; i < vector.size(); i++) {
      array[i] = (String) vector.elementAt(i);
    }
    vector.removeAllElements();
    vector = null;
    return array;
  }
}
