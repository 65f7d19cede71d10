package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StageEndIT {
    private Game game;

    @Before
    public void deleteSave() {
        // Each test asserts that no save exists until a key is pressed on the end screen, so a
        // save left by an earlier run must be deleted first.
        Game.savedGame().delete();
    }

    /**
     * Job 6: all enemies destroyed -> 5 s later the win screen; any key saves, opens the next stage
     * and the shop. The enemies die through the game's damage path: setPendingDamage and setHit, as Hud does.
     */
    @Test
    public void winScreenSavesAndOpensTheNextStageInTheShop() {
        game = Game.toMainMenu("file").toPlay(0, 1, true).freezeEnemies();
        long end = System.currentTimeMillis() + 20000;
        // The enemy pool is read again on every pass because enemies still to come take slots
        // later; the stage ends only when levelComplete is set.
        while (!(boolean) game.get("TankGame", "levelComplete")) {
            for (Object enemy : (Object[]) game.get("TankGame", "enemies")) {
                // A state of -1 marks a free pool slot, so only live enemies are hit.
                if ((int) Game.get(enemy, "state") != -1) {
                    Game.call(enemy, "setPendingDamage", 100000);
                    Game.call(enemy, "setHit", true);
                    // The damage is taken in the game loop, so each hit is awaited before the next
                    // enemy.
                    Game.waitFor("the hit taken", () -> !(boolean) Game.get(enemy, "pendingHit"));
                }
            }
            assertTrue("timed out killing the enemies", System.currentTimeMillis() < end);
            Game.sleep(20);
        }
        // Timing starts once levelComplete is seen. Checking for more than 4000 ms instead of 5000
        // leaves slack for polling.
        long done = System.currentTimeMillis();
        Game.waitFor("the win screen", () -> (int) game.get("TankGame", "gameSubState") == 3);
        assertTrue("the win screen waits 5 s", System.currentTimeMillis() - done > 4000);
        assertFalse("nothing saved before", Game.savedGame().exists());

        game.press('#');
        Game.waitFor("the shop", () -> (int) game.get("TankGame", "gameSubState") == 6);
        assertEquals("the next stage", 2, game.get("TankGame", "sceneId"));
        // Winning stage 1 of scene 0 opens stage 2 and sets sceneUnlocked[0] to 3.
        assertEquals("the next stage opened", 3, game.at("TankGame", "sceneUnlocked", 0));
        assertTrue("saved", Game.savedGame().exists());
    }

    /** Job 6: the base destroyed -> the fail screen; any key saves (at least 3 air strikes, 1 life) and shows the menu. */
    @Test
    public void baseDestroyedFailsSavesAndReturnsToTheMenu() {
        game = Game.toMainMenu("file").toPlay(0, 1, true).freezeEnemies();
        for (Object b : (Object[]) game.get("TankGame", "buildings")) {
            // Type 10 is the base. A live base is left with less health than one shell deals.
            if ((int) Game.get(b, "state") != -1 && (int) Game.get(b, "type") == 10) {
                Game.set(b, "health", 40); // less than one enemy shell (50)
            }
        }
        Object[] shots = (Object[]) game.get("TankGame", "shots");
        Game.call(shots[49], "spawn", 49, 9, 0, 160, 0, 310, 0, 1, 5); // an enemy's shell flying left into the base
        Game.waitFor("the fail screen", () -> (int) game.get("TankGame", "gameSubState") == 4);

        // Lives and strikes are set to 0 and money to 777 before saving. The save then shows its
        // floor of 3 strikes and 1 life, and money kept as it was.
        game.set("TankGame", "airStrikes", 0);
        game.set("TankGame", "playerLives", 0);
        Game.call(game.playerTank(), "setMoney", 777);
        game.press('#');
        Game.waitFor("the main menu", () -> (byte) game.get("TankGame", "state") == 3 && (int) game.get("TankGame", "subState") == 0);

        game.press(Game.LEFT); // Exit
        game.press(Game.FIRE);
        game.display().keyPressed(Game.FIRE); // confirms; the MIDlet ends before the key is up
        // The game quits and is started again, so the values checked below come from the save file
        // and not from memory.
        Game.waitFor("the game to quit", () -> !(boolean) game.get("TankGame", "running"));
        game = Game.toMainMenu("file");
        game.press(Game.FIRE); // start game loads the save
        Game.waitFor("the stage map", () -> (int) game.get("TankGame", "subState") == 7);
        assertEquals(3, game.get("TankGame", "airStrikes"));
        assertEquals(1, game.get("TankGame", "playerLives"));
        assertEquals(777, game.money());
        assertEquals(2, game.at("TankGame", "sceneUnlocked", 0));
        assertTrue((boolean) game.get("TankGame", "tutorialCleared"));
    }
}
