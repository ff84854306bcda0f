/*
 * Draws and drives a game's front end on a fixed 128x160 canvas: a logo splash, an animated title
 * sequence, a five-item menu, and scrolling help and about text pages. A background thread started
 * by the constructor ticks every 50 ms, calling updateState to advance the state machine held in
 * screen and scene, then requesting a repaint; paint dispatches on the same screen value, and both
 * methods share the object lock. Key events switch screens, move the menu cursor or help page, or
 * set lastKey for per-tick scrolling. The sound flag is kept in a record store, and static helpers
 * clip rectangles out of sprite sheets.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends Canvas implements Runnable {
   private int frameCount = 0; // 用于计数帧数
    private int introFrameLimit = 70; // 介绍界面的帧数上限
    public boolean soundOn;
    private Image heroImage;
    /**
     * Y of the sliding strip drawn in scene 5; nothing in this class changes it, so it stays 0.
     */
    private int slideX;
    /**
     * Bar fill that scenes 10, 12 and 14 raise in steps of 5 toward progressTargets[2], [3] and
     * [4].
     */
    private int barProgress;
    /**
     * Tick counter for the blinking start hint in scene 16; beginFadeOut resets it when scene 17
     * starts.
     */
    private int pressKeyTimer;
    /**
     * Menu panel size, set once in resetState from the frame and label sprite sizes;
     * drawMenuScreen and the scene 17 reveal both read it.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelRevealX;
    private Font font = Font.getDefaultFont();
    /**
     * Top-level mode read by paint, updateState, keyPressed and keyReleased: 0 logo splash, 1
     * title animation, 2 menu, 3 help pages, 4 about page.
     */
    private int screen;
    /**
     * Step of the title animation while screen is 1; updateStartScreen moves it along one step per
     * tick and drawStartScreen picks what to draw from it.
     */
    private int scene;
    /**
     * Selected menu entry, 0 to 4; it also picks the cell of the five-cell label strip in
     * fontImage.
     */
    private int menuIndex;
    /**
     * Starts at 53 and drops by 8 per tick in scene 8; reaching 0 moves the animation on to scene
     * 10.
     */
    private int curtainY;
    private boolean showStartHint;
    private int panelRevealY;
    private Image bgImage;
    private Image logoImage;
    private Image frameImage;
    private Image fontImage;
    private Image arrowImage;
    /**
     * Which of the three help texts is shown on screen 3; it also picks the title from menuTitles.
     */
    private int textIndex;
    /**
     * Current text split into lines by wrapText; paint and updateScroll read it on screens 3 and
     * 4.
     */
    private String[] wrappedLines;
    /**
     * Y at which the first text line is drawn; 35 + font height is the top position, and smaller
     * values scroll the text up.
     */
    private int scrollOffset;
    /**
     * Key held on screen 3, read by updateScroll each tick; keyReleased sets it to 1000, which
     * matches no scroll case, so scrolling stops.
     */
    private int lastKey;
    /**
     * Gap between a label and its side arrows; the tick cycles it 5, 6, ... 10, 5 to make the
     * arrows bounce.
     */
    private int arrowOffset;
    private Image wipeImageTop;
    private Image wipeImageBottom;
    private Image heroPose4;
    private Image heroPose5;
    private Image heroPose6;
    public  int wipeX = 0; // 初始横切位置为0
    public  long startTime; // 存储开始时间的时间戳（毫秒）
    /**
     * Three (x, y) pairs for hero drawing; even indexes are x and odd indexes are y, and drawing
     * uses pairs 0 and 4.
     */
    private final int[] heroOrigin;
    /**
     * Only indexes 2, 3 and 4 are read, as the stop values 17, 38 and 57 for barProgress.
     */
    private final int[] progressTargets;
    /**
     * Only its length (5) is read, as the number of menu entries for wrap-around in handleMenuKey.
     */
    private int[] menuItemYs;
    /**
     * Height of the text viewport below the title and divider; with text starting at 35 + font
     * height, the viewport always ends at y = 150 whatever the font height.
     */
    private final int scrollAreaHeight;
     private final String[] menuTitles;
    private final String[] menuTexts;


    /**
     * Reads the sound flag from record 1 of the "SM" store; an empty store leaves soundOn at its
     * default false, and any exception is printed and ignored.
     */
    private void loadSettings() {
        // 获取Record Store中的设置信息
        try {
            RecordStore recordStore = RecordStore.openRecordStore("SM", true);

            
            // 读取设置信息并设置相应的变量值
            if (recordStore.getNumRecords() > 0) {
                // Record 1 holds a single boolean, written by saveSettings with writeBoolean.
                byte[] settingsData = recordStore.getRecord(1); // 第一个记录（索引为1）
                ByteArrayInputStream settingsDataInputStream = new ByteArrayInputStream(settingsData);
                DataInputStream dataInputStream = new DataInputStream(settingsDataInputStream);
                // 读取设置信息                
                soundOn = dataInputStream.readBoolean();

               
                dataInputStream.close();
                settingsDataInputStream.close();

            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes soundOn as one boolean into the "SM" store; it overwrites record 1 when the store has
     * records and adds a record otherwise, so a new store gets its first record, ID 1.
     */
    public final void saveSettings() {
       
        
        // 保存设置信息到Record Store
        try {
            RecordStore recordStore = RecordStore.openRecordStore("SM", true);
         
            ByteArrayOutputStream settingsDataOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(settingsDataOutputStream);
           
                dataOutputStream.writeBoolean(soundOn);
          

       
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, settingsDataOutputStream.toByteArray(), 0, settingsDataOutputStream.toByteArray().length); // 使用第一个记录（索引为1）存储设置信息
            } else {
                recordStore.addRecord(settingsDataOutputStream.toByteArray(), 0, settingsDataOutputStream.toByteArray().length); // 创建第一个记录并存储设置信息
            }


            recordStore.closeRecordStore();
            settingsDataOutputStream.close();
            settingsDataOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    
/**
 * Order matters: resetState reads the size of frameImage and fontImage, so loadMenuImages must run
 * before it.
 */
private void initGame(boolean showSplash) {
		loadLogoImages();
                 loadMenuImages();
		resetState(showSplash);
	}

    /**
     * Keeps logo0 for the splash; logo1 is loaded and its result discarded, and a load failure is
     * only printed.
     */
    private void loadLogoImages() {
		try {
                      logoImage= Image.createImage("/logo0.png");
                      Image.createImage("/logo1.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Loads the title background, the hero sprite, the nine-slice panel frame, the five-cell menu
     * label strip and the two-half arrow sprite used by the menu and help screens.
     */
    private void loadMenuImages() {
        try {
       
            Image.createImage("/startBgFont.png");
            this.bgImage = Image.createImage("/startImageBg.png");
                    // 加载图片
            heroImage = Image.createImage("/hero3.png");
            frameImage = Image.createImage("/frame.png");
            fontImage = Image.createImage("/mfont.png");
            arrowImage = Image.createImage("/downArrow2.png");
	} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * With showSplash true it prepares the splash and title sequence; with false it runs the same
     * setup, then jumps straight to the menu and loads the title overlay itself, because
     * drawMenuScreen draws wipeImageTop and drawStartScreen, which normally loads it, is skipped.
     */
    private void resetState(boolean showSplash) {
        if (showSplash) {
            this.screen = 0; 
	    this.curtainY = 53;

            
                    System.currentTimeMillis();
            // 初始化
            this.panelWidth = this.frameImage.getWidth() / 3 * 2 + this.fontImage.getWidth() / 5 * 2;
            this.panelHeight = this.frameImage.getHeight() / 3 * 2 + this.fontImage.getHeight();
            // Both reveal values start below panelWidth and grow in scene 17 until they reach it,
            // which is what ends the title sequence.
            this.panelRevealX = this.frameImage.getHeight() / 3 * 2;
            this.panelRevealY = 0;
            this.showStartHint = false;
            this.textIndex = 0;
            this.font = Font.getDefaultFont();
            this.wrappedLines = null;
            this.arrowOffset = 5;
        } else {
            resetState(true);
            this.screen = 2; // 直接进入菜单
            try {
                this.wipeImageTop = Image.createImage("/startBgFont0.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.menuIndex = 0; // 用于菜单项高亮
    }

    /**
     * Fills the final arrays before use, loads the saved sound flag, switches to full screen,
     * loads images and state, and only then starts the tick thread so it never sees a half-built
     * object.
     */
    public GameCanvas2(boolean showSplash) {
        menuTitles = new String[] {
            "游戏简介",
            "游戏说明",
            "操作说明"
        };
        menuTexts = new String[] {
            "《狂刀诀》之事十五年后，冷潇鸣路过莒县看到一张黄帮上面写着“三侠镇突然出现一帮恶徒，闹得伞下镇民不了声，当地官员用重金聘请各路英雄来驱赶这帮恶徒”，冷潇鸣看罢决定重出江湖，主持正义。当冷潇鸣深入调查这件事的时候，却发现似乎其中另有隐情……",      
            "游戏中采用左上图的主角图像边的红色长条是玩家的体力，体力为0游戏结束，可以依靠游戏中获得的面包来补充。体力槽下的是蓝色的气力槽，代表玩家所储存的气力，不同气力阶段释放的必杀技种类不同，气力可以依靠游戏中有效连击或获得的蓝瓶来补充。",
            "导航上下左右，数字1457键，控制角色的上左右下移动导航中键，数字6，控制角色攻击，快速按下三次攻击键能施展出三连斩；连续按下面对方向的方向键两次，能够冲刺，冲刺中按下6键能施展出冲刺斩；3键施展翔天斩；9键施展必杀技；2键施展圣灵护体；8键施展格挡。",
        };
         
                    
                    this.heroOrigin = new int[]{68, 0, 68, 0, 68, 0};
                    this.progressTargets = new int[]{12, 9, 17, 38, 57};
                    this.menuItemYs = new int[]{181,198,215,232,249};// 菜单项的Y位置
                    // 160 minus a 45-pixel gap and one font line; with a 12-pixel font this is 103
                    // pixels of text viewport.
                    this.scrollAreaHeight = 160 - (45 + this.font.getHeight());                    
                    loadSettings();
                     //设置画面全屏尺寸
                    setFullScreenMode(true);
                    initGame(showSplash);// 加载图片并初始化状态
                    new Thread(this).start();
                       
	}



    
    /**
     * Every screen is laid out for 128x160 with x = 64 as the centre; the full-screen clip is set
     * first because the drawing helpers leave their own clips.
     */
    public final synchronized void paint(Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setClip(0, 0, 128, 160);

       
        switch (screen) {
            case 0:
            	drawSplash(graphics);
                break;
            case 1:
            	drawStartScreen(graphics);
                break;
            case 2:
            	drawMenuScreen(graphics);
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.setColor(16777215);
                // The page title is centred at y = 10, and the arrow halves are placed just
                // outside its measured width, pushed out by arrowOffset.
                graphics.drawString(this.menuTitles[this.textIndex], 64, 10, Graphics.TOP | Graphics.HCENTER);
                // The right half of the arrow sprite goes left of the title and the left half goes
                // right of it, each vertically centred on the title line.
                drawImageClipped(64 - textWidth(this.menuTitles[this.textIndex], this.font) / 2 - this.arrowImage.getWidth() / 2 - this.arrowOffset, 10 + this.font.getHeight() / 2 - this.arrowImage.getHeight() / 2, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), this.arrowImage.getWidth() / 2, 0, this.arrowImage, graphics);
                drawImageClipped(64 + textWidth(this.menuTitles[this.textIndex], this.font) / 2 + this.arrowOffset, 10 + this.font.getHeight() / 2 - this.arrowImage.getHeight() / 2, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), 0, 0, this.arrowImage, graphics);
                graphics.setColor(14492160);
                // Divider bar below the title; the text starts 10 pixels under it at 35 + font
                // height.
                graphics.fillRect(10, 20 + this.font.getHeight(), 108, 5);
                graphics.setColor(16777215);
                // Width 108 includes the 5-pixel scroll bar column at the right edge, which is why
                // the text is wrapped to 103.
                drawTextList(10, 35 + this.font.getHeight(), this.scrollOffset, 108, this.scrollAreaHeight, 5, this.wrappedLines, this.font, graphics, true);
                break;
            // About page: fixed title and the same divider and text layout as the help pages, with
            // no arrows because there is only one page.
            case 4:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 128, 160);
                graphics.setColor(16777215);
                graphics.drawString("游戏关于", 64, 10, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(14492160);
                graphics.fillRect(10, 20  + this.font.getHeight(), 108, 5);
                graphics.setColor(16777215);
                drawTextList(10, 35  + this.font.getHeight(), this.scrollOffset, 108, this.scrollAreaHeight, 5, this.wrappedLines, this.font, graphics, true);
                break;
        }
    }

    /**
     * Counts paints rather than time: after 70 calls the splash hands over to the title screen,
     * about 3.5 s if each 50 ms tick gives one paint.
     */
    private void drawSplash(Graphics graphics) {

        
        graphics.setColor(0xFFFFFF); // 使用白色填充整个画布
        graphics.setClip(0, 0, 128, 160);
        graphics.fillRect(0, 0, 128, 160);

    
        frameCount++; // 每次绘制时增加帧数
        
        if (frameCount < introFrameLimit) {
            // 绘制介绍界面元素
            graphics.drawImage(logoImage, 128 / 2, 160 / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
              screen = 1;
        }

    }

    /**
     * Loads the overlay and pose images on first use, draws the background, then the hero in the
     * form chosen by scene, then the title wipe and the scene 14 to 16 poses on top.
     */
    private void drawStartScreen(Graphics graphics) {
        if (this.wipeImageTop == null) {
            try {
                this.wipeImageTop = Image.createImage("/startBgFont0.png");
                this.wipeImageBottom = Image.createImage("/startBgFont1.png");
                this.heroPose4 = Image.createImage("/hero4.png");
                this.heroPose5 = Image.createImage("/hero5.png");
                this.heroPose6 = Image.createImage("/hero6.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        graphics.drawImage(this.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        switch (this.scene) {        
            case 1:
            case 3:
                 System.out.println("case 1: case 3:");
                // Column stripes: only every fifth 1-pixel column of the hero image is drawn, at
                // the first origin pair.
                drawTiledRow(this.heroOrigin[0], this.heroOrigin[1], 5, this.heroImage, graphics, true);
                break;

            case 2:
                  System.out.println("case 2:");
                graphics.drawImage(this.heroImage, this.heroOrigin[0], this.heroOrigin[1], Graphics.TOP | Graphics.LEFT);
                break;

            case 5:
                   System.out.println("case 5:");
                // Row stripes: every fifth 1-pixel row of the hero image, at x = slideX and y = 0.
                drawTiledRow(this.slideX, 0, 5, this.heroImage, graphics, false);
                break;

            case 6:
                  System.out.println("case 6:");
                drawTiledRow(this.heroOrigin[4], this.heroOrigin[5], 5, this.heroImage, graphics, true);
                break;

           
            case 7:
            case 8:
                  System.out.println("case 7: case 8:");
                graphics.drawImage(this.heroImage, this.heroOrigin[4], this.heroOrigin[5], Graphics.TOP | Graphics.LEFT);
                break;

            case 9:
                  System.out.println("case 9:");
                graphics.drawImage(this.heroImage, this.heroOrigin[4], this.heroOrigin[5], Graphics.TOP | Graphics.LEFT);
                break;

            case 10:
            case 11:
                  System.out.println("case 10: case 11:");
                graphics.drawImage(this.heroImage, this.heroOrigin[4], this.heroOrigin[5], Graphics.TOP | Graphics.LEFT);
                break;

            case 12:
            case 13:
                  System.out.println("case 12: case 13:");
                graphics.drawImage(this.heroImage, this.heroOrigin[4], this.heroOrigin[5], Graphics.TOP | Graphics.LEFT);
                break;

            case 14:
            case 15:                
                  System.out.println("case 14: case 15:");
                graphics.drawImage(this.heroImage, this.heroOrigin[4], this.heroOrigin[5], Graphics.TOP | Graphics.LEFT);
                break;

            case 16:
                  System.out.println("case 16:");                
                graphics.drawImage(this.heroImage, this.heroOrigin[4], this.heroOrigin[5], Graphics.TOP | Graphics.LEFT);

                // showStartHint is toggled by updateStartScreen, so the prompt blinks while
                // waiting for a key.
                if (this.showStartHint) {                    
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("按任意键开始", 64, 120, Graphics.TOP | Graphics.HCENTER);
                }
                break;

            case 17:             
                 System.out.println("case 17:");
                 graphics.drawImage(this.heroImage, this.heroOrigin[4], this.heroOrigin[5], Graphics.TOP | Graphics.LEFT);            
     
                graphics.setClip(0, 0, 128, 160);
                break;
        }

      
        // The hero is also drawn flush against the right screen edge every frame, in whatever
        // scene.
        graphics.drawImage(this.heroImage, 128 - this.heroImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

       
    // Clip height grows with wipeX, so the title overlay in the left 35 columns is revealed
    // downward, 3 pixels per paint.
    graphics.setClip(0, 0, 35, this.wipeX);
    graphics.drawImage(this.wipeImageTop, 0, 0, Graphics.TOP | Graphics.LEFT);
    // wipeX moves once per paint, not per tick, so the wipe speed follows the repaint rate.
    this.wipeX += 3;
    if (this.wipeX <=80) {
        // While wipeX is at most 80, a 20-pixel band ending at wipeX is clipped, and the lower
        // overlay is drawn from y = wipeX.
        graphics.setClip(0, this.wipeX - 20, 35, 20);
       graphics.drawImage(this.wipeImageBottom, 0, this.wipeX, Graphics.TOP | Graphics.LEFT);
    }
              // Scenes 14, 15 and 16 put hero poses 4, 5 and 6 over everything at (68, 0).
              if (scene == 14) {
              graphics.setClip(0, 0, 128, 160);
              graphics.drawImage(heroPose4, 68, 0, Graphics.TOP | Graphics.LEFT);
              System.out.println("--------------qqqqqqqqqqq"); 
} if (scene == 15) {
              graphics.setClip(0, 0, 128, 160);
              graphics.drawImage(heroPose5, 68, 0, Graphics.TOP | Graphics.LEFT);
              System.out.println("--------------wwwwwwwwww"); 
}  if (scene == 16) {
              graphics.setClip(0, 0, 128, 160);
              graphics.drawImage(heroPose6, 68, 0, Graphics.TOP | Graphics.LEFT);
      // Scene 16 adds 5 more per paint; once wipeX reaches 230 the plain hero is drawn over pose
      // 6.
      this.wipeX += 5;
      if (this.wipeX >= 230) {
          graphics.setClip(0, 0, 128, 160);
          graphics.drawImage(heroImage, 68, 0, Graphics.TOP | Graphics.LEFT);
      }
              System.out.println("--------------eeeeeeeeeee");
        }
     
    }

    
    
    /**
     * Builds the menu from back to front: background, hero, title overlay, a filled panel at the
     * bottom centre, its nine-slice frame, the label of the selected entry, and the two bouncing
     * arrows.
     */
    private void drawMenuScreen(Graphics graphics) {

        graphics.drawImage(this.bgImage, 0, 0, 0);
        graphics.drawImage(this.heroImage, this.heroOrigin[4], this.heroOrigin[5], Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.wipeImageTop, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(13022594);
        graphics.fillRect(64 - this.panelWidth / 2, 160 - this.panelHeight, this.panelWidth - 2, this.panelHeight - 2);
        // The frame is one border cell taller than the panel, so its bottom border sits below the
        // filled area.
        drawNineSlice(64 - this.panelWidth / 2, 160 - this.panelHeight, this.panelWidth, this.panelHeight + this.frameImage.getHeight() / 3, this.frameImage, graphics);
        // The label strip holds five equal cells; menuIndex times a fifth of its width picks the
        // source cell, centred in the panel.
        drawImageAligned(64, 160 - this.panelHeight / 2, this.fontImage.getWidth() / 5, this.fontImage.getHeight(), this.menuIndex * this.fontImage.getWidth() / 5, 0, Graphics.HCENTER | Graphics.VCENTER, this.fontImage, graphics);
        drawImageAligned(64 - this.fontImage.getWidth() / 5 / 2 - this.arrowOffset, 160 - this.panelHeight / 2, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), this.arrowImage.getWidth() / 2, 0, Graphics.VCENTER | Graphics.RIGHT, this.arrowImage, graphics);
        drawImageAligned(64 + this.fontImage.getWidth() / 5 / 2 + this.arrowOffset, 160 - this.panelHeight / 2, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), 0, 0, Graphics.VCENTER | Graphics.LEFT, this.arrowImage, graphics);
    }

    /**
     * Draws a framed box from a 3x3 sprite sheet: fixed corners, edges repeated per whole cell,
     * and no centre fill. With 8-pixel cells and width 60, horizontalRepeat is (60 - 16) / 8 = 5,
     * so the right column starts at x + 48 and the last 4 pixels of width are left open.
     */
    private void drawNineSlice(int x, int y, int width, int height, Image image, Graphics graphics) {
        int cellWidth = image.getWidth() / 3;
        int cellHeight = image.getHeight() / 3;
        // Boxes narrower or shorter than two border cells are not drawn at all.
        if (width < cellWidth * 2 || height < cellHeight * 2) {
             System.out.println("宽度或高度应至少大于2倍的边角");
            return;
        }
        int horizontalRepeat = (width - cellWidth * 2) / cellWidth;
        int verticalRepeat = (height - cellHeight * 2) / cellHeight;
        drawImageClipped(x, y, cellWidth, cellHeight, 0, 0, image, graphics);
        // The bottom row is drawn 6 pixels above its grid position, and the bottom edge loop below
        // uses the same shift.
        drawImageClipped(x, y + cellHeight * (verticalRepeat + 1) - 6, cellWidth, cellHeight, 0, cellHeight * 2, image, graphics);
        drawImageClipped(x + cellWidth * (horizontalRepeat + 1), y, cellWidth, cellHeight, cellWidth * 2, 0, image, graphics);
        drawImageClipped(x + cellWidth * (horizontalRepeat + 1), y + cellHeight * (verticalRepeat + 1) - 6, cellWidth, cellHeight, cellWidth * 2, cellHeight * 2, image, graphics);

        for (int i = 0; i < horizontalRepeat; ++i) {
            drawImageClipped(x + cellWidth + i * cellWidth, y, cellWidth, cellHeight, cellWidth, 0, image, graphics);
            drawImageClipped(x + cellWidth + i * cellWidth, y + cellHeight * (verticalRepeat + 1) - 6, cellWidth, cellHeight, cellWidth, cellHeight * 2, image, graphics);
        }

        for (int i = 0; i < verticalRepeat; ++i) {
            drawImageClipped(x, y + cellHeight + i * cellHeight, cellWidth, cellHeight, 0, cellHeight, image, graphics);
            drawImageClipped(x + cellWidth * (horizontalRepeat + 1), y + cellHeight + i * cellHeight, cellWidth, cellHeight, cellWidth * 2, cellHeight, image, graphics);
        }
    }

  /**
   * On the title screen a key only counts in scene 16; in the menu it goes to handleMenuKey; on
   * the help pages it changes page, records the key for scrolling, or returns to the menu.
   */
  public final void keyPressed(int keyCode) {
        switch (this.screen) {
        	case 1:
            if (this.scene == 16) {
                beginFadeOut();
            }
                break;
            case 2:
                
                handleMenuKey(keyCode);
                break;

             
            case 3:
                this.lastKey = keyCode;
                switch (keyCode) {
                    case KEY_NUM4:    
                    case -3://左
                        // The post-decrement reads the old value: from 0 it wraps to the last text
                        // (2), otherwise the decremented value stays.
                        this.textIndex = this.textIndex-- <= 0 ? this.menuTexts.length - 1 : this.textIndex;
                        // A new page always starts at the top, and it is wrapped to 103 pixels to
                        // keep clear of the scroll bar.
                        this.scrollOffset = 35 + this.font.getHeight();
                        this.wrappedLines = wrapText(103, this.menuTexts[this.textIndex], this.font);
                        break;

                    case KEY_NUM6:                 
                    case -4://右
                        // The post-increment reads the old value: from 2, the last index, it wraps
                        // to 0, otherwise the incremented value stays.
                        this.textIndex = this.textIndex++ >= this.menuTexts.length - 1 ? 0 : this.textIndex;
                        this.scrollOffset = 35 + this.font.getHeight();
                        this.wrappedLines = wrapText(103, this.menuTexts[this.textIndex], this.font);
                        break;

                    case -7://右软键 
                        this.screen = 2;
                        break;
                }
                break;
              case 4:

                switch (keyCode) {
                    case -7://右软键  
                        this.screen = 2;
                        break;
                }
                break;
        }
    }

    /**
     * Only the help screen tracks held keys, so only there does release clear lastKey.
     */
    public final void keyReleased(int keyCode) {
        switch (this.screen) {
            case 3:
                this.lastKey = 1000;
                break;
        }
    }

    /**
     * Runs once per tick on screen 3 and moves the text 2 pixels per tick while up or down is
     * held.
     */
    private void updateScroll() {
        switch (this.lastKey) {
            case -1://上
			case KEY_NUM2:
                // Scrolling up stops at the top position, 35 + font height, where the first line
                // sits at the viewport top.
                this.scrollOffset = this.scrollOffset + 2 >= 35 + this.font.getHeight() ? 35 + this.font.getHeight() : this.scrollOffset + 2;
                break;

            case KEY_NUM8:      
            case -2://下
                // Text that fits the viewport never scrolls down. With a 12-pixel font and 10
                // lines the full height is 10 * 17 = 170, 67 more than a 103 viewport, so the
                // offset can fall to 47 - 67 = -20.
                if (this.wrappedLines.length * (this.font.getHeight() + 5) > this.scrollAreaHeight) {
                    this.scrollOffset = this.scrollOffset - 2 <= 35 + this.font.getHeight() - (this.wrappedLines.length * (this.font.getHeight() + 5) - this.scrollAreaHeight) ? 35 + this.font.getHeight() - (this.wrappedLines.length * (this.font.getHeight() + 5) - this.scrollAreaHeight) : this.scrollOffset - 2;      
                }
                break;
        }
    }

    /**
     * Scene 17 is the panel reveal that ends in the menu.
     */
    private void beginFadeOut() {
        this.scene = 17;
        this.pressKeyTimer = 0;
    }

    /**
     * Select acts on the highlighted entry; the other keys move the highlight forward or back,
     * wrapping over the five entries counted by menuItemYs.
     */
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case -5://导航中键
            case KEY_NUM5:
                    switch (this.menuIndex) {
                            case 0:
                                if (!this.soundOn) {}
                                // Entry 0 calls showGame on the shared MIDlet1 instance and clears
                                // its gameScreen.menuOpen flag.
                                MIDlet1.instance.showGame();
                                MIDlet1.instance.gameScreen.menuOpen = false;
                                break;
		case 1:
              if (!this.soundOn) {}
                // Entry 1 creates the game canvas if none exists yet, sets its stage from stored
                // record 1, then shows it like entry 0.
                if(MIDlet1.instance.gameScreen ==null)
                    MIDlet1.instance.gameScreen = new GameCanvas();
                MIDlet1.instance.gameScreen.stage = GameCanvas.loadRecordInt(1);
                MIDlet1.instance.showGame();
                MIDlet1.instance.gameScreen.menuOpen = false;
               
                                break;
                            case 2:
                                // Entry 2 opens the first help page at the top, with the arrow
                                // bounce restarted from 5.
                                this.screen = 3;
                                this.arrowOffset = 5;
                                this.textIndex = 0;
                                this.scrollOffset = 35 + this.font.getHeight();
                                this.wrappedLines = wrapText(103, this.menuTexts[this.textIndex], this.font);
                                break;

                            case 3:
                                this.screen = 4;                  
                                this.scrollOffset = 35 + this.font.getHeight();
                                this.wrappedLines = wrapText(103,"客服电话：000-00000000", this.font);
                                break;

                            case 4:
                                MIDlet1.quit();
                                break;
                        }
                break;

            case -4://右
            case -2://下

            case KEY_NUM6:            
	    case KEY_NUM8:
                // Post-increment: moving on from the last entry, 4, wraps to 0.
                this.menuIndex = this.menuIndex++ >= this.menuItemYs.length - 1 ? 0 : this.menuIndex;
                break;

            case -3://左
            case -1://上

            case KEY_NUM2:          
	    case KEY_NUM4:
                // Post-decrement: moving back from entry 0 wraps to entry 4.
                this.menuIndex = this.menuIndex-- <= 0 ? this.menuItemYs.length - 1 : this.menuIndex;
                break;        	
        }
    }

    /**
     * The tick loop: it never ends, advances state, asks for a repaint, then sleeps 50 ms, about
     * 20 ticks per second.
     */
    public final void run() {
        while (true) {
            updateState();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized like paint, so one tick's state changes never land in the middle of drawing a
     * frame; screen 4 has no case and nothing moves there.
     */
    private synchronized void updateState() {
        switch (this.screen) {
		    case 0:
			updateSplash();
			break;
            case 1:
                updateStartScreen();
                break;

            case 2:
                // 回弹箭头偏移
				this.arrowOffset = this.arrowOffset++ >= 10 ? 5 : this.arrowOffset;

                break;
            case 3:
					this.arrowOffset = this.arrowOffset++ >= 10 ? 5 : this.arrowOffset;
                updateScroll();
                break;
		
        }
    }

    /**
     * Compares elapsed time since startTime with 3 s and sets screen to 0 when it has passed;
     * leaving the splash is done by drawSplash.
     */
    private void updateSplash() {
       if (System.currentTimeMillis() - startTime >= 3000) { // 检查时间差是否大于等于3秒

            screen = 0;
            System.currentTimeMillis();
        } 
    }
    
    /**
     * Advances the title animation one step per tick. From the starting scene 0 the path is 0, 4,
     * 7, 8, the curtain countdown, then 10, 12, 13, 14 and 15 with the bar filling, then waiting
     * in 16 until a key starts 17.
     */
    private void updateStartScreen() {
        switch (this.scene) {
            case 0:
                this.scene = 4;
                break;

            case 1:
                this.scene = 20;
                break;

            case 2:
                this.scene = 3;
                break;

            case 3:
                this.scene = 30;
                break;

            case 4:
                this.scene = 7;
                break;

            case 5:
                this.scene = 60;
                break;

            case 6:

                this.scene = 7;
                break;

            case 7:
                this.scene = 8;
                // Scene 7 swaps the hero sprite to hero2 before the curtain step; a failed load is
                // printed and leaves heroImage null.
                this.heroImage = null;
                try {
                    this.heroImage = Image.createImage("/hero2.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 8:
                // Clamped at 0 so the equality test below can fire: 53, 45, 37, 29, 21, 13, 5, 0
                // takes eight ticks.
                this.curtainY = this.curtainY - 8 <= 0 ? 0 : this.curtainY - 8;
                if (this.curtainY == 0) {
                    this.scene = 10;
                }
                break;

           
            case 9:
            case 11:
            case 13:
            case 15:
                this.scene++;
                break;

            case 10:
                // Clamped to the target so the equality test works: from 0 the bar goes 5, 10, 15,
                // 17 and then moves to scene 12.
                this.barProgress = this.barProgress + 5 >= this.progressTargets[2] ? this.progressTargets[2] : this.barProgress + 5;
                if (this.barProgress == this.progressTargets[2]) {
                    this.scene = 12;
                }
                break;

            case 12:
                // From 17 the bar goes 22, 27, 32, 37, 38 and then moves to scene 13.
                this.barProgress = this.barProgress + 5 >= this.progressTargets[3] ? this.progressTargets[3] : this.barProgress + 5;
                if (this.barProgress == this.progressTargets[3]) {
                    this.scene++;
                }
                break;

            case 14:
                // The sprite is reloaded from hero3 on every tick spent in scene 14, while the bar
                // goes 43, 48, 53, 57.
                this.heroImage = null;
                try {
                    this.heroImage = Image.createImage("/hero3.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.barProgress = this.barProgress + 5 >= this.progressTargets[4] ? this.progressTargets[4] : this.barProgress + 5;
                if (this.barProgress == this.progressTargets[4]) {
                    this.scene++;
                }
                break;

            case 16:
                // Counts 1 to 6: the hint appears at 2 and hides at 6, then the count restarts, so
                // it is shown four ticks out of six.
                this.pressKeyTimer++;
                if (this.pressKeyTimer == 2) {
                    this.showStartHint = true;
                }
                if (this.pressKeyTimer == 6) {
                    this.showStartHint = false;
                    this.pressKeyTimer = 0;
                }
                break;

            case 17:
                // Both values grow by one frame cell per tick, capped at panelWidth; the caps make
                // the equality test possible, and when both have reached it the menu screen takes
                // over.
                this.panelRevealX = this.panelRevealX + this.frameImage.getWidth() / 3 >= this.panelWidth ? this.panelWidth : this.panelRevealX + this.frameImage.getWidth() / 3;
                this.panelRevealY = this.panelRevealY + this.frameImage.getWidth() / 3 >= this.panelWidth ? this.panelWidth : this.panelRevealY + this.frameImage.getWidth() / 3;
                if (this.panelRevealX == this.panelWidth && this.panelRevealY == this.panelWidth) {
                    this.screen = 2;
                }
                break;

            case 20:
                this.scene = 2;
                break;

            case 30:
                this.scene = 4;
                break;

           
            case 60:
                this.scene = 6;
                break;

           
        }
    }

    /**
     * Width in pixels of the whole string in the given font.
     */
    private static int textWidth(String text, Font font) {
        return font.charsWidth(text.toCharArray(), 0, text.length());
    }

    /**
     * Copies the image region starting at (imageX, imageY), sized width by height, to (x, y): the
     * image is offset so that region lands on (x, y) and the clip hides the rest. For example, x =
     * 40, imageX = 10 draws the image at 30. Afterwards the clip is reset to the full screen; a
     * null image draws nothing.
     */
    private static void drawImageClipped(int x, int y, int width, int height, int imageX, int imageY, Image image, Graphics graphics) {
        if (image == null) {
            return;
        }
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - imageX, y - imageY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * Same region copy as drawImageClipped, but (x, y) is an anchor: the destination box is
     * shifted left by all or half its width and up by all or half its height to suit the alignment
     * flags.
     */
    private static void drawImageAligned(int x, int y, int width, int height, int imageX, int imageY, int alignment, Image image, Graphics graphics) {
        if (image == null) {
            return;
        }
        switch (alignment) {
            case Graphics.TOP | Graphics.LEFT://左上
                graphics.setClip(x, y, width, height);
                graphics.drawImage(image, x - imageX, y - imageY, Graphics.TOP | Graphics.LEFT);
                break;

            case Graphics.TOP | Graphics.HCENTER:              
				graphics.setClip(x - width / 2, y, width, height);
                graphics.drawImage(image, x - imageX - width / 2, y - imageY, Graphics.TOP | Graphics.LEFT);
                break;

            case Graphics.TOP | Graphics.RIGHT:           //右上
				graphics.setClip(x - width, y, width, height);
                graphics.drawImage(image, x - imageX - width, y - imageY, Graphics.TOP | Graphics.LEFT);
                break;

            case Graphics.HCENTER | Graphics.VCENTER:  //居中           
				graphics.setClip(x - width / 2, y - height / 2, width, height);
                graphics.drawImage(image, x - imageX - width / 2, y - imageY - height / 2, Graphics.TOP | Graphics.LEFT);
                break;

            
            case Graphics.VCENTER | Graphics.LEFT:    //左                
				graphics.setClip(x, y - height / 2, width, height);
                graphics.drawImage(image, x - imageX, y - imageY - height / 2, Graphics.TOP | Graphics.LEFT);
                break;

          
            case Graphics.VCENTER | Graphics.RIGHT:	//右中                
				graphics.setClip(x - width, y - height / 2, width, height);
                graphics.drawImage(image, x - imageX - width, y - imageY - height / 2, Graphics.TOP | Graphics.LEFT);
                break;

            case Graphics.BOTTOM | Graphics.HCENTER:   //中下                  
				graphics.setClip(x - width / 2, y - height, width, height);
                graphics.drawImage(image, x - imageX - width / 2, y - imageY - height, Graphics.TOP | Graphics.LEFT);
                break;

            case Graphics.BOTTOM | Graphics.LEFT:                  //左下
				graphics.setClip(x, y - height, width, height);
                graphics.drawImage(image, x - imageX, y - imageY - height, Graphics.TOP | Graphics.LEFT);
                break;

            case Graphics.BOTTOM | Graphics.RIGHT:   //右下                 
				graphics.setClip(x - width, y - height, width, height);
                graphics.drawImage(image, x - imageX - width, y - imageY - height, Graphics.TOP | Graphics.LEFT);
                break;
        }
        // Alignment values with no case draw nothing, but the full-screen clip is still restored.
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * Draws only every step-th one-pixel column (or row when isHorizontal is false) of the image,
     * for a striped look; with step 5 that is columns 0, 5, 10 and so on.
     */
    private void drawTiledRow(int x, int y, int step, Image image, Graphics graphics, boolean isHorizontal) {
        if (isHorizontal) {
            for (int i = 0; i < image.getWidth(); i += step) {
                drawImageClipped(x + i, y, 1, image.getHeight(), i, 0, image, graphics);
            }
        } else {
            for (int i = 0; i < image.getHeight(); i += step) {
                drawImageClipped(x, y + i, image.getWidth(), 1, 0, i, image, graphics);
            }
        }
    }

    /**
     * Draws lines spaced by font height plus lineSpacing inside a box at (x, y), with the first
     * line at offsetY. Only in the drawScrollBar case with text taller than the box are the lines
     * clipped to the box, offset, and given a bar; otherwise they start at y unclipped.
     */
    private static void drawTextList(int x, int y, int offsetY, int width, int height, int lineSpacing, String[] lines, Font font, Graphics graphics, boolean drawScrollBar) {
        // The box must be taller than one line with its spacing, else nothing is drawn.
        if (height <= font.getHeight() + lineSpacing) {
            System.out.println("heigth应至少大于" + (font.getHeight() + lineSpacing));
            return;
        }
        if (drawScrollBar) {
            int fullHeight = lines.length * (font.getHeight() + lineSpacing);
            if (fullHeight > height) {

                // The thumb is the viewport's share of the text: 103 * 103 / 170 = 62. At the top
                // position (offsetY = y) it starts at y, and at offsetY = y - 67 it starts 103 *
                // 67 / 170 = 40 below y.
                int barHeight = height * height / fullHeight;
                int barY = height * (y - offsetY) / fullHeight + y;
                graphics.setClip(x, y, width, height);
                for (int i = 0; i < lines.length; ++i) {
                    graphics.drawString(lines[i], x, offsetY + i * (font.getHeight() + lineSpacing), Graphics.TOP | Graphics.LEFT);
                }
                graphics.setColor(0);
                graphics.fillRect(x + width - 5, y, 4, height - 1);
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(x + width - 5, y, 4, height - 1);
                graphics.fillRect(x + width - 5, barY, 4, barHeight);
                graphics.setClip(0, 0, 128, 160);
            } else {
                for (int i = 0; i < lines.length; ++i) {
                    graphics.drawString(lines[i], x, y + i * (font.getHeight() + lineSpacing), Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            for (int i = 0; i < lines.length; ++i) {
                graphics.drawString(lines[i], x, y + i * (font.getHeight() + lineSpacing), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Greedy wrap, one character at a time: a character stays on the line while the line is
     * narrower than width, else it is removed and starts the next line. With 12-pixel characters
     * and width 103, eight fit (96) and the ninth (108) does not.
     */
    private static String[] wrapText(int width, String text, Font font) {
        if (text == null) {
            return null;
        }
        // Width 0 falls back to 100 pixels and a null font to the default font; null text returns
        // null, and an empty string gives an empty array.
        if (width == 0) {
            width = 100;
        }
        if (font == null) {
            font = Font.getDefaultFont();
        }
        Vector lines = new Vector();
        int idx = 0;
        StringBuffer lineBuffer = null;
        while (idx < text.length()) {
            if (lineBuffer == null) {
                lineBuffer = new StringBuffer();
            }
            lineBuffer.append(text.charAt(idx));
            if (font.charsWidth(lineBuffer.toString().toCharArray(), 0, lineBuffer.toString().length()) < width) {
                idx++;
                // The last character ends the text, so the open line is stored here; the loop then
                // exits.
                if (idx == text.length()) {
                    lines.addElement(lineBuffer);
                    lineBuffer = null;
                }
                continue;
            }
            // idx is not advanced, so the character taken off is read again as the first one of
            // the next line.
            lineBuffer.deleteCharAt(lineBuffer.length() - 1);
            lines.addElement(lineBuffer);
            lineBuffer = null;
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); ++i) {
            result[i] = lines.elementAt(i).toString();
        }
        return result;
    }
}
