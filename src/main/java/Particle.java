import javax.microedition.lcdui.Graphics;

/**
 * One falling dot (types 0-2) or streak (types 3 and up) of the celebration effects. It goes
 * inactive once it falls below the 240x320 screen.
 */
public class Particle {
  static final int[] colors = {0xFFFFFF, 0xFFFF00, 0xFF4040};
  boolean active;
  int type;
  int x;
  int y;
  int speed;

  public void spawn(int type, int x, int y, int speed) {
    this.type = type;
    this.x = x;
    this.y = y;
    this.speed = speed;
    active = true;
  }

  public void update() {
    y += speed;
    if (y >= 320) {
      active = false;
    }
  }

  public void draw(Graphics g) {
    if (active) {
      g.setColor(colors[type % 3]);
      if (type < 3) {
        g.fillRect(x, y, 2, 2);
      } else {
        g.drawLine(x, y, x, y + 6);
      }
    }
  }
}
