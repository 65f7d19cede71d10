/*
 * Wins a stage to reach the shop, buys upgrades with a fixed amount of money and triggers both
 * shop messages. It then starts the next stage to check that the bought levels take effect, and
 * wins again to leave through the stage map. level() reads a row of upgradeLevels, message() reads
 * the canvas flag for a shown message, and buy() waits for the money to fall by exactly the price.
 * game is set before any helper runs.
 */
package tankgame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopIT {
    private Game game;

    private int level(int row) {
        return ((int[]) game.get("TankGame", "upgradeLevels"))[row];
    }

    private boolean message() {
        return (boolean) Game.get(game.canvas(), "lockedMessageShown");
    }

    /** Freezes the enemies, marks the stage complete, waits for the win screen and leaves it: the shop. */
    private void winToShop() {
        game.freezeEnemies();
        // Setting levelComplete ends the stage; win screen 3 and FIRE lead to shop page 6.
        game.set("TankGame", "levelComplete", true);
        Game.waitFor("win screen", () -> (int) game.get("TankGame", "gameSubState") == 3);
        game.press(Game.FIRE);
        Game.waitFor("shop", () -> (int) game.get("TankGame", "gameSubState") == 6);
    }

    /** Buys the selected upgrade and waits until the money has dropped by the price. */
    private void buy(int key, int price) {
        int before = game.money();
        game.press(key);
        // A wrong price makes this wait time out rather than fail an assertion.
        Game.waitFor("a bought level", () -> game.money() == before - price);
    }

    /** Job 7: choosing and buying upgrades, the two messages, next stage (upgrades act), stage map. */
    @Test
    public void shopSellsUpgradesThatActInTheNextStage() {
        game = Game.toMainMenu().toPlay(0, 0, true);
        winToShop();
        assertEquals("the won stage's next stage", 1, game.get("TankGame", "sceneId"));
        assertEquals(0, game.get("TankGame", "shopCursor"));

        // 300 + 300 + 400 = 1000 leaves exactly 0, so the next purchase is refused for lack of
        // money.
        Game.call(game.playerTank(), "setMoney", 1000);
        game.press(Game.DOWN);
        game.expect("TankGame", "shopCursor", 1);
        buy(Game.FIRE, 300);
        assertEquals(1, level(1));
        game.press(Game.UP);
        game.expect("TankGame", "shopCursor", 0);
        // UP from 0 wraps to 4, so the shop has five rows, 0 to 4.
        game.press(Game.UP);
        game.expect("TankGame", "shopCursor", 4);
        // RIGHT buys as FIRE does; row 4 costs 300 for level 1 and 400 for level 2.
        buy(Game.RIGHT, 300);
        buy(Game.FIRE, 400);
        assertEquals(2, level(4));

        game.press(Game.FIRE);
        Game.waitFor("not enough money", this::message);
        assertEquals("\u91D1\u94B1\u4E0D\u8DB3\uFF01", game.get("TankGame", "messageText"));
        assertEquals(0, game.money());
        assertEquals(2, level(4));
        game.press(Game.DOWN);
        Game.waitFor("the message to close", () -> !message());
        // The key that closes the message does not move the cursor, so the next DOWN wraps from 4
        // to 0.
        assertEquals("a key only closes the message", 4, game.get("TankGame", "shopCursor"));
        game.press(Game.DOWN);
        game.expect("TankGame", "shopCursor", 0);

        ((int[]) game.get("TankGame", "upgradeLevels"))[0] = 10;
        game.press(Game.RIGHT);
        Game.waitFor("level full", this::message);
        assertEquals("\u7B49\u7EA7\u5DF2\u6EE1!", game.get("TankGame", "messageText"));
        assertEquals(10, level(0));
        assertEquals(0, game.money());
        game.press(Game.LEFT_SOFT);
        Game.waitFor("the message to close", () -> !message());
        assertEquals("left soft only closed the message", 6, game.get("TankGame", "gameSubState"));

        // Left soft on the shop itself starts the next stage.
        game.press(Game.LEFT_SOFT);
        game.waitLoaded();
        assertEquals(0, game.get("TankGame", "gameSubState"));
        // Row 1 at level 1 gives 500 + 200 × 1 = 700.
        assertEquals("tank health 500 + 200 per level", 700, Game.get(game.playerTank(), "maxHealth"));
        Object base = null;
        for (Object b : (Object[]) game.get("TankGame", "buildings")) {
            if ((int) Game.get(b, "state") != -1 && (int) Game.get(b, "type") == 10) {
                base = b;
            }
        }
        // Row 4 at level 2 gives 500 + 500 × 2 = 1500.
        assertEquals("base health 500 + 500 per level", 1500, Game.get(base, "health"));
        assertEquals(1500, Game.call(base, "getMaxHealth"));

        winToShop();
        assertEquals(2, game.get("TankGame", "sceneId"));
        // Right soft leaves the shop for the menus, opening on the stage map, subState 7.
        game.press(Game.RIGHT_SOFT);
        game.waitState("menus", 3);
        game.expect("TankGame", "subState", 7);
    }
}
