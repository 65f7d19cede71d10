/*
 * Runs the per-frame pickup and collision pass for the tank game. update stores the game in a
 * static field and applies the effect of each active pickup the player tank touches. It then calls
 * the hit and movement handlers in a fixed order: projectiles against enemies, the player and
 * buildings, then tank blocking, then projectile pairs. Every box test goes through intersects,
 * which reads each array as x, y, width and height. State is shared through TankGame's static
 * arrays and the game instance, and a RuntimeException anywhere skips the rest of that frame's
 * pass after printing its trace.
 */
package unnamed;

public class Hud {
    /**
     * Every private handler reads this field, so the handlers must only run after update has
     * stored the game.
     */
    private static TankGame game;
    /**
     * sourceIndex and targetIndex hold the side-0 and side-1 projectile pair in
     * resolveBulletPairs. They keep their last values between frames.
     */
    private static int sourceIndex = -1;
    private static int targetIndex = -1;

    /**
     * The handlers run in this order: pickups, enemy hits, player hits, player blocking, enemy
     * blocking, building hits, then projectile pairs. Enemy blocking sees the player position
     * after the player's own rollback.
     */
    static void update(TankGame game) {
        Hud.game = game;
        try {
            // ========== 道具 ==========
            for (int i = 0; i < TankGame.pickups.length; i++) {
                if (!TankGame.pickups[i].isActive()) continue;
                int[] box;
                // State -2 is excluded here. -2 is also the value passed to reset once a pickup is
                // collected.
                if ((box = TankGame.pickups[i].getBounds()) == null || !TankGame.pickups[i].isActive() || TankGame.pickups[i].state == -2) {
                    continue;
                }
                int[] tankBox = TankGame.playerTank.getHitBox();
                // Overlap alone is not enough, because element 4 of both boxes must be within 10.
                // For example, 30 and 38 pass but 30 and 41 fail. Both getBounds and getHitBox
                // must therefore return at least five elements.
                if (!intersects(box, tankBox) || Math.abs(box[4] - tankBox[4]) > 10) {
                    continue;
                }

                switch (TankGame.pickups[i].type) {
                    case 0:
                        // Air strikes go up by one per pickup and stop at 5.
                        if (TankGame.airStrikes < 5) TankGame.airStrikes++;
                        break;
                    case 1:
                        // Health is set to the maximum rather than raised by a fixed amount.
                        game.playerTank.setHealth(game.playerTank.getMaxHealth());
                        break;
                    case 2:
                        game.shieldActive = true;
                        // Collecting a second shield restarts the timer at the full duration. It
                        // does not add to the time left, and the same holds for invincibility and
                        // speed boost.
                        game.shieldTimer = TankGame.SHIELD_DURATION;
                        game.shieldIconFrame = 0;
                        break;
                    case 3:
                        game.invincible = true;
                        game.invincibleTimer = TankGame.INVINCIBLE_DURATION;
                        game.invincibleIconFrame = 0;
                        break;
                    case 4:
                        game.speedBoostActive = true;
                        game.speedBoostTimer = TankGame.SPEED_BOOST_DURATION;
                        // Speed is set to the fixed value 8 rather than scaled from the current
                        // speed.
                        game.playerTank.moveSpeed = 8;
                        game.speedBoostIconFrame = 0;
                        break;
                    case 5:
                    case 6:
                    case 7:
                        int tipo = TankGame.pickups[i].type - 5;
                        game.soundEnabled = true;
                        // Worked example: type 6 gives tipo 1. With shellCounts[2] at 80 this
                        // gives 110, which is clamped to 99 below and stored back.
                        game.reserveCount = TankGame.shellCounts[tipo + 1] + 30;
                        if (game.reserveCount > 99) game.reserveCount = 99;
                        // Types 5, 6 and 7 map to tipo 0, 1 and 2, and their counts are stored at
                        // shellCounts 1, 2 and 3. Index 0 is never written here.
                        TankGame.shellCounts[tipo + 1] = game.reserveCount;
                        System.out.println(new StringBuffer("增加").append(tipo).append("类子弹数量为 = ").append(game.reserveCount).toString());
                        break;
                    case 8:
                        game.playerLives++;
                        break;
                    case 9:
                        // The reward grows with the scene. Scene 0 gives 200 and scene 2 gives 3 *
                        // 200 = 600.
                        game.playerTank.setMoney(game.playerTank.getMoney() + 200 * (TankGame.scene + 1));
                        break;
                    case 10:
                        game.repairRequested = true;
                        break;
                }

                int slot;
                // The pickup is still consumed when no effect slot is free. Only the visual is
                // dropped.
                if ((slot = TankGame.findFreeSlot(TankGame.effects)) != -1) {
                    TankGame.effects[slot].startEffect(
                            7,
                            TankGame.pickups[i].type,
                            game.playerTank.posX,
                            game.playerTank.posY - 20
                    );
                }
                // The sound and the reset happen for every type, including types that no case
                // above handles.
                SoundManager.playSoundEffect(3);
                game.pickups[i].reset(-2);
            }

            handleEnemyHits();
            handlePlayerHits();
            resolvePlayerCollision();
            resolveEnemyCollision();
            handleItemHits();
            resolveBulletPairs();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 阵营 0 的子弹 vs 坦克
     */
    private static void handleEnemyHits() {
        for (int i = 0; i < game.shots.length; i++) {
            int[] target;
            if ((target = game.shots[i].getBox()) == null) continue;
            // Only side-0 projectiles are tested against enemy tanks here. Side-1 projectiles are
            // handled against the player tank in handlePlayerHits.
            if (game.shots[i].side != 0) continue;

            for (int j = 0; j < game.enemies.length; j++) {
                if (!game.enemies[j].isAlive()) continue;
                if (!intersects(target, game.enemies[j].getHitBox())) continue;

                // The projectile marks a hit on each enemy whose box it overlaps, not just the
                // first. The damage is handed to the tank as pending rather than subtracted here.
                game.shots[i].setHit(true);
                // Projectile types 4 to 7 also stun the tank for 20 ticks.
                if (game.shots[i].type == 4 || game.shots[i].type == 5 || game.shots[i].type == 6 || game.shots[i].type == 7) {
                    game.enemies[j].stunned = true;
                    game.enemies[j].stunTimer = 20;
                }
                game.enemies[j].setPendingDamage(game.shots[i].getDamage());
                game.enemies[j].setHit(true);

                if (game.effects != null) {
                    int slot;
                    if ((slot = TankGame.findFreeSlot(game.effects)) != -1) {
                        // The hit spark is placed at the projectile's position, not at the tank's.
                        game.effects[slot].setup(slot, 0, 0, 0, game.shots[i].posX, game.shots[i].posY);
                    }
                }

                int slot;
                // Types 13 to 16 spawn a type-8 projectile in a free shot slot at the same x,
                // height and direction, with y offset by 10. If the shot array is full, nothing is
                // spawned.
                if (game.shots[i].type == 13 || game.shots[i].type == 14 || game.shots[i].type == 15 || game.shots[i].type == 16) {
                    if ((slot = TankGame.findFreeSlot(game.shots)) >= 0) {
                        game.shots[slot].spawn(slot, 8, 0, game.shots[i].posX, game.shots[i].height, game.shots[i].posY + 10, game.shots[i].direction, 0, 0);
                    }
                }

                // Types 17, 8 and 0 to 3 are not ended on a hit. They can therefore overlap and
                // hit again on later tanks in this loop and on later frames.
                if (game.shots[i].type != 17 && game.shots[i].type != 8 && game.shots[i].type != 0 && game.shots[i].type != 1 && game.shots[i].type != 2 && game.shots[i].type != 3) {
                    // Ending the shot does not stop the enemy loop. Later enemies are still tested
                    // against the box captured before end was called.
                    game.shots[i].end();
                }
            }
        }
    }

    /**
     * 阵营 1 的子弹 vs 玩家坦克
     */
    private static void handlePlayerHits() {
        for (int i = 0; i < game.shots.length; i++) {
            int[] target;

            // Unlike handleEnemyHits, inactive projectiles are skipped before their box is read.
            if (!game.shots[i].isActive()) continue;
            if (game.shots[i].side == 1 && (target = game.shots[i].getBox()) != null && intersects(target, game.playerTank.getHitBox())) {
                game.shots[i].setHit(true);

                // As with enemies, the damage is queued as pending on the player tank.
                game.playerTank.setPendingDamage(game.shots[i].getDamage());
                game.playerTank.setHit(true);

                if (game.shots[i].type == 4 || game.shots[i].type == 5 || game.shots[i].type == 6 || game.shots[i].type == 7) {
                    game.playerTank.stunned = true;
                    game.playerTank.stunTimer = 20;

                    if (game.effects != null) {
                        int slot;
                        if ((slot = TankGame.findFreeSlot(game.effects)) != -1) {
                            // A stunning hit shows effect 6 at the player's position instead of
                            // the usual spark at the projectile.
                            game.effects[slot].setup(slot, 6, 0, 0, game.playerTank.posX, game.playerTank.posY);
                        }
                    }
                } else if (game.shots[i].type == 13 || game.shots[i].type == 14 || game.shots[i].type == 15 || game.shots[i].type == 16) {
                    int slot;

                    if ((slot = TankGame.findFreeSlot(game.shots)) >= 0) {
                        // This branch spawns the follow-up projectile but adds no hit-spark
                        // effect.
                        game.shots[slot].spawn(slot, 8, 0, game.shots[i].posX, game.shots[i].height, game.shots[i].posY + 10, game.shots[i].direction, 0, 0);
                    }
                } else if (game.effects != null) {
                    int slot;
                    if ((slot = TankGame.findFreeSlot(game.effects)) != -1) {
                        game.effects[slot].setup(slot, 0, 0, 0, game.shots[i].posX, game.shots[i].posY);
                    }
                }
                // Unlike the other hit handlers, every projectile type is ended after hitting
                // the player.
                game.shots[i].end();
            }
        }
    }

    /**
     * 子弹(敌/玩) vs 建筑/地图瓦片
     */
    private static void handleItemHits() {
        for (int i = 0; i < game.shots.length; i++) {
            int[] target;
            int slot;

            if ((target = game.shots[i].getBox()) != null) {
                for (int j = 0; j < game.buildings.length; j++) {
                    // A building counts as solid only when it is active and its tileIndices entry
                    // is not -1. The blocking tests in resolvePlayerCollision and
                    // resolveEnemyCollision use the same rule.
                    if (game.buildings[j].isActive() && (Building.tileIndices[game.buildings[j].tileIndex()]) != -1 && intersects(target, game.buildings[j].getBox())) {
                        game.shots[i].setHit(true);

                        // refresh runs on every projectile-building overlap, before any damage is
                        // applied.
                        Building.refresh();

                        // 类型 9 的建筑被击中时在其位置生成子弹
                        if (game.buildings[j].type == 9 && (slot = TankGame.findFreeSlot(game.shots)) >= 0) {
                            game.shots[slot].spawn(slot, 8, 0, game.buildings[j].posX, 0, game.buildings[j].posY + 10, game.buildings[j].direction, 0, 0);
                        }

                        // 类型 10 的建筑不受类型 17 子弹的伤害
                        if (game.buildings[j].type != 10 || game.shots[i].type != 17) {
                            game.buildings[j].applyDamage(game.shots[i].getDamage());
                            game.buildings[j].setHit(true);
                        }

                        if (game.effects != null) {
                            if ((slot = TankGame.findFreeSlot(game.effects)) != -1) {
                                game.effects[slot].setup(slot, 0, 0, 0, game.shots[i].posX, game.shots[i].posY);
                            }
                        }

                        // 子弹后续处理
                        int targetSide = game.shots[i].side;
                        if (game.shots[i].type == 13 || game.shots[i].type == 14 || game.shots[i].type == 15 || game.shots[i].type == 16) {
                            if ((slot = TankGame.findFreeSlot(game.shots)) >= 0) {
                                game.shots[slot].spawn(slot, 8, 0, game.shots[i].posX, game.shots[i].height, game.shots[i].posY + 10, game.shots[i].direction, 0, 0);
                            }
                        }

                        // Exempt types (17, 8 and 0 to 3) keep flying. They can also hit further
                        // buildings later in this loop with the same box.
                        if (game.shots[i].type != 17 && game.shots[i].type != 8 && game.shots[i].type != 8 && game.shots[i].type != 8 && game.shots[i].type != 8 && game.shots[i].type != 0 && game.shots[i].type != 1 && game.shots[i].type != 2 && game.shots[i].type != 3) {
                            game.shots[i].end();
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理边界以及障碍物碰撞更新坐标
     */
    private static boolean resolvePlayerCollision() {
        boolean blocked = false;

        for (int i = 0; i < game.buildings.length; i++) {
            // Inactive buildings and buildings with a tileIndices entry of -1 do not block the
            // tank.
            if (!game.buildings[i].isActive() || (Building.tileIndices[game.buildings[i].tileIndex()]) == -1) continue;

            int[] wall = game.buildings[i].getBox();
            int[] tank = game.playerTank.getHitBox();
            int curX = game.playerTank.posX;
            int curY = game.playerTank.posY;

            // On overlap the tank returns to its last unblocked position. Several overlaps restore
            // the same values, so repeated hits in one pass are harmless.
            if (intersects(wall, tank)) {
                game.playerTank.posX = game.playerTank.prevX;
                game.playerTank.posY = game.playerTank.prevY;
                blocked = true;
            }
        }

        // Living enemies block the player as well. The enemy's own rollback is handled separately
        // in resolveEnemyCollision.
        for (int i = 0; i < game.enemies.length; i++) {
            if (!game.enemies[i].isAlive()) continue;

            int[] enemyBox = game.enemies[i].getHitBox();
            int[] tank = game.playerTank.getHitBox();

            if (intersects(enemyBox, tank)) {
                game.playerTank.posX = game.playerTank.prevX;
                game.playerTank.posY = game.playerTank.prevY;
                blocked = true;
            }
        }

        // Terrain regions apply only when the current scene's map index is 0 and its sceneId has a
        // region set. A regionIndex of -1 means no set.
        if (TankGame.sceneMapIndex[TankGame.scene] == 0 && StageRenderer.regionIndex[TankGame.sceneId] != -1) {
            // The loop count comes from regionRects for the current sceneId, while each box comes
            // from getRegion(i).
            for (int i = 0; i < StageRenderer.regionRects[StageRenderer.regionIndex[TankGame.sceneId]].length; i++) {
                if (intersects(StageRenderer.getRegion(i), game.playerTank.getHitBox())) {
                    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!已撞到");
                    game.playerTank.posX = game.playerTank.prevX;
                    game.playerTank.posY = game.playerTank.prevY;
                    blocked = true;
                }
            }
        }

        // prev is updated only after a move with no overlap. It therefore always holds the most
        // recent position that passed every test.
        if (!blocked) {
            game.playerTank.prevX = game.playerTank.posX;
            game.playerTank.prevY = game.playerTank.posY;
        }
        return true;
    }

    private static boolean resolveEnemyCollision() {
        for (int i = 0; i < game.slotLayout.length; i++) {
            // Occupancy is cleared every frame, so a slot counts as filled only while a hittable
            // tank overlaps it now.
            TankGame.slotFilled[i] = 0;
        }

        for (int i = 0; i < game.enemies.length; i++) {
            boolean collided = false;

            if (game.enemies[i].isAlive()) {
                // This box is captured once, before any rollback. Later tests for this tank in
                // this pass use the pre-rollback box.
                int[] myBox = game.enemies[i].getHitBox();

                for (int j = 0; j < game.slotLayout.length; j++) {
                    // Slot boxes are read through TankGame.getSlotLayout, while the count comes
                    // from the length of game.slotLayout.
                    int[] spawnArea = TankGame.getSlotLayout(j);
                    if (intersects(spawnArea, myBox)) {
                        TankGame.slotFilled[j] = 1;
                    } else {
                        // A 1 written by an earlier tank is kept. A slot stays filled if any
                        // tank overlaps it.
                        if (TankGame.slotFilled[j] != 1) TankGame.slotFilled[j] = 0;
                    }
                }

                for (int j = 0; j < game.buildings.length; j++) {
                    // Buildings block enemies under the same solid rule used for projectiles and
                    // the player.
                    if (game.buildings[j].isActive() && (Building.tileIndices[game.buildings[j].tileIndex()]) != -1) {
                        int[] wall = game.buildings[j].getBox();
                        if (intersects(wall, myBox)) {
                            game.enemies[i].posX = game.enemies[i].prevX;
                            game.enemies[i].posY = game.enemies[i].prevY;
                            collided = true;
                            // Any blocked move sets aggression to 50. The same value is used for
                            // walls, other tanks, the player and terrain.
                            game.enemies[i].aggression = 50;
                        }
                    }
                }

                for (int j = 0; j < game.enemies.length; j++) {
                    if (j != i && game.enemies[j].isAlive()) {
                        int[] otherBox = game.enemies[j].getHitBox();
                        // A tank whose prevX is still 0 is not rolled back for overlapping
                        // another tank. This lets tanks placed together start without locking
                        // each other in place.
                        if (intersects(otherBox, myBox) && game.enemies[i].prevX != 0) {
                            game.enemies[i].posX = game.enemies[i].prevX;
                            game.enemies[i].posY = game.enemies[i].prevY;
                            collided = true;
                            game.enemies[i].aggression = 50;
                        }
                    }
                }
            }

            if (game.enemies[i].isAlive()) {
                int[] enemyBox = game.enemies[i].getHitBox();
                int[] tank = game.playerTank.getHitBox();
                // The player's box here reflects any rollback already done in
                // resolvePlayerCollision.
                if (intersects(tank, enemyBox)) {
                    game.enemies[i].posX = game.enemies[i].prevX;
                    game.enemies[i].posY = game.enemies[i].prevY;
                    collided = true;
                    game.enemies[i].aggression = 50;
                }
            }

            // Enemies are blocked by the same terrain regions as the player, under the same
            // map-index and region-set conditions.
            if (TankGame.sceneMapIndex[TankGame.scene] == 0 && StageRenderer.regionIndex[TankGame.sceneId] != -1) {
                for (int j = 0; j < StageRenderer.regionRects[StageRenderer.regionIndex[TankGame.sceneId]].length; j++) {
                    int[] regionBox = StageRenderer.getRegion(j);
                    if (intersects(regionBox, game.enemies[i].getHitBox())) {
                        game.enemies[i].posX = game.enemies[i].prevX;
                        game.enemies[i].posY = game.enemies[i].prevY;
                        collided = true;
                        game.enemies[i].aggression = 50;
                    }
                }
            }

            // An enemy that touched nothing records its current position as the fallback for the
            // next frame.
            if (!collided) {
                game.enemies[i].prevX = game.enemies[i].posX;
                game.enemies[i].prevY = game.enemies[i].posY;
            }
        }
        return true;
    }

    private static void resolveBulletPairs() {
        int[] other = null;
        int[] mine = null;
        try {
            for (int i = 0; i < game.shots.length; i++) {
                // Only side-0 projectiles start a pair check. Side-1 projectiles are reached only
                // as partners in the inner loop.
                if (!game.shots[i].isActive() || game.shots[i].side != 0) continue;

                sourceIndex = i;
                mine = game.shots[i].getBox();

                for (int j = 0; j < game.shots.length; j++) {
                    if (!game.shots[j].isActive()) continue;

                    // other 保留最近一次阵营 1 子弹的碰撞框
                    if (game.shots[j].side == 1) {
                        // When shots[j] is side 0, including shot i itself, other still holds the
                        // most recent side-1 box. That box is tested again at that step.
                        targetIndex = j;
                        other = game.shots[j].getBox();
                    }

                    if (mine != null && other != null && intersects(mine, other)) {
                        // Clearing other stops the same side-1 box from matching again before a
                        // new side-1 projectile is found.
                        other = null;

                        // For the side-0 projectile, only types 8 and 0 to 3 survive. Type 17 is
                        // ended here, unlike in the partner check below.
                        if (game.shots[sourceIndex].type != 8 && game.shots[sourceIndex].type != 0 && game.shots[sourceIndex].type != 1 && game.shots[sourceIndex].type != 2 && game.shots[sourceIndex].type != 3) {
                            game.shots[sourceIndex].end();
                        }

                        if (game.shots[sourceIndex].type == 13 || game.shots[sourceIndex].type == 14 || game.shots[sourceIndex].type == 15 || game.shots[sourceIndex].type == 16) {
                            int slot;
                            if ((slot = TankGame.findFreeSlot(game.shots)) >= 0) {
                                game.shots[slot].spawn(slot, 8, 0, game.shots[sourceIndex].posX, game.shots[sourceIndex].height, game.shots[sourceIndex].posY + 10, game.shots[sourceIndex].direction, 0, 0);
                            }
                        }

                        if (game.shots[targetIndex].type != 17 && game.shots[targetIndex].type != 8 && game.shots[targetIndex].type != 0 && game.shots[targetIndex].type != 1 && game.shots[targetIndex].type != 2 && game.shots[targetIndex].type != 3) {
                            game.shots[targetIndex].end();
                            // Both paths leave the inner loop, so each side-0 projectile resolves
                            // at most one pair per frame.
                            break;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining pair checks for this frame and is only printed.
            System.out.println(new StringBuffer(" hullet collide width bullet ex = ").append(e).toString());
        }
    }

    /**
     * AABB 碰撞检测：矩形 A {ax, ay, aw, ah} 是否与矩形 B {bx, by, bw, bh} 碰撞
     */
    private static boolean intersects(int[] a, int[] b) {
        if (a == null || b == null) return false;
        // The inequalities are strict, so boxes that only touch at an edge do not count. For a =
        // {0,0,10,10} and b = {10,0,5,5}, the test 10 > 10 fails and there is no hit. A null box
        // always returns false.
        return a[0] < b[0] + b[2] && a[0] + a[2] > b[0] && a[1] < b[1] + b[3] && a[1] + a[3] > b[1];
    }
}
