/*
 * Drives the stage map only through simulated key presses and checks the game's private fields,
 * which the Game helper reads by class and field name. After each arrow key it waits for the map's
 * slide to finish and then compares four values: the scene, the stage, the cursor row and the
 * first stage shown in the window. The walk ends by starting an opened stage and checking that a
 * single base was placed.
 */
package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageMapIT {
    private Game game;

    /** Job 4: the stage map picks scenes and stages, refuses locked ones, goes back, and starts an open one. */
    @Test
    public void stageMapPicksSceneAndStageAndStartsTheStage() {
        game = Game.toMainMenu();
        // Writing the fields straight into the running game opens scenes without needing a save
        // file.
        game.set("TankGame", "sceneCount", 3); // as if a save had opened three scenes
        ((int[]) game.get("TankGame", "sceneUnlocked"))[1] = 7; // and stages 1..7 of the second one
        game.press(Game.FIRE);
        Game.waitFor("stage map", () -> (int) game.get("TankGame", "subState") == 7);
        assertMap(0, 0, 0, 0);

        game.press(Game.UP);
        assertEquals("up wraps to the last opened scene", 2, game.get("TankGame", "scene"));
        game.press(Game.DOWN);
        assertEquals("down wraps to the first scene", 0, game.get("TankGame", "scene"));
        game.press(Game.DOWN);
        assertEquals(1, game.get("TankGame", "scene"));

        key(Game.LEFT);
        assertMap(1, 0, 0, 0);
        for (int stage = 1; stage <= 9; stage++) {
            key(Game.RIGHT);
            // The cursor runs down to the third visible row and then the window scrolls. At stage
            // 5, for example, the cursor is min(5, 2) = 2 and the first stage shown is max(5 - 2,
            // 0) = 3.
            assertMap(1, stage, Math.min(stage, 2), Math.max(stage - 2, 0));
        }
        key(Game.RIGHT);
        // Stage 9 is the last one, so RIGHT leaves the map where it was.
        assertMap(1, 9, 2, 7);

        // Only stages up to 7 are opened, so stage 9 shows a message and the state stays 3.
        game.press(Game.FIRE);
        Game.waitFor("the locked message", () -> (boolean) Game.get(game.canvas(), "lockedMessageShown"));
        assertEquals(3, (byte) game.get("TankGame", "state"));
        key(Game.LEFT);
        assertFalse("a key closes the message", (boolean) Game.get(game.canvas(), "lockedMessageShown"));
        assertMap(1, 9, 2, 7);
        key(Game.LEFT);
        key(Game.LEFT);
        // Two LEFT presses move the cursor up from row 2 to row 0 while the window stays at stage
        // 7.
        assertMap(1, 7, 0, 7);
        key(Game.LEFT);
        assertMap(1, 6, 0, 6);

        game.press(Game.RIGHT_SOFT);
        assertEquals("back to the main menu", 0, game.get("TankGame", "subState"));
        assertEquals(3, (byte) game.get("TankGame", "state"));
        game.press(Game.FIRE);
        Game.waitFor("stage map", () -> (int) game.get("TankGame", "subState") == 7);
        // The reopened map keeps stage 6 but places it on row 1 of a window that starts at stage
        // 5.
        assertMap(1, 6, 1, 5);

        game.press(Game.FIRE);
        game.waitState("loading screen", 7);
        Game.waitFor("play", () -> (byte) game.get("TankGame", "state") == 4 && (int) game.get("TankGame", "gameSubState") == 0);
        // The base's health is read from the canvas, so waiting for it to be set ensures the
        // buildings are in place before they are counted.
        Game.waitFor("the first frame of the stage", () -> (int) Game.get(game.canvas(), "baseHealth") > 0);
        assertFalse("the loader has finished", (boolean) game.get("LoaderTask", "running"));
        int placed = 0, bases = 0;
        for (Object b : (Object[]) game.get("TankGame", "buildings")) {
            if ((int) Game.get(b, "state") != -1) {
                placed++;
                bases += (int) Game.get(b, "type") == 10 ? 1 : 0;
            }
        }
        assertTrue("buildings placed", placed > 1);
        assertEquals("exactly one base", 1, bases);
    }

    /** Presses a stage key and waits for the window to stop sliding. */
    private void key(int key) {
        game.press(key);
        Game.waitFor("the map to stop sliding", () -> (int) game.get("TankGame", "mapSlideDir") == 0);
    }

    private void assertMap(int scene, int stage, int cursor, int first) {
        assertEquals("scene", scene, game.get("TankGame", "scene"));
        assertEquals("tutorialStep", stage, game.get("TankGame", "sceneId"));
        assertEquals("cursor", cursor, game.get("TankGame", "mapCursor"));
        assertEquals("window", first, game.get("TankGame", "mapFirst"));
    }
}
