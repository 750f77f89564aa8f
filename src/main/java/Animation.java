/*
 * Plays frame-based sprite animations on a MIDP canvas, using the Nokia DirectGraphics API to draw
 * flipped and rotated pieces of sprite-sheet images. Images and parsed animation data come through
 * static caches keyed by path. A resource may be LZSS-compressed, and readResource unpacks it
 * before AnimationData parses it. setData copies the parsed tables into the instance. update steps
 * through the current sequence and picks the FrameGroup to show, and paint draws each part of that
 * group from its source rectangle, so sprites appear only once update has chosen a group.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
  /**
   * Sprite-sheet images, indexed by the image id stored in each frame group part.
   */
  Image[] frames;
  AnimationData data = null;
  FrameGroup frameGroup;
  ShortStore sequence;
  ShortStore[] sequences;
  /**
   * Source rectangles as frameRects[image][sprite], referenced from the AnimationData they were
   * parsed into.
   */
  Rect[][] frameRects;
  FrameGroup[] frameGroups;
  Rect bounds = new Rect();
  short[] frameIds;
  int frameCount;
  int groupCount;
  int sequenceCount;
  int cursorX;
  int cursorY;
  int tileWidth;
  int tileHeight;
  int curX;
  int curY;
  int startX;
  int startY;
  /**
   * Position within the current sequence; update advances it every ticksPerFrame calls and rewinds
   * it to startFrame at the end.
   */
  int frameIndex;
  int currentFrameId;
  int frameLimit;
  byte tickCounter = 0;
  /**
   * Number of update calls per frame step; update takes the tick counter modulo this value, so it
   * must stay non-zero.
   */
  byte ticksPerFrame = 1;
  /**
   * -1 repeats the sequence forever; any other value counts the replays left before update holds
   * frameIndex at the end.
   */
  byte loopsLeft = -1;
  byte sequenceIndex;
  /**
   * Index that resetFrame rewinds to, clamped to the sequence size.
   */
  byte startFrame;
  /**
   * Four-byte header marking a compressed resource; readResource compares it with the first four
   * bytes it reads.
   */
  public static final byte[] headerMagic = {10, 11, 12, 33};
  /**
   * Shares the first three bytes with headerMagic; a resource carrying it is returned as stored,
   * without decompression.
   */
  public static final byte[] headerMagicAlt = {10, 11, 12, 46};
  public static final byte[] headerTag = {80, 76, 84, 69};
  static byte imageCount;
  /**
   * Image cache as parallel path and image arrays of 40 slots, filled in load order; no shown code
   * removes entries, release included.
   */
  static String[] imagePaths = new String[40];
  static Image[] imageCache = new Image[40];
  static byte dataCount;
  static String[] dataPaths = new String[40];
  static AnimationData[] dataCache = new AnimationData[40];
  /**
   * Counts paint invocations.
   */
  int paintCalls;

  public Animation() {
  }

  /**
   * Returns the cached image whose recorded path equals path exactly. Otherwise it loads the image
   * with prefix prepended, records the prefixed path and caches the image. Any load failure
   * returns null and caches nothing.
   */
  public static Image loadImage(String path, String prefix) {
    int cachedIndex = -1;
    for (int i = 0; i < imageCount; i++) {
      if (imagePaths[i] != null && path.compareTo(imagePaths[i]) == 0) {
        return imageCache[i];
      }
    }

    if (cachedIndex == -1) {
      try {
        if (prefix != null) {
          path = prefix + path;
        }
        Image img = Image.createImage(path);
        imagePaths[imageCount] = path;
        imageCache[imageCount] = img;
        imageCount++;
        return img;
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  /**
   * Same cache scheme as loadImage, keyed by the path as given. A failed read still creates an
   * entry, because readResource then returns null and the AnimationData constructor catches the
   * error, leaving its tables unset.
   */
  public AnimationData loadData(String path) {
    int cachedIndex = -1;
    for (int i = 0; i < dataCount; i++) {
      if (dataPaths[i] != null && path.compareTo(dataPaths[i]) == 0) {
        return dataCache[i];
      }
    }

    if (cachedIndex == -1) {
      byte[] data = readResource(path, "");
      dataPaths[dataCount] = path;
      dataCache[dataCount] = new AnimationData(data);
      dataCount++;
      return dataCache[dataCount - 1];
    }
    return null;
  }

  // Reads a resource; data starting with headerMagic is decompressed
  public static byte[] readResource(String path, String prefix) {
    try {
      if (prefix != null) {
        path = prefix + path;
      }

      // The length is found by reading the stream once to its end; the resource is then opened
      // again and read fully into an array of exactly that size.
      InputStream is = "o".getClass().getResourceAsStream(path);
      int length = 0;
      while (is.read() != -1) {
        length++;
      }
      is.close();

      is = "o".getClass().getResourceAsStream(path);
      byte[] data = new byte[length];
      new DataInputStream(is).readFully(data);

      // The flag stays 0 only when all four header bytes equal headerMagic. It becomes 2 when the
      // first three match and the fourth equals headerMagicAlt's, and 1 otherwise. Only 0 leads to
      // decompression.
      int compressionFlag = 0;
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] header = new byte[4];
      bais.read(header);

      for (int i = 2; i >= 0; i--) {
        if (header[i] != headerMagic[i]) {
          compressionFlag = 1;
        }
      }

      if (compressionFlag == 0 && header[3] != headerMagic[3]) {
        if (header[3] == headerMagicAlt[3]) {
          compressionFlag = 2;
        } else {
          compressionFlag = 1;
        }
      }

      // bais is already past the four header bytes, so only the payload is unpacked, and the
      // result replaces data; any other header returns the raw bytes, header included.
      if (compressionFlag == 0) {
        decompress(bais, baos, 0, 1);
        data = baos.toByteArray();
      }

      baos.close();
      bais.close();
      is.close();
      return data;
    } catch (Exception e) {
      System.out.println(path + "!!");
    }
    return null;
  }

  // LZSS-style decoder with a 4096-byte sliding window; returns bytes written or -1
  public static int decompress(ByteArrayInputStream input, ByteArrayOutputStream output, int size, int mode) {
    int windowSize = 4096;
    int minMatch = 18;
    int maxMatch = 2;
    // state is 0 only at the start, 1 after a literal and 2 while a back-reference copy is in
    // progress; size and mode do not affect the returned count.
    int state = 0;
    int flags = 0;
    int i = 0;
    int writePos = 0;
    int readPos = 0;
    int count = 0;
    int dist = 0;
    int matchLen = 0;
    // Window buffer of 4096 bytes plus slack; each write index is masked with 4095, so writing
    // wraps around the window.
    byte[] buf = new byte[windowSize + minMatch - 1];
    int totalWritten = 0;

    if (state == 0) {
      // Writing starts at 4096 - 18 = 4078. Match distances are absolute buffer positions, not
      // offsets back from writePos.
      writePos = windowSize - minMatch;
      flags = 0;
    }

    while (true) {
      // Copies one byte of the pending match per pass. Addition binds before &, so (dist +
      // readPos) is masked to the window and a match may reread bytes it has just written. readPos
      // runs 0..count, so count + 1 bytes are copied.
      if (state == 2 && readPos <= count) {
        byte c = buf[dist + readPos & windowSize - 1];
        buf[writePos++] = (byte) c;
        output.write((byte) c);
        size++;
        writePos &= windowSize - 1;
        readPos++;
        totalWritten++;
      } else {
        // flags shifts right once per item. OR-ing 0xFF00 into each fresh flag byte keeps bit 8
        // set for exactly eight shifts, so a new flag byte is read after every eight items.
        if (((flags >>>= 1) & 256) == 0) {
          int flagByte;
          if ((flagByte = input.read()) == -1) {
            break;
          }
          flags = flagByte | 65280;
        }

        // A set flag bit means one literal byte, copied to both the window and the output.
        if ((flags & 1) == 1) {
          int literal;
          if ((literal = input.read()) != -1) {
            buf[writePos++] = (byte) literal;
            writePos &= windowSize - 1;
            output.write((byte) literal);
            size++;
            totalWritten++;
            state = 1;
          } else {
            break;
          }
        } else {
          int lowByte;
          int highByte;
          if ((lowByte = input.read()) != -1 && (highByte = input.read()) != -1) {
            // A clear bit reads two bytes holding a 12-bit position and a 4-bit length. For
            // example, low 0x34 and high 0x5A give dist 0x534 and count 0x0A + 2 = 12, so 13 bytes
            // are copied.
            dist = lowByte | (highByte & 240) << 4;
            count = (highByte & 15) + maxMatch;
            readPos = 0;
            state = 2;
          } else {
            break;
          }
        }
      }
    }

    // End of input is the only exit from the loop; -1 means nothing was written.
    return totalWritten == 0 ? -1 : totalWritten;
  }

  /**
   * A non-null singleFrame becomes the only image and imagePaths is not read. Otherwise each path
   * loads through the shared cache, leaving null for any image that fails. Then the data is loaded
   * and applied.
   */
  public Animation(String[] imagePaths, String dataPath, Image singleFrame) {
    if (singleFrame == null) {
      frames = new Image[imagePaths.length];
      for (int i = 0; i < imagePaths.length; i++) {
        frames[i] = null;
        frames[i] = loadImage(imagePaths[i], "");
      }
    } else {
      frames = new Image[1];
      frames[0] = singleFrame;
    }

    data = loadData(dataPath);
    setData(data);
  }

  /**
   * Stores references to the parsed arrays, so every instance built from the same cached
   * AnimationData shares them. Frame group 0 must exist: its anchor box seeds bounds and
   * startX/startY, and its hit box size seeds curX/curY. Null input changes nothing.
   */
  public void setData(AnimationData animData) {
    if (animData != null) {
      frameCount = animData.spriteSetCount;
      frameIds = animData.spriteSetSizes;
      frameRects = animData.spriteRects;
      groupCount = animData.frameGroupCount;
      frameGroups = animData.frameGroups;
      sequenceCount = animData.sequenceCount;
      sequences = animData.sequences;
      tileWidth = animData.gridWidth;
      tileHeight = animData.gridHeight;

      bounds.x = frameGroups[0].anchorBox.x;
      bounds.y = frameGroups[0].anchorBox.y;
      bounds.width = frameGroups[0].anchorBox.width;
      bounds.height = frameGroups[0].anchorBox.height;
      startX = frameGroups[0].anchorBox.width;
      startY = frameGroups[0].anchorBox.height;
      curX = frameGroups[0].hitBox.width;
      curY = frameGroups[0].hitBox.height;
    }
  }

  /**
   * For each part i of the current group, frameIds[i] picks the image and the row of frameRects,
   * and offsetX[i] picks the rectangle in that row. offsetY[i] and delays[i] give the screen
   * offset from (x, y), and flipFlags[i] is the transform code passed to drawRotatedClipped.
   */
  public void paint(Graphics g, int x, int y) {
    paintCalls++;

    try {
      short frameId;
      short spriteId;
      if (frameGroup != null && frames != null) {
        for (int i = 0; i < frameGroup.count; i++) {
          frameId = frameGroup.frameIds[i];
          spriteId = frameGroup.offsetX[i];

          // For the main player instance, the part using image 0 and sprite 11 is not drawn.
          if (this != GameWorld.mainPlayer || frameId != 0 || spriteId != 11) {
            Rect frameRect = frameRects[frameId][spriteId];
            g.setClip(x + frameGroup.offsetY[i], y + frameGroup.delays[i], frameRect.width, frameRect.height);
            drawRotatedClipped(g, frames[frameId], frameRect.x, frameRect.y, frameRect.width, frameRect.height, frameGroup.flipFlags[i], x + frameGroup.offsetY[i], y + frameGroup.delays[i]);
          }
        }
      }

      // Debug outlines, shifted off-screen
      x += -1000;
      g.setColor(16776960);
      g.drawRect(x + frameGroup.anchorBox.x, y + frameGroup.anchorBox.y, frameGroup.anchorBox.width, frameGroup.anchorBox.height);
      g.setColor(255);
      g.drawRect(cursorX + x, cursorY + y, tileWidth, tileHeight);

      if (frameGroup.hasHitBox) {
        g.setColor(16711680);
        g.drawRect(x + frameGroup.hitBox.x, y + frameGroup.hitBox.y, frameGroup.hitBox.width, frameGroup.hitBox.height);
      }
    } catch (Exception e) {
      System.out.println("Animation  \u7ed8\u5236\u9519\u8bef\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
      e.printStackTrace();
    }
  }

  /**
   * Codes 0 to 3 keep the rectangle upright, and codes 4 to 7 turn it a quarter turn, so the clip
   * swaps width and height. Afterwards the clip is reset to the full screen, dropping any clip the
   * caller had set.
   */
  public static void drawRotatedClipped(Graphics g, Image image, int x, int y, int width, int height, int rotation, int offsetX, int offsetY) {
    if (rotation < 4) {
      g.setClip(offsetX, offsetY, width, height);
      g.clipRect(offsetX, offsetY, width, height);
    } else {
      g.setClip(offsetX, offsetY, height, width);
      g.clipRect(offsetX, offsetY, height, width);
    }

    drawRotated(g, image, x, y, width, height, rotation, offsetX, offsetY, 0);
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  /**
   * Draws the whole sheet, shifted so that only the source rectangle (x, y, width, height) lands
   * at (offsetX, offsetY) after the transform; the caller's clip hides the rest. Nothing is drawn
   * for a null image or when width - x or height - y exceeds the image size.
   */
  public static void drawRotated(Graphics g, Image image, int x, int y, int width, int height, int rotation, int offsetX, int offsetY, int mode) {
    if (image == null || width - x > image.getWidth() || height - y > image.getHeight()) {
      return;
    }

    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    // The last argument takes DirectGraphics codes: 8192 flips horizontally, 16384 flips
    // vertically, 90, 180 and 270 rotate, and 8462 and 8282 add a horizontal flip to 270 and 90. A
    // flip moves the rectangle: on a sheet 64 high, a rectangle at y 10 of height 16 starts at 64
    // - 16 - 10 = 38 after a vertical flip.
    switch (rotation) {
      case 1:
        dg.drawImage(image, offsetX - x, offsetY - (image.getHeight() - height - y), 0, 16384);
        break;
      case 2:
        dg.drawImage(image, offsetX - (image.getWidth() - width - x), offsetY - y, 0, 8192);
        break;
      case 3:
        dg.drawImage(image, offsetX - (image.getWidth() - width - x), offsetY - (image.getHeight() - height - y), 0, 180);
        break;
      case 4:
        dg.drawImage(image, offsetX - y, offsetY - x, 0, 8462);
        break;
      case 5:
        dg.drawImage(image, offsetX - (image.getHeight() - height - y), offsetY - x, 0, 270);
        break;
      case 6:
        dg.drawImage(image, offsetX - y, offsetY - (image.getWidth() - width - x), 0, 90);
        break;
      case 7:
        dg.drawImage(image, offsetX - (image.getHeight() - height - y), offsetY - (image.getWidth() - width - x), 0, 8282);
        break;
      default:
        dg.drawImage(image, offsetX - x, offsetY - y, 0, 0);
    }

    dg = null;
  }

  /**
   * Runs once per tick. It reselects the sequence from sequenceIndex each call and takes the frame
   * group from the sequence entry at frameIndex. An out-of-range group id is caught and leaves the
   * previous group in place.
   */
  public void update() {
    selectSequence(sequenceIndex);
    if (sequence != null) {
      if (frameIndex < sequence.data.length) {
        currentFrameId = sequence.data[frameIndex];
        try {
          frameGroup = frameGroups[currentFrameId];
        } catch (Exception e) {
        }
        frameLimit = sequence.size;
      }

      tickCounter++;
      // With the default ticksPerFrame of 1, the frame advances on every call.
      if (tickCounter % ticksPerFrame == 0) {
        frameIndex++;
        tickCounter = 0;
      }

      // Past the end, loopsLeft -1 restarts at startFrame. Otherwise each end uses one replay, and
      // once none remain frameIndex is held at the sequence size on this and every later call. For
      // example, loopsLeft 1 plays the sequence twice, then holds.
      if (frameIndex >= sequence.size) {
        if (loopsLeft == -1) {
          resetFrame();
        } else {
          loopsLeft--;
          if (loopsLeft < 0) {
            loopsLeft = 0;
            frameIndex = (byte) sequence.size;
          } else {
            resetFrame();
          }
        }
      }
    }
  }

  /**
   * An out-of-range index falls back to sequence 0. frameIndex and the tick count are not reset,
   * so the new sequence continues from the current position.
   */
  public void setSequence(int index) {
    if (index >= 0 && index < sequences.length) {
      sequenceIndex = (byte) index;
    } else {
      sequenceIndex = 0;
    }
    selectSequence(sequenceIndex);
  }

  /**
   * Does nothing while sequences is null; an out-of-range index selects sequence 0.
   */
  public void selectSequence(int index) {
    if (sequences != null) {
      if (index >= 0 && index < sequences.length) {
        sequence = sequences[index];
      } else {
        sequence = sequences[0];
      }
    }
  }

  /**
   * Needs a selected sequence; startFrame is clamped to its size before frameIndex is rewound to
   * it.
   */
  public void resetFrame() {
    if (startFrame >= sequence.size) {
      startFrame = (byte) sequence.size;
    }
    frameIndex = startFrame;
  }

  /**
   * Drops only this instance's references; the static caches keep their images and parsed data.
   */
  public void release() {
    frames = null;
    data = null;
  }
}
