/*
 * Drives the in-game menu with key presses and checks TankGame fields, read by name, after each
 * one. The pages used are gameSubState 0 for play and 2 for the menu, and menuSubState 0 for the
 * item list, 7 for sound, 8 for help and 9 for the leave confirmation. The helpers all work on the
 * shared game field, which the test sets before its first call to them. saved() tells whether the
 * leave confirmation wrote the save.
 */
package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameMenuIT {
    private Game game;

    /**
     * listRecordStores gives null when no stores exist, so null counts as not saved.
     */
    private static boolean saved() {
        String[] stores = RecordStore.listRecordStores();
        return stores != null && Arrays.asList(stores).contains("FT");
    }

    private void waitPlay(String what) {
        Game.waitFor(what, () -> (int) game.get("TankGame", "gameSubState") == 0);
    }

    private void openMenu() {
        game.press(Game.LEFT_SOFT);
        // The menu must open on its item list, page 0.
        Game.waitFor("in-game menu", () -> (int) game.get("TankGame", "gameSubState") == 2);
        assertEquals(0, game.get("TankGame", "menuSubState"));
    }

    /** Press a key and wait for the menu page it leads to. */
    private void menu(int key, int page) {
        game.press(key);
        game.expect("TankGame", "menuSubState", page);
    }

    /** Job 9: left soft opens the menu; resume, sound settings, help, back to the main menu (saves). */
    @Test
    public void inGameMenuItems() {
        game = Game.toMainMenu().toPlay(0, 0, true).freezeEnemies();
        openMenu();
        game.press(Game.RIGHT_SOFT);
        waitPlay("right soft resumes");
        openMenu();
        assertEquals(0, game.get("TankGame", "gameMenuCursor"));
        game.press(Game.FIRE);
        waitPlay("item 0 resumes");
        openMenu();

        // From item 0, UP wraps to 3 and DOWN wraps back to 0, so the menu has four items, 0 to 3.
        game.press(Game.UP);
        game.expect("TankGame", "gameMenuCursor", 3);
        game.press(Game.DOWN);
        game.expect("TankGame", "gameMenuCursor", 0);
        game.press(Game.DOWN);
        game.expect("TankGame", "gameMenuCursor", 1);
        menu(Game.LEFT_SOFT, 7);
        // Volume starts at 0 here, so one step up gives 10 and one step down returns to 0.
        game.press(Game.RIGHT);
        game.expect("SoundManager", "volume", 10);
        game.press(Game.LEFT);
        game.expect("SoundManager", "volume", 0);
        menu(Game.RIGHT_SOFT, 0);

        game.press(Game.DOWN);
        game.expect("TankGame", "gameMenuCursor", 2);
        menu(Game.FIRE, 8);
        // This device's font wraps the help into exactly one screen (9 lines): show 8 to get a line to scroll.
        game.set("TankGame", "visibleLines", ((String[]) game.get("TankGame", "helpText")).length - 1);
        game.press(Game.DOWN);
        // With one line hidden the scroll range is 0..1, so a second DOWN stays at 1 and one UP
        // gives 0.
        game.expect("TankGame", "textScroll", 1);
        game.press(Game.DOWN);
        game.press(Game.UP);
        game.expect("TankGame", "textScroll", 0); // the second 8 stopped at the last line
        menu(Game.RIGHT_SOFT, 0);

        game.press(Game.DOWN);
        game.expect("TankGame", "gameMenuCursor", 3);
        menu(Game.FIRE, 9);
        menu(Game.RIGHT_SOFT, 0);
        assertEquals(2, game.get("TankGame", "gameSubState"));
        // This assumes no "FT" store exists when the test starts.
        assertFalse("right soft does not save", saved());
        // With the cursor still on item 3, left soft opens the confirmation too, and a second left
        // soft confirms it.
        menu(Game.LEFT_SOFT, 9);
        game.press(Game.LEFT_SOFT);
        game.waitState("main menu", 3);
        assertEquals(0, game.get("TankGame", "subState"));
        assertTrue("confirm saves", saved());
    }
}
