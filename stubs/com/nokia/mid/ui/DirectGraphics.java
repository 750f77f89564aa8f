/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only drawImage, which
 * draws the whole image with the MIDP 2.0 transform that matches the manipulation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
  private final Graphics graphics;

  DirectGraphics(Graphics graphics) {
    this.graphics = graphics;
  }

  public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
    int transform;
    switch (manipulation) {
      case 16384: transform = Sprite.TRANS_MIRROR_ROT180; break;
      case 8192: transform = Sprite.TRANS_MIRROR; break;
      case 180: transform = Sprite.TRANS_ROT180; break;
      case 8462: transform = Sprite.TRANS_MIRROR_ROT270; break;
      case 270: transform = Sprite.TRANS_ROT90; break;
      case 90: transform = Sprite.TRANS_ROT270; break;
      case 8282: transform = Sprite.TRANS_MIRROR_ROT90; break;
      default: transform = Sprite.TRANS_NONE;
    }
    graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
  }
}
