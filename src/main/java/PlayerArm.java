/*
 * Runs the player fighter as a state machine driven by wall-clock time. setState switches to a
 * numbered state and resets the per-state flags. update advances that state's animation through
 * updateFrame and picks the next state. paint draws the shadow, the body and each state's effects
 * through the GameCanvas drawing helpers. Attack steps call attackEnemies, which scans
 * world.enemies, damages enemies whose boxes overlap a strike area and collects pickups. hp,
 * energy, exp and level live here and are copied into the world's bar fill values on every change.
 * update must run each frame, because it also stamps lastTime, which the next elapsed-time measure
 * relies on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state sits in public fields that the world reads and writes directly. States 2 and 17 hold
 * until nextState changes. States 4, 5 and 6 chain into one another. States 8, 9, 10 and 16 set
 * attacking and strike areas around the player. States 11 and 12 react to damage. Entering 14 or
 * -50 deals 10 damage to every live enemy.
 */
public final class PlayerArm {

   /**
    * Sprite sheet of width by height cells, picked by frame; loaded once, while the effect images
    * below come and go with states.
    */
   public Image playerImage = null;

   /**
    * Filled by setState when entering states 8, 9, 10 or 16, and set back to null by clearEffects
    * on idle, walk, run, hurt and knockdown, so the effect sheets are held only while they are
    * needed.
    */
   private Image effectImage = null;

   private Image effectImage2 = null;

   private Image effectImage3 = null;

   private Image effectImage4 = null;

   private Image armEffectImage = null;

   private Image thunderImage = null;

   /**
    * Copy of x and y. moveBy takes it before clamping, and setState(7) takes it at takeoff. The
    * shadow is drawn from it, and the jump ends when y comes back to drawY.
    */
   public int drawX;

   public int drawY;

   public int hp;

   public int energy;

   public int x;

   public int y;

   public int width;

   public int height;

   public GameCanvas world;

   /**
    * Selects which third of world.hitImage paint draws over the player while in state 11.
    */
   public int attackFrame;

   /**
    * Sprite cell currently drawn, taken from the active state's frame table at position
    * frameIndex.
    */
   public int frame;

   public int frameIndex;

   /**
    * Millisecond stamp of the previous update. A value of 0 makes the next update restart the
    * clock instead of adding the whole time since the epoch.
    */
   public long lastTime;

   public boolean animationDone;

   public boolean facingLeft;

   /**
    * Milliseconds gathered since the state was entered or since the last animation step. Most
    * states reset it to 0 each time they advance a frame.
    */
   public int elapsed;

   private int deltaX;

   private int deltaY;

   /**
    * Vertical tolerance for normal strikes: 20 against an enemy flagged knockback, 5 otherwise.
    */
   private int hitRange;

   public int exp;

   public int state;

   /**
    * State that update moves to when the current animation finishes in states 2, 4, 5, 6, 14, -50,
    * 17 and any state without its own case. setState only writes it for states 2 and 17.
    */
   public int nextState;

   /**
    * When set before the last frame of state 4, 5 or 6, that state hands over to the next one in
    * the chain (4 to 5 to 6 to 4) instead of idle. It is cleared at each hand-over.
    */
   public boolean chained;

   public boolean charging;

   private boolean swinging;

   public boolean attacking;

   private boolean recovering;

   /**
    * Countdown for the state 17 overlay. Each 100 ms step lowers it, and paint draws cell 3 -
    * effectCount while it is 1 to 3.
    */
   public int effectCount;

   private int[] walkFrames = null;

   private int[] idleFrames = null;

   private int[] runFrames = null;

   private int[] armFrames = null;

   private int[] armFramesAlt = null;

   private int[] kickFrames = null;

   private int[] jumpSlashFrames = null;

   private int[] dashSlashFrames = null;

   private int[] shieldFrames = null;

   private int[] bigHitFrames = null;

   private int[] comboFrames = null;

   private int[] barrageFrames = null;

   private int[] blockFrames = null;

   private int[] knockFrames = null;

   private int[] riseFrames = null;

   public boolean slashQueued;

   public int level = 0;

   /**
    * Counts hits taken while the hurt reaction is still running. A value above 5 turns the next
    * hurt into a knockdown.
    */
   public int hurtCount;

   /**
    * Set true by attackEnemies when a normal strike lands. It goes false on a miss and on every
    * setState.
    */
   public boolean hit;

   private int subFrame;

   /**
    * Per-state overlay switch. In state 3 paint draws the dust only while it is true.
    */
   private boolean visible;

   /**
    * Pixels a barrage column falls per movement step in state 10.
    */
   private int speed = 8;

   /**
    * Per barrage column: 2 means falling, 1 means landed and showing the impact cell, 0 or less
    * means hidden. Updates keep lowering it after landing.
    */
   private int[] hitsLeft = new int[] { 2, 2, 2, 2, 2, 2 };

   /**
    * Fixed screen x of each of the six barrage columns, and the y each one lands on.
    */
   private int[] effectOffsetX = new int[] { 120, 35, -13, 110, 75, -3 };

   private int[] effectOffsetY = new int[] { 175, 152, 190, 125, 185, 131 };

   /**
    * Current bottom y of each falling column. setState(10) fills it with staggered values above
    * the screen.
    */
   private int[] effectPosY = new int[6];

   /**
    * Pixels risen so far in the jump, counted in steps of 3.
    */
   private int tick;

   /**
    * Toggled between 0 and 7 each time the state 11 reaction finishes.
    */
   private int blinkX;

   /**
    * Raised by one for each normal strike that connects, and by 3 per enemy hit during states 8,
    * 9, 10 and 16. update sets it back to 0 when states 8, 9 or 10 end.
    */
   public int comboCount;

   /**
    * Damage per normal strike, level * 5 + 10: 10 at level 0, 35 at level 5. The special states
    * divide it down.
    */
   private int attackPower;

   /**
    * Set when hp reaches 0 and cleared once the knockdown animation ends, which is when the revive
    * prompt is shown.
    */
   public boolean dead;

   public PlayerArm(GameCanvas world) {
      this.attacking = false;
      this.world = world;
      this.playerImage = loadImage("/playerRight.png");
      this.armEffectImage = loadImage("/armEffImage5.png");
      this.thunderImage = loadImage("/thunder.png");
      // Full health of 200 fills the hp bar to 81 (200 * 81 / 200).
      this.hp = 200;
      this.energy = 0;
      world.hpBarFill = this.hp * 81 / 200;
      world.comboBarFill = this.energy * 81 / 100;
      // x and y are still 0 here, so reset(newX, newY) has to place the player before play.
      this.drawX = this.x;
      this.drawY = this.y;
      this.width = 55;
      this.height = 54;
      this.idleFrames = new int[] { 0, 1 };
      this.walkFrames = new int[] { 2, 3, 4, 5 };
      this.runFrames = new int[] { 6 };
      this.armFrames = new int[] { 15, 16 };
      this.armFramesAlt = new int[] { 17, 18, 19, 20 };
      this.kickFrames = new int[] { 17, 18, 19, 14 };
      this.jumpSlashFrames = new int[] { 12, 13, 14 };
      this.dashSlashFrames = new int[] { 16, 17, 18, 13, 20 };
      this.shieldFrames = new int[] { 8, 12, 12, 12, 12, 12, 12 };
      this.bigHitFrames = new int[] { 15, 16, 17, 18, 13, 14 };
      this.comboFrames = new int[] { 10, 12, 12, 12, 12, 12, 12, 12, 12, 12 };
      this.barrageFrames = new int[] { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
      this.blockFrames = new int[] { 8, 8, 8, 8 };
      this.knockFrames = new int[] { 7, 11, 11, 11, 11, 11, 11, 11, 11 };
      this.riseFrames = new int[] { 10, 10, 10, 10, 10, 10 };
      // setState does not write nextState for state 1, so it is seeded here and an unchained
      // finishing state falls back to idle.
      this.nextState = 1;
      this.setState(1);
      this.attackPower = this.level * 5 + 10;
      System.out.println("armLevel==" + this.level);
   }

   /**
    * Recomputes damage after level has been changed from outside. For example, level 3 gives 3 * 5
    * + 10 = 25.
    */
   public final void updateAttackPower() {
      this.attackPower = this.level * 5 + 10;
      System.out.println("armLevel==" + this.level);
   }

   /**
    * Returns null when the resource cannot be read, after printing the stack trace. Callers that
    * draw the image assume it loaded.
    */
   private static Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // A collection hint and a yield follow every image load, giving heap and other threads a
      // turn during the loads setState does mid-game.
      System.gc();
      Thread.yield();
      return image;
   }

   /**
    * Levels up once the total reaches (level + 1)^2 * 3000: 3000 for level 1, 12000 for level 2,
    * 75000 for level 5. It rises at most one level per call and stops at 5. A level up switches to
    * state 14, whose entry damages every live enemy.
    */
   public final void addExp(int amount) {
      this.exp += amount;
      if (this.exp >= (this.level + 1) * (this.level + 1) * 3000 && this.level < 5) {
         ++this.level;
         this.attackPower = this.level * 5 + 10;
         this.setState(14);
      }
   }

   /**
    * Turns a hit count into exp and energy. 3 hits give 15 exp and 2 energy, 5 give 40 and 3, 8
    * give 96 and 4, 12 give 180 and 5. 1 or 2 hits give exp only, and 0 gives nothing. Any value
    * not listed, negative ones included, goes to the default case.
    */
   public final void rewardHits(int hits) {
      switch (hits) {
         case 0:
            return;
         case 1:
         case 2:
         case 3:
            this.addExp(hits * 5);
            if (hits != 3) {
               return;
            }

            this.healEnergy(2);
            return;
         case 4:
         case 5:
         case 6:
            this.addExp(hits * 8);
            this.healEnergy(3);
            return;
         case 7:
         case 8:
         case 9:
            this.addExp(hits * 12);
            this.healEnergy(4);
            return;
         default:
            this.addExp(hits * 15);
            this.healEnergy(5);
      }
   }

   /**
    * Respawns at a position with full hp and every action flag cleared. energy, exp and level
    * carry over.
    */
   public final void reset(int newX, int newY) {
      this.x = newX;
      this.y = newY;
      this.drawX = this.x;
      this.drawY = this.y;
      this.attacking = false;
      this.dead = false;
      this.hp = 200;
      this.world.hpBarFill = this.hp * 81 / 200;
      this.world.comboBarFill = this.energy * 64 / 100;
      this.facingLeft = false;
      this.elapsed = 0;
      this.chained = false;
      this.charging = false;
      this.swinging = false;
      this.recovering = false;
      this.slashQueued = false;
      // Zero makes the next update take a fresh time stamp, so the pause before the respawn is not
      // added to elapsed.
      this.lastTime = 0L;
      this.nextState = 1;
      this.setState(1);
   }

   private void clearEffects() {
      this.effectImage = null;
      this.effectImage2 = null;
      this.effectImage3 = null;
      this.effectImage4 = null;
   }

   public final void healHp(int amount) {
      // Caps hp at 200. At 150 + 80 the sum is 230, so hp becomes 200.
      this.hp = this.hp + amount >= 200 ? 200 : this.hp + amount;
      this.world.hpBarFill = this.hp * 81 / 200;
   }

   /**
    * Caps energy at 100. The combo bar scales by 64 here, so 50 energy fills 32.
    */
   public final void healEnergy(int amount) {
      this.energy = this.energy + amount >= 100 ? 100 : this.energy + amount;
      this.world.comboBarFill = this.energy * 64 / 100;
   }

   /**
    * Never goes below zero: 20 energy minus 30 gives 0. It does not refuse when energy is short.
    */
   private void reduceEnergy(int amount) {
      this.energy -= amount;
      if (this.energy <= 0) {
         this.energy = 0;
      }

      this.world.comboBarFill = this.energy * 64 / 100;
   }

   /**
    * Knockdown (12) and state 16 skip the hurt reaction. In state 16 hp still drops, but there is
    * no death check and no state change, even at 0 hp.
    */
   public final void takeDamage(int damage) {
      if (this.state != 12 && this.state != 16) {
         this.hp = this.hp - damage <= 0 ? 0 : this.hp - damage;
         if (this.hp <= 0) {
            this.world.hpBarFill = this.hp * 81 / 200;
            // Reaching 0 hp stores a frame delay of 120 in the world, switches to knockdown and
            // marks the player dead. update then raises the revive prompt once the fall finishes.
            this.world.frameDelay = 120;
            this.setState(12);
            this.dead = true;
         } else {
            this.world.hpBarFill = this.hp * 81 / 200;
            // recovering is true only while the state 11 reaction runs, so hurtCount grows only
            // for hits that land during it. Trace: the first hit sets 0, then hits 2 to 7 give 1
            // to 6, and the seventh hit knocks the player down. A knockdown does not clear
            // recovering. Only a finished state 11 does that.
            if (this.recovering) {
               ++this.hurtCount;
            } else {
               this.hurtCount = 0;
            }

            // Too many hits in a row knock the player down
            if (this.hurtCount > 5) {
               if (this.state != 12) {
                  this.world.clearKeys();
                  this.setState(12);
               }

               this.hurtCount = 0;
            } else {
               this.setState(11);
            }
         }
      } else {
         if (this.state == 16) {
            this.hp = this.hp - damage <= 0 ? 0 : this.hp - damage;
            this.world.hpBarFill = this.hp * 81 / 200;
         }

      }
   }

   /**
    * Moves by a delta, then keeps x within -width/2 and screenWidth - width/2 (-27 and screenWidth
    * - 27 for width 55). It keeps y between groundTop - 40 and groundBottom - height.
    */
   public final void moveBy(int dx, int dy) {
      this.x += dx;
      this.y += dy;
      // drawX and drawY are copied before the clamps below, so they can hold a position past the
      // limits.
      this.drawX = this.x;
      this.drawY = this.y;
      if (this.x <= -this.width / 2) {
         this.x = -this.width / 2;
      }

      if (this.x >= this.world.screenWidth - this.width / 2) {
         this.x = this.world.screenWidth - this.width / 2;
      }

      // Past half the screen width the world's scroll flag is set. Moving back left clears it.
      if (this.x >= this.world.screenWidth / 2) {
         this.world.scrollEnabled = true;
      } else {
         this.world.scrollEnabled = false;
      }

      if (this.y <= this.world.groundTop - 40) {
         this.y = this.world.groundTop - 40;
      }

      if (this.y >= this.world.groundBottom - this.height) {
         this.y = this.world.groundBottom - this.height;
      }

   }

   /**
    * Writing state first matters. takeDamage, called below for state 16, checks state and sees 16,
    * so it only subtracts hp instead of starting a hurt reaction.
    */
   public final void setState(int newState) {
      this.state = newState;
      this.elapsed = 0;
      this.slashQueued = false;
      this.charging = false;
      this.frameIndex = 0;
      this.attacking = false;
      this.tick = 0;
      this.swinging = false;
      this.visible = false;
      this.subFrame = 0;
      this.hit = false;
      switch (this.state) {
         case -50:
         case 14:
            // Entering 14 or -50 hits every active enemy not in state 7 or 10 once, for 10 damage
            // with type 6.
            for (int i = 0; i < this.world.enemies.length; ++i) {
               if (this.world.enemies[i].active && this.world.enemies[i].state != 7 && this.world.enemies[i].state != 10) {
                  this.world.enemies[i].takeDamage(10, 6);
               }
            }

            this.world.clearKeys();
            this.attacking = true;
            return;
         case 1:
            this.frame = this.idleFrames[0];
            this.clearEffects();
            return;
         case 2:
            this.frame = this.walkFrames[0];
            this.clearEffects();
            // Walking sets nextState to itself, so update stays in state 2 until outside code
            // writes another nextState.
            this.nextState = this.state;
            return;
         case 3:
            this.subFrame = 0;
            this.visible = true;
            this.frame = this.runFrames[0];
            this.clearEffects();
            return;
         case 4:
            this.frame = this.armFrames[0];
            return;
         case 5:
            this.frame = this.armFramesAlt[0];
            return;
         case 6:
            this.frame = this.kickFrames[0];
            return;
         case 7:
            this.world.clearKeys();
            // swinging makes updateFrame's jump climb. It is cleared at the top of the climb,
            // after which the player falls.
            this.charging = true;
            this.swinging = true;
            this.frame = this.jumpSlashFrames[0];
            // Saves the takeoff point. The jump strike boxes use it, and the fall stops when y
            // returns to it.
            this.drawX = this.x;
            this.drawY = this.y;
            return;
         case 8:
            this.attacking = true;
            // Energy costs are 30 for state 8, 60 for state 9 and 90 for state 10. reduceEnergy
            // floors energy at 0.
            this.reduceEnergy(30);
            this.frame = this.bigHitFrames[0];
            this.effectImage = loadImage("/armEffImage0.png");
            return;
         case 9:
            this.attacking = true;
            this.reduceEnergy(60);
            this.frame = this.comboFrames[0];
            this.effectImage = loadImage("/armEffImage20.png");
            this.effectImage2 = loadImage("/armEffImage21.png");
            this.effectImage3 = loadImage("/armEffImage22.png");
            this.effectImage4 = loadImage("/armEffImage23.png");
            return;
         case 10:
            this.reduceEnergy(90);
            this.attacking = true;
            // Each column starts at a different height above the screen, so they land one after
            // another.
            this.effectPosY[0] = -40;
            this.effectPosY[1] = -100;
            this.effectPosY[2] = -150;
            this.effectPosY[3] = -210;
            this.effectPosY[4] = -250;
            this.effectPosY[5] = -310;

            for (int i = 0; i < this.effectPosY.length; ++i) {
               this.hitsLeft[i] = 2;
            }

            this.frame = this.barrageFrames[0];
            this.effectImage = loadImage("/armEffImage3.png");
            return;
         case 11:
            // Marks the hurt reaction as running so takeDamage counts repeated hits. It is cleared
            // when the state 11 animation finishes.
            this.recovering = true;
            this.world.clearKeys();
            this.frame = 7;
            this.clearEffects();
            return;
         case 12:
            this.world.clearKeys();
            this.frame = this.knockFrames[0];
            this.clearEffects();
            return;
         case 13:
            this.frame = 9;
            return;
         case 15:
            this.world.clearKeys();
            this.frame = this.dashSlashFrames[0];
            return;
         case 16:
            this.attacking = true;
            // Costs 5% of current hp: 200 hp loses 10, 30 hp loses 1. It can take hp to 0 without
            // triggering death.
            this.takeDamage(this.hp * 5 / 100);
            this.frame = this.shieldFrames[0];
            this.effectImage = loadImage("/armEffImage1.png");
            return;
         default:
            break;
         case 17:
            this.effectCount = 0;
            this.frame = this.blockFrames[0];
            // Like walking, blocking stays in place until nextState is changed from outside.
            this.nextState = this.state;
      }

   }

   /**
    * Adds the milliseconds since the previous update to elapsed, then advances the current state's
    * animation and runs its movement and strikes. It returns true when the state's animation is
    * done, or always for states 1 and 2. update uses that result to choose the next state.
    */
   private boolean updateFrame() {
      boolean finished = false;
      this.elapsed = (int)(this.elapsed + (System.currentTimeMillis() - this.lastTime));
      switch (this.state) {
         case -50:
         case 14:
            // Advances every 200 ms through the six entries of riseFrames, about 1.2 s in all.
            // subFrame counts up to 2 once frameIndex passes 2. At the end frameIndex stays on the
            // last entry and attacking clears.
            if (this.elapsed >= 200) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.frameIndex > 2) {
                  ++this.subFrame;
                  if (this.subFrame >= 2) {
                     this.subFrame = 2;
                  }
               }

               if (this.frameIndex >= this.riseFrames.length) {
                  this.attacking = false;
                  finished = true;
                  this.frameIndex = this.riseFrames.length - 1;
               }

               this.frame = this.riseFrames[this.frameIndex];
            }
            break;
         case 1:
            // Toggles between the two idle cells once a second, looping forever.
            if (this.elapsed >= 1000) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.frameIndex >= this.idleFrames.length) {
                  this.frameIndex = 0;
               }

               this.frame = this.idleFrames[this.frameIndex];
            }

            // Idle and walk report done on every call. update ignores this for idle, and for walk
            // it switches only when nextState differs.
            finished = true;
            break;
         case 2:
            if (this.elapsed >= 150) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.frameIndex >= this.walkFrames.length) {
                  this.frameIndex = 0;
               }

               this.frame = this.walkFrames[this.frameIndex];
            }

            finished = true;
            break;
         case 3:
            // Dust cell 0, then 1 from 150 ms and 2 from 300 ms. The player moves 6 px per update,
            // so speed follows the update rate.
            if (this.elapsed >= 150) {
               this.subFrame = 1;
            }

            if (this.elapsed >= 300) {
               this.subFrame = 2;
            }

            if (this.facingLeft) {
               this.moveBy(-6, 0);
            } else {
               this.moveBy(6, 0);
            }

            // A queued slash ends the run early and stores 15 in nextState. update still switches
            // this state to 1, and setState leaves nextState at 15.
            if (this.slashQueued) {
               this.nextState = 15;
               this.elapsed = 0;
               this.slashQueued = false;
               finished = true;
            }

            // After 600 ms the run ends and the world's lastMove is cleared.
            if (this.elapsed >= 600) {
               this.elapsed = 0;
               this.world.lastMove = 0;
               this.slashQueued = false;
               finished = true;
            }
            break;
         case 4:
            // Steps every 150 ms and strikes only on the step into frameIndex 1. The box is 30
            // wide at x - 16 when facing left and 55 wide at x + 21 when facing right, each 50
            // tall from y.
            if (this.elapsed >= 150) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.frameIndex == 1) {
                  if (this.facingLeft) {
                     if (this.attackEnemies(this.x - 16, this.y, 30, 50, this.attackPower)) {
                        ++this.comboCount;
                     } else {
                        this.hit = false;
                     }
                  } else if (this.attackEnemies(this.x + 21, this.y, 55, 50, this.attackPower)) {
                     ++this.comboCount;
                  } else {
                     this.hit = false;
                  }
               }

               // After the last entry, frameIndex is held there. nextState becomes 5 if another
               // press was chained and 1 otherwise.
               if (this.frameIndex >= this.armFrames.length) {
                  if (this.chained) {
                     this.nextState = 5;
                  } else {
                     this.nextState = 1;
                  }

                  this.chained = false;
                  this.frameIndex = this.armFrames.length - 1;
                  finished = true;
               }
            }

            // This runs on every call, not only on a step. The clamp above keeps frameIndex inside
            // armFrames.
            this.frame = this.armFrames[this.frameIndex];
            break;
         case 5:
            if (this.elapsed >= 150) {
               this.elapsed = 0;
               ++this.frameIndex;
               // The 12 px lunge happens before the frameIndex 3 strike, so that strike's box is
               // measured from the moved x.
               if (this.frameIndex == 3) {
                  if (this.facingLeft) {
                     this.moveBy(-12, 0);
                  } else {
                     this.moveBy(12, 0);
                  }
               }

               if (this.frameIndex == 1 || this.frameIndex == 3) {
                  if (this.facingLeft) {
                     if (this.attackEnemies(this.x - 20, this.y, 35, 50, this.attackPower)) {
                        ++this.comboCount;
                     } else {
                        this.hit = false;
                     }
                  } else if (this.attackEnemies(this.x + 25, this.y, 60, 50, this.attackPower)) {
                     ++this.comboCount;
                  } else {
                     this.hit = false;
                  }
               }

               if (this.frameIndex >= this.armFramesAlt.length) {
                  if (this.chained) {
                     this.nextState = 6;
                  } else {
                     this.nextState = 1;
                  }

                  this.chained = false;
                  this.frameIndex = this.armFramesAlt.length - 1;
                  finished = true;
               }
            }

            this.frame = this.armFramesAlt[this.frameIndex];
            break;
         case 6:
            this.visible = true;
            // subFrame 1 appears only briefly, because the step below sets subFrame to 2 in the
            // same call.
            if (this.elapsed >= 150 && this.frameIndex == 1) {
               this.subFrame = 1;
            }

            if (this.elapsed >= 150) {
               this.elapsed = 0;
               // Moves 7 px on the step out of frameIndex 0 and 11 px on the step out of 2.
               // Strikes fall on the steps into 2 and 3, with a box 60 wide on the left and 65 on
               // the right.
               if (this.frameIndex == 0) {
                  if (this.facingLeft) {
                     this.moveBy(-7, 0);
                  } else {
                     this.moveBy(7, 0);
                  }
               }

               if (this.frameIndex == 2) {
                  if (this.facingLeft) {
                     this.moveBy(-11, 0);
                  } else {
                     this.moveBy(11, 0);
                  }
               }

               ++this.frameIndex;
               this.subFrame = 2;
               if (this.frameIndex == 2 || this.frameIndex == 3) {
                  if (this.facingLeft) {
                     if (this.attackEnemies(this.x - 30, this.y, 60, 50, this.attackPower)) {
                        ++this.comboCount;
                     } else {
                        this.hit = false;
                     }
                  } else if (this.attackEnemies(this.x + 20, this.y, 65, 50, this.attackPower)) {
                     ++this.comboCount;
                  } else {
                     this.hit = false;
                  }
               }

               if (this.frameIndex >= this.kickFrames.length) {
                  if (this.chained) {
                     this.nextState = 4;
                  } else {
                     this.nextState = 1;
                  }

                  this.chained = false;
                  this.frameIndex = this.kickFrames.length - 1;
                  finished = true;
               }
            }

            this.frame = this.kickFrames[this.frameIndex];
            break;
         case 7:
            // visible is true only between 350 and 700 ms into the jump.
            if (this.elapsed < 350 || this.elapsed > 700) {
               this.visible = false;
            } else {
               this.visible = true;
            }

            // Rise for 36 pixels, then fall back to the starting height
            if (this.swinging) {
               this.y -= 3;
               this.tick += 3;
               if (this.tick == 36) {
                  this.swinging = false;
               }

               // tick is checked after it has grown by 3, so the strike fires at tick 3, 33 and
               // 36: once just after takeoff and twice at the top. The boxes come from the takeoff
               // point, not from the current y.
               if (this.tick < 6 || this.tick > 30) {
                  if (this.facingLeft) {
                     if (this.attackEnemies(this.drawX - 20, this.drawY, 30, 50, this.attackPower)) {
                        ++this.comboCount;
                     } else {
                        this.hit = false;
                     }
                  } else if (this.attackEnemies(this.drawX + 25, this.drawY, 1, 50, this.attackPower)) {
                     ++this.comboCount;
                  } else {
                     this.hit = false;
                  }
               }
            } else {
               // Falls 3 px per update. After twelve climb steps of 3, y comes back to drawY after
               // twelve fall steps, assuming nothing moves y in between.
               this.y += 3;
               if (this.y == this.drawY) {
                  finished = true;
               }
            }

            // The cell follows elapsed time rather than the climb: 0 up to 250 ms, 1 up to 700 ms,
            // then 2.
            if (this.elapsed <= 250) {
               this.frameIndex = 0;
            } else if (this.elapsed <= 700) {
               this.frameIndex = 1;
            } else {
               this.frameIndex = 2;
            }

            this.frame = this.jumpSlashFrames[this.frameIndex];
            break;
         case 8:
            // Six 150 ms steps. A half-power strike on a 25 by 1 strip at x + 10, y + 14 fires on
            // the steps into frameIndex 1 and 5.
            if (this.elapsed >= 150) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.frameIndex == 1 || this.frameIndex == 5) {
                  this.attackEnemies(this.x + 10, this.y + 14, 25, 1, this.attackPower / 2);
               }

               if (this.frameIndex >= this.bigHitFrames.length) {
                  finished = true;
                  this.frameIndex = this.bigHitFrames.length - 1;
               }

               this.frame = this.bigHitFrames[this.frameIndex];
            }
            break;
         case 9:
            if (this.elapsed >= 150) {
               this.elapsed = 0;
               ++this.frameIndex;
               // From frameIndex 2 on, each 150 ms step strikes the same strip for a fifth of
               // attackPower. At level 0 that is 10 / 5 = 2.
               if (this.frameIndex >= 2) {
                  this.attackEnemies(this.x + 10, this.y + 14, 25, 1, this.attackPower / 5);
               }

               if (this.frameIndex >= this.comboFrames.length) {
                  finished = true;
                  this.frameIndex = this.comboFrames.length - 1;
               }

               this.frame = this.comboFrames[this.frameIndex];
            }
            break;
         case 10:
            // Moves each column down by speed on every update until it is within speed of its
            // landing y. After that, each update lowers hitsLeft. Trace for column 0: from -40
            // toward 175, after 26 moves it sits at 168, the gap of 7 is at most 8, so it lands at
            // 168.
            for (int i = 0; i < this.effectPosY.length; ++i) {
               if (this.effectOffsetY[i] - this.effectPosY[i] <= this.speed) {
                  --this.hitsLeft[i];
               } else {
                  this.effectPosY[i] += this.speed;
               }
            }

            if (this.elapsed >= 150) {
               this.elapsed = 0;
               ++this.frameIndex;
               // From the step into frameIndex 5 on, every enemy on the whole screen is struck for
               // attackPower / 10, which is 1 at level 0 and 3 at level 5.
               if (this.frameIndex >= 5) {
                  this.attackEnemies(0, 0, this.world.screenWidth, this.world.screenHeight, this.attackPower / 10);
               }

               // On a 150 ms step the columns move a second time, so they fall faster on those
               // updates.
               for (int i = 0; i < this.effectPosY.length; ++i) {
                  if (this.effectOffsetY[i] - this.effectPosY[i] <= this.speed) {
                     --this.hitsLeft[i];
                  } else {
                     this.effectPosY[i] += this.speed;
                  }
               }

               if (this.frameIndex >= this.barrageFrames.length) {
                  this.attacking = false;
                  finished = true;
                  this.frameIndex = this.barrageFrames.length - 1;
               }

               this.frame = this.barrageFrames[this.frameIndex];
            }
            break;
         case 11:
            this.frame = 7;
            // Holds cell 7 for 600 ms, then reports done and lets later hits count as fresh again.
            // setState resets elapsed when the next state starts.
            if (this.elapsed >= 600) {
               finished = true;
               this.blinkX = this.blinkX <= 0 ? 7 : 0;
               this.recovering = false;
            }
            break;
         case 12:
            // While frameIndex is 1 to 4 the player slides 3 px away from the facing side. Each
            // update during frames 1 and 2 raises y by 2, and each update during 3 and 4 lowers it
            // by 2. The slide runs per update, not per step.
            if (this.frameIndex <= 4 && this.frameIndex >= 1) {
               if (this.frameIndex >= 3) {
                  if (this.facingLeft) {
                     this.moveBy(3, 0);
                     this.drawX = this.x;
                     this.y += 2;
                  } else {
                     this.moveBy(-3, 0);
                     this.drawX -= 2;
                     this.y += 2;
                  }
               } else if (this.facingLeft) {
                  this.moveBy(3, 0);
                  this.drawX += 2;
                  this.y -= 2;
               } else {
                  this.moveBy(-3, 0);
                  this.drawX -= 2;
                  this.y -= 2;
               }
            }

            // Steps every 100 ms through nine entries, about 0.9 s. From frameIndex 5 on, visible
            // is set and subFrame counts up.
            if (this.elapsed >= 100) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.frameIndex >= 5) {
                  this.visible = true;
                  ++this.subFrame;
               }

               if (this.frameIndex >= this.knockFrames.length) {
                  finished = true;
                  this.frameIndex = this.knockFrames.length - 1;
               }

               this.frame = this.knockFrames[this.frameIndex];
            }
            break;
         case 13:
            this.frame = 9;
            // Holds cell 9 for 400 ms. This is the state that follows a knockdown or a pickup.
            if (this.elapsed >= 400) {
               this.elapsed = 0;
               finished = true;
            }
            break;
         case 15:
            // 100 ms steps. Strikes fire on the steps into frameIndex 3 and 4, with a box 10 wide
            // at x + 10 facing left and 50 wide at x facing right.
            if (this.elapsed >= 100) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.frameIndex == 3 || this.frameIndex == 4) {
                  if (this.facingLeft) {
                     if (this.attackEnemies(this.x + 10, this.y, 10, 50, this.attackPower)) {
                        ++this.comboCount;
                     } else {
                        this.hit = false;
                     }
                  } else if (this.attackEnemies(this.x, this.y, 50, 50, this.attackPower)) {
                     ++this.comboCount;
                  } else {
                     this.hit = false;
                  }
               }

               if (this.frameIndex >= this.dashSlashFrames.length) {
                  this.nextState = 1;
                  this.frameIndex = this.dashSlashFrames.length - 1;
                  finished = true;
               }
            }

            this.frame = this.dashSlashFrames[this.frameIndex];
            break;
         case 16:
            // From frameIndex 2 on, each 150 ms step strikes the strip for a flat 1 damage. The
            // state ends after seven entries.
            if (this.elapsed >= 150) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.frameIndex >= 2) {
                  this.attackEnemies(this.x + 10, this.y + 14, 25, 1, 1);
               }

               if (this.frameIndex >= this.shieldFrames.length) {
                  this.attacking = false;
                  finished = true;
                  this.frameIndex = this.shieldFrames.length - 1;
               }

               this.frame = this.shieldFrames[this.frameIndex];
            }
            break;
         case 17:
            // Lowers effectCount once per 100 ms step, then holds the last block cell. update
            // leaves only when nextState changes.
            if (this.elapsed >= 100) {
               this.elapsed = 0;
               ++this.frameIndex;
               if (this.effectCount > 0) {
                  --this.effectCount;
               }

               if (this.frameIndex >= this.blockFrames.length) {
                  this.frameIndex = this.blockFrames.length - 1;
                  finished = true;
               }

               this.frame = this.blockFrames[this.frameIndex];
            }
      }

      return finished;
   }

   // Whether the enemy's box overlaps the given area
   private static boolean hitTest(Enemy enemy, int left, int top, int areaWidth, int areaHeight) {
      // The bounds are inclusive, so boxes that only touch edges count as overlapping.
      return enemy.y + enemy.height >= top && enemy.y <= top + areaHeight && enemy.x + enemy.width >= left && enemy.x <= left + areaWidth;
   }

   /**
    * Skips enemies that are inactive, in state 7 or 10, paused or defeated. While attacking is set
    * it damages kinds 1 to 10 by box only. Otherwise it applies distance and box tests, and
    * handles kinds 12 to 15 as pickups. It returns true only when a normal, non-attacking strike
    * lands.
    */
   private boolean attackEnemies(int left, int top, int areaWidth, int areaHeight, int damage) {
      boolean hitAny = false;

      for (int i = 0; i < this.world.enemies.length; ++i) {
         if (this.world.enemies[i].active && this.world.enemies[i].state != 7 && this.world.enemies[i].state != 10 && !this.world.enemies[i].paused && !this.world.enemies[i].defeated) {
            // hitAny is never set in this branch, so special-state strikes always return false.
            if (this.attacking) {
               if (this.world.enemies[i].kind >= 1 && this.world.enemies[i].kind <= 10) {
                  if (hitTest(this.world.enemies[i], left, top, areaWidth, areaHeight)) {
                     this.world.enemies[i].takeDamage(damage, this.state);
                     // Every enemy hit in state 8 adds 3 to comboCount. In states 9, 10 and 16,
                     // kind 9 is sent to enemy state 6 and every other kind to state 9 with
                     // knockback set.
                     if (this.state == 8) {
                        this.comboCount += 3;
                     } else if (this.state == 9) {
                        this.comboCount += 3;
                        if (this.world.enemies[i].kind == 9) {
                           this.world.enemies[i].setState(6);
                        } else {
                           this.world.enemies[i].setState(9);
                           this.world.enemies[i].knockback = true;
                        }
                     } else if (this.state == 10) {
                        this.comboCount += 3;
                        if (this.world.enemies[i].kind == 9) {
                           this.world.enemies[i].setState(6);
                        } else {
                           this.world.enemies[i].setState(9);
                           this.world.enemies[i].knockback = true;
                        }
                     } else if (this.state == 16) {
                        this.comboCount += 3;
                        if (this.world.enemies[i].kind == 9) {
                           this.world.enemies[i].setState(6);
                        } else {
                           this.world.enemies[i].setState(9);
                           this.world.enemies[i].knockback = true;
                        }
                     }
                  }
               }
            } else {
               // Horizontal gap between player x and the enemy x, with a fixed offset per kind and
               // facing. The switch has no default, so any other kind reuses the deltaX left from
               // the previous enemy.
               switch (this.world.enemies[i].kind) {
                  case 1:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - 10 - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 5 - this.x);
                     }
                     break;
                  case 2:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     }
                     break;
                  case 3:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 12 - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 5 - this.x);
                     }
                     break;
                  case 4:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     }
                     break;
                  case 5:
                     if (this.facingLeft) {
                        if (this.world.enemies[i].facingLeft) {
                           this.deltaX = Math.abs(this.world.enemies[i].x - 10 - this.x);
                        } else {
                           this.deltaX = Math.abs(this.world.enemies[i].x + 11 - this.x);
                        }
                     } else if (this.world.enemies[i].facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - (this.x + 5));
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     }
                     break;
                  case 6:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     }
                     break;
                  case 7:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 20 - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 10 - (this.x + 15));
                     }
                     break;
                  case 8:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 35 - (this.x + 15));
                     }
                     break;
                  case 9:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 10 - this.x);
                     }
                     break;
                  case 10:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - 5 - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 20 - this.x);
                     }
                     break;
                  case 11:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - 10 - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x + 5 - (this.x + 15));
                     }
                     break;
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                     if (this.facingLeft) {
                        this.deltaX = Math.abs(this.world.enemies[i].x - 16 - this.x);
                     } else {
                        this.deltaX = Math.abs(this.world.enemies[i].x - (this.x + 5));
                     }
               }

               // Vertical gap between the enemy's bottom edge and the strike top plus player
               // height, in effect comparing foot lines.
               this.deltaY = Math.abs(this.world.enemies[i].y + this.world.enemies[i].height - (top + this.height));
               // Kinds 12 to 15 are pickups that restore energy or hp
               if (this.world.enemies[i].kind >= 12 && this.world.enemies[i].kind <= 15) {
                  // A pickup counts only within 8 px horizontally and 4 px vertically. Kind 12
                  // gives (1 * 40 - 10) = 30 energy and kind 13 gives 70. Kind 14 gives 30 hp and
                  // kind 15 gives 70. The pickup then goes inactive.
                  if (this.deltaX <= 8 && this.deltaY <= 4) {
                     // This changes state in the middle of the loop, so any enemy struck later in
                     // the same call receives 13 as the damage type.
                     this.setState(13);
                     if (this.world.enemies[i].kind == 12 || this.world.enemies[i].kind == 13) {
                        this.healEnergy((this.world.enemies[i].kind - 11) * 40 - 10);
                     }

                     if (this.world.enemies[i].kind == 14 || this.world.enemies[i].kind == 15) {
                        this.healHp((this.world.enemies[i].kind - 13) * 40 - 10);
                     }

                     this.world.enemies[i].active = false;
                  }
               } else {
                  if (this.world.enemies[i].knockback) {
                     this.hitRange = 20;
                  } else {
                     this.hitRange = 5;
                  }

                  // A strike needs the enemy within 35 px horizontally and within hitRange
                  // vertically, and its box must overlap the strike area.
                  if (this.deltaX <= 35 && this.deltaY <= this.hitRange) {
                     if (hitTest(this.world.enemies[i], left, top, areaWidth, areaHeight)) {
                        // Kinds up to 10 always take the hit. Any other kind is skipped while it
                        // is in state 17.
                        if (this.world.enemies[i].kind <= 10) {
                           this.hit = true;
                           this.world.enemies[i].takeDamage(damage, this.state);
                           hitAny = true;
                        } else if (this.world.enemies[i].state != 17) {
                           this.hit = true;
                           hitAny = true;
                           this.world.enemies[i].takeDamage(damage, this.state);
                        }
                     }
                  }
               }
            }
         }
      }

      return hitAny;
   }

   /**
    * Order matters here. lastTime is seeded if it is zero, updateFrame adds elapsed time and steps
    * the animation, the switch below picks the next state, and then lastTime is stamped for the
    * next call.
    */
   public final void update() {
      if (this.lastTime == 0L) {
         this.lastTime = System.currentTimeMillis();
      }

      this.animationDone = this.updateFrame();
      switch (this.state) {
         case -50:
         case 14:
            if (this.animationDone) {
               this.setState(this.nextState);
            }
            break;
         case 1:
            break;
         case 2:
            if (this.animationDone && this.nextState != this.state) {
               this.setState(this.nextState);
            }
            break;
         case 3:
            if (this.animationDone) {
               this.setState(1);
            }
            break;
         case 7:
            if (this.animationDone) {
               this.nextState = 1;
               this.setState(1);
            }
            break;
         case 8:
            if (this.animationDone) {
               // States 8, 9 and 10 end by zeroing comboCount and returning to idle. attacking is
               // cleared after setState, which has already cleared it.
               this.comboCount = 0;
               this.setState(1);
               this.attacking = false;
            }
            break;
         case 9:
            if (this.animationDone) {
               this.comboCount = 0;
               this.setState(1);
               this.attacking = false;
            }
            break;
         case 10:
            if (this.animationDone) {
               this.comboCount = 0;
               this.setState(1);
               this.attacking = false;
            }
            break;
         case 11:
            if (this.animationDone) {
               this.nextState = 1;
               this.setState(1);
               // When the world's unlockedStage is 1, the end of a hurt reaction turns the player
               // to face left and starts walking instead of standing idle.
               if (this.world.unlockedStage == 1) {
                  this.facingLeft = true;
                  this.setState(2);
               }
            }
            break;
         case 12:
            if (this.animationDone) {
               // A death knockdown clears dead and asks the world to show the revive prompt. A
               // survived knockdown moves on to state 13.
               if (this.dead) {
                  this.dead = false;
                  // state is assigned directly rather than through setState, so frame, frameIndex
                  // and the other per-state fields keep their knockdown values.
                  this.state = 1;
                  this.world.showRevivePrompt();
               } else {
                  this.setState(13);
               }
            }
            break;
         case 13:
            if (this.animationDone) {
               this.setState(1);
            }
            break;
         case 15:
            if (this.animationDone) {
               this.setState(1);
            }
            break;
         case 16:
            if (this.animationDone) {
               this.setState(1);
            }
            break;
         case 17:
            if (this.animationDone && this.nextState != this.state) {
               this.setState(this.nextState);
            }
            break;
         // States 4, 5 and 6 land here and follow nextState, which their animations set to the
         // chained move or to idle.
         default:
            if (this.animationDone) {
               this.setState(this.nextState);
            }
            break;
      }

      this.lastTime = System.currentTimeMillis();
   }

   /**
    * Draws in layers: the shadow first, then the body, then a per-state overlay. States 9 and 10
    * and the default case can draw the body again on top.
    */
   public final void paint(Graphics graphics) {
      if (this.facingLeft) {
         // The shadow follows drawX and drawY, so it stays at the takeoff point during a jump
         // while the body rises.
         this.world.drawFrame(this.world.shadowImage, 1, this.drawX + 12, this.drawY + this.height - 10, 27, 15, 0, graphics);
      } else {
         this.world.drawFrame(this.world.shadowImage, 1, this.drawX - 3, this.drawY + this.height - 10, 27, 15, 0, graphics);
      }

      if (this.facingLeft) {
         // A left-facing sprite is drawn 17 px further left, so the mirrored cell lines up with
         // the right-facing one.
         this.world.drawFrameDirect(this.playerImage, this.frame, this.x - 17, this.y, this.width, this.height, graphics, this.facingLeft);
      } else {
         this.world.drawFrameDirect(this.playerImage, this.frame, this.x, this.y, this.width, this.height, graphics, this.facingLeft);
      }

      switch (this.state) {
         case -50:
            // The thunder sheet has two halves. Even frameIndex values draw the first half and odd
            // values the second, so it flickers with each 200 ms step.
            if (this.facingLeft) {
               if (this.frameIndex % 2 == 0) {
                  this.world.drawFrame(this.thunderImage, 0, this.x + 10, this.y + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, graphics);
               } else {
                  this.world.drawFrame(this.thunderImage, 1, this.x + 10, this.y + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, graphics);
               }
            } else if (this.frameIndex % 2 == 0) {
               this.world.drawFrame(this.thunderImage, 0, this.x - 3, this.y + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, graphics);
            } else {
               this.world.drawFrame(this.thunderImage, 1, this.x - 3, this.y + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, graphics);
            }
            break;
         case 1:
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 12:
         case 13:
         case 15:
            break;
         // States with no overlay of their own draw the body again at x, without the left-facing
         // offset.
         default:
            this.world.drawFrameDirect(this.playerImage, this.frame, this.x, this.y, this.width, this.height, graphics, this.facingLeft);
            break;
         case 3:
            // The dust sheet has three cells, chosen by subFrame, anchored to the player's feet
            // behind the facing side.
            if (this.visible) {
               if (this.facingLeft) {
                  this.world.drawFrameDirect(this.world.dustRightImage, this.subFrame, this.drawX + this.width / 2, this.drawY + this.height - this.world.dustRightImage.getHeight(), this.world.dustRightImage.getWidth() / 3, this.world.dustRightImage.getHeight(), graphics, this.facingLeft);
               } else {
                  this.world.drawFrameDirect(this.world.dustRightImage, this.subFrame, this.drawX - 15, this.drawY + this.height - this.world.dustRightImage.getHeight(), this.world.dustRightImage.getWidth() / 3, this.world.dustRightImage.getHeight(), graphics, this.facingLeft);
               }
            }
            break;
         case 8:
            // Chooses the effect cell from the current body frame, not from frameIndex. The effect
            // band is 77 by 24 and sits just above the feet. Frames without a drawing case end
            // paint here.
            switch (this.frame) {
               case 6:
                  if (this.facingLeft) {
                     this.world.drawFrameFlipped(this.effectImage, 0, this.x + 3, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  } else {
                     this.world.drawFrame(this.effectImage, 0, this.x - 30, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  }
                  break;
               case 7:
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 15:
               case 16:
               case 17:
               default:
                  return;
               case 8:
                  if (this.facingLeft) {
                     this.world.drawFrameFlipped(this.effectImage, 2, this.x, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  } else {
                     this.world.drawFrame(this.effectImage, 2, this.x - 27, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  }
                  break;
               case 9:
                  if (this.facingLeft) {
                     this.world.drawFrame(this.effectImage, 2, this.x - 24, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  } else {
                     this.world.drawFrameFlipped(this.effectImage, 2, this.x - 3, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  }
                  break;
               case 18:
                  if (this.facingLeft) {
                     this.world.drawFrame(this.effectImage, 1, this.x - 19, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  } else {
                     this.world.drawFrameFlipped(this.effectImage, 1, this.x - 8, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  }
                  break;
               case 19:
                  if (this.facingLeft) {
                     this.world.drawFrame(this.effectImage, 1, this.x - 12, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  } else {
                     this.world.drawFrameFlipped(this.effectImage, 1, this.x - 15, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  }
                  break;
               case 20:
                  if (this.facingLeft) {
                     this.world.drawFrameFlipped(this.effectImage, 1, this.x + 3, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  } else {
                     this.world.drawFrame(this.effectImage, 1, this.x - 30, this.drawY + this.height - 23, 77, 24, 0, graphics);
                  }
            }
            break;
         case 9:
            // Alternates two full-height effect images on frameIndex 2 to 7. Shorter images follow
            // on 8 and 9, shifted down 54 and 124 px so their bottoms stay level.
            switch (this.frameIndex) {
               case 2:
               case 4:
               case 6:
                  if (this.facingLeft) {
                     this.world.drawFrameFlipped(this.effectImage, 0, this.x + 2, this.y + this.height - 203, 64, 207, 0, graphics);
                  } else {
                     this.world.drawFrame(this.effectImage, 0, this.x - 16, this.y + this.height - 203, 64, 207, 0, graphics);
                  }
                  break;
               case 3:
               case 5:
               case 7:
                  if (this.facingLeft) {
                     this.world.drawFrameFlipped(this.effectImage2, 0, this.x + 2, this.y + this.height - 203, 64, 207, 0, graphics);
                  } else {
                     this.world.drawFrame(this.effectImage2, 0, this.x - 16, this.y + this.height - 203, 64, 207, 0, graphics);
                  }
                  break;
               case 8:
                  if (this.facingLeft) {
                     this.world.drawFrameFlipped(this.effectImage3, 0, this.x + 2, this.y + this.height - 203 + 54, 64, 153, 0, graphics);
                  } else {
                     this.world.drawFrame(this.effectImage3, 0, this.x - 16, this.y + this.height - 203 + 54, 64, 153, 0, graphics);
                  }
                  break;
               case 9:
                  if (this.facingLeft) {
                     this.world.drawFrameFlipped(this.effectImage4, 0, this.x + 2, this.y + this.height - 203 + 124, 64, 83, 0, graphics);
                  } else {
                     this.world.drawFrame(this.effectImage4, 0, this.x - 16, this.y + this.height - 203 + 124, 64, 83, 0, graphics);
                  }
            }

            // The player is drawn again on top of the effect
            if (this.facingLeft) {
               this.world.drawFrameDirect(this.playerImage, this.frame, this.x - 17, this.y, this.width, this.height, graphics, this.facingLeft);
            } else {
               this.world.drawFrameDirect(this.playerImage, this.frame, this.x, this.y, this.width, this.height, graphics, this.facingLeft);
            }
            break;
         case 10:
            // A column with hitsLeft at 2 is drawn falling at its current y. At 1 it is drawn as
            // the impact cell at its fixed landing y. At 0 or below it is not drawn.
            for (int i = 0; i < this.effectPosY.length; ++i) {
               if (this.hitsLeft[i] > 0) {
                  if (this.hitsLeft[i] == 2) {
                     this.world.drawFrame(this.effectImage, 0, this.effectOffsetX[i], this.effectPosY[i] - this.effectImage.getHeight(), this.effectImage.getWidth() / 2, this.effectImage.getHeight(), 0, graphics);
                  } else if (this.hitsLeft[i] == 1) {
                     this.world.drawFrame(this.effectImage, 1, this.effectOffsetX[i], this.effectOffsetY[i] - this.effectImage.getHeight(), this.effectImage.getWidth() / 2, this.effectImage.getHeight(), 0, graphics);
                  }
               }
            }
            break;
         case 11:
            // Draws a third of the world's hitImage, chosen by attackFrame, at one third of the
            // player's height.
            if (this.frame == 7) {
               if (this.facingLeft) {
                  this.world.drawFrame(this.world.hitImage, this.attackFrame, this.x + 15, this.y + this.height / 3, this.world.hitImage.getWidth() / 3, this.world.hitImage.getHeight(), 0, graphics);
               } else {
                  this.world.drawFrame(this.world.hitImage, this.attackFrame, this.x - 5, this.y + this.height / 3, this.world.hitImage.getWidth() / 3, this.world.hitImage.getHeight(), 0, graphics);
               }
            }
            break;
         case 14:
            if (this.facingLeft) {
               if (this.frameIndex % 2 == 0) {
                  this.world.drawFrame(this.thunderImage, 0, this.x + 10, this.y + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, graphics);
               } else {
                  this.world.drawFrame(this.thunderImage, 1, this.x + 10, this.y + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, graphics);
               }
            } else if (this.frameIndex % 2 == 0) {
               this.world.drawFrame(this.thunderImage, 0, this.x - 3, this.y + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, graphics);
            } else {
               this.world.drawFrame(this.thunderImage, 1, this.x - 3, this.y + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, graphics);
            }

            // The level-up overlay also writes a fixed string in white (0xFFFFFF) near the
            // top-left corner.
            graphics.setColor(16777215);
            graphics.drawString("\u5347\u7ea7", 2, 30, Graphics.TOP | Graphics.LEFT);
            break;
         case 16:
            // frameIndex 2 to 5 select the four quarter-width cells 0 to 3 of the shield effect.
            if (this.frameIndex >= 2 && this.frameIndex <= 5) {
               if (this.facingLeft) {
                  this.world.drawFrameFlipped(this.effectImage, this.frameIndex - 2, this.x - 5, this.y, this.effectImage.getWidth() / 4, this.effectImage.getHeight(), 0, graphics);
               } else {
                  this.world.drawFrame(this.effectImage, this.frameIndex - 2, this.x - 15, this.y, this.effectImage.getWidth() / 4, this.effectImage.getHeight(), 0, graphics);
               }
            }
            break;
         case 17:
            // Draws only over block cell 8, using cells 2 down to 0 as effectCount counts from 1
            // to 3.
            if (this.frame == 8) {
               if (this.facingLeft) {
                  if (this.effectCount > 0 && this.effectCount < 4) {
                     this.world.drawFrameFlipped(this.armEffectImage, 3 - this.effectCount, this.x + 15, this.y + 10, 19, 19, 0, graphics);
                  }
               } else if (this.effectCount > 0 && this.effectCount < 4) {
                  this.world.drawFrame(this.armEffectImage, 3 - this.effectCount, this.x + 16, this.y + 10, 19, 19, 0, graphics);
               }
            }
      }

   }
}
