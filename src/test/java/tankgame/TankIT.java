package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/** Job 5, the tanks: the player's tank, its shells and air strikes, the enemies' waves, death. */
public class TankIT {
    private Game game;

    private static int i(Object o, String field) {
        return (int) Game.get(o, field);
    }

    private int stat(String field) {
        return (int) game.get("TankGame", field);
    }

    /** Holds the key: the tank turns first (if it must) without moving, then drives until done, plus 400 ms. */
    private void drive(int key, int facing, BooleanSupplier done) {
        Object tank = game.playerTank();
        String at = i(tank, "posX") + "," + i(tank, "posY");
        // The facing is read before the key is pressed, so the no-movement check applies only when
        // a turn is needed.
        boolean turn = i(tank, "facing") != facing;
        game.display().keyPressed(key);
        Game.waitFor("facing " + facing, () -> i(tank, "facing") == facing);
        if (turn) {
            assertEquals("turning does not move", at, i(tank, "posX") + "," + i(tank, "posY"));
        }
        Game.waitFor("the tank to drive", done);
        // The extra 400 ms keeps the tank pushing, so the edge and tank stops are tested while the
        // key is held.
        Game.sleep(400);
        game.display().keyReleased(key);
        // An action of 0 means idle.
        Game.waitFor("the tank idle", () -> i(tank, "action") == 0);
        Game.sleep(200);
    }

    /** Job 5: 2/4/6/8 turn, then move by moveSpeed steps; screen edges and an enemy tank stop the tank. */
    @Test
    public void tankTurnsMovesAndIsStoppedByEdgesAndTanks() {
        game = Game.toMainMenu().toPlay(0, 1, true);
        game.freezeEnemies();
        Object tank = game.playerTank(); // at 88,320 facing up
        // The tank is already on the bottom row at y 320, so done is true at once and the tank
        // only turns and then pushes down for 400 ms.
        drive(Game.DOWN, 3, () -> true);
        assertEquals("the bottom edge holds", 320, i(tank, "posY"));
        drive(Game.LEFT, 0, () -> {
            // This runs on every poll, so every position seen must be 88 minus a multiple of
            // moveSpeed.
            assertEquals("moves by moveSpeed steps", 0, (88 - i(tank, "posX")) % i(tank, "moveSpeed"));
            return i(tank, "posX") <= 10;
        });
        assertTrue("stopped at the left edge: " + i(tank, "posX"), i(tank, "posX") >= 6);

        Object enemy = game.pool("enemies")[0];
        Game.waitFor("an enemy", () -> i(enemy, "state") != -1);
        // The enemy is put on the tank's row at x 48.
        Game.place(enemy, 48, 320);
        drive(Game.RIGHT, 1, () -> i(tank, "posX") >= 28);
        // The tank's x + 8 must not pass the enemy's x - 8, which is 48 - 8 = 40.
        assertTrue("stopped before the enemy: " + i(tank, "posX"), i(tank, "posX") + 8 <= 40);
        assertEquals("the enemy is not pushed", 48, i(enemy, "posX"));

        // The tank is moved to y 60, away from the enemy, so only the edge can stop it.
        Game.place(tank, 200, 60);
        drive(Game.RIGHT, 1, () -> i(tank, "posX") >= 230);
        assertTrue("stopped at the right edge: " + i(tank, "posX"), i(tank, "posX") <= 234);
        Game.place(tank, 60, 60);
        drive(Game.UP, 2, () -> i(tank, "posY") <= 17);
        assertTrue("stopped at the top edge: " + i(tank, "posY"), i(tank, "posY") >= 13);
        assertEquals(60, i(tank, "posX"));
    }

    /** Job 5: 5 fires the selected shell type, 3 cycles the types, special types spend their counts. */
    @Test
    public void fireShootsTheSelectedShellTypeAndSpendsItsCount() {
        game = Game.toMainMenu().toPlay(0, 1, true);
        game.freezeEnemies();
        int[] counts = (int[]) game.get("TankGame", "shellCounts");
        int[] base = {9, 4, 0, 13}; // normal, EMP, armour-piercing, hellfire; + facing 2 (up)
        for (int slot = 0; slot < 4; slot++) {
            assertEquals(slot, game.get("PlayerSprite", "weaponSlot"));
            int before = counts[slot];
            Object shot = game.fire();
            // The shell type is the slot's base plus the facing; for example, EMP facing up gives
            // 4 + 2 = 6.
            assertEquals(base[slot] + 2, i(shot, "type"));
            assertEquals("2,88", i(shot, "direction") + "," + i(shot, "posX"));
            assertEquals("a special shell spends one", slot == 0 ? before : before - 1, counts[slot]);
            game.press(Game.SWITCH);
        }
        assertEquals("3 wraps to normal", 0, game.get("PlayerSprite", "weaponSlot"));

        // Three switches from slot 0 reach slot 3. With its count at 0, firing gives a normal
        // shell (9 + 2 = 11), the slot goes back to 0 and the count stays 0.
        counts[3] = 0; // an empty hellfire slot gives way to the normal shell
        game.press(Game.SWITCH);
        game.press(Game.SWITCH);
        game.press(Game.SWITCH);
        assertEquals(11, i(game.fire(), "type"));
        assertEquals(0, game.get("PlayerSprite", "weaponSlot"));
        assertEquals(0, counts[3]);
    }

    /** Job 5: 9 calls an air strike while strikes are left and none is running; it drops bombs and ends. */
    @Test
    public void airStrikeDropsBombsAndIsLimited() {
        game = Game.toMainMenu().toPlay(0, 1, true);
        game.freezeEnemies();
        Object tank = game.playerTank();
        assertEquals(3, stat("airStrikes"));
        game.press(Game.AIR_STRIKE);
        Game.waitFor("a bomb", () -> {
            for (Object c : game.pool("shots")) {
                // A live shot of type 17 counts as a bomb.
                if (i(c, "state") != -1 && i(c, "type") == 17) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(2, stat("airStrikes"));
        Game.waitFor("the tank idle", () -> i(tank, "action") == 0);
        game.press(Game.AIR_STRIKE);
        assertTrue((boolean) game.get("TankGame", "airStrikeActive"));
        assertEquals("no second strike while one runs", 2, stat("airStrikes"));

        Game.waitFor("the strike to end", () -> !(boolean) game.get("TankGame", "airStrikeActive"));
        game.set("TankGame", "tutorialCleared", false); // in the tutorial strikes are free
        game.press(Game.AIR_STRIKE);
        Game.waitFor("the next strike", () -> (boolean) game.get("TankGame", "airStrikeActive"));
        // The count stays 2 because strikes cost nothing while tutorialCleared is false.
        assertEquals(2, stat("airStrikes"));
        Game.waitFor("the strike to end", () -> !(boolean) game.get("TankGame", "airStrikeActive"));

        game.set("TankGame", "airStrikes", 0);
        game.press(Game.AIR_STRIKE);
        // 400 ms is long enough for a strike to have started if one were allowed.
        Game.sleep(400);
        assertFalse("no strike left", (boolean) game.get("TankGame", "airStrikeActive"));
    }

    /**
     * This counts the enemies parked so far in one test and indexes the parking x values, so it
     * allows at most six.
     */
    private int parked;

    /** Moves k more enemies from the gates down to a parking row at y 250. */
    private void park(int k) {
        int goal = parked + k;
        Game.waitFor(goal + " parked", () -> {
            for (Object e : game.pool("enemies")) {
                // A posY below 40 picks out enemies still at the gates, which sit at y 16.
                if (parked < goal && i(e, "state") != -1 && i(e, "posY") < 40) {
                    Game.place(e, new int[] {20, 44, 140, 164, 188, 212}[parked++], 250);
                }
            }
            return parked == goal;
        });
    }

    /** Destroys a parked enemy: 1 health, in front of the player, one shot; returns it once paid. */
    private Object destroyParked() {
        Object victim = null;
        for (Object e : game.pool("enemies")) {
            // The last parked enemy in pool order is kept.
            victim = i(e, "state") != -1 && i(e, "posY") == 250 ? e : victim;
        }
        int money = game.money();
        // At 88,200 the victim is straight ahead of the player at 88,320 facing up, and with 1
        // health one shell destroys it.
        Game.place(victim, 88, 200);
        Game.set(victim, "health", 1);
        game.fire();
        Game.waitFor("the pay", () -> game.money() > money);
        return victim;
    }

    /** Job 5: enemies come from the three gates as the stage's groups say, at most 6 at once; each destroyed one pays. */
    @Test
    public void enemiesComeFromTheGatesByTheLayoutAndPayWhenDestroyed() {
        game = Game.toMainMenu().toPlay(1, 3, true); // groups {type 2, 6}, {type 3, 2}
        game.freezeEnemies();
        park(3);
        // Three parked enemies plus three at the gates make 6. Of the 6 + 2 enemies in the groups,
        // 2 are left to come.
        Game.waitFor("6 enemies", () -> stat("spawnedCount") == 6);
        Game.sleep(300);
        assertEquals(2, stat("enemiesLeft"));
        // Packing x * 1000 + y: for example, 7016 means x 7, y 16.
        List<Integer> gates = Arrays.asList(7016, 120016, 233016); // x * 1000 + y
        Set<Integer> seen = new TreeSet<>();
        for (Object e : game.pool("enemies")) {
            if (i(e, "state") != -1) {
                assertEquals(2, i(e, "type"));
                // Parked enemies map to 0, so the set should hold 0 and the three gates.
                seen.add(i(e, "posY") == 250 ? 0 : i(e, "posX") * 1000 + i(e, "posY"));
            }
        }
        assertEquals("one at each gate", "[0, 7016, 120016, 233016]", seen.toString());

        int money = game.money();
        Object victim = destroyParked();
        assertEquals("offsetTable[2] * (scene + 1)", money + 100 * 2, game.money());
        assertEquals(5, stat("spawnedCount"));
        Game.sleep(300);
        // All three gates are still taken, so the freed slot stays empty.
        assertEquals("no gate free, no new enemy", -1, i(victim, "state"));
        park(1);
        // Parking one enemy frees a gate, and the second group's type 3 enemy takes the freed pool
        // slot.
        Game.waitFor("the next group's enemy in the freed slot", () -> i(victim, "state") != -1);
        assertEquals(3, i(victim, "type"));
        assertTrue("at a gate", gates.contains(i(victim, "posX") * 1000 + i(victim, "posY")));
        assertEquals(1, stat("enemiesLeft"));
        park(1);
        Game.sleep(500);
        // A gate is free, but six enemies are already on the field, so none spawns.
        assertEquals("at most 6 on the field", 6, stat("spawnedCount"));

        destroyParked();
        // Destroying one enemy lets the last one in: spawnedCount goes back to 6 and enemiesLeft
        // drops to 0.
        Game.waitFor("the last enemy", () -> stat("enemiesLeft") == 0);
        park(1);
        destroyParked();
        Game.sleep(500);
        assertEquals("the stage's count is reached", 5, stat("spawnedCount"));
    }

    /** Job 5: enemies move, turn and fire by their behaviour (type 1 fires normal shells). */
    @Test
    public void enemiesMoveTurnAndFire() {
        // Enemies are not frozen here, so they act on their own.
        game = Game.toMainMenu().toPlay(0, 1, true);
        Object enemy = game.pool("enemies")[0];
        Game.waitFor("an enemy", () -> i(enemy, "state") != -1);
        int x = i(enemy, "posX"), y = i(enemy, "posY");
        boolean[] seen = new boolean[3];
        Game.waitFor("a move, a turn and an enemy shot", () -> {
            // Each flag is kept across polls because the three events need not happen at the same
            // moment.
            seen[0] |= i(enemy, "posX") != x || i(enemy, "posY") != y;
            for (Object e : game.pool("enemies")) {
                // Facing 3 is down, as in drive(Game.DOWN, 3); any other facing counts as a turn.
                seen[1] |= i(e, "state") != -1 && i(e, "facing") != 3;
            }
            for (Object c : game.pool("shots")) {
                // A side of 1 marks an enemy's shot.
                if (i(c, "state") != -1 && i(c, "side") == 1) {
                    assertEquals("type 1 fires normal shells", 9 + i(c, "direction"), i(c, "type"));
                    seen[2] = true;
                }
            }
            return seen[0] && seen[1] && seen[2];
        });
    }

    /** Once the tank is vulnerable, a normal shell takes its last health; waits for the respawn. */
    private void kill(Object tank) {
        // The shell must land after invincibility ends. The respawn sets invincible again, which
        // marks the death.
        Game.waitFor("the tank vulnerable", () -> !(boolean) game.get("TankGame", "invincible"));
        Game.place(tank, 120, 200);
        Game.set(tank, "health", 1);
        // Type 12 is 9 + 3, a normal shell facing down, coming from y 170 toward the tank at 200.
        game.spawnShot(12, 120, 170, 3, 1, 5); // a normal shell coming down on it
        Game.waitFor("the respawn", () -> (boolean) game.get("TankGame", "invincible"));
    }

    /** Job 5: a tank that has driven the way it already faces still dies, costs a life and respawns. */
    @Test
    public void deathAfterDrivingForwardCostsALife() {
        game = Game.toMainMenu().toPlay(0, 1, true);
        game.freezeEnemies();
        Object tank = game.playerTank(); // facing up
        // The tank drives up without turning until it has left y 320.
        drive(Game.UP, 2, () -> i(tank, "posY") < 320);
        kill(tank);
        assertEquals(2, stat("playerLives"));
        // The tank respawns at 80,320, not at its starting x of 88.
        assertEquals("80,320", i(tank, "posX") + "," + i(tank, "posY"));
    }

    /** Job 5: the player's death costs a life (never below 0) and respawns the tank whole and invincible. */
    @Test
    public void deathCostsALifeAndRespawnsTheTank() {
        game = Game.toMainMenu().toPlay(0, 1, true);
        game.freezeEnemies();
        Object tank = game.playerTank();
        assertEquals(3, stat("playerLives"));
        for (int lives : new int[] {2, 0}) {
            if (lives == 0) {
                // Setting lives to 0 first checks that a death does not take them below 0.
                game.set("TankGame", "playerLives", 0);
            }
            kill(tank);
            assertEquals(lives, stat("playerLives"));
            Game.waitFor("the tank idle", () -> i(tank, "action") == 0);
            assertEquals("full health", i(tank, "maxHealth"), i(tank, "health"));
            assertEquals("80,320", i(tank, "posX") + "," + i(tank, "posY"));
        }
    }
}
