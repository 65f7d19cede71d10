package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tank: the base of the enemy tanks (Enemy) and of the player's tank (PlayerSprite). posX is the
 * centre, posY the foot line and depth, height the altitude (0 on the ground). Facings and turns are
 * 0 left, 1 right, 2 up, 3 down. Type 0 is the player, types 1..7 the enemies; every per-type table
 * below is indexed by it.
 */
public class Sprite extends SaveGame {
	/** Enemy groups of each stage, [scene][sceneId]: {enemy type, count, 0, 0} per group. */
	static int[][][] levelLayouts = {
		{{1, 4, 0, 0}, {1, 4, 0, 0}, {1, 5, 0, 0}, {1, 5, 0, 0, 2, 2, 0, 0}, {1, 6, 0, 0, 2, 2, 0, 0}, {1, 6, 0, 0, 2, 2, 0, 0}, {1, 7, 0, 0, 2, 3, 0, 0}, {1, 7, 0, 0, 2, 3, 0, 0}, {1, 8, 0, 0, 2, 3, 0, 0}, {1, 8, 0, 0, 2, 4, 0, 0, 3, 2, 0, 0}},
		{{2, 5, 0, 0}, {2, 5, 0, 0}, {2, 6, 0, 0}, {2, 6, 0, 0, 3, 2, 0, 0}, {2, 7, 0, 0, 3, 2, 0, 0}, {2, 7, 0, 0, 3, 2, 0, 0}, {2, 8, 0, 0, 3, 3, 0, 0}, {2, 8, 0, 0, 3, 3, 0, 0}, {2, 9, 0, 0, 3, 3, 0, 0}, {2, 9, 0, 0, 3, 4, 0, 0, 4, 2, 0, 0}},
		{{3, 6, 0, 0}, {3, 6, 0, 0}, {3, 7, 0, 0}, {3, 7, 0, 0, 4, 2, 0, 0}, {3, 8, 0, 0, 4, 2, 0, 0}, {3, 8, 0, 0, 4, 2, 0, 0}, {3, 9, 0, 0, 4, 3, 0, 0}, {3, 9, 0, 0, 4, 3, 0, 0}, {3, 10, 0, 0, 4, 3, 0, 0}, {3, 10, 0, 0, 4, 4, 0, 0, 5, 2, 0, 0}},
		{{4, 7, 0, 0}, {4, 7, 0, 0}, {4, 8, 0, 0}, {4, 8, 0, 0, 5, 2, 0, 0}, {4, 9, 0, 0, 5, 2, 0, 0}, {4, 9, 0, 0, 5, 2, 0, 0}, {4, 10, 0, 0, 5, 3, 0, 0}, {4, 10, 0, 0, 5, 3, 0, 0}, {4, 11, 0, 0, 5, 3, 0, 0}, {4, 11, 0, 0, 5, 4, 0, 0, 6, 2, 0, 0}},
		{{5, 8, 0, 0}, {5, 8, 0, 0}, {5, 9, 0, 0}, {5, 9, 0, 0, 6, 2, 0, 0}, {5, 10, 0, 0, 6, 2, 0, 0}, {5, 10, 0, 0, 6, 2, 0, 0}, {5, 11, 0, 0, 6, 3, 0, 0}, {5, 11, 0, 0, 6, 3, 0, 0}, {5, 12, 0, 0, 6, 3, 0, 0}, {5, 12, 0, 0, 6, 4, 0, 0, 7, 2, 0, 0}},
		{{6, 9, 0, 0}, {6, 9, 0, 0}, {6, 10, 0, 0}, {6, 10, 0, 0, 7, 2, 0, 0}, {6, 11, 0, 0, 7, 2, 0, 0}, {6, 11, 0, 0, 7, 2, 0, 0}, {6, 12, 0, 0, 7, 3, 0, 0}, {6, 12, 0, 0, 7, 3, 0, 0}, {6, 13, 0, 0, 7, 3, 0, 0}, {6, 13, 0, 0, 7, 4, 0, 0, 7, 2, 0, 0}}
	};
	/** Width and height of each type, {w, h} pairs. */
	static int[] sizeTable = {16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16};
	/** Sequence of each facing (0..3) and of each turn, which shows the new facing. */
	static int[][] animTable = {{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}};
	/** AI behaviour 0..3 of each enemy type. */
	static int[] behaviors = {0, 0, 0, 1, 2, 1, 3, 2};
	// Loaded by loadFrames from /res/data/tank, per type: the clip rects {x, y, w, h} of its image,
	// the frames as parts {image, +-rect (1-based, negative mirrors), dx, dy}, the sequences of
	// frame ids, and the body box {dx, dy, w, h} from (posX, posY + height).
	private static short[][][] clipRects;
	static short[][][] startFrames;
	static short[][][] animIds;
	static int[][] hitBoxes;
	private static Image[] images = new Image[8];

	int action;
	int facing;
	int spriteWidth;
	int spriteHeight;
	int maxHealth;
	int health;
	int queuedAction;
	int prevX;
	int prevY;
	boolean visible;
	boolean finished;
	boolean pendingHit;
	// Index 4 holds the damage of the pending hit.
	int[] stats = new int[5];
	short[] currentFrames;
	private short[][] frames;
	private int[] hitBox;
	// The player's coins, kept across resets.
	private int money;

	public static void loadFrames() {
		try {
			// The four tables are read in the file's order; the file and this order must change
			// together.
			DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/tank"));
			clipRects = readTable(is);
			startFrames = readTable(is);
			animIds = readTable(is);
			// hitBoxes has two levels of ints, unlike the three-level short tables that readTable
			// reads.
			hitBoxes = new int[is.readInt()][];
			for (int t = 0; t < hitBoxes.length; t++) {
				hitBoxes[t] = new int[is.readInt()];
				for (int k = 0; k < hitBoxes[t].length; k++) {
					hitBoxes[t][k] = is.readInt();
				}
			}
			is.close();
		} catch (Exception e) {
			System.out.println("load tank data error " + e);
		}
	}

	private static short[][][] readTable(DataInputStream is) throws IOException {
		// Every level is preceded by its length as an int, and the values are shorts.
		short[][][] table = new short[is.readInt()][][];
		for (int m = 0; m < table.length; m++) {
			table[m] = new short[is.readInt()][];
			for (int i = 0; i < table[m].length; i++) {
				table[m][i] = new short[is.readInt()];
				for (int j = 0; j < table[m][i].length; j++) {
					table[m][i][j] = is.readShort();
				}
			}
		}
		return table;
	}

	public static void loadSprites() {
		// Images already loaded are kept.
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				images[i] = GraphicsUtil.loadImage("/sprite/" + i + ".png");
			}
		}
	}

	final void setHealth(int health) {
		this.health = health;
	}

	final int getMaxHealth() {
		return this.maxHealth;
	}

	final void setStartFrames(short[][][] table) {
		// Indexed by this.type, so the type must be set before this call.
		this.frames = table[this.type];
	}

	final void setHitBoxes(int[][] table) {
		this.hitBox = table[this.type];
	}

	final void setVelocity(int dx, int dHeight, int dy) {
		this.dx = dx;
		this.dHeight = dHeight;
		this.dy = dy;
	}

	/** A negative index keeps the current sequence. */
	final void setAnimation(short[][] sequences, int index) {
		if (index >= 0) {
			this.currentFrames = sequences[index];
		}
	}

	/** The turn sequence's index in this type's animTable row: the new facing, which a turn shows. */
	final int findTurnIndex(int newFacing, int oldFacing) {
		// oldFacing has no effect on the result.
		return newFacing;
	}

	/** Turns to the new facing; false when already facing it. */
	final boolean turnTo(int newFacing) {
		if (this.facing == newFacing) {
			return false;
		}
		this.facing = newFacing;
		return true;
	}

	public void resetPending(int unused) {
		// Only the queued action is cleared; the argument is ignored.
		this.queuedAction = 0;
	}

	final void setPendingDamage(int damage) {
		this.stats[4] = damage;
	}

	final void setHit(boolean hit) {
		this.pendingHit = hit;
	}

	final void applyDamage(int damage) {
		this.health -= damage;
	}

	final boolean isAlive() {
		return this.state != -1;
	}

	/** True once the last frame of the current sequence has been drawn. */
	final boolean isReady() {
		// A freed tank is never ready, even if its last frame was drawn.
		return this.finished && this.state != -1;
	}

	/** {left, top, w, h, depth} of the tank's body; null while the entry is free. */
	final int[] getHitBox() {
		if (this.state == -1) {
			return null;
		}
		// Depth is posY, so altitude does not change paint order.
		return new int[] {this.posX + this.hitBox[0], this.posY + this.height + this.hitBox[1], this.hitBox[2], this.hitBox[3], this.posY};
	}

	final int getMoney() {
		return this.money;
	}

	final void setMoney(int money) {
		this.money = money;
	}

	/**
	 * Draws the current frame. In mode 0 the frame counter is advanced here during play; in mode 1
	 * the caller advances it.
	 */
	final void drawSprite(Graphics g, int mode) {
		// Clamped, so a counter past the end keeps showing the last frame.
		int i = Math.max(0, Math.min(this.frameIndex, this.currentFrames.length - 1));
		short[] parts = this.frames[this.currentFrames[i]];
		// Each part takes four shorts, so parts.length >> 2 is the number of parts; leftover
		// shorts are ignored.
		for (int k = 0; k < parts.length >> 2; k++) {
			short rect = parts[(k << 2) + 1];
			Image image = images[parts[k << 2]];
			if (image != null) {
				// rect is 1-based and its sign selects mirroring: -3 draws clip rect 2 mirrored.
				GraphicsUtil.drawClippedShort(g, clipRects[this.type][Math.abs(rect) - 1], this.posX + parts[(k << 2) + 2], this.posY + this.height + parts[(k << 2) + 3] - TankGame.shakeOffset, rect < 0 ? 1 : 0, image);
			}
		}
		if (i == this.currentFrames.length - 1) {
			// Nothing here clears finished once it is set.
			this.finished = true;
		}
		// While play is paused (gameActive false), the frame stays where it is.
		if (mode == 0 && TankGame.gameActive) {
			this.frameIndex++;
		}
	}
}
