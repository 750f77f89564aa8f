import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The court for the 240x320 screen (Scenery's twin): the opponent, then the table and the net
 * sprite, scrolled by GameScene.cameraX.
 */
public class EffectLayer {
  Image tableImage;
  Animation sprite;

  public EffectLayer() {
    sprite = new Animation(new String[] {"/wang.png"}, "/wang.crd", null);
    try {
      tableImage = Image.createImage("/table.png");
    } catch (IOException e) {
    }
  }

  public void draw(Graphics g) {
    // Drawn before the table, so the table covers anything it overlaps.
    TennisCanvas.instance.aiController.paint(g);
    // Centred on x 168, bottom 16 pixels below y 305.
    g.drawImage(tableImage, 168 - (tableImage.getWidth() >> 1) - GameScene.cameraX, 305 - tableImage.getHeight() + 16, 0);
    sprite.update();
    sprite.paint(g, 162 - GameScene.cameraX, 203 + 3);
  }

  public boolean isActive() {
    return sprite != null;
  }
}
