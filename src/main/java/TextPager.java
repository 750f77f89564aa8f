/*
 * Breaks a string into lines that fit a pixel width and groups them into pages of as many rows as
 * the height allows. It then draws one page at a time, with a page indicator when there are
 * several. For line k, lineEnds holds its first character index at slot 2k and its last at slot 2k
 * + 1, and pageStarts holds each page's first line number. setSize and setFont rerun the layout,
 * and paginate must have run before drawPage.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {
  private String text;
  private int length;
  public int width;
  private int height;
  public Font font;
  private int visibleRows;
  private int maxLineWidth;
  private int pageCount;
  private int[] pageStarts;
  private int[] lineEnds;
  private int lineWidth;
  private int wordStart;
  private int wordWidth;
  private int charIndex;
  private int linesOnPage;
  public int totalLines;
  private int lineIndex;
  private int currentPage;

  public TextPager() {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    setSize(24, 22);
  }

  private void updateLayout() {
    // Leaves a 2-pixel margin on each side. Rows are spaced by font height + 2, so height 22 with
    // a 12-pixel font gives (22 - 2) / 14 = 1 row.
    maxLineWidth = width - 4;
    visibleRows = (height - 2) / (font.getHeight() + 2);
    if (text != null) {
      paginate(text);
    }
  }

  /**
   * Closes the current line at charIndex - 2 * offset, inclusive, and opens the next at charIndex
   * + 1. Offset 1 is used for "/n", where charIndex sits on the 'n', so the line ends just before
   * the '/'. Filling visibleRows lines closes the page.
   */
  private void breakLine(int offset) {
    linesOnPage++;
    lineWidth = 0;
    lineEnds[++lineIndex] = charIndex - (offset << 1);
    lineEnds[++lineIndex] = charIndex + 1;
    if (linesOnPage == visibleRows) {
      pageCount++;
      totalLines += linesOnPage;
      pageStarts[++currentPage] = totalLines;
      linesOnPage = 0;
    }
  }

  // Splits text into lines and pages; "/n" breaks a line, "/p" breaks a page
  public void paginate(String text) {
    this.text = text;
    length = text.length();
    pageStarts = new int[length + 1];
    lineEnds = new int[length << 1];

    charIndex = 0;
    wordStart = 0;
    wordWidth = 0;
    lineWidth = 0;
    linesOnPage = 0;
    totalLines = 0;
    currentPage = 0;
    lineIndex = 0;
    pageStarts[currentPage] = 0;
    lineEnds[lineIndex] = 0;
    pageCount = 0;

    while (charIndex < length) {
      String currentChar = text.substring(charIndex, charIndex + 1);

      // A run of characters from 'A' to 'z' in code order, which includes the six symbols between
      // 'Z' and 'a', is measured as one word. It stays whole unless it alone is wider than a line.
      if (currentChar.compareTo("A") >= 0 && currentChar.compareTo("z") <= 0) {
        wordStart = 1;
        while (charIndex + wordStart < length && text.substring(charIndex + wordStart, charIndex + wordStart + 1).compareTo("A") >= 0 && text.substring(charIndex + wordStart, charIndex + wordStart + 1).compareTo("z") <= 0) {
          wordStart++;
        }
        wordWidth = font.substringWidth(text, charIndex, wordStart);

        if (wordWidth > maxLineWidth) {
          for (int i = 0; i < wordStart; i++) {
            String singleChar = text.substring(charIndex, charIndex + 1);
            wordWidth = font.stringWidth(singleChar);
            if (lineWidth + wordWidth > maxLineWidth) {
              // The character that overflows opens the next line.
              charIndex--;
              breakLine(0);
              charIndex++;
              lineWidth = wordWidth;
            } else {
              lineWidth += wordWidth;
            }
            charIndex++;
          }
        } else if (lineWidth + wordWidth > maxLineWidth) {
          charIndex--;
          breakLine(0);
          charIndex += wordStart + 1;
          lineWidth = wordWidth;
        } else {
          charIndex += wordStart;
          lineWidth += wordWidth;
        }
      } else if (currentChar.equals("/")) {
        charIndex++;
        if (charIndex < length) {
          currentChar = text.substring(charIndex, charIndex + 1);
          if (currentChar.equals("n")) {
            // "/n" as the last two characters ends layout with charIndex moved back, so the final
            // line stops before the '/'.
            if (charIndex == length - 1) {
              charIndex--;
              break;
            }
            breakLine(1);
          } else if (currentChar.equals("p")) {
            if (charIndex == length - 1) {
              charIndex--;
              break;
            }
            // "/p" ends both the line and the page at once, even if rows remain.
            linesOnPage++;
            lineWidth = 0;
            lineEnds[++lineIndex] = charIndex - 2;
            lineEnds[++lineIndex] = charIndex + 1;
            pageCount++;
            totalLines += linesOnPage;
            pageStarts[++currentPage] = totalLines;
            linesOnPage = 0;
          } else {
            // After '/', any other character leaves the '/' as ordinary text; charIndex steps back
            // so that character is laid out on the next pass.
            charIndex--;
            lineWidth += font.stringWidth("/");
            if (lineWidth >= maxLineWidth) {
              if (lineWidth > maxLineWidth) {
                charIndex--;
              }
              breakLine(0);
            }
          }
          charIndex++;
        }
      } else {
        lineWidth += font.stringWidth(currentChar);
        // A line that reaches maxLineWidth is closed. If it overshoots, charIndex steps back so
        // the line ends before this character, which then opens the next line and is measured
        // again.
        if (lineWidth >= maxLineWidth) {
          if (lineWidth > maxLineWidth) {
            charIndex--;
          }
          breakLine(0);
        }
        charIndex++;
      }
    }

    // Any pending text becomes the final line, ending at the last laid-out character, and closes
    // the last page.
    if (linesOnPage != 0 || lineWidth != 0) {
      pageCount++;
      totalLines += linesOnPage + 1;
      lineEnds[++lineIndex] = charIndex - 1;
      pageStarts[++currentPage] = totalLines;
    }
    // Display starts at the first page.
    currentPage = 0;
  }

  public void setFont(Font font) {
    this.font = font;
    updateLayout();
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
    updateLayout();
  }

  /**
   * Draws lines from pageStarts[currentPage] up to the next page's start, one row every font
   * height + 2 pixels. Anchor 0 centres each line on width / 2 and ignores x; any other value
   * draws lines left-aligned at x.
   */
  public void drawPage(Graphics g, int x, int y, int color, int anchor) {
    g.setColor(color);
    g.setFont(font);

    int startLine = pageStarts[currentPage];
    int endLine = pageStarts[currentPage + 1];
    int displayLine = 0;

    if (anchor == 0) {
      for (int i = startLine; i < endLine; displayLine++) {
        g.drawString(text.substring(lineEnds[i << 1], lineEnds[(i << 1) + 1] + 1), width >> 1, y + displayLine * (font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
        i++;
      }
    } else {
      for (int i = startLine; i < endLine; displayLine++) {
        g.drawString(text.substring(lineEnds[i << 1], lineEnds[(i << 1) + 1] + 1), x, y + displayLine * (font.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
        i++;
      }
    }

    if (pageCount > 1) {
      String pageInfo = "←" + (currentPage + 1) + "|" + pageCount + "→";
      // Subtraction binds before >>, so the indicator is centred by the smallFont width of its
      // text; anchor 0 means top-left in MIDP.
      g.drawString(pageInfo, GameCanvas.screenWidth - PingPongCanvas.smallFont.stringWidth(pageInfo) >> 1, GameCanvas.screenHeight - font.getHeight(), 0);
    }
  }

  void nextPage() {
    // Stops at the last page; previousPage likewise stops at the first.
    if (currentPage < pageCount - 1) {
      currentPage++;
    }
  }

  void previousPage() {
    if (currentPage > 0) {
      currentPage--;
    }
  }
}
