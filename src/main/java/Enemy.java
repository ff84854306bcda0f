/*
 * Runs one enemy, item box or item on the canvas as a timed state machine. spawn loads a kind's
 * size, health and attack power and must come first; after that the game calls update once per
 * frame and draw to render it, while other code calls takeDamage. update runs tick, which advances
 * the current state by the milliseconds since the previous update and reports when its cycle is
 * done. update then either moves to a follow-up state or lets the kind's decision routine set the
 * two range flags and choose a walk, diagonal or attack state through setState. Attacks reach the
 * player through hitCheck, and the enemy shares combo, experience, boss health bar and level-end
 * flags with gameCanvas, its player and its enemies array.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One instance per enemy slot; spawn can be called again on the same instance (state 17 does so),
 * so a slot is reused rather than rebuilt.
 */
public final class Enemy {
    /**
     * Set by spawn, and by takeDamage when a box breaks: 1–10 are fighters with their own size,
     * health and attack power, 11 is the breakable item box and 12–15 are items. Kinds 7–10 drive
     * the boss health bar and end the level when their death state finishes.
     */
    public int kind;

    // 各种状态的帧范围：baseFrame~lastFrame
    private int baseFrame;
    private int lastFrame;

    // 玩家在 X 轴 / Y 轴上是否处于攻击位置
    private boolean playerInXRange;
    private boolean playerInYRange;

    /**
     * Derived from the feet (y + height) compared with the player's drawY + height; true makes the
     * AI choose the upward states 3, 13 and 15 and use the upper side of the Y tolerance.
     */
    private boolean playerAbove;      // 上一次彼此位置关系
    /**
     * Counts updates in state 10: steps 0–1 rise, steps 2–3 fall, later steps only count up.
     */
    private int hopStep;              // 落地后弹跳的步数
    /**
     * Ground anchor: moveBy keeps it equal to x and y, but the launch states 9, 12 and 20 change y
     * directly and use renderY as the height to land back on; draw places the shadow from it so
     * the shadow stays on the ground during a launch.
     */
    public int renderX;
    public int renderY;
    /**
     * Counts down in state 9; the rise stops when it reaches −5.
     */
    private int riseCounter;          // 击飞上升计数
    /**
     * Counts updates of rising: the rise ends at 14 in state 12 and at 9 in state 20.
     */
    private int bounceCounter;        // 击退弹起计数
    private boolean rising;           // 是否处于上升阶段
    /**
     * Assigned by spawn for kinds 1–11 only; items 12–15 keep whatever value the instance already
     * held.
     */
    public int health;
    /**
     * When false, update and draw return at once; it is cleared when the death state finishes or
     * an item moves fully off the left edge.
     */
    public boolean active;
    public int x;
    public int y;

    // 投掷出去的剑
    public int swordX;
    public int swordY;
    public boolean swordFacingLeft;
    /**
     * Only a kind 2 attack sets it; while true, update moves the sword 6 px per call and tests it
     * against the player, and draw shows it.
     */
    public boolean swordThrown = false;

    public int width;
    public int height;
    public GameCanvas gameCanvas;
    public int frame;
    /**
     * Wall-clock milliseconds of the previous update; 0 means not started, and update seeds it
     * before tick so the first elapsed time is 0.
     */
    public long lastUpdateTime;
    /**
     * The value tick returned in the current update; true means the current state's cycle has
     * finished.
     */
    public boolean animationEnded;
    public boolean facingLeft;
    /**
     * Milliseconds spent in the current state or since its last animation step; setState zeroes it
     * and many states zero it again after each step.
     */
    public int stateTimerMs;
    /**
     * Separate clock used only in state 10 to step the hit spark every 200 ms.
     */
    private long hitEffectTimer;
    private boolean toggleFlash;      // 死亡闪烁开关
    public boolean defeated;
    /**
     * Passed to player.takeDamage on every hit that is not blocked.
     */
    private int attackPower;          // 攻击玩家时造成的伤害
    /**
     * Set in state 100 and cleared again when the enemy stands.
     */
    public boolean paused;
    private boolean showHitEffect;    // 是否显示击中特效
    /**
     * Frame of the hit spark: it cycles 1–2 during the kind 9 and kind 10 charges and counts up to
     * 3 in state 10.
     */
    private int hitEffectFrame;       // 击中特效的帧
    /**
     * Set by states 12 and 20 and cleared on landing from state 9. While set, takeDamage sends
     * every nonlethal hit to a launch (or to the hurt state for kind 9), and states 7, 9, 12 and
     * 20 keep the existing renderY instead of copying y.
     */
    public boolean knockback;
    /**
     * Set in states 11 and 12 when the sprite touches a screen edge; state 11 then rebounds and
     * state 12 stops its sideways drift.
     */
    private boolean hitWall;          // 是否已碰到屏幕边缘
    private boolean wasHit;           // 本轮是否被击中
    /**
     * Its parity picks the shake direction in state 6; zeroed when the hurt state ends.
     */
    private int shakeCounter;         // 受击抖动计数
    /**
     * Hits landed on a fighter since the last payout; it is paid to the player through rewardHits
     * when the hurt state ends, and cleared on death or item respawn.
     */
    private int hitCount;             // 本次攻击累计命中数
    /**
     * Recomputed in states 6 and 7 just before deciding whether the player's combo is reset.
     */
    private boolean noOtherHits;      // 其它敌人是否都没有累计命中
    /**
     * Current state id; change it through setState so the timers, flags and frame range are reset
     * along with it.
     */
    public int state;
    /**
     * State 11 returns to it when it finishes; state 11 sets it to 10 when its 600 ms run out.
     */
    public int resumeState;           // 动作结束后要恢复的状态
    private int hurtEffectFrame;      // 受击特效帧，100 表示不显示
    /**
     * The player's x and drawY captured when state 10 begins, used by patrol as the point kind 5
     * walks to.
     */
    private int patrolX;              // patrol() 的目标位置
    private int patrolY;

    /**
     * Only stores the canvas; the enemy stays inactive with kind 0 until spawn is called.
     */
    public Enemy(GameCanvas canvas) {
        gameCanvas = canvas;
    }

    /**
     * Moves by dx, dy, then clamps y so the feet (y + height) stay between gameCanvas.groundTop
     * and groundBottom; with groundTop 100 and height 40, y is held at 60 or more. It also copies
     * x and y into renderX and renderY, so code that must keep renderY as a landing height changes
     * x and y directly instead.
     */
    private void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
        if (y <= gameCanvas.groundTop - height) {
            y = gameCanvas.groundTop - height;
        }
        if (y >= gameCanvas.groundBottom - height) {
            y = gameCanvas.groundBottom - height;
        }
        renderX = x;
        renderY = y;
    }

    /**
     * Places the enemy at (posX, posY), marks it active and loads the per-kind size, health and
     * attack power. Only the fields assigned here are reset; others such as knockback, hitCount
     * and swordThrown keep what the instance last held. Kinds outside 1–15 fall to the default
     * branch and keep their previous size, state and frame.
     */
    public final void spawn(int enemyKind, int posX, int posY) {
        // 敌人出现时的初始化逻辑
        x = posX;
        y = posY;
        renderX = posX;
        renderY = posY;
        active = true;
        kind = enemyKind;
        // Zero makes the next update take the current time as its start, so time spent before
        // spawning is not added to stateTimerMs.
        lastUpdateTime = 0L;
        playerInXRange = false;
        // Starting with true means the first Y test in a decision routine uses the player-above
        // side.
        playerAbove = true;
        paused = false;
        defeated = false;

        // 敌人类型配置
        switch (enemyKind) {
            case 1: // bandit
                width = 46;
                height = 40;
                health = 180;
                attackPower = 6;
                setState(5); // 站立
                break;

            case 2: // swordsman
                width = 38;
                height = 38;
                health = 280;
                attackPower = 8;
                setState(5); // 站立
                break;

            case 3: // liukou
                width = 44;
                height = 46;
                health = 200;
                attackPower = 8;
                setState(5); // 站立
                break;

            case 4: // xiongnu
                width = 50;
                height = 40;
                health = 300;
                attackPower = 10;
                setState(5); // 站立
                break;

            case 5: // horse
                width = 61;
                height = 38;
                health = 400;
                attackPower = 12;
                setState(5); // 站立
                break;

            case 6: // brother
                width = 48;
                height = 39;
                health = 500;
                attackPower = 14;
                setState(5); // 站立
                break;

            case 7: // boss1
                width = 46;
                height = 46;
                health = 1000;
                attackPower = 10;
                setState(5); // 站立
                break;

            case 8: // boss2
                width = 75;
                height = 45;
                health = 1500;
                attackPower = 15;
                setState(5); // 站立
                break;

            case 9: // boss3
                width = 91;
                height = 53;
                health = 2500;
                attackPower = 25;
                setState(5); // 站立
                break;

            case 10: // boss4
                width = 70;
                height = 44;
                attackPower = 40;
                health = 4000;
                setState(5); // 站立
                break;

            // The box stays in state 0, which tick and update leave alone, so it only sits and is
            // drawn with itemImage frame 4 until it is hit.
            case 11: // 物品框
                width = 20;
                height = 21;
                health = 30;
                state = 0;
                frame = 4;
                break;

            // frame = kind − 12 maps kinds 12–15 to itemImage frames 0–3; health is not assigned
            // here.
            case 12: // 物品
            case 13:
            case 14:
            case 15:
                width = 20;
                height = 21;
                state = 0;
                frame = enemyKind - 12;
                break;

            default:
                break;
        }
    }

    /**
     * Applies damage and chooses the reaction; attackType decides between a short hurt (state 6)
     * and a launch (state 9). It is called from outside and recursively here when a boss falls.
     * Every path ends in setState, which zeroes the state timer and the per-state flags.
     */
    public final void takeDamage(int damage, int attackType) {
        health -= damage;

        // Only fighters count hits; the count is later paid out through player.rewardHits or
        // cleared.
        if (kind >= 1 && kind <= 10) {
            hitCount++;
        }

        // BOSS血条宽度更新（满血为108）
        if (kind == 7) {
            // Width scales linearly from 108 px at full health; boss1 at 640 health gives 108 *
            // 640 / 1000 = 69. Multiplying first keeps integer division from truncating the ratio
            // to 0.
            gameCanvas.bossHpWidth = 108 * health / 1000;
        }
        if (kind == 8) {
            gameCanvas.bossHpWidth = 108 * health / 1500;
        }
        if (kind == 9) {
            gameCanvas.bossHpWidth = 108 * health / 2500;
        }
        if (kind == 10) {
            gameCanvas.bossHpWidth = 108 * health / 4000;
        }

        // 被击标志
        wasHit = true;

        // Lethal branch: a box or item turns into a fresh item, a fighter dies, and a boss also
        // takes the ordinary enemies with it.
        if (health <= 0) {
            // 物品框被打破后随机变成物品
            if (kind >= 11) {
                // This applies to boxes and items alike, since both are kind 11 or above. The new
                // kind is Math.abs of gameCanvas.nextRandom(4) plus 12, so a result of 0–3 gives
                // kinds 12–15 with frames 0–3; the combo is reset and state 0 leaves the item
                // idle.
                kind = Math.abs(gameCanvas.nextRandom(4)) + 12;
                frame = kind - 12;
                resumeState = 0;
                gameCanvas.player.comboCount = 0;
                setState(0);
                return;
            }

            // Kind 9 dies in place. Every other fighter is first launched (state 9), lands into
            // state 10, and after 800 ms there setState(7) runs because defeated is true.
            if (kind == 9) {
                defeated = true;
                setState(7); // 死亡
            } else {
                setState(9); // 击飞
                defeated = true;
            }

            // BOSS被击败时，其它普通敌人一起被击倒
            if (kind >= 7 && kind <= 10) {
                // Finishes every active, undefeated enemy of kind 1–6 with 1000 damage and attack
                // type 6; kind < 7 also leaves boxes and items untouched. Those calls reach this
                // branch again, but their kind is below 7, so the cascade stops after one level.
                for (int i = 0; i < gameCanvas.enemies.length; i++) {
                    if (gameCanvas.enemies[i].kind < 7 && gameCanvas.enemies[i].active && !gameCanvas.enemies[i].defeated) {
                        gameCanvas.enemies[i].takeDamage(1000, 6);
                    }
                }
            }

        } else {
            // While a knockback from state 12 or 20 is active, any nonlethal hit relaunches the
            // enemy regardless of attackType; kind 9 only shakes in place.
            if (knockback) {
                if (kind == 9) {
                    setState(6); // 受击
                } else {
                    setState(9); // 击飞
                }
                return;
            }
            // Attack types 3, 6 and 7 launch fighters (kind 9 only shakes) and any other type
            // gives the short hurt state 6; boxes and items go to the flash state 101.
            if (kind <= 10) {
                if (attackType == 6) {
                    if (kind == 9) {
                        setState(6);
                    } else {
                        setState(9);
                    }
                } else if (attackType == 7) {
                    if (kind == 9) {
                        setState(6);
                    } else {
                        setState(9);
                    }
                } else if (attackType == 3) {
                    if (kind == 9) {
                        setState(6);
                    } else {
                        setState(9);
                    }
                } else {
                    setState(6);
                }
            } else {
                setState(101);
            }
        }
    }

    /**
     * Switches state and prepares its animation. stateTimerMs, the hit-effect timer and flags,
     * hopStep, hurtEffectFrame and hitWall are cleared for every state, so a caller that wants one
     * of these to survive must set it after this call, as state 12 does on landing. Each case then
     * sets baseFrame, lastFrame, frame and any state-specific fields that tick reads.
     */
    public final void setState(int newStateId) {
        state = newStateId;

        stateTimerMs = 0;
        hitEffectTimer = 0L;
        wasHit = false;
        showHitEffect = false;
        hopStep = 0;
        hurtEffectFrame = 0;
        hitWall = false;

        switch (newStateId) {
            // State 0 is the idle state of boxes and items; neither tick nor update acts on it.
            case 0:
                break;

            // Left-moving states share their setup: facing left, the X flag cleared so the AI
            // recomputes it, and a looping walk over frames 0–1 (0–2 for kind 9).
            case 1: // walkLeft
            case 13:
            case 14:
                resumeState = newStateId;
                playerInXRange = false;
                facingLeft = true;

                baseFrame = 0;
                lastFrame = 1;
                if (kind == 9) {
                    lastFrame = 2;
                }
                frame = baseFrame;
                break;

            // Mirror of the left-moving setup, facing right.
            case 2: // walkRight
            case 15:
            case 16:
                resumeState = newStateId;
                playerInXRange = false;
                facingLeft = false;

                baseFrame = 0;
                lastFrame = 1;
                if (kind == 9) {
                    lastFrame = 2;
                }
                frame = baseFrame;
                break;

            // Vertical moves keep the current facing and clear only the Y flag.
            case 3: // 向上
            case 4: // 向下
                resumeState = newStateId;
                playerInYRange = false;
                baseFrame = 0;
                lastFrame = 1;
                if (kind == 9) {
                    lastFrame = 2;
                }
                frame = baseFrame;
                break;

            // A one-frame pose (frame 1 for kind 9, 0 otherwise); tick ends it immediately, so the
            // AI runs again on the next update with both flags cleared.
            case 5: // stand
                playerInXRange = false;
                playerInYRange = false;
                paused = false;

                frame = 0;
                if (kind == 9) {
                    frame = 1;
                }
                baseFrame = frame;
                lastFrame = frame;
                break;

            // Hurt pose frame per kind: 4 for kinds 1–2, 7 for kinds 8–9, otherwise 5.
            case 6: // 受击
                frame = 5;
                if (kind == 1 || kind == 2) {
                    frame = 4;
                } else if (kind == 8 || kind == 9) {
                    frame = 7;
                }
                baseFrame = frame;
                lastFrame = frame;
                break;

            // Death: renderX and renderY capture the spot unless a knockback keeps the earlier
            // landing height, and the rise fields are reset as for a launch.
            case 7: // 死亡
                resumeState = state;
                renderX = x;
                if (!knockback) {
                    renderY = y;
                }
                rising = true;
                riseCounter = 0;

                // 其它敌人都没有累计命中时，清空连击
                noOtherHits = true;
                // The comparison uses this enemy's state, now 7, so this enemy and any other enemy
                // in its death state are skipped; any other active enemy with hitCount above 0
                // keeps the combo alive.
                for (int i = 0; i < gameCanvas.enemies.length; i++) {
                    if (gameCanvas.enemies[i].active && gameCanvas.enemies[i].state != state
                            && gameCanvas.enemies[i].hitCount > 0) {
                        noOtherHits = false;
                    }
                }

                // 根据敌人类型给予不同的经验值
                switch (kind) {
                    case 1:
                        gameCanvas.player.addExp(100);
                        break;
                    case 2:
                        gameCanvas.player.addExp(200);
                        break;
                    case 3:
                        gameCanvas.player.addExp(200);
                        break;
                    case 4:
                        gameCanvas.player.addExp(200);
                        break;
                    case 5:
                        gameCanvas.player.addExp(300);
                        break;
                    case 6:
                        gameCanvas.player.addExp(400);
                        break;
                    case 7:
                        gameCanvas.player.addExp(2000);
                        break;
                    case 8:
                        gameCanvas.player.addExp(3000);
                        break;
                    case 9:
                        gameCanvas.player.addExp(5000);
                        break;
                    case 10:
                        gameCanvas.player.addExp(100000);
                        break;
                    default:
                        break;
                }

                // The combo survives if another enemy still holds hits or the player is in the
                // middle of an attack.
                if (noOtherHits && !gameCanvas.player.attacking) {
                    gameCanvas.player.comboCount = 0;
                }
                hitCount = 0;

                // Death reuses the launch pose frame: 5 for kinds 1–2, 8 for kind 8, 7 for kind 9,
                // otherwise 6.
                frame = 6;
                if (kind == 1 || kind == 2) {
                    frame = 5;
                } else if (kind == 8) {
                    frame = 8;
                } else if (kind == 9) {
                    frame = 7;
                }
                baseFrame = frame;
                lastFrame = frame;
                break;

            // Attack frame ranges: 2–4 by default, 2–3 for kinds 1–2, 2–6 for kind 8, and 3–7 for
            // kind 9, which also restarts its charge spark.
            case 8: // 攻击
                resumeState = newStateId;
                baseFrame = 2;
                lastFrame = 4;
                frame = baseFrame;
                if (kind == 1 || kind == 2) {
                    lastFrame = 3;
                } else if (kind == 8) {
                    baseFrame = 2;
                    lastFrame = 6;
                    frame = baseFrame;
                } else if (kind == 9) {
                    baseFrame = 3;
                    lastFrame = 7;
                    hitEffectFrame = 0;
                    frame = baseFrame;
                } else if (kind == 10) {
                    if (facingLeft) {
                        if (x <= gameCanvas.player.x + 25) {
                            baseFrame = 2;
                            lastFrame = 3;
                        } else {
                            baseFrame = 4;
                            lastFrame = 4;
                        }
                    } else {
                        if (x + width >= gameCanvas.player.x + 20) {
                            baseFrame = 2;
                            lastFrame = 3;
                        } else {
                            baseFrame = 4;
                            lastFrame = 4;
                        }
                    }
                    frame = baseFrame;
                }
                break;

            // Launch: like death it fixes the landing height in renderY unless knockback already
            // holds one; tick then rises and falls back to it.
            case 9: // 击飞
                renderX = x;
                if (!knockback) {
                    renderY = y;
                }
                rising = true;
                riseCounter = 0;

                frame = 6;
                if (kind == 1 || kind == 2) {
                    frame = 5;
                } else if (kind == 8) {
                    frame = 8;
                } else if (kind == 9) {
                    frame = 7;
                }
                baseFrame = frame;
                lastFrame = frame;
                break;

            // Landing hop. The player's position at this moment becomes the point patrol walks
            // kind 5 to afterwards.
            case 10: // 落地弹跳
                patrolX = gameCanvas.player.x;
                patrolY = gameCanvas.player.drawY;
                break;

            // Slide after a heavy hit: frame 8 and the spark are shown while tick pushes the enemy
            // toward a screen edge.
            case 11:
                showHitEffect = true;
                hitEffectFrame = 0;
                frame = 8;
                break;

            // Bounce: renderY keeps the height to land on, knockback makes later hits relaunch,
            // and bounceCounter times the rise.
            case 12:
                if (!knockback) {
                    renderY = y;
                }
                bounceCounter = 0;
                knockback = true;
                rising = true;
                frame = 8;
                break;

            case 17:
                break;

            case 18:
                break;

            case 19:
                break;

            // Rebound off the wall, entered from state 11; the same setup as state 12, but it
            // keeps the current frame and hides the spark.
            case 20:
                if (!knockback) {
                    renderY = y;
                }
                bounceCounter = 0;
                showHitEffect = false;
                knockback = true;
                rising = true;
                break;

            case 25:
                frame = 13;
                break;

            case 26:
                baseFrame = 5;
                lastFrame = 7;
                frame = baseFrame;
                break;

            // Paused: frame 100 with paused set; tick ends the state at once.
            case 100:
                paused = true;
                resumeState = newStateId;
                frame = 100;
                break;

            default:
                break;
        }
    }

    /**
     * Advances the current state by the time since the previous update and returns true when the
     * state's cycle has finished; update uses that to pick the next state. It must run before
     * update overwrites lastUpdateTime. Some states step every 200 or 300 ms, while others move a
     * fixed amount on every call, so their speed follows the update rate.
     */
    private boolean tick() {
        boolean frameCycleEnded = false;
        // 累加帧定时
        stateTimerMs += (int) (System.currentTimeMillis() - lastUpdateTime);
        switch (state) {
            // Walk left: every 200 ms one frame step and one move of 3 px (kinds 2, 5, 6), 4 px
            // (1, 3, 4, 7) or 5 px (8–10); boxes and items do not move. With frames 0–1 the cycle
            // ends on the second step, when frame becomes 2 and wraps to 0, so one walk covers
            // about 400 ms and 8 px for a 4 px kind before the AI decides again.
            case 1: { // walkLeft
                int frameInterval = 200;

                if (stateTimerMs >= frameInterval) {
                    stateTimerMs = 0;
                    frame++;
                    if (kind == 2 || kind == 5 || kind == 6) {
                        moveBy(-3, 0);
                    } else if (kind == 1 || kind == 3 || kind == 4
                            || kind == 7) {
                        moveBy(-4, 0);
                    } else if (kind == 8 || kind == 9 || kind == 10) {
                        moveBy(-5, 0);
                    }
                }
                if (frame > lastFrame) {
                    frame = baseFrame;
                    frameCycleEnded = true;
                }
            }
            break;

            // Mirror of walk left with positive dx.
            case 2: { // walkRight
                int frameInterval = 200;

                if (stateTimerMs >= frameInterval) {
                    stateTimerMs = 0;
                    frame++;
                    if (kind == 2 ||  kind == 5 || kind == 6) {
                        moveBy(+3, 0);
                    } else if (kind == 1 || kind == 3 || kind == 4
                            || kind == 7) {
                        moveBy(+4, 0);
                    } else if (kind == 8 || kind == 9 || kind == 10) {
                        moveBy(+5, 0);
                    }
                }

                if (frame > lastFrame) {
                    frame = baseFrame;
                    frameCycleEnded = true;
                }
            }
            break;

            // Vertical walks use the same per-kind speeds on the y axis, and moveBy keeps the feet
            // between the ground lines.
            case 3: { // 向上
                int frameInterval = 200;

                if (stateTimerMs >= frameInterval) {
                    stateTimerMs = 0;
                    frame++;
                    if (kind == 2 || kind == 5 || kind == 6) {
                        moveBy(0, -3);
                    } else if (kind == 1 || kind == 3 || kind == 4
                            || kind == 7) {
                        moveBy(0, -4);
                    } else if (kind == 8 || kind == 9 || kind == 10) {
                        moveBy(0, -5);
                    }
                }

                if (frame > lastFrame) {
                    frame = baseFrame;
                    frameCycleEnded = true;
                }
            }
            break;

            case 4: { // 向下
                int frameInterval = 200;

                if (stateTimerMs >= frameInterval) {
                    stateTimerMs = 0;
                    frame++;
                    if (kind == 2 || kind == 5 || kind == 6) {
                        moveBy(0, +3);
                    } else if (kind == 1 || kind == 3 || kind == 4
                            || kind == 7) {
                        moveBy(0, +4);
                    } else if (kind == 8 || kind == 9 || kind == 10) {
                        moveBy(0, +5);
                    }
                }
                if (frame > lastFrame) {
                    frame = baseFrame;
                    frameCycleEnded = true;
                }
            }
            break;

            // Ends immediately, so a standing fighter re-runs its decision routine on every
            // update.
            case 5: // stand
                frameCycleEnded = true;
                break;

            case 6: {
                // 受击：左右抖动
                shakeCounter++;
                // Alternating +1 and −1 px per update keeps the enemy centred while it shakes;
                // moveBy also moves renderX and renderY to the shaken position.
                if (shakeCounter % 2 == 0) {
                    moveBy(1, 0);
                } else {
                    moveBy(-1, 0);
                }

                // Bosses recover after 200 ms and other fighters after 550 ms; hurtEffectFrame
                // steps to 1 and, for non-bosses, to 100 at 350 ms.
                if (kind == 7 || kind == 8 || kind == 9 || kind == 10) {
                    if (stateTimerMs >= 100) {
                        hurtEffectFrame = 1;
                    }
                    if (stateTimerMs >= 200) {
                        stateTimerMs = 0;
                        frameCycleEnded = true;
                        shakeCounter = 0;

                        // If wasHit is set, the accumulated hits are capped at the player's
                        // comboCount. Otherwise they are paid out with rewardHits, and the combo
                        // is reset when no other active enemy outside the hurt state still holds
                        // hits and the player is not attacking.
                        if (wasHit) {
                            if (hitCount > gameCanvas.player.comboCount) {
                                hitCount = gameCanvas.player.comboCount;
                            }
                        } else {
                            noOtherHits = true;
                            for (int i = 0; i < gameCanvas.enemies.length; i++) {
                                if (gameCanvas.enemies[i].active) {
                                    if (gameCanvas.enemies[i].state != state && gameCanvas.enemies[i].hitCount > 0) {
                                        noOtherHits = false;
                                    }
                                }
                            }

                            gameCanvas.player.rewardHits(hitCount);

                            if (noOtherHits && !gameCanvas.player.attacking) {
                                gameCanvas.player.comboCount = 0;
                            }
                            // 计分归零，开始下次攻击
                            hitCount = 0;
                        }

                    }
                } else {
                    if (stateTimerMs >= 200) {
                        hurtEffectFrame = 1;
                    }
                    if (stateTimerMs >= 350) {
                        hurtEffectFrame = 100;
                    }

                    // Same recovery as the boss branch, at 550 ms.
                    if (stateTimerMs >= 550) {
                        stateTimerMs = 0;
                        frameCycleEnded = true;
                        shakeCounter = 0;

                        if (wasHit) {
                            if (hitCount > gameCanvas.player.comboCount) {
                                hitCount = gameCanvas.player.comboCount;
                            }
                        } else {
                            noOtherHits = true;
                            for (int i = 0; i < gameCanvas.enemies.length; i++) {
                                if (gameCanvas.enemies[i].active) {
                                    if (gameCanvas.enemies[i].state != state && gameCanvas.enemies[i].hitCount > 0) {
                                        noOtherHits = false;
                                    }
                                }
                            }

                            gameCanvas.player.rewardHits(hitCount);

                            if (noOtherHits && !gameCanvas.player.attacking) {
                                gameCanvas.player.comboCount = 0;
                            }
                            // 计分归零，开始下次攻击
                            hitCount = 0;
                        }
                    }
                }
            }
            break;

            case 7: {
                // 死亡：闪烁后消失
                if (stateTimerMs > 600) {
                    frame = 100;    // 不显示
                    toggleFlash = !toggleFlash;
                    if (toggleFlash) {
                        frame = baseFrame;
                    }
                }

                if (stateTimerMs >= 1600) {
                    stateTimerMs = 0;
                    frame = 100;
                    // Only bosses end the level here; ordinary enemies just disappear.
                    if (kind >= 7 && kind <= 10) {
                        // BOSS被击败，关卡结束
                        gameCanvas.frameDelay = 40;
                        gameCanvas.levelEnding = true;
                    }
                    frameCycleEnded = true;
                }
            }
            break;

            // Attack: each kind steps its frames on its own period and tests a hit only on its
            // striking frames. The test needs both range flags left set by the AI and the feet
            // lined up with player.y + 54 within a per-kind tolerance. When frame passes lastFrame
            // it is held on lastFrame and the cycle ends.
            case 8:
            { // 攻击
                if (kind == 1) {
                    // Kind 1 tests before advancing, so the check sees frames 2 and 3 as they were
                    // shown. Example: enemy y 60 and height 40 put the feet at 100; player.y 44
                    // gives 98; |100 − 98| = 2 ≤ 4, so hitCheck runs against the player's 25 × 54
                    // box.
                    if (stateTimerMs >= 400) {

                        if ((frame == 2 || frame == 3)
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 4) {
                            hitCheck(x, y, width, height,
                                    gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }

                        stateTimerMs = 0;
                        frame++;

                        if (frame > lastFrame) {
                            frame = lastFrame;
                            frameCycleEnded = true;
                        }
                    }
                } else if (kind == 2) {
                    // 投剑
                    if (stateTimerMs >= 1500) {

                        // Only one sword is in flight at a time; it starts 5 px left of x or 25 px
                        // right of it, at the enemy's y. stateTimerMs is zeroed only on a throw,
                        // so with a sword already out the frame advances on every update once 1500
                        // ms have passed.
                        if (!swordThrown) {
                            stateTimerMs = 0;
                            swordThrown = true;
                            swordFacingLeft = facingLeft;
                            swordX = swordFacingLeft ? x - 5 : x + 25;
                            swordY = y;
                        }
                        frame++;
                        if (frame > lastFrame) {
                            frame = lastFrame;
                            frameCycleEnded = true;
                        }
                    }
                } else if (kind == 3
                        || kind == 4 || kind == 5) {
                    // Kinds 3–5 advance first and strike only on frame 3, with a 3 px feet
                    // tolerance.
                    if (stateTimerMs >= 400) {
                        stateTimerMs = 0;
                        frame++;

                        if (frame == 3
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 3) {
                            hitCheck(x, y, width, height,
                                    gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }

                        if (frame > lastFrame) {
                            frame = lastFrame;
                            frameCycleEnded = true;
                        }
                    }
                } else if (kind == 6) {
                    // Kind 6 steps every 200 ms and strikes on frames 3 and 4.
                    if (stateTimerMs >= 200) {
                        stateTimerMs = 0;
                        frame++;

                        if ((frame == 3 || frame == 4)
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 4) {
                            hitCheck(x, y, width, height,
                                    gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }

                        if (frame > lastFrame) {
                            frame = lastFrame;
                            frameCycleEnded = true;
                        }
                    }
                } else if (kind == 7) {
                    // Kind 7 steps every 300 ms and strikes on frames 3 and 4.
                    if (stateTimerMs >= 300) {
                        stateTimerMs = 0;
                        frame++;

                        if ((frame == 4 || frame == 3)
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 4) {
                            hitCheck(x, y, width, height,
                                    gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }

                        if (frame > lastFrame) {
                            frame = lastFrame;
                            frameCycleEnded = true;
                        }
                    }
                } else if (kind == 8) {
                    // Kind 8 strikes on frames 3, 4 and 6; frame 6 is also the frame hitCheck
                    // treats as heavy and the frame draw shows bossRayImage on.
                    if (stateTimerMs >= 300) {
                        stateTimerMs = 0;
                        frame++;

                        if ((frame == 3 || frame == 4 || frame == 6)
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 5) {
                             hitCheck(x, y, width, height,
                                             gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }

                        if (frame > lastFrame) {
                            showHitEffect = false;
                            frame = lastFrame;
                            frameCycleEnded = true;
                        }
                    }
                } else if (kind == 9) {
                    // 冲撞
                    if (frame == 6 || frame == 7) {
                        if (facingLeft) {
                            moveBy(-6, 0);
                        } else {
                            moveBy(+6, 0);
                        }
                        showHitEffect = true;
                        if (stateTimerMs / 100 > hitEffectFrame) {
                            hitEffectFrame++;
                            if (hitEffectFrame > 2) {
                                hitEffectFrame = 1;
                            }
                        }
                    }

                    if (stateTimerMs >= 300) {
                        stateTimerMs = 0;
                        frame++;

                        // Frame 4 is a close hit with a 6 px tolerance; the charge frames allow 8
                        // px.
                        if (frame == 4
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 6) {
                            hitCheck(x, y, width, height,
                                    gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }

                        if ((frame == 6 || frame == 7)
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 8) {
                            hitCheck(x, y, width, height,
                                    gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }
                    }

                    // Unlike the other kinds, this end check sits outside the timed block and so
                    // runs on every update.
                    if (frame > lastFrame) {
                        frame = lastFrame;
                        frameCycleEnded = true;
                    }
                } else if (kind == 10) {
                    // dash
                    if (frame == 4) {
                        if (facingLeft) {
                            moveBy(-8, 0);
                        } else {
                            moveBy(+8, 0);
                        }

                        if (stateTimerMs / 100 > hitEffectFrame) {
                                hitEffectFrame++;
                                if (hitEffectFrame > 2) {
                                    hitEffectFrame = 1;
                                }
                        }
                    }

                    if (stateTimerMs >= 300) {

                        stateTimerMs = 0;

                        // Kind 10 tests before frame++, so the frame checked is the one on screen
                        // during the last 300 ms.
                        if ((frame == 2 || frame == 3)
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 8) {
                            hitCheck(x, y, width, height,
                                    gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }

                        if (frame == 4
                                && playerInXRange && playerInYRange
                                && Math.abs((y + height) - (gameCanvas.player.y + 54)) <= 8) {
                            hitCheck(x, y, width, height,
                                    gameCanvas.player.x, gameCanvas.player.y, 25, 54);
                        }

                        frame++;

                        if (frame > lastFrame) {
                            frame = lastFrame;
                            frameCycleEnded = true;
                        }
                    }
                }
            }
            break;

            case 9: {
                // 击飞：先上升后落回原来的高度
                if (stateTimerMs >= 100) {
                    hurtEffectFrame = 1;
                }

                if (stateTimerMs >= 200) {
                    hurtEffectFrame = 2;
                }

                if (stateTimerMs >= 300) {
                    hurtEffectFrame = 100;
                }

                // The enemy drifts 2 px per update away from the way it faces; setState cleared
                // hitWall and this state does not set it, so the drift lasts the whole arc.
                if (facingLeft) {
                    if (!hitWall) {
                        x += 2;
                        renderX = x;
                    }
                } else {
                    if (!hitWall) {
                        x -= 2;
                        renderX = x;
                    }
                }

                // Rising: riseCounter counts down and the rise stops at −5, so y goes up 2 px on
                // each of five updates, 10 px in all; falling then adds 2 px per update.
                if (rising) {
                    riseCounter--;
                    if (-riseCounter == 5) {
                        rising = false;
                        riseCounter = 0;
                    }
                    y -= 2;
                } else {
                    y += 2;

                    // 落回 renderY 时结束
                    if (y == renderY || y == renderY + 1
                            || y == renderY - 1) {
                        // The ±1 window also catches a renderY kept from an earlier knockback
                        // whose distance from y is odd; with 2 px steps an exact test would never
                        // match it. Example: renderY 60, start y 60, top 50, then 52 … 60 lands
                        // after five falling updates.
                        showHitEffect = true;
                        hitEffectFrame = 0;
                        // Landing ends the knockback, so later hits take the normal attackType
                        // path again.
                        knockback = false;

                        frameCycleEnded = true;
                    }
                }
            }
            break;

            case 10: {
                // 落地后弹跳
                if (showHitEffect) {
                    hitEffectTimer += (System.currentTimeMillis() - lastUpdateTime);

                    if (hitEffectTimer >= 200L) {
                        hitEffectTimer = 0L;
                        hitEffectFrame++;
                        if (hitEffectFrame >= 3) {
                            showHitEffect = false;
                        }
                    }
                }

                // Within the first 800 ms the hop runs on the update count: steps 0–1 rise 4 px
                // each and steps 2–3 fall 4 px each, every step sliding 2 px away from the facing
                // direction; later steps only count. The net result is 8 px of slide and no change
                // in height.
                if (stateTimerMs <= 800) {
                    if ((hopStep == 0) || (hopStep == 1)) {
                        moveBy(0, -4);
                        if (facingLeft) {
                            x += 2;
                        } else {
                            x -= 2;
                        }
                    }
                    if ((hopStep == 2) || (hopStep == 3)) {
                        if (facingLeft) {
                            x += 2;
                        } else {
                            x -= 2;
                        }
                        moveBy(0, +4);

                    }
                    hopStep++;
                } else {
                    // After 800 ms a defeated enemy goes straight to its death state; the others
                    // wait until 1500 ms before update picks their next action.
                    if (defeated) {
                        stateTimerMs = 2000;
                        setState(7); // 死亡
                    }
                }

                if (stateTimerMs >= 1500) {
                    stateTimerMs = 0;
                    hopStep = 0;
                    frameCycleEnded = true;
                }
            }
            break;

            // Slide: 6 px per update away from the facing direction until the sprite touches a
            // screen edge, then on the next update it rebounds into state 20. If no edge is
            // reached, the state ends at 600 ms and resumeState 10 sends update to the landing
            // hop.
            case 11:
            {
                if (facingLeft) {
                    if (hitWall) {
                        stateTimerMs = 600;
                        setState(20);
                    } else {
                        moveBy(+6, 0);
                        if (x + width >= gameCanvas.screenWidth) {
                            hitWall = true;
                        }
                    }
                } else {
                    if (hitWall) {
                        stateTimerMs = 600;
                        setState(20);
                    } else {
                        moveBy(-6, 0);
                        if (x <= 0) {
                            hitWall = true;
                        }
                    }
                }

                if (stateTimerMs >= 200) {
                    hurtEffectFrame = 2;
                    hitEffectFrame = 1;
                }

                if (stateTimerMs >= 300) {
                    hurtEffectFrame = 100;
                    hitEffectFrame = 2;
                }

                if (stateTimerMs >= 600) {
                    stateTimerMs = 0;
                    frameCycleEnded = true;
                    resumeState = 10;
                }
            }
            break;

            case 12:
            {
                // 被击退弹起
                if (stateTimerMs >= 100) {
                    hurtEffectFrame = 1;
                }

                if (stateTimerMs >= 200) {
                    hurtEffectFrame = 2;
                }

                if (stateTimerMs >= 300) {
                    hurtEffectFrame = 100;
                }

                // Rising: each update moves 3 px up and, until a screen edge is touched, 1 px away
                // from the facing direction; after 14 updates (42 px) it starts falling the same
                // way.
                if (rising) {
                    if (facingLeft) {
                        if (hitWall) {
                            y -= 3;
                        } else {
                            x++;
                            y -= 3;
                            if (x + width >= gameCanvas.screenWidth) {
                                hitWall = true;
                            }
                        }
                        renderX = x;
                    } else {
                        if (hitWall) {
                            y -= 3;
                        } else {
                            x--;
                            y -= 3;
                            if (x <= 0) {
                                hitWall = true;
                            }
                        }
                        renderX = x;
                    }

                    bounceCounter++;
                    System.out.println(bounceCounter);
                    if (bounceCounter == 14) {
                        rising = false;
                    }
                } else {
                    if (facingLeft) {
                        if (hitWall) {
                            y += 3;
                        } else {
                            x++;
                            y += 3;
                            if (x + width >= gameCanvas.screenWidth) {
                                hitWall = true;
                            }
                        }
                        renderX = x;
                    } else {
                        if (hitWall) {
                            y += 3;
                        } else {
                            x--;
                            y += 3;
                            if (x <= 0) {
                                hitWall = true;
                            }
                        }
                        renderX = x;
                    }

                    // 落回 renderY 时进入落地弹跳
                    if (y == renderY || y == renderY + 1
                            || y == renderY - 1) {

                        // The landing hop is entered here rather than through update, and the
                        // spark fields are set after setState(10) because setState clears them.
                        setState(10);
                        bounceCounter = 0;
                        showHitEffect = true;
                        hitEffectFrame = 0;
                    }
                }
            }
            break;

            // Diagonal walks add 1 px of vertical movement per 200 ms step to the horizontal
            // speed; kind 4 moves 3 px here instead of the 4 px it uses in the straight walks.
            case 13:
            { // 向左上
                if (stateTimerMs >= 200) {
                    stateTimerMs = 0;
                    frame++;
                    if (kind == 2 || kind == 4
                            || kind == 5 || kind == 6) {
                        moveBy(-3, -1);
                    } else if (kind == 1 || kind == 3
                            || kind == 7) {
                        moveBy(-4, -1);
                    } else if (kind == 8 || kind == 9 || kind == 10) {
                        moveBy(-5, -1);
                    }
                }

                if (frame > lastFrame) {
                    frame = baseFrame;
                    frameCycleEnded = true;
                }
            }
            break;

            case 14:
            { // 向左下
                if (stateTimerMs >= 200) {
                    stateTimerMs = 0;
                    frame++;
                    if (kind == 2 || kind == 4
                            || kind == 5 || kind == 6) {
                        moveBy(-3, +1);
                    } else if (kind == 1 || kind == 3
                            || kind == 7) {
                        moveBy(-4, +1);
                    } else if (kind == 8 || kind == 9 || kind == 10) {
                        moveBy(-5, +1);
                    }
                }

                if (frame > lastFrame) {
                    frame = baseFrame;
                    frameCycleEnded = true;
                }
            }
            break;

            case 15:
            { // 向右上
                if (stateTimerMs >= 200) {
                    stateTimerMs = 0;
                    frame++;
                    if (kind == 2 || kind == 4
                            || kind == 5 || kind == 6) {
                        moveBy(+3, -1);
                    } else if (kind == 1 || kind == 3
                            || kind == 7) {
                        moveBy(+4, -1);
                    } else if (kind == 8 || kind == 9 || kind == 10) {
                        moveBy(+5, -1);
                    }
                }

                if (frame > lastFrame) {
                    frame = baseFrame;
                    frameCycleEnded = true;
                }
            }
            break;

            case 16:
            { // 向右下
                if (stateTimerMs >= 200) {
                    stateTimerMs = 0;
                    frame++;
                    if (kind == 2 || kind == 4
                            || kind == 5 || kind == 6) {
                        moveBy(+3, +1);
                    } else if (kind == 1 || kind == 3
                            || kind == 7) {
                        moveBy(+4, +1);
                    } else if (kind == 8 || kind == 9 || kind == 10) {
                        moveBy(+5, +1);
                    }
                }

                if (frame > lastFrame) {
                    frame = baseFrame;
                    frameCycleEnded = true;
                }
            }
            break;

            // At 300 ms the frame becomes 10 for kinds 11, 13 and 15 and 12 otherwise. At 600 ms
            // the enemy respawns in place as kind 18 (from 11) or 16; spawn has no case for those
            // kinds, so size, frame and state 17 carry over. The combo and hitCount are cleared.
            case 17:
            {
                if (stateTimerMs >= 300) {
                    if (kind != 11 && kind != 13 && kind != 15) {
                        frame = 12;
                    } else {
                        frame = 10;
                    }
                }

                if (stateTimerMs >= 600) {
                    stateTimerMs = 0;
                    if (kind == 11) {
                        spawn(18, x, y);
                    } else {
                        spawn(16, x, y);
                    }
                    gameCanvas.player.comboCount = 0;
                    hitCount = 0;
                    frameCycleEnded = true;
                }
            }
            break;

            // Rebound from the wall in state 11: it moves 1 px per update the way it faces,
            // opposite to the state 11 slide, rises 3 px for 9 updates (27 px), then falls 3 px
            // per update until y equals renderY exactly; update then sends it to the landing hop.
            case 20: {
                if (facingLeft) {
                    x--;
                    renderX = x;
                    if (rising) {
                        y -= 3;
                        bounceCounter++;
                        if (bounceCounter == 9) {
                            rising = false;
                        }
                    } else {
                        y += 3;
                        if (renderY == y) {
                            frameCycleEnded = true;
                        }
                    }
                } else {
                    x++;
                    renderX = x;
                    if (rising) {
                        y -= 3;
                        bounceCounter++;
                        if (bounceCounter == 9) {
                            rising = false;
                        }
                    } else {
                        y += 3;
                        if (renderY == y) {
                            frameCycleEnded = true;
                        }
                    }
                }
            }
            break;

            // Short push back: after 100 ms, 3 px per update away from the facing direction,
            // ending at 300 ms.
            case 25: {
                if (stateTimerMs >= 100) {
                    if (facingLeft) {
                        moveBy(3, 0);
                    } else {
                        moveBy(-3, 0);
                    }
                }

                if (stateTimerMs >= 300) {
                    frameCycleEnded = true;
                    stateTimerMs = 0;
                }
            }
            break;

            // Dash: 8 px per update in the facing direction and one frame per 100 ms. On frame 6,
            // if the feet are within 7 px of player.y + 42, player.hurtCount is set to 3 and a 30
            // × 30 box 20 px toward the facing side is tested against a 16 × 34 player box. The
            // cycle ends once frame passes lastFrame.
            case 26: { // s_dash

                if (facingLeft) {
                    moveBy(-8, 0);
                } else {
                    moveBy(+8, 0);
                }

                if (stateTimerMs >= 100) {
                    frame++;
                    if (frame == 6) {

                        if (facingLeft) {
                            if (Math.abs((y + height) - (gameCanvas.player.y + 42)) <= 7) {
                                gameCanvas.player.hurtCount = 3;
                                hitCheck(x - 20, y, 30, 30,
                                        gameCanvas.player.x, gameCanvas.player.y, 16, 34);
                            }
                        } else {
                            if (Math.abs((y + height) - (gameCanvas.player.y + 42)) <= 7) {
                                gameCanvas.player.hurtCount = 3;
                                hitCheck(x + 20, y, 30, 30,
                                        gameCanvas.player.x, gameCanvas.player.y, 16, 34);
                            }
                        }
                    }

                    stateTimerMs = 0;

                    if (frame > lastFrame) {
                        frameCycleEnded = true;
                    }
                }

            }
            break;

            case 100:
                frameCycleEnded = true;
                break;

            // Flash after a box or item is hit; it ends at 200 ms and update returns it to idle
            // state 0.
            case 101:
            { // 物品框受击特效
                if (stateTimerMs >= 100) {
                    hurtEffectFrame = 1;
                }
                if (stateTimerMs >= 200) {
                	stateTimerMs = 0;
                    hurtEffectFrame = 1;

                    frameCycleEnded = true;

                }
            }
            break;

            default:
                break;
        }

        return frameCycleEnded;
    }

    // 攻击范围与玩家相交时对玩家造成伤害
    private void hitCheck(int rangeX, int rangeY, int rangeW, int rangeH, int targetX, int targetY, int targetW, int targetH) {
        // Tests two rectangles for overlap, with touching edges counted as overlap: first the
        // vertical spans, then the horizontal ones. Example: range y 60–100 and target y 44–98
        // overlap, but range x 100–146 and target x 50–75 do not, so nothing happens. On overlap a
        // kind 2 sword is removed, then the player either blocks or is hurt.
        if (!(rangeY + rangeH < targetY || rangeY > targetY + targetH)) {
            if (rangeX + rangeW < targetX || rangeX > targetX + targetW) {
                return;
            }

            if (kind == 2) {
                swordThrown = false; // 飞剑命中后消失
            }

            // 玩家处于状态 17 且朝向相对时挡下攻击
            if (gameCanvas.player.facingLeft != facingLeft && gameCanvas.player.state == 17) {
                // A block sets player.effectCount to 3 and deals no damage; it needs the player in
                // state 17 and facing the opposite way from this enemy.
                gameCanvas.player.effectCount = 3;
            } else {
                // Heavy frames (kind 8 frame 6, kind 9 frames 6–7, kind 10 frame 4) add 6 to
                // hurtCount, kind 7 adds 1, and every hit adds 1 more; a kind 10 dash therefore
                // adds 7 and deals 40 damage.
                if ((kind == 8 && frame == 6)
                        || (kind == 9 && (frame == 6 || frame == 7))
                        || (kind == 10 && frame == 4)) {
                    gameCanvas.player.hurtCount+=6;
                } else if (kind == 7) {
                    gameCanvas.player.hurtCount++;
                }
                gameCanvas.player.hurtCount++;
                gameCanvas.player.takeDamage(attackPower);
            }
        }
    }

    // 主更新函数：根据不同状态执行动画帧变化 + 碰撞/攻击逻辑
    public final void update() {
        // Per-frame driver, called after spawn: it seeds the clock, removes items that have left
        // the screen, runs tick, acts on the state tick left behind, moves any thrown sword and
        // finally records the time for the next tick. Inactive enemies return at once.
        if (!active) {
            return;
        }

        // 第一次 update 时初始化 lastUpdateTime
        if (lastUpdateTime == 0L) {
            lastUpdateTime = System.currentTimeMillis();
        }

        // 物品移出屏幕左侧后移除
        if (kind >= 11 && x + width <= 0) {
            active = false;
            return;
        }

        // The switch below reads state after tick, which may already have changed it (11 to 20, 12
        // to 10, 10 to 7).
        animationEnded = tick();

        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 26:
            case 100:
                // Once a movement, attack, stand, hurt or pause cycle ends, each fighter kind runs
                // its own decision routine; kinds 1, 3, 4, 5, 6 and 7 share strikeLow, and boxes
                // or items in these states do nothing.
                if (animationEnded) {
                    // 按敌人类型选择下一步行动
                    if (kind == 1 || kind == 3
                            || kind == 4 || kind == 7 || kind == 5) {
                        strikeLow();
                    } else if (kind == 2) {
                        leapAtPlayer();
                    } else if (kind == 6) {
                        strikeLow();
                    } else if (kind == 8) {
                        strikeHigh();
                    } else if (kind == 9) {
                        dive();
                    } else if (kind == 10) {
                        trackPlayer();
                    }
                }
                break;

            case 7: // 死亡
                if (animationEnded) {
                    active = false;
                }
                break;

            // A finished launch goes to the landing hop.
            case 9:
                if (animationEnded) {
                    setState(10);
                }
                break;

            // After the hop, kind 5 heads for the spot the player held at landing, kind 6 uses
            // approachPlayer, and the others stand and so re-run their decision routine on the
            // next update.
            case 10:
                if (animationEnded) {
                    if (kind == 5) {
                        patrol();
                    } else if (kind == 6) {
                        approachPlayer();
                    } else {
                        setState(5); // stand
                    }
                }
                break;

            // resumeState is 10 once the slide times out.
            case 11:
                if (animationEnded) {
                    setState(resumeState);
                }
                break;

            case 12:
            case 20:
                if (animationEnded) {
                    setState(10);
                }
                break;

            case 101:
                if (animationEnded) {
                    setState(0);
                }
                break;

            default:
                break;
        }

        // 飞剑移动与命中判定
        if (swordThrown) {
            // The sword moves 6 px per update regardless of elapsed time and is tested only when
            // its bottom, taken as swordY plus this enemy's height, is within 3 px of player.y +
            // 54. Its hit box is 10 px wide ending at swordX and as tall as the enemy, tested
            // against a 16 × 34 player box.
            if (swordFacingLeft) {
                swordX -= 6;
                if (inRange(swordY, 3)) {
                    hitCheck(swordX - 10, swordY, 10, height,
                            gameCanvas.player.x, gameCanvas.player.y, 16, 34);
                }
            } else {
                swordX += 6;
                if (inRange(swordY, 3)) {
                    hitCheck(swordX - 10, swordY, 10, height,
                            gameCanvas.player.x, gameCanvas.player.y, 16, 34);
                }
            }
            // Removed once the 20 px sprite is fully past the left edge or starts at or beyond
            // screenWidth.
            if (swordX + 20 <= 0 || swordX >= gameCanvas.screenWidth) {
                swordThrown = false;
            }
        }

        // 更新帧时戳
        lastUpdateTime = System.currentTimeMillis();
    }

    // 绘制：根据敌人类型选择图片资源
    public final void draw(Graphics g) {
        // Draws nothing when inactive. For fighters the shadow is placed from renderX and renderY,
        // so it stays at ground height while a launch lifts the sprite drawn at x and y; offsets
        // differ per kind and facing. The spark shows while showHitEffect is set, and the hurt
        // overlay (hurtEffectFrame) shows in states 6, 9, 11 and 12.
        if (!active) {
            return;
        }

        switch (kind) {
            case 1:
                if (facingLeft) {
                    // banditImage
                    gameCanvas.drawFrame(
                        gameCanvas.shadowImage, 0,
                        renderX + 21, renderY + height - 10, 27, 15, 0, g);
                    gameCanvas.drawFrameDirect(gameCanvas.banditImage, frame,
                            x, y, width, height, g, facingLeft);
                    if (showHitEffect) {
                        gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                renderX - width / 2 + 5, renderY + height / 2, 34, 21, g, facingLeft);
                    }
                    if (state == 6 || state == 9 || state == 11 || state == 12) {
                        gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 5, y, 34, 34, g, facingLeft);
                    }
                } else {
                    gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                            renderX - 2, renderY + height - 10, 27, 15, 0, g);
                    gameCanvas.drawFrameDirect(gameCanvas.banditImage, frame,
                            x, y, width, height, g, facingLeft);
                    if (showHitEffect) {
                        gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                renderX + width / 2 - 5, renderY + height / 2, 34, 21, g, facingLeft);
                    }
                    if (state == 6 || state == 9 || state == 11 || state == 12) {
                        gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x - 5, y, 34, 34, g, facingLeft);
                    }
                }
                break;

            case 2:
                // swordsmanImage
                if (facingLeft) {
                    gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                    		renderX + 21, renderY + height - 10, 27, 15, 0, g);
                    gameCanvas.drawFrameDirect(gameCanvas.swordsmanImage, frame, x, y, width, height, g, facingLeft);
                    if (showHitEffect) {
                        gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                renderX - width / 2 + 15, renderY + height / 2 + 5, 34, 21, g, facingLeft);
                    }
                    if (state == 6 || state == 9 || state == 11 || state == 12) {
                        gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 6, y, 34, 34, g, facingLeft);
                    }

                } else {
                    gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                    		renderX - 4, renderY + height - 10, 27, 15, 0, g);
                    gameCanvas.drawFrameDirect(gameCanvas.swordsmanImage, frame, x, y, width, height, g, facingLeft);
                    if (showHitEffect) {
                        gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                renderX + width / 2, renderY + height / 2 + 5, 34, 21, g, facingLeft);
                    }
                    if (state == 6 || state == 9 || state == 11 || state == 12) {
                        gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 10, y, 34, 34, g, facingLeft);
                    }
                }
                // The sword is drawn 7 px below swordY, with the flip argument set to the opposite
                // of swordFacingLeft.
                if (swordThrown) {
                    if (swordFacingLeft) {
                        gameCanvas.drawFrameDirect(gameCanvas.swordImage, 0,
                                swordX, swordY + 7, 20, 3, g, !swordFacingLeft);
                    } else {
                        gameCanvas.drawFrameDirect(gameCanvas.swordImage, 0,
                                swordX, swordY + 7, 20, 3, g, !swordFacingLeft);
                    }
                }
                break;

            case 3:
                // liukouImage
                    if (facingLeft) {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 1,
                        		renderX + 17, renderY + height - 10, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.liukouImage, frame, x, y, width, height, g, facingLeft);
                        if (showHitEffect) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    renderX - width / 2 + 20, renderY + height / 2, 34, 21, g, facingLeft);
                        }

                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x, y + 5, 34, 34, g, facingLeft);
                        }

                    } else {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 1,
                        		renderX - 6, renderY + height - 10, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.liukouImage, frame, x, y, width, height, g, facingLeft);
                        if (showHitEffect) {

                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    renderX + width / 2, renderY + height / 2, 34, 21, g, facingLeft);
                        }
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 5, y + 5, 34, 34, g, facingLeft);
                        }
                    }

                break;

            case 4:
                // xiongnuImage
                    if (facingLeft) {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 1,
                        		renderX + 17, renderY + height - 10, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.xiongnuImage, frame, x, y, width, height, g, facingLeft);

                        if (showHitEffect) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    renderX - width / 2 + 20, renderY + height / 2, 34, 21, g, facingLeft);
                        }

                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 20, y + 5, 34, 34, g, facingLeft);
                        }

                    } else {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 1,
                        		renderX + 12, renderY + height - 10, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.xiongnuImage, frame, x, y, width, height, g, facingLeft);
                        if (showHitEffect) {

                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    renderX + width / 2, renderY + height / 2, 34, 21, g, facingLeft);
                        }
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 10, y + 5, 34, 34, g, facingLeft);
                        }
                    }

                break;

            case 5:
                // horseImage
                    if (facingLeft) {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                        		renderX + 27, renderY + height - 10, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.horseImage, frame, x, y, width, height, g, facingLeft);
                        if (showHitEffect) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    renderX - width / 2 + 5, renderY + height / 2, 34, 21, g, facingLeft);
                        }

                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 12, y + 5, 34, 34, g, facingLeft);
                        }

                    } else {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                        		renderX + 5, renderY + height - 10, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.horseImage, frame, x, y, width, height, g, facingLeft);
                        if (showHitEffect) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    renderX + width / 2 + 5, renderY + height / 2, 34, 21, g, facingLeft);
                        }
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 12, y + 5, 34, 34, g, facingLeft);
                        }
                    }

                break;

            case 6:
                // brotherImage
                    if (facingLeft) {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                        		renderX + 7, renderY + height - 9, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.brotherImage, frame, x, y, width, height, g, facingLeft);
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x, y, 34, 34, g, facingLeft);
                        }
                    } else {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                        		renderX + 5, renderY + height - 9, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.brotherImage, frame, x, y, width, height, g, facingLeft);
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 6, y, 34, 34, g, facingLeft);
                        }
                    }

                break;

            case 7:
                // boss1Image
                    if (facingLeft) {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                        		renderX + 17, renderY + height - 9, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.boss1Image, frame, x, y, width, height, g, facingLeft);
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x - 5, y + 5, 34, 34, g, facingLeft);
                        }
                    } else {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 0,
                        		renderX - 6, renderY + height - 9, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.boss1Image, frame, x, y, width, height, g, facingLeft);
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 10, y + 5, 34, 34, g, facingLeft);
                        }
                    }
                break;

            case 8:
                // boss2Image
                    if (facingLeft) {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 1,
                        		renderX + 39, renderY + height - 12, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.boss2Image, frame, x, y, width, height, g, facingLeft);

                        // bossRayImage appears on frame 6, the heavy-hit frame in hitCheck; facing
                        // right it is drawn flipped and 43 px along.
                        if (frame == 6) {
                            gameCanvas.drawFrame(gameCanvas.bossRayImage, 0, x, y + 12, 32, 32, 0, g);
                        }
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 24, y, 34, 34, g, facingLeft);
                        }
                        if (showHitEffect) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    renderX - width / 2 + 30, renderY + height / 2, 34, 21, g, facingLeft);
                        }
                    } else {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 1,
                        		renderX + 9, renderY + height - 12, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.boss2Image, frame, x, y, width, height, g, facingLeft);

                        if (frame == 6) {
                            gameCanvas.drawFrameFlipped(gameCanvas.bossRayImage, 0, x + 43, y + 12, 32, 32, 0, g);
                        }
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 16, y, 34, 34, g, facingLeft);
                        }
                        if (showHitEffect) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    renderX + width / 2, renderY + height / 2, 34, 21, g, facingLeft);
                        }
                    }
                break;

            case 9:
                // boss3Image
                    if (facingLeft) {
                        // Kind 9 is drawn with three shadows spread under its long body; its hurt
                        // overlay shows only in state 6 and its spark only during an attack.
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 2,
                        		renderX + 20, renderY + height - 12, 27, 15, 0, g);

                        gameCanvas.drawFrame(gameCanvas.shadowImage, 2,
                        		renderX + 36, renderY + height - 12, 27, 15, 0, g);

                        gameCanvas.drawFrame(gameCanvas.shadowImage, 2,
                        		renderX + 51, renderY + height - 12, 27, 15, 0, g);

                        gameCanvas.drawFrameDirect(gameCanvas.boss3Image, frame, x, y, width, height, g, facingLeft);
                        if (state == 6) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x, y + 10, 34, 34, g, facingLeft);
                        }
                        if (showHitEffect && state == 8) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    x + 60, y + height - 20, 34, 21, g, !facingLeft);
                        }
                    } else {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 2,
                        		renderX + 4, renderY + height - 12, 27, 15, 0, g);

                        gameCanvas.drawFrame(gameCanvas.shadowImage, 2,
                        		renderX + 22, renderY + height - 12, 27, 15, 0, g);

                        gameCanvas.drawFrame(gameCanvas.shadowImage, 2,
                        		renderX + 38, renderY + height - 12, 27, 15, 0, g);

                        gameCanvas.drawFrameDirect(gameCanvas.boss3Image, frame, x, y, width, height, g, facingLeft);

                        if (state == 6) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 50, y + 10, 34, 34, g, facingLeft);
                        }

                        if (showHitEffect && state == 8) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    x + 10, y + height - 20, 34, 21, g, !facingLeft);
                        }
                    }

                break;

            case 10:
                // boss4Image
                    if (facingLeft) {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 2,
                        		renderX + 36, renderY + height - 12, 27, 15, 0, g);
                        // Facing left, the kind 10 sprite is drawn 15 px left of x, while the
                        // shadow and hit boxes still use x.
                        gameCanvas.drawFrameDirect(gameCanvas.boss4Image, frame, x - 15, y, width, height, g, facingLeft);
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 12, y + 7, 34, 34, g, facingLeft);
                        }
                        // On the dash frame 4 the ray and a flipped spark are drawn along with the
                        // sprite.
                        if (frame == 4) {
                            gameCanvas.drawFrame(gameCanvas.bossRayImage, 0, x - 7, y + 11, 32, 32, 0, g);

                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    x + 31, y + 25, 34, 21, g, !facingLeft);
                        }
                    } else {
                        gameCanvas.drawFrame(gameCanvas.shadowImage, 2,
                        		renderX + 6, renderY + height - 12, 27, 15, 0, g);
                        gameCanvas.drawFrameDirect(gameCanvas.boss4Image, frame, x, y, width, height, g, facingLeft);
                        if (state == 6 || state == 9 || state == 11 || state == 12) {
                            gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x + 14, y + 7, 34, 34, g, facingLeft);
                        }
                        if (frame == 4) {
                            gameCanvas.drawFrameFlipped(gameCanvas.bossRayImage, 0, x + 40, y + 11, 32, 32, 0, g);
                            gameCanvas.drawFrameDirect(gameCanvas.hitImage, hitEffectFrame,
                                    x, y + 25, 34, 21, g, !facingLeft);
                        }
                    }

                break;

            // The box shows the hurt overlay only while flashing in state 101.
            case 11:
                // itemImage
                gameCanvas.drawFrame(gameCanvas.itemImage, frame, x, y, width, height, 0, g);
                if (state == 101) {
                    gameCanvas.drawFrameDirect(gameCanvas.hitRightImage, hurtEffectFrame, x - 5, y - 3, 34, 34, g, false);
                }
                break;

            case 12:
            case 13:
            case 14:
            case 15:
                // itemImage
                gameCanvas.drawFrame(gameCanvas.itemImage, frame, x, y, width, height, 0, g);
                if (state == 101) {
                    gameCanvas.drawFrame(gameCanvas.hitRightImage, hurtEffectFrame, x - 5, y, 34, 34, 0, g);
                }
                break;

            // Any other kind, including the kinds set by state 17, is drawn from itemImage with
            // its current frame.
            default:
                gameCanvas.drawFrame(gameCanvas.itemImage, frame, x, y, width, height, 0, g);
                break;
        }
    }

    // -----------------------------------------
    //  朝向判断 + 行为跳转
    // -----------------------------------------

    private void trackPlayer() {
        // Decision routine for kind 10. It turns toward the player with a small dead zone and a 6
        // px jump when it turns, sets the two range flags, and then picks a vertical, horizontal
        // or diagonal move or an attack. Example for Y: with playerAbove set and player.drawY +
        // player.height = 150, feet at 154 pass (154 ≤ 154) and feet at 156 fail, so it moves up.
        if (facingLeft) {
            if (x + 35 < gameCanvas.player.x) {
                facingLeft = false;
                moveBy(+6, 0);
            } else {
                facingLeft = true;
            }
        }
        else {
            if (x - 20 < gameCanvas.player.x) {
                facingLeft = false;
            } else {
                facingLeft = true;
                moveBy(-6, 0);
            }
        }

        // X 轴上是否可以发起攻击
        if (facingLeft) {
        	if (x <= gameCanvas.player.x + 30) {
                playerInXRange = true;
            } else {
                playerInXRange = false;
            }
        } else {
            if (x > gameCanvas.player.x - width) {
                playerInXRange = true;
            } else {
                playerInXRange = false;
            }
        }

        // Y 轴上是否可以发起攻击
        if (playerAbove) {
            if (y + height <= gameCanvas.player.drawY + gameCanvas.player.height + 4) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        } else {
            if (y + height >= gameCanvas.player.drawY + gameCanvas.player.height - 4) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        }

        if (playerInXRange && !playerInYRange) {
            if (playerAbove) {
                setState(3); // 向上
            } else {
                setState(4); // 向下
            }
            return;
        }
        // When level with the player but out of X range, kind 10 still attacks if it is fully on
        // screen: the walk state set first is replaced at once by state 8, whose setup then picks
        // the dash frame for a distant player.
        if (!playerInXRange && playerInYRange) {
            if (facingLeft) {
                setState(1); // walk_l
            } else {
                setState(2); // walk_r
            }
            if (x >= 0 && x + width <= gameCanvas.screenWidth) {
                setState(8); // 攻击
            }
            return;
        }

        // Diagonal states are set only if not already current, so a repeated decision keeps the
        // running walk's timer and frame instead of restarting them.
        if (!(playerInXRange || playerInYRange)) {
            if (facingLeft) {
                if (playerAbove) {
                    if (state != 13) {
                        setState(13);
                    }
                } else {
                    if (state != 14) {
                        setState(14);
                    }
                }
            } else {
                if (playerAbove) {
                    if (state != 15) {
                        setState(15);
                    }
                } else {
                    if (state != 16) {
                        setState(16);
                    }
                }
            }
            return;
        }

        if (playerInYRange) {
            setState(8); // 攻击
        }
        // Reached only when both flags are set, so playerAbove is refreshed only on the way into
        // an attack; the earlier returns keep its previous value.
        if (y + height < gameCanvas.player.drawY + gameCanvas.player.height) {
            playerAbove = false;
        } else {
            playerAbove = true;
        }
    }

    /**
     * Decision routine for kind 5 after its landing hop: it walks to patrolX and patrolY, the
     * player's spot when state 10 began, then turns toward the player's current x and attacks.
     * Unlike the other routines it refreshes playerAbove before testing. The spot counts as
     * reached when x is within ±6 of patrolX and the feet are within −4 to +6 of patrolY +
     * player.height.
     */
    private void patrol() {
        // X 轴上朝目标位置移动
        if (facingLeft) {
            if (x < patrolX) {
                facingLeft = false;
                moveBy(+5, 0);
            } else {
                facingLeft = true;
            }
        } else {
            if (x < patrolX) {
                facingLeft = false;
            } else {
                facingLeft = true;
                moveBy(-5, 0);
            }
        }

        if (y + height < patrolY + gameCanvas.player.height) {
            playerAbove = false;
        } else {
        	playerAbove = true;
        }

        // X 轴上是否到达目标位置
        if (x >= patrolX - 6 && x <=  patrolX + 6) {
        	playerInXRange = true;
        } else {
        	playerInXRange = false;
        }

        // Y 轴上是否到达目标位置
        if (y + height >= patrolY + gameCanvas.player.height - 4
                && y + height <= patrolY + gameCanvas.player.height + 6) {
            playerInYRange = true;
        } else {
            playerInYRange = false;
        }

        if (playerInXRange && !playerInYRange) {
            if (playerAbove) {
                setState(3); // 向上
            } else {
                setState(4); // 向下
            }
            return;
        }
        if (!playerInXRange && playerInYRange) {
            if (facingLeft) {
                setState(1); // 向左
            } else {
                setState(2); // 向右
            }
            return;
        }

        if (!(playerInXRange || playerInYRange)) {
            if (facingLeft) {
                if (playerAbove) {
                    if (state != 13) {
                        setState(13);
                    }
                } else {
                    if (state != 14) {
                        setState(14);
                    }
                }
            } else {
                if (playerAbove) {
                    if (state != 15) {
                        setState(15);
                    }
                } else {
                    if (state != 16) {
                        setState(16);
                    }
                }
            }
            return;
        }

        // 到达后转向玩家并攻击
        if (playerInXRange && playerInYRange) {
            // When the facing changes, the enemy also shifts 5 px toward the new side before
            // attacking.
            if (x < gameCanvas.player.x) {
                if (facingLeft) {
                    moveBy(+5, 0);
                }
                facingLeft = false;
            } else {
                if (!facingLeft) {
                    moveBy(-5, 0);
                }
                facingLeft = true;
            }
            setState(8); // 攻击
        }
    }

    /**
     * Decision routine for kind 9, with the same decision order as trackPlayer: an 18 px jump when
     * it turns, and an X limit that depends on the player's facing. Facing left with player.x 80,
     * a player facing left allows x < 105 and one facing right allows x < 95; the Y tolerance is 3
     * px, strict.
     */
    private void dive() {
        if (facingLeft) {
            if (x + 48 < gameCanvas.player.x) {
                facingLeft = false;
                moveBy(+18, 0);
            } else {
                facingLeft = true;
            }
        } else {
            if (x + 37 < gameCanvas.player.x) {
                facingLeft = false;
            } else {
                facingLeft = true;
                moveBy(-18, 0);
            }
        }

        // X 轴上是否可以发起攻击
        if (facingLeft) {
            if (gameCanvas.player.facingLeft) {
                if (x < gameCanvas.player.x + 25) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            } else {
                if (x < gameCanvas.player.x + 25 - 10) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            }
        } else {
            if (gameCanvas.player.facingLeft) {
                if (x >= gameCanvas.player.x + 36 - width - 10) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            } else {
                if (x >= gameCanvas.player.x - width + 10) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            }
        }

        // Y 轴上是否可以发起攻击
        if (playerAbove) {
            if (y + height < gameCanvas.player.drawY + gameCanvas.player.height + 3) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        } else {
            if (y + height > gameCanvas.player.drawY + gameCanvas.player.height - 3) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        }

        if (playerInXRange && !playerInYRange) {
            if (playerAbove) {
                setState(3); // 向上
            } else {
                setState(4); // 向下
            }
            return;
        }
        if (!playerInXRange && playerInYRange) {
            if (facingLeft) {
                setState(1); // 向左
            } else {
                setState(2); // 向右
            }
            return;
        }

        if (!(playerInXRange || playerInYRange)) {
            if (facingLeft) {
                if (playerAbove) {
                    if (state != 13) {
                        setState(13);
                    }
                } else {
                    if (state != 14) {
                        setState(14);
                    }
                }
            } else {
                if (playerAbove) {
                    if (state != 15) {
                        setState(15);
                    }
                } else {
                    if (state != 16) {
                        setState(16);
                    }
                }
            }
            return;
        }

        if (playerInXRange && playerInYRange) {
            setState(8); // 攻击
        }

        // As in trackPlayer, this runs only on the attack path.
        if (y + height < gameCanvas.player.drawY + gameCanvas.player.height) {
            playerAbove = false;
        } else {
            playerAbove = true;
        }
    }

    /**
     * Decision routine for kind 6 after a landing hop. Turning has no jump and uses a ±15 px dead
     * zone. X range means x is at most 32 px right of player.x when facing left, or at most 30 px
     * left of it when facing right; the Y tolerance is 3 px above and 5 px below.
     */
    private void approachPlayer() {
        if (facingLeft) {
            if (x + 15 < gameCanvas.player.x) {
                facingLeft = false;
            } else {
                facingLeft = true;
            }
        } else {
            if (x - 15 < gameCanvas.player.x) {
                facingLeft = false;
            } else {
                facingLeft = true;
            }
        }

        // X 轴上是否可以发起攻击
        if (facingLeft) {
            if (x <= gameCanvas.player.x + 32) {
                playerInXRange = true;
            } else {
                playerInXRange = false;
            }
        } else {
            if (x >= gameCanvas.player.x - 30) {
                playerInXRange = true;
            } else {
                playerInXRange = false;
            }
        }

        // Y 轴上是否可以发起攻击
        if (playerAbove) {
            if (y + height <= gameCanvas.player.drawY + gameCanvas.player.height + 3) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        } else {
            if (y + height >= gameCanvas.player.drawY + gameCanvas.player.height - 5) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        }

        if (playerInXRange && !playerInYRange) {
            if (playerAbove) {
                setState(3); // 向上
            } else {
                setState(4); // 向下
            }
            return;
        }
        if (!playerInXRange && playerInYRange) {
            if (facingLeft) {
                setState(1); // 向左
            } else {
                setState(2); // 向右
            }
            return;
        }

        if (!playerInXRange && !playerInYRange) {
            if (facingLeft) {
                if (playerAbove) {
                    if (state != 13) {
                        setState(13);
                    }
                } else {
                    if (state != 14) {
                        setState(14);
                    }
                }
            } else {
                if (playerAbove) {
                    if (state != 15) {
                        setState(15);
                    }
                } else {
                    if (state != 16) {
                        setState(16);
                    }
                }
            }
            return;
        }

        if (playerInXRange && playerInYRange) {
            setState(8); // 攻击
        }

        if (y + height < gameCanvas.player.drawY + gameCanvas.player.height) {
            playerAbove = false;
        } else {
            playerAbove = true;
        }
    }

    /**
     * Decision routine for kind 2, which attacks by throwing a sword, and turning jumps 20 px. Its
     * X flag only asks whether it is on screen (x ≤ screenWidth − 40 facing left, x ≥ 10 facing
     * right), so once its feet line up with the player's it attacks from any distance and the
     * sword covers the gap.
     */
    private void leapAtPlayer() {
        if (facingLeft) {
            if (x + 15 < gameCanvas.player.x) {
                facingLeft = false;
                moveBy(+20, 0);
            } else {
                facingLeft = true;
            }
        } else {
            if (x - 15 < gameCanvas.player.x) {
                facingLeft = false;
            } else {
                facingLeft = true;
                moveBy(-20, 0);
            }
        }

        // X 轴上是否在屏幕内
        if (facingLeft) {
            if (x <= gameCanvas.screenWidth - 40) {
                playerInXRange = true;
            } else {
                playerInXRange = false;
            }
        } else {
            if (x >= 10) {
                playerInXRange = true;
            } else {
                playerInXRange = false;
            }
        }

        // Y 轴上是否可以发起攻击
        if (playerAbove) {
        	if (y + height <= gameCanvas.player.drawY + gameCanvas.player.height) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        } else {
        	if (y + height >= gameCanvas.player.drawY + gameCanvas.player.height - 4) {
                playerInYRange = true;
            } else {
            	playerInYRange = false;
            }
        }

        if (playerInXRange && !playerInYRange) {
            if (playerAbove) {
                setState(3); // 向上
            } else {
                setState(4); // 向下
            }
            return;
        }
        if (!playerInXRange && playerInYRange) {
            if (facingLeft) {
                setState(1); // 向左
            } else {
                setState(2); // 向右
            }
            return;
        }

        if (!(playerInXRange || playerInYRange)) {
            if (facingLeft) {
                if (playerAbove) {
                    if (state != 13) {
                        setState(13);
                    }
                } else {
                    if (state != 14) {
                        setState(14);
                    }
                }
            } else {
                if (playerAbove) {
                    if (state != 15) {
                        setState(15);
                    }
                } else {
                    if (state != 16) {
                        setState(16);
                    }
                }
            }
            return;
        }

        if (playerInXRange && playerInYRange) {
            setState(8); // 攻击
        }

        if (y + height < gameCanvas.player.drawY + gameCanvas.player.height) {
            playerAbove = false;
        } else {
            playerAbove = true;
        }
    }

    /**
     * Decision routine for kind 8: a 25 px jump when turning, X limits that depend on the player's
     * facing as in dive but inclusive here, and a Y tolerance of 0 px above and 2 px below.
     */
    private void strikeHigh() {
        if (facingLeft) {
            if (x + 38 < gameCanvas.player.x) {
                facingLeft = false;
                moveBy(+25, 0);
            } else {
                facingLeft = true;
            }
        } else {
            if (x < gameCanvas.player.x) {
                facingLeft = false;
            } else {
                facingLeft = true;
                moveBy(-25, 0);
            }
        }

        // X 轴上是否可以发起攻击
        if (facingLeft) {
            if (gameCanvas.player.facingLeft) {
                if (x <= gameCanvas.player.x + 25) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            } else {
                if (x <= gameCanvas.player.x + 25 - 10) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            }
        } else {
            if (gameCanvas.player.facingLeft) {
                if (x >= gameCanvas.player.x + 36 - width - 10) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            } else {
                if (x >= gameCanvas.player.x - width + 10) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            }
        }

        // Y 轴上是否可以发起攻击
        if (playerAbove) {
            if (y + height <= gameCanvas.player.drawY + gameCanvas.player.height) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        } else {
            if (y + height >= gameCanvas.player.drawY + gameCanvas.player.height - 2) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        }

        if (playerInXRange && !playerInYRange) {
            if (playerAbove) {
                setState(3); // 向上
            } else {
                setState(4); // 向下
            }
            return;
        }
        if (!playerInXRange && playerInYRange) {
            if (facingLeft) {
                setState(1); // 向左
            } else {
                setState(2); // 向右
            }
            return;
        }

        if (!(playerInXRange || playerInYRange)) {
            if (facingLeft) {
                if (playerAbove) {
                    if (state != 13) {
                        setState(13);
                    }
                } else {
                    if (state != 14) {
                        setState(14);
                    }
                }
            } else {
                if (playerAbove) {
                    if (state != 15) {
                        setState(15);
                    }
                } else {
                    if (state != 16) {
                        setState(16);
                    }
                }
            }
            return;
        }

        if (playerInXRange && playerInYRange) {
            setState(8); // 攻击
        }

        if (y + height < gameCanvas.player.drawY + gameCanvas.player.height) {
            playerAbove = false;
        } else {
            playerAbove = true;
        }
    }

    /**
     * Decision routine shared by kinds 1, 3, 4, 5, 6 and 7 from their ordinary states. It uses an
     * 18 px turning jump and strict X limits, with a reach 12 px shorter when it faces left toward
     * a player who faces right. The Y tolerance is 2 px on either side.
     */
    private void strikeLow() {
        if (facingLeft) {
            if (x + 16 < gameCanvas.player.x) {
                facingLeft = false;
                moveBy(+18, 0);
            } else {
                facingLeft = true;
            }
        } else {
            if (x < gameCanvas.player.x) {
                facingLeft = false;
            } else {
                facingLeft = true;
                moveBy(-18, 0);
            }
        }

        // X 轴上是否可以发起攻击
        if (facingLeft) {
            if (gameCanvas.player.facingLeft) {
                if (x < gameCanvas.player.x + 25) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            } else {
                if (x < gameCanvas.player.x + 25 - 12) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            }
        } else {
            if (gameCanvas.player.facingLeft) {
                if (x > gameCanvas.player.x + 36 - width - 10) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            } else {
                if (x > gameCanvas.player.x - width + 10) {
                    playerInXRange = true;
                } else {
                    playerInXRange = false;
                }
            }
        }

        // Y 轴上是否可以发起攻击
        if (playerAbove) {
            if (y + height < gameCanvas.player.drawY + gameCanvas.player.height + 2) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        } else {
            if (y + height > gameCanvas.player.drawY + gameCanvas.player.height - 2) {
                playerInYRange = true;
            } else {
                playerInYRange = false;
            }
        }

        if (playerInXRange && !playerInYRange) {
        	if (playerAbove) {
                setState(3); // 向上
            } else {
                setState(4); // 向下
            }
            return;
        }
        if (!playerInXRange && playerInYRange) {
            if (facingLeft) {
                setState(1); // 向左
            } else {
                setState(2); // 向右
            }
            return;
        }

        if (!(playerInXRange || playerInYRange)) {
            if (facingLeft) {
                if (playerAbove) {
                    if (state != 13) {
                        setState(13);
                    }
                } else {
                    if (state != 14) {
                        setState(14);
                    }
                }
            } else {
                if (playerAbove) {
                    if (state != 15) {
                        setState(15);
                    }
                } else {
                    if (state != 16) {
                        setState(16);
                    }
                }
            }
            return;
        }

        if (playerInXRange && playerInYRange) {
            setState(8); // 攻击
        }

        if (y + height < gameCanvas.player.drawY + gameCanvas.player.height) {
            playerAbove = false;
        } else {
            playerAbove = true;
        }
    }

    // 给定 Y 处物体的底边与玩家脚下的距离是否在容差内
    private boolean inRange(int posY, int tolerance) {
        // Checks whether a box at posY with this enemy's height ends within tolerance of player.y
        // + 54, the same foot line the melee checks use. Example: swordY 60 and height 38 give 98,
        // player.y 44 gives 98, and the difference of 0 passes.
        if (Math.abs(posY + height - (gameCanvas.player.y + 54)) <= tolerance) {
            return true;
        }
        return false;
    }
}
