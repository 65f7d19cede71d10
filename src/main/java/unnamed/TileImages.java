package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The building images: 0..12 the pieces that Building rows repeat, 13..17 the fortress pieces that
 * StageRenderer draws.
 */
public class TileImages {
	static Image[] images = new Image[18];

	/**
	 * Loads /building/0.png to /building/17.png, one image for each entry of Building.tileIndices.
	 */
	static void loadTiles() {
		// Images already loaded are kept.
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				images[i] = GraphicsUtil.loadImage("/building/" + i + ".png");
			}
		}
	}
}
