/*
 * Starts the game on one stage of scene 0 with the enemies frozen, then reads and sets game fields
 * by reflection. One test drives the player's tank into a wall and into a fortress region and
 * checks that it stops at their edges. The other test fires at a wall and at a barrel, and spawns
 * an enemy shell at the base. It then checks health, freeing, the splash, the red flash and the
 * HUD's base bar.
 */
package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BuildingIT {
    private Game game;
    private Object tank;

    /** Job 5: the tank stops at a wall of the stage and at a fortress region of map type 0 (scene 0, sceneId 2). */
    @Test
    public void tankIsStoppedByWallsAndRegions() {
        play(2);
        // The box starts at posX - 8 = 96, and its top is 288 minus the 16-pixel image height,
        // 272.
        int[] wall = (int[]) Game.call(building(0, 104, 288), "getBox"); // {96, 272, 64, 16}
        Game.place(game.playerTank(), 128, 256); // above the wall
        game.hold(Game.DOWN, 1500);
        Game.waitFor("the tank out of the wall", () -> !overlaps(wall));
        assertTrue("the tank drove down to the wall", (int) Game.get(tank, "posY") > 256);
        // The foot line may reach the wall's top, 272, but must never pass it.
        assertTrue("but not through it", (int) Game.get(tank, "posY") <= wall[1]);

        int[] region = {80, 128, 81, 64}; // StageRenderer.regionRects[1][2]
        Game.place(game.playerTank(), 120, 224); // below it
        game.hold(Game.UP, 1500);
        Game.waitFor("the tank out of the region", () -> !overlaps(region));
        assertTrue("the tank drove up to the region", (int) Game.get(tank, "posY") < 224);
        // The tank's top, 16 above its foot line, must stay at or below the region's bottom, 128 +
        // 64 = 192.
        assertTrue("but not through it", (int) Game.get(tank, "posY") - 16 >= region[1] + region[3]);
    }

    /** Job 5: shots wear a wall down and free it, a barrel hit splashes, an enemy shot on the base shows on the HUD. */
    @Test
    public void shotsDamageBuildingsAndTheBase() {
        play(1);
        Object wall = building(0, 40, 160); // {32, 144, 48, 16}, 300 health
        Game.place(game.playerTank(), 56, 200); // below it, facing up
        // Each shell is expected to take 100 of the wall's 300, so the health reads 200, then 100,
        // then 0.
        for (int health = 200; health >= 0; health -= 100) {
            fire();
            int left = health;
            Game.waitFor("a hit on the wall", () -> (int) Game.get(wall, "health") == left);
        }
        // At 0 health, Building.update frees every type except the base.
        Game.waitFor("the wall freed", () -> (int) Game.get(wall, "state") == -1);

        // A barrel has 1 health, so one shell destroys it.
        Object barrel = building(9, 216, 304); // {208, 288, 16, 16}
        Game.place(game.playerTank(), 180, 304);
        game.press(Game.RIGHT); // turns to face it
        fire();
        Game.waitFor("a splash", () -> {
            for (Object s : (Object[]) game.get("TankGame", "shots")) {
                if ((int) Game.get(s, "state") != -1 && (int) Game.get(s, "type") == 8) {
                    return true;
                }
            }
            return false;
        });
        Game.waitFor("the barrel freed", () -> (int) Game.get(barrel, "state") == -1);

        Object base = building(10, 120, 320); // {112, 288, 32, 32}
        // No hit yet, so the HUD shows the base's full 500.
        assertEquals(500, Game.get(game.canvas(), "baseHealth"));
        assertFalse((boolean) game.get("TankGame", "flashing"));
        Object[] shots = (Object[]) game.get("TankGame", "shots");
        // The arguments are slot 49, type 9, x 160, height 0, y 310, direction left, side 1 and
        // speed 5. The shell flies into the base's box at x 112..144 and deals 100 / 2 * (scene 0
        // + 1) = 50.
        Game.call(shots[49], "spawn", 49, 9, 0, 160, 0, 310, 0, 1, 5); // an enemy's shell flying left
        Game.waitFor("the red flash", () -> (boolean) game.get("TankGame", "flashing"));
        assertEquals(450, Game.get(base, "health"));
        Game.waitFor("the HUD's base bar", () -> (int) Game.get(game.canvas(), "baseHealth") == 450);
    }

    private void play(int stage) {
        game = Game.toMainMenu().toPlay(0, stage, true).freezeEnemies();
        tank = game.playerTank();
    }

    /** Fires once the tank is idle and its gun has cooled down. */
    private void fire() {
        Game.waitFor("the tank ready", () -> (int) Game.get(tank, "action") == 0 && (int) Game.get(tank, "cooldown") == 0);
        game.press(Game.FIRE);
    }

    private Object building(int type, int x, int y) {
        for (Object b : (Object[]) game.get("TankGame", "buildings")) {
            if ((int) Game.get(b, "state") != -1 && (int) Game.get(b, "type") == type
                    && (int) Game.get(b, "posX") == x && (int) Game.get(b, "posY") == y) {
                return b;
            }
        }
        throw new AssertionError("no building of type " + type + " at " + x + "," + y);
    }

    private boolean overlaps(int[] b) {
        int[] a = (int[]) Game.call(tank, "getHitBox");
        // The comparisons are strict, so boxes that only share an edge do not overlap.
        return a[0] < b[0] + b[2] && a[0] + a[2] > b[0] && a[1] < b[1] + b[3] && a[1] + a[3] > b[1];
    }
}
