/*
 * Puts the player tank in an empty lane, drops a row of pickups ahead of it and drives the tank
 * right across them. It then checks that each pickup was taken and that each took effect on
 * TankGame's fields. drop() reuses free slots of TankGame's pickup pool and clears their drift, so
 * each pickup lands where it was placed. play() sets the shared game and tank fields before the
 * rest of the test uses them.
 */
package tankgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.stream.Stream;

import org.junit.Test;

public class PickupIT {
    private Game game;
    private Object tank;

    /** Job 5: the 11 pickup kinds take effect when the tank drives over them; shells add 30 to their own kind, up to 99. */
    @Test
    public void tankDrivingOverPickupsCollectsThem() {
        play();
        Object base = null;
        // The last active building of type 10 is the one kept.
        for (Object b : (Object[]) game.get("TankGame", "buildings")) {
            base = (int) Game.get(b, "state") != -1 && (int) Game.get(b, "type") == 10 ? b : base;
        }
        game.set("TankGame", "airStrikes", 4);
        // With 95 in the last slot, +30 is capped at 99; slots 1 to 3 go 10→40, 20→50 and 95→99,
        // and slot 0 stays at 30.
        game.set("TankGame", "shellCounts", new int[] {30, 10, 20, 95});
        // Both healths are set low, so each repair can be seen to restore the full value.
        Game.set(tank, "health", 100);
        Game.set(base, "health", 100);
        int lives = (int) game.get("TankGame", "playerLives");
        int money = game.money();
        assertFalse((boolean) game.get("TankGame", "invincible"));
        Game.place(game.playerTank(), 20, 250); // a free lane of the stage

        int[] kinds = {0, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 2}; // air strike twice: 4 -> 5 -> 5 (max)
        Object[] pickups = new Object[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            // The pickups sit 15 px apart, from x 45 to 45 + 15 × 11 = 210, in the tank's lane at
            // depth 250.
            pickups[i] = drop(kinds[i], 45 + 15 * i, 250);
        }
        // a pickup launched with a spread drifts sideways and in depth until it lands, away from the tank's lane
        Object drifting = drop(9, 100, 150);
        // drop() zeroed the drift, so it is set again afterwards for this one pickup.
        Game.set(drifting, "dx", 2);
        Game.set(drifting, "dy", 1);
        Game.waitFor("the pickups to land", () -> Stream.of(pickups).allMatch(p -> (int) Game.get(p, "height") == 0));
        Game.waitFor("the drifting pickup to land", () -> (int) Game.get(drifting, "height") == 0 && (int) Game.get(drifting, "dHeight") > 0);
        // Starting at x 100 and depth 150 with dx 2 and dy 1, passing 104 and 152 takes more than
        // two drift steps.
        assertTrue("drifted on after the first tick: x " + Game.get(drifting, "posX"), (int) Game.get(drifting, "posX") > 104);
        assertTrue("drifted on after the first tick: depth " + Game.get(drifting, "posY"), (int) Game.get(drifting, "posY") > 152);
        game.display().keyPressed(Game.RIGHT);
        // The key is held until x 222, past the last pickup at 210.
        Game.waitFor("the tank across the row", () -> (int) Game.get(tank, "posX") >= 222);
        game.display().keyReleased(Game.RIGHT);
        // The pause gives the last pickups time to be collected before the checks.
        Game.sleep(200);

        for (int i = 0; i < kinds.length; i++) {
            // -2 is the state of a collected pickup; -1, which drop() looks for, marks a free
            // slot.
            assertEquals("pickup " + i + " of kind " + kinds[i] + " collected", -2, Game.get(pickups[i], "state"));
        }
        assertEquals("air strikes", 5, game.get("TankGame", "airStrikes"));
        assertEquals("repair", Game.get(tank, "maxHealth"), Game.get(tank, "health"));
        assertTrue("shield", (boolean) game.get("TankGame", "shieldActive"));
        assertTrue("a fresh shield timer", (int) game.get("TankGame", "shieldTimer") <= 300);
        assertTrue("invincible", (boolean) game.get("TankGame", "invincible"));
        assertEquals("speed", 8, Game.get(tank, "moveSpeed"));
        assertEquals("life", lives + 1, game.get("TankGame", "playerLives"));
        assertEquals("money", money + 200, game.money());
        assertEquals("base repair", Game.call(base, "getMaxHealth"), Game.get(base, "health"));
        assertArrayEquals("shells", new int[] {30, 40, 50, 99}, (int[]) game.get("TankGame", "shellCounts"));
    }

    private void play() {
        game = Game.toMainMenu().toPlay(0, 1, true).freezeEnemies();
        tank = game.playerTank();
    }

    /** Drops a pickup of the kind at x, y in a free slot, as a destroyed tank or building does, but with no random spread. */
    private Object drop(int kind, int x, int y) {
        Object[] pool = (Object[]) game.get("TankGame", "pickups");
        for (int slot = 0; slot < pool.length; slot++) {
            // The first slot in state -1 is used, and the error below is raised only when every
            // slot is taken.
            if ((int) Game.get(pool[slot], "state") == -1) {
                Game.call(pool[slot], "init", slot, kind, x, 0, y);
                Game.set(pool[slot], "dx", 0);
                Game.set(pool[slot], "dy", 0);
                return pool[slot];
            }
        }
        throw new AssertionError("no free pickup slot");
    }
}
