package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseIT {
    static final int STARTED = 400;

    /**
     * Job 10 and the music swap (issue 7), with sound on: the stage music replaces the menu music; hiding the
     * canvas pauses play and stops it, a key resumes both; back in the main menu the menu music returns.
     */
    @Test
    public void pauseStopsTheStageMusicAndAKeyResumesIt() {
        // Left soft at the prompt turns sound on, so menu music 0 plays.
        Game game = Game.start();
        game.press(Game.LEFT_SOFT);
        game.waitState("title", 2);
        game.press(Game.FIRE);
        game.waitState("main menu", 3);
        assertTrue(game.musicPlaying(0));
        // Stage music is player 1; starting play must stop player 0.
        game.toPlay(0, 1, true);
        assertTrue(game.musicPlaying(1));
        assertFalse(game.musicPlaying(0));
        assertEquals(STARTED, game.musicState(1));
        assertNotEquals(STARTED, game.musicState(0));

        Displayable canvas = (Displayable) game.canvas();
        // Showing another screen hides the canvas, which pauses play (state 6) and stops the stage
        // music.
        game.display().setCurrent(new Form("call"));
        game.waitState("pause", 6);
        assertNotEquals(STARTED, game.musicState(1));
        game.display().setCurrent(canvas);
        // With the canvas back, any key resumes: state 4, gameSubState 0.
        game.press('0');
        Game.waitFor("play", () -> (byte) game.get("TankGame", "state") == 4 && (int) game.get("TankGame", "gameSubState") == 0);
        assertEquals(STARTED, game.musicState(1));

        // in-game menu, "back to the main menu" (cursor 0 wraps up to 3), confirm
        game.press(Game.LEFT_SOFT);
        game.press(Game.UP);
        // The first FIRE opens the confirmation, the second confirms and saves.
        game.press(Game.FIRE);
        game.press(Game.FIRE);
        Game.waitFor("main menu", () -> (byte) game.get("TankGame", "state") == 3 && (int) game.get("TankGame", "subState") == 0);
        // Leaving play swaps back: menu music on, stage music off.
        assertTrue(game.musicPlaying(0));
        assertFalse(game.musicPlaying(1));
        assertEquals(STARTED, game.musicState(0));
        assertNotEquals(STARTED, game.musicState(1));
    }
}
