/*
 * Starts the game and checks that the first screen shown is the game canvas and that the MIDlet's
 * instance field is set.
 */
package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartIT {
    @Test
    public void startShowsSoundPromptOnTheGameCanvas() {
        Game game = Game.start();
        assertEquals("unnamed.TankGame", game.display().getCurrent().getClass().getName());
        assertNotNull(game.get("ftank.FTMIDlet", "instance"));
    }
}
