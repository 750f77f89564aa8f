/*
 * Parses the binary animation format into the tables that Animation uses. These are sprite
 * rectangles grouped by image, frame groups made of positioned parts with hit and anchor boxes,
 * and sequences of frame group ids. DataInputStream reads every field big-endian in one fixed
 * order. A read failure is caught, leaving the object partly filled.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class AnimationData {
  int frameGroupCount;
  int sequenceCount;
  int gridWidth;
  int gridHeight;
  int spriteSetCount;
  short[] spriteSetSizes;
  Rect[][] spriteRects;
  FrameGroup[] frameGroups;
  ShortStore[] sequences;

  public AnimationData() {
  }

  /**
   * Layout begins with a byte set count and, for each set, a short rectangle count followed by
   * four shorts (x, y, width, height) per rectangle. readByte is signed, so a byte count only
   * yields arrays for values from 0 to 127.
   */
  public AnimationData(byte[] data) {
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);

      spriteSetCount = dis.readByte();
      spriteSetSizes = new short[spriteSetCount];
      spriteRects = new Rect[spriteSetCount][];

      for (int i = 0; i < spriteSetCount; i++) {
        spriteSetSizes[i] = dis.readShort();
        spriteRects[i] = new Rect[spriteSetSizes[i]];

        for (int j = 0; j < spriteSetSizes[i]; j++) {
          spriteRects[i][j] = new Rect();
          spriteRects[i][j].x = dis.readShort();
          spriteRects[i][j].y = dis.readShort();
          spriteRects[i][j].width = dis.readShort();
          spriteRects[i][j].height = dis.readShort();
        }
      }

      frameGroupCount = dis.readShort();
      frameGroups = new FrameGroup[frameGroupCount];

      // Each group holds a byte part count, then for each part a byte image id, a short sprite
      // index, a byte transform and short x and y offsets, 8 bytes in all. Next comes a boolean
      // with an optional hit box, then the anchor box, which is always present.
      for (int i = 0; i < frameGroupCount; i++) {
        byte groupSize = dis.readByte();
        frameGroups[i] = new FrameGroup(groupSize);

        FrameGroup group = frameGroups[i];
        for (int j = 0; j < group.count; j++) {
          group.frameIds[j] = dis.readByte();
          group.offsetX[j] = dis.readShort();
          group.flipFlags[j] = dis.readByte();
          group.offsetY[j] = dis.readShort();
          group.delays[j] = dis.readShort();
        }

        group.hasHitBox = dis.readBoolean();
        if (group.hasHitBox) {
          group.hitBox.x = dis.readShort();
          group.hitBox.y = dis.readShort();
          group.hitBox.width = dis.readShort();
          group.hitBox.height = dis.readShort();
        }

        group.anchorBox.x = dis.readShort();
        group.anchorBox.y = dis.readShort();
        group.anchorBox.width = dis.readShort();
        group.anchorBox.height = dis.readShort();
      }

      // Two signed bytes give the grid cell size. Then comes a short sequence count; each sequence
      // has a byte length, that many shorts of frame group ids, a byte count and a boolean flag.
      gridWidth = dis.readByte();
      gridHeight = dis.readByte();

      sequenceCount = dis.readShort();
      sequences = new ShortStore[sequenceCount];

      for (int i = 0; i < sequenceCount; i++) {
        byte sequenceSize = dis.readByte();
        sequences[i] = new ShortStore(sequenceSize);

        ShortStore sequence = sequences[i];
        for (int j = 0; j < sequence.size; j++) {
          sequence.data[j] = dis.readShort();
        }

        sequence.count = dis.readByte();
        sequence.dirty = dis.readBoolean();
      }

      dis.close();
      bais.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
