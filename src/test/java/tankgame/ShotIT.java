package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5, the shots: what a shell does to the tank it meets, and when it ends. */
public class ShotIT {
    private Game game;

    private static int i(Object o, String field) {
        return (int) Game.get(o, field);
    }

    /** Starts scene 2 stage 1 (enemies of type 2, 1500 health) with the enemies frozen and their shots gone. */
    private Object play() {
        game = Game.toMainMenu().toPlay(1, 0, true);
        game.freezeEnemies();
        // Waits out enemy shells (side 1) still flying, so none hits during the checks.
        Game.waitFor("no enemy shot", () -> {
            for (Object c : game.pool("shots")) {
                if (i(c, "state") != -1 && i(c, "side") == 1) {
                    return false;
                }
            }
            return true;
        });
        return game.playerTank();
    }

    /** Job 5: the player's shells fly in the tank's facing, leave the screen, and each type acts on the enemy it meets. */
    @Test
    public void playerShellsFlyAndHitEnemiesByType() {
        play();
        // No enemy is placed yet, so nothing stops the shot; the player is at x 88.
        Object shot = game.fire();
        Game.waitFor("the shot off the screen", () -> i(shot, "state") == -1);
        assertTrue("it flew up, straight", i(shot, "posY") < 0 && i(shot, "posX") == 88);

        Object enemy = game.pool("enemies")[0];
        Game.waitFor("an enemy", () -> i(enemy, "state") != -1);
        // In the line of fire of shells going straight up from the player.
        Game.place(enemy, 88, 200); // straight above the player
        int health = i(enemy, "health");
        Object normal = game.fire();
        int damage = (int) Game.call(normal, "getDamage");
        Game.waitFor("the normal hit", () -> i(enemy, "health") < health);
        assertEquals(health - damage, i(enemy, "health"));
        assertEquals("a normal shell ends on the hit", -1, i(normal, "state"));

        // Each SWITCH moves to the next shell: EMP, armour-piercing, then hellfire, as the types
        // below show.
        game.press(Game.SWITCH);
        int health2 = i(enemy, "health");
        Object emp = game.fire();
        // The player's shot types are the shell's base plus 2; the enemy shots later use plus 3.
        assertEquals(4 + 2, i(emp, "type"));
        Game.waitFor("the EMP hit", () -> i(enemy, "health") < health2);
        assertTrue("EMP stuns", (boolean) Game.get(enemy, "stunned"));
        assertEquals(-1, i(emp, "state"));

        game.press(Game.SWITCH);
        int health3 = i(enemy, "health");
        Object piercing = game.fire();
        assertEquals(0 + 2, i(piercing, "type"));
        Game.waitFor("the armour-piercing hit", () -> i(enemy, "health") < health3);
        // Still live after the hit, unlike the normal and EMP shells.
        assertTrue("armour-piercing passes through", i(piercing, "state") != -1);
        Game.waitFor("the shell off the screen", () -> i(piercing, "state") == -1);
        assertTrue(i(piercing, "posY") < 0);

        game.press(Game.SWITCH);
        int health4 = i(enemy, "health");
        // An array so the lambda can set it; it keeps a splash seen on any poll, as a type 8 shot
        // need not last until the health drops.
        boolean[] splash = {false};
        assertEquals(13 + 2, i(game.fire(), "type"));
        Game.waitFor("the hellfire hit and its splash", () -> {
            for (Object c : game.pool("shots")) {
                splash[0] |= i(c, "state") != -1 && i(c, "type") == 8;
            }
            return splash[0] && i(enemy, "health") < health4;
        });

        // an air-strike bomb falling on it
        int health5 = i(enemy, "health");
        // Type 17 spawned on the enemy's spot, with no movement.
        game.spawnShot(17, 88, 200, 0, 0, 0);
        Game.waitFor("the bomb hit", () -> i(enemy, "health") < health5);
    }

    /** Job 5: an enemy's shell hurts the player (EMP also pins the tank), but not while invincible. */
    @Test
    public void enemyShellsHurtThePlayerOnlyWhenVulnerable() {
        Object tank = play();
        int health = i(tank, "health");
        Object emp = game.spawnShot(4 + 3, 88, 280, 3, 1, 5); // coming down on the tank
        int damage = (int) Game.call(emp, "getDamage");
        Game.waitFor("the hit", () -> i(tank, "health") < health);
        assertEquals(health - damage, i(tank, "health"));
        assertEquals("the shell ends on the hit", -1, i(emp, "state"));
        assertTrue("EMP pins the tank", (boolean) Game.get(tank, "stunned"));

        // A timer this large keeps invincibility from running out during the test.
        game.set("TankGame", "invincibleTimer", 1000000);
        game.set("TankGame", "invincible", true);
        Object shot = game.spawnShot(9 + 3, 88, 280, 3, 1, 5);
        Game.waitFor("the hit", () -> i(shot, "state") == -1);
        // Gives a hit time to have taken health before the check.
        Game.sleep(300);
        assertEquals("no harm while invincible", health - damage, i(tank, "health"));
    }
}
