/*
 * Loads a binary font resource into a table of per-character bitmaps keyed by one-character
 * strings, then draws text pixel by pixel with Graphics.drawLine. loadFont must run before any
 * width or draw call, since glyphTable and glyphWidth are set only there. Characters from '!' to
 * '~' advance by half the glyph width plus 3 plus spacing, and all others by the full width plus
 * spacing. Plain, outlined and row-gradient variants all go through getGlyph and a bitmap loop. A
 * character with no entry draws nothing unless GameFlags.debugBounds is set.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * BitmapFont - Bitmap font rendering system for the MIDlet game.
 */
public class BitmapFont {
	private Hashtable glyphTable;
	private int glyphWidth;
	private byte spacingX;
	private byte spacingY;

	/**
	 * Load font data from a resource file.
	 */
	public void loadFont(String resourcePath) throws IOException {
		InputStream inputStream = resourcePath.getClass().getResourceAsStream(
				resourcePath);
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		// The first byte sets how many bytes each glyph record holds; the drawn width is half of
		// it, e.g. 16 gives glyphWidth 8.
		byte glyphHeight = dataInputStream.readByte();
		glyphWidth = glyphHeight >> 1;
		int glyphCount = dataInputStream.readInt();
		byte[][] glyphData = new byte[glyphCount][glyphHeight];

		glyphTable = new Hashtable(glyphCount);
		for (int i = 0; i < glyphCount; i++) {
			String glyphKey = dataInputStream.readUTF();
			for (int j = 0; j < glyphData[i].length; j++) {
				glyphData[i][j] = dataInputStream.readByte();
			}
			// Hashtable.put replaces an earlier glyph that has the same key, so the last record
			// for a character wins.
			glyphTable.put(glyphKey, glyphData[i]);
		}

		dataInputStream.close();
		inputStream = null;
	}

	/**
	 * Set the spacing between characters.
	 */
	public void setSpacing(int x, int y) {
		// Casting to byte wraps values outside -128..127.
		spacingX = (byte) x;
		spacingY = (byte) y;
	}

	public int charAdvance(char c) {
		if ((c >= '!') && (c <= '~')) {
			// With glyphWidth 8 and spacingX 1, 'A' advances 4+3+1 = 8 while a space advances 8+1
			// = 9.
			return ((glyphWidth >> 1) + 3 + spacingX);
		}
		return (glyphWidth + spacingX);
	}

	public int stringWidth(String text) {
		int totalWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			// Every character counts at the full advance, e.g. 3 characters at width 8 and spacing
			// 1 give 27.
			totalWidth += (glyphWidth + spacingX);
		}
		return totalWidth;
	}

	/**
	 * Interpolates each channel linearly with integer division, e.g. position 2 of 4 from 0x000000
	 * to 0xFF0000 gives red 255*2/4 = 127, so 0x7F0000; maxPosition 0 throws ArithmeticException.
	 */
	private static int blendColor(int position, int maxPosition,
			int startColor, int endColor) {
		int[] startRgb = unpackRgb(startColor);
		int[] endRgb = unpackRgb(endColor);

		int rDiff = endRgb[0] - startRgb[0];
		int gDiff = endRgb[1] - startRgb[1];
		int bDiff = endRgb[2] - startRgb[2];

		return packRgb(startRgb[0] + (position * rDiff / maxPosition),
				startRgb[1] + (position * gDiff / maxPosition),
				startRgb[2] + (position * bDiff / maxPosition));
	}

	private static int packRgb(int r, int g, int b) {
		// Masking keeps each channel to 8 bits, so a channel outside 0..255 wraps rather than
		// spilling into its neighbour.
		return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}

	private static int[] unpackRgb(int color) {
		int[] rgb = new int[3];
		rgb[0] = (color & 0xFF0000) >> 16;
		rgb[1] = (color & 0xFF00) >> 8;
		rgb[2] = (color & 0xFF);
		return rgb;
	}

	private byte[] getGlyph(Object key) {
		// Returns null for a character with no glyph; callers pass null on to drawGlyph, which
		// hands it to drawEmptyGlyph.
		if (glyphTable.containsKey(key)) {
			return (byte[]) glyphTable.get(key);
		}
		return null;
	}

	public void drawString(String text, Graphics g, int x, int y, int color,
			int direction) {
		int startX = x;
		int startY = y;
		// Direction 0 lays text left to right, and 1 lays it top to bottom using spacingY; any
		// other value draws nothing.
		switch (direction) {
		case 0:
			for (int i = 0; i < text.length(); i++) {
				if ((text.charAt(i) >= '!') && (text.charAt(i) <= '~')) {
					drawGlyph(getGlyph(text.substring(i, i + 1)), g, startX,
							startY, color);
					startX += ((glyphWidth >> 1) + 3 + spacingX);
				} else {
					drawGlyph(getGlyph(text.substring(i, i + 1)), g, startX,
							startY, color);
					startX += (glyphWidth + spacingX);
				}
			}
			break;
		case 1:
			for (int i = 0; i < text.length(); i++) {
				if ((text.charAt(i) >= '!') && (text.charAt(i) <= '~')) {
					drawGlyph(getGlyph(text.substring(i, i + 1)), g, startX,
							startY, color);
					startY += ((glyphWidth >> 1) + 3 + spacingY);
				} else {
					drawGlyph(getGlyph(text.substring(i, i + 1)), g, startX,
							startY, color);
					startY += (glyphWidth + spacingY);
				}
			}
			break;
		}
	}

	public void drawStringColored(String text, Graphics g, int x, int y,
			int spacing, int direction, int startColor, int endColor, int length) {
		int startX = x;
		int startY = y;
		// -1 makes the gradient span one full character advance along the chosen direction; row i
		// then gets color i/spacing of the way from startColor to endColor.
		if (spacing == -1) {
			switch (direction) {
			case 0:
				spacing = (glyphWidth + spacingX);
				break;
			case 1:
				spacing = (glyphWidth + spacingY);
				break;
			}
		}
		switch (direction) {
		case 0:
			for (int i = 0; i < text.length(); i++) {
				if ((text.charAt(i) >= '!') && (text.charAt(i) <= '~')) {
					drawGlyphColored(getGlyph(text.substring(i, i + 1)), g,
							startX, startY, spacing, startColor, endColor);
					startX += ((glyphWidth >> 1) + 3 + spacingX);
				} else {
					drawGlyphColored(getGlyph(text.substring(i, i + 1)), g,
							startX, startY, spacing, startColor, endColor);
					startX += (glyphWidth + spacingX);
				}
			}
			break;
		case 1:
			for (int i = 0; i < text.length(); i++) {
				if ((text.charAt(i) >= '!') && (text.charAt(i) <= '~')) {
					drawGlyphColored(getGlyph(text.substring(i, i + 1)), g,
							startX, startY, spacing, startColor, endColor);
					startY += ((glyphWidth >> 1) + 3 + spacingY);
				} else {
					drawGlyphColored(getGlyph(text.substring(i, i + 1)), g,
							startX, startY, spacing, startColor, endColor);
					startY += (glyphWidth + spacingY);
				}
			}
			break;
		}
	}

	public void drawStringCentered(Graphics g, String text, int x,
			int y, int outlineColor, int textColor) {
		if (text == null)
			return;
		// Null text returns early; otherwise the string is drawn outlined, starting one pixel left
		// of x.
		drawStringOutlined(text, g, x - 1, y, textColor, outlineColor);
	}

	public void drawStringOutlined(String text, Graphics g, int x, int y,
			int textColor, int outlineColor) {
		byte[] glyph = null;
		// Characters step by glyphWidth alone, without spacing or the narrower printable advance.
		for (int i = 0; i < text.length(); i++) {
			glyph = getGlyph(text.substring(i, i + 1));
			// The four one-pixel offsets draw the outline first, so the final draw in textColor
			// covers the centre.
			drawGlyph(glyph, g, x + (i * glyphWidth) + 1, y, outlineColor);
			drawGlyph(glyph, g, x + (i * glyphWidth) - 1, y, outlineColor);
			drawGlyph(glyph, g, x + (i * glyphWidth), y + 1, outlineColor);
			drawGlyph(glyph, g, x + (i * glyphWidth), y - 1, outlineColor);
			drawGlyph(glyph, g, x + (i * glyphWidth), y, textColor);
		}
	}

	private void drawGlyphColored(byte[] glyphData, Graphics g, int x, int y,
			int spacing, int startColor, int endColor) {
		if (glyphData != null) {
			// Bytes per bitmap row, rounded up: width 8 gives 1, width 12 gives 2.
			int bytesPerRow = (glyphWidth - 1) / 8 + 1;
			for (int i = 0; i < this.glyphWidth; i++) {
				// The color changes per row, so the gradient runs top to bottom within each glyph.
				g.setColor(blendColor(i, spacing, startColor,
						endColor));
				for (int j = 0; j < bytesPerRow; j++) {
					for (int k = 0; k < 8; k++) {
						// Bit 128>>k tests pixels most significant bit first, so k = 0 is the
						// leftmost pixel of byte j.
						if ((glyphData[i * bytesPerRow + j] & (128 >> k)) != 0) {
							g.drawLine(x + (j * 8) + k, y + i, x + (j * 8) + k,
									y + i);
						}
					}
				}
			}
		} else {
			drawEmptyGlyph(g, x, y);
		}
	}

	private void drawEmptyGlyph(Graphics g, int x, int y) {
		// Only under the debug flag is a missing glyph shown, as a glyphWidth square in white.
		if (GameFlags.debugBounds) {
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, this.glyphWidth, this.glyphWidth);
		}
	}

	private void drawGlyph(byte[] glyphData, Graphics g, int x, int y, int color) {
		if (glyphData != null) {
			g.setColor(color);
			int bytesPerRow = (glyphWidth - 1) / 8 + 1;
			for (int i = 0; i < this.glyphWidth; i++) {
				for (int j = 0; j < bytesPerRow; j++) {
					for (int k = 0; k < 8; k++) {
						if ((glyphData[i * bytesPerRow + j] & (128 >> k)) != 0) {
							g.drawLine(x + (j * 8) + k, y + i, x + (j * 8) + k,
									y + i);
						}
					}
				}
			}
		} else {
			drawEmptyGlyph(g, x, y);
		}
	}
}
