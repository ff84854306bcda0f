/*
 * Runs a side-scrolling action game on a fixed 128x160 area. startGameThread launches run on its
 * own thread, which steps a staged resource loader, then the story and stage-intro sequences, and
 * calls updateGame once per frame during play, repainting at frameDelay pacing. Key events arrive
 * on the UI thread and mostly set held-direction flags and player states, which updateGame and
 * handleMovement consume. paint both reads the shared scroll, enemy and curtain state and advances
 * it: it finishes level transitions, the ending and the title-return timer. Stage, player level,
 * experience and a one-time hint flag persist in a four-record RecordStore.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * FullCanvas gives the game the whole display. Runnable lets run serve as the frame loop;
 * keyPressed and paint run on the UI thread alongside it.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
	public boolean hintSeen;
	public Font font = Font.getDefaultFont();
	/**
	 * run keeps looping until this equals PHASE_EXIT; returnToTitle sets it, and startGameThread
	 * sets PHASE_INIT before starting a new loop.
	 */
	public int phase;
	public static int PHASE_INIT = 1;
	public static int PHASE_EXIT = 3;
	/**
	 * Target milliseconds per frame: 40 while loading and playing, 50 during the title-return
	 * animation. paint adds it to flashTimer and introTimer, so those timers count repaints times
	 * this value, not wall-clock time.
	 */
	public int frameDelay;
	public long frameStart;
	private int sleepTime;
	private long lastTick;
	public int screenWidth;
	public int screenHeight;
	/**
	 * False only while the help page covers the screen from the pause menu; paint returns early
	 * after drawing it.
	 */
	private boolean helpHidden = true;
	/**
	 * True while the pause menu is shown; updating is false for that whole time, so the game is
	 * frozen.
	 */
	private boolean menuActive;
	private boolean scrollEnded;
	public boolean upHeld;
	public boolean downHeld;
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean upRightHeld;
	public boolean upLeftHeld;
	public boolean downRightHeld;
	public boolean downLeftHeld;
	/**
	 * Set to 4 or 6 by a single left or right step and to 0 by other moves; a second tap in the
	 * same direction while dashReady is still true starts the dash state 3.
	 */
	public int lastMove;
	/**
	 * Milliseconds since the first horizontal tap, added up in updateGame from lastTick. Once past
	 * 300 the dash window closes; pressing a key with no mapped action resets it to 0.
	 */
	private long dashElapsed;
	private long evadeElapsed;
	private boolean dashReady;
	private boolean evadeReady;
	private boolean loading;
	private boolean levelLoading;
	private boolean updating;
	/**
	 * Width of the loading progress bar, loadStep * 8. It reaches 160 at the last step, and the
	 * image being clipped limits what is drawn.
	 */
	private int loadingOffset;
	private boolean inIntroScroll;
	private int heroX;
	private int heroY;
	private int heroFrame;
	/**
	 * Height in pixels of the black bars shared by three sequences: it grows to 30 in the stage
	 * intro, shrinks back to 0 on exit, and grows to screenHeight / 2 + 5 during the end-of-level
	 * fade.
	 */
	private int curtainHeight;
	private int textOffset;
	/**
	 * Count of characters of currentText revealed so far. It starts at 1, run adds one per frame
	 * while text runs, and key presses add one more.
	 */
	private int textIndex;
	private int blinkCounter;
	private boolean inMovieStage;
	private boolean heroReached;
	private boolean introStarted;
	private boolean exitStarted;
	private boolean endingMode;
	/**
	 * textRunning is true while characters are still being revealed. textDone becomes true once a
	 * page is complete or the text has ended, which lets the next key press advance.
	 */
	private boolean textRunning;
	private boolean textDone;
	private boolean exitDone;
	public boolean textStarted;
	private String currentText;
	private int stageTicks;
	private boolean fadeComplete;
	public int bossHpWidth;
	public int groundTop;
	public int groundBottom;
	public int stage;
	/**
	 * Scroll distance kept as a negative count starting at -1. Each scrolling frame subtracts 1;
	 * 16 units make one enemy-map column and 128 units make one screenful stop.
	 */
	public int scrollX;
	private boolean scrolling;
	public boolean scrollEnabled;
	private boolean showBanner;
	/**
	 * bgOffset1 and bgOffset2 are the x positions of two copies of mapImageA that leapfrog each
	 * other. bgStripOffset is the x of the slower mapImageB strip.
	 */
	private int bgOffset1;
	private int bgOffset2;
	private int bgStripOffset;
	private int scrollSpeed;
	public int unlockedStage;
	private int flashTimer;
	/**
	 * Fixed pool of 8 enemy slots reused for the whole run. An inactive slot is free to spawn
	 * into.
	 */
	public Enemy[] enemies;
	public PlayerArm player;
	public Enemy swapTemp;
	private int overlapIndex;
	private boolean overlapping;
	private Random random;
	public int hpBarFill;
	public int comboBarFill;
	private int comboCountX;
	private int comboLabelX;
	private boolean showCombo;
	private boolean comboMoving;
	private boolean firstRun;
	/**
	 * Eight rows by 80 columns per stage. A nonzero byte is the enemy kind passed to spawn, and
	 * row * 16 is its spawn y.
	 */
	private byte[][] enemyMap;
	/**
	 * mapStartCol and mapEndCol bound the visible columns. mapLastCol is the end column at the
	 * previous update; a change in mapEndCol makes updateGame spawn the enemies in that old
	 * column.
	 */
	private int mapStartCol;
	private int mapEndCol;
	private int mapLastCol;
	private boolean spawnPending;
	public boolean levelEnding;
	private int movieHeight;
	private int menuChoice;
	/**
	 * Flips each time a new column is reached, alternating map spawns between the right edge and x
	 * = -50.
	 */
	private boolean spawnToggle;
	private Image mapImageA;
	private Image mapImageB;
	public Image xiongnuImage;
	public Image banditImage;
	public Image swordsmanImage;
	public Image liukouImage;
	public Image horseImage;
	public Image brotherImage;
	public Image boss1Image;
	public Image boss2Image;
	public Image boss3Image;
	public Image swordImage;
	public Image shadowImage;
	public Image dustRightImage;
	public Image hitImage;
	public Image hitRightImage;
	public Image itemImage;
	public Image hpBarImage;
	public Image hpImage;
	public Image flagImage;
	public Image arrowImage;
	private Image startBgImage;
	public Image boss4Image;
	public Image bossHpBarImage;
	public Image bossHpImage;
	public Image bossRayImage;
	public Image titleEndImage;
	public Image endImage;
	public Image menuArrowImage;
	public Image movieImage;
	private boolean quitChosen;
	public boolean menuOpen;
	private boolean introActive;
	private int introTimer;
	private int introBarHeight;
	private int enemyCount;
	/**
	 * Current loader step. Even values load resources and odd values only repaint; case 10 sets
	 * -1, so run's increment leaves it at 0.
	 */
	private int loadStep;
	/**
	 * How many characters fit in a 108-pixel text line, used by drawTypewriterText to split story
	 * text into lines.
	 */
	private int charsPerLine;
	public String[] levelIntros;
	public String[] storyTexts;
	public final String[] stageNames;
	public final String[] menuLabels;
	/**
	 * Current x of the scrolling hint text; drawMarquee moves it left and wraps it back to the
	 * right edge.
	 */
	private int marqueeX;
	public boolean gameOverMode;
	private String[] helpLines;
	/**
	 * helpScroll is the y at which the first help line is drawn. It starts at the list top, 35 +
	 * font height, and scrollHelp lowers it to scroll the text up. helpViewHeight is the visible
	 * list height.
	 */
	private int helpScroll;
	private final int helpViewHeight;

	public GameCanvas() {
		this.mapImageA = null;
		this.mapImageB = null;
		this.xiongnuImage = null;
		this.banditImage = null;
		this.swordsmanImage = null;
		this.liukouImage = null;
		this.horseImage = null;
		this.brotherImage = null;
		this.boss1Image = null;
		this.boss2Image = null;
		this.boss3Image = null;
		this.swordImage = null;
		this.shadowImage = null;
		this.dustRightImage = null;
		this.hitImage = null;
		this.hitRightImage = null;
		this.itemImage = null;
		this.hpBarImage = null;
		this.hpImage = null;
		this.flagImage = null;
		this.arrowImage = null;
		this.startBgImage = null;
		this.boss4Image = null;
		this.bossHpBarImage = null;
		this.bossHpImage = null;
		this.bossRayImage = null;
		this.titleEndImage = null;
		this.endImage = null;
		this.menuArrowImage = null;
		this.movieImage = null;
		this.gameOverMode = false;
		this.charsPerLine = 108 / this.font.charWidth('\u4e00');
		this.levelIntros = new String[] {
				"\u51b7\u6f47\u9e23\u6765\u5230\u4e09\u4fa0\u9547\u5374\u906d\u5230\u4e86\u4e00\u7fa4\u6076\u5f92\u7684\u57cb\u4f0f\u3002\u51b7\u6f47\u9e23\u611f\u5230\u4e8b\u6709\u8e4a\u8df7\uff0c\u7acb\u523b\u51c6\u5907\u51b2\u8fdb\u9635\u4e2d\u4e00\u63a2\u7a76\u7adf\u3002",
				"\u7ecf\u8fc7\u4e00\u756a\u82e6\u6218\uff0c\u51b7\u6f47\u9e23\u7ec8\u4e8e\u51b2\u8fdb\u4e09\u4fa0\u9547\u3002\u6765\u5230\u4e00\u5904\u9690\u79d8\u7684\u6240\u5728\u4f11\u606f\u7597\u4f24\u5e76\u6253\u63a2\u6d88\u606f\u3002\u6ca1\u60f3\u5230\u5c71\u8d3c\u5c45\u7136\u8fd9\u4e48\u5feb\u5c31\u8ffd\u4e86\u8fc7\u6765\uff0c\u770b\u6765\u654c\u4eba\u4f3c\u4e4e\u5341\u5206\u719f\u6089\u4e09\u4fa0\u9547\u7684\u5730\u7406\u73af\u5883\uff0c"
						+ "\u53ea\u80fd\u5148\u79bb\u5f00\u4e09\u4fa0\u9547\u4e86\u2026\u2026",
				"\u6d88\u706d\u4e86\u524d\u6765\u8ffd\u51fb\u7684\u532a\u9996\u540e\uff0c\u51b7\u6f47\u9e23\u6253\u63a2\u51fa\u4e86\u4e00\u6761\u4ece\u4e00\u5ea7\u65e0\u540d\u5c71\u53ef\u4ee5\u79d8\u5bc6\u56de\u5230\u4e09\u4fa0\u9547\u7684\u5c0f\u8def\uff0c\u5e76\u5f97\u77e5\u532a\u9996\u5c31\u5728\u9547\u4e2d\u5bc6\u8c0b\u8d77\u5175\u9020\u53cd\u3002"
						+ "\u51b7\u6f47\u9e23\u51b3\u5b9a\u518d\u6b21\u5192\u9669" + "\u79d8\u5bc6\u8fd4\u56de\u4e09\u4fa0\u9547\uff0c\u8bd5\u56fe\u6740\u6389\u532a\u9996\u963b\u6b62\u4ed6\u4eec\u9020\u53cd",
				"\u6765\u5230\u4e09\u4fa0\u9547\u5077\u542c\u5230\u6076\u5f92\u95e8\u7684\u4ea4\u8c08\uff0c\u51b7\u6f47\u9e23\u624d\u660e\u767d\uff0c\u539f\u6765\u9a71\u8d76\u6076\u5f92\u6839\u672c\u662f\u5047\u50cf\uff0c\u539f\u6765\u8fd9\u4e00\u5207\u90fd\u662f\u5f53\u5730\u5b98\u5458\u548c\u6076\u5f92\u4e00\u8d77\u5546\u91cf\u597d\u7684\uff0c\u76ee\u7684\u662f\u4e3a\u4e86\u9020\u53cd\u51c6\u5907\u5927\u91cf\u7684\u94b1\u8d22\u3002"
						+ "\u51b7\u6f47\u9e23\u542c\u4e86\u5230\u8fd9\u4e9b\u706b\u5192\u4e09\u4e08\uff0c\u51b3\u5b9a\u6740\u6b7b\u8fd9\u5e2e\u6b79\u4eba\u4e3a\u671d\u5ef7\u9664\u53bb\u9690\u60a3\uff0c\u89e3\u6551\u767e\u59d3\u4e0e\u6c34\u706b\u3002" };
		this.storyTexts = new String[] {
				"\u300a\u72c2\u5200\u8bc0\u300b\u4e4b\u4e8b\u5341\u4e94\u5e74\u540e\uff0c\u51b7\u6f47\u9e23\u8def\u8fc7\u8392\u53bf\u770b\u5230\u4e00\u5f20\u9ec4\u5e2e\u4e0a\u9762\u5199\u7740\u201c\u4e09\u4fa0\u9547\u7a81\u7136\u51fa\u73b0\u4e00\u5e2e\u6076\u5f92\uff0c\u95f9\u5f97" +
						"\u4f1e\u4e0b\u9547\u6c11\u4e0d\u4e86\u58f0\uff0c" + "\u5f53\u5730\u5b98\u5458\u7528\u91cd\u91d1\u8058\u8bf7\u5404\u8def\u82f1\u96c4\u6765\u9a71\u8d76\u8fd9\u5e2e\u6076\u5f92\u201d\uff0c"
						+ "\u51b7\u6f47\u9e23\u770b\u7f62\u51b3\u5b9a\u91cd\u51fa\u6c5f\u6e56\uff0c\u4e3b\u6301\u6b63\u4e49\u3002\u5f53\u51b7\u6f47\u9e23\u6df1\u5165\u8c03\u67e5\u8fd9\u4ef6\u4e8b\u7684\u65f6\u5019\uff0c"
						+ "\u5374\u53d1\u73b0\u4f3c\u4e4e\u5176\u4e2d\u53e6\u6709\u9690\u60c5\u2026\u2026",
				"\u51b7\u6f47\u9e23\u4e00\u4eba\u5728\u4e09\u4fa0\u9547\u6740\u6b7b\u4e86\u6240\u6709\u5c71\u8d3c\uff0c\u5c06\u9a71\u8d76\u6076\u5f92\u4e00\u4e8b\u7684\u5e55\u540e\u516c\u5e03\u4e8e\u4e16\uff0c\u51b7\u6f47\u9e23\u4e5f\u53d7\u5230\u671d\u5ef7\u7684\u91cd\u89c6\uff0c" +
						"\u7acb\u5373\u5949\u65e8\u524d\u53bb\u671d\u5ef7\u9762\u541b\u3002\u4e4b\u540e\u7684\u4e8b\u60c5\u4e5f\u5c31\u65e0\u4eba\u5f97\u77e5\u4e86\uff0c\u53ea\u662f\u6709\u8c23\u4f20\u5982\u679c\u90a3\u4e2a\u5730\u65b9\u51fa\u73b0" +
						"\u4e0d\u516c\u5c31\u4f1a\u6709\u4e00\u4f4d\u8eab\u7a7f\u84dd\u8863\u7684\u5927\u4fa0\u51fa\u6765\u4e3b\u6301\u6b63\u4e49\u3002" };
		this.stageNames = new String[] { "\u53e4\u9547\u63a2\u79d8", "\u65e0\u540d\u5c71", "\u6f5c\u5165\u53e4\u9547", "\u771f\u76f8" };
		this.menuLabels = new String[] { "\u5e2e  \u52a9", "\u7ee7  \u7eed", "\u9000  \u51fa" };
		// Starts the marquee at the right edge of the 128-pixel screen.
		this.marqueeX = 128;
		this.helpScroll = 35 + this.font.getHeight();
		// 160 - (45 + font height) leaves the list area between the list top at 35 + font height
		// and 10 pixels above the screen bottom.
		this.helpViewHeight = 160 - (45 + this.font.getHeight());
		this.scrollSpeed = 2;
		this.enemies = null;
		this.player = null;
		this.swapTemp = null;
		this.random = null;
		this.enemyMap = null;
		// Full-screen mode has to be set before getWidth and getHeight are used in paint, so that
		// the whole display is cleared.
		setFullScreenMode(true);
		this.stage = 1;
		this.groundTop = 63;
		this.groundBottom = 128;
		this.frameDelay = 40;
		this.random = new Random();
		// Wraps to 103 pixels. drawScrollList draws its scrollbar at x + width - 5 of a 108-pixel
		// list, so each line ends before the bar.
		this.helpLines = wrapText(103,
				"\u5bfc\u822a\u4e0a\u4e0b\u5de6\u53f3\uff0c\u6570\u5b571457\u952e\uff0c\u63a7\u5236\u89d2\u8272\u7684\u4e0a\u5de6\u53f3\u4e0b\u79fb\u52a8\u5bfc\u822a\u4e2d\u952e\uff0c"
						+ "\u6570\u5b576\uff0c\u63a7\u5236\u89d2\u8272\u653b\u51fb\uff0c\u5feb\u901f\u6309\u4e0b\u4e09\u6b21\u653b\u51fb\u952e\u80fd\u65bd\u5c55\u51fa\u4e09\u8fde\u65a9\uff1b\u8fde\u7eed\u6309\u4e0b"
						+ "\u9762\u5bf9\u65b9\u5411\u7684\u65b9\u5411\u952e\u4e24\u6b21\uff0c\u80fd\u591f\u51b2\u523a\uff0c\u51b2\u523a\u4e2d\u6309\u4e0b6\u952e\u80fd\u65bd\u5c55\u51fa\u51b2\u523a\u65a9\uff1b"
						+ "3\u952e\u65bd\u5c55\u7fd4\u5929\u65a9\uff1b9\u952e\u65bd\u5c55\u5fc5\u6740\u6280\uff1b2\u952e\u65bd\u5c55\u5723\u7075\u62a4\u4f53\uff1b8\u952e\u65bd\u5c55\u683c\u6321\u3002"
						+ "\u53f3\u8f6f\u952e\u8fd4\u56de\u3002", this.font);
		// On the first launch the four default records are created so that later setRecord calls
		// on ids 1 to 4 find existing records.
		if (!hasSaveData()) {
			createSaveData();
		}
		this.hintSeen = loadHintSeen();
		this.firstRun = true;
		// These three images are needed before loading starts: paint's loading screen draws
		// startBgImage and reuses the boss HP bar images as the progress bar.
		this.startBgImage = loadImage("/startBgFont.png");
		this.bossHpBarImage = loadImage("/bossHPBar.png");
		this.bossHpImage = loadImage("/bossHP.png");
	}

	/**
	 * Starts the timed closing animation. paint then runs introTimer, draws the bars and image,
	 * and calls returnToTitle after 6000 ms of accumulated frame delay. menuOpen is set so
	 * hideNotify does not open the pause menu over it.
	 */
	private void showTitleScreen() {
		this.titleEndImage = loadImage("/titleEnd.png");
		this.menuOpen = true;
		this.menuActive = false;
		this.introActive = true;
		this.introBarHeight = 0;
		this.frameDelay = 50;
		this.updating = false;
		this.gameOverMode = false;
	}

	/**
	 * Freezes updates and switches paint and keyPressed to the revive prompt, where soft key -6
	 * revives and -7 goes to the closing screen.
	 */
	public final void showRevivePrompt() {
		this.updating = false;
		this.gameOverMode = true;
	}

	/**
	 * Resumes play after the revive prompt: heals 200, puts the player in state -50, clears dead,
	 * and restores the 40 ms frame delay that showTitleScreen may have changed.
	 */
	private void revivePlayer() {
		this.updating = true;
		this.gameOverMode = false;
		this.menuOpen = false;
		this.player.healHp(200);
		this.player.setState(-50);
		this.player.dead = false;
		this.frameDelay = 40;
	}

	/**
	 * Returns null if the resource cannot be read, and callers do not check for it. A collection
	 * and a yield follow each load so the loader thread gives memory and CPU back between images.
	 */
	private static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		Thread.yield();
		return image;
	}

	// Each even step loads one group of resources; odd steps only repaint the progress bar.
	private void loadStage(int step) {

		// run passes only even steps, so step / 2 visits cases 0 to 10 in order. For example, step
		// 6 gives case 3, which loads the enemy sprites for the current stage.
		switch (step / 2) {
		// Resets all per-level state and drops the previous stage's enemy images before the new
		// ones load.
		case 0:
			this.startBgImage = loadImage("/startBgFont.png");
			this.loading = true;
			this.levelEnding = false;
			this.scrollEnded = false;
			this.enemyCount = 0;
			this.frameDelay = 40;
			this.screenWidth = 128;
			this.screenHeight = 160;
			this.introActive = false;
			this.comboCountX = this.screenWidth;
			this.comboLabelX = this.screenWidth + 14;
			this.scrolling = true;
			this.bgOffset1 = 0;
			this.bgOffset2 = this.screenWidth;
			this.bgStripOffset = 0;
			this.hpBarFill = 81;
			this.heroX = -80;
			this.heroY = 73;
			this.bossHpWidth = 108;
			this.textDone = false;
			this.textRunning = true;
			// Starting at -1 makes -scrollX % 128 nonzero on the first frame, so updateGame's
			// screenful stop does not fire before any scrolling has happened. The column is then 1
			// / 16 = 0.
			this.scrollX = -1;
			this.mapStartCol = (-this.scrollX / 16);
			// mapEndCol and mapLastCol both start at 8. The first update computes 0 + 9 = 9, which
			// differs from 8, so column 8 of the map is spawned at once.
			this.mapEndCol = (this.mapStartCol + 8);
			this.mapLastCol = this.mapEndCol;
			this.curtainHeight = 0;
			this.heroReached = false;
			this.introStarted = false;
			this.exitStarted = false;
			this.textStarted = false;
			this.exitDone = false;
			this.textOffset = 0;
			this.textIndex = 1;
			this.levelEnding = false;
			this.fadeComplete = false;
			this.liukouImage = null;
			this.boss1Image = null;
			this.swordsmanImage = null;
			this.xiongnuImage = null;
			this.boss2Image = null;
			this.banditImage = null;
			this.brotherImage = null;
			this.boss3Image = null;
			this.boss4Image = null;
			this.movieImage = null;
			// firstRun is true only for a fresh game. Later stages keep the same player and enemy
			// pool, so level, experience and the pool carry over.
			if (this.firstRun) {
				this.player = new PlayerArm(this);
				this.enemies = new Enemy[8];
				// Stages after the first restore the saved level and experience. updateAttackPower
				// runs after the level is set so that attack power matches it.
				if (this.stage > 1) {
					this.player.level = loadRecordInt(2);
					this.player.updateAttackPower();
					this.player.exp = loadRecordInt(3);
				}
			}
			break;
		case 1:
			this.mapImageA = loadImage("/level" + this.stage + "MapA.png");
			this.mapImageB = loadImage("/level" + this.stage + "MapB.png");
			break;
		case 2:
			// Only stage 1 opens with the full-screen story image; the other stages go straight to
			// the intro scroll in case 10.
			this.inMovieStage = (this.stage == 1);
			if (this.inMovieStage) {
				this.movieImage = loadImage("/movie.png");
			}
			break;
		case 3:
			switch (this.stage) {
			case 1:
				this.banditImage = loadImage("/shanzei.png");
				this.liukouImage = loadImage("/liukou.png");
				this.boss1Image = loadImage("/boss1.png");
				break;
			case 2:
				this.swordsmanImage = loadImage("/gongjian.png");
				this.xiongnuImage = loadImage("/xiongnuwushi.png");
				this.boss2Image = loadImage("/boss2.png");
				break;
			case 3:
				this.banditImage = loadImage("/shanzei.png");
				this.horseImage = loadImage("/xiangma.png");
				this.boss3Image = loadImage("/boss3.png");
				break;
			case 4:
				this.swordsmanImage = loadImage("/gongjian.png");
				this.brotherImage = loadImage("/dizi.png");
				this.boss4Image = loadImage("/boss4.png");
				break;
			}
			break;
		case 4:
			this.hitRightImage = loadImage("/hitRight.png");
			this.hitImage = loadImage("/hit.png");
			break;
		case 5:
			this.itemImage = loadImage("/item.png");
			break;
		case 6:
			this.hpBarImage = loadImage("/hpBar.png");
			this.hpImage = loadImage("/hp.png");
			this.flagImage = loadImage("/flag.png");
			break;
		case 7:
			this.shadowImage = loadImage("/shadow.png");
			this.arrowImage = loadImage("/downArrow.png");
			this.dustRightImage = loadImage("/dustRight.png");
			this.swordImage = loadImage("/jian.png");
			this.bossRayImage = loadImage("/bossRay.png");
			break;
		// Every slot gets an Enemy object and is then deactivated, so the update and paint loops
		// never meet a null slot and every slot starts free.
		case 8:
			this.player.reset(this.heroX, this.heroY);
			for (int i = 0; i < this.enemies.length; i++) {
				this.enemies[i] = new Enemy(this);
				this.enemies[i].spawn(1, 1, 1);
				this.enemies[i].active = false;
			}
			break;
		// Builds the stage's spawn table. Rows 0 to 3 stay all zero, so map enemies appear only at
		// y = 64 to 112. The columns match the 80-column width that updateGame clamps against.
		case 9:
			byte[] row;
			switch (this.stage) {
			case 1:
				this.enemyMap = new byte[8][];
				this.enemyMap[0] = new byte[80];
				this.enemyMap[1] = new byte[80];
				this.enemyMap[2] = new byte[80];
				this.enemyMap[3] = new byte[80];

				row = new byte[80];
				row[10] = 3;
				row[12] = 1;
				row[18] = 1;
				row[27] = 3;
				row[28] = 1;
				row[30] = 1;
				row[34] = 1;
				row[36] = 3;
				row[38] = 3;
				row[44] = 3;
				row[46] = 3;
				row[52] = 1;
				row[65] = 3;
				row[67] = 3;
				row[69] = 3;
				this.enemyMap[4] = row;

				row = new byte[80];
				row[14] = 3;
				row[22] = 3;
				row[40] = 11;
				row[44] = 1;
				row[51] = 1;
				row[52] = 3;
				row[57] = 11;
				row[59] = 3;
				row[61] = 1;
				row[63] = 1;
				this.enemyMap[5] = row;

				row = new byte[80];
				row[11] = 1;
				row[31] = 11;
				row[33] = 1;
				row[35] = 3;
				row[43] = 3;
				row[50] = 11;
				row[52] = 1;
				row[60] = 3;
				row[66] = 11;
				row[69] = 11;
				row[73] = 11;
				row[76] = 7;
				this.enemyMap[6] = row;

				row = new byte[80];
				row[9] = 1;
				row[12] = 3;
				row[18] = 3;
				row[21] = 1;
				row[27] = 1;
				row[30] = 3;
				row[35] = 1;
				row[42] = 3;
				row[44] = 1;
				row[49] = 3;
				row[59] = 1;
				row[61] = 3;
				row[65] = 1;
				row[67] = 3;
				row[69] = 1;
				this.enemyMap[7] = row;
				// Prints the map dimensions (8|80) to the console.
				System.out.println("\u654c\u4eba\u6570\u7ec4\uff1a" + this.enemyMap.length + "|" + this.enemyMap[0].length);
				break;
			case 2:
				this.enemyMap = new byte[8][];
				this.enemyMap[0] = new byte[80];
				this.enemyMap[1] = new byte[80];
				this.enemyMap[2] = new byte[80];
				this.enemyMap[3] = new byte[80];

				row = new byte[80];
				row[11] = 4;
				row[17] = 2;
				row[33] = 2;
				row[37] = 4;
				row[41] = 2;
				row[50] = 4;
				row[54] = 4;
				row[58] = 4;
				row[66] = 2;
				this.enemyMap[4] = row;

				row = new byte[80];
				row[9] = 4;
				row[17] = 4;
				row[20] = 11;
				row[27] = 2;
				row[39] = 11;
				row[45] = 11;
				row[66] = 4;
				row[68] = 4;
				row[74] = 11;
				row[77] = 8;
				this.enemyMap[5] = row;

				row = new byte[80];
				row[10] = 4;
				row[13] = 4;
				row[18] = 4;
				row[25] = 4;
				row[28] = 2;
				row[30] = 4;
				row[32] = 11;
				row[33] = 2;
				row[42] = 4;
				row[46] = 4;
				row[49] = 2;
				row[53] = 4;
				row[58] = 2;
				row[63] = 4;
				row[66] = 2;
				this.enemyMap[6] = row;

				row = new byte[80];
				row[9] = 2;
				this.enemyMap[7] = row;
				break;
			case 3:
				this.enemyMap = new byte[8][];
				this.enemyMap[0] = new byte[80];
				this.enemyMap[1] = new byte[80];
				this.enemyMap[2] = new byte[80];
				this.enemyMap[3] = new byte[80];

				row = new byte[80];
				row[10] = 5;
				row[14] = 1;
				row[21] = 1;
				row[27] = 5;
				row[33] = 1;
				row[39] = 5;
				row[40] = 1;
				row[45] = 5;
				row[51] = 1;
				row[60] = 5;
				row[64] = 5;
				row[68] = 1;
				this.enemyMap[4] = row;

				row = new byte[80];
				row[11] = 1;
				row[17] = 1;
				row[20] = 5;
				row[25] = 1;
				row[28] = 1;
				row[34] = 1;
				row[40] = 11;
				row[51] = 5;
				row[54] = 1;
				row[57] = 1;
				row[61] = 11;
				row[68] = 11;
				row[72] = 1;
				row[77] = 9;
				this.enemyMap[5] = row;

				row = new byte[80];
				row[11] = 1;
				row[16] = 11;
				row[21] = 1;
				row[27] = 5;
				row[33] = 11;
				row[42] = 1;
				row[45] = 1;
				row[48] = 11;
				row[50] = 1;
				row[56] = 1;
				row[61] = 1;
				row[65] = 1;
				row[72] = 5;
				row[75] = 11;
				this.enemyMap[6] = row;

				row = new byte[80];
				this.enemyMap[7] = row;
				break;
			case 4:
				this.enemyMap = new byte[8][];
				this.enemyMap[0] = new byte[80];
				this.enemyMap[1] = new byte[80];
				this.enemyMap[2] = new byte[80];
				this.enemyMap[3] = new byte[80];

				row = new byte[80];
				row[10] = 6;
				row[20] = 2;
				row[28] = 2;
				row[32] = 11;
				row[36] = 11;
				row[37] = 6;
				row[44] = 2;
				row[59] = 6;
				row[62] = 11;
				row[74] = 11;
				this.enemyMap[4] = row;

				row = new byte[80];
				row[9] = 2;
				row[12] = 6;
				row[16] = 11;
				row[19] = 2;
				row[25] = 11;
				row[36] = 2;
				row[42] = 6;
				row[43] = 11;
				row[50] = 2;
				row[53] = 2;
				row[54] = 11;
				row[60] = 6;
				this.enemyMap[5] = row;

				row = new byte[80];
				row[10] = 2;
				row[12] = 6;
				row[18] = 2;
				row[21] = 2;
				row[25] = 2;
				row[29] = 2;
				row[31] = 6;
				row[33] = 2;
				row[36] = 6;
				row[43] = 2;
				row[53] = 6;
				row[59] = 6;
				row[62] = 2;
				row[77] = 10;
				this.enemyMap[6] = row;

				row = new byte[80];
				this.enemyMap[7] = row;
				break;
			default:
				break;
			}
			break;
		// Loading is done. The stage-1 story shows storyTexts[0] first; other stages start the
		// intro scroll directly. loadStep is set to -1 because run increments it right after this
		// call.
		case 10:
			if (this.inMovieStage) {
				this.inIntroScroll = false;
				this.currentText = this.storyTexts[0];
			} else {
				this.inIntroScroll = true;
			}
			this.levelLoading = false;
			this.loading = false;
			this.loadStep = -1;
			this.startBgImage = null;
		}
	}

	/**
	 * Repaints the progress bar, then collects and yields so the UI thread can draw it before the
	 * next load.
	 */
	private void refreshScreen() {
		repaint();
		System.gc();
		Thread.yield();
	}

	/**
	 * Masking the sign bit keeps the value non-negative, so the result lies in 0 to bound - 1.
	 * bound has to be positive.
	 */
	public final int nextRandom(int bound) {
		return (random.nextInt() & 0x7fffffff) % bound;
	}

	/**
	 * Sets loading state before the thread starts, so the loop's first iteration goes straight
	 * into the loader at step 0.
	 */
	public final void startGameThread() {
		this.levelLoading = true;
		this.loadStep = 0;
		this.phase = PHASE_INIT;
		new Thread(this).start();
	}

	/**
	 * Each iteration runs one branch chosen by priority: gameplay update, then loader, then story
	 * image, then intro scroll, then ending text. It then repaints and sleeps for whatever remains
	 * of frameDelay.
	 */
	public final void run() {
		while (this.phase != PHASE_EXIT) {
			this.frameStart = System.currentTimeMillis();
			if (this.updating) {
				updateGame();
			} else if (this.levelLoading) {
				// Each loader iteration moves the bar 8 pixels; 21 steps, 0 to 20, cover the whole
				// sequence.
				this.loadingOffset = this.loadStep * 8;

				if (this.loadStep % 2 == 1) {
					refreshScreen();
				} else {
					loadStage(loadStep);
				}
				this.loadStep += 1;
				// Skips the repaint and sleep, so loading runs without frame pacing. Odd steps do
				// the repainting instead.
				continue;
			} else if (this.inMovieStage) {
				// Opens the story image 2 pixels per frame. Text starts revealing only when the
				// full image height is shown.
				if (this.movieHeight < this.movieImage.getHeight()) {
					this.movieHeight += 2;
				} else {
					this.textStarted = true;
				}
				if ((this.textStarted) && (this.textRunning)) {
					this.textIndex += 1;
				}
			} else if (this.inIntroScroll) {
				if (!this.heroReached) {
					// Walks the hero in: heroX = ticks * 3 / 2 - 25, so tick 1 gives -24 and tick
					// 44 gives 41. The check then fails and heroReached is set. heroFrame cycles
					// frames 2 to 5, changing every 4 ticks.
					if (this.heroX <= 40) {
						this.stageTicks += 1;
						this.heroFrame = (this.stageTicks / 4 % 4 + 2);
						this.heroX = (this.stageTicks * 3 / 2 - 25);
					} else {
						this.heroReached = true;
					}
				}
				// Runs for one frame only, to switch to the idle animation (frames 0 and 1,
				// changing every 20 ticks) before the curtain phase.
				if ((this.heroReached) && (!this.introStarted)) {
					this.stageTicks += 1;
					this.heroFrame = (this.stageTicks / 20 % 2);
					this.introStarted = true;
				}
				if ((this.introStarted) && (!this.exitStarted)) {
					this.stageTicks += 1;
					this.heroFrame = (this.stageTicks / 20 % 2);
					// The bars close 1 pixel per frame up to 30. Then the stage name slides in 20
					// pixels per frame: offsets 20, 40 and so on up to 120, the first value at or
					// above 108. At that point the intro text starts.
					if (this.curtainHeight < 30) {
						this.curtainHeight += 1;
					} else {
						if (this.textOffset < this.screenWidth - 20) {
							this.textOffset += 20;
							if (this.textOffset >= this.screenWidth - 20) {
								this.textStarted = true;
								this.currentText = this.levelIntros[(this.stage - 1)];
							}
						}
						if ((this.textStarted) && (this.textRunning)) {
							this.textIndex += 1;
						}
					}
				}
				// keyPressed sets exitStarted once the intro text has ended. The bars open and the
				// name slides off at 8 pixels per frame; when the bars reach 0, the player is
				// placed at the hero's position and gameplay begins.
				if ((this.exitStarted) && (!this.exitDone)) {
					this.curtainHeight -= 1;
					this.textOffset += 8;
					this.stageTicks += 1;
					this.heroFrame = (this.stageTicks / 20 % 2);
					if (this.curtainHeight == 0) {
						this.player.reset(this.heroX, this.heroY);
						this.updating = true;
						this.showBanner = true;
						this.movieImage = null;
						this.arrowImage = null;
						this.inIntroScroll = false;
						this.stageTicks = 0;
						if (MIDlet1.instance.paused) {
							System.currentTimeMillis();
						}
						System.gc();
					}
				}
			} else if ((this.endingMode) && (this.textStarted) && (this.textRunning)) {
				this.textIndex += 1;
			}

			repaint();
			this.sleepTime = ((int) (System.currentTimeMillis() - this.frameStart));
			// Sleeps only for the rest of the frame budget. For example, a frame that took 15 ms
			// with a 40 ms delay sleeps 25 ms, and an overrun frame sleeps 0.
			this.sleepTime = (this.sleepTime < this.frameDelay ? this.frameDelay - this.sleepTime : 0);
			try {
				Thread.sleep(this.sleepTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized on the same monitor as updateGame, so the images and enemy pool are not cleared
	 * in the middle of an update. The enemies array becomes null here, so gameplay must not run
	 * again until loadStage recreates state.
	 */
	private synchronized void releaseImages() {
		this.banditImage = null;
		this.swordsmanImage = null;
		this.liukouImage = null;
		this.xiongnuImage = null;
		this.horseImage = null;
		this.brotherImage = null;
		this.mapImageA = null;
		this.mapImageB = null;
		this.boss1Image = null;
		this.boss2Image = null;
		this.boss3Image = null;
		this.shadowImage = null;
		this.dustRightImage = null;
		this.hitImage = null;
		this.hitRightImage = null;
		this.itemImage = null;
		this.hpBarImage = null;
		this.hpImage = null;
		this.flagImage = null;
		this.arrowImage = null;
		this.startBgImage = null;
		this.boss4Image = null;
		this.menuArrowImage = null;
		this.enemies = null;
		System.gc();
		Thread.yield();
	}

	/**
	 * Synchronized against releaseImages. lastTick measures the real time between calls for the
	 * dash window; it is set at the end and seeded here on the first call.
	 */
	private synchronized void updateGame() {
		if (!this.updating) {
			return;
		}
		if (this.lastTick == 0L) {
			this.lastTick = System.currentTimeMillis();
		}

		// The end-of-level fade grows the bars 1 pixel per frame until 160 / 2 + 5 = 85. After
		// that, paint advances the stage.
		if ((this.levelEnding) && (!this.fadeComplete)) {
			this.curtainHeight += 1;
			if (this.curtainHeight == this.screenHeight / 2 + 5) {
				this.fadeComplete = true;
			}
		}
		// Scrolling halts each time the distance reaches a multiple of 128, which is one screenful
		// of 8 columns, until the area is cleared.
		if (!this.scrollEnded) {
			if (-this.scrollX % 128 == 0) {
				this.scrolling = false;
				this.spawnPending = true;
			}

		}
		this.mapStartCol = (-this.scrollX / 16);
		// Column 73 is where the scroll ends for good. With the 9-column window, column 73 shows
		// up to the last columns of the map.
		if (this.mapStartCol == 73) {
			this.scrollEnded = true;
			this.scrolling = false;
		}
		if (this.mapStartCol < 0) {
			this.mapStartCol = 0;
		}
		// The window spans 128 / 16 + 1 = 9 columns. It is clamped to 78 so that mapLastCol never
		// indexes past the 80-entry rows.
		this.mapEndCol = (this.mapStartCol + this.screenWidth / 16 + 1);
		if (this.mapEndCol >= this.enemyMap[0].length) {
			this.mapEndCol = (this.enemyMap[0].length - 2);
		}
		int j;
		if (!this.levelEnding) {
			this.enemyCount = 0;
			// In the final area (column 69 or later), at least 3 enemies are kept alive. When
			// fewer are active, one free slot per frame is refilled.
			if (this.mapStartCol >= 69) {
				for (j = 0; j < this.enemies.length; j++) {
					if (this.enemies[j].active) {
						this.enemyCount += 1;
					}
				}
				if (this.enemyCount < 3) {
					for (j = 0; j < this.enemies.length; j++) {
						if (!this.enemies[j].active) {
							switch (this.stage) {
							case 1:
								// Two independent coin flips: the first gives a right-edge spawn
								// at y 103 half the time. Otherwise the second gives a spawn from
								// x -50 at y 83 half the time, so a quarter of the frames spawn
								// nothing.
								if (nextRandom(2) == 0) {
									this.enemies[j].spawn(1, this.screenWidth, 103);
								} else if (nextRandom(2) == 1) {
									this.enemies[j].spawn(3, -50, 83);
								}
								break;
							case 2:
								if (nextRandom(2) == 0) {
									this.enemies[j].spawn(2, this.screenWidth, 103);
								} else if (nextRandom(2) == 1) {
									this.enemies[j].spawn(4, -50, 83);
								}
								break;
							case 3:
								if (nextRandom(2) == 0) {
									this.enemies[j].spawn(5, this.screenWidth, 103);
								} else if (nextRandom(2) == 1) {
									this.enemies[j].spawn(1, -50, 83);
								}
								break;
							case 4:
								if (nextRandom(2) == 0) {
									this.enemies[j].spawn(2, this.screenWidth, 103);
								} else if (nextRandom(2) == 1) {
									this.enemies[j].spawn(6, -50, 83);
								}
								break;
							default:
								break;
							}

							break;
						}
					}
				}
			}
			// While stopped, this finds whether every slot is inactive or of a kind above 10. Any
			// other active enemy clears spawnPending and breaks, so scrolling stays blocked.
			if (!this.scrolling) {
				for (j = 0; j < this.enemies.length; j++) {
					if ((!this.enemies[j].active) || (this.enemies[j].kind > 10)) {
						this.spawnPending = true;
					} else {
						this.spawnPending = false;
						break;
					}
				}
				if (this.spawnPending) {
					this.scrolling = true;
					// Stepping one unit past the multiple of 128 stops the check above from
					// halting the scroll again on the next frame.
					this.scrollX -= 1;
					this.showBanner = true;
				}
			}
			handleMovement();
			// The dash window closes 300 ms after the first tap; time is measured between updates,
			// not frames.
			if (this.dashReady) {
				this.dashElapsed += System.currentTimeMillis() - this.lastTick;
				if (this.dashElapsed > 300L) {
					this.dashReady = false;
					this.dashElapsed = 0L;
				}
			}
			if (this.evadeReady) {
				this.evadeElapsed += System.currentTimeMillis() - this.lastTick;
				if (this.evadeElapsed > 300L) {
					this.evadeReady = false;
					this.evadeElapsed = 0L;
					this.player.setState(1);
				}
			}
		}
		this.player.update();
		// A new end column was reached, so each row of the previous end column with a kind from 1
		// to 15 spawns into the first free slot at y = row * 16. If all 8 slots are busy, that map
		// enemy is dropped.
		if (this.mapEndCol != this.mapLastCol) {
			this.spawnToggle = (!this.spawnToggle);
			for (j = 0; j < this.enemyMap.length; j++) {
				if (this.enemyMap[j][this.mapLastCol] > 0) {
					if (this.enemyMap[j][this.mapLastCol] <= 15) {
						for (int k = 0; k < this.enemies.length; k++) {
							if (!this.enemies[k].active) {
								if (this.spawnToggle) {
									this.enemies[k].spawn(this.enemyMap[j][this.mapLastCol], this.screenWidth, j * 16);
								} else {
									this.enemies[k].spawn(this.enemyMap[j][this.mapLastCol], -50, j * 16);
								}
								break;
							}
						}
					}
				}
			}
			this.mapLastCol = this.mapEndCol;
		}
		// Enemies update before sorting, so the order uses this frame's positions.
		for (j = 0; j < this.enemies.length; j++) {
			this.enemies[j].update();
		}
		// Swaps whenever slot k's bottom edge is lower than slot j's. With j outer and k inner
		// over the full range, this leaves the array in ascending order of y + height, so paint
		// draws enemies higher on screen first and lower ones over them.
		for (j = 0; j < this.enemies.length; j++) {
			for (int k = 0; k < this.enemies.length; k++) {
				if (this.enemies[k].y + this.enemies[k].height > this.enemies[j].y + this.enemies[j].height) {
					this.swapTemp = this.enemies[j];
					this.enemies[j] = this.enemies[k];
					this.enemies[k] = this.swapTemp;
				}
			}
		}
		// Finds the first active enemy whose bottom edge is below the player's. paint draws the
		// player just before that enemy so the enemy overlaps the player.
		for (j = 0; j < this.enemies.length; j++) {
			if (this.enemies[j].active) {
				if (this.player.y + this.player.height < this.enemies[j].y + this.enemies[j].height) {
					this.overlapIndex = j;
					this.overlapping = true;
					break;
				}
				this.overlapping = false;
			}
		}
		// At 3 or more hits the combo counter slides in 10 pixels per frame, from 128 to 88 in
		// four steps. Equality works because 40 is a multiple of 10. When the combo drops, it
		// slides back out.
		if (this.player.comboCount >= 3) {
			this.showCombo = true;
			if (!this.comboMoving) {
				this.comboCountX -= 10;
				this.comboLabelX -= 10;
				if (this.comboCountX == this.screenWidth - 40) {
					this.comboMoving = true;
				}
			}
		} else if (this.comboMoving) {
			this.comboCountX += 10;
			this.comboLabelX += 10;
			if (this.comboCountX == this.screenWidth) {
				this.comboMoving = false;
				this.showCombo = false;
			}
		} else {
			this.comboCountX = this.screenWidth;
			this.comboLabelX = (this.screenWidth + 14);
		}
		// Stored after all timing work, so the next call's elapsed time covers exactly one update
		// interval.
		this.lastTick = System.currentTimeMillis();
	}

	/**
	 * Clears every held direction, including the diagonal flags, so handleMovement stops moving
	 * the player.
	 */
	public final void clearKeys() {
		this.upHeld = (this.downHeld = this.leftHeld = this.rightHeld = this.upRightHeld = this.upLeftHeld = this.downRightHeld = this.downLeftHeld = false);
	}

	/**
	 * When the canvas is hidden during play, the pause menu opens on choice 1 and updates stop.
	 * menuOpen suppresses this while the title-return animation or revive flow is using the menu
	 * state.
	 */
	public final void hideNotify() {
		if (!this.menuOpen) {
			try {
				this.menuArrowImage = Image.createImage("/downArrow2.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.menuActive = true;
			this.updating = false;
			this.menuChoice = 1;
			this.quitChosen = false;
		}
	}

	/**
	 * Setting PHASE_EXIT ends run after its current iteration. The stage and firstRun are reset
	 * for a fresh game, images are released, and a new menu screen is handed to the MIDlet.
	 */
	private void returnToTitle() {
		this.phase = PHASE_EXIT;
		this.firstRun = true;
		this.stage = 1;
		releaseImages();
		this.loading = true;
		MIDlet1.instance.menuScreen = new GameCanvas2(false);
		MIDlet1.instance.showMenu();
	}

	public final void keyPressed(int keyCode) {
		// Keys are ignored while any loading is in progress.
		if (this.loading) {
			return;
		}

		// Before a page is complete, keys do nothing. Once textDone is set, each key reveals one
		// more character; at the end of the text, the next key leaves the story image for the
		// stage intro scroll.
		if (this.inMovieStage) {
			if (this.textDone) {
				if (this.textIndex >= this.currentText.length()) {
					this.inMovieStage = false;
					this.textStarted = false;
					this.inIntroScroll = true;
					this.textIndex = 1;
					this.movieHeight = 0;
					this.textRunning = true;
					return;
				}
				this.textRunning = true;
				this.textIndex += 1;
				// Clamped so the reveal count never passes the text length, which the end checks
				// compare against.
				this.textIndex = (this.textIndex >= this.currentText.length() ? this.currentText.length()
						: this.textIndex);
			}
			return;
		}

		// Same paging as the story image, but the last key after the ending text returns to the
		// title screen.
		if (this.endingMode) {
			if (this.textDone) {
				if (this.textIndex >= this.currentText.length()) {
					this.endingMode = false;
					this.textStarted = false;
					this.textIndex = 1;
					this.movieHeight = 0;
					this.textRunning = true;
					this.endImage = null;
					returnToTitle();
					return;
				}
				this.textRunning = true;
				this.textIndex += 1;
				this.textIndex = (this.textIndex >= this.currentText.length() ? this.currentText.length()
						: this.textIndex);
			}

			return;
		}

		if (this.inIntroScroll) {
			if (this.textDone) {
				if (this.textIndex >= this.currentText.length()) {
					// The intro text is done; run starts the curtain exit sequence.
					this.exitStarted = true;
					return;
				}
				this.textRunning = true;
				this.textIndex += 1;
				this.textIndex = (this.textIndex >= this.currentText.length() ? this.currentText.length()
						: this.textIndex);
			}
			return;
		}
		// In the pause menu, -3 and '4', and -4 and '5', all advance choice 0 to 1 to 2 and back
		// to 0. -7 resumes at once. -5, '6' or -6 confirm: choice 0 opens help, choice 2 quits,
		// choice 1 resumes.
		if (this.menuActive) {
			// On choice 0 the same keys also scroll the help list; scrollHelp reacts only to its
			// own up and down codes.
			if (this.menuChoice == 0) {
				scrollHelp(keyCode);
			}
			if ((keyCode == -3) || (keyCode == '4') || (keyCode == -4) || (keyCode == '5')) {
				if (this.menuChoice < 2) {
					this.menuChoice += 1;
				} else {
					this.menuChoice = 0;
				}
				switch (this.menuChoice) {
				case 1:
					this.quitChosen = false;
					break;
				case 2:
					this.quitChosen = true;
				}
			}
			if (keyCode == -7) {
				this.helpHidden = true;
				this.menuOpen = false;
				this.menuActive = false;
				this.updating = true;
				this.menuArrowImage = null;
			}
			if ((keyCode != -5) && (keyCode != '6') && (keyCode != -6)) {
				return;
			}
			if (this.menuChoice == 0) {
				this.helpHidden = false;
				this.helpScroll = (35 + this.font.getHeight());
				return;
			}
			if (this.quitChosen) {
				this.menuOpen = true;
				this.menuActive = false;
				MIDlet1.quit();
				return;
			}
			this.menuOpen = false;
			this.menuActive = false;
			this.updating = true;
			this.menuArrowImage = null;
			return;
		} else if (this.gameOverMode) {
			switch (keyCode) {
			case -6:
				this.menuOpen = true;
				MIDlet1.instance.gameScreen.revivePlayer();
				break;
			case -7:
				showTitleScreen();
			}
			return;
		} else if (this.introActive) {
			return;
		} else if ((this.player.charging) || (this.player.attacking) || (this.player.state == 12)) {
			return;
		} else if ((keyCode == -5) || (keyCode == '6')) {
			// A fire press during the dash state 3, set by the double tap further down, queues a
			// slash and switches to state 15.
			if (this.player.state == 3) {
				this.player.slashQueued = true;
				this.player.setState(15);
				return;
			}
			// From idle or walking (states 1 and 2), fire starts attack state 4. Otherwise the
			// press only records in chained whether the player was hitting, for PlayerArm to read.
			if ((this.player.state == 1) || (this.player.state == 2)) {
				this.player.setState(4);
			} else if (this.player.hit) {
				this.player.chained = true;
			} else {
				this.player.chained = false;
			}
			clearKeys();
			return;
		}
		// Arrow codes -1 to -4 move up, down, left and right, as the moveBy calls below show. An
		// arrow pressed while another axis is held becomes a diagonal. The 22-pixel shift is
		// applied only when facing flips.
		if ((keyCode == -1 && this.leftHeld) || (keyCode == -3 && this.upHeld)) {
			if (!this.player.facingLeft) {
				this.player.moveBy(-22, 0);
			}
			this.player.facingLeft = true;
			this.lastMove = 0;
			this.player.setState(2);
			clearKeys();
			this.player.moveBy(-2, -2);
			this.upLeftHeld = (this.leftHeld = this.upHeld = true);
		} else if ((keyCode == -1 && this.rightHeld) || (keyCode == -4 && this.upHeld)) {
			if (this.player.facingLeft) {
				this.player.moveBy(22, 0);
			}
			this.player.facingLeft = false;
			this.lastMove = 0;
			this.player.setState(2);
			clearKeys();
			this.player.moveBy(2, -2);
			this.upRightHeld = (this.rightHeld = this.upHeld = true);
		} else if ((keyCode == -2 && this.rightHeld) || (keyCode == -4 && this.downHeld)) {
			if (this.player.facingLeft) {
				this.player.moveBy(22, 0);
			}
			this.player.facingLeft = false;
			this.lastMove = 0;
			this.player.setState(2);
			clearKeys();
			this.player.moveBy(2, 2);
			this.downRightHeld = (this.rightHeld = this.downHeld = true);
		} else if ((keyCode == -2 && this.leftHeld) || (keyCode == -3 && this.downHeld)) {
			if (!this.player.facingLeft) {
				this.player.moveBy(-22, 0);
			}
			this.player.facingLeft = true;
			this.lastMove = 0;
			this.player.setState(2);
			clearKeys();
			this.player.moveBy(-2, 2);
			this.downLeftHeld = (this.leftHeld = this.downHeld = true);
		} else if ((keyCode == -3) || (keyCode == '4')) {
			if (!this.player.facingLeft) {
				this.player.moveBy(-22, 0);
			}
			this.player.facingLeft = true;
			if ((this.lastMove == 4) && (this.dashReady)) {
				this.player.setState(3);
			} else {
				this.dashReady = true;
				this.lastMove = 4;
				this.player.setState(2);
				this.player.moveBy(-2, 0);
				this.leftHeld = true;
			}
		} else if ((keyCode == -4) || (keyCode == '5')) {
			if (this.player.facingLeft) {
				this.player.moveBy(22, 0);
			}
			this.player.facingLeft = false;
			if ((this.lastMove == 6) && (this.dashReady)) {
				this.player.setState(3);
			} else {
				this.dashReady = true;
				this.lastMove = 6;
				this.player.setState(2);
				this.player.moveBy(2, 0);
				this.rightHeld = true;
			}
		} else if ((keyCode == -1) || (keyCode == '1')) {
			this.player.setState(2);
			this.lastMove = 0;
			this.player.moveBy(0, -2);
			this.upHeld = true;
		} else if ((keyCode == -2) || (keyCode == '7')) {
			this.player.setState(2);
			this.lastMove = 0;
			this.player.moveBy(0, 2);
			this.downHeld = true;
		} else if (keyCode == '3') {
			this.player.setState(7);
			this.lastMove = 0;
		} else if (keyCode == '2') {
			clearKeys();
			if (this.player.hp >= 20) {
				this.player.setState(16);
			}
			this.lastMove = 0;
		} else if (keyCode == '8') {
			this.player.setState(17);
			this.lastMove = 0;
		} else if (keyCode == '9') {
			if (this.hintSeen) {
				clearKeys();
				// The special move level comes from energy / 30: 30 to 59 gives state 8, 60 to 89
				// state 9, and 90 to 119 state 10. Below 30 or at 120 and above, nothing starts.
				switch (this.player.energy / 30) {
				case 1:
					this.player.setState(8);
					break;
				case 2:
					this.player.setState(9);
					break;
				case 3:
					this.player.setState(10);
					break;
				}
				this.lastMove = 0;
			} else {
				MIDlet1.instance.gameScreen.hintSeen = true;
				saveHintSeen();
				MIDlet1.instance.gameScreen.player.healEnergy(100);
				this.dashElapsed = 0L;
			}
		} else if (keyCode == -6) {
			this.menuActive = true;
			this.updating = false;
			this.menuChoice = 0;
			try {
				this.menuArrowImage = Image.createImage("/downArrow2.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.dashElapsed = 0L;
		}
	}

	/**
	 * Releasing one key of a diagonal pair clears the diagonal and that axis but keeps the other
	 * axis held, so movement continues in the remaining direction. Releasing a plain direction
	 * also sets the player's next state to 1.
	 */
	public final void keyReleased(int keyCode) {
		if ((this.upHeld) && (this.leftHeld) && ((keyCode == -1) || (keyCode == -3))) {
			this.upLeftHeld = false;
			if (keyCode == -1) {
				this.upHeld = false;
			} else {
				this.leftHeld = false;
			}
		} else if ((this.upHeld) && (this.rightHeld) && ((keyCode == -1) || (keyCode == -4))) {
			this.upRightHeld = false;
			if (keyCode == -1) {
				this.upHeld = false;
			} else {
				this.rightHeld = false;
			}
		} else if ((this.downHeld) && (this.leftHeld) && ((keyCode == -2) || (keyCode == -3))) {
			this.clearKeys();
			if (keyCode == -2) {
				this.leftHeld = true;
			} else {
				this.downHeld = true;
			}
		} else if ((this.downHeld) && (this.rightHeld) && ((keyCode == -2) || (keyCode == -4))) {
			this.downRightHeld = false;
			if (keyCode == -2) {
				this.downHeld = false;
			} else {
				this.rightHeld = false;
			}
		} else if ((keyCode == -3) || (keyCode == '4')) {
			this.player.nextState = 1;
			this.leftHeld = false;
		} else if ((keyCode == -4) || (keyCode == '5')) {
			this.player.nextState = 1;
			this.rightHeld = false;
		} else if ((keyCode == -1) || (keyCode == '1')) {
			this.player.nextState = 1;
			this.upHeld = false;
		} else if ((keyCode == -2) || (keyCode == '7')) {
			this.player.nextState = 1;
			this.downHeld = false;
		} else if (keyCode == '8') {
			this.player.nextState = 1;
			this.player.effectCount = 0;
		}
	}

	/**
	 * Called once per update. Only one held direction acts, checked in the order shown. Moving
	 * right, up-right or down-right scrolls the world instead of moving the player when
	 * scrollEnabled and scrolling are both set; no other direction scrolls.
	 */
	private void handleMovement() {
		if (this.upLeftHeld) {
			this.player.moveBy(-2, -2);
		} else if (this.upRightHeld) {
			if ((this.scrollEnabled) && (this.scrolling)) {
				this.scrollX -= 1;
				// The ground moves 2 pixels per scroll unit, and active enemies move by the same
				// amount, so they keep their place on the ground while the view advances.
				this.bgOffset1 -= this.scrollSpeed;
				for (int i = 0; i < this.enemies.length; i++) {
					if (this.enemies[i].active) {
						this.enemies[i].x -= this.scrollSpeed;
						this.enemies[i].renderX = this.enemies[i].x;
					}
				}
				// Each copy wraps from -128 back to 128 after the decrement. Because 128 is a
				// multiple of the 2-pixel step, the exact equality is always hit; the two copies,
				// started 128 apart, always tile the screen.
				if (Math.abs(this.bgOffset1) == this.screenWidth) {
					this.bgOffset1 = this.screenWidth;
				}
				this.bgOffset2 -= this.scrollSpeed;
				if (Math.abs(this.bgOffset2) == this.screenWidth) {
					this.bgOffset2 = this.screenWidth;
				}
				// The far strip moves 1 pixel per unit, half the ground speed, and wraps at its
				// own width. paint draws two copies side by side to cover the gap.
				this.bgStripOffset -= 1;
				if (Math.abs(this.bgStripOffset) == this.mapImageB.getWidth()) {
					this.bgStripOffset = 0;
				}
			} else {
				this.player.moveBy(2, -2);
			}
		} else if (this.downRightHeld) {
			if ((this.scrollEnabled) && (this.scrolling)) {
				this.scrollX -= 1;
				this.bgOffset1 -= this.scrollSpeed;
				for (int i = 0; i < this.enemies.length; i++) {
					if (this.enemies[i].active) {
						this.enemies[i].x -= this.scrollSpeed;
						this.enemies[i].renderX = this.enemies[i].x;
					}
				}
				if (Math.abs(this.bgOffset1) == this.screenWidth) {
					this.bgOffset1 = this.screenWidth;
				}
				this.bgOffset2 -= this.scrollSpeed;
				if (Math.abs(this.bgOffset2) == this.screenWidth) {
					this.bgOffset2 = this.screenWidth;
				}
				this.bgStripOffset -= 1;
				if (Math.abs(this.bgStripOffset) == this.mapImageB.getWidth()) {
					this.bgStripOffset = 0;
				}
			} else {
				this.player.moveBy(2, 2);
			}
		} else if (this.downLeftHeld) {
			this.player.moveBy(-2, 2);
		} else if (this.rightHeld) {
			if ((this.scrollEnabled) && (this.scrolling)) {
				this.scrollX -= 1;
				this.bgOffset1 -= this.scrollSpeed;
				for (int i = 0; i < this.enemies.length; i++) {
					if (this.enemies[i].active) {
						this.enemies[i].x -= this.scrollSpeed;
						this.enemies[i].renderX = this.enemies[i].x;
					}
				}
				if (Math.abs(this.bgOffset1) == this.screenWidth) {
					this.bgOffset1 = this.screenWidth;
				}
				this.bgOffset2 -= this.scrollSpeed;
				if (Math.abs(this.bgOffset2) == this.screenWidth) {
					this.bgOffset2 = this.screenWidth;
				}
				this.bgStripOffset -= 1;
				if (Math.abs(this.bgStripOffset) == this.mapImageB.getWidth()) {
					this.bgStripOffset = 0;
				}
			} else {
				this.player.moveBy(2, 0);
			}
		} else if (this.leftHeld) {
			this.player.moveBy(-2, 0);
		} else if (this.upHeld) {
			this.player.moveBy(0, -2);
		} else if (this.downHeld) {
			this.player.moveBy(0, 2);
		}
	}

	/**
	 * The whole physical screen is cleared to white, then the 128x160 game area is filled black,
	 * so everything below is drawn within that fixed area.
	 */
	public final void paint(Graphics g) {
		g.setFont(this.font);
		g.setColor(16777215);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setClip(0, 0, 128, 160);
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		// Non-play screens (loading, story image, intro scroll, ending) are drawn only when
		// nothing of the play scene, pause menu, closing animation or revive prompt is active.
		// Otherwise the play scene is drawn with those overlays.
		if ((!this.updating) && (!this.menuActive) && (!this.introActive) && (!this.gameOverMode)) {
			if (this.loading) {
				g.setColor(0);
				g.fillRect(0, 0, 128, 160);
				g.drawImage(this.startBgImage, (128 - this.startBgImage.getWidth()) / 2,
						(160 - this.startBgImage.getHeight()) / 2 - 20, Graphics.TOP | Graphics.LEFT);
				g.setColor(16777215);
				g.setFont(Font.getDefaultFont());
				g.drawString("\u8bf7\u7b49\u5f85...", 64, 138, Graphics.BOTTOM | Graphics.HCENTER);
				// The boss HP bar images serve as the progress bar, clipped to loadingOffset
				// pixels wide.
				g.drawImage(this.bossHpBarImage, (this.screenWidth - this.bossHpBarImage.getWidth()) / 2, 140, Graphics.TOP | Graphics.LEFT);
				drawFrame(this.bossHpImage, 0, (this.screenWidth - this.bossHpImage.getWidth()) / 2, 141,
						this.loadingOffset, 2, 0, g);
			}

			else if (this.inMovieStage) {
				// The clip limits the centred story image to a band movieHeight pixels tall, so
				// the image opens outward from the middle as run grows it.
				g.setColor(0);
				g.fillRect(0, 0, 128, 160);
				g.setClip(0, this.screenHeight / 2 - this.movieHeight / 2, this.screenWidth, this.movieHeight);
				g.drawImage(this.movieImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
				if (this.textStarted) {
					g.setColor(16777215);
					// A true result means a full two-line page is shown. Reveal pauses until a key
					// press, and the continue arrow blinks: it sits at y 149 on one frame in four
					// and at 147 otherwise.
					if (drawTypewriterText(g, this.charsPerLine, 2, 10,
							80 + this.movieImage.getHeight() / 2 + 2, this.textIndex, 1, this.currentText)) {
						this.textRunning = false;
						this.textDone = true;
						if (!this.textRunning) {
							this.blinkCounter += 1;
							if (this.blinkCounter % 4 == 0) {
								this.blinkCounter = 0;
								drawFrame(this.arrowImage, 0,
										(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 149, 11, 9, 0, g);
							} else {
								drawFrame(this.arrowImage, 0,
										(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 147, 11, 9, 0, g);
							}
						}
					} else {
						this.textRunning = true;
					}
					// Reaching the end of the text also stops the reveal and shows the arrow, even
					// when the last page is not full.
					if (this.textIndex >= this.currentText.length()) {
						this.textRunning = false;
						this.textDone = true;
						this.blinkCounter += 1;
						if (this.blinkCounter % 4 == 0) {
							this.blinkCounter = 0;
							drawFrame(this.arrowImage, 0,
									(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 149, 11, 9, 0, g);
						} else {
							drawFrame(this.arrowImage, 0,
									(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 147, 11, 9, 0, g);
						}
					}
				}
			} else if (this.inIntroScroll) {
				// The intro scene draws the background and the walking hero from heroX, heroY and
				// heroFrame, which run animates, rather than from the player object.
				g.drawImage(this.mapImageB, this.bgStripOffset, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.mapImageA, this.bgOffset1, 63, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.mapImageA, this.bgOffset2, 63, Graphics.TOP | Graphics.LEFT);
				drawFrame(this.shadowImage, 1, this.heroX - 3, this.heroY + 54 - 10, 27, 15, 0, g);
				drawFrame(this.player.playerImage, this.heroFrame, this.heroX, this.heroY, 55, 54, 0, g);
				g.setColor(0);
				// Covers the bottom 32 rows below the playfield.
				g.fillRect(0, 128, 128, 32);
				if ((this.introStarted) && (!this.exitStarted)) {
					g.setColor(0);
					g.fillRect(0, 0, 128, this.curtainHeight);
					g.fillRect(0, 160 - this.curtainHeight, 128, 30);
					g.setColor(16777215);
					// The stage name slides in from the right edge: textOffset 120 puts it at x 8.
					g.drawString(this.stageNames[(this.stage - 1)], 128 - this.textOffset, 10, 0);
					if (this.textStarted) {
						g.setColor(16777215);
						// The intro text shows one line at a time, ending 15 pixels above the
						// bottom of the screen.
						if (drawTypewriterText(g, this.charsPerLine, 1, 10, 145 - this.font.getHeight(),
								this.textIndex, 5, this.currentText)) {
							this.textRunning = false;
							this.textDone = true;
							if (!this.textRunning) {
								this.blinkCounter += 1;
								if (this.blinkCounter % 4 == 0) {
									this.blinkCounter = 0;
									drawFrame(this.arrowImage, 0, (this.screenWidth - this.arrowImage.getWidth()) / 2
											+ 5, 149, 11, 9, 0, g);
								} else {
									drawFrame(this.arrowImage, 0, (this.screenWidth - this.arrowImage.getWidth()) / 2
											+ 5, 147, 11, 9, 0, g);
								}
							}
						} else {
							this.textRunning = true;
						}
						if (this.textIndex >= this.currentText.length()) {
							this.textRunning = false;
							this.textDone = true;
							this.blinkCounter += 1;
							if (this.blinkCounter % 4 == 0) {
								this.blinkCounter = 0;
								drawFrame(this.arrowImage, 0,
										(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 149, 11, 9, 0, g);
							} else {
								drawFrame(this.arrowImage, 0,
										(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 147, 11, 9, 0, g);
							}
						}
					}
				}
				if ((this.exitStarted) && (!this.exitDone)) {
					g.fillRect(0, 0, 128, this.curtainHeight);
					g.fillRect(0, 160 - this.curtainHeight, 128, 30);
					g.setColor(16777215);
					g.drawString(this.stageNames[(this.stage - 1)], 128 - this.textOffset, 10, 0);
				}
			} else if (this.endingMode) {
				g.setColor(0);
				g.fillRect(0, 0, 128, 160);
				g.drawImage(this.endImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				if (this.textStarted) {
					g.setColor(16777215);
					if (drawTypewriterText(g, this.charsPerLine, 2, 10, 80 + this.endImage.getHeight() / 2 + 2,
							this.textIndex, 1, this.currentText)) {
						this.textRunning = false;
						this.textDone = true;
						if (!this.textRunning) {
							this.blinkCounter += 1;
							if (this.blinkCounter % 4 == 0) {
								this.blinkCounter = 0;
								drawFrame(this.arrowImage, 0,
										(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 149, 11, 9, 0, g);
							} else {
								drawFrame(this.arrowImage, 0,
										(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 147, 11, 9, 0, g);
							}
						}
					} else {
						this.textRunning = true;
					}
					if (this.textIndex >= this.currentText.length()) {
						this.textRunning = false;
						this.textDone = true;
						this.blinkCounter += 1;
						if (this.blinkCounter % 4 == 0) {
							this.blinkCounter = 0;
							drawFrame(this.arrowImage, 0,
									(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 149, 11, 9, 0, g);
						} else {
							drawFrame(this.arrowImage, 0,
									(this.screenWidth - this.arrowImage.getWidth()) / 2 + 5, 147, 11, 9, 0, g);
						}
					}
				}
			} else {
				// Fills black when no pre-game sequence is active, for example between the end of
				// the ending text and the title screen.
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 128, 160);
			// Two strip copies placed one image width apart cover the screen while bgStripOffset
			// wraps.
			g.drawImage(this.mapImageB, this.bgStripOffset, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.mapImageB, this.bgStripOffset + this.mapImageB.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.mapImageA, this.bgOffset1, this.mapImageB.getHeight(), Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.mapImageA, this.bgOffset2, this.mapImageB.getHeight(), Graphics.TOP | Graphics.LEFT);
			// Enemies are drawn in the depth order set by updateGame's sort, and the player is
			// slotted in before the first enemy standing lower. If no enemy overlaps the player,
			// the player is drawn last, on top.
			for (int i = 0; i < this.enemies.length; i++) {
				if ((this.overlapIndex == i) && (this.overlapping)) {
					this.player.paint(g);
				}
				this.enemies[i].draw(g);
			}
			if (!this.overlapping) {
				this.player.paint(g);
			}
			g.setColor(0);
			g.fillRect(0, 128, 128, 32);
			g.drawImage(this.hpBarImage, 0, 1, Graphics.TOP | Graphics.LEFT);
			// The HP bar is drawn by clipping hpImage to hpBarFill pixels; 81 is the full width
			// set when loading.
			g.setClip(32, 17, this.hpBarFill, 2);
			g.drawImage(this.hpImage, 32, 17, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			// The second bar draws the same hpImage at y 17, but only rows 22 to 24 show through
			// the clip, comboBarFill pixels wide.
			g.setClip(32, 22, this.comboBarFill, 3);
			g.drawImage(this.hpImage, 32, 17, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.setColor(16777215);
			g.drawString(String.valueOf(this.player.exp), 63, 2, Graphics.TOP | Graphics.LEFT);
			if (this.showCombo) {
				g.setColor(16777215);
				g.drawString(String.valueOf(this.player.comboCount), this.comboCountX, 40, Graphics.TOP | Graphics.LEFT);
				g.setColor(15597568);
				g.drawString("\u8fde\u51fb", this.comboLabelX, 40, Graphics.TOP | Graphics.LEFT);
			}
			// The boss HP bar appears from column 67 on, just before the final area that begins at
			// 69.
			if (this.mapStartCol >= 67) {
				g.drawImage(this.bossHpBarImage, this.screenWidth / 2, this.screenHeight - 20 - 32, Graphics.TOP | Graphics.HCENTER);
				drawFrame(this.bossHpImage, 0, (this.screenWidth - this.bossHpImage.getWidth()) / 2,
						this.screenHeight - 19 - 32, this.bossHpWidth, 2, 0, g);
			}
			if (this.showBanner) {
				this.flashTimer += this.frameDelay;
				// flashTimer / 40 % 6 selects six 40 ms slots per cycle, and the flag shows in the
				// first two. With the 40 ms delay, that is 2 frames shown and 4 hidden, repeating
				// until 2000 ms of frames have passed.
				if (this.flashTimer / 40 % 6 <= 1) {
					drawFrame(this.flagImage, 0, this.screenWidth - 40, 30, 18, 7, 0, g);
				}
				if (this.flashTimer >= 2000) {
					this.showBanner = false;
					this.flashTimer = 0;
				}
			}
			if (this.levelEnding) {
				if (!this.fadeComplete) {
					g.fillRect(0, 0, this.screenWidth, this.curtainHeight);
					g.fillRect(0, this.screenHeight - this.curtainHeight, this.screenWidth, this.curtainHeight);
				} else {
					// After the fade, the stage is advanced here in paint. The stage saved is the
					// next one to play. After stage 4 it wraps to 1 and the ending text starts;
					// otherwise run's loader is restarted for the next stage.
					this.stage += 1;
					if (this.stage == 5) {
						this.stage = 1;
						saveProgress();
						this.updating = false;
						this.levelEnding = false;
						this.curtainHeight = 0;
						this.firstRun = false;
						this.endingMode = true;
						this.currentText = this.storyTexts[1];
						this.textIndex = 1;
						this.movieHeight = 0;
						this.textRunning = true;
						// Releasing images also drops the enemy pool. updating is already false,
						// so the play scene is not drawn again before returnToTitle.
						releaseImages();
						try {
							this.arrowImage = loadImage("/downArrow.png");
							this.endImage = loadImage("/end.png");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						saveProgress();
						this.updating = false;
						this.loading = true;
						this.levelEnding = false;
						this.curtainHeight = 0;
						this.firstRun = false;
						this.levelLoading = true;
						this.loadStep = 0;
						// Blanks the frame so the finished level is not shown during the handoff
						// to the loader.
						g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					}
				}
			}
			// The help page replaces the whole play scene while shown: a title, an accent bar, and
			// the scrollable help list.
			if (!this.helpHidden) {
				g.setColor(0);
				g.fillRect(0, 0, 128, 160);
				g.setColor(16777215);
				g.drawString("\u64cd\u4f5c\u5e2e\u52a9", 64, 10, Graphics.TOP | Graphics.HCENTER);
				g.setColor(14492160);
				g.fillRect(10, 20 + this.font.getHeight(), 108, 5);
				g.setColor(16777215);
				drawScrollList(10, 35 + this.font.getHeight(), this.helpScroll, 108, this.helpViewHeight, 3,
						this.helpLines, this.font, g, true);
				return;
			}
			// The pause menu shows the current label between two arrow frames from menuArrowImage.
			if (this.menuActive) {
				g.setColor(16755234);
				g.drawString(this.menuLabels[this.menuChoice], this.screenWidth / 2,
						this.screenHeight / 3 * 2, Graphics.TOP | Graphics.HCENTER);
				drawFrame(this.menuArrowImage, 1, this.screenWidth / 2 - 26,
						this.screenHeight / 3 * 2 + this.font.getHeight() / 2 - 5, 6, 12, 0, g);
				drawFrame(this.menuArrowImage, 0, this.screenWidth / 2 + 20,
						this.screenHeight / 3 * 2 + this.font.getHeight() / 2 - 5, 6, 12, 0, g);
			} else {
				if (this.gameOverMode) {
					g.setColor(16777215);
					g.drawString("\u662f\u5426\u539f\u5730\u590d\u6d3b", 64, 80 - this.font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
					g.drawString("\u662f", 0, 158, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString("\u5426", 128, 158, Graphics.BOTTOM | Graphics.RIGHT);
					return;
				}
				// Closing animation: each paint adds frameDelay. Between 1000 and 1500 ms and
				// between 4000 and 5500 ms the bars grow by 3 pixels per paint. The image appears
				// from 1500 ms, and after 6000 ms control goes back to the title.
				if (this.introActive) {
					this.introTimer += this.frameDelay;
					if (this.introTimer <= 6000) {
						if (((this.introTimer >= 1000) && (this.introTimer <= 1500))
								|| ((this.introTimer >= 4000) && (this.introTimer <= 5500))) {
							this.introBarHeight += 1;
						}
						if (this.introTimer >= 1500) {
							g.drawImage(this.titleEndImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
						}
						g.setColor(0);
						g.fillRect(0, 0, this.screenWidth, this.introBarHeight * 3);
						g.fillRect(0, this.screenHeight - this.introBarHeight * 3, this.screenWidth,
								this.introBarHeight * 3);
						return;
					}
					this.introTimer = 0;
					this.titleEndImage = null;
					returnToTitle();
					this.introActive = false;
					this.loading = true;
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					return;
				}
				// Until '9' has been pressed once, a scrolling hint runs along the bottom band
				// during play.
				if ((this.updating) && (!this.hintSeen)) {
					g.setColor(16777215);
					drawMarquee(0, 130, 128, 130, 145 - this.font.getHeight() / 2, 3,
							"\u63099\u952e\u4f7f\u7528\u5fc5\u6740\u6280-\u72c2\u5200\u4e71\u821e", this.font, g);
				}
			}
		}
	}

	/**
	 * Draws one cell of a sprite sheet by clipping to the cell and offsetting the whole sheet. For
	 * example, frame 2 with a width of 55 draws the sheet at fx - 110. The clip is then reset to
	 * the old origin at full screen size, not to the caller's original size.
	 */
	public final void drawFrame(Image image, int frame, int fx, int fy, int fw, int fh, int row, Graphics g) {
		int originX = g.getClipX();
		int originY = g.getClipY();

		g.setClip(fx, fy, fw, fh);
		g.drawImage(image, fx - frame * fw, fy - row * fh, Graphics.TOP | Graphics.LEFT);

		g.setClip(originX, originY, this.screenWidth, this.screenHeight);
	}

	/**
	 * Mirroring the sheet reverses the column order, so frame f sits at column cols - 1 - f. For a
	 * 220-pixel sheet with 55-pixel cells, cols is 4, and frame 1 is drawn from px = fx - 2 * 55 =
	 * fx - 110.
	 */
	public final void drawFrameFlipped(Image image, int frame, int fx, int fy, int fw, int fh, int row,
			Graphics g) {
		int originX = g.getClipX();
		int originY = g.getClipY();

		int px = fx - ((image.getWidth() / fw - 1) * fw - frame * fw);
		int py = fy - row * fh;

		g.setClip(fx, fy, fw, fh);
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, px, py, Graphics.TOP | Graphics.LEFT);

		g.setClip(originX, originY, this.screenWidth, this.screenHeight);
	}

	/**
	 * The store exists with data only when record 1 can be read; any exception, including a
	 * missing store, counts as no save.
	 */
	private static boolean hasSaveData() {
		try {
			RecordStore rs = RecordStore.openRecordStore("pshjj", false);
			rs.getRecord(1);
			rs.closeRecordStore();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Adds four records in order, so a new store gets ids 1 to 4: stage 1, level 0, experience 0
	 * and hint flag false. Resetting the buffer between writes keeps one value per record.
	 */
	private static void createSaveData() {
		try {
			RecordStore rs = RecordStore.openRecordStore("pshjj", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(1);
			byte[] data = baos.toByteArray();
			baos.flush();
			baos.reset();
			rs.addRecord(data, 0, data.length);

			dos.writeInt(0);
			data = baos.toByteArray();
			baos.flush();
			baos.reset();
			rs.addRecord(data, 0, data.length);

			dos.writeInt(0);
			data = baos.toByteArray();
			baos.flush();
			baos.reset();
			rs.addRecord(data, 0, data.length);

			dos.writeBoolean(false);
			data = baos.toByteArray();
			baos.flush();
			baos.reset();
			rs.addRecord(data, 0, data.length);

			rs.closeRecordStore();
			baos.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites records 1 to 3 with stage, level and experience. The buffer is reset after each
	 * record so each record holds a single 4-byte int.
	 */
	private void saveProgress() {
		try {
			RecordStore rs = RecordStore.openRecordStore("pshjj", false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(this.stage);
			byte[] data = baos.toByteArray();
			rs.setRecord(1, data, 0, data.length);
			baos.reset();
			dos.flush();

			dos.writeInt(this.player.level);
			data = baos.toByteArray();
			rs.setRecord(2, data, 0, data.length);
			baos.reset();
			dos.flush();

			dos.writeInt(this.player.exp);
			data = baos.toByteArray();
			rs.setRecord(3, data, 0, data.length);

			rs.closeRecordStore();
			baos.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes true into record 4; createSaveData made sure that record exists.
	 */
	private static void saveHintSeen() {
		try {
			RecordStore rs = RecordStore.openRecordStore("pshjj", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(true);
			byte[] data = baos.toByteArray();
			rs.setRecord(4, data, 0, data.length);
			rs.closeRecordStore();
			baos.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure reading record 4 returns false, so the hint is shown again.
	 */
	private static boolean loadHintSeen() {
		boolean enabled = false;
		try {
			RecordStore rs = RecordStore.openRecordStore("pshjj", true);
			byte[] data = rs.getRecord(4);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			enabled = dis.readBoolean();
			rs.closeRecordStore();
			bais.close();
			dis.close();
		} catch (Exception ex) {
		}
		return enabled;
	}

	/**
	 * Returns 0 when the record is missing or unreadable, so a failed load gives level 0 or
	 * experience 0.
	 */
	public static int loadRecordInt(int id) {
		int value = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore("pshjj", true);
			byte[] data = rs.getRecord(id);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			value = dis.readInt();
			rs.closeRecordStore();
			bais.close();
			dis.close();
		} catch (Exception ex) {
		}
		return value;
	}

	/**
	 * Frame 100 draws nothing. Flipped frames use DirectGraphics' horizontal flip with the same
	 * reversed-column offset as drawFrameFlipped. Only one row of cells is supported.
	 */
	public final void drawFrameDirect(Image image, int frame, int fx, int fy, int fw, int fh, Graphics g,
			boolean flip) {
		if (frame == 100) {
			return;
		}

		int originX = g.getClipX();
		int originY = g.getClipY();

		g.setClip(fx, fy, fw, fh);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		int px = fx - ((image.getWidth() / fw - 1) * fw - frame * fw);
		int py = fy;

		if (flip) {
			dg.drawImage(image, px, py, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
		} else {
			g.drawImage(image, fx - frame * fw, py, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(originX, originY, this.screenWidth, this.screenHeight);
	}

	/**
	 * Reveals text page by page and returns true only when visibleCount is an exact multiple of
	 * the page size. At that point the full page is drawn. For example, with 9 characters per line
	 * and 2 lines, 13 shows 9 characters plus 4, 18 shows a full page, and 20 starts a new page
	 * with 2 characters.
	 */
	private boolean drawTypewriterText(Graphics g, int charsPerLine, int linesPerPage, int x, int y,
			int visibleCount, int lineSpacing, String text) {
		boolean done = false;
		try {
			if (visibleCount % (charsPerLine * linesPerPage) == 0) {
				done = true;
				// block is the page end rounded down to whole lines, and each line is drawn from
				// its start going back from there.
				int block = visibleCount / charsPerLine * charsPerLine;

				for (int line = 0; line < linesPerPage; line++) {
					int start = block - charsPerLine * (linesPerPage - line);
					g.drawSubstring(text, start, charsPerLine, x,
							y + line * (lineSpacing + this.font.getHeight()),
							Graphics.TOP | Graphics.LEFT);
				}
				return done;
			}

			// The current line number within the page decides how many earlier full lines are
			// redrawn above the partial one. Cases exist for up to 3 lines per page.
			switch (visibleCount / charsPerLine % linesPerPage) {
			case 0:
				g.drawSubstring(text, visibleCount / charsPerLine * charsPerLine, visibleCount % charsPerLine, x, y,
						Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				g.drawSubstring(text, visibleCount / charsPerLine * charsPerLine - charsPerLine, charsPerLine, x, y,
						Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(text, visibleCount / charsPerLine * charsPerLine, visibleCount % charsPerLine, x,
						y + lineSpacing + this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawSubstring(text, visibleCount / charsPerLine * charsPerLine - charsPerLine * 2, charsPerLine, x,
						y, Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(text, visibleCount / charsPerLine * charsPerLine - charsPerLine, charsPerLine, x,
						y + lineSpacing + this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawSubstring(text, visibleCount / charsPerLine * charsPerLine, visibleCount % charsPerLine, x,
						y + (lineSpacing + this.font.getHeight()) * 2, Graphics.TOP | Graphics.LEFT);
			}
		} catch (StringIndexOutOfBoundsException e) {
			// Drawing past the end of the text throws, for example on a short final line. The
			// exception is caught and a message is logged, so that frame simply draws less.
			System.out.println("\u6309\u952e\u8fc7\u5feb");
		}
		return done;
	}

	/**
	 * Draws the text clipped to the band, then moves it left by step. Once the whole text width
	 * has passed the clip's left edge, it restarts at the right edge, clipX + clipW.
	 */
	private void drawMarquee(int clipX, int clipY, int clipW, int clipH, int y, int step, String text,
			Font font, Graphics g) {
		g.setClip(clipX, clipY, clipW, clipH);
		g.drawString(text, this.marqueeX, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 160);
		this.marqueeX = ((this.marqueeX - step > clipX
				- font.charsWidth(text.toCharArray(), 0, text.length())) ? this.marqueeX - step
						: clipX + clipW);
	}

	/**
	 * Draws a plain list when all lines fit. Otherwise it draws the lines from scrollOffset inside
	 * a clip, with a proportional scrollbar. With clipEnabled false, the list is always drawn
	 * unclipped.
	 */
	private static void drawScrollList(int x, int y, int scrollOffset, int width, int visibleHeight,
			int padding, String[] items, Font font, Graphics g, boolean clipEnabled) {
		// The view must be taller than one line plus its padding; otherwise nothing is drawn.
		if (visibleHeight <= font.getHeight() + padding) {
			System.out.println("heigth\u5e94\u81f3\u5c11\u5927\u4e8e" + (font.getHeight() + padding));
			return;
		}

		if (clipEnabled) {
			if (items.length * (font.getHeight() + padding) <= visibleHeight) {
				for (int i = 0; i < items.length; i++) {
					g.drawString(items[i], x, y + i * (font.getHeight() + padding), Graphics.TOP | Graphics.LEFT);
				}
			} else {
				int totalHeight = items.length * (font.getHeight() + padding);
				// Bar height is visible² / total. For example, a 103-pixel view over 150 pixels of
				// lines gives a 70-pixel bar. Its top moves down as scrollOffset drops below y.
				int scrollbarHeight = visibleHeight * visibleHeight / totalHeight;
				int scrollbarY = y + visibleHeight * (y - scrollOffset) / totalHeight;

				g.setClip(x, y, width, visibleHeight);
				for (int i = 0; i < items.length; i++) {
					g.drawString(items[i], x, scrollOffset + i * (font.getHeight() + padding), Graphics.TOP | Graphics.LEFT);
				}

				g.setColor(0);
				g.fillRect(x + width - 5, y, 4, visibleHeight - 1);
				g.setColor(16777215);
				g.drawRect(x + width - 5, y, 4, visibleHeight - 1);
				g.fillRect(x + width - 5, scrollbarY, 4, scrollbarHeight);

				g.setClip(0, 0, 128, 160);
			}
		} else {
			for (int i = 0; i < items.length; i++) {
				g.drawString(items[i], x, y + i * (font.getHeight() + padding), Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Greedy wrap character by character. A null text gives null, a width of 0 becomes 100, and a
	 * null font becomes the default.
	 */
	private static String[] wrapText(int lineWidth, String text, Font font) {
		if (text == null) {
			return null;
		}
		if (lineWidth == 0) {
			lineWidth = 100;
		}
		if (font == null) {
			font = Font.getDefaultFont();
		}

		Vector lines = new Vector();
		int index = 0;
		StringBuffer buffer = null;

		while (index < text.length()) {
			if (buffer == null) {
				buffer = new StringBuffer();
			}

			buffer.append(text.charAt(index));

			// If the line is still narrower than lineWidth, the next character is taken; the final
			// partial line is emitted once the text ends.
			if (font.charsWidth(buffer.toString().toCharArray(), 0, buffer.toString().length()) < lineWidth) {
				index++;
				if (index == text.length()) {
					lines.addElement(buffer);
					buffer = null;
				}
			} else {
				// The character that overflowed is removed and index is not advanced, so that
				// character starts the next line.
				buffer.deleteCharAt(buffer.length() - 1);
				lines.addElement(buffer);
				buffer = null;
			}
		}

		String[] result = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			result[i] = lines.elementAt(i).toString();
		}
		return result;
	}

	/**
	 * Down keys (-2, '8') move the list up 5 pixels, but no further than the top minus the
	 * overflow. Up keys (-1, '2') move it back, no higher than the list top.
	 */
	private void scrollHelp(int keyCode) {
		switch (keyCode) {
		case -2:
		case '8':
			// Scrolls only when the lines are taller than the view. For example, with a 47-pixel
			// top, 150 pixels of lines and a 103-pixel view, the lowest value is 47 - 47 = 0.
			if (this.helpLines.length * (this.font.getHeight() + 3) > this.helpViewHeight)
				this.helpScroll = (this.helpScroll - 5 <= 35 + this.font.getHeight() - (this.helpLines.length
						* (this.font.getHeight() + 3) - this.helpViewHeight))
								? 35 + this.font.getHeight() - (this.helpLines.length
										* (this.font.getHeight() + 3) - this.helpViewHeight)
								: this.helpScroll - 5;
			break;
		case -1:
		case '2':
			this.helpScroll = (this.helpScroll + 5 >= 35 + this.font.getHeight() ? 35 + this.font.getHeight()
					: this.helpScroll + 5);
		}
		// Repaints at once so the new scroll position shows even though updates are paused while
		// the menu is open.
		repaint();
	}
}
