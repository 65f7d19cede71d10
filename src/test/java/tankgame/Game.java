package tankgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the packaged game jar in MicroEmulator's window-less device, the way it loads a MIDlet (its
 * instrumenting class loader, a 240x320 device), and presses keys on the game's canvas. The game's
 * classes are reached through the MIDlet's loader. Unlike the emulator's own Headless start, the
 * device paints every repaint the game asks for into an image, as a screen would.
 */
final class Game {
    /**
     * Key codes as the canvas receives them: the soft keys -6 and -7, and the number keys'
     * characters for the rest.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5',
            STATUS = '1', SWITCH = '3', AIR_STRIKE = '9';

    final MIDlet midlet;
    private final ClassLoader loader;

    private Game(MIDlet midlet) {
        this.midlet = midlet;
        // The MIDlet's own loader, so reflection reaches the classes the game runs and not copies
        // made by the test's loader.
        this.loader = midlet.getClass().getClassLoader();
    }

    /** Frames painted so far; the game paints after it has handled the frame's keys. */
    private static volatile int paints;

    /** What the device's screen shows. */
    static final J2SEMutableImage screen = new J2SEMutableImage(240, 320);

    private static final class Screen implements EmulatorContext, DisplayComponent {
        private final DeviceDisplay display = new J2SEDeviceDisplay(this);
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final FontManager fontManager = new J2SEFontManager();
        private javax.microedition.lcdui.Graphics graphics;

        public DisplayComponent getDisplayComponent() {
            return this;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return display;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            // Resources are taken from the current MIDlet's class, and so from the game jar.
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            // Platform requests are refused, so nothing is opened.
            return false;
        }

        public void addDisplayRepaintListener(DisplayRepaintListener listener) {
        }

        public void removeDisplayRepaintListener(DisplayRepaintListener listener) {
        }

        public MutableImage getDisplayImage() {
            return screen;
        }

        public void repaintRequest(int x, int y, int width, int height) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                // Painting holds the lock on screen; a reader of the image can take the same lock
                // to see only whole frames.
                synchronized (screen) {
                    // The Graphics is made once and reused for every paint.
                    if (graphics == null) {
                        graphics = screen.getGraphics();
                    }
                    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(graphics);
                    // Counted after paint returns, so hold can wait for a frame boundary.
                    paints++;
                }
            }
        }
    }

    private static Game last;

    /** Starts the game in a fresh emulator and waits for its sound prompt. */
    static Game start() {
        return start("memory");
    }

    /** rms is "memory", or "file" for a record store kept on disk between starts. */
    static Game start(String rms) {
        // A game left running by an earlier start is quit first, because only one MIDlet is
        // current at a time.
        if (last != null && MIDletBridge.getCurrentMIDlet() == last.midlet) {
            last.quit();
        }
        // Kept so the new MIDlet can be told apart from one that is still current.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Common emulator = new Common(new Screen());
        // The jar path comes from the game.jar system property, and the device is 240x320.
        String[] args = {"--rms", rms, "--resizableDevice", "240", "320", "--appclasspath", System.getProperty("game.jar"), "unnamed.gm2010"};
        emulator.initParams(new ArrayList<>(Arrays.asList(args)), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor("the game MIDlet", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // Matched by class name, because the test's loader and the MIDlet's loader hold
            // different Class objects.
            return m != null && m != before && m.getClass().getName().equals("unnamed.gm2010");
        });
        Game game = new Game(MIDletBridge.getCurrentMIDlet());
        waitFor("the game canvas", () -> game.display().getCurrent() != null);
        // State 1 is the sound prompt.
        game.waitState("sound prompt", 1);
        // Remembered so the next start can quit it.
        last = game;
        return game;
    }

    /** The record store "FT" that a "file" start keeps on disk: MicroEmulator's FT.rs in a suite folder. */
    static File savedGame() {
        File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
        // A missing folder (listFiles returns null) counts as having no suites.
        for (File suite : suites == null ? new File[0] : suites) {
            if (new File(suite, "FT.rs").exists()) {
                return new File(suite, "FT.rs");
            }
        }
        // A file that does not exist, never null, so callers check exists().
        return new File("no FT.rs");
    }

    /** Ends the game the way its Exit entry does: the game loop stops and quits the MIDlet. */
    void quit() {
        set("TankGame", "running", false);
        // Clearing running ends TankGame's loop, which quits the MIDlet; this waits until the
        // current MIDlet changes.
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Starts the game and goes through the sound prompt (sound off), the intro and the title. */
    static Game toMainMenu() {
        return toMainMenu("memory");
    }

    static Game toMainMenu(String rms) {
        Game game = start(rms);
        // RIGHT_SOFT answers the sound prompt with sound off and leaves state 1.
        game.pressUntil(RIGHT_SOFT, "the intro", () -> (byte) game.get("TankGame", "state") != 1);
        game.waitState("title", 2);
        // State 3 is the main menu.
        game.pressUntil(FIRE, "main menu", () -> (byte) game.get("TankGame", "state") == 3);
        return game;
    }

    /** From the main menu: start game, the stage map, then the first stage; waits for play. */
    Game toPlay(int scene, int stage, boolean tutorialCleared) {
        set("TankGame", "tutorialCleared", tutorialCleared);
        // tutorialCleared is written before and after this press, so it holds whatever entering
        // the stage map (subState 7) sets.
        pressUntil(FIRE, "stage map", () -> (int) get("TankGame", "subState") == 7);
        set("TankGame", "tutorialCleared", tutorialCleared);
        int[] unlocked = (int[]) get("TankGame", "sceneUnlocked");
        // Unlocks up to the chosen stage without lowering progress: stage 2 needs at least 3.
        unlocked[scene] = Math.max(unlocked[scene], stage + 1);
        set("TankGame", "scene", scene);
        set("TankGame", "sceneId", stage);
        Object[] shots = (Object[]) get("TankGame", "shots");
        // The old shot is kept to notice when startLevel replaces the pools.
        Object old = shots[0];
        // LEFT_SOFT starts the chosen stage, and state leaves 3.
        pressUntil(LEFT_SOFT, "loading", () -> (byte) get("TankGame", "state") != 3);
        waitFor("play", () -> (byte) get("TankGame", "state") == 4 && (int) get("TankGame", "gameSubState") == 0);
        // state 4 comes before startLevel() builds the stage: wait for new pools and a first frame with the tank at its start
        waitFor("the stage built", () -> shots[0] != old && (int) get(playerTank(), "prevY") == 320);
        return this;
    }

    /** Waits for the stage's first frame, then stops the enemies' decisions with a long shield. */
    Game freezeEnemies() {
        // baseHealth is above 0 only after the HUD's first frame.
        waitFor("the first frame of the stage", () -> (int) get(canvas(), "baseHealth") > 0);
        set("TankGame", "shieldTimer", 100000);
        set("TankGame", "shieldActive", true);
        return this;
    }

    /** Puts a tank at (x, y), also as its last unblocked place, so that collisions keep it there. */
    static void place(Object tank, int x, int y) {
        set(tank, "prevX", x);
        set(tank, "prevY", y);
        set(tank, "posX", x);
        set(tank, "posY", y);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Holds the key past one 80 ms frame, then lets go. */
    void press(int key) {
        // 200 ms is more than two 80 ms frames.
        hold(key, 200);
    }

    /** Presses the key again, as a user would, while a busy game frame missed the press. */
    void pressUntil(int key, String what, BooleanSupplier done) {
        // At most five presses, each given 2 s to take effect; after that, waitFor's timeout
        // decides.
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            press(key);
            long end = System.currentTimeMillis() + 2000;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                sleep(20);
            }
        }
        waitFor(what, done);
    }

    void hold(int key, long millis) {
        // A press that lands inside the game's key handling, after a state change seen by a waitFor,
        // is dropped at the frame's end: press after the next paint, between two frames.
        int frame = paints;
        // Waits up to 500 ms for the next paint; if none comes, the key is pressed anyway.
        for (long end = System.currentTimeMillis() + 500; paints == frame && System.currentTimeMillis() < end; ) {
            sleep(5);
        }
        display().keyPressed(key);
        sleep(millis);
        if (MIDletBridge.getMIDletContext(midlet) != null) { // not when the key ended the MIDlet
            display().keyReleased(key);
        }
        // The pause after the release lets the game see it before the next press.
        sleep(120);
    }

    void waitState(String what, int state) {
        waitFor(what, () -> (byte) get("TankGame", "state") == state);
    }

    /** Waits for the loading screen (state 7) and then for play (state 4). */
    void waitLoaded() {
        waitState("loading", 7);
        // The message on failure after 20 s includes LoaderTask.running.
        long end = System.currentTimeMillis() + 20000;
        while ((byte) get("TankGame", "state") != 4) {
            assertTrue("still loading after 20 s, LoaderTask.running = " + get("LoaderTask", "running"), System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Waits up to 5 s for a static field to hold the value, then asserts it. */
    void expect(String cls, String name, Object value) {
        long end = System.currentTimeMillis() + 5000;
        // equals needs the value boxed to the field's type, for example a Byte for a byte field.
        while (!value.equals(get(cls, name)) && System.currentTimeMillis() < end) {
            sleep(20);
        }
        assertEquals(cls + "." + name, value, get(cls, name));
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Every wait fails after 20 s with the description in its message.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes unchecked, so the lambdas and callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    Class<?> type(String name) {
        try {
            // A name without a dot is looked up in package unnamed; true initialises the class and
            // runs its static initialisers if they have not run yet.
            return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        // Walks up the superclasses so inherited fields such as state and posX are found.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A static field of a game class. */
    Object get(String cls, String name) {
        return get(type(cls), null, name);
    }

    void set(String cls, String name, Object value) {
        set(type(cls), null, name, value);
    }

    /** A field of a game object. */
    static Object get(Object target, String name) {
        return get(target.getClass(), target, name);
    }

    static void set(Object target, String name, Object value) {
        set(target.getClass(), target, name, value);
    }

    private static Object get(Class<?> c, Object target, String name) {
        try {
            return field(c, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> c, Object target, String name, Object value) {
        try {
            // The value must be a wrapper that converts to the field's type, for example an
            // Integer for an int.
            field(c, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Element i of a static array field. */
    Object at(String cls, String name, int i) {
        return Array.get(get(cls, name), i);
    }

    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Only the name and argument count are matched; the first such method wins, so
                // overloads with the same count are not told apart.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Whether SoundManager counts a music slot (0 menu, 1 stage) as playing. */
    boolean musicPlaying(int slot) {
        return (boolean) at("SoundManager", "musicPlaying", slot);
    }

    /** The javax.microedition.media.Player state of a music slot: 300 stopped (prefetched), 400 started. */
    int musicState(int slot) {
        return (int) call(Array.get(get("SoundManager", "musicPlayers"), slot), "getState");
    }

    /** The game's canvas, the one TankGame. */
    Object canvas() {
        return display().getCurrent();
    }

    Object playerTank() {
        return get("TankGame", "playerTank");
    }

    int money() {
        return (int) call(playerTank(), "getMoney");
    }

    /** A pool of TankGame: "enemies" (enemy tanks), "shots", "effects", ... */
    Object[] pool(String name) {
        return (Object[]) get("TankGame", name);
    }

    /** Puts a shot (Cache) of the given type and side on a free slot of TankGame.shots. */
    Object spawnShot(int type, int x, int y, int direction, int side, int speed) {
        Object[] shots = pool("shots");
        // Wrapping shots keeps the array as one argument instead of spreading it as varargs.
        int k = (int) call(canvas(), "findFreeSlot", new Object[] {shots});
        call(shots[k], "spawn", k, type, 0, x, 0, y, direction, side, speed);
        return shots[k];
    }

    /** Presses fire once the player's tank is idle and cooled down; returns its new shot (a Cache). */
    Object fire() {
        Object tank = playerTank();
        waitFor("the tank ready to fire", () -> (int) get(tank, "action") == 0 && (int) get(tank, "cooldown") == 0);
        // The key stays down until the shot appears, and is released after.
        display().keyPressed(FIRE);
        Object[] shot = {null};
        waitFor("a new player shot", () -> {
            for (Object c : pool("shots")) {
                // Manhattan distance from the tank; under 40 counts as just fired.
                int near = Math.abs((int) get(c, "posX") - (int) get(tank, "posX")) + Math.abs((int) get(c, "posY") - (int) get(tank, "posY"));
                // Splashes (8) and bombs (17) are excluded; when several shots match, the last one
                // in the pool wins.
                if ((int) get(c, "state") != -1 && (int) get(c, "side") == 0 && (int) get(c, "type") < 17 && (int) get(c, "type") != 8 && near < 40) {
                    shot[0] = c;
                }
            }
            return shot[0] != null;
        });
        display().keyReleased(FIRE);
        sleep(120);
        return shot[0];
    }
}
