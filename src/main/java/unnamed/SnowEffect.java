/*
 * Animates a snowfall overlay of 60 particles held in static parallel arrays. initParticles must
 * run before drawParticles, which both moves and draws every flake on each call. A shared drift
 * value, re-rolled whenever its countdown runs out, pushes all flakes sideways, while each flake's
 * own horizontal speed wanders at random.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class SnowEffect {

	private static int screenWidth = 240;
	private static int screenHeight = 320;
	private static int particleCount = 60;
	private static int drift = 0;
	private static int driftTimer = 0;
	private static int[] xPositions = null;
	private static int[] yPositions = null;
	private static byte[] ySpeeds = null;
	private static byte[] xSpeeds = null;
	private static int[] sizes = null;
	private static final Random random = new Random();

	static {
		new Random(System.currentTimeMillis());
	}

	public static void initParticles(int unused) {
		drift = 0;
		driftTimer = 0;
		xPositions = new int[60];
		yPositions = new int[60];
		ySpeeds = new byte[60];
		xSpeeds = new byte[60];
		sizes = new int[60];

		for(int i = 0; i < 60; ++i) {
			// nextInt() % 100 keeps the sign of nextInt, so the factor runs from -99 to 99 and a
			// start x can be as low as -237.
			xPositions[i] = random.nextInt() % 100 * screenWidth / 100;
			yPositions[i] = random.nextInt() % 100 * screenHeight / 100;
			// Vertical speed comes out between 1 and 11, for example 6 + (-99 * 6 / 100) = 6 - 5 =
			// 1.
			ySpeeds[i] = (byte)(6 + random.nextInt() % 100 * 6 / 100);
			xSpeeds[i] = (byte)(3 + random.nextInt() % 100 * 5 / 100);
			sizes[i] = (byte)(random.nextInt() % 2);
		}

	}

	public static void drawParticles(Graphics graphics, int unused) {
		int randomDigits = 0;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		if (driftTimer > 1) {
			--driftTimer;
		} else {
			// The next re-roll comes after 121 to 279 calls, and drift lies between -9 and 9.
			driftTimer = 200 + random.nextInt() % 100 * 80 / 100;
			drift = random.nextInt() % 100 * 10 / 100;
		}

		for(int i = 0; i < particleCount; ++i) {
			// one random number supplies decimal digits for up to nine particles
			if (i % 9 == 0) {
				randomDigits = random.nextInt();
			}

			yPositions[i] += ySpeeds[i];
			if (yPositions[i] > screenHeight) {
				yPositions[i] = 0;
			}

			xPositions[i] += xSpeeds[i] + drift;
			if (xPositions[i] > screenWidth) {
				xPositions[i] = 0;
			}

			if (xPositions[i] < 0) {
				xPositions[i] += screenWidth;
			}

			// A negative randomDigits gives a negative digit, which also counts as below 2, so
			// slowing down is more likely than speeding up.
			int digit = randomDigits % 10;
			randomDigits /= 10;
			if (digit > 8) {
				++xSpeeds[i];
			}

			if (digit < 2) {
				--xSpeeds[i];
			}

			if (xSpeeds[i] < 0) {
				xSpeeds[i] = 0;
			}

			// The clamp sets speeds above 5 to 4, not 5.
			if (xSpeeds[i] > 5) {
				xSpeeds[i] = 4;
			}

			// Drift also shifts the drawn y, but it is not stored in yPositions.
			graphics.drawRect(xPositions[i], yPositions[i] + drift, sizes[i], sizes[i]);
		}

	}

}
