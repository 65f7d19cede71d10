/*
 * Shows that progress saved from the in-game menu comes back through "start game" after the game
 * quits and a new instance boots. progress() joins every saved field into one string, so one
 * assertEquals compares them all. The order of steps matters: delete the save, boot, record the
 * defaults, check that "start game" with no save keeps them, set new values, save through the
 * leave confirmation, quit through the exit entry, boot again and load.
 */
package tankgame;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveLoadIT {
    /** The saved fields in file order, money and the tutorial flag as text. */
    private static String progress(Game game) {
        StringBuilder s = new StringBuilder();
        s.append(game.get("TankGame", "sceneCount"));
        for (String name : new String[] {"sceneUnlocked", "upgradeLevels", "shellCounts"}) {
            s.append(' ').append(Arrays.toString((int[]) game.get("TankGame", name)));
        }
        return s.append(' ').append(game.get("TankGame", "airStrikes")).append(' ').append(game.get("TankGame", "playerLives"))
                .append(' ').append(game.money()).append(' ').append(game.get("TankGame", "tutorialCleared")).toString();
    }

    /** Main menu "start game": loads the saved game, then the stage map. */
    private static void startGame(Game game) {
        // FIRE on menu cursor 0 is "start game", which leads to the stage map, subState 7.
        game.press(Game.FIRE);
        game.expect("TankGame", "subState", 7);
    }

    /** Job 11: the in-game menu's save is read back by "start game" after a restart; no save keeps defaults. */
    @Test
    public void progressSurvivesARestart() {
        // With the save removed, the first "start game" has nothing to load.
        Game.savedGame().delete();
        Game game = Game.toMainMenu("file");
        String defaults = progress(game);
        startGame(game);
        assertEquals("no saved game: the defaults stay", defaults, progress(game));
        game.press(Game.RIGHT_SOFT);
        game.expect("TankGame", "subState", 0);

        game.toPlay(0, 0, true);
        game.press(Game.LEFT_SOFT);
        game.expect("TankGame", "gameSubState", 2); // the game stands still while its menu shows
        // Every value differs from the defaults, so a load that has no effect would fail the last
        // assertion.
        game.set("TankGame", "sceneCount", 3);
        System.arraycopy(new int[] {10, 6, 2, 1, 1, 1}, 0, game.get("TankGame", "sceneUnlocked"), 0, 6);
        System.arraycopy(new int[] {1, 2, 3, 4, 5}, 0, game.get("TankGame", "upgradeLevels"), 0, 5);
        System.arraycopy(new int[] {30, 11, 12, 13}, 0, game.get("TankGame", "shellCounts"), 0, 4);
        game.set("TankGame", "airStrikes", 5);
        game.set("TankGame", "playerLives", 7);
        Game.call(game.playerTank(), "setMoney", 4321);
        String saved = progress(game);
        // UP wraps the menu cursor from 0 to item 3; FIRE opens confirmation page 9, and left soft
        // saves and leaves.
        game.press(Game.UP);
        game.press(Game.FIRE);
        game.expect("TankGame", "menuSubState", 9);
        game.press(Game.LEFT_SOFT);
        game.waitState("main menu", 3);
        // LEFT wraps the main menu cursor from 0 to 4, the exit entry; FIRE there quits.
        game.press(Game.LEFT);
        game.press(Game.FIRE);
        game.expect("TankGame", "subState", 6);
        game.press(Game.FIRE);
        // The quit is complete once MIDletBridge holds no context for the MIDlet.
        Game.waitFor("the game to quit", () -> MIDletBridge.getMIDletContext(game.midlet) == null);

        Game again = Game.toMainMenu("file");
        // The new instance shows the defaults until "start game" loads the save.
        assertEquals("a fresh start", defaults, progress(again));
        startGame(again);
        assertEquals(saved, progress(again));
    }
}
