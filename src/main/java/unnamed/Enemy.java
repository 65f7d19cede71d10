/*
 * Runs one pooled enemy in a tank game: an entry with state -1 is free, and initialize claims it
 * and starts the idle action. updateState applies any pending hit, counts down the fire cooldown,
 * moves the enemy, spawns a shot at the end of a fire animation and runs the death action. render
 * draws the sprite and advances its frame while the game is active; when the current action is
 * ready it also picks the next one with random rolls, then draws a health bar. Both work through
 * statics on TankGame: the effects, shots and pickups pools, spawnedCount, the player tank and the
 * game flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Represents an enemy entity that can perform actions and interact with the game world
public class Enemy extends Sprite {
   /**
    * Checked with isReady in render before a new action is chosen; initialize, idle entry and
    * every turn set it back to true.
    */
   private boolean canAct = true;
   static int[] healthTable = new int[]{0, 500, 750, 1000, 1750, 1500, 1750, 2250};
   /**
    * Indexed as [TankGame.scene][TankGame.sceneId][random index], which gives 6 scenes, 10 scene
    * ids and 14 entries per row; a -1 entry drops nothing even when the drop roll succeeds.
    */
   private int[][][] dropTable = new int[][][]{
      {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, 
      {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, 
      {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, 
      {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, 
      {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, 
      {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}
   };
   /**
    * Pixel length of the filled part of the health bar, recomputed on every render from health and
    * maxHealth.
    */
   private int barWidth = 0;
   /**
    * Column of animTable used for actions other than 0, 1 and 2; it is set from findTurnIndex each
    * time the enemy turns.
    */
   private int variant = 0;
   /**
    * Subtracted from the turn threshold in render, so higher values make turning more likely.
    * Being blocked while moving sets it to 50 and each turn resets it to 0; for behaviour 0 the
    * threshold then goes from 95 - 50 = 45 back to 95.
    */
   int aggression = 5;
   /**
    * Decremented once per updateState down to 0. At decision time a value of 0 starts a fire
    * action and reloads it with a value set by the behaviour.
    */
   private int cooldown = 0;
   /**
    * While set, render spends each decision on counting down stunTimer and picks no move, turn or
    * shot; updateState also plays a stun effect and sound on each hit.
    */
   boolean stunned = false;
   int stunTimer = 0;

   // Default constructor that sets the initial action and slot index
   public Enemy() {
      // The field is set directly rather than through setAction, so a new entry gets none of
      // action 4's side effects: no explosion, no drop and no change to spawnedCount.
      this.action = 4;
      // Marks the new entry as free until initialize is called on it.
      this.state = -1;
   }


   // Initializes enemy properties with provided parameters
   public final void initialize(int slot, int enemyType, int unused1, int posX, int unused2, int unused3, int maxHealth, int unused4) {
      // The slot argument is stored in slot while state is set to 0; a state of -1 is what
      // marks an entry as free.
      this.state = 0;
      this.slot = slot;
      this.type = enemyType;
      
      // Set initial animation frame and direction
      this.frameIndex = 0;
      // New enemies face direction 3, so the idle animation is animTable[0][3] and movement in
      // behaviour 0 starts as setVelocity(0, 0, 3).
      this.facing = 3;
      this.posX = posX;
      this.height = 0;
      this.posY = 16;

      // Get sprite dimensions from lookup table
      this.spriteWidth = sizeTable[this.type << 1];
      this.spriteHeight = sizeTable[(this.type << 1) + 1];

      // Set health and animation sequence
      this.maxHealth = maxHealth;
      // Health starts full, so the health bar begins at the whole sprite width.
      this.setHealth(maxHealth);
      this.setStartFrames(startFrames);
      this.setHitBoxes(hitBoxes);
      
      // Enable enemy visibility and action
      this.canAct = true;
      this.visible = true;
      
      // Starting idle also zeroes the velocity and resets the frame index.
      this.setAction(0);
   }

   /**
    * Resets the animation, then runs the side effects of the new action. Actions 0, 1 and 2 share
    * row 0 of animTable chosen by facing, and the others use the type's row chosen by variant.
    * This is the only place the action is changed after construction.
    */
   private void setAction(int actionType) {
      this.finished = false;
      this.frameIndex = 0;
      this.action = actionType;
      if (actionType == 0 || actionType == 2 || actionType == 1) {
         this.setAnimation(animIds[this.type], animTable[0][this.facing]);
      } else {
         this.setAnimation(animIds[this.type], animTable[this.type][this.variant]);
      }

      switch (actionType) {
         case 0:
            this.canAct = true;
            this.setVelocity(0, 0, 0);
            break;
         case 1:
         case 2:
         case 3:
            break;
         case 4:
            // Without an effects pool there is no explosion and no screen shake, but the enemy is
            // still removed below.
            if (TankGame.effects != null) {
               int effectSlot;
               if ((effectSlot = TankGame.findFreeSlot(TankGame.effects)) != -1) {
                  TankGame.effects[effectSlot].setup(effectSlot, 1, 0, 0, this.posX, this.posY);
               }

               // Skipping the shake while one is running keeps a chain of deaths from restarting
               // it.
               if (!TankGame.shaking) {
                  TankGame.shakeScreen(2, 2);
               }
            }

            // Clearing visible and setting state to -1 marks this entry as free again, and
            // spawnedCount drops by one to match.
            this.visible = false;
            this.state = -1;
            --TankGame.spawnedCount;
            int pickupSlot;
            if (TankGame.pickups != null && (pickupSlot = TankGame.findFreeSlot(TankGame.pickups)) != -1) {
               // Picks a random entry from the row for the current scene and scene id.
               int pickupType = dropTable[TankGame.scene][TankGame.sceneId][GraphicsUtil.randomInt(dropTable[TankGame.scene][TankGame.sceneId].length - 1)];
               // A drop needs a roll above 60 as well as a non -1 entry; the pickup is placed at
               // the enemy's posX, height and posY.
               if (GraphicsUtil.randomInt(100) > 60 && pickupType != -1) {
                  TankGame.pickups[pickupSlot].init(pickupSlot, pickupType, this.posX, this.height, this.posY);
               }
            }
            break;
         default:
            // Action 5 and any value outside 0 to 4 and 6 reach this branch; frameIndex and
            // animation have already been reset above.
            System.out.println("No such Action!!   :" + actionType);
            break;
         // Action 6 leaves the animation chosen above in place and only calls resetPending(0),
         // returning straight away.
         case 6:
            this.resetPending(0);
            return;
      }
   }

   // Updates the enemy state based on current action and handles various behaviors
   public final void updateState() {
      // A pending hit is handled once per update and then cleared; reaching zero health starts the
      // death action and pays the player offsetTable[type] times (scene + 1).
      if (this.pendingHit) {  
         // The damage amount is stats[4]; health is checked against 0 only after it has been
         // applied.
         this.applyDamage(this.stats[4]);
         
         // Create stun effect if sprite is stunned
         if (this.stunned) {
            int effectSlot;
            if (TankGame.effects != null && (effectSlot = TankGame.findFreeSlot(TankGame.effects)) != -1) {
               TankGame.effects[effectSlot].setup(effectSlot, 6, 0, 0, this.posX, this.posY);
            }
            SoundManager.playSoundEffect(4);
         }
         if (this.health <= 0) {
            this.setAction(4);  // death sequence
            // Example: an enemy of a type whose offsetTable entry is 20, killed in scene 2, adds
            // 20 * 3 = 60 money.
            TankGame.playerTank.setMoney(TankGame.playerTank.getMoney() + TankGame.offsetTable[this.type] * (TankGame.scene + 1));
            SoundManager.playSoundEffect(0);
         }
         // Cleared after the death check, so one pending hit costs health once however many
         // updates follow.
         this.pendingHit = false;
      }

      if (this.cooldown > 0) {
         --this.cooldown;
      }

      switch (this.action) {
         case 0:
         case 3:
            break;
         case 1:
            // Height changes each update with no bounds check, while each horizontal step is
            // applied only if TankGame allows it.
            this.height += this.dHeight;
            if (TankGame.canPlace(this.posX, this.dx)) {
               this.posX += this.dx;
            } else {
               // A blocked step leaves posX unchanged and raises aggression, so the next decision
               // is likely to turn.
               this.aggression = 50;
            }

            // The vertical step is checked separately, so a move blocked on x can still go ahead
            // on y.
            if (TankGame.isInBounds(this.posY + this.dy)) {
               this.posY += this.dy;
               return;
            }

            this.aggression = 50;
            break;
         case 2:
            // The shot comes out only on the last frame of the fire animation; render holds
            // frameIndex there once it runs past the end.
            if (this.frameIndex >= this.currentFrames.length - 1) {
               int freeSlot;
               if ((freeSlot = TankGame.findFreeSlot(TankGame.shots)) >= 0) {
                  // Shot kinds are a base plus facing: types 2, 4 and 6 use base 4, type 7 uses
                  // base 13 and other types use 9. Example: type 7 facing 2 spawns kind 15.
                  if (this.type != 2 && this.type != 4 && this.type != 6) {
                     if (this.type == 7) {
                        TankGame.shots[freeSlot].spawn(freeSlot, 13 + this.facing, 0, this.posX, this.height, this.posY, this.facing, 1, 5);
                     } else {
                        TankGame.shots[freeSlot].spawn(freeSlot, 9 + this.facing, 0, this.posX, this.height, this.posY, this.facing, 1, 5);
                     }
                  } else {
                     TankGame.shots[freeSlot].spawn(freeSlot, 4 + this.facing, 0, this.posX, this.height, this.posY, this.facing, 1, 5);
                  }
               }
               // After the shot the enemy goes back to idle, whether or not a free shot slot was
               // found.
               this.setAction(0);
            }
            break;
         case 4:
            // Runs on each update while dying; playEffect reacts only once frameIndex has passed
            // 10.
            this.playEffect();
      }

   }

   // Renders the enemy sprite on screen with animation and health bar
   public final void render(Graphics graphics) {
      // Resets the clip to the full 240 by 320 area so that an earlier clip cannot cut off the
      // sprite or its bar.
      graphics.setClip(0, 0, 240, 320);
      if (this.visible) {
         this.drawSprite(graphics, 1);
      }
      // Switch the colour when a collision box is present
      int[] collisionBox = this.getHitBox();
      if (collisionBox != null) {
         graphics.setColor(16773120);
      }
      if (TankGame.gameActive){
         // Frames advance only while the game is active, so pausing also freezes fire and death
         // timing, which both read frameIndex.
         this.frameIndex++;
         // Once the index runs past the last frame it is held there.
         if (this.frameIndex >= this.currentFrames.length){
            this.frameIndex = this.currentFrames.length - 1;
         }
      }

      // Choose the next action when ready
      if (this.isReady() && this.canAct) {
         if (this.queuedAction != 0) {
            this.setAction(this.queuedAction);
            this.resetPending(0);
         } else {
            this.setAction(0);
         }

         // A queued action 6 stops the decision for this render.
         if (this.action != 6) {
            if (!TankGame.shieldActive) {
               // No decision is made while the shield is active or outside play. A
               // stunned enemy only counts down its stunTimer; the stun ends when the timer
               // reaches exactly 0.
               if(TankGame.gameActive){
                  // Handle stun state if enemy is in stunned condition
                  if (this.stunned) {
                     --this.stunTimer;
                     if (this.stunTimer == 0) {
                        this.stunned = false;
                     }
                     // Execute enemy AI behavior patterns
                  } else {
                     // behaviors maps each enemy type to one of four patterns that differ in turn
                     // threshold, speed and fire cooldown.
                     int behaviorType = behaviors[this.type];
                     int playerX = TankGame.playerTank.posX;
                     int playerY = TankGame.playerTank.posY;
                     int actionRoll;
                     switch (behaviorType) {
                        case 0:
                        // Roll at or above 95 - aggression turns to a random direction. A roll of
                        // 6 up to the threshold moves one step in the facing direction, and 5 or
                        // lower stays idle. Example: aggression 5 turns on 90 to 99.
                        if ((actionRoll = GraphicsUtil.randomInt(100)) >= 95 - this.aggression) {
                           int attackChoice;
                           this.variant = findTurnIndex(attackChoice = GraphicsUtil.randomInt(4), this.facing);
                           this.turnTo(attackChoice);
                           this.setAction(6);
                           this.canAct = true;
                           this.aggression = 0;
                        } else if (actionRoll > 5) {
                           switch (this.facing) {
                           case 0:
                              this.setVelocity(-3, 0, 0);
                              break;
                           case 1:
                              this.setVelocity(3, 0, 0);
                              break;
                           case 2:
                              this.setVelocity(0, 0, -3);
                              break;
                           case 3:
                              this.setVelocity(0, 0, 3);
                           }

                           this.setAction(1);
                        }

                        // This runs after the roll, so whenever the cooldown is 0 the fire action
                        // replaces any turn or move started just above.
                        if (this.cooldown == 0) {
                           this.cooldown = 20;
                           this.setAction(2);
                        }
                        break;
                        case 1:
                        if ((actionRoll = GraphicsUtil.randomInt(100)) >= 95 - this.aggression) {
                           int attackChoice;
                           this.variant = findTurnIndex(attackChoice = GraphicsUtil.randomInt(4), this.facing);
                           this.turnTo(attackChoice);
                           this.setAction(6);
                           this.canAct = true;
                           this.aggression = 0;
                        } else if (actionRoll > 5) {
                           switch (this.facing) {
                           case 0:
                              // Below half health the speed goes from 3 to 5; with maxHealth 1000
                              // that starts at health 499.
                              if (this.health < this.maxHealth / 2) {
                                 this.setVelocity(-5, 0, 0);
                              } else {
                                 this.setVelocity(-3, 0, 0);
                              }
                              break;
                           case 1:
                              if (this.health < this.maxHealth / 2) {
                                 this.setVelocity(5, 0, 0);
                              } else {
                                 this.setVelocity(3, 0, 0);
                              }
                              break;
                           case 2:
                              if (this.health < this.maxHealth / 2) {
                                 this.setVelocity(0, 0, -5);
                              } else {
                                 this.setVelocity(0, 0, -3);
                              }
                              break;
                           case 3:
                              if (this.health < this.maxHealth / 2) {
                                 this.setVelocity(0, 0, 5);
                              } else {
                                 this.setVelocity(0, 0, 3);
                              }
                           }

                           this.setAction(1);
                        }

                        if (this.cooldown == 0) {
                           // Below a third of max health the enemy fires every 5 decisions with
                           // cooldown left, instead of every 15.
                           if (this.health < this.maxHealth / 3) {
                              this.cooldown = 5;
                           } else {
                              this.cooldown = 15;
                           }

                           this.setAction(2);
                        }
                        break;
                        case 2:
                        // This pattern uses 85 rather than 95, so it turns about ten rolls more
                        // often and moves at 4, or 6 when hurt.
                        if ((actionRoll = GraphicsUtil.randomInt(100)) >= 85 - this.aggression) {
                           int attackChoice;
                           this.variant = findTurnIndex(attackChoice = GraphicsUtil.randomInt(4), this.facing);
                           this.turnTo(attackChoice);
                           this.setAction(6);
                           this.canAct = true;
                           this.aggression = 0;
                        } else if (actionRoll > 5) {
                           switch (this.facing) {
                           case 0:
                              if (this.health < this.maxHealth / 2) {
                                 this.setVelocity(-6, 0, 0);
                              } else {
                                 this.setVelocity(-4, 0, 0);
                              }
                              break;
                           case 1:
                              if (this.health < this.maxHealth / 2) {
                                 this.setVelocity(6, 0, 0);
                              } else {
                                 this.setVelocity(4, 0, 0);
                              }
                              break;
                           case 2:
                              if (this.health < this.maxHealth / 2) {
                                 this.setVelocity(0, 0, -6);
                              } else {
                                 this.setVelocity(0, 0, -4);
                              }
                              break;
                           case 3:
                              if (this.health < this.maxHealth / 2) {
                                 this.setVelocity(0, 0, 6);
                              } else {
                                 this.setVelocity(0, 0, 4);
                              }
                           }

                           this.setAction(1);
                        }

                        if (this.cooldown == 0) {
                           this.cooldown = 25;
                           this.setAction(2);
                        }
                        break;
                        case 3:
                        // The slowest pattern: speed 2 and a fire cooldown of 10.
                        if ((actionRoll = GraphicsUtil.randomInt(100)) >= 95 - this.aggression) {
                           int attackChoice;
                           this.variant = findTurnIndex(attackChoice = GraphicsUtil.randomInt(4), this.facing);
                           this.turnTo(attackChoice);
                           this.setAction(6);
                           this.canAct = true;
                           this.aggression = 0;
                        } else if (actionRoll > 5) {
                           switch (this.facing) {
                           case 0:
                              this.setVelocity(-2, 0, 0);
                              break;
                           case 1:
                              this.setVelocity(2, 0, 0);
                              break;
                           case 2:
                              this.setVelocity(0, 0, -2);
                              break;
                           case 3:
                              this.setVelocity(0, 0, 2);
                           }

                           this.setAction(1);
                        }

                        if (this.cooldown == 0) {
                           this.cooldown = 10;
                           this.setAction(2);
                        }
                     }
                  }
               } 
            }
         }
      }
      // Render health bar above the enemy
      graphics.setColor(0);
      // A black line the full sprite width, 3 pixels above the sprite's top, is drawn first so
      // that lost health shows as the dark part.
      graphics.drawLine(this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight - 3, this.posX + this.spriteWidth / 2, this.posY - this.spriteHeight - 3);
      graphics.setColor(16515849);
      // Integer scaling of health to sprite width, which needs maxHealth to be nonzero. Example:
      // health 750 of 1500 with width 24 gives 12 pixels.
      this.barWidth = this.health * this.spriteWidth / this.maxHealth;
      graphics.drawLine(this.posX - this.spriteWidth / 2, this.posY - this.spriteHeight - 3, this.posX - this.spriteWidth / 2 + this.barWidth, this.posY - this.spriteHeight - 3);
   }

   /**
    * Called from updateState while the death action runs.
    */
   private void playEffect() {
      // The respawn call runs only after frame 10 of the death action, and any exception is printed
      // instead of passed on.
      if (this.frameIndex > 10) {
         try {
            // This call fires on every update once frameIndex passes 10, and render holds
            // frameIndex at the last frame, so it repeats for as long as the action stays 4.
            TankGame.respawnPlayer(83, 0, 295);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
