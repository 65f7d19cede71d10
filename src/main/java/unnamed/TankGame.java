/*
 * Runs the whole game on one Canvas. The constructor starts a thread whose run loop calls
 * updateState to act on the latest key, advances the world for the current screen, then repaints
 * and sleeps to hold frames near 80 ms. The static byte state picks the screen, while subState,
 * gameSubState and menuSubState pick panels inside the main menu, a level and the in-game menu.
 * Key events become bit masks in lastKey and heldKeys, which consumeKey and isKeyHeld read.
 * changeState sends state 4 through a LoaderTask thread and loading state 7; other states go
 * straight to enterState, which loads their images. During play, fixed static pools of enemies,
 * shots, effects, buildings and pickups are shared with the other game classes, updated in run and
 * depth-sorted in drawGame.
 */
package unnamed;

import ftank.FTMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TankGame extends Canvas implements
    Runnable
{
	/**
	 * Only three state codes have names. The rest appear as literals: 0 hands update and paint to
	 * TitleScreen, 2 waits for any key over the intro image, 4 runs a level, 6 is the pause screen
	 * entered from hideNotify, and 7 shows load progress while LoaderTask runs.
	 */
	private static final byte STATE_SOUND = 1;
	private static final byte STATE_MAIN_MENU = 3;
	private static final byte STATE_INTRO_ANIM = 8;
	/**
	 * drawMap and drawShop add one to messageTimer per paint while a message shows, and hide the
	 * message once the count passes this value. updateUpgradeMenu sets the count to this value so
	 * that the next paint dismisses the message.
	 */
	private static final int UPGRADE_MESSAGE_FRAMES = 30;
	/**
	 * Power-up lengths in game ticks. run counts each timer down once per tick and, when it
	 * expires, puts it back to the full length ready for the next pickup. At the 80 ms frame
	 * floor, 300 ticks last at least 24 seconds.
	 */
	static final int SHIELD_DURATION = 300;
	static final int INVINCIBLE_DURATION = 300;
	static final int SPEED_BOOST_DURATION = 300;

	/**
	 * state picks the screen. subState picks the main-menu panel: 0 list, 3 volume, 4 help, 5
	 * about, 6 quit confirm, 7 level map, 8 open-link-and-quit confirm. gameSubState picks the
	 * level phase: 0 play, 2 in-game menu, 3 win, 4 fail, 5 suspended, 6 shop, 9 tutorial dialog,
	 * 10 quit-demo confirm. menuSubState picks the in-game menu panel: 0 list, 7 volume, 8 help, 9
	 * return confirm.
	 */
	private static byte state;
	private static int subState;
	private static int gameSubState;
	private static int menuSubState;
	/**
	 * Image slots are filled lazily from resources numbered by index. They are set back to null to
	 * free memory when a screen no longer needs them, so each array length must match its resource
	 * count.
	 */
	private static Image[] introImages = new Image[5];
	private static Image[] barrelImages = new Image[6];
	private static Image[] tankImages = new Image[11];
	private static Image[] mainMenuImages = new Image[32];
	private static Image[] shopImages = new Image[15];
	private static Image[] gameMenuImages = new Image[4];
	private static Image[] stateBarImages = new Image[13];
	private static Image[] demoImages = new Image[4];
	private static Image[] anyKeyImages = new Image[2];
	private static Image listBackground;
	private static Image failImage;
	private static Image cloudImage;
	private static Image winImage;
	private static boolean running;
	/**
	 * loadProgress runs from 0 to 200 on the loading screen. loadStep is how much it grows per
	 * tick, and it speeds up once the loader thread finishes.
	 */
	private static int loadProgress;
	private static int loadStep = 2;
	/**
	 * scene indexes the rows of Sprite.levelLayouts and sceneUnlocked (0 to 5). sceneId is the
	 * level within a scene (0 to 9).
	 */
	public static int scene = 0;
	public static int sceneId = 0;
	public static int playerLives = 3;
	private static Image soundImage = null;
	private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Fixed-size object pools. startLevel refills every slot with a fresh object at each level
	 * start; run updates and drawGame draws only the entries that report themselves active or
	 * alive.
	 */
	static Enemy[] enemies = new Enemy[10];
	static Cache[] shots = new Cache[50];
	static EffectPlayer[] effects = new EffectPlayer[30];
	static Building[] buildings = new Building[200];
	static PlayerSprite playerTank = new PlayerSprite();
	static Sprite2[] pickups = new Sprite2[20];
	/**
	 * lastKey holds the mask of the most recent press and is cleared when consumed or at the end
	 * of updateState. heldKeys keeps a bit for each key still down. pressedKeys gathers bits and
	 * is cleared only by resetKeys.
	 */
	private static int lastKey;
	private static int heldKeys;
	private static int pressedKeys;
	/**
	 * Index of the music track in use: enterState sets 0 for the main menu and 1 for a level.
	 */
	private static int selectedSlot;
	/**
	 * menuCursor walks the five main-menu entries 0..4 with wraparound. sceneCursor is the scene
	 * chosen on the map and is copied into scene.
	 */
	private static int menuCursor;
	private static int sceneCursor;
	private static int lastSceneId;
	private static int gameMenuCursor;
	private static String[] helpText = null;
	private static int textScroll = 0;
	private static int visibleLines;
	private static String[] dialogLines = null;
	private static int dialogScroll = 0;
	private static int dialogVisibleLines;
	static boolean airStrikeActive = false;
	private static String[] aboutLines = null;
	/**
	 * Help text, wrapped to 170-pixel lines into helpText when a help panel opens.
	 */
	private static String helpString = "\u672C\u4F5C\u54C1\u662F\u4E00\u6B3E\u4EE5\u5766\u514B\u5927\u6218\u4E3A\u4E3B\u9898\u7684\u5C04\u51FB\u6E38\u620F\uFF0C\u5728\u6218\u6597\u4E2D\u53EF\u4EE5\u901A\u8FC7\u653B\u51FB\u654C\u4EBA\u7684\u5766\u514B\u6765\u83B7\u5F97\u5404\u79CD\u9053\u5177\uFF0C\u7528\u6765\u589E\u52A0\u6E38\u620F\u7684\u4E50\u8DA3\uFF0C\u6BCF\u79CD\u9053\u5177\u90FD\u6709\u4E0D\u540C\u7684\u529F\u80FD\uFF0C\u6E38\u620F\u603B\u5171\u5206\u4E3A60\u5173\uFF0C\u5E73\u539F\u3001\u96EA\u5730\u3001\u6C99\u6F20 \uFF0C\u4E09\u79CD\u4E0D\u540C\u7684\u6E38\u620F\u573A\u666F\u4E30\u5BCC\u591A\u5F69\u3002\u7ECF\u5178\u7684\u6E38\u620F\u9898\u6750\uFF0C\u5168\u65B0\u7684\u753B\u9762\u98CE\u683C\uFF0C\u5E26\u60A8\u4E00\u540C\u611F \u53D7\u6218\u573A\u7684\u785D\u70DF\u4E0E\u6218\u706B \u3002\n\u64CD\u4F5C\u8BF4\u660E\uFF1A\u5728\u6E38\u620F\u4E2D\uFF0C\u4F7F\u7528\u4E0A\u4E0B\u5DE6\u53F3\u952E\u62162\u30014\u30016\u30018\u3001\u952E\u63A7\u5236\u5766\u514B\u8D70\u52A8\uFF0C\u786E\u5B9A\u952E\u62165\u952E\u76D8\u5F00\u706B\uFF0C 1\u952E\u547C\u51FA/\u9690\u85CF\u88C5\u5907\u680F\uFF0C3\u952E\u5207\u6362\u5B50\u5F39\uFF0C9\u53F7\u952E\u4F7F\u7528\u6280\u80FD\u3002\u5DE6\u8F6F\u952E\u6253\u5F00\u7CFB\u7EDF\u83DC\u5355\uFF0C\u53F3\u8F6F\u952E\u8FD4\u56DE\u4E0A\u7EA7\u83DC\u5355\u6216\u53D6\u6D88\u64CD\u4F5C\u3002\n";
	private static String publisherInfo = "\u53D1\u884C\u5546\uFF1A\n\u793A\u4F8B\u6E38\u620F\u5DE5\u4F5C\u5BA4\u3002\n\u5BA2\u670D\u7535\u8BDD\uFF1A000-00000000";
	private static String[] creditsLines = null;
	private static int tipIndex;
	private static int tipTimer;
	/**
	 * Hints for the loading screen; drawLoading picks one at random roughly every 21 paints.
	 */
	private static String[] tipTexts =
		{
			"\u73A9\u5BB6\u4E5F\u53EF\u4EE5\u5BF9\u57FA\u5730\u9020\u6210\u4F24\u5BB3",
			"\u7535\u78C1\u5F39\u53EF\u4EE5\u5BFC\u81F4\u5766\u514B\u6682\u65F6\u762B\u75EA",
			"\u5730\u72F1\u706B\u51FB\u4E2D\u76EE\u6807\u4F1A\u9020\u6210\u6E85\u5C04\u4F24\u5BB3",
			"\u6E38\u620F\u4E2D\u63091\u952E\u53EF\u9690\u85CF/\u663E\u793A\u88C5\u5907\u680F",
			"\u6253\u574F\u5EFA\u7B51\u6728\u7BB1\u7B49\u6709\u51E0\u7387\u83B7\u5F97\u9053\u5177",
			"\u7A7F\u7532\u5F39\u53EF\u4EE5\u7A7F\u900F\u6240\u6709\u5EFA\u7B51\u7269",
			"\u5546\u5E97\u4E2D\u5766\u514B\u901F\u5EA6\u63D0\u5347\u610F\u6307\u653B\u51FB\u9891\u7387",
			"\u7A7A\u6295\u652F\u63F4\u4E0A\u9650\u4E3A5",
			"\u57FA\u5730\u5F88\u8106\u5F31\uFF0C\u8BF7\u5C0F\u5FC3\u4FDD\u62A4",
			"\u57FA\u5730\u548C\u5766\u514B\u53D7\u5230\u4F24\u5BB3\u4F1A\u6709\u7EA2\u8272\u63D0\u793A",
			"\u73A9\u5BB6\u5766\u514B\u51FA\u751F\u65F6\u62E5\u6709\u77ED\u6682\u65E0\u654C\u6548\u679C",
			"\u6E38\u620F\u6B63\u5E38\u9000\u51FA\uFF0C\u6E38\u620F\u4F1A\u81EA\u52A8\u5B58\u6863\uFF0C",
			"\u540C\u6837\u5766\u514B\u5728\u4E0D\u540C\u5173\u5361\u5956\u52B1\u91D1\u94B1\u4E0D\u540C"
		};
	/**
	 * Maps a scene to its row in Building.buildingLayouts, so scenes 3 to 5 reuse the building
	 * layouts of scenes 0 to 2.
	 */
	static int[] sceneMapIndex =
		{
			0, 1, 2, 0, 1, 2
		};
	static int[] offsetTable =
		{
			0, 50, 100, 150, 200, 250, 300, 350
		};
	/**
	 * Power-up flags and their remaining ticks. run counts them down and ends each effect, and
	 * drawHud blinks an icon for each active one.
	 */
	public static boolean shieldActive = false;
	public static int shieldTimer = 0;
	public static boolean invincible = false;
	public static int invincibleTimer = 0;
	public static boolean speedBoostActive = false;
	public static int speedBoostTimer = 0;
	private static boolean soundMuted = false;
	public static boolean soundEnabled;
	public static int reserveCount = 0;
	/**
	 * When true, the next gameplay tick restores the base building (type 10) to full health and
	 * clears the flag.
	 */
	public static boolean repairRequested = false;
	/**
	 * Screen-shake state. shakeScreen starts it, and while shaking each run tick flips
	 * shakeStrength and adds it to shakeOffset until shakeFrames runs out.
	 */
	public static boolean shaking;
	private static int shakeStrength;
	private static int shakeFrames;
	private static int shakeCounter;
	/**
	 * Time of the last gameplay tick before levelComplete became true. run opens the win screen
	 * once more than 5000 ms have passed since then. enterState also resets it.
	 */
	private static long lastFrameTime;
	private static SoundManager soundManager = new SoundManager();
	static StageRenderer stageRenderer = new StageRenderer();
	private TitleScreen titleScreen = new TitleScreen();
	/**
	 * Screen to return to when a key is pressed on the pause screen.
	 */
	private static byte previousState;
	/**
	 * Cloud overlay. cloudX and cloudY set the start point; the offset and delta fields grow every
	 * other tick to drift two cloud halves across the level until resetCloud starts over.
	 */
	private int cloudX = -150;
	private int cloudY = 300;
	private int cloudOffsetX = 0;
	private int cloudOffsetY = 0;
	private int cloudDeltaX = 0;
	private int cloudDeltaY = 0;
	/**
	 * Shared by the gameplay cloud drift and the intro animation. Each wraps it at about 10 and
	 * acts on even values, so those animations advance every other tick.
	 */
	private int tickCounter = 0;
	/**
	 * Page of storyTexts shown by the tutorial dialog, 0 to 14.
	 */
	private static int dialogIndex = 0;
	/**
	 * Set while a tutorial dialog page is waiting. The gameplay tick on the first level opens the
	 * dialog while this is set and the tutorial is not cleared.
	 */
	private boolean dialogPending;
	static boolean tutorialCleared = false;
	/**
	 * Map strip slide: 0 idle, 1 moving to show an earlier level, 2 moving to show a later one.
	 * Map input is ignored until drawMap ends the slide.
	 */
	private static int mapSlideDir = 0;
	private static int shopCursor = 0;
	/**
	 * Set while a pop-up message shows on the map or in the shop. While it is set, the next key on
	 * the map only dismisses it.
	 */
	private boolean lockedMessageShown;
	private static String[] messageLines = null;
	private static int messageScroll = 0;
	private static int messageVisible;
	private static String messageText = "";
	private int messageTimer = 0;
	static int hintCount = 0;
	/**
	 * Indices into upgradeLevels and upgradeCosts for the shop rows. In startLevel, index 1 raises
	 * player tank health and index 4 raises base health.
	 */
	private static int tankHealthUpgrade = 1;
	static int fireRateUpgrade = 2;
	static int airStrikeUpgrade = 3;
	static int baseHealthUpgrade = 4;
	/**
	 * Tutorial step timer: a tutorialTimerActive of 1 lets run count tutorialTimer up to
	 * tutorialDelay ticks before it opens the next dialog page.
	 */
	static int tutorialTimerActive = 0;
	private static int tutorialTimer = 0;
	static int tutorialDelay = 0;
	/**
	 * Ticks each HUD bar stays fully in view before it slides away.
	 */
	private static int hpBarTimer = 50;
	private static int statusBarTimer = 50;
	/**
	 * Three enemy spawn points as {x, y, third value}. run spawns at column 0, the x values 7, 120
	 * and 233 across the 240-pixel width; getSlotLayout adds the third value to y.
	 */
	static int[][] slotLayout =
		{
			{
				7, 0, 16
			}, {
				120, 0, 16
			}, {
				233, 0, 16
			}
		};
	/**
	 * Offsets added by getSlotLayout: x and y shifts, then a width and a height.
	 */
	private static int[] slotOffsets =
		{
			-10, -16, 20, 20
		};
	/**
	 * spawnedCount counts enemies spawned by run. run stops spawning while it is at least
	 * totalEnemies / 3, which is 6 after startLevel resets totalEnemies to 20.
	 */
	public static int spawnedCount = 0;
	private static int totalEnemies = 20;
	/**
	 * One flag per spawn point. A 1 marks the point blocked, and run skips spawning when all three
	 * are 1.
	 */
	static int[] slotFilled =
		{
			0, 0, 0
		};
	/**
	 * spawnCounters[i] counts enemies already spawned from group i of the level layout; spawnIndex
	 * is the group being spawned.
	 */
	private int[] spawnCounters;
	private int spawnTick;
	private int spawnIndex = 0;
	private boolean canSpawn = false;
	/**
	 * levelComplete is set by run when no enemies remain to spawn or in play. gameOver is set when
	 * the base building reaches zero health.
	 */
	private static boolean levelComplete;
	private static boolean gameOver;
	private boolean keyHandled;
	/**
	 * introAnimFrame drives drawIntroAnim (0 to 16). introScrollX and introScrollY move the
	 * drifting images on the intro and main-menu screens by 4 per paint.
	 */
	private static int introAnimTick = 0;
	private static int introAnimFrame = 0;
	private static int introScrollX = 0;
	private static int introScrollY = 0;
	/**
	 * Frame sequences for the main-menu tank turning left (row 0) or right (row 1); each value
	 * plus 16 is a mainMenuImages index.
	 */
	private static int[][] introPaths =
		{
			{
				0, 1, 2, 3
			}, {
				2, 1, 0, 3
			}
		};
	/**
	 * Maps menuCursor to a label image, drawn as mainMenuImages[21 + value].
	 */
	private static int[] dirIndex =
		{
			0, 1, 2, 3, 4
		};
	private boolean dirAnimating = false;
	private int tankY = 110;
	private int animIndex = 0;
	private int animDir = 0;
	private int selectedPos;
	/**
	 * x, y pairs of the scene markers on the map, one pair per scene, indexed by scene * 2.
	 */
	private int[] menuPositions =
		{
			15, 110, 42, 77, 73, 29, 142, 34, 100, 97, 166, 109
		};
	/**
	 * Top-left corner of the three-box level strip on the map; drawMap clips the sliding strip to
	 * 156 by 54 pixels from here.
	 */
	private int menuX = 48;
	private int menuY = 196;
	/**
	 * mapCursor is the highlighted box, 0..2, in the level strip. mapFirst is the level in the
	 * first box, 0..7, so the window 7..9 reaches the last level. mapFirstShown lags behind
	 * mapFirst until the slide finishes drawing.
	 */
	private static int mapCursor = 0;
	private static int mapFirstShown = 0;
	private static int mapFirst = 0;
	private int slideOffset = 0;
	/**
	 * sceneCount is how many scenes the map offers. sceneUnlocked[s] is how many levels of scene s
	 * are open: a level id is playable when sceneUnlocked[scene] > id, so the starting value 1
	 * opens level 0 only.
	 */
	static int sceneCount = 1;
	static int[] sceneUnlocked =
		{
			1, 1, 1, 1, 1, 1
		};
	/**
	 * Rectangles {x, y, w, h} that drawDialog outlines for tutorial pages 1 to 8. Entry 0 is empty
	 * because page 0 draws no outline.
	 */
	private static int[][] menuRects =
		{
			new int[0], {
				187, 2, 51, 15
			}, {
				187, 12, 51, 15
			}, {
				187, 22, 51, 15
			}, {
				0, 4, 90, 34
			}, {
				0, 4, 90, 15
			}, {
				0, 23, 90, 15
			}, {
				0, 303, 73, 15
			}, {
				146, 298, 93, 20
			}
		};
	/**
	 * Fifteen tutorial pages, wrapped to 120-pixel lines. Pages 10 to 14 go with the practice
	 * steps started from page 10.
	 */
	private static String[] storyTexts =
		{
			"\u6B22\u8FCE\u6765\u5230\u5766\u514B\u4E16\u754C\uFF0C\u4E0B\u9762\u5C06\u4F1A\u7ED9\u60A8\u4ECB\u7ECD\u4E00\u4E0B\u6E38\u620F\u7684\u754C\u9762\u4EE5\u53CA\u64CD\u4F5C\uFF0C\u770B\u5B8C\u6709\u5956\u52B1\u54E6\uFF01",
			"\u6B64\u5904\u4E3A\u73A9\u5BB6\u7684\u91D1\u5E01\u6570\u91CF\uFF0C\u53EF\u5728\u8FC7\u5173\u540E\u5728\u5546\u5E97\u8FDB\u884C\u76F8\u5E94\u7684\u5C5E\u6027\u63D0\u5347",
			"\u4E3B\u89D2\u5766\u514B\u5269\u4F59\u6570\u91CF\uFF0C\u4E3A0\u65F6\uFF0C\u5766\u514B\u88AB\u6467\u6BC1\u4F1A\u5BFC\u81F4\u6E38\u620F\u5931\u8D25",
			"\u654C\u4EBA\u5766\u514B\u5269\u4F59\u6570\u91CF\uFF0C\u4E3A0\u65F6\uFF0C\u51FB\u6BC1\u5F53\u524D\u5C4F\u5E55\u5766\u514B\u5373\u53EF\u80DC\u5229",
			"\u73A9\u5BB6\u5766\u514B\u5F39\u836F\u914D\u5907\u680F\uFF0C\u5E73\u65F6\u4F1A\u81EA\u52A8\u9690\u85CF\uFF0C\u63091\u952E\u53EF\u4EE5\u67E5\u770B",
			"\u7A7A\u88AD\u652F\u63F4\u6570\u91CF,\u63099\u952E\u6765\u4F7F\u7528\uFF0C\u8FDB\u884C\u5168\u5C4F\u968F\u673A\u8F70\u70B8",
			"\u4E3B\u89D2\u5F53\u524D\u4F7F\u7528\u70AE\u5F39\u79CD\u7C7B\uFF0C\u53EF\u63093\u952E\u8FDB\u884C\u5207\u6362\u7279\u6548\u70AE\u5F39",
			"\u72B6\u6001\u7C7B\u9053\u5177\u6301\u7EED\u65F6\u95F4\u63D0\u793A\u56FE\u6807",
			"\u57FA\u5730\u5F53\u524D\u8840\u503C\uFF0C\u5E73\u65F6\u4F1A\u81EA\u52A8\u9690\u85CF",
			"\u4E0B\u9762\u8BF7\u7EC3\u4E60\u4E00\u4E0B\u64CD\u4F5C",
			"\u8BF7\u6839\u636E\u63D0\u793A\u6309\u65B9\u5411\u952E\u63A7\u5236\u5766\u514B\u79FB\u52A8",
			"\u8BF7\u63095\u952E\u4F7F\u5766\u514B\u5F00\u70AE",
			"\u8BF7\u63093\u952E\u4E3A\u5207\u6362\u5F39\u836F\uFF0C\u6CE8\u610F\u540E\u4E09\u79CD\u7279\u6B8A\u70AE\u5F39\u5747\u6709\u6570\u91CF\u9650\u5236",
			"\u8BF7\u63099\u952E\u8FDB\u884C\u5168\u5C4F\u968F\u673A\u8F70\u70B8",
			"\u611F\u8C22\u5B8C\u6210\u6F14\u793A\uFF0C\u5956\u52B11000\u91D1\u5E01\uFF0C\u8BF7\u73A9\u5BB6\u6D88\u706D\u6240\u6709\u5766\u514B\u5373\u53EF\u8FC7\u5173\uFF01"
		};
	/**
	 * Row in the in-game menu sprite sheets for each of the four entries; menuSpacing[1] is the x
	 * of the entries.
	 */
	private static int[] menuIndices =
		{
			0, 1, 2, 3
		};
	private static int[] menuSpacing =
		{
			95, 95, 95, 95, 95
		};
	/**
	 * Icon row in shopImages[1] for each of the five shop rows.
	 */
	private int[] tankTypes =
		{
			0, 1, 2, 3, 1
		};
	/**
	 * Price of the next level for each upgrade and current level. The eleventh entry, 0, sits at
	 * level 10 so the lookup stays in range; the purchase check then reports max level instead of
	 * buying.
	 */
	private static int[][] upgradeCosts =
		{
			{
					300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000,
					0
			}, {
					300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000,
					0
			}, {
					300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000,
					0
			}, {
					300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000,
					0
			}, {
					300, 400, 900, 2000, 4000, 7000, 12000, 20000, 22000, 25000,
					0
			}
		};
	/**
	 * Bought levels per upgrade, 0 to 10.
	 */
	static int[] upgradeLevels =
		{
			0, 0, 0, 0, 0
		};
	/**
	 * Base building health, copied each tick for drawHud, which draws it as a fraction of
	 * maxBaseHealth.
	 */
	private int baseHealth = 0;
	private static int maxBaseHealth;
	static int airStrikes;
	/**
	 * Enemies still to spawn in this level. run lowers it on each spawn and drawHud shows it.
	 */
	private static int enemiesLeft;
	/**
	 * HUD bar slides. hpBarOffset moves the base health bar down 0..20 pixels; statusBarOffset
	 * moves the status bar left 0..90 pixels in steps of 18.
	 */
	private static boolean hpBarShown;
	private static int hpBarOffset;
	private static boolean statusBarShown;
	private static int statusBarOffset;
	/**
	 * Shell count for each weaponSlot. drawHud shows the count for slots 1 to 3 and a fixed image
	 * for slot 0.
	 */
	static int[] shellCounts;
	/**
	 * Value passed to GraphicsUtil.isBlinkOn for each power-up icon; drawHud switches it to 2 when
	 * fewer than 50 ticks remain.
	 */
	int shieldIconFrame = 0;
	static int invincibleIconFrame;
	int speedBoostIconFrame = 0;
	/**
	 * Draw list that drawGame builds each paint: object index, layer code and depth per entry. 500
	 * entries cover all pools at once: 1 player, 10 enemies, 50 shots, 20 pickups, 200 buildings
	 * and 30 effects make 311.
	 */
	private static int[] drawOrderIds;
	private static int[] drawOrderLayers;
	private static int[] drawOrderDepths;
	private static int drawCount;
	private static int drawTotal;
	private static Image[] loadingImages;
	/**
	 * True while a level is in play; the in-game menu and the tutorial dialog set it false.
	 */
	static boolean gameActive;
	/**
	 * Movement bounds. canPlace keeps x at least tankWidth / 2 from each side; isInBounds keeps y
	 * between minY and 320.
	 */
	private static int tankWidth;
	private static int minY;
	private static boolean vibrateEnabled;
	public static int shakeOffset;
	/**
	 * Red edge glow. flashImage is built once from flashWidth columns, and flashAlpha counts from
	 * flashWidth down to 0, moving the strips off screen one pixel per paint.
	 */
	private static Image flashImage;
	static boolean flashing;
	private static int flashAlpha;
	private static int flashWidth;
	/**
	 * Bobbing of the tutorial hint bubble, cycled in drawGame.
	 */
	private int bobCounter = 0;
	private int bobOffset = 0;
	/**
	 * Current tutorial practice step; -1 means none. It picks a frame of the 7-frame hint sheet.
	 */
	static int tutorialStep;
	/**
	 * Screen fades. fadeInScreen whitens the screen, then calls changeState(pendingState) and
	 * starts fadeOutScreen. Each fade is skipped while its Done flag is true.
	 */
	private byte pendingState;
	private boolean fadeInDone = true;
	private boolean fadeOutDone = true;
	private int fadeOutAlpha = 255;
	private int fadeInAlpha = 0;
	/**
	 * Entry of the building layout being placed by startLevel.
	 */
	private static int baseIndex;

	/**
	 * Gives the remaining statics their start values; startLevel later overwrites maxBaseHealth
	 * and enemiesLeft for each level.
	 */
	static
	{
		int[] defaults = {100, 150, 5, 100, 200};
		maxBaseHealth = 100;
		airStrikes = 3;
		enemiesLeft = 20;
		hpBarShown = true;
		hpBarOffset = 0;
		statusBarShown = true;
		statusBarOffset = 0;
		shellCounts = new int[]
			{
				30, 30, 30, 30
			};
		invincibleIconFrame = 0;
		drawOrderIds = new int[500];
		drawOrderLayers = new int[500];
		drawOrderDepths = new int[500];
		loadingImages = new Image[4];
		gameActive = false;
		tankWidth = 13;
		minY = 13;
		vibrateEnabled = true;
		flashImage = null;
		flashing = false;
		flashAlpha = 20;
		flashWidth = 20;
		tutorialStep = -1;
	}

	/**
	 * Loads music tracks 0 and 1 and the sound effects, opens the sound prompt, then starts the
	 * game thread. running has to be true before start, or run would leave its loop at once and
	 * quit the application.
	 */
	public TankGame()
	{
		setFullScreenMode(true);
		soundManager.loadMusic(0);
		soundManager.loadMusic(1);
		SoundManager.loadSoundEffects();
		changeState(STATE_SOUND);
		System.out.println("<start thread>");
		running = true;
		new Thread(this).start();
	}

	/**
	 * Called when the canvas is hidden. Unless the pause screen is already up, it stops any
	 * playing music and marks a running level as suspended (gameSubState 5) so that
	 * resumeFromPause returns it to play. It then remembers the screen in previousState and enters
	 * state 6.
	 */
	protected final void hideNotify()
	{
		if (state != 6)
		{
			for (int i = 0; i < SoundManager.musicPlaying.length; i++)
			{
				if (SoundManager.musicPlaying[i])
				{
					SoundManager.stopMusic(i, false);
				}
			}

			if (state == 4 && gameSubState == 0)
			{
				setGameSubState(5);
			}
			previousState = state;
			changeState((byte) 6);
		}
	}

	/**
	 * Nothing happens on return; the pause screen waits for a key, and resumeFromPause restores
	 * the screen.
	 */
	protected final void showNotify()
	{
	}

	/**
	 * Clears all key records so that a key used to leave one screen does not act on the next.
	 */
	private static void resetKeys()
	{
		lastKey = 0;
		heldKeys = 0;
		pressedKeys = 0;
	}

	/**
	 * Tests equality, not bits. lastKey holds a single mask, so this matches only the key pressed
	 * most recently. A true result clears lastKey, so in consumeKey(4096) || consumeKey(16) the
	 * second test is skipped, and a later check in the same update fails.
	 */
	public static boolean consumeKey(int mask)
	{
		if (lastKey == mask)
		{
			lastKey = 0;
			return true;
		}
		return false;
	}

	/**
	 * Bit test on keys still down, for continuous input such as movement.
	 */
	public static boolean isKeyHeld(int mask)
	{
		if ((heldKeys & mask) != 0)
			return true;
		return false;
	}

	/**
	 * True after any mapped key. Unmapped keys give mask 0, so they do not count as a press on the
	 * any-key screens.
	 */
	private static boolean hasKeyPressed()
	{
		if (lastKey != 0)
			return true;
		return false;
	}

	/**
	 * Runs on the event thread. The new mask replaces lastKey, so only the last press before an
	 * update is seen, and an unmapped key (mask 0) wipes out a pending press.
	 */
	protected final void keyPressed(int i)
	{
		try
		{
			i = mapKeyToMask(i);
			lastKey = i;
			pressedKeys |= i;
			heldKeys |= i;
			keyHandled = false;
		}
		catch (Exception exception)
		{
			System.out.println((new StringBuffer()).append("keypressed ex  = ").append(exception).toString());
		}
	}

	protected final void keyReleased(int i)
	{
		// A release keeps a press that no update has read yet, so a quick tap still counts; the
		// update clears lastKey itself.
		try
		{
			// Removes only this key's bit from heldKeys.
			i = mapKeyToMask(i);
			heldKeys &= ~i;
		}
		catch (Exception exception)
		{
		}
	}

	// Maps device key codes (and game actions as fallback) to the game's key bit masks.
	private int mapKeyToMask(int i)
	{
		// Digit, star and pound codes are checked first, so 2, 4, 6, 8 and 5 map to the same masks
		// as the UP, DOWN, LEFT, RIGHT and FIRE game actions. Masks 4096 and 8192 act as confirm
		// and back throughout the menus.
		if (i == Canvas.KEY_NUM5)
			return 16;
		if (i == Canvas.KEY_NUM0)
			return 32;
		if (i == -6)
			return 4096;
		if (i == -7)
			return 8192;
		if (i == Canvas.KEY_NUM2)
			return 1;
		if (i == Canvas.KEY_NUM8)
			return 2;
		if (i == Canvas.KEY_NUM4)
			return 4;
		if (i == Canvas.KEY_NUM6)
			return 8;
		if (i == Canvas.KEY_NUM1)
			return 64;
		if (i == Canvas.KEY_NUM3)
			return 128;
		if (i == Canvas.KEY_NUM7)
			return 256;
		if (i == Canvas.KEY_NUM9)
			return 512;
		if (i == Canvas.KEY_STAR)
			return 1024;
		if (i == Canvas.KEY_POUND)
			return 2048;
		// Other keys fall back to the device game action; anything left returns 0, which the game
		// treats as no key.
		switch (getGameAction(i))
		{
			default:
				break;

			case Canvas.FIRE:
				return 16;

			case Canvas.RIGHT:
				return 8;

			case Canvas.LEFT:
				return 4;

			case Canvas.DOWN:
				return 2;

			case Canvas.UP:
				return 1;
		}
		return 0;
	}

	/**
	 * Acts on input for the current screen once per tick, before run updates the world. Each
	 * branch reads lastKey through consumeKey or hasKeyPressed and changes screens through
	 * changeState, setSubState, setGameSubState or loadMenuImages.
	 */
	private void updateState()
	{
		switch (state)
		{
			default:
				break;

			case 0:
				TitleScreen.update();
				break;

			// Sound prompt. Confirm or fire starts menu music at volume 70; 8192 goes on without
			// music. Both open the intro animation.
			case 1:
				if (consumeKey(4096) || consumeKey(16))
				{
					SoundManager.playMusic(selectedSlot);
					SoundManager.setVolume(70);
					changeState(STATE_INTRO_ANIM);
				}
				else if (consumeKey(8192))
					changeState(STATE_INTRO_ANIM);
				break;

			case 2:
				if (hasKeyPressed())
				{
					resetKeys();
					setSubState(0);
					changeState(STATE_MAIN_MENU);
				}
				break;

			case 3:
				switch (subState)
				{
					default:
						break;

					case 0:
						if (consumeKey(4))
						{
							// Left and right move the cursor with wraparound (left from 0 gives 4)
							// and start the tank turning animation that paint draws.
							menuCursor = menuCursor == 0 ? 4 : --menuCursor;
							dirAnimating = true;
							animDir = 0;
							animIndex = 0;
						}
						else if (consumeKey(8))
						{
							menuCursor = menuCursor == 4 ? 0 : ++menuCursor;
							dirAnimating = true;
							animDir = 1;
							animIndex = 0;
						}
						else if (consumeKey(4096) || consumeKey(16))
							switch (menuCursor)
							{
								// Entry 0 calls SaveGame.loadGame and then opens the level map,
								// which places its cursor from scene and sceneId.
								case 0:
									SaveGame.loadGame();
									setSubState(7);
									break;

								case 1:
									setSubState(3);
									break;

								case 2:
									setSubState(4);
									break;

								case 3:
									setSubState(5);
									break;

								case 4:
									setSubState(6);
									break;

								default:
									break;
							}
						break;

					// Volume panel, in steps of 10. Music stops when the volume reaches 0 and
					// restarts on the way up if SoundManager reports volume on and the track is
					// not playing.
					case 3:
						if (consumeKey(8192) || consumeKey(4096))
							setSubState(0);
						else if (consumeKey(4))
						{
							int volume = SoundManager.getVolume();
							volume -= 10;
							SoundManager.setVolume(volume);
							if (volume == 0)
							{
								SoundManager.stopMusic(selectedSlot, true);
							}
						}
						else if (consumeKey(8))
						{
							int volume = SoundManager.getVolume();
							volume += 10;
							SoundManager.setVolume(volume);
							if (SoundManager.isVolumeOn())
							{
								if (!SoundManager.musicPlaying[selectedSlot])
								{
									SoundManager.playMusic(selectedSlot);
								}
							}
						}
						break;

					case 4:
						// Help scrolling stays between 0 and helpText.length - visibleLines.
						if (consumeKey(1))
							textScroll = moveCursor(textScroll, 0, helpText.length - visibleLines, 1);
						else if (consumeKey(2))
							textScroll = moveCursor(textScroll, 0, helpText.length - visibleLines, 2);
						else if (consumeKey(8192) || consumeKey(4096))
							setSubState(0);
						break;

					case 5:
						if (consumeKey(8192) || consumeKey(4096))
							setSubState(0);
						break;

					case 6:
						// Clearing running ends the loop in run, which then calls
						// FTMIDlet.quitApp.
						if (consumeKey(16) || consumeKey(4096))
						{
							running = false;
						}
						else if (consumeKey(8192))
							setSubState(0);
						break;

					case 7:
						// Level map. Keys are ignored while the strip slides, and with a message
						// up, any of these keys only dismisses it. Left and right move mapCursor
						// inside the three boxes and shift mapFirst at the ends; up and down cycle
						// the scene.
						if (mapSlideDir == 0)
							if (consumeKey(4))
							{
								if (!lockedMessageShown)
								{
									// Moving past the left box shifts the window: mapFirst goes
									// down and drawMap slides the strip. Example: mapFirst 3 with
									// mapCursor 0, then left, gives mapFirst 2 and sceneId 2.
									if (mapCursor == 0)
									{
										if (mapFirst != 0)
										{
											mapFirst--;
											mapSlideDir = 1;
										}
									}
									else
									{
										mapCursor = mapCursor == 0 ? 0 : --mapCursor;
									}
								}
								else
								{
									messageTimer = 0;
									lockedMessageShown = false;
								}
								// The chosen level is the window start plus the box, so mapFirst 7
								// with mapCursor 2 gives level 9.
								sceneId = mapFirst + mapCursor;
							}
							else if (consumeKey(8))
							{
								if (!lockedMessageShown)
								{
									if (mapCursor == 2)
									{
										if (mapFirst != 7)
										{
											mapFirst++;
											mapSlideDir = 2;
										}
									}
									else
									{
										mapCursor = mapCursor == 2 ? 2 : ++mapCursor;
									}
								}
								else
								{
									messageTimer = 0;
									lockedMessageShown = false;
								}
								sceneId = mapFirst + mapCursor;
							}
							else if (consumeKey(1))
							{
								// Up and down wrap through the scenes reached so far, 0 to
								// sceneCount - 1.
								if (!lockedMessageShown)
									sceneCursor = sceneCursor == 0 ? sceneCount - 1 : --sceneCursor;
								else
								{
									messageTimer = 0;
									lockedMessageShown = false;
								}
								scene = sceneCursor;
							}
							else if (consumeKey(2))
							{
								if (!lockedMessageShown)
									sceneCursor = sceneCursor != sceneCount - 1 ? ++sceneCursor : 0;
								else
								{
									messageTimer = 0;
									lockedMessageShown = false;
								}
								scene = sceneCursor;
							}
							else if (consumeKey(4096) || consumeKey(16))
							{
								if (!lockedMessageShown)
								{
									levelComplete = false;
									// A level is playable when the scene has more open levels than
									// sceneId: with sceneUnlocked[scene] at 3, levels 0 to 2
									// start. The first level of scene 0 also queues tutorial page
									// 0 and shows both HUD bars until the tutorial is cleared.
									if (sceneUnlocked[scene] > sceneId)
									{
										if (scene == 0 && sceneId == 0 && !tutorialCleared)
										{
											dialogIndex = 0;
											statusBarOffset = 0;
											statusBarShown = true;
											statusBarTimer = 50;
											hpBarOffset = 1;
											hpBarShown = true;
											hpBarTimer = 50;
											dialogPending = true;
										}
										setGameSubState(0);
										changeState((byte) 4);
										System.out.println((new StringBuffer()).append("scene = ").append(scene).append(", sceneid = ").append(sceneId).toString());
									}
									else
									{
										// Locked level: loads the pop-up frame and shows the
										// locked message, which drawMap hides after
										// UPGRADE_MESSAGE_FRAMES paints.
										stateBarImages[6] = GraphicsUtil.loadImage("/statebar/state6.png");
										lockedMessageShown = true;
									}
								}
								else
								{
									messageTimer = 0;
									lockedMessageShown = false;
								}
							}
							else if (consumeKey(8192))
								if (!lockedMessageShown)
								{
									setSubState(0);
									changeState(STATE_MAIN_MENU);
								}
								else
								{
									messageTimer = 0;
									lockedMessageShown = false;
								}
						break;

					case 8:
						// Confirm asks the platform to open a link, then stops the music and ends
						// the loop.
						if (consumeKey(4096) || consumeKey(16))
						{
							openWebsite();
							SoundManager.stopMusic(selectedSlot, true);
							running = false;
						}
						else if (consumeKey(8192))
							setSubState(0);
						break;
				}
				break;

			case 4:
				switch (gameSubState)
				{
					default:
						break;

					case 0:
						// While stunned, the player gets no input; stunTimer counts down once per
						// tick and clears the stun at 0.
						if (!playerTank.stunned)
							playerTank.handleInput();
						else
						{
							playerTank.stunTimer--;
							if (playerTank.stunTimer == 0)
								playerTank.stunned = false;
						}
						// 4096 opens the in-game menu; 8192 brings the base health bar back into
						// view.
						if (consumeKey(4096))
						{
							setGameSubState(2);
							loadMenuImages(0);
						}
						if (consumeKey(8192))
							showHpBar();
						// Key 3 shows the status bar for 50 ticks and steps weaponSlot through 0
						// to 3 with wraparound; unlike nextShellType, it does not check
						// shellCounts.
						if (consumeKey(128))
						{
							statusBarShown = true;
							statusBarTimer = 50;
							if (PlayerSprite.weaponSlot < 3)
								PlayerSprite.weaponSlot++;
							else
								PlayerSprite.weaponSlot = 0;
							// On tutorial step 5, switching shells starts the delay that opens
							// the next dialog page.
							if (tutorialStep == 5)
							{
								tutorialTimerActive = 1;
								tutorialDelay = 14;
							}
						}
						// Key 1 toggles the status bar; showing it restarts its 50-tick timer.
						if (consumeKey(64))
							if (!statusBarShown)
							{
								statusBarShown = true;
								statusBarTimer = 50;
							}
							else
							{
								statusBarShown = false;
							}
						break;

					case 2:
						switch (menuSubState)
						{
							case 0:
								if (consumeKey(1))
								{
									// Up and down wrap over the four entries 0 to 3.
									gameMenuCursor = gameMenuCursor <= 0 ? 3 : --gameMenuCursor;
								}
								else if (consumeKey(2))
								{
									gameMenuCursor = gameMenuCursor < 3 ? ++gameMenuCursor : 0;
								}
								else if (consumeKey(16) || consumeKey(4096))
								{
									// Entry 0 resumes, 1 opens volume, 2 opens help with freshly
									// wrapped text, and 3 asks whether to return to the main menu.
									switch (gameMenuCursor)
									{
										case 0:
											setGameSubState(0);
											break;

										case 1:
											loadMenuImages(7);
											break;

										case 2:
											visibleLines = 9;
											textScroll = 0;
											helpText = GraphicsUtil.wrapText(helpString, font, 170);
											loadMenuImages(8);
											break;

										case 3:
											loadMenuImages(9);
											break;

										default:
											break;
									}
								}
								else if (consumeKey(8192))
									setGameSubState(0);
								break;

							case 7:
								updateSlotMenu();
								break;

							case 8:
								// Help inside the game scrolls like the main-menu help; 8192
								// returns to the menu list.
								if (consumeKey(1))
									textScroll = moveCursor(textScroll, 0, helpText.length - visibleLines, 1);
								else if (consumeKey(2))
									textScroll = moveCursor(textScroll, 0, helpText.length - visibleLines, 2);
								else if (consumeKey(8192))
									loadMenuImages(0);
								break;

							case 9:
								updateConfirm();
								break;

							default:
								break;
						}
						break;

					case 3:
						advanceScene();
						break;

					case 4:
						updateFailScreen();
						break;

					case 6:
						updateUpgradeMenu();
						break;

					case 9:
						updateDialog();
						break;

					case 10:
						updateQuitDemo();
						break;
				}
				break;

			case 6:
				resumeFromPause();
				break;
		}
		// This clears lastKey at the end of every update. A press that no state consumed is
		// therefore dropped instead of firing in a later frame; heldKeys is left unchanged.
		lastKey = 0;
	}

	/**
	 * Quit-demo confirm. 8192 goes back to the tutorial dialog. 4096 skips the tutorial: it marks
	 * the tutorial cleared, moves to level 1 of the scene, opens that level if needed (with
	 * sceneUnlocked[0] at 1, it becomes 2) and reloads through changeState(4).
	 */
	private void updateQuitDemo()
	{
		if (consumeKey(8192))
		{
			setGameSubState(9);
		}
		else if (consumeKey(4096))
		{
			tutorialCleared = true;
			sceneId++;
			if (sceneUnlocked[scene] == sceneId)
				sceneUnlocked[scene]++;
			setGameSubState(0);
			changeState((byte) 4);
		}
	}

	/**
	 * Brings the base health bar back. Showing restarts only once the bar has slid fully out
	 * (offset 20). The 50-tick timer is refreshed while it is still counting, so repeated presses
	 * keep the bar in view.
	 */
	public static void showHpBar()
	{
		if (hpBarOffset == 20)
			hpBarShown = true;
		if (hpBarTimer > 0)
			hpBarTimer = 50;
	}

	/**
	 * Win screen: any key saves and then moves on. saveGame runs before sceneId and the unlock
	 * count change.
	 */
	private void advanceScene()
	{
		if (hasKeyPressed())
		{
			resetKeys();
			SaveGame.saveGame();
			levelComplete = false;
			// Levels 0 to 8 go to the next level of the same scene and open the shop.
			// sceneUnlocked grows only when the player reaches its edge; for example, finishing
			// level 2 with 3 unlocked makes it 4.
			if (sceneId < 9)
			{
				sceneId++;
				if (sceneUnlocked[scene] == sceneId)
					sceneUnlocked[scene]++;
				setGameSubState(6);
			}
			else
			{
				// After level 9, the next scene begins at level 0, and sceneCount grows when that
				// scene is new: scene 0 level 9 leads to scene 1, and sceneCount 1 becomes 2.
				// Scene 5 has no successor, so it stays. The map opens in both cases.
				if (scene < 5)
				{
					scene++;
					sceneId = 0;
					if (scene == sceneCount)
						sceneCount++;
				}
				System.out.println((new StringBuffer()).append("scene = ").append(scene).append(", sceneId = ").append(sceneId).toString());
				setSubState(7);
				changeState(STATE_MAIN_MENU);
			}
		}
	}

	private void resetCloud()
	{
		// Picks row 3, 4 or 5, so the cloud restarts at y 240, 320 or 400 and at x -150, with its
		// drift cleared.
		int row = 3 + GraphicsUtil.randomInt(3);
		GraphicsUtil.randomInt(3);
		cloudX = -150;
		cloudY = row * 80;
		cloudOffsetX = 0;
		cloudOffsetY = 0;
		cloudDeltaX = 0;
		cloudDeltaY = 0;
	}

	/**
	 * Tutorial dialog input. Up and down scroll the page, 4096 moves on or closes the dialog, and
	 * 8192 asks whether to quit the demo.
	 */
	private void updateDialog()
	{
		if (consumeKey(1))
			dialogScroll = moveCursor(dialogScroll, 0, dialogLines.length - dialogVisibleLines, 1);
		else if (consumeKey(2))
			dialogScroll = moveCursor(dialogScroll, 0, dialogLines.length - dialogVisibleLines, 2);
		if (consumeKey(4096))
		{
			// Pages 0..9 are stepped through with the confirm key. Page 10 starts the practice
			// steps, and page 14 ends the tutorial with a 1000 coin bonus and marks the tutorial
			// cleared.
			if (dialogIndex > 9)
			{
				if (dialogIndex == 10)
				{
					tutorialStep = 0;
				}
				else if (dialogIndex == 14)
				{
					tutorialCleared = true;
					playerTank.setMoney(playerTank.getMoney() + 1000);
				}
				// Closing returns to play. dialogPending is cleared so that the gameplay tick does
				// not reopen the dialog until the tutorial timer sets it again.
				setGameSubState(0);
				dialogPending = false;
			}
			else
			{
				dialogIndex++;
				// Loads the next page, wrapped at 120 pixels as in setGameSubState(9).
				dialogLines = GraphicsUtil.wrapText(storyTexts[dialogIndex], font, 120);
			}
		}
		if (consumeKey(8192))
		{
			dialogPending = false;
			setGameSubState(10);
		}
	}

	/**
	 * Return-to-menu confirm. Confirm or fire saves and opens the main menu, then marks the
	 * tutorial cleared; the flag is set after saveGame has run. 8192 goes back to the menu list.
	 */
	private void updateConfirm()
	{
		if (consumeKey(16) || consumeKey(4096))
		{
			SaveGame.saveGame();
			setSubState(0);
			changeState(STATE_MAIN_MENU);
			tutorialCleared = true;
		}
		else if (consumeKey(8192))
			loadMenuImages(0);
	}

	/**
	 * In-game volume panel. Both 8192 and 4096 return to the menu list; left and right change the
	 * volume in steps of 10, as on the main-menu volume panel.
	 */
	private void updateSlotMenu()
	{
		if (consumeKey(8192))
		{
			loadMenuImages(0);
		}
		else if (consumeKey(4096))
		{
			loadMenuImages(0);
		}
		else if (consumeKey(4))
		{
			int volume = SoundManager.getVolume();
			volume -= 10;
			SoundManager.setVolume(volume);
			if (volume == 0)
			{
				SoundManager.stopMusic(selectedSlot, true);
			}
		}
		else if (consumeKey(8))
		{
			int volume = SoundManager.getVolume();
			volume += 10;
			SoundManager.setVolume(volume);
			if (SoundManager.isVolumeOn())
			{
				if (!SoundManager.musicPlaying[selectedSlot])
				{
					SoundManager.playMusic(selectedSlot);
				}
			}
		}
	}

	/**
	 * Pause screen: any mapped key restores previousState directly, without changeState, so no
	 * images are reloaded. Music restarts if SoundManager.musicPlaying still flags the track, and
	 * a suspended level goes back to play.
	 */
	private void resumeFromPause()
	{
		if (hasKeyPressed())
		{
			state = previousState;
			if (SoundManager.musicPlaying[selectedSlot])
			{
				SoundManager.playMusic(selectedSlot);
			}
			if (state == 4 && gameSubState == 5)
				setGameSubState(0);
			lastKey = 0;
		}
	}

	/**
	 * Shop between levels. messageTimer is nonzero while drawShop counts a message; any key then
	 * sets it to UPGRADE_MESSAGE_FRAMES, so the next paint passes the limit and hides the message
	 * instead of the key acting.
	 */
	private void updateUpgradeMenu()
	{
		// 8192 leaves for the level map; 4096 starts the next level.
		if (consumeKey(8192))
		{
			if (messageTimer == 0)
			{
				changeState(STATE_MAIN_MENU);
				setSubState(7);
			}
			else
			{
				messageTimer = UPGRADE_MESSAGE_FRAMES;
			}
		}
		else if (consumeKey(4096))
		{
			if (messageTimer == 0)
			{
				setGameSubState(0);
				changeState((byte) 4);
			}
			else
			{
				messageTimer = UPGRADE_MESSAGE_FRAMES;
			}
		}
		// Up and down wrap over the five rows.
		if (consumeKey(1))
		{
			if (messageTimer == 0)
				shopCursor = shopCursor <= 0 ? 4 : --shopCursor;
			else
				messageTimer = UPGRADE_MESSAGE_FRAMES;
		}
		else if (consumeKey(2))
		{
			if (messageTimer == 0)
				shopCursor = shopCursor < 4 ? ++shopCursor : 0;
			else
				messageTimer = UPGRADE_MESSAGE_FRAMES;
		}
		// Fire or right buys one level. Example: at level 2 the price is 900, so 1000 coins become
		// 100 and the level becomes 3. At level 10 the price entry is 0, so the check passes with
		// any non-negative money, and the max-level message shows instead.
		if (consumeKey(16) || consumeKey(8))
		{
			if (messageTimer == 0)
			{
				if (playerTank.getMoney() >= upgradeCosts[shopCursor][upgradeLevels[shopCursor]])
				{
					if (upgradeLevels[shopCursor] < 10)
					{
						playerTank.setMoney(playerTank.getMoney() - upgradeCosts[shopCursor][upgradeLevels[shopCursor]]);
						upgradeLevels[shopCursor]++;
					}
					else
					{
						lockedMessageShown = true;
						messageTimer = 0;
						messageText = "\u7B49\u7EA7\u5DF2\u6EE1!";
						messageVisible = 2;
						messageScroll = 0;
						messageLines = GraphicsUtil.wrapText(messageText, font, 170);
					}
				}
				else
				{
					lockedMessageShown = true;
					messageTimer = 0;
					messageTimer = 0;
					messageText = "\u91D1\u94B1\u4E0D\u8DB3\uFF01";
					messageVisible = 2;
					messageScroll = 0;
					messageLines = GraphicsUtil.wrapText(messageText, font, 170);
				}
			}
			else
			{
				messageTimer = UPGRADE_MESSAGE_FRAMES;
			}
		}
	}

	public static int getUpgradeLevel(int idx)
	{
		return upgradeLevels[idx];
	}

	private void updateFailScreen()
	{
		if (hasKeyPressed())
		{
			// Losing restores at least 3 air strikes and 1 life before saving, so a loaded game never
			// starts empty.
			if (airStrikes <= 2)
				airStrikes = 3;
			if (playerLives <= 1)
				playerLives = 1;
			SaveGame.saveGame();
			changeState(STATE_MAIN_MENU);
			setSubState(0);
			lastKey = 0;
			return;
		}
		consumeKey(4096);
	}

	/**
	 * Steps to the next shell type. A slot with no shells left sends the choice back to slot 0
	 * rather than skipping ahead: slot 1 with shellCounts[2] at 0 becomes 0. Slot 3 wraps to 0.
	 */
	public static void nextShellType()
	{
		if (PlayerSprite.weaponSlot < 3)
		{
			PlayerSprite.weaponSlot++;
			if (shellCounts[PlayerSprite.weaponSlot] == 0)
				PlayerSprite.weaponSlot = 0;
		}
		else
		{
			PlayerSprite.weaponSlot = 0;
		}
	}

	/**
	 * Returns {x, y, width, height, third value} for a spawn point, shifted by slotOffsets.
	 * Example for slot 1: {120 - 10, 0 + 16 - 16, 20, 20, 16} = {110, 0, 20, 20, 16}.
	 */
	public static int[] getSlotLayout(int slot)
	{
		int[] layout = slotOffsets;
		return new int[]
			{
				slotLayout[slot][0] + layout[0],
				slotLayout[slot][2] + slotLayout[slot][1] + layout[1],
				layout[2],
				layout[3],
				slotLayout[slot][2]
			};
	}

	/**
	 * A pool entry whose state is -1 is free. -1 is returned when the pool is full.
	 */
	static int findFreeSlot(SaveGame[] pool)
	{
		// Scans from index 0, so the lowest free entry is reused first.
		for (int i = 0; i < pool.length; i++)
			if (pool[i].state == -1)
				return i;
		return -1;
	}

	/**
	 * Game loop, one tick per pass: input, world update for the screen, then repaint with
	 * serviceRepaints so that painting finishes inside the tick, then a sleep. It ends when
	 * running is cleared and quits the application.
	 */
	public final void run()
	{
		while (running)
		{
			try
			{
				long startTime = System.currentTimeMillis();
				updateState();
				switch (state)
				{
					case 0:
						TitleScreen.tick();
						break;

					case 4:
						switch (gameSubState)
						{
							case 0:
								Hud.update(this);
								playerTank.update();
								// On the first level of scene 0, no enemies spawn until the
								// tutorial is cleared.
								if (scene != 0 || sceneId != 0 || tutorialCleared)
								{
									int layout[] = Sprite.levelLayouts[scene][sceneId];
									int count = spawnCounters[spawnIndex];
									canSpawn = true;
									int freeSpawn = -1;
									// Spawn point choice. The group's count picks a preferred
									// point (count % 3). freeSpawn stays -1 when that point is
									// free; otherwise it takes the next free point in rotation.
									// Example: count 4 prefers point 1; with point 1 blocked and
									// point 2 free, spawnX is 233.
									int preferred = count % 3;
									int spawnX;
									// All three points are blocked, so nothing spawns this tick.
									if (slotFilled[0] == 1 && slotFilled[1] == 1 && slotFilled[2] == 1)
									{
										canSpawn = false;
										spawnX = 75;
									}
									else
									{
										if (preferred == 0)
										{
											if (slotFilled[0] == 0)
												freeSpawn = -1;
											else if (slotFilled[1] == 0)
												freeSpawn = 1;
											else if (slotFilled[2] == 0)
												freeSpawn = 2;
										}
										else if (preferred == 1)
										{
											if (slotFilled[1] == 0)
												freeSpawn = -1;
											else if (slotFilled[2] == 0)
												freeSpawn = 2;
											else if (slotFilled[0] == 0)
												freeSpawn = 0;
										}
										else if (preferred == 2)
										{
											if (slotFilled[2] == 0)
												freeSpawn = -1;
											else if (slotFilled[0] == 0)
												freeSpawn = 0;
											else if (slotFilled[1] == 0)
												freeSpawn = 1;
										}
										spawnX = freeSpawn != -1 ? slotLayout[freeSpawn][0] : slotLayout[preferred][0];
									}
									// The layout holds four ints per enemy group: the first is the
									// enemy type and the second the number to spawn. Once a group
									// is used up, spawnIndex moves on while enemies remain. At
									// most one enemy spawns per tick.
									if (spawnCounters[spawnIndex] < layout[(spawnIndex << 2) + 1])
									{
										if (spawnedCount < totalEnemies / 3 && canSpawn)
										{
											int freeSlot;
											if ((freeSlot = findFreeSlot(enemies)) >= 0)
												enemies[freeSlot].initialize(freeSlot, layout[spawnIndex << 2], 0, spawnX, 0, 16, Enemy.healthTable[layout[spawnIndex << 2]] * (scene + 1), 3);
											spawnCounters[spawnIndex]++;
											spawnedCount++;
											enemiesLeft--;
										}
									}
									else if (enemiesLeft != 0 && spawnIndex < layout.length / 4)
										spawnIndex++;
									// The level is complete when nothing remains to spawn and
									// spawnedCount is back to 0.
									if (spawnedCount == 0 && enemiesLeft == 0)
									{
										levelComplete = true;
										System.out.println("\u672C\u5173\u5B8C\u6210\uFF01");
									}
									spawnTick++;
								}
								// Each shaking tick vibrates the device for 50 ms if vibration is
								// enabled and adds the alternating step. With strength 2 the
								// offset goes 2, 0, 2, 0 until shakeFrames is used up, then
								// returns to 0.
								if (shaking)
								{
									if (vibrateEnabled)
										Display.getDisplay(FTMIDlet.instance).vibrate(50);
									if (shakeFrames > 0)
									{
										shakeFrames--;
										shakeOffset += shakeStrength;
										shakeStrength = -shakeStrength;
									}
									else
									{
										shaking = false;
										shakeOffset = 0;
									}
								}
								// Each active power-up loses one tick. On expiry its timer is
								// reset to the full length, and the speed boost puts moveSpeed
								// back to 4.
								if (shieldActive && --shieldTimer <= 0)
								{
									shieldActive = false;
									shieldTimer = SHIELD_DURATION;
								}
								if (invincible && --invincibleTimer <= 0)
								{
									invincible = false;
									invincibleTimer = INVINCIBLE_DURATION;
								}
								if (speedBoostActive && --speedBoostTimer <= 0)
								{
									speedBoostActive = false;
									speedBoostTimer = SPEED_BOOST_DURATION;
									playerTank.moveSpeed = 4;
								}
								for (int i = 0; i < enemies.length; i++)
									if (enemies[i].isAlive())
										enemies[i].updateState();

								for (int i = 0; i < shots.length; i++)
									if (shots[i].isActive())
										shots[i].update();

								for (int i = 0; i < effects.length; i++)
									if (effects[i].isActive())
										effects[i].update();

								// Building type 10 is the base. A pending repair refills it, its
								// health feeds the HUD, and health at or below 0 ends the level as
								// a loss.
								for (int i = 0; i < buildings.length; i++)
									if (buildings[i].isActive())
									{
										buildings[i].update();
										if (buildings[i].type == 10)
										{
											if (repairRequested)
											{
												buildings[i].health = buildings[i].getMaxHealth();
												repairRequested = false;
											}
											baseHealth = buildings[i].health;
											if (buildings[i].health <= 0)
												gameOver = true;
										}
									}

								// After completion, the win screen waits until 5000 ms have passed
								// since the last incomplete tick, and all power-ups end.
								if (levelComplete)
								{
									if (System.currentTimeMillis() - lastFrameTime > 5000L)
									{
										setGameSubState(3);
										shieldActive = false;
										invincible = false;
										speedBoostActive = false;
									}
								}
								else
								{
									lastFrameTime = System.currentTimeMillis();
								}
								// A loss happens when the player is disabled with lives below 0,
								// or when the base has fallen.
								if (!playerTank.isEnabled() && playerLives < 0 || gameOver)
								{
									setGameSubState(4);
									gameOver = false;
								}
								for (int i = 0; i < pickups.length; i++)
									if (pickups[i].isActive())
										pickups[i].update();

								// Base health bar. While shown, it slides in one pixel per tick to
								// offset 0 and then counts hpBarTimer down from 50. Once hidden,
								// it slides out to 20 and resets the timer for the next showing.
								if (hpBarShown)
								{
									if (hpBarOffset > 0)
										hpBarOffset--;
									else if (--hpBarTimer == 0)
										hpBarShown = false;
								}
								else if (hpBarOffset < 20)
									hpBarOffset++;
								else
									hpBarTimer = 50;
								// The status bar does the same in steps of 18 pixels, so it needs
								// 5 ticks to travel its 90 pixels.
								if (statusBarShown)
								{
									if (statusBarOffset > 0)
										statusBarOffset -= 18;
									else if (--statusBarTimer <= 0)
										statusBarShown = false;
								}
								else if (statusBarOffset < 90)
									statusBarOffset += 18;
								else
									statusBarTimer = 50;
								// Opens the queued tutorial page on the first level.
								if (sceneId == 0 && scene == 0 && dialogPending && !tutorialCleared)
								{
									setGameSubState(9);
									loadMenuImages(0);
								}
								// tickCounter runs 0 to 10. The clouds advance on even values, and
								// after 360 steps resetCloud picks a new start.
								if (tickCounter < 10)
									tickCounter++;
								else
									tickCounter = 0;
								if (tickCounter % 2 == 0)
								{
									if (cloudDeltaX < 360)
									{
										cloudOffsetX += 2;
										cloudOffsetY -= 2;
										cloudDeltaX++;
										cloudDeltaY--;
									}
									else
									{
										resetCloud();
									}
								}
								if (!tutorialCleared)
								{
									// Tutorial steps advance on a timer. A triggering key sets
									// tutorialDelay (14 ticks for step 5). When the delay expires,
									// the next dialog page opens and the tutorial step moves on.
									if (tutorialTimerActive == 1 && ++tutorialTimer >= tutorialDelay)
									{
										tutorialTimer = 0;
										dialogIndex++;
										dialogPending = true;
										if (tutorialStep != -1)
											tutorialStep++;
										tutorialTimerActive = 0;
									}
								}
								break;

							default:
								break;
						}
						break;

					// Loading screen. loadProgress grows by loadStep per tick, and once
					// LoaderTask.running is false the step grows by 2 each tick, so the bar speeds
					// up. While the loader still runs, reaching 200 is undone, which holds the bar
					// just short of full. When the bar is full and loading is done, the last frame
					// shows for 500 ms before enterState opens the screen changeState stored in
					// LoaderTask.state.
					case 7:
						try
						{
							System.gc();
							loadProgress += loadStep;
							if (!LoaderTask.running)
								loadStep += 2;
							if (loadProgress >= 200)
							{
								loadProgress = 200;
								if (!LoaderTask.running)
								{
									repaint();
									serviceRepaints();
									try
									{
										Thread.sleep(500L);
									}
									catch (InterruptedException interruptedexception)
									{
										interruptedexception.printStackTrace();
									}
									try
									{
										enterState(LoaderTask.state);
									}
									catch (Exception exception3)
									{
										exception3.printStackTrace();
									}
									loadProgress = 0;
									loadStep = 2;
								}
								else
								{
									loadProgress -= loadStep;
								}
							}
							System.gc();
						}
						catch (Exception exception2)
						{
							exception2.printStackTrace();
						}
						break;

					// Intro animation. introAnimFrame advances on even ticks up to 16; at frame 12
					// a fade to white starts, with state 2 queued as the next screen.
					case 8:
						if (tickCounter > 10)
							tickCounter = 0;
						else
							tickCounter++;
						if (tickCounter % 2 == 0)
						{
							if (introAnimFrame >= 16)
							{
								tickCounter = 0;
							}
							else
							{
								if (introAnimFrame == 12)
								{
									fadeInDone = false;
									pendingState = 2;
								}
								introAnimFrame++;
							}
						}
						break;

					default:
						break;
				}
				repaint();
				serviceRepaints();
				// Sleeps for the rest of an 80 ms frame: a 30 ms tick sleeps 50 ms. An overrun
				// still sleeps 1 ms so other threads can run.
				long elapsed = System.currentTimeMillis() - startTime;
				Thread.yield();
				if (elapsed < 80L)
					Thread.sleep(80L - elapsed);
				else
					Thread.sleep(1L);
			}
			catch (Exception exception)
			{
				// A failing tick is logged, and the loop goes on with the next one.
				exception.printStackTrace();
			}
			keyHandled = true;
		}

		FTMIDlet.quitApp();
	}

	/**
	 * Draws the current screen and then any fade on top. Anchors follow MIDP Graphics: 20 is
	 * TOP|LEFT, 17 is TOP|HCENTER and 3 is VCENTER|HCENTER, so x 120 centres on the 240-pixel
	 * screen. Some draw paths also advance animation counters, so their speed follows the paint
	 * rate.
	 */
	protected final void paint(Graphics g)
	{
		switch (state)
		{
			default:
				break;

			case 0:
				TitleScreen.paint(g);
				break;

			case 1:
				g.setClip(0, 0, 240, 320);
				g.drawImage(soundImage, 0, 0, 20);
				break;

			case 2:
				g.setClip(0, 0, 240, 320);
				g.drawImage(introImages[0], 120, 0, 17);
				// The scroll wraps test with ==. This works because every start, step and limit
				// here is a multiple of 4: from -200, stepping by 4 reaches 260 exactly.
				introScrollX += 4;
				introScrollY += 4;
				if (introScrollX == 260)
					introScrollX = -200;
				if (introScrollY == 260)
					introScrollY = -200;
				g.setClip(0, 0, 240, 320);
				if (GraphicsUtil.isBlinkOn(3))
					g.drawImage(introImages[4], 120, 290, 17);
				GraphicsUtil.blinkTimer++;
				break;

			case 3:
				switch (subState)
				{
					default:
						break;

					case 0:
						g.setClip(0, 0, 240, 320);
						g.drawImage(mainMenuImages[0], 120, 0, 17);
						// While dirAnimating is set, the tank steps through its turning frames,
						// one per paint. Once done, it shows the idle frame with the entry label.
						if (dirAnimating)
						{
							if (animIndex < introPaths[animDir].length - 1)
								animIndex++;
							else
								dirAnimating = false;
							int imgIndex = introPaths[animDir][animIndex] + 16;
							System.out.println((new StringBuffer()).append("the dir = ").append(animDir).append(", index = ").append(animIndex).toString());
							g.drawImage(mainMenuImages[imgIndex], 0, tankY, 20);
						}
						else
						{
							g.drawImage(mainMenuImages[20], 0, tankY, 20);
							int imgIndex = dirIndex[menuCursor] + 21;
							g.drawImage(mainMenuImages[imgIndex], 61, 116, 20);
						}
						g.setClip(0, 0, 240, 320);
						introScrollX += 4;
						introScrollY += 4;
						if (introScrollX == 400)
							introScrollX = -300;
						g.drawImage(mainMenuImages[15], introScrollY + 30, 45, 20);
						g.drawImage(mainMenuImages[15], introScrollY - 100, 35, 20);
						if (introScrollY == 400)
							introScrollY = -300;
						g.drawImage(mainMenuImages[14], introScrollX, 85, 20);
						g.drawImage(mainMenuImages[9], 120, 292, 17);
						break;

					case 3:
						g.setClip(0, 0, 240, 320);
						g.drawImage(mainMenuImages[1], 120, 0, 17);
						// mainMenuImages[8] is a sheet of five title rows, and the y offset picks
						// a row: row 1 here, row 2 for about, row 3 for help.
						GraphicsUtil.drawClipped(g, 0, mainMenuImages[8].getHeight() / 5, mainMenuImages[8].getWidth(), mainMenuImages[8].getHeight() / 5, (240 - mainMenuImages[8].getWidth()) >> 1, 109, 0, mainMenuImages[8]);
						g.drawImage(mainMenuImages[26], 120, 150, 17);
						g.drawImage(mainMenuImages[10], 120, 155, 17);
						int volumeSteps;
						if ((volumeSteps = SoundManager.getVolume() / 10) != 0)
						{
							// Volume bar: the clip widens 6 pixels per step of 10, so volume 70
							// shows 9 + 42 = 51 pixels of the full bar.
							g.setClip(95, 0, 9 + volumeSteps * 6, 320);
							g.drawImage(mainMenuImages[11], 120, 155, 17);
						}
						g.setClip(0, 0, 240, 320);
						g.drawImage(mainMenuImages[9], 120, 292, 17);
						break;

					case 4:
						drawHelp(g);
						break;

					case 5:
						drawAbout(g);
						break;

					case 6:
						g.setFont(font);
						g.setClip(0, 0, 240, 320);
						g.drawImage(mainMenuImages[0], 120, 0, 17);
						g.setColor(0);
						g.drawString("\u662F\u5426\u9000\u51FA\u6E38\u620F\uFF1F", 120, 30, 17);
						g.drawImage(mainMenuImages[9], 120, 292, 17);
						break;

					case 7:
						drawMap(g);
						break;

					case 8:
						drawExitConfirm(g);
						break;
				}
				break;

			case 4:
				switch (gameSubState)
				{
					default:
						break;

					case 0:
						drawGame(g);
						break;

					// Menus and end screens draw the frozen level underneath.
					case 2:
						drawGame(g);
						switch (menuSubState)
						{
							default:
								break;

							case 0:
								drawGameMenu(g);
								break;

							case 7:
								g.setClip(0, 0, 240, 320);
								g.drawImage(mainMenuImages[1], 120, 0, 17);
								GraphicsUtil.drawClipped(g, 0, mainMenuImages[8].getHeight() / 5, mainMenuImages[8].getWidth(), mainMenuImages[8].getHeight() / 5, (240 - mainMenuImages[8].getWidth()) >> 1, 109, 0, mainMenuImages[8]);
								g.drawImage(mainMenuImages[26], 120, 150, 17);
								g.drawImage(mainMenuImages[10], 120, 155, 17);
								int steps;
								if ((steps = SoundManager.getVolume() / 10) != 0)
								{
									g.setClip(95, 0, 9 + steps * 6, 320);
									g.drawImage(mainMenuImages[11], 120, 155, 17);
								}
								g.setClip(0, 0, 240, 320);
								g.drawImage(mainMenuImages[9], 120, 292, 17);
								break;

							case 8:
								drawHelpPage(g);
								break;

							case 9:
								g.setFont(font);
								g.setClip(0, 0, 240, 320);
								g.drawImage(gameMenuImages[1], 120, 76, 17);
								g.setColor(0xffffff);
								g.drawString("\u662F\u5426\u8FD4\u56DE\u83DC\u5355", 120, 100, 17);
								// demoImages[3] holds five label rows; rows 1 and 2 are the two
								// button labels.
								GraphicsUtil.drawClipped(g, 0, demoImages[3].getHeight() / 5, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 56, 222, 0, demoImages[3]);
								GraphicsUtil.drawClipped(g, 0, demoImages[3].getHeight() / 5 << 1, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 159, 222, 0, demoImages[3]);
								break;
						}
						break;

					case 3:
						drawGame(g);
						g.setClip(0, 0, 240, 320);
						g.drawImage(winImage, 120, (320 - winImage.getHeight()) >> 1, 17);
						drawAnyKey(g);
						break;

					case 4:
						g.setClip(0, 0, 240, 320);
						g.drawImage(failImage, 0, 0, 20);
						drawAnyKey(g);
						break;

					case 6:
						drawShop(g);
						break;

					case 9:
						drawGame(g);
						drawDialog(g);
						break;

					case 10:
						g.setColor(0);
						g.fillRect(0, 0, 240, 320);
						g.setColor(0xf40e2f);
						g.drawString("\u662F\u5426\u9000\u51FA\u6E38\u620F\u6F14\u793A\uFF1F", 120, 160, 17);
						GraphicsUtil.drawClipped(g, 0, demoImages[3].getHeight() / 5 << 1, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 214, 305, 0, demoImages[3]);
						GraphicsUtil.drawClipped(g, 0, demoImages[3].getHeight() / 5, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 5, 305, 0, demoImages[3]);
						break;
				}
				break;

			case 6:
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0xfffc00);
				g.drawString("\u6682\u505C\u4E2D\uFF0C\u6309\u4EFB\u610F\u952E\u7EE7\u7EED", 120, 160, 17);
				break;

			case 7:
				// When the queued screen is 2, a plain bar is drawn. Its width is 1.2 pixels per
				// progress unit, reaching 240 at 200, and the percentage is progress / 2.
				if (LoaderTask.state == 2)
				{
					g.setClip(0, 0, 240, 320);
					g.setColor(0);
					g.fillRect(0, 0, 240, 320);
					g.setFont(font);
					g.setColor(0xffffff);
					g.fillRect(0, 200, (1200 * loadProgress) / 1000, 5);
					g.setClip(0, 0, 240, 320);
					g.drawString((new StringBuffer()).append((100 * loadProgress) / 200).append("%").toString(), 120, 175, 17);
				}
				else
				{
					drawLoading(g);
				}
				break;

			case 8:
				drawIntroAnim(g);
				break;
		}
		// Fades draw last, over whichever screen is shown.
		byte nextState = pendingState;
		g.setClip(0, 0, 240, 320);
		if (!fadeInDone)
			fadeInScreen(g, 0, 0, 240, 320, nextState);
		if (!fadeOutDone)
			fadeOutScreen(g, 0, 0, 240, 320);
	}

	/**
	 * Frames 0 to 9 show tankImages[frame]. Frames 10 to 15 show image 10, with barrel frame frame
	 * - 11 from frame 11 on. Frames 16 and above hold barrel frame 5.
	 */
	private static void drawIntroAnim(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (introAnimFrame >= 16)
		{
			g.drawImage(tankImages[10], 120, 0, 17);
			g.drawImage(barrelImages[5], 120, 115, 3);
		}
		else if (introAnimFrame >= 10)
		{
			g.drawImage(tankImages[10], 120, 0, 17);
			if (introAnimFrame > 10)
				g.drawImage(barrelImages[introAnimFrame - 11], 120, 115, 3);
		}
		else
		{
			g.drawImage(tankImages[introAnimFrame], 120, 97, 17);
		}
	}

	/**
	 * Loading screen with a moving marker and a hint. The marker alternates between two images
	 * every 2 progress units and moves right with the progress value.
	 */
	private static void drawLoading(Graphics g)
	{
		g.setColor(0);
		g.setFont(font);
		g.setClip(0, 0, 240, 320);
		g.drawImage(mainMenuImages[0], 120, 0, 17);
		g.drawImage(loadingImages[0], 120, 50, 17);
		g.drawImage(loadingImages[1], 120, 215, 17);
		g.setClip(0, 0, 240, 320);
		if (loadProgress >= 280)
			if (loadProgress / 2 % 2 == 0)
				g.drawImage(loadingImages[2], 218, 230, 20);
			else
				g.drawImage(loadingImages[3], 218, 230, 20);
		else if (loadProgress / 2 % 2 == 0)
			g.drawImage(loadingImages[2], loadProgress - 10, 230, 20);
		else
			g.drawImage(loadingImages[3], loadProgress - 10, 230, 20);
		// A new random hint appears about every 21 paints, and the chosen hint is wrapped again on
		// every paint.
		if (++tipTimer > 20)
		{
			tipTimer = 0;
			tipIndex = GraphicsUtil.randomInt(tipTexts.length);
		}
		creditsLines = GraphicsUtil.wrapText(tipTexts[tipIndex], font, 170);
		for (int i = 0; i < creditsLines.length; i++)
			g.drawString(creditsLines[i], 120, 140 + i * 20, 17);
	}

	/**
	 * Draws visibleLines lines from textScroll, so helpText must hold at least that many lines.
	 * The up arrow shows when the text is scrolled, and the down arrow until the end is reached.
	 */
	private static void drawHelp(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(mainMenuImages[0], 120, 0, 17);
		g.drawImage(mainMenuImages[27], 120, 23, 17);
		GraphicsUtil.drawClipped(g, 0, 3 * (mainMenuImages[8].getHeight() / 5), mainMenuImages[8].getWidth(), mainMenuImages[8].getHeight() / 5, (240 - mainMenuImages[8].getWidth()) >> 1, 33, 0, mainMenuImages[8]);
		g.setClip(0, 0, 240, 320);
		g.setFont(font);
		g.setColor(0xffffff);
		for (int i = 0; i < visibleLines; i++)
			g.drawString(helpText[i + textScroll], 34, 70 + i * 20, 20);

		if (GraphicsUtil.isBlinkOn(3))
		{
			if (textScroll > 0)
				GraphicsUtil.drawArrowMarker(g, 120, 67, 0, 0xffffff);
			if (textScroll != helpText.length - visibleLines)
				GraphicsUtil.drawArrowMarker(g, 120, 265, 1, 0xffffff);
		}
		GraphicsUtil.blinkTimer++;
		g.drawImage(mainMenuImages[9], 120, 292, 17);
	}

	private static void drawAbout(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(mainMenuImages[0], 120, 0, 17);
		g.drawImage(mainMenuImages[27], 120, 23, 17);
		GraphicsUtil.drawClipped(g, 0, 2 * (mainMenuImages[8].getHeight() / 5), mainMenuImages[8].getWidth(), mainMenuImages[8].getHeight() / 5, (240 - mainMenuImages[8].getWidth()) >> 1, 33, 0, mainMenuImages[8]);
		g.setClip(0, 0, 240, 320);
		g.setFont(font);
		g.setColor(0xffffff);
		for (int i = 0; i < aboutLines.length; i++)
			g.drawString(aboutLines[i], 120, 70 + i * 20, 17);

		g.drawImage(mainMenuImages[9], 120, 292, 17);
	}

	/**
	 * Level map: scene markers, the three-box level strip with its slide animation, a crosshair on
	 * the chosen scene, and the locked-level message.
	 */
	private void drawMap(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(mainMenuImages[6], 0, 20, 20);
		// One marker per scene reached, positioned from menuPositions.
		for (int i = 0; i < sceneCount; i++)
			g.drawImage(mainMenuImages[30], menuPositions[i << 1] + 7, menuPositions[(i << 1) + 1] + 26, 20);

		// The digit sheet holds ten digits side by side.
		int digitWidth = mainMenuImages[13].getWidth() / 10;
		// Sliding to a later level: the strip moves 9 pixels per paint until -54, one box width,
		// which takes 6 paints. Then the slide ends and mapFirstShown catches up to mapFirst.
		// Boxes are clipped to the strip, and number labels are drawn only when they fit inside
		// it.
		if (mapSlideDir == 2)
		{
			slideOffset -= 9;
			if (slideOffset == -54)
			{
				mapSlideDir = 0;
				slideOffset = 0;
				mapFirstShown = mapFirst;
			}
			g.setClip(48, 196, 156, 54);
			for (int i = 0; i < 4; i++)
				g.drawImage(mainMenuImages[29], slideOffset + 48 + i * 54, 196, 20);

			for (int i = 0; i < 4; i++)
			{
				g.setClip(48, 196, 156, 54);
				if (mapFirstShown + i < sceneUnlocked[scene])
				{
					g.drawImage(mainMenuImages[28], slideOffset + 57 + 8 + i * 53, 213, 20);
					if (slideOffset + 57 + i * 53 - digitWidth > 48 && slideOffset + 57 + i * 53 + digitWidth < 204)
						GraphicsUtil.drawNumber(g, mainMenuImages[13], slideOffset + 57 + i * 53, 209, digitWidth, mainMenuImages[13].getHeight(), sceneCursor + 1, 3, -1);
					if (slideOffset + 57 + i * 53 - digitWidth + 13 > 48 && slideOffset + 57 + i * 53 + digitWidth + 13 < 204)
						GraphicsUtil.drawNumber(g, mainMenuImages[13], slideOffset + 57 + 26 + i * 53, 209, digitWidth, mainMenuImages[13].getHeight(), mapFirstShown + i + 1, 1, -1);
				}
				else
				{
					g.drawImage(mainMenuImages[4], slideOffset + 48 + i * 54 + 1, 197, 20);
				}
			}
		}
		else if (mapSlideDir == 1)
		{
			// Sliding to an earlier level works the same way in the other direction, starting one
			// box to the left.
			slideOffset += 9;
			if (slideOffset == 54)
			{
				mapSlideDir = 0;
				slideOffset = 0;
				mapFirstShown = mapFirst;
			}
			g.setClip(48, 196, 156, 54);
			for (int i = -1; i < 3; i++)
			{
				g.drawImage(mainMenuImages[29], slideOffset + 48 + i * 54, 196, 20);
				g.setClip(48, 196, 156, 54);
				if (mapFirstShown + mapCursor + i < sceneUnlocked[scene])
				{
					g.drawImage(mainMenuImages[28], slideOffset + 57 + 8 + i * 53, 213, 20);
					if (slideOffset + 57 + i * 53 > 48 && slideOffset + 57 + i * 53 < 204)
						GraphicsUtil.drawNumber(g, mainMenuImages[13], slideOffset + 57 + i * 53, 209, digitWidth, mainMenuImages[13].getHeight(), sceneCursor + 1, 3, -1);
					if (slideOffset + 57 + i * 53 - digitWidth + 13 > 48 && slideOffset + 57 + i * 53 + digitWidth + 13 < 204)
						GraphicsUtil.drawNumber(g, mainMenuImages[13], slideOffset + 57 + 26 + i * 53, 209, digitWidth, mainMenuImages[13].getHeight(), mapFirstShown + i + 1, 1, -1);
				}
				else
				{
					g.drawImage(mainMenuImages[4], slideOffset + 48 + i * 54 + 1, 197, 20);
				}
			}
		}
		else
		{
			// Still strip: the box under mapCursor is highlighted; open levels show scene and
			// level numbers, and locked ones a lock image.
			for (int i = 0; i < 3; i++)
				if (i == mapCursor)
					g.drawImage(mainMenuImages[5], mapCursor * 54 + menuX + 1, menuY + 1, 20);
				else
					g.drawImage(mainMenuImages[29], menuX + i * 54, menuY, 20);

			for (int i = 0; i < 3; i++)
				if (mapFirstShown + i < sceneUnlocked[scene])
				{
					GraphicsUtil.drawNumber(g, mainMenuImages[13], 57 + i * 53, 209, digitWidth, mainMenuImages[13].getHeight(), sceneCursor + 1, 3, -1);
					g.drawImage(mainMenuImages[28], 65 + i * 53, 213, 20);
					GraphicsUtil.drawNumber(g, mainMenuImages[13], 83 + i * 53, 209, digitWidth, mainMenuImages[13].getHeight(), mapFirstShown + i + 1, 1, -1);
				}
				else
				{
					g.drawImage(mainMenuImages[4], 48 + i * 54 + 1, 197, 20);
				}
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffffff);
		// Crosshair: a box around the chosen scene marker, with lines running out to the screen
		// edges.
		selectedPos = sceneCursor << 1;
		g.drawRect(menuPositions[selectedPos], menuPositions[selectedPos + 1] + 20, 20, 20);
		g.drawLine(menuPositions[selectedPos], menuPositions[selectedPos + 1] + 10 + 20, 0, menuPositions[selectedPos + 1] + 10 + 20);
		g.drawLine(menuPositions[selectedPos] + 10, menuPositions[selectedPos + 1] + 20, menuPositions[selectedPos] + 10, 25);
		g.drawLine(menuPositions[selectedPos] + 20, menuPositions[selectedPos + 1] + 10 + 20, 240, menuPositions[selectedPos + 1] + 10 + 20);
		g.drawLine(menuPositions[selectedPos] + 10, menuPositions[selectedPos + 1] + 20 + 20, menuPositions[selectedPos] + 10, 171);
		g.setColor(0xffffff);
		if (GraphicsUtil.isBlinkOn(3))
		{
			g.drawString("<<", 20, 203, 20);
			g.drawString(">>", 205, 203, 20);
		}
		GraphicsUtil.blinkTimer++;
		g.drawImage(mainMenuImages[9], 120, 292, 17);
		// Locked-level message, shown for UPGRADE_MESSAGE_FRAMES paints.
		if (lockedMessageShown)
		{
			messageTimer++;
			if (messageTimer > UPGRADE_MESSAGE_FRAMES)
			{
				messageTimer = 0;
				lockedMessageShown = false;
			}
			g.setClip(0, 0, 240, 320);
			g.drawImage(stateBarImages[6], 120, 100, 17);
			g.setColor(0xf40e2f);
			g.drawString("\u672A\u5F00\u542F\uFF01", 120, 130, 17);
		}
	}

	/**
	 * Tutorial dialog over the level. A page shorter than dialogVisibleLines is drawn whole; a
	 * longer one is drawn from dialogScroll.
	 */
	private void drawDialog(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(listBackground, 120, 76, 17);
		g.setFont(font);
		g.setColor(0xffffff);
		if (dialogLines.length < dialogVisibleLines)
		{
			for (int i = 0; i < dialogLines.length; i++)
				g.drawString(dialogLines[i], 60, 100 + i * 20, 20);

		}
		else
		{
			for (int i = 0; i < dialogVisibleLines; i++)
				g.drawString(dialogLines[i + dialogScroll], 60, 100 + i * 20, 20);

		}
		if (GraphicsUtil.isBlinkOn(3))
		{
			if (dialogScroll > 0)
				GraphicsUtil.drawArrowMarker(g, 120, 115, 0, 0xffffff);
			if (dialogScroll < dialogLines.length - dialogVisibleLines)
				GraphicsUtil.drawArrowMarker(g, 120, 250, 1, 0xffffff);
			// Pages 1 to 8 outline the HUD part they describe with menuRects, blinking white and
			// red.
			if (dialogIndex > 0 && dialogIndex < 9)
			{
				int k = dialogIndex;
				if (GraphicsUtil.isBlinkOn(1))
					g.setColor(0xffffff);
				else
					g.setColor(0xf40e2f);
				g.drawRect(menuRects[k][0], menuRects[k][1], menuRects[k][2], menuRects[k][3]);
			}
		}
		GraphicsUtil.blinkTimer++;
		GraphicsUtil.drawClipped(g, 0, 0, demoImages[0].getWidth(), demoImages[0].getHeight() / 3, (240 - demoImages[0].getWidth()) >> 1, 81, 0, demoImages[0]);
		// The left label comes from row 0 before page 9 and from row 1 for pages 9 to 14; the
		// right label is row 2 on every page.
		if (dialogIndex < 9)
			GraphicsUtil.drawClipped(g, 0, 0, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 56, 222, 0, demoImages[3]);
		if (dialogIndex <= 14 && dialogIndex >= 9)
			GraphicsUtil.drawClipped(g, 0, demoImages[3].getHeight() / 5, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 56, 222, 0, demoImages[3]);
		GraphicsUtil.drawClipped(g, 0, demoImages[3].getHeight() / 5 << 1, demoImages[3].getWidth(), demoImages[3].getHeight() / 5, 159, 222, 0, demoImages[3]);
	}

	/**
	 * Draws four menu entries 21 pixels apart from y 131: the selected one from sheet 0, the
	 * others from sheet 3, plus a pointer at the selection.
	 */
	private void drawGameMenu(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(gameMenuImages[1], 120, 76, 17);
		for (int i = 0; i < menuIndices.length; i++)
			if (gameMenuCursor == i)
			{
				GraphicsUtil.drawClipped(g, 0, menuIndices[gameMenuCursor] * (gameMenuImages[0].getHeight() / 4), gameMenuImages[0].getWidth(), gameMenuImages[0].getHeight() / 4, menuSpacing[1], 131 + i * 21, 0, gameMenuImages[0]);
			}
			else
			{
				GraphicsUtil.drawClipped(g, 0, menuIndices[i] * (gameMenuImages[3].getHeight() / 4), gameMenuImages[3].getWidth(), gameMenuImages[3].getHeight() / 4, menuSpacing[1], 131 + i * 21, 0, gameMenuImages[3]);
			}

		g.drawImage(gameMenuImages[2], 120, 127 + gameMenuCursor * 21, 17);
	}

	private static void drawHelpPage(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(mainMenuImages[0], 120, 0, 17);
		g.drawImage(mainMenuImages[27], 120, 23, 17);
		GraphicsUtil.drawClipped(g, 0, 3 * (mainMenuImages[8].getHeight() / 5), mainMenuImages[8].getWidth(), mainMenuImages[8].getHeight() / 5, (240 - mainMenuImages[8].getWidth()) >> 1, 33, 0, mainMenuImages[8]);
		g.setClip(0, 0, 240, 320);
		g.setFont(font);
		g.setColor(0xffffff);
		for (int i = 0; i < visibleLines; i++)
			g.drawString(helpText[i + textScroll], 34, 70 + i * 20, 20);

		if (GraphicsUtil.isBlinkOn(3))
		{
			if (textScroll > 0)
				GraphicsUtil.drawArrowMarker(g, 120, 67, 0, 0xffffff);
			if (textScroll != helpText.length - visibleLines)
				GraphicsUtil.drawArrowMarker(g, 120, 265, 1, 0xffffff);
		}
		GraphicsUtil.blinkTimer++;
		g.drawImage(mainMenuImages[9], 120, 292, 17);
	}

	/**
	 * Shop: five rows 40 pixels apart, each with a name, icon, price and level pips. Price and
	 * pips use the normal images when the coins cover the price, and the alternate ones otherwise.
	 */
	private void drawShop(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.drawImage(mainMenuImages[0], 0, 0, 0);
		g.drawImage(mainMenuImages[27], 120, 23, 17);
		g.drawImage(shopImages[0], 106, 35, 20);
		g.drawImage(mainMenuImages[9], 120, 292, 17);
		for (int i = 0; i < 5; i++)
		{
			GraphicsUtil.drawClipped(g, 0, shopImages[9].getHeight() / 5 * i, shopImages[9].getWidth(), shopImages[9].getHeight() / 5, 20, 69 + i * 40, 0, shopImages[9]);
			g.drawImage(shopImages[2], 137, 74 + i * 40, 20);
			GraphicsUtil.drawClipped(g, 0, shopImages[1].getHeight() / 4 * tankTypes[i], shopImages[1].getWidth(), shopImages[1].getHeight() / 4, 141, 75 + i * 40, 0, shopImages[1]);
			g.drawImage(shopImages[3], 141, 90 + i * 40, 20);
			if (playerTank.getMoney() >= upgradeCosts[i][upgradeLevels[i]])
				GraphicsUtil.drawNumber(g, shopImages[4], 159, 90 + i * 40, shopImages[4].getWidth() / 10, shopImages[4].getHeight(), upgradeCosts[i][upgradeLevels[i]], 2, -1);
			else
				GraphicsUtil.drawNumber(g, shopImages[12], 159, 90 + i * 40, shopImages[12].getWidth() / 10, shopImages[12].getHeight(), upgradeCosts[i][upgradeLevels[i]], 2, -1);
			if (playerTank.getMoney() >= upgradeCosts[i][upgradeLevels[i]])
				g.drawImage(shopImages[6], 34, 98 + i * 40, 20);
			else
				g.drawImage(shopImages[8], 34, 98 + i * 40, 20);
			// One pip per bought level, 5 pixels apart.
			for (int j = 0; j < upgradeLevels[i]; j++)
			{
				if (playerTank.getMoney() >= upgradeCosts[i][upgradeLevels[i]])
					g.drawImage(shopImages[5], 35 + j * 5, 99 + i * 40, 20);
				else
					g.drawImage(shopImages[7], 35 + j * 5, 99 + i * 40, 20);
			}

		}

		// The cursor brackets move 2 pixels in and out with the blink.
		if (GraphicsUtil.isBlinkOn(3))
		{
			GraphicsUtil.drawClipped(g, 0, 0, shopImages[10].getWidth() / 2, shopImages[10].getHeight(), 22, 97 + shopCursor * 40, 0, shopImages[10]);
			GraphicsUtil.drawClipped(g, shopImages[10].getWidth() / 2, 0, shopImages[10].getWidth() / 2, shopImages[10].getHeight(), 91, 97 + shopCursor * 40, 0, shopImages[10]);
			GraphicsUtil.drawClipped(g, 0, 0, shopImages[13].getWidth() / 2, shopImages[13].getHeight(), 106, 87 + shopCursor * 40, 0, shopImages[13]);
			g.drawImage(shopImages[14], 118, 90 + shopCursor * 40, 17);
		}
		else
		{
			GraphicsUtil.drawClipped(g, 0, 0, shopImages[10].getWidth() / 2, shopImages[10].getHeight(), 20, 97 + shopCursor * 40, 0, shopImages[10]);
			GraphicsUtil.drawClipped(g, shopImages[10].getWidth() / 2, 0, shopImages[10].getWidth() / 2, shopImages[10].getHeight(), 93, 97 + shopCursor * 40, 0, shopImages[10]);
			GraphicsUtil.drawClipped(g, shopImages[13].getWidth() / 2, 0, shopImages[13].getWidth() / 2, shopImages[13].getHeight(), 106, 87 + shopCursor * 40, 0, shopImages[13]);
			g.drawImage(shopImages[14], 118, 94 + shopCursor * 40, 17);
		}
		GraphicsUtil.blinkTimer++;
		g.drawImage(shopImages[11], 93, 57, 20);
		GraphicsUtil.drawNumber(g, shopImages[4], 119, 59, shopImages[4].getWidth() / 10, shopImages[4].getHeight(), playerTank.getMoney(), 1, -1);
		if (lockedMessageShown)
		{
			messageTimer++;
			if (messageTimer > UPGRADE_MESSAGE_FRAMES)
			{
				messageTimer = 0;
				lockedMessageShown = false;
			}
			g.setClip(0, 0, 240, 320);
			g.drawImage(stateBarImages[6], 120, 100, 17);
			g.setColor(0xf40e2f);
			g.setFont(font);
			g.setColor(0xf40e2f);
			// Messages shorter than messageVisible start at y 130; longer ones show messageVisible
			// lines from y 105.
			if (messageLines.length < messageVisible)
			{
				for (int i = 0; i < messageLines.length; i++)
					g.drawString(messageLines[i], 120, 130 + i * 20, 17);

			}
			else
			{
				for (int i = 0; i < messageVisible; i++)
					g.drawString(messageLines[i], 120, 105 + i * 20, 17);

			}
		}
	}

	/**
	 * Draws the level: stage background, a depth-sorted list of every live object, the edge glow,
	 * snow in scene 1, the tutorial hint, clouds and the HUD.
	 */
	private void drawGame(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		StageRenderer.drawStage(g);
		drawCount = 0;
		// Layer codes name the pool to draw from: 0 player, 1 enemy, 2 shot, 4 pickup, 7 building,
		// 8 effect. Depth is mostly the y position, so objects lower on screen draw over higher
		// ones.
		setDrawOrder(0, 0, 0, playerTank.posY);
		drawCount++;
		for (int i = 0; i < enemies.length; i++)
			if (enemies[i].isAlive())
			{
				setDrawOrder(drawCount, enemies[i].slot, 1, enemies[i].posY);
				drawCount++;
			}

		for (int i = 0; i < shots.length; i++)
			if (shots[i].isActive())
			{
				int depth = shots[i].depth;
				// Shot types 8 and 17 get a fixed depth of 350, which places them above normal
				// objects in the depth sort. Effects use 400 and so always come last.
				if (shots[i].type == 8 || shots[i].type == 17)
					depth = 350;
				setDrawOrder(drawCount, shots[i].slot, 2, depth);
				drawCount++;
			}

		for (int i = 0; i < pickups.length; i++)
			if (pickups[i].isActive())
			{
				setDrawOrder(drawCount, pickups[i].slot, 4, pickups[i].posY);
				drawCount++;
			}

		for (int i = 0; i < buildings.length; i++)
			if (buildings[i].isActive())
			{
				int depth = buildings[i].depth;
				// Building types 11 and 12 get one extra depth so that they draw after objects at
				// the same y.
				if (buildings[i].type == 11 || buildings[i].type == 12)
					depth++;
				setDrawOrder(drawCount, buildings[i].slot, 7, depth);
				drawCount++;
			}

		for (int i = 0; i < effects.length; i++)
			if (effects[i].isActive())
			{
				setDrawOrder(drawCount, i, 8, 400);
				drawCount++;
			}

		// The player entry is added unconditionally, so drawCount is at least 1 and the
		// --drawCount loop below ends.
		drawTotal = drawCount;
		// Bubble sort by depth so that nearer objects are drawn last.
		while (--drawCount != 0)
			for (int i = 0; i < drawCount; i++)
				if (drawOrderDepths[i] >= drawOrderDepths[i + 1])
				{
					int layer = drawOrderLayers[i];
					drawOrderLayers[i] = drawOrderLayers[i + 1];
					drawOrderLayers[i + 1] = layer;
					int id = drawOrderIds[i];
					drawOrderIds[i] = drawOrderIds[i + 1];
					drawOrderIds[i + 1] = id;
					int depth = drawOrderDepths[i];
					drawOrderDepths[i] = drawOrderDepths[i + 1];
					drawOrderDepths[i + 1] = depth;
				}

		try
		{
			for (int i = 0; i < drawTotal; i++)
			{
				switch (drawOrderLayers[i])
				{
					case 0:
						playerTank.paint(g);
						break;

					case 1:
						enemies[drawOrderIds[i]].render(g);
						break;

					case 2:
						shots[drawOrderIds[i]].draw(g);
						break;

					case 4:
						pickups[drawOrderIds[i]].paint(g);
						break;

					case 7:
						buildings[drawOrderIds[i]].paint(g);
						break;

					case 8:
						effects[drawOrderIds[i]].draw(g);
						break;

					default:
						break;
				}
			}

		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		if (flashing)
		{
			if (flashAlpha > 0)
			{
				// The glow image is made once: a red strip flashWidth columns wide whose column
				// alpha is 255 - col * 255 / flashWidth, which is 255 at column 0 and 13 at column
				// 19 for width 20.
				if (flashImage == null)
				{
					int pixels[] = new int[6400];
					for (int row = 0; row < 320; row++)
						if (row == 0)
						{
							for (int col = 0; col < flashWidth; col++)
								pixels[col + row * 20] = (255 - col * 255 / flashWidth & 0xff) << 24 | 197 << 16;

						}
						else
						{
							System.arraycopy(pixels, 0, pixels, row * flashWidth, 20);
						}

					flashImage = Image.createRGBImage(pixels, flashWidth, 320, true);
				}
				// The same strip is drawn on all four edges using the MIDP transforms 0 (none), 2
				// (mirror), 5 (rotate 90) and 7 (mirror and rotate 90). The offset flashAlpha -
				// flashWidth starts at 0 and becomes more negative each paint, so the glow slides
				// off over flashWidth paints.
				g.setClip(0, 0, 240, 320);
				g.drawRegion(flashImage, 0, 0, flashWidth, 320, 0, flashAlpha - flashWidth, 0, 0);
				g.drawRegion(flashImage, 0, 0, flashWidth, 320, 2, 240 - flashAlpha, 0, 0);
				g.drawRegion(flashImage, 0, 0, flashWidth, 320, 5, 0, flashAlpha - flashWidth, 0);
				g.drawRegion(flashImage, 0, 0, flashWidth, 320, 7, 0, 320 - flashAlpha, 0);
				flashAlpha--;
			}
			else
			{
				flashing = false;
				flashAlpha = flashWidth;
			}
		}
		if (scene == 1)
			SnowEffect.drawParticles(g, 0xffffff);
		if (!dialogPending && scene == 0 && sceneId == 0 && tutorialStep >= 0)
		{
			// Hint bubble bob: after each increment bobCounter reads 1, 2, 3, -1, 0 in turn, so
			// the offset reads 0, 0, 1, 1, 1 over five paints.
			bobCounter++;
			if (bobCounter > 0 && bobCounter < 3)
				bobOffset = 0;
			else if (bobCounter > 0)
			{
				bobOffset = 1;
				bobCounter = -2;
			}
			GraphicsUtil.drawClipped(g, demoImages[1].getWidth() / 2 * bobOffset, 0, demoImages[1].getWidth() / 2, demoImages[1].getHeight(), 97, 160, 0, demoImages[1]);
			// The hint sheet has 7 frames across, selected by tutorialStep, which must therefore stay in
			// 0..6 while this draws.
			GraphicsUtil.drawClipped(g, demoImages[2].getWidth() / 7 * tutorialStep, 0, demoImages[2].getWidth() / 7, demoImages[2].getHeight(), 112, 160 + bobOffset * 7 + 3, 0, demoImages[2]);
		}
		// Two halves of the cloud sheet drift on separate paths from the same start.
		GraphicsUtil.drawClipped(g, cloudImage.getWidth() / 2, 0, cloudImage.getWidth() / 2, cloudImage.getHeight(), cloudX + cloudDeltaX, cloudY + cloudDeltaY, 0, cloudImage);
		GraphicsUtil.drawClipped(g, 0, 0, cloudImage.getWidth() / 2, cloudImage.getHeight(), cloudX + cloudOffsetX - 200, cloudY + cloudOffsetY + 200, 0, cloudImage);
		drawHud(g);
	}

	/**
	 * HUD: base health bar at the bottom right, status bar with air strikes and weapon at the top
	 * left, counters at the top right, and power-up icons along the bottom.
	 */
	private void drawHud(Graphics g)
	{
		int x = 240 - stateBarImages[0].getWidth() - 5;
		int y = 320 - stateBarImages[0].getHeight() - 5;
		g.setClip(0, 0, 240, 320);
		g.drawImage(stateBarImages[0], x, y + hpBarOffset, 20);
		// The clip trims the bar to the health fraction: 50 of 100 health on a 60-pixel bar shows
		// 30 pixels.
		g.setClip(x + 31, y + 5 + hpBarOffset, baseHealth * stateBarImages[1].getWidth() / maxBaseHealth, stateBarImages[1].getHeight());
		g.drawImage(stateBarImages[1], x + 31, y + 5 + hpBarOffset, 20);
		g.setClip(0, 0, 240, 320);
		int barX = 0 - statusBarOffset;
		g.drawImage(stateBarImages[2], barX, 5, 20);
		for (int i = 0; i < airStrikes; i++)
			g.drawImage(stateBarImages[3], barX + 50 + i * 7, 11, 20);

		g.drawImage(stateBarImages[10], barX + 55, 28, 20);
		if (PlayerSprite.weaponSlot == 0)
			g.drawImage(stateBarImages[12], barX + 68, 28, 20);
		else
			GraphicsUtil.drawNumber(g, stateBarImages[5], barX + 70, 28, stateBarImages[5].getWidth() / 10, stateBarImages[5].getHeight(), shellCounts[PlayerSprite.weaponSlot], 3, -1);
		// The weapon sheet holds four icons side by side, picked by weaponSlot.
		GraphicsUtil.drawClipped(g, PlayerSprite.weaponSlot * stateBarImages[9].getWidth() / 4, 0, stateBarImages[9].getWidth() / 4, stateBarImages[9].getHeight(), barX + 40, 23, 0, stateBarImages[9]);
		g.setClip(0, 0, 240, 320);
		g.drawImage(stateBarImages[4], 225, 5, 20);
		// Right-column numbers: money at y 6, lives at 16, and enemies left to spawn at 26.
		GraphicsUtil.drawNumber(g, stateBarImages[5], 217, 16, stateBarImages[5].getWidth() / 10, stateBarImages[5].getHeight(), playerLives, 3, -1);
		GraphicsUtil.drawNumber(g, stateBarImages[5], 217, 26, stateBarImages[5].getWidth() / 10, stateBarImages[5].getHeight(), enemiesLeft, 3, -1);
		GraphicsUtil.drawNumber(g, stateBarImages[5], 217, 6, stateBarImages[5].getWidth() / 10, stateBarImages[5].getHeight(), playerTank.getMoney(), 3, -1);
		// With fewer than 50 ticks left, each icon's blink setting switches to 2.
		if (shieldTimer < 50 && shieldTimer > 0)
			shieldIconFrame = 2;
		if (invincibleTimer < 50 && invincibleTimer > 0)
			invincibleIconFrame = 2;
		if (speedBoostTimer < 50 && speedBoostTimer > 0)
			speedBoostIconFrame = 2;
		g.drawImage(stateBarImages[11], 6, 304, 20);
		if (shieldActive)
		{
			if (GraphicsUtil.isBlinkOn(shieldIconFrame))
				GraphicsUtil.drawClipped(g, 67, 0, 12, 13, 6, 305, 0, Sprite2.images[0]);
			GraphicsUtil.blinkTimer++;
		}
		if (invincible)
		{
			if (GraphicsUtil.isBlinkOn(invincibleIconFrame))
				GraphicsUtil.drawClipped(g, 48, 13, 12, 12, 26, 306, 0, Sprite2.images[0]);
			GraphicsUtil.blinkTimer++;
		}
		if (speedBoostActive)
		{
			if (GraphicsUtil.isBlinkOn(speedBoostIconFrame))
				GraphicsUtil.drawClipped(g, 10, 0, 12, 16, 48, 304, 0, Sprite2.images[0]);
			GraphicsUtil.blinkTimer++;
		}
	}

	private static void setDrawOrder(int index, int id, int layer, int depth)
	{
		drawOrderIds[index] = id;
		drawOrderLayers[index] = layer;
		drawOrderDepths[index] = depth;
	}

	private static void loadLoadingImages()
	{
		for (int i = 0; i < loadingImages.length; i++)
			if (loadingImages[i] == null)
				loadingImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/load/").append(i).append(".png").toString());

	}

	/**
	 * Entering a level goes through loading. A LoaderTask thread is started with the target state,
	 * state becomes 7 at once, and run calls enterState when the bar is full. A second request
	 * while a loader runs is dropped. Other states are entered directly.
	 */
	public final void changeState(byte newState)
	{
		try
		{
			switch (newState)
			{
				case 4:
					if (!LoaderTask.running)
					{
						LoaderTask loadertask = new LoaderTask();
						LoaderTask.state = newState;
						LoaderTask.running = true;
						new Thread(loadertask).start();
						state = 7;
						loadLoadingImages();
						break;
					}
					return;

				default:
					enterState(newState);
					return;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Sets state first and restarts lastFrameTime, then loads what the screen needs.
	 */
	private void enterState(byte newState)
	{
		lastFrameTime = System.currentTimeMillis();
		state = newState;
		switch (state)
		{
			case 0:
				try
				{
					GraphicsUtil.loadImage("/logo.png");
					GraphicsUtil.loadImage("/logo1.png");
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				return;

			case 1:
				soundImage = GraphicsUtil.loadImage("/sound/soundImg.png");
				return;

			case 2:
				if (soundImage != null)
					soundImage = null;
				for (int i = 0; i < introImages.length; i++)
					if (introImages[i] == null)
						introImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/intro/").append(i).append(".png").toString());

				break;

			// Main-menu music: if any track is flagged as playing, track 1 stops and track 0
			// plays.
			case 3:
				selectedSlot = 0;
				for (int i = 0; i < SoundManager.musicPlaying.length; i++)
				{
					if (SoundManager.musicPlaying[i])
					{
						SoundManager.stopMusic(1, true);
						SoundManager.playMusic(selectedSlot);
						return;
					}
				}
				return;

			// Level: frees the menu images, switches to track 1 in the same way, and builds the
			// level.
			case 4:
				clearMainMenuImages();
				selectedSlot = 1;
				for (int i = 0; i < SoundManager.musicPlaying.length; i++)
				{
					if (!SoundManager.musicPlaying[i])
						continue;
					SoundManager.stopMusic(0, true);
					SoundManager.playMusic(selectedSlot);
					break;
				}
				startLevel();
				break;

			// Loads intro frames t0 to t10 and barrel frames p0 to p5 from the tank folder.
			case 8:
				for (int i = 0; i < tankImages.length; i++)
					if (tankImages[i] == null)
						tankImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/tank/t").append(i).append(".png").toString());

				for (int i = 0; i < barrelImages.length; i++)
					if (barrelImages[i] == null)
						barrelImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/tank/p").append(i).append(".png").toString());

				break;

			default:
				break;
		}
	}

	/**
	 * Loads the images for an in-game menu panel and makes it current; panel 0 instead frees the
	 * main-menu images, keeping the background.
	 */
	private void loadMenuImages(int menuState)
	{
		switch (menuState)
		{
			case 0:
				clearMainMenuImages();
				break;

			case 7:
				if (mainMenuImages[1] == null)
					mainMenuImages[1] = GraphicsUtil.loadImage("/mainmenu/1.png");
				if (mainMenuImages[8] == null)
					mainMenuImages[8] = GraphicsUtil.loadImage("/mainmenu/8.png");
				if (mainMenuImages[26] == null)
					mainMenuImages[26] = GraphicsUtil.loadImage("/mainmenu/26.png");
				if (mainMenuImages[9] == null)
					mainMenuImages[9] = GraphicsUtil.loadImage("/mainmenu/9.png");
				if (mainMenuImages[10] == null)
					mainMenuImages[10] = GraphicsUtil.loadImage("/mainmenu/10.png");
				if (mainMenuImages[11] == null)
					mainMenuImages[11] = GraphicsUtil.loadImage("/mainmenu/11.png");
				break;

			case 8:
				if (mainMenuImages[8] == null)
					mainMenuImages[8] = GraphicsUtil.loadImage("/mainmenu/8.png");
				if (mainMenuImages[9] == null)
					mainMenuImages[9] = GraphicsUtil.loadImage("/mainmenu/9.png");
				if (mainMenuImages[27] == null)
					mainMenuImages[27] = GraphicsUtil.loadImage("/mainmenu/27.png");
				break;

			default:
				break;
		}
		menuSubState = menuState;
	}

	/**
	 * Keeps index 0, which drawLoading and several menus draw as the background.
	 */
	private static void clearMainMenuImages()
	{
		for (int i = 0; i < mainMenuImages.length; i++)
			if (i != 0)
				mainMenuImages[i] = null;

	}

	/**
	 * Prepares a main-menu panel, then makes it current.
	 */
	private static void setSubState(int newSubState)
	{
		switch (newSubState)
		{
			// Main list: frees the intro images and loads all 32 menu images.
			case 0:
				for (int i = 0; i < introImages.length; i++)
					if (introImages != null)
						introImages[i] = null;

				for (int i = 0; i < mainMenuImages.length; i++)
					if (mainMenuImages[i] == null)
						mainMenuImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/mainmenu/").append(i).append(".png").toString());

				break;

			case 4:
				visibleLines = 9;
				textScroll = 0;
				helpText = GraphicsUtil.wrapText(helpString, font, 170);
				break;

			case 5:
				aboutLines = GraphicsUtil.wrapText(publisherInfo, font, 170);
				break;

			case 7:
				for (int i = 0; i < mainMenuImages.length; i++)
					if (mainMenuImages[i] == null)
						mainMenuImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/mainmenu/").append(i).append(".png").toString());

				// Map: places the window so the current level is visible. Level 0 gives box 0 of
				// window 0, and level 9 gives box 2 of window 7. Any other level gives box 1 of a
				// window starting one lower; for example, level 4 gives mapFirst 3.
				sceneCursor = scene;
				if ((lastSceneId = sceneId) == 0)
				{
					mapCursor = 0;
					mapFirstShown = 0;
					mapFirst = 0;
				}
				else if (lastSceneId == 9)
				{
					mapCursor = 2;
					mapFirstShown = 7;
					mapFirst = 7;
				}
				else
				{
					mapCursor = 1;
					mapFirstShown = lastSceneId - 1;
					mapFirst = lastSceneId - 1;
				}
				break;

			default:
				break;
		}
		subState = newSubState;
	}

	/**
	 * Prepares a level phase, then makes it current. Phase 0 drops the loading images; the menu,
	 * win, fail, shop and dialog phases load their images on first use.
	 */
	private static void setGameSubState(int newGameSubState)
	{
		switch (newGameSubState)
		{
			case 0:
				gameActive = true;
				for (int i = 0; i < loadingImages.length; i++)
					if (loadingImages[i] != null)
						loadingImages[i] = null;

				break;

			case 2:
				if (demoImages[3] == null)
					demoImages[3] = GraphicsUtil.loadImage("/demo/3.png");
				gameActive = false;
				for (int i = 0; i < gameMenuImages.length; i++)
					if (gameMenuImages[i] == null)
						gameMenuImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/gamemenu/").append(i).append(".png").toString());

				break;

			case 3:
				if (winImage == null)
					winImage = GraphicsUtil.loadImage("/win.png");
				for (int i = 0; i < anyKeyImages.length; i++)
					if (anyKeyImages[i] == null)
						anyKeyImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/anykey").append(i).append(".png").toString());

				break;

			case 4:
				if (failImage == null)
					failImage = GraphicsUtil.loadImage("/fail.png");
				for (int i = 0; i < anyKeyImages.length; i++)
					if (anyKeyImages[i] == null)
						anyKeyImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/anykey").append(i).append(".png").toString());

				break;

			case 6:
				if (mainMenuImages[9] == null)
					mainMenuImages[9] = GraphicsUtil.loadImage("/mainmenu/9.png");
				if (mainMenuImages[27] == null)
					mainMenuImages[27] = GraphicsUtil.loadImage("/mainmenu/27.png");
				for (int i = 0; i < shopImages.length; i++)
					if (shopImages[i] == null)
						shopImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/shop/").append(i).append(".png").toString());

				break;

			case 9:
				gameActive = false;
				if (listBackground == null)
					listBackground = GraphicsUtil.loadImage("/gamemenu/1.png");
				for (int i = 0; i < demoImages.length; i++)
					if (demoImages[i] == null)
						demoImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/demo/").append(i).append(".png").toString());

				// The dialog shows 9 lines, starts unscrolled, and wraps the current page at 120
				// pixels.
				dialogVisibleLines = 9;
				dialogScroll = 0;
				dialogLines = GraphicsUtil.wrapText(storyTexts[dialogIndex], font, 120);
				break;

			default:
				break;
		}
		gameSubState = newGameSubState;
	}

	/**
	 * Loads HUD and cloud images that are not yet loaded; these entries stay cached across levels.
	 */
	public static void loadStateBarImages()
	{
		for (int i = 0; i < stateBarImages.length; i++)
			if (stateBarImages[i] == null)
				stateBarImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("/statebar/state").append(i).append(".png").toString());

		if (cloudImage == null)
			cloudImage = GraphicsUtil.loadImage("/clouds.png");
	}

	/**
	 * Builds a level from Sprite.levelLayouts[scene][sceneId] and Building.buildingLayouts.
	 * totalEnemies first sums the group counts to set enemiesLeft, then becomes 20 to serve as the
	 * spawn cap in run.
	 */
	private void startLevel()
	{
		shieldTimer = 0;
		invincibleTimer = 0;
		speedBoostTimer = 0;
		airStrikeActive = false;
		shakeOffset = 0;
		spawnTick = 0;
		spawnIndex = 0;
		baseIndex = 0;
		totalEnemies = 0;
		playerTank.stunned = false;
		playerTank.stunTimer = 0;
		flashing = false;
		flashAlpha = flashWidth;
		resetCloud();
		int layout[] = Sprite.levelLayouts[scene][sceneId];
		for (int i = 0; i < layout.length / 4; i++)
			totalEnemies += layout[(i << 2) + 1];

		enemiesLeft = totalEnemies;
		spawnCounters = new int[Sprite.levelLayouts[scene][sceneId].length / 4];
		// Every pool gets fresh objects, so nothing carries over from the last level.
		for (int i = 0; i < enemies.length; i++)
			enemies[i] = new Enemy();

		for (int i = 0; i < shots.length; i++)
			shots[i] = new Cache();

		for (int i = 0; i < buildings.length; i++)
			buildings[i] = new Building();

		for (int i = 0; i < pickups.length; i++)
			pickups[i] = new Sprite2();

		for (int i = 0; i < effects.length; i++)
			effects[i] = new EffectPlayer();

		if (scene == 1)
			SnowEffect.initParticles(60);
		totalEnemies = 20;
		spawnedCount = 0;
		// Player health is 500 plus 200 per tank-health level, so level 3 gives 1100.
		playerTank.reset(0, 88, 0, 320, 2, 500 + upgradeLevels[tankHealthUpgrade] * 200);
		if (scene == -1)
			return;
		// Five ints per building: column, y, width in columns, image and type. Example: column 3
		// and width 2 give x 56 and width 48. Placement stops if the pool is full.
		int length = Building.buildingLayouts[sceneMapIndex[scene]][sceneId].length / 5;
		if (baseIndex < length)
			do
			{
				if (baseIndex < 0)
					baseIndex = -baseIndex;
				int imageIndex = Building.buildingLayouts[sceneMapIndex[scene]][sceneId][baseIndex * 5 + 3];
				int freeIndex;
				if ((freeIndex = findFreeSlot(buildings)) == -1)
					return;
				int x = (Building.buildingLayouts[sceneMapIndex[scene]][sceneId][baseIndex * 5] << 4) + 8;
				int y = Building.buildingLayouts[sceneMapIndex[scene]][sceneId][baseIndex * 5 + 1];
				int width = (Building.buildingLayouts[sceneMapIndex[scene]][sceneId][baseIndex * 5 + 2] << 4) + 16;
				int type = Building.buildingLayouts[sceneMapIndex[scene]][sceneId][baseIndex * 5 + 4];
				buildings[freeIndex].setup(freeIndex, imageIndex, type, 0, x, y, width, 4, TileImages.images[imageIndex]);
				// The base gets 500 extra health per base-health level, and that total becomes
				// maxBaseHealth for the HUD.
				if (buildings[freeIndex].type == 10)
				{
					System.out.println("\u5DF2\u521D\u59CB\u5316\u57FA\u5730");
					Building base = buildings[freeIndex];
					base.health = base.health + upgradeLevels[baseHealthUpgrade] * 500;
					maxBaseHealth = buildings[freeIndex].health;
				}
			}
			while (++baseIndex < length);
	}

	/**
	 * Respawns at x, y with fresh health and 30 ticks of invincibility, and zeroes the speed boost
	 * timer.
	 */
	public static void respawnPlayer(int x, int ignored, int y)
	{
		playerTank.reset(0, x, 0, y, 2, 500 + upgradeLevels[tankHealthUpgrade] * 200);
		invincible = true;
		invincibleTimer = 30;
		invincibleIconFrame = 0;
		speedBoostTimer = 0;
	}

	/**
	 * True if moving x by speed keeps the tank centre at least tankWidth / 2 (6) from the edges. x
	 * 230 with speed 4 reaches 234, the limit, and is allowed; x 231 is not. Zero speed is
	 * allowed.
	 */
	public static boolean canPlace(int x, int speed)
	{
		if (speed > 0)
		{
			if (x + speed > 240 - tankWidth / 2)
				return false;
		}
		else if (speed < 0 && x + speed < tankWidth / 2)
			return false;
		return true;
	}

	/**
	 * Accepts y from minY to 320 inclusive.
	 */
	public static boolean isInBounds(int y)
	{
		if (y >= minY && y <= 320)
			return true;
		return false;
	}

	/**
	 * Direction 1 or 4 lowers value, stopping at 0; 2 or 8 raises it, stopping at max. Other
	 * directions leave it unchanged.
	 */
	private static int moveCursor(int value, int min, int max, int direction)
	{
		switch (direction)
		{
			case 1:
			case 4:
				value = value <= 0 ? 0 : --value;
				break;
			case 2:
			case 8:
				value = value >= max ? max : ++value;
				break;
			default:
				break;
		}
		return value;
	}

	/**
	 * Starts a shake lasting frames ticks with a 2-pixel step, which run applies.
	 */
	public static final void shakeScreen(int amplitude, int frames)
	{
		shaking = false;
		shakeOffset = 0;
		shakeStrength = 2;
		shakeFrames = frames;
		shaking = true;
		shakeCounter = 0;
	}

	/**
	 * Alternates the two any-key images with the blink.
	 */
	private static void drawAnyKey(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 320);
		if (GraphicsUtil.isBlinkOn(1))
			graphics.drawImage(anyKeyImages[0], 120, 260, 17);
		else
			graphics.drawImage(anyKeyImages[1], 120, 260, 17);
		GraphicsUtil.blinkTimer++;
	}

	/**
	 * Fades a white overlay out: alpha drops by 10 per paint from 255, so the fade takes 26
	 * paints. The 240 by 320 pixel array is rebuilt on every paint.
	 */
	private void fadeOutScreen(Graphics graphics, int x, int y, int width, int height)
	{
		int pixels[] = new int[76800];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = fadeOutAlpha << 24 | 0xffffff;

		graphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
		if ((fadeOutAlpha -= 10) <= 0)
		{
			fadeOutAlpha = 255;
			fadeOutDone = true;
		}
	}

	/**
	 * Fades a white overlay in: alpha rises by 10 per paint from 0 and passes 255 on the 26th
	 * paint. The queued screen is then entered and the fade-out begins, hiding the switch.
	 */
	private void fadeInScreen(Graphics graphics, int x, int y, int width, int height, byte nextState)
	{
		int pixels[] = new int[76800];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = fadeInAlpha << 24 | 0xffffff;

		graphics.drawRGB(pixels, 0, 240, 0, 0, 240, 320, true);
		if ((fadeInAlpha += 10) >= 255)
		{
			fadeInAlpha = 0;
			fadeInDone = true;
			fadeOutDone = false;
			changeState(nextState);
		}
	}

	/**
	 * Hands a link to the platform through the MIDlet. A failure is only logged, and the caller
	 * goes on to quit.
	 */
	private static void openWebsite()
	{
		try
		{
			FTMIDlet.instance.platformRequest("http://games.example/go");
		}
		catch (ConnectionNotFoundException exception)
		{
			System.out.println((new StringBuffer()).append("\u8BBF\u95EE\u7F51\u7AD9\u51FA\u9519").append(exception).toString());
		}
	}

	/**
	 * Confirm screen for subState 8: title image, two question lines, and the confirm and back
	 * labels in the bottom corners.
	 */
	private void drawExitConfirm(Graphics g)
	{
		g.setFont(font);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(titleScreen.titleImage, 120, 160, 3);
		g.setColor(0xffffff);
		String lines[] =
			{
				"\u662F\u5426\u8FDB\u5165\u6E38\u620F\u9891\u9053",
				"\u5E76\u9000\u51FA\u6E38\u620F\uFF1F"
			};
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 120, 40 + i * 22, 17);
		g.drawString("\u786E\u5B9A", 1, 320 - font.getHeight(), 20);
		g.drawString("\u8FD4\u56DE", 240 - font.stringWidth("\u8FD4\u56DE"), 320 - font.getHeight(), 20);
	}
}
