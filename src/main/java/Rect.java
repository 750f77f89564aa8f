/**
 * A box: top-left corner and size.
 */
public class Rect {
  int x, y, width, height;

  public Rect() {
  }

  public Rect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
