package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A shot or an explosion (TankGame.shots). Types 0-3 armour-piercing, 4-7 EMP, 9-12 normal and
 * 13-16 hellfire shells fly in their direction (type = base + direction 0 left, 1 right, 2 up,
 * 3 down); 8 (splash) and 17 (air-strike bomb) stay put and end by themselves. Side 0 shots are the
 * player's, side 1 the enemies'.
 */
public class Cache extends SaveGame {
	private static Image[] images = new Image[18];
	private static int[] damage = {50, 50, 50, 50, 60, 60, 60, 60, 40, 100, 100, 100, 100, 120, 120, 120, 120, 150};
	// Box edge of each type, centred on posX and standing on the ground point.
	private static int[] size = {6, 6, 6, 6, 10, 10, 10, 10, 32, 8, 8, 8, 8, 10, 10, 10, 10, 40};
	int side;
	int depth;
	private int speed;
	private int age;

	public Cache() {
		// A new entry starts free until spawn takes it.
		state = -1;
	}

	public final void spawn(int slot, int type, int unused, int x, int height, int y, int direction, int side, int speed) {
		this.state = 0;
		this.slot = slot;
		this.type = type;
		this.posX = x;
		this.height = height;
		this.posY = y;
		this.depth = y;
		this.direction = direction;
		this.side = side;
		this.speed = speed;
		this.age = 0;
	}

	public final boolean isActive() {
		return state != -1;
	}

	public final void update() {
		if (this.type == 8 || this.type == 17) {
			// A splash lasts 6 ticks and a bomb 8.
			if (++this.age >= (this.type == 8 ? 6 : 8)) {
				state = -1;
			}
			return;
		}
		switch (this.direction) {
			case 0:
				this.posX -= this.speed;
				break;
			case 1:
				this.posX += this.speed;
				break;
			case 2:
				this.posY -= this.speed;
				break;
			case 3:
				this.posY += this.speed;
				break;
		}
		// depth follows posY, so vertical shots change paint order while they fly.
		this.depth = this.posY;
		// A shot that leaves the field is gone.
		if (this.posX < 0 || this.posX > 240 || this.posY < 0 || this.posY > 320) {
			state = -1;
		}
	}

	/** The hit box {x, y, w, h}; null when free, and for explosions after their first two ticks. */
	public final int[] getBox() {
		if (state == -1 || (this.type == 8 || this.type == 17) && this.age >= 2) {
			return null;
		}
		int s = size[this.type];
		// Example: a type 9 shell (size 8) at posX 160, posY 310 and height 0 gives {156, 302, 8,
		// 8}.
		return new int[] {this.posX - s / 2, this.posY + this.height - s, s, s};
	}

	/** A hit leaves the shot as it is: Hud ends the kinds that stop at a target with end(). */
	public final void setHit(boolean hit) {
	}

	/** The damage: player shots grow with the attack upgrade (0), enemy shots with the scene. */
	public final int getDamage() {
		if (state == -1) {
			return 0;
		}
		if (this.side == 0) {
			// Example: a type 9 shell at attack level 2 deals 100 + 40 = 140.
			return damage[this.type] + 20 * TankGame.getUpgradeLevel(0);
		}
		// Halved, then scaled by the scene: type 9 deals 100 / 2 * 1 = 50 in scene 0 and 150 in
		// scene 2.
		return damage[this.type] / 2 * (TankGame.scene + 1);
	}

	public final void end() {
		state = -1;
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (images[this.type] != null) {
			// The image stands on the ground point, raised by height.
			g.drawImage(images[this.type], this.posX, this.posY + this.height - TankGame.shakeOffset, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	public static void load() {
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				images[i] = GraphicsUtil.loadImage("/bullet/" + i + ".png");
			}
		}
	}
}
