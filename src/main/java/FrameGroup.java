/**
 * Holds one frame as count parallel arrays with one slot per drawn part, plus hit and anchor boxes
 * whose defaults the parser overwrites; hasHitBox starts false.
 */
public class FrameGroup {
  int count;
  short[] frameIds;
  short[] offsetX;
  short[] flipFlags;
  short[] offsetY;
  short[] delays;
  public Rect hitBox;
  public Rect anchorBox;
  public boolean hasHitBox;

  public FrameGroup(int frameCount) {
    count = frameCount;
    frameIds = new short[frameCount];
    offsetX = new short[frameCount];
    flipFlags = new short[frameCount];
    offsetY = new short[frameCount];
    delays = new short[frameCount];
    hitBox = new Rect(0, -20, 15, 15);
    anchorBox = new Rect(-3, -25, 20, 20);
    hasHitBox = false;
  }
}
