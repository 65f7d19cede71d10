package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A building or wall piece of the stage (TankGame.buildings): a row of equal tiles standing on its
 * foot line posY. Type 9 is an explosive barrel, 10 the base, 11 and 12 cover drawn over the tanks.
 */
public class Building extends SaveGame {
	/**
	 * Buildings of each stage, [map type][sceneId]: {x tile, y, extra tiles, image, type} per
	 * building. Every stage has one base, clear of the player's start, the gates and the fortress.
	 */
	static int[][][] buildingLayouts = {
		{
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 1, 304, 1, 5, 11, 13, 304, 0, 3, 1},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 13, 304, 0, 4, 9, 2, 160, 2, 1, 0, 11, 160, 1, 2, 2},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 13, 304, 0, 3, 1},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 1, 304, 1, 5, 11, 13, 304, 0, 4, 9, 2, 160, 2, 1, 0, 11, 160, 1, 2, 2, 7, 112, 0, 4, 9},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 13, 304, 0, 3, 1},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 13, 304, 0, 4, 9, 2, 160, 2, 1, 0, 11, 160, 1, 2, 2, 7, 112, 0, 4, 9, 4, 224, 0, 6, 12, 10, 224, 2, 1, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 1, 304, 1, 5, 11, 13, 304, 0, 3, 1},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 13, 304, 0, 4, 9, 2, 160, 2, 1, 0, 11, 160, 1, 2, 2, 7, 112, 0, 4, 9, 4, 224, 0, 6, 12, 10, 224, 2, 1, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 13, 304, 0, 3, 1, 2, 160, 1, 1, 0, 11, 160, 1, 2, 2, 7, 112, 1, 3, 1, 4, 224, 0, 6, 12, 10, 224, 2, 1, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 1, 0, 1, 304, 1, 5, 11, 13, 304, 0, 4, 9, 2, 160, 2, 1, 0, 11, 160, 1, 2, 2, 7, 112, 0, 4, 9, 4, 224, 0, 6, 12, 10, 224, 2, 1, 0}
		},
		{
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 1, 304, 1, 9, 12, 13, 304, 0, 3, 1, 2, 160, 1, 7, 0, 11, 160, 1, 8, 2},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 13, 304, 0, 4, 9, 2, 160, 2, 7, 0, 11, 160, 1, 8, 2},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 13, 304, 0, 3, 1, 2, 160, 1, 7, 0, 11, 160, 1, 8, 2},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 1, 304, 1, 9, 12, 13, 304, 0, 4, 9, 2, 160, 2, 7, 0, 11, 160, 1, 8, 2, 7, 112, 0, 4, 9},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 13, 304, 0, 3, 1, 2, 160, 1, 7, 0, 11, 160, 1, 8, 2, 7, 112, 1, 3, 1},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 13, 304, 0, 4, 9, 2, 160, 2, 7, 0, 11, 160, 1, 8, 2, 7, 112, 0, 4, 9, 4, 224, 0, 9, 12, 10, 224, 2, 7, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 1, 304, 1, 9, 12, 13, 304, 0, 3, 1, 2, 160, 1, 7, 0, 11, 160, 1, 8, 2, 7, 112, 1, 3, 1, 4, 224, 0, 9, 12, 10, 224, 2, 7, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 13, 304, 0, 4, 9, 2, 160, 2, 7, 0, 11, 160, 1, 8, 2, 7, 112, 0, 4, 9, 4, 224, 0, 9, 12, 10, 224, 2, 7, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 13, 304, 0, 3, 1, 2, 160, 1, 7, 0, 11, 160, 1, 8, 2, 7, 112, 1, 3, 1, 4, 224, 0, 9, 12, 10, 224, 2, 7, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 7, 0, 1, 304, 1, 9, 12, 13, 304, 0, 4, 9, 2, 160, 2, 7, 0, 11, 160, 1, 8, 2, 7, 112, 0, 4, 9, 4, 224, 0, 9, 12, 10, 224, 2, 7, 0}
		},
		{
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 1, 304, 1, 12, 11, 13, 304, 0, 3, 1, 2, 160, 1, 10, 0, 11, 160, 1, 11, 2},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 13, 304, 0, 4, 9, 2, 160, 2, 10, 0, 11, 160, 1, 11, 2},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 13, 304, 0, 3, 1, 2, 160, 1, 10, 0, 11, 160, 1, 11, 2},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 1, 304, 1, 12, 11, 13, 304, 0, 4, 9, 2, 160, 2, 10, 0, 11, 160, 1, 11, 2, 7, 112, 0, 4, 9},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 13, 304, 0, 3, 1, 2, 160, 1, 10, 0, 11, 160, 1, 11, 2, 7, 112, 1, 3, 1},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 13, 304, 0, 4, 9, 2, 160, 2, 10, 0, 11, 160, 1, 11, 2, 7, 112, 0, 4, 9, 4, 224, 0, 12, 11, 10, 224, 2, 10, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 1, 304, 1, 12, 11, 13, 304, 0, 3, 1, 2, 160, 1, 10, 0, 11, 160, 1, 11, 2, 7, 112, 1, 3, 1, 4, 224, 0, 12, 11, 10, 224, 2, 10, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 13, 304, 0, 4, 9, 2, 160, 2, 10, 0, 11, 160, 1, 11, 2, 7, 112, 0, 4, 9, 4, 224, 0, 12, 11, 10, 224, 2, 10, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 13, 304, 0, 3, 1, 2, 160, 1, 10, 0, 11, 160, 1, 11, 2, 7, 112, 1, 3, 1, 4, 224, 0, 12, 11, 10, 224, 2, 10, 0},
			{7, 320, 1, 0, 10, 6, 288, 3, 10, 0, 1, 304, 1, 12, 11, 13, 304, 0, 4, 9, 2, 160, 2, 10, 0, 11, 160, 1, 11, 2, 7, 112, 0, 4, 9, 4, 224, 0, 12, 11, 10, 224, 2, 10, 0}
		}
	};
	/** Tile class of each image; -1 marks cover that neither blocks nor takes hits. */
	static int[] tileIndices = {0, 1, 2, 3, 4, -1, -1, 7, 8, -1, 10, 11, -1, 13, 14, 15, 16, 17};
	// Health of each type: 0 wall, 1 crate, 2 steel, 9 barrel, 10 base, 11 and 12 cover.
	private static int[] healthTable = {300, 100, 1500, 300, 300, 300, 300, 300, 300, 1, 500, 200, 200};
	int health;
	int depth;
	private int tileIndex;
	private int width;
	private Image image;
	private boolean hit;

	public Building() {
		// A new entry starts free, so isActive is false until setup takes it.
		state = -1;
	}

	/** x is the centre of the first tile, width the row's width in pixels. */
	public final void setup(int slot, int tileIndex, int type, int unused, int x, int y, int width, int unusedFrames, Image image) {
		this.state = 0;
		this.slot = slot;
		this.tileIndex = tileIndex;
		this.type = type;
		this.posX = x;
		this.posY = y;
		// Paint order follows the foot line, as it does for shots.
		this.depth = y;
		this.width = width;
		this.image = image;
		// The type's table value; for the base that is 500, without the upgrade bonus that
		// getMaxHealth adds.
		this.health = healthTable[type];
		// The direction handed on to the splash of a barrel; buildings face none.
		this.direction = 0;
		this.hit = false;
	}

	public final boolean isActive() {
		return state != -1;
	}

	public final int tileIndex() {
		return this.tileIndex;
	}

	/** The base's maximum grows by 500 per level of upgrade 4. */
	public final int getMaxHealth() {
		if (this.type == 10) {
			// Example: upgrade level 2 gives 500 + 2 * 500 = 1500.
			return healthTable[10] + TankGame.getUpgradeLevel(TankGame.baseHealthUpgrade) * 500;
		}
		return healthTable[this.type];
	}

	/** {x, y, w, h} of the row, standing on posY. */
	public final int[] getBox() {
		int h = this.image.getHeight();
		// The row starts 8 pixels left of posX. Example: posX 104, posY 288, a 16-pixel-high image
		// and width 64 give {96, 272, 64, 16}.
		return new int[] {this.posX - 8, this.posY - h, this.width, h};
	}

	public final void applyDamage(int damage) {
		this.health -= damage;
		// Health never goes below 0, so an overkill still reads 0.
		if (this.health < 0) {
			this.health = 0;
		}
	}

	public final void setHit(boolean hit) {
		this.hit = hit;
	}

	/**
	 * A hit on the base flashes the screen's edges red and shows its health bar. A destroyed
	 * building explodes, may leave a pickup and is freed; the base stays, and TankGame ends the
	 * stage when its health is 0.
	 */
	public final void update() {
		if (this.hit) {
			// Cleared first, so one hit flashes and shows the bar once.
			this.hit = false;
			if (this.type == 10) {
				TankGame.flashing = true;
				TankGame.showHpBar();
			}
		}
		// The base is never freed here; its 0 health is left for TankGame to act on.
		if (this.health <= 0 && this.type != 10) {
			int slot;
			if ((slot = TankGame.findFreeSlot(TankGame.effects)) != -1) {
				// The explosion is centred on the row: posX - 8 + width / 2, for example 96 + 32 =
				// 128 for the 64-wide wall at 104.
				TankGame.effects[slot].setup(slot, 1, 0, 0, this.posX - 8 + this.width / 2, this.posY);
			}
			SoundManager.playSoundEffect(0);
			// A shake that is already running is not restarted.
			if (!TankGame.shaking) {
				TankGame.shakeScreen(2, 2);
			}
			// A pickup needs both a roll above 60 and a free pickup slot; otherwise none is made.
			if (GraphicsUtil.randomInt(100) > 60 && (slot = TankGame.findFreeSlot(TankGame.pickups)) != -1) {
				TankGame.pickups[slot].init(slot, GraphicsUtil.randomInt(11), this.posX, 0, this.posY);
			}
			// The effect and pickup above have already read the position; from here on, isActive
			// is false.
			state = -1;
		}
	}

	/** Repeats the image across the row. */
	public final void paint(Graphics g) {
		// The clip is reset to the whole 240x320 screen so that a clip left by earlier drawing
		// cannot cut the row.
		g.setClip(0, 0, 240, 320);
		// A width that is not a multiple of the image width draws a last image past the row's end.
		for (int x = 0; x < this.width; x += this.image.getWidth()) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT: the image's top sits one image height
			// above the foot line, lifted by the shake offset.
			g.drawImage(this.image, this.posX - 8 + x, this.posY - this.image.getHeight() - TankGame.shakeOffset, 20);
		}
	}

	/** A hit needs no more than the building's own update. */
	static void refresh() {
	}
}
