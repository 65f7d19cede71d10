package tankgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitIT {
    /** Job 3e: Exit, confirmed, ends the game loop and the MIDlet. */
    @Test
    public void confirmingExitQuitsTheMidlet() {
        Game game = Game.toMainMenu();
        // These two presses pick Exit; subState 6 is its prompt.
        game.press(Game.LEFT);
        game.press(Game.FIRE);
        Game.waitFor("exit prompt", () -> (int) game.get("TankGame", "subState") == 6);
        assertTrue(gameLoopRuns());
        game.display().keyPressed(Game.FIRE); // the MIDlet ends while the key is down: no release to send
        Game.waitFor("the game loop to end", () -> !gameLoopRuns());
        Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game.midlet);
        // running being false is what stopped the loop; Game.quit relies on the same flag.
        assertFalse((boolean) game.get("TankGame", "running"));
    }

    private static boolean gameLoopRuns() {
        // The loop counts as running while any thread has TankGame.run on its stack.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals("unnamed.TankGame") && frame.getMethodName().equals("run"));
    }
}
