package tankgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class MainMenuIT {
    /**
     * The value of the media Player's STARTED state.
     */
    static final int STARTED = 400;

    /** Job 2: left soft at the sound prompt = sound on (menu music, volume 70), intro, title, any key, menu. */
    @Test
    public void soundOnGoesThroughIntroAndTitleToTheMenu() {
        // The game stops at the sound prompt, state 1.
        Game game = Game.start();
        game.press(Game.UP); // not an answer: the prompt stays
        assertEquals(1, (byte) game.get("TankGame", "state"));
        game.press(Game.LEFT_SOFT);
        // States in order: 8 intro, 2 press-any-key, 3 main menu.
        game.waitState("intro animation", 8);
        assertEquals(70, game.get("SoundManager", "volume"));
        assertTrue(game.musicPlaying(0));
        assertEquals(STARTED, game.musicState(0));
        game.waitState("press-any-key screen", 2);
        game.press(Game.STATUS);
        game.waitState("main menu", 3);
        assertEquals(0, game.get("TankGame", "subState"));

        // sound settings: 70 is the top, the music keeps playing; left soft goes back
        game.press(Game.RIGHT);
        game.press(Game.FIRE);
        expect(game, "subState", 3);
        game.press(Game.RIGHT);
        assertEquals(70, game.get("SoundManager", "volume"));
        assertEquals(STARTED, game.musicState(0));
        game.press(Game.LEFT_SOFT);
        expect(game, "subState", 0);
    }

    /** Jobs 2 and 3: after sound off (right soft) the menu is silent; 4/6 wrap over five entries; each entry opens and goes back. */
    @Test
    public void menuEntriesOpenAndReturn() {
        // The main menu reached here has sound off: volume 0, no menu music.
        Game game = Game.toMainMenu();
        assertEquals(0, game.get("SoundManager", "volume"));
        assertFalse(game.musicPlaying(0));
        // Five entries, cursor 0..4: RIGHT from 4 wraps to 0, LEFT from 0 to 4.
        for (int cursor : new int[] {1, 2, 3, 4, 0}) {
            game.press(Game.RIGHT);
            expect(game, "menuCursor", cursor);
        }
        game.press(Game.LEFT);
        expect(game, "menuCursor", 4);

        // exit: back returns to the menu, the game goes on
        game.press(Game.FIRE);
        // Cursor 4 is exit, subState 6; right soft cancels it.
        expect(game, "subState", 6);
        game.press(Game.RIGHT_SOFT);
        expect(game, "subState", 0);
        assertEquals(3, (byte) game.get("TankGame", "state"));

        // about: the publisher's lines
        game.press(Game.LEFT);
        // Cursor 3 is about, subState 5, one line per newline-separated part of publisherInfo.
        game.press(Game.FIRE);
        expect(game, "subState", 5);
        String publisher = (String) game.get("TankGame", "publisherInfo");
        assertArrayEquals(publisher.split("\n"), (String[]) game.get("TankGame", "aboutLines"));
        game.press(Game.RIGHT_SOFT);
        expect(game, "subState", 0);

        // help, with a large font as on a phone: the text wrapped to 170 px, 2/8 scroll within 0..lines-9
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // Set before the page opens, so the wrap checked below is measured with this font.
        game.set("TankGame", "font", font);
        game.press(Game.LEFT);
        game.press(Game.FIRE);
        expect(game, "subState", 4);
        String[] help = (String[]) game.get("TankGame", "helpText");
        // Wrapping only drops the newlines: the lines joined give back every other character in
        // order.
        assertEquals(((String) game.get("TankGame", "helpString")).replace("\n", ""), String.join("", help));
        assertTrue(Arrays.stream(help).allMatch(line -> font.stringWidth(line) <= 170));
        assertTrue("a new paragraph starts a line", Arrays.stream(help).anyMatch(line -> line.startsWith("操作说明")));
        // Nine lines show, so the scroll runs 0..length-9; 20 lines give 0..11.
        int last = help.length - 9;
        assertTrue("more lines than the 9 shown", last > 0);
        game.press(Game.UP);
        expect(game, "textScroll", 0);
        // The final DOWN is one past the end and has to stay at last.
        for (int i = 1; i <= last + 1; i++) {
            game.press(Game.DOWN);
            expect(game, "textScroll", Math.min(i, last));
        }
        game.press(Game.UP);
        expect(game, "textScroll", last - 1);
        game.press(Game.LEFT_SOFT);
        expect(game, "subState", 0);

        // a last part with fewer characters than the line before it, but wider, is wrapped as well
        String narrow = "iiiiiiiiiiiiiiiiiiii\n", wide = "WWWWWWWWWWWWWWW";
        // Guards the case: twenty i's fit in 170 px, fifteen W's do not.
        assertTrue(font.stringWidth(narrow.trim()) <= 170 && font.stringWidth(wide) > 170);
        game.set("TankGame", "helpString", String.join("", Collections.nCopies(9, narrow)) + wide);
        game.press(Game.FIRE);
        expect(game, "subState", 4);
        String[] narrowThenWide = (String[]) game.get("TankGame", "helpText");
        assertTrue(Arrays.toString(narrowThenWide), Arrays.stream(narrowThenWide).allMatch(line -> font.stringWidth(line) <= 170));
        assertEquals(wide, narrowThenWide[9] + narrowThenWide[10]);
        game.press(Game.LEFT_SOFT);
        expect(game, "subState", 0);

        // sound settings: steps of 10, music starts above 0 and stops at 0, which is the bottom
        game.press(Game.LEFT);
        game.press(Game.FIRE);
        expect(game, "subState", 3);
        game.press(Game.RIGHT);
        expectVolume(game, 10);
        assertTrue(game.musicPlaying(0));
        assertEquals(STARTED, game.musicState(0));
        game.press(Game.RIGHT);
        expectVolume(game, 20);
        game.press(Game.LEFT);
        expectVolume(game, 10);
        assertTrue(game.musicPlaying(0));
        game.press(Game.LEFT);
        expectVolume(game, 0);
        assertFalse(game.musicPlaying(0));
        // At volume 0 the music is stopped, not only silent.
        assertFalse(game.musicState(0) == STARTED);
        game.press(Game.LEFT);
        expectVolume(game, 0);
        game.press(Game.RIGHT_SOFT);
        expect(game, "subState", 0);
    }

    private static void expect(Game game, String field, int value) {
        // Polls, since a pressed key takes effect later.
        Game.waitFor(field + " " + value, () -> (int) game.get("TankGame", field) == value);
    }

    private static void expectVolume(Game game, int volume) {
        Game.waitFor("volume " + volume, () -> (int) game.get("SoundManager", "volume") == volume);
    }
}
