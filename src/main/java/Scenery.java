/*
 * Holds scenery images and an animated sprite, and paints them in order each frame: the lamp if
 * loaded, the AI controller's own paint, the table, then the sprite. Positions are given in a 240
 * by 320 layout, passed to scaleRound with the screen size, and shifted left by the player's
 * cameraX so the scene scrolls with the camera.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Scenery Class
public class Scenery {
	Image lampImage;
	Image tableImage;
	Animation sprite;

	private String[] bedImagePaths = { "/cama.png" };
	private String[] lightImagePaths = { "/light.png" };
	String[] tableImagePaths = { "/table.png" };
	private String[] table2ImagePaths = { "/table2.png" };
	private String[] wangImagePaths = { "/wang.png" };
	private String[] lightImagePaths2 = { "/light.png" };
	private String[] bijiImagePaths = { "/biji.png" };
	private String[] haiouImagePaths = { "/haiou.png" };
	private String[] crdPaths = { "/cama.crd", "/light.crd", "/wang.crd",
			"/light.crd", "/table.crd", "/chuan.crd", "/biji.crd", "/haiou.crd" };

	public Scenery() {
		// The sprite uses the wang image with crdPaths[2], "/wang.crd".
		sprite = new Animation(wangImagePaths, crdPaths[2], null);

		try {
			tableImage = Image.createImage("/table.png");

		} catch (IOException e) {
			// A failed load leaves tableImage null after printing the trace.
			e.printStackTrace();
		}

	}

	public void paint(Graphics g) {
		if (lampImage != null) {
			g.drawImage(lampImage, 280 - PingPongCanvas.instance.player.cameraX, 50, 0);
		}

		if (!PingPongCanvas.instance.player.showDialog
				&& TableTennisScreen.state != 108
				&& TableTennisScreen.state != 107
				&& PingPongCanvas.gameState == 103) {

		}

		PingPongCanvas.instance.aiController.paint(g);
		// Centers the table on layout x 168 by subtracting half its width, and places its bottom
		// 16 pixels below layout y 305.
		g.drawImage(tableImage, (PingPongCanvas.instance.scaleRound(168, 240, PingPongCanvas.screenWidth) - (tableImage
				.getWidth() >> 1))
				- PingPongCanvas.instance.player.cameraX, PingPongCanvas.instance.scaleRound(305, 320,
				PingPongCanvas.screenHeight)
				- tableImage.getHeight() + 16, 0);

		// Update is called once per paint, so the sprite advances once per painted frame.
		sprite.update();
		sprite.paint(g, PingPongCanvas.instance.scaleRound(162, 240, PingPongCanvas.screenWidth)
				- PingPongCanvas.instance.player.cameraX, PingPongCanvas.instance.scaleRound(203, 320, PingPongCanvas.screenHeight) + 3);
	}
}
