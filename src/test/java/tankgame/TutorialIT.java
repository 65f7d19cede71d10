package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class TutorialIT {
    private Game game;

    private int sub() {
        return (int) game.get("TankGame", "gameSubState");
    }

    /** From the main menu into scene 0 stage 0 with the tutorial not cleared: the dialog opens. */
    private void toTutorial() {
        game = Game.toMainMenu();
        game.press(Game.FIRE);
        game.expect("TankGame", "subState", 7);
        game.press(Game.LEFT_SOFT);
        // State 4 with gameSubState 9 is play with the dialog open.
        Game.waitFor("tutorial dialog", () -> (byte) game.get("TankGame", "state") == 4 && sub() == 9);
        assertEquals(0, game.get("TankGame", "dialogIndex"));
    }

    /** Holds a key (the tank may turn first) until the tutorial step moves on. */
    private void holdUntil(int key, String what, BooleanSupplier done) {
        game.display().keyPressed(key);
        // The finally releases the key even when the wait fails, so no key stays held down.
        try {
            Game.waitFor(what, done);
        } finally {
            game.display().keyReleased(key);
        }
        Game.sleep(120);
    }

    /** Plays on from a dialog page, presses the step's key and waits for the next page. */
    private void step(int key, int page) {
        game.press(Game.LEFT_SOFT);
        Game.waitFor("play", () -> sub() == 0);
        game.press(key);
        Game.waitFor("page " + page, () -> sub() == 9 && (int) game.get("TankGame", "dialogIndex") == page);
    }

    /** Job 8: the dialog pages, the practice steps in order and the 1000-coin bonus. */
    @Test
    public void tutorialWalksThroughPagesAndPracticeSteps() {
        toTutorial();
        // Ten presses reach page 10; the next press starts practice.
        for (int page = 1; page <= 10; page++) {
            game.press(Game.LEFT_SOFT);
            game.expect("TankGame", "dialogIndex", page);
        }
        game.press(Game.LEFT_SOFT);
        Game.waitFor("practice", () -> sub() == 0);
        assertEquals(0, game.get("TankGame", "tutorialStep"));
        holdUntil(Game.RIGHT, "step 1", () -> (int) game.get("TankGame", "tutorialStep") == 1);
        holdUntil(Game.LEFT, "step 2", () -> (int) game.get("TankGame", "tutorialStep") == 2);
        holdUntil(Game.DOWN, "step 3", () -> (int) game.get("TankGame", "tutorialStep") == 3);
        // The up step is marked by the timer starting; tutorialStep is checked as 4 once page 11
        // is shown.
        holdUntil(Game.UP, "step 4", () -> (int) game.get("TankGame", "tutorialTimerActive") == 1);
        Game.waitFor("page 11", () -> sub() == 9 && (int) game.get("TankGame", "dialogIndex") == 11);
        assertEquals(4, game.get("TankGame", "tutorialStep"));
        step(Game.FIRE, 12);
        step(Game.SWITCH, 13);
        step(Game.AIR_STRIKE, 14);
        // The tutorial counts as cleared, and the 1000-coin bonus is paid, only after leaving page
        // 14.
        assertFalse((boolean) game.get("TankGame", "tutorialCleared"));
        int money = game.money();
        game.press(Game.LEFT_SOFT);
        Game.waitFor("play", () -> sub() == 0);
        assertEquals(true, game.get("TankGame", "tutorialCleared"));
        assertEquals(money + 1000, game.money());
    }

    /** Job 8: right soft asks "quit the demo?"; right soft goes back, left soft skips to the next stage. */
    @Test
    public void quittingTheDemoSkipsTheTutorial() {
        toTutorial();
        game.press(Game.LEFT_SOFT);
        game.expect("TankGame", "dialogIndex", 1);
        // RIGHT_SOFT on a dialog page opens the quit prompt (10); RIGHT_SOFT there returns to the
        // same page.
        game.press(Game.RIGHT_SOFT);
        game.expect("TankGame", "gameSubState", 10);
        game.press(Game.RIGHT_SOFT);
        game.expect("TankGame", "gameSubState", 9);
        assertEquals("back on the same page", 1, game.get("TankGame", "dialogIndex"));
        game.press(Game.RIGHT_SOFT);
        game.expect("TankGame", "gameSubState", 10);
        // LEFT_SOFT in the prompt skips ahead: stage 1 loads, the tutorial is marked cleared and
        // sceneUnlocked[0] becomes 2.
        game.press(Game.LEFT_SOFT);
        game.waitLoaded();
        assertEquals(0, sub());
        assertEquals(true, game.get("TankGame", "tutorialCleared"));
        assertEquals(1, game.get("TankGame", "sceneId"));
        assertEquals(2, ((int[]) game.get("TankGame", "sceneUnlocked"))[0]);
    }
}
