package unnamed;

import javax.microedition.lcdui.Graphics;

public class PlayerSprite extends Sprite {

	public static int weaponSlot = 0;
	private static int[] slotOffsets = new int[] {
		9,  4,  0,  13
	};
	boolean stunned = false;
	int stunTimer = 0;
	private boolean active = true;
	private int velocityX = 0;
	private int lastVelocityX = 0;
	private int velocityY = 0;
	private boolean turning = false;
	private int turnIndex = 0;
	private int cooldown = 0;
	int moveSpeed = 4;

	private int barWidth = 0;

	/**
	 * The first and fifth arguments are ignored. The facing is set before the frame lookup
	 * because that lookup indexes animTable by it.
	 */
	public final void reset(int unusedA, int posX, int altitude, int posY, int unusedB, int maxHealth) {
		this.type = 0;
		this.posX = posX;
		this.height = altitude;
		this.posY = posY;
		this.facing = 2;
		this.spriteWidth = sizeTable[0];
		this.spriteHeight = sizeTable[1];
		this.maxHealth = maxHealth;
		this.setHealth(maxHealth);
		this.setStartFrames(startFrames);
		this.setHitBoxes(hitBoxes);
		this.state = 0;
		this.facing = 2;
		this.setFrame(animIds[0], animTable[0][this.facing]);
		this.active = true;
		this.moveSpeed = 4;
	}

	public final void handleInput() {
		switch (this.action) {
			case 0:
				// Each key check below overwrites the velocity and action of the one before, so
				// when several keys are held the last one checked wins.
				if (TankGame.isKeyHeld(1)) {
					this.velocityX = 0;
					this.velocityY = -this.moveSpeed;
					this.turnIndex = this.findTurnIndex(2, this.facing);
					// When turnTo says yes the sprite enters action 6 to turn toward the new
					// direction instead of moving at once.
					this.turning = this.turnTo(2);
					if (this.turning) {
						this.setAction(6);
					} else {
						this.setAction(1);
						// Each direction moves the tutorial step on by one only from its own step,
						// so the steps must be done in the order right, left, down, up.
						if (TankGame.tutorialStep == 3) {
							TankGame.tutorialTimerActive = 1;
							TankGame.tutorialDelay = 14;
						}
					}
				}
				if (TankGame.isKeyHeld(2)) {
					this.velocityX = 0;
					this.velocityY = this.moveSpeed;
					this.turnIndex = this.findTurnIndex(3, this.facing);
					this.turning = this.turnTo(3);
					if (this.turning) {
						this.setAction(6);
					} else {
						this.setAction(1);
						if (TankGame.tutorialStep == 2) {
							TankGame.tutorialStep = 3;
						}
					}
				}
				if (TankGame.isKeyHeld(4)) {
					this.velocityX = -this.moveSpeed;
					this.velocityY = 0;
					this.turnIndex = this.findTurnIndex(0, this.facing);
					this.turning = this.turnTo(0);
					if (this.turning) {
						this.setAction(6);
					} else {
						this.setAction(1);
						if (TankGame.tutorialStep == 1) {
							TankGame.tutorialStep = 2;
						}
					}
				}
				if (TankGame.isKeyHeld(8)) {
					this.velocityX = this.moveSpeed;
					this.velocityY = 0;
					this.turnIndex = this.findTurnIndex(1, this.facing);
					this.turning = this.turnTo(1);
					if (this.turning) {
						this.setAction(6);
					} else {
						this.setAction(1);
						if (TankGame.tutorialStep == 0) {
							TankGame.tutorialStep = 1;
						}
					}
				}
				// consumeKey is checked first, so the fire key is used up even while the cooldown
				// is still running.
				if (TankGame.consumeKey(16) && this.cooldown == 0) {
					if (weaponSlot != 0) {
						// With weapon slot 0 no shells are ever counted; any other slot spends
						// one shell per shot and switches to the next shell type once its count is zero.
						if (TankGame.shellCounts[weaponSlot] == 0) {
							TankGame.nextShellType();
						} else {
							TankGame.shellCounts[weaponSlot]--;
						}
					}
					this.setAction(2);
					SoundManager.playSoundEffect(2);
					if (TankGame.tutorialStep == 4) {
						TankGame.tutorialTimerActive = 1;
						TankGame.tutorialDelay = 14;
					}
				}
				// Air strikes are only spent once the tutorial is cleared; before that they cost nothing,
				// but airStrikeActive allows only one at a time until the strike clears it.
				if (TankGame.consumeKey(512) && TankGame.airStrikes > 0 && !TankGame.airStrikeActive) {
					if (TankGame.tutorialCleared) {
						TankGame.airStrikes--;
					}
					this.setAction(5);
					SoundManager.playSoundEffect(1);
					if (TankGame.tutorialStep == 6) {
						TankGame.tutorialStep = -1;
						TankGame.tutorialTimerActive = 1;
						TankGame.tutorialDelay = 40;
					}
				}
		}
	}

	private void setAction(int newAction) {
		this.finished = false;
		this.frameIndex = 0;
		this.action = newAction;
		// Actions other than idle, move, fire and special use the turning frames
		if (newAction == 0 || newAction == 2 || newAction == 1 || newAction == 5) {
			// Turning actions draw the frame for turnIndex, the target direction, rather than for
			// the current facing.
			this.setFrame(animIds[this.type], animTable[0][this.facing]);
		} else {
			System.out.println(new StringBuffer().append("trunIndex = ").append(this.turnIndex).toString());
			this.setFrame(animIds[this.type], animTable[0][this.turnIndex]);
		}

		switch (newAction) {
			case 0:
				this.velocityX = 0;
				this.velocityY = 0;
				this.active = true;
				this.setVelocity(0, 0, 0);
				return;
			case 1:
				this.setVelocity(this.velocityX, 0, this.velocityY);
				return;
			case 2:
				// Each pair of upgrade levels takes one tick off the cooldown, so levels 0 and 1
				// both give 12 ticks and level 3 gives 10.
				this.cooldown = 12 - (TankGame.getUpgradeLevel(TankGame.fireRateUpgrade) + 1) / 2;
				int shotSlot;
				if ((shotSlot = TankGame.findFreeSlot(TankGame.shots)) >= 0) {
					// The shot type is the weapon slot's base offset plus the facing direction, so
					// each slot owns a run of consecutive types.
					TankGame.shots[shotSlot].spawn(shotSlot, slotOffsets[weaponSlot] + this.facing, 0, this.posX, this.height, this.posY, this.facing, 0, 8);
				}
				return;
			case 3:
				return;
			case 4:
				this.visible = false;
				this.state = -1;
				// Lives never drop below zero.
				if (TankGame.playerLives > 0) {
					TankGame.playerLives--;
				}

				if (TankGame.effects != null) {
					int effectSlot;
					if ((effectSlot = TankGame.findFreeSlot(TankGame.effects)) != -1) {
						TankGame.effects[effectSlot].setup(effectSlot, 1, 0, 0, this.posX, this.posY);
					}

					if (!TankGame.shaking) {
						TankGame.shakeScreen(2, 2);
					}
				}
				break;
			case 5:
				TankGame.airStrikeActive = true;
				int effectSlot;
				if (TankGame.effects != null && (effectSlot = TankGame.findFreeSlot(TankGame.effects)) != -1) {
					TankGame.effects[effectSlot].setup(effectSlot, 5, 0, 0, this.posX, this.posY);
				}

				return;
			case 6:
				// Clearing queuedAction makes paint drop back to idle once the turn animation has
				// finished.
				this.queuedAction = 0;
				return;
			default:
				System.out.println(new StringBuffer().append("No such Action!!   :").append(newAction).toString());
		}
	}

	/**
	 * A negative index leaves the current frame untouched.
	 */
	public final void setFrame(short[][] frameSet, int index) {
		if (index >= 0) {
			this.currentFrames = frameSet[index];
		}
	}

	public final void update() {
		if (this.pendingHit) {
			// Damage that is pending is only applied after the tutorial is cleared and invincibility is
			// off; the death check and flag reset below run either way.
			if (!TankGame.invincible && TankGame.tutorialCleared) {
				this.applyDamage(this.stats[4]);
				if (!TankGame.shaking) {
					TankGame.shakeScreen(2, 2);
				}
			}

			if (this.health <= 0) {
				this.setAction(4);
				SoundManager.playSoundEffect(0);
			}

			this.pendingHit = false;
		}

		if (this.cooldown > 0) {
			this.cooldown--;
		}

		switch (this.action) {
			case 0:
				return;
			case 1:
				this.height += this.dHeight;
				// Horizontal and vertical steps are checked on their own, so a blocked axis still
				// lets the sprite slide along the other.
				if (TankGame.canPlace(this.posX, this.dx)) {
					this.posX += this.dx;
				}

				if (TankGame.isInBounds(this.posY + this.dy)) {
					this.posY += this.dy;
				}

				return;
			case 4:
				resetScreen();
				break;
			case 6:
			default:
		}
	}

	private static void resetScreen() {
		try {
			TankGame.respawnPlayer(80, 0, 320);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void resetPending(int unused) {
		this.queuedAction = 0;
	}

	public final void paint(Graphics graphics) {
		// The clip is reset to the full 240x320 screen before drawing.
		graphics.setClip(0, 0, 240, 320);
		this.drawSprite(graphics, 0);
		int[] collision;
		if ((collision = this.getHitBox()) != null) {
			graphics.setColor(0);
		}

		// Once the current animation has finished, an active sprite starts any queued action, or
		// goes back to idle.
		if (this.isReady()) {
			if (this.active) {
				if (this.queuedAction != 0) {
					this.setAction(this.queuedAction);
					this.queuedAction = 0;
				} else {
					this.setAction(0);
				}
			}
		}

		// Health bar above the sprite
		graphics.setColor(0);
		graphics.drawLine(this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight - 3, this.posX + this.spriteWidth / 2, this.posY - this.spriteHeight - 3);
		graphics.setColor(16515849);
		// Bar length is scaled to the sprite width, so half health draws half the width. This
		// divides by maxHealth, which must not be zero.
		this.barWidth = this.health * this.spriteWidth / this.maxHealth;
		graphics.drawLine(this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight - 3, this.posX - this.spriteWidth / 2 + this.barWidth, this.posY - this.spriteHeight - 3);
	}

	public static boolean isEnabled() {
		return true;
	}

}
