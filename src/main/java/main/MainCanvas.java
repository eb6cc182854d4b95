/*
 * Runs a MIDP game as one screen state machine: gameLoop requests a repaint roughly every 80 ms,
 * and paintFrame finds the newly pressed keys, then runs and draws the screen chosen by gameState
 * (logos, sound prompt, loading, main menu, save slots, mode and level select, battle, pause,
 * help, upgrades). Most state is static and shared across screens, so each screen resets counters
 * such as subState, selIndex, selScroll and loadStep when it reuses them. A level runs in stages:
 * battleMode 0 plants crops in actor slots 0-7, battleMode 1 places towers from slot 28 while
 * enemies spawn into slots 8-13, and battleMode 2 shows results. Projectiles and pickups live in
 * effectSlots.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.DialogBox;
import unnamed.Images;
import unnamed.Input;
import unnamed.Level;
import unnamed.Painter;
import unnamed.ScreenInfo;
import unnamed.Sound;

/**
 * Fields used here without a declaration, such as gameState, subState, keyState, newKeys, actors,
 * cameraX and busy, are inherited from Game or ScreenInfo and shared with the rest of the program.
 */
public final class MainCanvas extends Game implements ScreenInfo {
  static {
    // Calls SmsUnlockManager's constructor once when the class is initialised; the instance
    // initialiser below calls it again for every MainCanvas created.
    new SmsUnlockManager();
  }

  private static Sound sound = new Sound();
  public static Scroller scroller = new Scroller();
  /**
   * Every numbered UI sprite in this class is drawn through spriteDrawer.drawSprite(x, y, id),
   * with ids picked by the screen logic.
   */
  public static MenuScreen spriteDrawer = new MenuScreen();

  /**
   * Indexed by actor type; loadAnimations creates it with 22 entries, and loadActorImages fills in
   * only the types a level needs.
   */
  static Image[] actorImages; //怪物
  private Image moneyIcon;
  /**
   * Entry 0 draws tower costs and tower levels; the loading screen fills all three.
   */
  static Image[] hitNumImages = new Image[3]; //数字
  /**
   * Entries 1 and 2 are loaded in gameLoop before the logos, and entries 3 and 4 by the loading
   * screen at 20%.
   */
  private static Image[] splashImages = new Image[5]; //启动屏
  private static Image actorImage;
  private static Image listImage;
  private static Image lvupImage;
  /**
   * Sub-dialog of the save screen: 0 idle, 5 choose load or delete, 6 confirm a new game, 2
   * confirm load, 3 confirm delete.
   */
  private static int dialogState;

  static boolean levelStarted;
  public static boolean inGame;

  private static int tickCount = 0;
  /**
   * selIndex is the highlighted row on screen and selScroll the number of rows scrolled past, so
   * the chosen entry is selScroll + selIndex; the seed bar, tower bar and level list all share
   * these, and each resets them to 0 on entry or exit.
   */
  private static int selIndex = 0;
  private static int selScroll = 0;
  /**
   * Set to 0 or 1 on screen 50; it later chooses the first tutorial event and the tutorial
   * portrait sprite (109 + subSelection).
   */
  private static int subSelection = 0;

  /**
   * True while at least one entry of messageQueue is non-null; drawMessages clears it once the
   * queue is empty.
   */
  private static boolean messageVisible = false;
  /**
   * Up to ten pending messages, always shown starting from the lowest non-null index; showMessage
   * drops a message when all ten are taken.
   */
  private static String[] messageQueue = new String[10];
  /**
   * Entry 1 is rewritten every frame of the pause menu to show whether sound is on.
   */
  private static String[] soundMenu = new String[] {"继续游戏", "声音", "游戏帮助", "返回主菜单"};
  private static boolean gameOver = false; //游戏结束flag

  /**
   * Battle sub-state in battleMode 1: 0 tower bar slides in, 1 choose a tower, 2 place it, 3 to 5
   * wait steps, 7 level end.
   */
  static int battleState = 0;
  /**
   * Tower bar index picked in battleState 1; the actor type placed is this value plus 4, and 0
   * means clear the slot.
   */
  static int pendingPlant = 0;
  /**
   * Counts placements of actor type 10 in this level and is drawn in the status bar when above
   * zero.
   */
  static int leafCoins = 0;
  /**
   * Crop stage sub-state in battleMode 0: 0 seed bar slides in, 1 choose a seed, 2 place it, 3 bar
   * slides out, 4 wait for the camera.
   */
  static int battlePhase = 0;
  /**
   * Seed bar index picked in battlePhase 1; 0 removes a crop, and any other value plants crop type
   * pendingTower - 1.
   */
  static int pendingTower = 0;
  /**
   * Index into actors: 0-7 while planting crops, 28 up to LevelLoader.maxSlot while placing
   * towers.
   */
  static int cursorSlot = 0;
  /**
   * 0 crop stage, 1 tower defence stage, 2 results screen.
   */
  static int battleMode = 0;
  private static int[] slotIds = new int[4];
  /**
   * Each row is one effect: [0] action (0 = free), [1] image index into effectImages, [2] and [3]
   * world x and y, [4] direction 1-8 or target actor index, [5] and [6] speed or per-frame
   * velocity, [7] power.
   */
  static int[][] effectSlots = new int[80][8];

  /**
   * Index into GameText.storyTexts of the running tutorial, or -1 after loadLevel resets it.
   */
  private static int tutorialEvent;
  private static int tutorialPage;
  private static String[] tutorialPages;

  {
    new SmsUnlockManager();
  }

  // 载入步骤
  private int loadStep;
  /**
   * 0 shows upgrade info, 1 asks to confirm an upgrade, 2 is the read-only description view opened
   * from battle.
   */
  private int towerMenuMode = 0; //植物小Panel
  /**
   * towerColumn is the highlighted card 0-2 and towerRow the scroll offset, so the tower shown is
   * 1 + towerRow + towerColumn.
   */
  private int towerColumn = 0; //植物column
  private int towerRow = 0; //植物row
  /**
   * Highlighted entry 0-2 on the mode select screen, wrapping at both ends.
   */
  private int choiceIndex = 0;
  private int listIndex = 0;
  private String[] exchangeOptions =
      new String[] {"对换水晶", "对换元素", "对换精华"};
  /**
   * Ranges over 0 to recommendGames.length - 2, since the first entry of that array is a heading.
   */
  private int downloadIndex = 0; //下载索引
  private String[] recommendGames =
      new String[] {"精品游戏推荐", "《少林II》", "《情剑天涯》"};
  /**
   * Save slot used by every load, save and restore; nothing in this class changes it from 1.
   */
  private int saveSlot = 1; //选择存档槽
  /**
   * 0 on the first frame of screen 8, then 1 while the yes/no prompt is shown.
   */
  private int soundPromptState = 0;

  /**
   * Goes 0 to 100 in steps of 10, one step per frame, and each multiple of 10 triggers one loading
   * task.
   */
  private int loadProgress;
  /**
   * True once a level has been loaded and false after returnToMainMenu, so leaving the help screen
   * returns to the pause menu or the main menu accordingly.
   */
  private boolean levelReady;

  /**
   * Which page screen 11 shows: 2 sound setting, 3 help text, 4 about text.
   */
  private byte settingsPage; //设置Panel
  /**
   * While true, the wave countdown is drawn and updateWave spawns nothing.
   */
  private boolean invasionPending = false;
  /**
   * Actor whose state battleState 4 sets to 1 once busy is false.
   */
  int currentActor = 0;
  int spawnCount;
  int invincibleTime;
  /**
   * Row 0 holds the highlighted sprite ids and row 1 the normal ones for tower bar entries 0-7.
   */
  private int[][] frameIds = new int[][] {
    {
    32, 44, 45, 46, 47, 48, 49, 50}
    , {
    38, 51, 52, 53, 54, 55, 56, 57}
  };
  /**
   * Toggled either by Input.tick(3) on the start soft key or every fourth status bar draw, so both
   * blinks share one phase.
   */
  private boolean blinkOn = false;
  private int blinkTimer = 0;
  /**
   * Eight (x, y) screen positions for crop slots 0-7, in two columns at x 51 and 80 and four rows
   * 31 px apart; slot n reads entries 2n and 2n + 1, so slot 5 is at (80, 225).
   */
  private final int[] gridCoords = new int[] {
      51, 163, 80, 163, 51, 194, 80, 194, 51, 225, 80, 225, 51, 256, 80, 256};
  /**
   * Indexed by effect id (effectSlots[n][1]) and loaded from soul1.png to soul5.png on every level
   * load.
   */
  private Image[] effectImages = new Image[5];
  /**
   * Counts up while the logos show: below 10 the first logo, 10-19 the second, and 20 moves on to
   * the sound prompt.
   */
  private int logoTick = 0;
  private Image logoImage;
  private Image kingImage;
  /**
   * Only the length of this array is read, to wrap menuIndex in 1-5; the menu entries themselves
   * are drawn from the splash3 strip.
   */
  private String[] mainMenu =
      new String[] {"开始游戏", "游戏设置", "游戏帮助", "游戏关于", "退出游戏"};
  /**
   * Cycles 0-11; splashFrame / 3 % 3 gives a 0-2 pixel offset that bobs the title and side arrows.
   */
  private int splashFrame = 0;

  public MainCanvas() {
    // Saved unlock state is loaded before any frame runs, so SmsUnlockManager.updateState and
    // paymentCompleted see it from the first paint.
    SmsUnlockManager.loadState();
    sound.load("ui", true, 1);
  }

  /**
   * Loads, once each, the image of every actor type listed in Engine.scriptData. Types 13 and 14
   * use image 12, and images 5-11 are always loaded. actorImages must already exist, since
   * loadAnimations creates it.
   */
  private static void loadActorImages() {
    // Only the first value of each scriptRecordSize-long record is read here.
    for (int i = 0; i < Engine.scriptData.length; i += Engine.scriptRecordSize) {
      short index;
      index = Engine.scriptData[i];
      if (Engine.scriptData[i] == 13 || Engine.scriptData[i] == 14)
        index = 12;

      if (actorImages[index] == null)
        actorImages[index] = Images.
            load("/m_s_image/Actor" + index + ".png");
    }
    for (int i = 5; i < 12; i++) {
      if (actorImages[i] == null)
        actorImages[i] = Images.
            load("/m_s_image/Actor" + i + ".png");
    }
  }

  /**
   * Runs frames until gameState becomes 0, then stops sound and destroys the MIDlet.
   */
  public final void gameLoop() {
    Thread.yield();
    // The splash backgrounds and logos load only when the game starts in state 1; a failure leaves
    // them null, and the logo screen skips null images.
    if (gameState == 1) {
      try {
        splashImages[1] = Images.load("/UI/splash1.png");
        splashImages[2] = Images.load("/UI/splash2.png");
        loadLogos();
      } catch (Exception e) {
      }
    }
    while (gameState != 0) {
      Thread.yield();
      // Counts down once per frame until it reaches 0; clearKeys sets it to 0 directly.
      if (delayCounter > 0) {
        delayCounter--;
      }
      frameStartTime = System.currentTimeMillis();

      // serviceRepaints blocks until the pending paint has finished, so paintFrame has run before
      // the frame timing below starts.
      cMIDlet.canvas.repaint();
      cMIDlet.canvas.serviceRepaints();
      // 加上刷新时间调整
      long t = 0;
      // Yields until 80 ms have passed since frameStartTime, capping the rate near 12.5 frames per
      // second; an elapsed time of 0 or less leaves the wait at once.
      do {
        Thread.yield();
        t = System.currentTimeMillis() - frameStartTime;
      } while (t < 80 && t > 0);
    }

    sound.stop();
    cMIDlet.instance.destroyApp(true);
  }

  /**
   * Runs one frame: edge-detects keys, then draws and updates the screen for gameState, and at the
   * end consumes released keys; any exception is printed and the rest of the frame is dropped.
   */
  public final void paintFrame(Graphics g) {
    // This is edge detection: a bit counts only if it is set now and was not set on the previous
    // frame. With a previous state of 0x404 and a current one of 0x4424, newKeys is 0x4020,
    // so only the new fire press counts while up is still held.
    newKeys = ~heldKeys & keyState;
    // The held state moves to heldKeys, which the direction helpers read when they are asked
    // for held keys rather than new presses.
    heldKeys = keyState;
    screenGraphics = g;

    // Every frame starts with the full 240 x 320 clip, because screens and helpers such as
    // Painter.drawImageRegion may narrow it.
    Painter.setClip(g, 0, 0, 240, 320);
    try {
      // While paused, only the pause banner is drawn and no game state is updated. Its width is
      // the prompt width plus 40, centred: a 96 px prompt gives w = 136 and x = (240 - 136) >> 1 =
      // 52.
      if (paused) {
        Painter.fillScreen(screenGraphics, 0);
        final int w = ScreenInfo.font.stringWidth("按任意键继续") + 40;
        final int x = (240 - w) >> 1;

        screenGraphics.setColor(0xffffff);
        screenGraphics.drawLine(x, 160, x + w, 160);
        DialogBox.drawOutlinedText(screenGraphics, "游戏暂停", -1, 160 - ScreenInfo.fontHeight - 2, 0xffffff, 12189714,
                    20);
        DialogBox.drawOutlinedText(screenGraphics, "按任意键继续", -1, 162, 0xffffff, 12189714,
                    20);

        // Any recorded key release clears keyState, so on the next frame the edge detection starts
        // from no keys held.
        if (releasedKeys != 0) {
          keyState = 0;
        }
        releasedKeys = 0;
        // Cleared so that nothing draws through a Graphics that belongs to a finished paint call.
        screenGraphics = null;
        return;
      }
      else if (SmsUnlockManager.updateState()) {
        if (releasedKeys != 0) {
          keyState = 0;
        }
        releasedKeys = 0;
        screenGraphics = null;
        return;
      }
      // The label lets nested cases leave the whole switch with break screen, skipping the shared
      // drawing that follows inner switches.
      screen: switch (gameState) {
        // Logo screen; logoTick advances only on frames where Input.tick(2) is true.
        case 1: {
          Painter.fillScreen(screenGraphics, 0xffffff);
          screenGraphics.fillRect(0, 0, 240, 320);
          if (logoTick < 10) {
            if (logoImage != null) {
              screenGraphics.drawImage(logoImage, (240 - logoImage.getWidth()) >> 1,
                                       (320 - logoImage.getHeight()) >> 1, 20);
            }
          }
          else if (logoTick >= 10 && logoTick < 20) {
            if (kingImage != null) {
              screenGraphics.drawImage(kingImage, (240 - kingImage.getWidth()) >> 1,
                                       (320 - kingImage.getHeight()) >> 1, 20);
            }
          }
          else if (logoTick >= 20) {
            // Both logos are dropped and collected before the sound prompt, since they are never
            // shown again.
            logoTick = 0;
            logoImage = null;
            kingImage = null;
            System.gc();
            gameState = 8;
          }
          if (Input.tick(2)) {
            logoTick++;
          }
          break;
        }
        case 2:
          // loadLevel does one stage per frame until it sets gameState to 7.
          loadLevel();
          break;

        // Main menu: menuIndex runs 1-5, and the highlighted label is the 27 px strip of splash3
        // at y = (menuIndex - 1) * 27, so entry 3 reads rows 54-80.
        case 5:

          Painter.fillScreen(screenGraphics, 0xff0000); //背景
          Painter.setClip(screenGraphics, 0, 0, 240, 320);

          screenGraphics.drawImage(splashImages[1], 0, 0, 20);

          screenGraphics.drawImage(splashImages[2], (240 - splashImages[2].getWidth()) >> 1, 2 + splashFrame / 3 % 3, 20);
          Painter.drawImageRegion(screenGraphics, splashImages[3], 66, 274, 108, 27, 0,
                         (menuIndex - 1) * 27);
          Painter.drawImage(screenGraphics, splashImages[4], 50 - splashFrame / 3 % 3,
                         279);
          Painter.drawImageRegionMirrored(screenGraphics, splashImages[4], 180 + splashFrame / 3 % 3, 279, 12, 17, 0, 0);

          splashFrame++;
          splashFrame %= 12;
          // 49184 is 32768 | 16384 | 32: the left soft key, or either code mapKey gives the fire
          // key (16416 = 16384 | 32).
          if (isPressed(49184)) {
            switch (menuIndex) {
              case 1:
                // Loading every slot fills SaveData.slotUsed and the save times the save screen
                // shows.
                for (int i = 0; i < SaveData.slotUsed.length; i++) {
                  SaveData.load(i);
                }
                gameState = 18;
                break;
              case 2:
              case 3:
              case 4:
                subState = 0;
                // Entries 2-4 pass their number straight on as the page of screen 11: 2 sound, 3
                // help, 4 about.
                settingsPage = (byte) menuIndex;
                gameState = 11; //游戏设置
                break;
              case 5:
                // State 0 ends the while loop in gameLoop, which then destroys the app.
                gameState = 0; //退出游戏
                break;
            }
            // Reset whenever a choice is made so the next screen starts its own sub-steps from 0.
            subState = 0;
            dialogState = 0;
          }
          // 5140 is 1028 | 4112 (the up and left bits from mapKey) and 10560 is 2304 | 8256 (down
          // and right), so both axes move the menu.
          if (isPressed(5140)) {
            if (--menuIndex < 1) {
              menuIndex = mainMenu.length;
            }
          }
          else if (isPressed(10560)) {
            if (++menuIndex > mainMenu.length) {
              menuIndex = 1;
            }
          }
          break;
        // Loading screen: each frame draws the progress text and bar, runs the task for the
        // current 10% step, then adds 10.
        case 6: {
          Painter.fillScreen(screenGraphics, 0); //背景

          screenGraphics.drawImage(splashImages[1], 0, 0, 20);
          screenGraphics.drawImage(splashImages[2], (240 - splashImages[2].getWidth()) >> 1, 2, 20);

          DialogBox.drawOutlinedText(screenGraphics, "装载中" + loadProgress + "%", -1, 300,
                      15597476, 6362880, 20);
          // A 240 px bar scaled by progress: at 40% the white part is 240 * 40 / 100 = 96 px long
          // over the red full-width line.
          int loadWidth = 240 * loadProgress / 100; //满载时宽240

          //底部进度条
          screenGraphics.setColor(0xff0000);
          screenGraphics.drawLine(0, 319, 240, 319);
          screenGraphics.setColor(0xffffff);
          screenGraphics.drawLine(0, 319, loadWidth, 319);

          // No task is tied to 90, so that frame only draws the bar.
          switch (loadProgress) {
          case 0:
            System.gc();
            break;
          case 10:
            // Must run before any level loads, because it creates actorImages and Game.animations,
            // which loadActorImages and loadLevel's restore step index.
            loadAnimations();
            break;
          case 20:
            splashImages[3] = Images.load("/UI/splash3.png");
            splashImages[4] = Images.load("/UI/splash4.png");
            break;
          case 30:
            moneyIcon = Images.load("/UI/moneynum.png");
            break;
          case 40:
            listImage = Images.load("/UI/list.png");
            break;
          case 50:
            lvupImage = Images.load("/UI/lvupbk.png"); //升级背景
            break;
          case 60:
            hitNumImages[0] = Images.load(
                "/UI/hitnum1.png");
            hitNumImages[1] = Images.load(
                "/UI/hitnum2.png");
            hitNumImages[2] = Images.load(
                "/UI/hitnum3.png");
            break;
          case 70:
            // Reads /anim/-1.anim into musterAnimation before its image is attached.
            loadAnimation(-1, musterAnimation);
            musterAnimation.image = Images.load("/UI/muster.png");
            break;
          case 80:
            Level.initialize();
            break;
          // break screen skips the += 10 below, and returnToMainMenu overwrites subState again and
          // starts the menu music.
          case 100:
            loadProgress = 0;
            subState = 1;
            returnToMainMenu();
            break screen;
          }
          loadProgress += 10;
          break;
        }
        // Battle screen; battleMode chooses crops, towers or results.
        case 7: {
          switch (battleMode) {
            case 0: {
              switch (battlePhase) {
                case 0:

                  // During a tutorial the seed bar is not drawn or moved, so the slide resumes
                  // once the tutorial ends.
                  if (tutorialActive) {
                    Level.draw(cameraX, cameraY, screenGraphics);
                    scroller.draw();
                    drawTutorial();
                    break;
                  }
                  Level.draw(cameraX, cameraY, screenGraphics);
                  drawStatusBar();
                  // Slides the 46 px seed bar in: x goes -46, -40, ... -4 over eight frames, then
                  // loadStep reaches 48 and the phase ends.
                  drawSeedBar(-46 + loadStep, 0);
                  loadStep += 6;
                  if (loadStep >= 46) {
                    loadStep = 0;
                    battlePhase = 1;
                    // Level id 100 is the tutorial level; each showTutorial call here queues one
                    // of its story events.
                    if (levelId == 100) {
                      showTutorial(2);
                    }
                  }
                  break;

                case 1:

                  if (tutorialActive) {
                    Level.draw(cameraX, cameraY, screenGraphics);
                    drawStatusBar();
                    drawSeedBar(0, 0);
                    scroller.draw();
                    drawTutorial();
                    break;
                  }
                  Level.draw(cameraX, cameraY, screenGraphics);
                  drawStatusBar();
                  drawSeedBar(0, 0);
                  scroller.draw();
                  // Index 0 has no description; entry n > 0 shows GameText.seedDescription(n - 1).
                  if (selScroll + selIndex > 0) {
                    spriteDrawer.drawSprite(49, 120, 119);
                    MenuScreen.drawTextBox(GameText.seedDescription(selScroll + selIndex - 1), 134, 92, 128);
                  }
                  // 1028 is the up bit pair: the highlight moves up, and at the top row the list
                  // scrolls back, never past 0.
                  if (isPressed(1028)) {
                    DialogBox.resetScroll(false);
                    if (selIndex > 0) {
                      selIndex--;
                    }
                    else {
                      if (--selScroll < 0) {
                        selScroll = 0;
                      }
                    }
                  }
                  else if (isPressed(2304)) {
                    DialogBox.resetScroll(false);
                    if (selIndex < 3) {
                      selIndex++;
                      if (!SaveData.seedUnlocked[selScroll + selIndex]) {
                        selIndex--;
                      }
                    }
                    else {
                      if (++selScroll + selIndex > 5) {
                        selScroll = 5 - selIndex;
                      }
                      if (!SaveData.seedUnlocked[selScroll + selIndex]) { //是否已Open
                        selScroll--;
                      }
                    }
                  }
                  else if (isPressed(16416)) {
                    DialogBox.resetScroll(false);
                    pendingTower = selScroll + selIndex;
                    battlePhase = 2;
                  }
                  else if (canStart() && isPressed(32768)) {
                    DialogBox.resetScroll(false);
                    pendingTower = 0;
                    startInvasion();
                  }
                  // While start is allowed, the soft key sprite alternates between 112 and 115
                  // (the two start labels in drawSoftKeys); otherwise sprite 113 is drawn.
                  if (canStart()) {
                    if (blinkOn) {
                      drawSoftKeys("开始", null);
                    }
                    else {
                      drawSoftKeys("小开始", null);
                    }
                    if (Input.tick(3)) {
                      blinkOn = !blinkOn;
                    }
                    break;
                  }
                  drawSoftKeys("n开始", null);
                  break;

                // Cursor over the eight crop slots; the frame sprite 58 and the seed sprite 59 +
                // pendingTower are drawn at the slot's gridCoords position.
                case 2: {

                  Level.draw(cameraX, cameraY, screenGraphics);
                  drawStatusBar();
                  drawSeedBar(0, 0);
                  spriteDrawer.drawSprite(gridCoords[cursorSlot << 1],
                                 gridCoords[(cursorSlot << 1) + 1],
                                 58);
                  spriteDrawer.drawSprite(gridCoords[cursorSlot << 1],
                                 gridCoords[(cursorSlot << 1) + 1],
                                 59 + pendingTower);

                  scroller.draw();
                  // While a message is queued, it takes all input and the placement keys are
                  // ignored.
                  if (messageVisible) {
                    drawMessages();
                    break;
                  }
                  // Up and down move a whole row (two slots), left and right one slot, all kept
                  // within 0-7.
                  if (isPressed(1028)) {
                    if (cursorSlot >= 2) {
                      cursorSlot -= 2;
                    }
                  }
                  else if (isPressed(2304)) {
                    if (cursorSlot < 6) {
                      cursorSlot += 2;
                    }
                  }
                  else if (isPressed(4112)) {
                    if (cursorSlot > 0) {
                      cursorSlot--;
                    }
                  }
                  else if (isPressed(8256)) {
                    if (cursorSlot < 7) {
                      cursorSlot++;
                    }
                  }
                  else if (isPressed(16416)) {
                    // A crop is planted only in an empty slot (flags[3] false) and only after
                    // SaveData.buyCrop succeeds.
                    if (pendingTower > 0) {
                      if (!actors[cursorSlot].flags[3]) {
                        if (!SaveData.buyCrop(pendingTower - 1)) {
                          showMessage("无法种植，金币不足。");
                        }
                        else {
                          // The same flag pattern (false, false, true, true) is used whenever an
                          // actor slot is brought into play; flags[3] marks the slot as taken.
                          actors[cursorSlot].flags[0] = false;
                          actors[cursorSlot].flags[1] = false;
                          actors[cursorSlot].flags[2] = true;
                          actors[cursorSlot].flags[3] = true;
                          actors[cursorSlot].setType(pendingTower - 1, 0);
                          SaveData.cropCount++;
                        }
                      }
                    }
                    else {
                      // With index 0, a planted crop is refunded by its type and the slot freed;
                      // cropCount follows so canStart stays correct.
                      if (actors[cursorSlot].flags[3]) {
                        SaveData.refundCrop(actors[cursorSlot].type);
                        actors[cursorSlot].flags[3] = false;
                        SaveData.cropCount--;
                      }
                    }
                  }
                  else if (canStart() && isPressed(32768)) {
                    // cursorSlot is reset so the tower stage does not start from a crop slot
                    // index.
                    cursorSlot = 0;
                    startInvasion();
                  }
                  else if (isPressed(65536)) {
                    cursorSlot = 0;
                    battlePhase = 1;
                  }
                  if (canStart()) {
                    if (blinkOn) {
                      drawSoftKeys("开始", "返回");
                    }
                    else {
                      drawSoftKeys("小开始", "返回");
                    }
                    if (Input.tick(3)) {
                      blinkOn = !blinkOn;
                    }
                    break;
                  }
                  drawSoftKeys("n开始", "返回");
                  break;
                }

                // Slides the seed bar out: x goes 0, -6, ... -42, then the camera pan starts.
                case 3:

                  Level.draw(cameraX, cameraY, screenGraphics);
                  drawStatusBar();
                  drawSeedBar(-loadStep, 0);
                  scroller.draw();
                  loadStep += 6;
                  if (loadStep >= 46) {
                    loadStep = 0;
                    battlePhase = 4;
                  }
                  break;

                case 4:

                  // Waits for busy to clear while the scroller keeps updating, then switches to
                  // the tower stage.
                  scroller.update(true);
                  Level.draw(cameraX, cameraY, screenGraphics);
                  drawStatusBar();
                  scroller.draw();
                  if (!busy) {
                    battlePhase = 0;
                    battleMode = 1;
                  }
                  break;
              }

              break;

            }

            // Tower defence stage; battleState selects the sub-step.
            case 1: {

              switch (battleState) {
                case 0:

                  Level.draw(cameraX, cameraY, screenGraphics);
                  drawStatusBar();
                  // Same 46 px slide as the seed bar, using the tower bar; on finishing,
                  // invasionPending starts the first wave countdown.
                  drawTowerBar(-46 + loadStep, 0);
                  handleSoftKeys();
                  loadStep += 6;
                  if (loadStep >= 46) {
                    loadStep = 0;
                    battleState = 1;
                    invasionPending = true;
                    if (levelId == 100) {
                      showTutorial(3);
                    }
                  }
                  // Leaves the whole switch so the shared drawing below is not done a second time.
                  break screen;

                case 1:

                  // During a tutorial the scene is drawn but updateWave does not run, so enemies
                  // and effects stay frozen.
                  if (tutorialActive) {
                    Level.draw(cameraX, cameraY, screenGraphics);
                    scroller.draw();
                    drawEffects();
                    drawStatusBar();
                    drawTowerBar(0, 0);
                    drawTutorial();
                    break screen;
                  }
                  // While messages show, the wave keeps running but tower selection keys are
                  // ignored.
                  if (messageVisible) {
                    updateWave();
                    scroller.draw();
                    drawEffects();
                    drawStatusBar();
                    drawTowerBar(0, 0);
                    handleSoftKeys();
                    drawMessages();
                    break screen;
                  }
                  // Tower bar entries go 0-7, selected the same way as the seed bar: moves into
                  // locked entries are undone.
                  if (isPressed(1028)) {
                    if (selIndex > 0) {
                      selIndex--;
                    }
                    else {
                      if (--selScroll < 0) {
                        selScroll = 0;
                      }
                    }
                  }
                  else if (isPressed(2304)) {
                    if (selIndex < 3) {
                      selIndex++;
                      if (!SaveData.towerUnlocked[selScroll + selIndex]) {
                        selIndex--;
                      }
                    }
                    else {
                      if (++selScroll + selIndex > 7) {
                        selScroll = 7 - selIndex;
                      }
                      if (!SaveData.towerUnlocked[selScroll + selIndex]) {
                        selScroll--;
                      }
                    }
                  }
                  else if (isLeft(false)) { // 推图
                    Scroller.scrollTo(Scroller.scrollX - 16, 0, true);
                  }
                  else if (isRight(false)) {
                    Scroller.scrollTo(Scroller.scrollX + 16, 0, true);
                  }
                  else if (isFire(true)) {
                    pendingPlant = selScroll + selIndex;
                    battleState = 2;
                    if (cursorSlot == 0) {
                      cursorSlot = 28;
                    }
                  }

                  updateWave();

                  break;

                case 2: {

                  // Both axes step through tower slots 28 to LevelLoader.maxSlot in order.
                  if (isPressed(1028)) {
                    if (cursorSlot > 28) {
                      cursorSlot--;
                    }
                  }
                  else if (isPressed(2304)) {
                    if (cursorSlot < LevelLoader.maxSlot) {
                      cursorSlot++;
                    }
                  }
                  else if (isPressed(4112)) {
                    if (cursorSlot > 28) {
                      cursorSlot--;
                    }
                  }
                  else if (isPressed(8256)) {
                    if (cursorSlot < LevelLoader.maxSlot) {
                      cursorSlot++;
                    }
                  }
                  else if (isPressed(16416)) {
                    // Bar index n places actor type n + 4, which is also the type passed to
                    // buyTower; index 0 clears the slot with no refund.
                    if (pendingPlant > 0) {
                      if (!actors[cursorSlot].flags[3]) {
                        if (!SaveData.buyTower(pendingPlant + 4)) {
                          showMessage("无法种植，叶币不足。");
                        }
                        else {
                          // Type 10 is the one counted in leafCoins, i.e. bar index 6.
                          if (pendingPlant + 4 == 10) {
                            leafCoins++;
                          }
                          actors[cursorSlot].flags[0] = false;
                          actors[cursorSlot].flags[1] = false;
                          actors[cursorSlot].flags[2] = true;
                          actors[cursorSlot].flags[3] = true;
                          actors[cursorSlot].setType(pendingPlant + 4, 0);
                        }
                      }
                    }
                    else { //清空植物
                      if (actors[cursorSlot].flags[3]) {
                        actors[cursorSlot].flags[3] = false;
                      }
                    }
                    // Back to choosing a tower after a fire press, whether or not a purchase
                    // happened.
                    battleState = 1;
                  }

                  // Actor positions are fixed point with 8 fractional bits, so >> 8 gives pixels;
                  // the camera follows the cursor.
                  int ax = (actors[cursorSlot].x >> 8), ay = (actors[cursorSlot].y >> 8);
                  Scroller.scrollTo(ax, ay, true);
                  updateWave();
                  // Cursor frame 58 and tower sprite 67 + pendingPlant are drawn 15 px left and 17
                  // px up of the slot point, in screen coordinates.
                  spriteDrawer.drawSprite(ax - 15 - cameraX,
                                 ay - 17 - cameraY, 58);
                  spriteDrawer.drawSprite(ax - 15 - cameraX,
                                 ay - 17 - cameraY, 67 + pendingPlant);
                  break;
                }

                // States 3 to 5 only keep the wave running; 4 and 5 each wait for busy to clear
                // before moving on.
                case 3:

                  updateWave();
                  break;
                case 4:

                  if (!busy) {
                    actors[currentActor].setState(1, true);
                    battleState = 5;
                  }
                  updateWave();
                  break;
                case 5:

                  if (!busy) {
                    battleState = 1;
                  }
                  updateWave();
                  break;

                // Level end: effects still move so pickups in flight reach their counters before
                // the scene is drawn.
                case 7: {
                  updateEffects();

                  if (messageVisible) {
                    Level.draw(cameraX, cameraY, screenGraphics);
                    scroller.draw();
                    drawEffects();
                    drawStatusBar();
                    drawTowerBar(0, 0);
                    handleSoftKeys();
                    drawMessages();
                    break screen;
                  }
                  if (tutorialActive) {
                    Level.draw(cameraX, cameraY, screenGraphics);
                    scroller.draw();
                    drawEffects();
                    drawStatusBar();
                    drawTowerBar(0, 0);
                    drawTutorial();
                    break screen;
                  }
                  Level.draw(cameraX, cameraY, screenGraphics);
                  scroller.draw();
                  drawEffects();
                  drawStatusBar();
                  drawTowerBar(0, 0);

                  // levelId is 100 plus the level index, so % 100 gives 0-8.
                  int level = levelId % 100;

                  // subStates 1 and 3 are updateLevelEnd's waits for fire after an unlock; sprites
                  // level + 87 and level + 81 are drawn over the scene meanwhile.
                  if (subState == 1) {
                    spriteDrawer.drawSprite(
                        120, 160, level + 87);
                  }
                  else if (subState == 3) {
                    spriteDrawer.drawSprite(
                        120, 160, level + 81);
                  }
                  updateLevelEnd();
                  handleSoftKeys();
                  break screen;
                }
              }
              // Drawing shared by battleStates 1 to 5; cases that break screen skip it.
              scroller.draw();
              drawEffects();
              drawStatusBar();
              drawTowerBar(0, 0);

              // While placing a tower the soft keys are menu and back instead of handleSoftKeys'
              // menu and encyclopedia.
              if (battleState == 2) {
                if (!tutorialActive && !messageVisible
                    && !gameOver) {
                  drawSoftKeys("菜单", "返回");
                  if (isPressed(32768)) {
                    openPauseMenu();
                  }
                  else if (isPressed(65536)) {
                    battleState = 1;
                  }
                }
              }
              else {
                handleSoftKeys();
              }

              // Wave countdown over the battle: it shows wave SaveData.wave + 1 and counts 3, 2, 1
              // using subState.
              if (invasionPending) {

                DialogBox.drawOutlinedText(screenGraphics, "第" +
                                     (SaveData.wave + 1) + "队僵尸", -1,
                                     150,
                                     0xff0000,
                                     0, 20);
                DialogBox.drawOutlinedText(screenGraphics, "入侵时间", -1, 170,
                                     0xff0000,
                                     0, 20);
                DialogBox.drawOutlinedText(screenGraphics, "< " + (3 - subState) + " >", -1,
                                     190,
                                     0xff0000,
                                     0, 20);
                // subState rises only on frames where Input.tick(20) is true; on reaching 3, it
                // resets and spawning begins.
                if (Input.tick(20) && ++subState >= 3) {
                  subState = 0;
                  Input.tickBase = 80;
                  invasionPending = false;
                }
              }
              break;

            }

            // Results: crops left (cropCount - cropLoss), goal minus losses and the bonus, each
            // with a grade sprite 92 + grade.
            case 2: {
              Painter.drawImage(screenGraphics, listImage, 0, 54);
              spriteDrawer.drawSprite(0, 0, 91);
              spriteDrawer.drawSprite(0, 0, 1);
              spriteDrawer.drawSprite(0, 0, 95);
              //金币
              Painter.drawNumber(screenGraphics, moneyIcon, SaveData.cropCount - SaveData.cropLoss, 150, 91, 12, 12, 0);
              Painter.drawNumber(screenGraphics, moneyIcon, SaveData.levelGoal[levelId % 100] -
                          SaveData.cropLoss, 141, 141, 12, 12, 2);
              Painter.drawNumber(screenGraphics, moneyIcon, SaveData.levelBonus(), 138, 243, 12, 12, 2);
              spriteDrawer.drawSprite(170, 86, 92 + SaveData.cropGrade());
              spriteDrawer.drawSprite(170, 135, 92 + SaveData.goalGrade());
              spriteDrawer.drawSprite(141, 185, 92 + SaveData.bonusGrade());
              // 114720 is 65536 | 32768 | 16384 | 32, so either soft key or fire leaves for level
              // select.
              if (isPressed(114720)) {
                selIndex = 0;
                selScroll = 0;
                gameState = 51;
              }
              break;
            }
          }

          break;
        }

        // Sound prompt before loading; the first frame only moves soundPromptState to 1.
        case 8: {
          switch (soundPromptState) {
            case 0:
              soundPromptState = 1;
              break;
            case 1: {
              Painter.fillScreen(screenGraphics, 0); //背景
              screenGraphics.drawImage(splashImages[1], 0, 0, 20);

              DialogBox.drawOutlinedText(screenGraphics, "是否开启音乐？", -1, 274 +
                                   (27 - ScreenInfo.fontHeight >> 1), 16770143,
                                   0, 20);
              drawSoftKeys("是", "否");
              // 0x8000 and 0x10000 are the left and right soft key bits from mapKey.
              if ((newKeys & 0x8000) != 0) { //是
                soundDefault = true;
                soundPromptState = 0;
                gameState = 6;
              }
              else if ((newKeys & 0x10000) != 0) { //否
                soundDefault = false;
                soundPromptState = 0;
                gameState = 6;
              }
              break;
            }
          }
          break;
        }
        // Pause menu, or the game over menu when gameOver is set.
        case 9: {
          // The battle scene is drawn only while subState is 0, then subState moves on; later
          // frames draw only the menu. Toggling sound, openPauseMenu and unpausing in mapKey set
          // subState back to 0 to redraw it.
          if (subState == 0) {
            if (!gameOver) {
              Level.draw(cameraX, cameraY, screenGraphics);
              drawStatusBar();
              scroller.draw();
              drawSoftKeys("确定", "返回");
            }
            else {
              Level.draw(cameraX, cameraY, screenGraphics);
              drawStatusBar();
              scroller.draw();
              drawTowerBar(0, 0);
              DialogBox.drawOutlinedText(screenGraphics, "游戏失败", -1, 160, 0,
                                   0xffffff, 20);
              drawSoftKeys("再次挑战", "返回菜单");
            }
            subState++;
          }

          // Entries 0-3 wrap in both directions.
          if (!gameOver) {
            soundMenu[1] = soundDefault ? "声音：开"
                : "声音：关";
            drawMenu(soundMenu, menuIndex);
            if (isUp(true)) {
              if (--menuIndex < 0) {
                menuIndex = soundMenu.length - 1;
              }
            }
            if (isDown(true)) {
              if (++menuIndex >= soundMenu.length) {
                menuIndex = 0;
              }
            }
            if (isPressed(49184)) {
              switch (menuIndex) {
                case 0:
                  gameState = 7;
                  subState = 0;
                  // Resuming restarts the battle music, since openPauseMenu stopped the sound.
                  playMusic(1);
                  break;
                case 1:
                  soundDefault = !soundDefault;
                  subState = 0;
                  break;
                case 2:
                  gameState = 11;
                  settingsPage = 3;
                  break;
                // Saves the field and goes to the main menu, leaving the level.
                case 3:
                  SaveData.saveField(saveSlot);
                  menuIndex = 0;
                  returnToMainMenu();
                  break;
              }
            }
            else if (isPressed(65536)) {
              gameState = 7;
              subState = 0;
              playMusic(1);
            }
          }
          else { //游戏结束
            if (isPressed(65536)) {
              SaveData.restore(saveSlot);
              selIndex = 0;
              selScroll = 0;
              gameState = 51;
            }
            else if (isPressed(32768)) {
              SaveData.restore(saveSlot);
              gameState = 2;
            }
          }
          break;

        }

        // Settings, help and about pages; the right soft key leaves any page.
        case 11: {
          // Goes back to the pause menu when a level is loaded, otherwise to the main menu.
          if ((newKeys & 0x10000) != 0) {
            if (!levelReady) {
              gameState = 5;
            }
            else {
              subState = 0;
              gameState = 9;
            }
            DialogBox.resetScroll(false);
            break;
          }
          else if (settingsPage == 2) {
            Painter.fillScreen(screenGraphics, 0);
            // Minus binds tighter than >>, so the title sits at (30 - fontHeight) >> 1: with a 16
            // px font, y = 7.
            DialogBox.drawOutlinedText(screenGraphics, "游戏设置", -1, 30 - ScreenInfo.fontHeight >> 1, 15597476,
                                 6895442, 20);
            String audioTip = soundDefault ? "游戏声音：开启"
                : "游戏声音：关闭";
            DialogBox.drawOutlinedText(screenGraphics, audioTip, (240 -
                ScreenInfo.font.stringWidth(audioTip)) >>
                                 1, 160, 0,
                                 0xffffff, 20);
            drawSoftKeys("更改", "取消");
            // playMusic(0) starts the menu track after turning sound on, or stops sound after
            // turning it off.
            if (isPressed(49184)) {
              soundDefault = !soundDefault;
              playMusic(0);
            }
            break;
          }
          else if (settingsPage == 4) {
            // The scrolling text is drawn first so the title is drawn over it.
            DialogBox.drawScrollText(screenGraphics, GameText.supportInfo, 120, 39, 280,
                            null, null);
            DialogBox.drawOutlinedText(screenGraphics, "游戏关于", -1, 30 - ScreenInfo.fontHeight >> 1, 15597476,
                                 6895442, 20);
            if (isPressed(5140)) {
              DialogBox.scrollUp();
            }
            if (isPressed(10560)) {
              DialogBox.scrollDown();
            }
            break;
          }
          else if (settingsPage == 3) {
            DialogBox.drawScrollText(screenGraphics, GameText.introText, 120, 39, 280,
                            null, null);
            DialogBox.drawOutlinedText(screenGraphics, "游戏帮助", -1, 30 - ScreenInfo.fontHeight >> 1, 15597476,
                                 6895442, 20);
            if (isPressed(5140)) {
              DialogBox.scrollUp();
            }
            if (isPressed(10560)) {
              DialogBox.scrollDown();
            }
            break;
          }

          break;
        }

        // Mode select: 0 level mode, 1 extreme mode (level 8, id 108), 2 tower upgrades.
        case 12: {
          Painter.fillScreen(screenGraphics, 3395049); //背景
          spriteDrawer.drawSprite(0, 0, 1);
          spriteDrawer.drawSprite(0, 0, 7 + choiceIndex);
          // Sprite 108 is drawn over the screen until level 8 is unlocked.
          if (!SaveData.levelUnlocked[8]) {
            spriteDrawer.drawSprite(0, 0, 108);
          }
          if (messageVisible) {
            drawMessages();
          }
          else {
            if (isPressed(1028)) {
              choiceIndex--;
              if (choiceIndex < 0) {
                choiceIndex = 2;
              }
            }
            else if (isPressed(2304)) {
              choiceIndex++;
              if (choiceIndex >= 3) {
                choiceIndex = 0;
              }
            }
            else if (isPressed(49184)) {
              switch (choiceIndex) {
                case 0:
                  selIndex = 0;
                  selScroll = 0;
                  gameState = 51;
                  // Creates a save in the slot when none can be loaded.
                  if (!SaveData.load(saveSlot)) {
                    SaveData.save(saveSlot);
                  }
                  break;
                case 1:
                  // Extreme mode opens only after SaveData.levelUnlocked[8] is set, which
                  // updateLevelEnd does after clearing level 7.
                  if (SaveData.levelUnlocked[8]) {
                    levelId = 108;
                    gameState = 2;
                  }
                  else {
                    showMessage("闯关模式通关后，可打开金锁，开启极限模式。");
                  }
                  break;
                case 2:
                  gameState = 52;
                  towerMenuMode = 0;
                  break;
              }
            }
            else if (isPressed(65536)) {
              gameState = 50;
            }
          }

          break;
        }

        // Save slot screen; it shows slot 1 only, with its save time or a "no save" line.
        case 18: {
          Painter.fillScreen(screenGraphics, 0x0);
          screenGraphics.drawImage(splashImages[1], 0, 0, 20);
          Painter.fillAlphaRect(screenGraphics, 22, 125, 195, 76, 0x7f000000);
          screenGraphics.setColor(0x0);
          screenGraphics.drawRect(22, 125, 195, 76);

          if (SaveData.slotUsed[1]) {
            // Minutes under 10 get a leading zero, so 9:05 is shown and not 9:5.
            DialogBox.drawOutlinedText(screenGraphics, "时间：" + SaveData.saveMonth[1] + "月" + SaveData.saveDay[1] + "日 "
                + SaveData.saveHour[1] + ":" + (SaveData.saveMinute[1] < 10 ? "0" : "") + SaveData.saveMinute[1]
                , 24, 45 + 82,
                15597476, 7553536, 20);
          }
          else {
            DialogBox.drawOutlinedText(screenGraphics, "无存档记录", -1,
                                 43 + (76 - ScreenInfo.fontHeight >> 1) + 82,
                                 15597476,
                                 7553536, 20);
          }
          drawSoftKeys("确定", "返回");
          // Right soft key in any sub-dialog returns to dialogState 0 without acting.
          switch (dialogState) {

            case 0:

              if (isPressed(49184)) {
                // An existing save offers load or delete; an empty slot offers a new game.
                if (SaveData.slotUsed[saveSlot]) {
                  DialogBox.resetScroll(false);
                  dialogState = 5;
                }
                else {
                  dialogState = 6;
                }
              }
              else if (isPressed(65536) && gameState == 18) {
                gameState = 5;
              }
              break;

            case 5: {
              int choice = spriteDrawer.choose("读取", "删除");
              if (choice == 1) {
                DialogBox.resetScroll(false);
                dialogState = 2;
              }
              else if (choice == 2) {
                DialogBox.resetScroll(false);
                dialogState = 3;
              }
              if (isPressed(65536)) {
                DialogBox.resetScroll(false);
                dialogState = 0;
              }

              break;
            }

            case 6: {
              int choice = spriteDrawer.confirm("开始新的游戏？", "确定", "取消");
              if (choice == 1) {
                gameState = 50;
                // A new game clears SaveData and goes to the mode screen.
                resetGame(true);
                DialogBox.resetScroll(false);
                dialogState = 0;
              }
              else if (choice == 2) {
                dialogState = 0;
                DialogBox.resetScroll(false);
              }
              if (isPressed(65536)) {
                DialogBox.resetScroll(false);
                dialogState = 0;
              }

              break;
            }

            case 2: {
              int choice = spriteDrawer.confirm("读取此存档记录？", "确定", "取消");
              if (choice == 1) {
                // SaveData is reset before restoring, so no state from an earlier game survives
                // into the loaded one.
                resetGame(true);
                SaveData.restore(saveSlot);
                DialogBox.resetScroll(false);
                dialogState = 0;
                // A save made inside a level reloads that level; otherwise the player goes to
                // level select.
                if (SaveData.inLevel(saveSlot)) {
                  gameState = 2;
                }
                else {
                  gameState = 51;
                }
              }
              else if (choice == 2) {
                dialogState = 0;
                DialogBox.resetScroll(false);
              }
              if (isPressed(65536)) {
                DialogBox.resetScroll(false);
                dialogState = 0;
              }
              break;
            }
            case 3: {
              int choice = spriteDrawer.confirm("删除此存档记录？", "确定", "取消");
              if (choice == 1) {
                // Deletes both record stores of the slot, the main one and the "gate" one, then
                // marks the slot empty.
                deleteRecord(SaveData.recordPrefix + saveSlot);
                deleteRecord(SaveData.recordPrefix + "gate" +
                               saveSlot);
                SaveData.slotUsed[saveSlot] = false;
                DialogBox.resetScroll(false);
                dialogState = 0;
              }
              else if (choice == 2) {
                dialogState = 0;
                DialogBox.resetScroll(false);
              }
              if (isPressed(65536)) {
                DialogBox.resetScroll(false);
                dialogState = 0;
              }

              break;
            }

          }
          break;
        } //存档Screen

        // Option list opened from the pause menu; entries wrap both ways and the right soft key
        // returns to it.
        case 20: {
          drawMenu(exchangeOptions, listIndex);
          if (isUp(true)) {
            listIndex--;
            if (listIndex < 0) {
              listIndex = exchangeOptions.length - 1;
            }
          }
          if (isDown(true)) {
            listIndex++;
            if (listIndex >= exchangeOptions.length) {
              listIndex = 0;
            }
          }
          if (isPressed(49184)) {
            switch (listIndex) {
              default:
                break;
            }
          }
          else if (isPressed(65536)) {
            gameState = 9;
            listIndex = 0;
          }
          break;
        }
        // Choice between two options with left and right; the choice is kept in subSelection for
        // the tutorial.
        case 50: {

          spriteDrawer.drawSprite(0, 0, 0);
          spriteDrawer.drawSprite(0, 0, 1);
          spriteDrawer.drawSprite(0, 0, 2);
          // Sprites 3/4 and 5/6 show the state of each option for subSelection 0 or 1.
          spriteDrawer.drawSprite(0, 0, 3 + subSelection);
          spriteDrawer.drawSprite(0, 0, 5 + subSelection);

          if (isPressed(4112)) {
            if (--subSelection < 0) {
              subSelection = 1;
            }
          }
          else if (isPressed(8256)) {
            if (++subSelection >= 2) {
              subSelection = 0;
            }
          }
          else if (isPressed(49184)) {
            gameState = 12;
          }
          else if (isPressed(65536)) {
            returnToMainMenu();
          }

          break;
        }
        case 51: drawLevelSelect(); break;

        case 52: drawTowerScreen(); break;

        case 86: drawRecommend(); break;

        default: break;

      }
      // Key cleanup shared by every screen at the end of the frame.
      if (releasedKeys != 0) {
        keyState = 0;
      }
      releasedKeys = 0;
      screenGraphics = null;

    }
    catch (Exception ex) {
      // Only printed; the frame is dropped and the next one runs normally.
      ex.printStackTrace();
    }

  }

  /**
   * Loads a level in stages, one per frame: reset, fade out, clear, load data and images, restore
   * a saved field, fade in, then enter battle. loadStep holds the stage and is 0 again when done.
   */
  private void loadLevel() {
    if (loadStep == 0) {
      sound.stop();
      tutorialEvent = -1;
      levelReady = true;
      Level.ready = false;
      slotIds[0] = -1;
      slotIds[1] = -1;
      slotIds[2] = -1;
      slotIds[3] = -1;
      DialogBox.resetScroll(false);

      MenuScreen.reset(0, 0);

      Painter.resetFade();

      gameOver = false;

      battleMode = 0;
      battleState = 0;
      pendingPlant = 0;
      battlePhase = 0;
      pendingTower = 0;
      cursorSlot = 0;
      selScroll = 0;
      selIndex = 0;
      leafCoins = 0;
      // Per-level counters start at zero, with 200 leaves to spend on towers.
      SaveData.cropCount = 0;
      SaveData.cropLoss = 0;
      SaveData.spawnedInWave = 0;
      SaveData.killedInWave = 0;
      SaveData.wave = 0;
      SaveData.leaves = 200; //开始的树叶
      // Tower slots start at index 28; LevelLoader.loadLevel runs later and may change this.
      LevelLoader.maxSlot = 28;

      loadStep = 1;
    }

    else if (loadStep == 1) {
      // Stays on this stage until Painter.drawFade returns false.
      if (!Painter.drawFade(screenGraphics)) {
        loadStep = 2;
      }
    }

    else if (loadStep == 2) {
      Painter.fillScreen(screenGraphics, 0x0);
      loadStep = 3;
    }

    else if (loadStep == 3) {

      // Scripts are loaded before loadActorImages below, which reads Engine.scriptData.
      LevelLoader.loadScripts(levelId);
      LevelLoader.loadLevel(levelId);
      if (actorImage == null)
        actorImage = Images.
            load("/m_s_image/Actor5.png");
      for (int n = 0; n < effectImages.length; n++) {
        effectImages[n] = Images.load("/UI/soul" + (n + 1) + ".png");
      }

      // All level ids from 100 to 108 give levelId / 100 = 1, so they share one tile set.
      Level.load(
           "/m_image/level" + (levelId / 100) + "_tile.png",
                    "/m_image/level" + (levelId / 100) + "_0_tile.png",
                    "/m_image/level" + (levelId / 100) + "_bk.png",
                    false);

      loadActorImages();

      scroller.reset();

      loadStep = 4;
    }

    else if (loadStep == 4) {
      // When a saved field exists, each restored actor gets the animation for its type and
      // re-enters its saved state.
      if (SaveData.loadField(saveSlot)) { //加载游戏状态
        for (int j = 0; j < activeActorCount; j++) {
          Actor actor = actors[j];
          if (actor.flags[3]) {
            actor.animation = animations[actor.type];
            actor.setState(actor.state, true);
          }
        }
      }
      loadStep = 5;
    }

    else if (loadStep == 5) {
      // Stage 5 goes straight to 8, which draws the scene under the fade-in until drawFade returns
      // false.
      Painter.startFade();
      loadStep = 8;
    }

    else if (loadStep == 8) {
      Level.draw(cameraX, cameraY, screenGraphics);
      scroller.draw();
      drawStatusBar();

      if (!Painter.drawFade(screenGraphics)) {
        loadStep = 9;
      }
    }

    else if (loadStep == 9) {
      // Reset so the next loadLevel call starts from stage 0.
      loadStep = 0;
      playMusic(1);
      // From here on, choosing a level on the level select screen calls SmsUnlockManager.activate
      // when not unlocked.
      levelStarted = true;
      gameState = 7;
      // On the tutorial level, the event chosen on screen 50 (0 or 1) is shown first.
      if (levelId == 100) {
        showTutorial(subSelection);
      }
    }

  }

  /**
   * Plays track 0 or 1 from GameText.resourceNames in a loop when sound is on; any other id does
   * nothing, and with sound off it stops playback.
   */
  private static void playMusic(int audioID) {
    if (soundDefault) {
      switch (audioID) {

        case 0:
          sound.play(GameText.resourceNames[0], true, 1);
          break;
        case 1:
          sound.play(GameText.resourceNames[1], true, 1);
          break;
      }

      return;
    }
    sound.stop();
  }


  /**
   * Stops sound and freezes the game until the next key press, which mapKey uses to unpause.
   */
  public static void pause() {
    sound.stop();
    paused = true;
    hidden = true;
  }

  public static void clearHidden() {
    hidden = false;
  }

  /**
   * The argument is not used; all key state and the delay counter are cleared.
   */
  public static void clearKeys(int key) {
    delayCounter = 0;
    heldKeys = 0;
    newKeys = 0;
    keyState = 0;
  }

  /**
   * Turns a key code into the bit mask used by isPressed and the direction helpers, or 0 for no
   * key.
   */
  public static int mapKey(int key) {
    // The key that ends a pause is consumed: it returns 0, resumes the current track if sound is
    // on, and in the pause menu sets subState 0 so the scene is redrawn.
    if (paused) {
      paused = false;
      if (gameState == 9) {
        subState = 0;
      }
      if (soundDefault) {
        sound.play(sound.currentTrack, sound.looping, 1);
      }
      return 0;
    }
    // Negative codes -1 to -5 get their own bit plus the bit of a number key: -1 gives 1028 = 1024
    // | 4 (NUM2's bit), which isUp tests as 0x404.
    switch (key) {
      case -1:
        return 1028;
      case -2:
        return 2304;
      case -3:
        return 4112;
      case -4:
        return 8256;
      case -5:
        return 16416;
      case -6:
        return 32768;
      case -7:
        return 65536;
      default:
        // Number keys 0-9 map to bits 1 to 512 in order; star and pound get 262144 and 524288.
        switch (key) {
          case Canvas.KEY_POUND:
            return 524288;
          case Canvas.KEY_STAR:
            return 262144;
          case Canvas.KEY_NUM0:
            return 1;
          case Canvas.KEY_NUM1:
            return 2;
          case Canvas.KEY_NUM2:
            return 4;
          case Canvas.KEY_NUM3:
            return 8;
          case Canvas.KEY_NUM4:
            return 16;
          case Canvas.KEY_NUM5:
            return 32;
          case Canvas.KEY_NUM6:
            return 64;
          case Canvas.KEY_NUM7:
            return 128;
          case Canvas.KEY_NUM8:
            return 256;
          case Canvas.KEY_NUM9:
            return 512;
        }
    }
    return 0; //no KEY
  }

  /**
   * True when any bit of the mask was newly pressed this frame, so masks such as 49184 accept any
   * of several keys.
   */
  public static boolean isPressed(int key) {
    if ((newKeys & key) != 0) {
      return true;
    }
    return false;
  }

  /**
   * newPress is not read; only new presses of 0x4020 count, and never during a tutorial.
   */
  static boolean isFire(boolean newPress) {
    if (tutorialActive) {
      return false;
    }
    if ((newKeys & 0x4020) != 0) {
      return true;
    }
    return false;
  }

  /**
   * newPress true reads new presses and false reads held keys. All these helpers return false
   * during a tutorial.
   */
  static boolean isDown(boolean newPress) {
    if (tutorialActive) {
      return false;
    }
    int key = newPress ? newKeys : heldKeys;
    if ((key & 0x900) != 0) {
      return true;
    }
    return false;
  }

  static boolean isUp(boolean newPress) {
    if (tutorialActive) {
      return false;
    }
    int key = newPress ? newKeys : heldKeys;
    if ((key & 0x404) != 0) {
      return true;
    }
    return false;
  }

  static boolean isLeft(boolean newPress) {
    if (tutorialActive) {
      return false;
    }
    int key = newPress ? newKeys : heldKeys;
    if ((key & 0x1010) != 0) {
      return true;
    }
    return false;
  }

  static boolean isRight(boolean newPress) {
    if (tutorialActive) {
      return false;
    }
    int key = newPress ? newKeys : heldKeys;
    if ((key & 0x2040) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Like isFire, it reads only new presses, here of bit 1, the NUM0 bit.
   */
  static boolean isKeyZero(boolean newPress) {
    if (tutorialActive) {
      return false;
    }
    if ((newKeys & 1) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Replaces Game.animations and actorImages with fresh 22-entry arrays, so images loaded earlier
   * are dropped.
   */
  private void loadAnimations() {
    Game.animations = new Animation[22];
    actorImages = new Image[22];

    for (int i = 0; i < 22; i++) {
      Animation animation = new Animation();
      animations[i] = animation;
      loadAnimation(i, animation);
    }
  }

  /**
   * A missing or unreadable file prints the id and leaves the animation as newly constructed.
   */
  private void loadAnimation(int id, Animation animation) {
    try {
      DataInputStream dis = new DataInputStream(getClass()
          .getResourceAsStream("/anim/" + id
                               + ".anim"));
      animation.read(dis, id);
      dis.close();
    }
    catch (Exception ex) {
      System.out.println("LoadAnim:err-ID=" + id);
    }
  }


  /**
   * Tower upgrade and description screen; three tower cards are shown, with the highlighted one 63
   * px per column to the right.
   */
  private void drawTowerScreen() {
    Painter.fillScreen(screenGraphics, 3395049);
    Painter.drawImageAnchored(screenGraphics, lvupImage, 0, 135, 20);
    spriteDrawer.drawSprite(0, 0, 1);
    if (towerMenuMode == 2) {
      spriteDrawer.drawSprite(0, 0, 107);
    }
    else {
      spriteDrawer.drawSprite(0, 0, 96);
    }
    spriteDrawer.drawSprite(0, 0, 97);
    spriteDrawer.drawSprite(63 * towerColumn, 0, 98);
    // The name index is towerRow + towerColumn, one less than the tower index used for levels and
    // unlocks.
    DialogBox.drawOutlinedText(screenGraphics, GameText.plantNames[towerRow + towerColumn],
                         -1, 139 + (21 - ScreenInfo.fontHeight >> 1), 11202284,
                         11292948, 20);

    Painter.drawNumber(screenGraphics, moneyIcon, SaveData.gold, 118, 273, 12, 12, 2);

    // Only unlocked towers get a card and a level number.
    for (int i = 0; i < 3; ++i) {
      if (SaveData.towerUnlocked[1 + towerRow + i]) {
        spriteDrawer.drawSprite(i * 63, 0, 99 + i + towerRow);
        Painter.drawNumber(screenGraphics, hitNumImages[0], SaveData.towerLevel[i + 1 + towerRow], 58 + i * 63, 108, 12, 11, 2);
      }
    }
    if (messageVisible) {
      drawMessages();
      return;
    }
    else if (towerMenuMode == 1) {
      // While confirming, the method returns early so the cards cannot move.
      int choice = spriteDrawer.confirm("升级" + GameText.plantNames[towerRow + towerColumn] +
                                          "?", "是",
                                          "否");
      if (choice == 1) {
        // The player needs 1000 gold more than the upgrade cost, but only the cost is spent, so
        // 1000 gold always stays for crops.
        if (SaveData.hasGold(1000 +
                            GameValues.upgradeCost(1 + towerRow + towerColumn))) {
          // Tower levels stop at 40.
          if (SaveData.towerLevel[1 + towerRow +
                              towerColumn] < 40) {

            SaveData.spendGold(GameValues.upgradeCost(1 + towerRow + towerColumn));
            SaveData.towerLevel[1 + towerRow + towerColumn] += 1;
            showMessage("升级成功！");
          }
          else {
            showMessage("炮塔已到达顶级！");
          }
        }
        else
          showMessage("升级失败！1000金币是本钱呦，不能把所有金币都升级炮塔，要留下本钱种植农作物赚更多的金币啊！");
        DialogBox.resetScroll(false);
        towerMenuMode = 0;

      }
      else if (choice == 2) {
        towerMenuMode = 0;
        DialogBox.resetScroll(false);
      }
      return;
    }
    else if (towerMenuMode == 0) {
      MenuScreen.drawTextBox(GameText.upgradeDescription(towerRow + towerColumn), 204, 70, 183);
      if (isPressed(49184)) {
        DialogBox.resetScroll(false);
        towerMenuMode = 1;

      }
      else if (isPressed(65536)) {
        DialogBox.resetScroll(false);
        towerColumn = 0;
        towerRow = 0;
        towerMenuMode = 0;

        gameState = 12;
      }
    }
    else if (towerMenuMode == 2) {
      MenuScreen.drawTextBox(GameText.attackDescription(towerRow + towerColumn), 204, 70, 183);
      if (isPressed(65536)) {
        DialogBox.resetScroll(false);
        towerColumn = 0;
        towerRow = 0;
        towerMenuMode = 0;

        gameState = 7;
      }
    }
    // Left moves the card, and at card 0 scrolls back but never below 0.
    if (isPressed(4112)) {
      if (towerColumn > 0)
        towerColumn--;
      else
      {
        towerRow--;
        if (towerRow < 0)
          towerRow = 0;
      }

      DialogBox.resetScroll(false);
    }
    else if (isPressed(8256)) {
      if (towerColumn < 2) {
        towerColumn++;
        if (!SaveData.towerUnlocked[1 + towerRow + towerColumn]) {
          towerColumn--;
        }
      }
      else {
        // Right at the last card scrolls on, capped so towerRow + towerColumn stays at most 6
        // (tower 7), and undone if that tower is locked.
        towerRow++;
        if (towerRow + towerColumn > 6) {
          towerRow = 6 - towerColumn;
        }
        if (!SaveData.towerUnlocked[1 + towerRow + towerColumn]) {
          towerRow--;
        }
      }
      DialogBox.resetScroll(false);
    }
  }

  /**
   * Level list showing three rows 47 px apart; the highlighted level uses sprite 12 + index and
   * the others 20 + index.
   */
  private static void drawLevelSelect() {
    Painter.fillScreen(screenGraphics, 3395049); //背景
    spriteDrawer.drawSprite(0, 0, 1);
    spriteDrawer.drawSprite(0, 0, 10);
    spriteDrawer.drawSprite(0, 47 * selIndex, 11);
    for (int i = 0; i < 3; ++i) {
      if (SaveData.levelUnlocked[i + selScroll]) {
        if (i + selScroll == selScroll + selIndex) {
          spriteDrawer.drawSprite(0, i * 47, 12 + i + selScroll);
        }
        else {
          spriteDrawer.drawSprite(0, i * 47, 20 + i + selScroll);
        }
      }
    }
    if (messageVisible) {
      drawMessages(); return;
    }
    if (isPressed(1028)) {
      if (selIndex > 0) {
        selIndex--;
      }
      else {
        if (--selScroll < 0) {
          selScroll = 0;
        }
      }
    }
    else if (isPressed(2304)) {
      // Same rule as the bars: levels 0-7 can be selected, and moves into locked levels are
      // undone.
      if (selIndex < 2) {
        selIndex++;
        if (!SaveData.levelUnlocked[selScroll + selIndex]) {
          selIndex--;
        }
      }
      else {
        if (++selScroll + selIndex > 7) {
          selScroll = 7 - selIndex;
        }
        if (!SaveData.levelUnlocked[selScroll + selIndex]) {
          selScroll--;
        }
      }
    }
    else if (isPressed(49184)) {
      // After a level has been played, choosing one calls SmsUnlockManager.activate(3) when not
      // unlocked. The level starts either way.
      if (levelStarted)
        if (!SmsUnlockManager.paymentCompleted)
          SmsUnlockManager.activate(3);

      // The chosen index becomes levelId 100 + index and loadLevel starts it.
      levelId = 100 + selScroll + selIndex;
      selIndex = selScroll = 0;
      gameState = 2;
    }
    else if (isPressed(65536)) {
      selIndex = 0;
      selScroll = 0;
      gameState = 12;

    }
  }

  /**
   * Recommendation screen: confirm asks the platform to open a download page; any exception there
   * is ignored.
   */
  private void drawRecommend() {
    Painter.fillScreen(screenGraphics, 0x0);
    Painter.setClip(screenGraphics, 0, 0, 240, 320);
    Painter.fillScreen(screenGraphics, 138803);
    MenuScreen.drawTextBox(
        "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！",
        240, 120, 180);
    drawSoftKeys("立即下载", "返回菜单");
    if (isPressed(49184)) {
      try {
        switch (downloadIndex) {
          case 0:
            cMIDlet.instance.
                platformRequest(
                    "http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=YOUR_RESOURCE_ID&chargeMethod=S&feeType=F&brand=Nokia&series=N7370");
            break;
          case 1:
            cMIDlet.instance.
                platformRequest(
                    "http://g.3g.qq.com/g/s?cid=gamejx&aid=g_downApp&downType=bySeries&resId=YOUR_RESOURCE_ID&chargeMethod=S&feeType=F&brand=Nokia&series=N7370");
            break;
        }
      }
      catch (Exception ex) {
      }
    }
    if (isPressed(65536)) {
      DialogBox.resetScroll(false);
      gameState = 5;
    }
    else if (isPressed(5140)) {
      downloadIndex--;
      if (downloadIndex < 0) {
        downloadIndex = recommendGames.length - 2;
      }
    }
    else if (isPressed(10560)) {
      downloadIndex++;
      if (downloadIndex > recommendGames.length - 2) {
        downloadIndex = 0;
      }
    }
  }

  /**
   * Draws only the first queued message and returns, so messages show one at a time in slot order.
   */
  private static void drawMessages() {
    for (int i = 0; i < messageQueue.length; ++i) {
      if (messageQueue[i] != null) {
        String[] result = DialogBox.wrap(
            messageQueue[i], ScreenInfo.font, 240 -
            ScreenInfo.charWidth);
        // The box grows with the wrapped line count: a 16 px font and 3 lines give 30 + 17 * 2 =
        // 64 px, placed at y = (320 - 64) >> 1 = 128.
        int height = 30 + (ScreenInfo.fontHeight + 1) * (result.length - 1);
        int y = (320 - height) >> 1;
        Painter.drawBox(screenGraphics, 0, y, 240, height, 3539459, 16737792);
        Painter.drawBox(screenGraphics, 3, y + 3, 240 - 6, height - 6, 16737792,
                            13382400);
        DialogBox.drawWrapped(
            screenGraphics, messageQueue[i],
                         15530480, (240 - (238 - ScreenInfo.charWidth)
                                  + 4) >> 1, y + 5 +
                         ((20 - ScreenInfo.fontHeight) >> 1),
                         240 - ScreenInfo.charWidth,
                         ScreenInfo.fontHeight * ((height - 6) / ScreenInfo.fontHeight));
        // The first press reveals the whole page, the next shows the following page; after the
        // last page the message is removed from the queue.
        if (isPressed(49184)) {
          if (DialogBox.isComplete()) {
            if (!DialogBox.nextPage()) {
              DialogBox.resetScroll(false);
              messageQueue[i] = null;
            }
          }
          else {
            DialogBox.complete();
          }
        }
        return;
      }
    }
    // Reached only when every slot is empty.
    messageVisible = false;
  }

  /**
   * Puts the message in the first free slot; with all ten full it is dropped.
   */
  private static void showMessage(String message) {
    for (int i = 0; i < messageQueue.length; ++i) {
      if (messageQueue[i] == null) {
        messageQueue[i] = message;
        messageVisible = true;
        return;
      }
    }
  }

  /**
   * Errors are ignored, so deleting a store that does not exist does nothing.
   */
  private static void deleteRecord(String recordName) {
    try {
      RecordStore.deleteRecordStore(recordName);
    }
    catch (RecordStoreException ex) {

    }
  }

  /**
   * Switches to the game over variant of screen 9, with subState 0 so the scene is drawn once.
   */
  public static void showGameOver() {
    subState = 0;
    gameOver = true;
    gameState = 9;
  }

  /**
   * Runs one step per frame, driven by subState. 0 unlocks seed 2+level for levels 0-3. 1 waits
   * for fire. 2 unlocks tower 2+level for levels 0-5. 3 waits for fire and queues the tower's
   * description. 4 shows the last tutorial page on level 100. 5 pays out and saves. A step with
   * nothing to unlock skips its wait.
   */
  private void updateLevelEnd() {
    // level is the level index 0-8.
    int level = levelId % 100;
    switch (subState) {
      case 0:

        if (level <= 3) {
          if (!SaveData.seedUnlocked[2 + level]) {
            showMessage("恭喜！您可以种" + GameText.seedNames[1 + level] +
                         "种子了。");
            SaveData.seedUnlocked[2 + level] = true;
            subState = 1;
            break;
          }
        }
        subState = 2;
        break;
      case 1:
        if (isFire(true)) {
          subState++;
        }
        break;

      case 2:

        if (level <= 5) {
          if (!SaveData.towerUnlocked[2 + level]) {
            showMessage("恭喜！" + GameText.plantNames[1 + level] +
                         "炮塔植物功能开启。");
            SaveData.towerUnlocked[2 + level] = true;
            subState = 3;
            break;
          }
        }
        subState = 5;
        break;
      case 3:

        if (isFire(true)) {
          showMessage(GameText.attackDescription(1 + level));
          if (level == 4) {
            showMessage(
                "种植玉米原子弹，后按0键启动，2、8、4、6键控制方向，选择目标后5键发射导弹轰炸僵尸，威力无穷，不过轰炸一次后需要较长时间的准备，才能再次发射。");
          }
          subState++;
        }
        break;

      case 4: {

        if (levelId == 100) {
          showTutorial(5);
        }
        subState = 5;
        break;

      }
      case 5: {
        // Every crop still planted in slots 0-7 pays its harvest price, then the level bonus is
        // added.
        for (int n = 0; n < 8; n++) {
          Actor actor = actors[n];
          if (actor.flags[3]) {
            SaveData.addGold(GameValues.harvestPrice(actor.type));
          }
        }
        SaveData.addGold(SaveData.levelBonus());

        // Unlocks the next level when there is one and it is still locked; finishing level 7 also
        // opens level 8, extreme mode.
        if (levelId %
            100 + 1 <
            SaveData.levelUnlocked.length) {
          if (!SaveData.levelUnlocked[levelId %
              100 + 1]) {
            SaveData.levelUnlocked[levelId % 100 + 1]
                = true;
            if (levelId % 100 == 7) {
              showMessage("您以顺利通过所有关卡。极限模式开启，欢迎挑战！");
            }
            else {
              showMessage("顺利过关，开启新的关卡！");
            }
          }
        }

        // The in-level "gate" record is removed before saving, then battleMode 2 shows the
        // results.
        deleteRecord(SaveData.recordPrefix + "gate" +
                       saveSlot);
        SaveData.save(saveSlot);
        battleMode = 2;

        subState = 0;
        break;
      }
    }
  }

  /**
   * Spawns and advances waves each frame unless the countdown runs, then moves effects, updates
   * the scroller and draws the level.
   */
  private void updateWave() {
    int level = levelId % 100;
    if (!invasionPending) {

      if (SaveData.wave < SaveData.waveCounts[level]) {

        // A wave spawns six enemies into actors 8-13, one per frame at most, each on frames where
        // Input.chance(80) is true; a taken slot waits for a later frame.
        if (SaveData.spawnedInWave < 6) {
          if (Input.chance(80)) {
            int enemyType = SaveData.waveEnemies[level][SaveData.wave];
            int n = 8 + SaveData.spawnedInWave;
            if (!actors[n].flags[3]) {
              actors[n].flags[0] = false;
              actors[n].flags[1] = false;
              actors[n].flags[2] = true;
              actors[n].flags[3] = true;

              actors[n].x = SaveData.spawnX[levelId % 100] <<
                  8;
              // 0x00014000 >> 8 is 320, so enemies start at pixel y 320 and at x spawnX for the
              // level.
              actors[n].y = 0x00014000;
              actors[n].health = SaveData.enemyHealth(enemyType);
              actors[n].slowed = false;
              actors[n].slowTime = 0;
              actors[n].poisoned = false;
              actors[n].poisonTime = 0;
              actors[n].setType(enemyType, 0);
              SaveData.spawnedInWave++;
            }
          }
        }
        // The wave ends when six enemies are counted as killed; another wave starts its countdown
        // if the level has more.
        if (SaveData.killedInWave >= 6) {
          SaveData.wave++;

          SaveData.spawnedInWave = 0;
          SaveData.killedInWave = 0;
          if (SaveData.wave < SaveData.waveCounts[level]) {
            invasionPending = true;
          }
        }
      }
      else {
        // After the last wave the level end runs; no further enemies spawn.
        battleState = 7;
        if (levelId == 100) {
          showTutorial(4);
        }
      }
    }

    updateEffects();
    scroller.update(true);
    Level.draw(cameraX, cameraY, screenGraphics);
  }

  /**
   * Draws the tower bar: four entries 39 px apart with their costs, up and down arrows when more
   * entries exist, and left and right camera edge markers.
   */
  private void drawTowerBar(int cx, int cy) {
    int i;
    spriteDrawer.drawSprite(cx, 0, 28);
    for (i = 0; i < 4; i++) {
      if (SaveData.towerUnlocked[i + selScroll]) {
        if (i == selIndex && battleState == 1) {
          spriteDrawer.drawSprite(cx, 0 + (i * 39), 29);
          spriteDrawer.drawSprite(cx, 0 + (i * 39),
                              frameIds[0][(i + selScroll)]);
        }
        else {
          spriteDrawer.drawSprite(cx, 0 + (i * 39),
                              frameIds[1][(i + selScroll)]);
        }
        // Entry 0 has no cost; entry n shows SaveData.towerCost(n + 4), the actor type it places.
        if (i + selScroll > 0) {
          Painter.drawNumber(screenGraphics, hitNumImages[0], SaveData.towerCost((i + 4) + selScroll), cx + 30, 135 + (i * 39), 12, 11, 2);
        }
      }
    }

    if (selScroll + selIndex <= 0) {
      spriteDrawer.drawSprite(cx, 0, 30);
    }
    // The lower arrow hides once the selection reaches 7 or the next tower is locked.
    if (selScroll + selIndex >= 7 ||
        (!SaveData.towerUnlocked[(selScroll + selIndex) + 1])) {
      spriteDrawer.drawSprite(cx, 0, 31);
    }

    // Left
    if (cameraX <= 0) {
      spriteDrawer.drawSprite(0, 0, 123);
    }
    else {
      spriteDrawer.drawSprite(0, 0, 124);
    }
    // Right
    if (cameraX >= Level.columns * Level.tileWidth - 240) {
      spriteDrawer.drawSprite(0, 0, 125);
    }
    else {
      spriteDrawer.drawSprite(0, 0, 126);
    }
  }

  /**
   * Draws gold and leaves, and when leafCoins is above zero a blinking counter for it.
   */
  private void drawStatusBar() {
    spriteDrawer.drawSprite(0, 0, 65);

    spriteDrawer.drawSprite(0, 0, 66);

    Painter.drawNumber(screenGraphics, moneyIcon, SaveData.gold, 172, 6, 12,
                         12, 0);

    Painter.drawNumber(screenGraphics, moneyIcon, SaveData.leaves, 172, 30, 12,
                       12, 0);

    if (leafCoins > 0) {
      spriteDrawer.drawSprite(83, 3, 120);
      Painter.drawNumber(screenGraphics, moneyIcon, leafCoins, 108, 5,
                           12, 12, 0);
      if (blinkOn) {
        spriteDrawer.drawSprite(63, 5, 121);
      }
      else {
        spriteDrawer.drawSprite(63, 5, 122);
      }
      // blinkTimer counts 0-3, so blinkOn flips on every fourth call.
      if (blinkTimer++ >= 3) {
        blinkTimer = 0;
        blinkOn = !blinkOn;
      }
    }
  }

  /**
   * Pans the camera to the right end of the level and starts the bar slide-out.
   */
  private static void startInvasion() {

    Scroller.scrollTo(Level.columns * Level.tileWidth, 0,
        true);
    selScroll = selIndex = 0;
    battlePhase = 3;
  }

  /**
   * On normal levels one crop is enough. On the tutorial level it needs eight crops, or one crop
   * once seed 2 is unlocked.
   */
  private static boolean canStart() {
    if (levelId != 100 &&
        SaveData.cropCount > 0) {
      return true;
    }
    if (SaveData.cropCount >= 8) {
      return true;
    }
    if (levelId == 100 && SaveData.cropCount > 0 &&
        SaveData.seedUnlocked[2]) {
      return true;
    }
    return false;
  }

  /**
   * Seed bar version of drawTowerBar: entries 0-5, sprites 32 + index when highlighted and 38 +
   * index otherwise.
   */
  private static void drawSeedBar(int cx, int cy) {
    spriteDrawer.drawSprite(cx, 0, 28);
    for (int i = 0; i < 4; i++) {
      if (SaveData.seedUnlocked[i + selScroll]) {
        if (i == selIndex && battlePhase == 1) {

          spriteDrawer.drawSprite(cx, 0 + (i * 39), 29);
          spriteDrawer.drawSprite(cx, 0 + (i * 39),
                              32 + i + selScroll);
        }
        else {
          spriteDrawer.drawSprite(cx, 0 + (i * 39),
                              38 + i + selScroll);
        }
      }
    }
    if (selScroll + selIndex <= 0) {
      spriteDrawer.drawSprite(cx, 0, 30);
    }
    if ((selScroll + selIndex >= 5) ||
        (!SaveData.seedUnlocked[(selScroll + selIndex) + 1])) {
      spriteDrawer.drawSprite(cx, 0, 31);
    }
  }

  /**
   * The pause menu opens at entry 0 with the scene drawn once; sound stops until the player
   * resumes.
   */
  private static void openPauseMenu() {
    gameState = 9;
    menuIndex = 0;
    subState = 0;
    sound.stop();
  }

  /**
   * Draws the battle soft keys and handles them unless a tutorial or message is showing: the left
   * opens the pause menu and the right the tower descriptions.
   */
  private void handleSoftKeys() {
    if (!tutorialActive && !messageVisible) {
      if (!gameOver) {
        drawSoftKeys("菜单", "图鉴");
      }

      if (gameState == 7) {
        if (isPressed(65536)) {
          DialogBox.resetScroll(false);
          gameState = 52;
          towerMenuMode = 2;
          return;
        }

        else if (isPressed(32768)) {
          openPauseMenu();
        }
      }
    }
  }

  /**
   * leftText must not be null, while rightText may be; known labels use sprites 112-118 at x 0 or
   * 198, and any other text is drawn as text.
   */
  private static void drawSoftKeys(String leftText, String rightText) {

    if (leftText.equals("开始")) {
      spriteDrawer.drawSprite(0, 320, 112);
    }
    else if (leftText.equals("n开始")) {
      spriteDrawer.drawSprite(0, 320, 113);
    }
    else if (leftText.equals("返回")) {
      spriteDrawer.drawSprite(0, 320, 114);
    }
    else if (leftText.equals("小开始")) {
      spriteDrawer.drawSprite(0, 320, 115);
    }
    else if (leftText.equals("菜单")) {
      spriteDrawer.drawSprite(0, 320, 116);
    }
    else if (leftText.equals("图鉴")) {
      spriteDrawer.drawSprite(0, 320, 117);
    }
    else if (leftText.equals("确定")) {
      spriteDrawer.drawSprite(0, 320, 118);
    }
    else {
      DialogBox.drawOutlinedText(screenGraphics, leftText, 3, 320 - ScreenInfo.fontHeight,
                           15597476, 6362880, 20);
    }

    if (rightText != null) {

      if (rightText.equals("开始")) {
        spriteDrawer.drawSprite(198, 320, 112);

      }
      else if (rightText.equals("n开始")) {
        spriteDrawer.drawSprite(198, 320, 113);
      }
      else if (rightText.equals("返回")) {
        spriteDrawer.drawSprite(198, 320, 114);
      }
      else if (rightText.equals("小开始")) {
        spriteDrawer.drawSprite(198, 320, 115);
      }
      else if (rightText.equals("菜单")) {
        spriteDrawer.drawSprite(198, 320, 116);
      }
      else if (rightText.equals("图鉴")) {
        spriteDrawer.drawSprite(198, 320, 117);
      }
      else if (rightText.equals("确定")) {
        spriteDrawer.drawSprite(198, 320, 118);
      }
      else {
        DialogBox.drawOutlinedText(screenGraphics, rightText,
                             240 - ScreenInfo.font.stringWidth(rightText) - 2,
                             320 - ScreenInfo.fontHeight, 15597476,
                             6362880, 20);
      }
    }
  }

  /**
   * Draws each live effect centred on its position; anchor 3 is HCENTER | VCENTER in MIDP.
   */
  private void drawEffects() {
    for (int n = 0; n < effectSlots.length; n++) {
      if (effectSlots[n][0] != 0) {
        int eid = effectSlots[n][1];
        int x = effectSlots[n][2] - cameraX;
        int y = effectSlots[n][3] - cameraY;
        Painter.drawImageAnchored(screenGraphics, effectImages[eid], x, y, 3);
      }
    }
  }

  // count == 1: 追踪 targetId; 否则按序号方向散射
  static void spawnEffect(int eid,
      int startX, int startY,
      int count,
      int targetId, int power) {
    // Fills up to count free slots. With count 1 the effect homes on targetId; with more, slot k
    // gets direction k, spreading them out. Ids 2, 3 and 4 override the action with 3, 5 and 6.
    int made = 0;
    for (int n = 0; n < effectSlots.length; n++) {
      if (effectSlots[n][0] == 0) {
        made++;
        int action = count == 1 ? 2 : 1;
        if (eid == 2) {
          action = 3;
        }
        if (eid == 3) {
          action = 5;
        }
        if (eid == 4) {
          action = 6;
        }
        effectSlots[n][0] = action;
        effectSlots[n][1] = eid;
        effectSlots[n][2] = startX;
        effectSlots[n][3] = startY;
        // For scattered effects made runs 1, 2, 3, ..., matching the eight directions in
        // updateEffects.
        effectSlots[n][4] = (count == 1) ? targetId :
            made;
        // Starting speeds: [6] = 8 is the speed passed to stepToward by actions 2, 5 and 6.
        effectSlots[n][5] = 4;
        effectSlots[n][6] = 8;
        effectSlots[n][7] = power;
        if (made == count) {
          return;
        }
      }
    }
  }

  /**
   * Moves every live effect by its action, applies hits and pickups, and frees effects that hit,
   * are collected or leave the world.
   */
  private void updateEffects() {
    for (int n = 0; n < effectSlots.length; n++) {
      if (effectSlots[n][0] != 0) {
        // break check skips the bounds test and frees the slot; continue keeps or has already
        // freed it.
        check: {
          switch (effectSlots[n][0]) {
            case 1:
              // Directions: 1 up, 2 down, 3 left, 4 right by 8 px; 5-8 go diagonally by 6 px
              // (down-left, down-right, up-right, up-left).
              switch (effectSlots[n][4]) {
                case 1:
                  effectSlots[n][3] -= 8;
                  break;
                case 2:
                  effectSlots[n][3] += 8;
                  break;
                case 3:
                  effectSlots[n][2] -= 8;
                  break;
                case 4:
                  effectSlots[n][2] += 8;
                  break;
                case 5:
                  effectSlots[n][3] += 6;
                  effectSlots[n][2] -= 6;
                  break;
                case 6:
                  effectSlots[n][3] += 6;
                  effectSlots[n][2] += 6;
                  break;
                case 7:
                  effectSlots[n][3] -= 6;
                  effectSlots[n][2] += 6;
                  break;
                case 8:
                  effectSlots[n][3] -= 6;
                  effectSlots[n][2] -= 6;
                  break;
              }
              checkEffectHit(n);
              break;
            case 2: {
              // When the target has gone or reached state 4 or higher, the effect switches to the
              // first live enemy, or is freed when none is left.
              Actor e = actors[effectSlots[n][4]];
              if (!e.flags[3] || e.state >= 4) {
                int target;
                if ((target = findTarget()) < 0) {
                  effectSlots[n][0] = 0;
                  continue;
                }
                effectSlots[n][4] = target;
              }
              // Aims 28 px above the target's feet, inside the hit box used below.
              int[] move = stepToward(actors[effectSlots[n][4]].x >> 8,
                                      (actors[effectSlots[n][4]].y >> 8) - 28, effectSlots[n][2],
                                      effectSlots[n][3],
                                      effectSlots[n][6]);
              effectSlots[n][2] += move[0];
              effectSlots[n][3] += move[1];
              int tx = actors[effectSlots[n][4]].x >> 8;
              int ty = actors[effectSlots[n][4]].y >> 8;
              boolean removeFlag;
              // Hit box: within 12 px of the enemy's x and from its feet up to 40 px above them.
              if (effectSlots[n][3] > ty || effectSlots[n][3] < ty - 40
                  || effectSlots[n][2] > tx + 12 || effectSlots[n][2] < tx - 12) {
                removeFlag = false;
              }
              else {
                spawnActor(18, 21, 0, effectSlots[n][2], effectSlots[n][3]);
                removeFlag = true;
              }
              if (removeFlag) {
                actors[effectSlots[n][4]].hit(
                    SaveData.damage(effectSlots[n][7], 0));
                // The hit enemy takes damage from the effect's power, and break check frees the
                // slot.
                break check;
              }
              break;
            }
            // Aims once at the target, stores that step as velocity in [5] and [6], then flies
            // straight as action 4.
            case 3: {
              Actor e = actors[effectSlots[n][4]];
              if (!e.flags[3] || e.state >= 4) {
                int target;
                if ((target = findTarget()) < 0) {
                  effectSlots[n][0] = 0;
                  continue;
                }
                effectSlots[n][4] = target;
              }
              int[] move = stepToward(actors[effectSlots[n][4]].x >> 8,
                                      (actors[effectSlots[n][4]].y >> 8) - 28, effectSlots[n][2],
                                      effectSlots[n][3],
                                      effectSlots[n][6]);
              effectSlots[n][5] = move[0];
              effectSlots[n][6] = move[1];
              effectSlots[n][0] = 4;
              break;
            }
            case 4:
              effectSlots[n][2] += effectSlots[n][5];
              effectSlots[n][3] += effectSlots[n][6];
              checkEffectHit(n);
              break;
            // Pickups fly to the gold counter (action 5) or the leaves counter (action 6) on
            // screen, at (150, 12) or (150, 33) relative to the camera.
            case 5:
            case 6: {
              int[] counterY = {
                                 4, 25};
              int[] move = stepToward(cameraX + 142 + 8,
                                      cameraY + counterY[effectSlots[n][0] - 5] + 8,
                                      effectSlots[n][2],
                                      effectSlots[n][3],
                                      effectSlots[n][6]);
              effectSlots[n][2] += move[0];
              effectSlots[n][3] += move[1];
              // The speed in [6] rises by 2 per frame from 8 to 16, so pickups speed up on the
              // way.
              if (effectSlots[n][6] < 16) {
                effectSlots[n][6] += 2;
              }
              int tx = cameraX + 142 + 8;
              int ty = cameraY + counterY[effectSlots[n][0] - 5] + 8;
              // Within 16 px of the counter, the pickup adds gold or leaves worth its power and is
              // freed.
              if (!(effectSlots[n][3] > ty + 16 || effectSlots[n][3] < ty - 16
                  || effectSlots[n][2] >= tx + 16 || effectSlots[n][2] <= tx - 16)) {
                if (effectSlots[n][0] == 5) {
                  SaveData.addGold(SaveData.goldValue(
                      effectSlots[n][7]));
                }
                else {
                  SaveData.addLeaves(SaveData.leafValue(
                      effectSlots[n][7]));
                }
                effectSlots[n][0] = 0;
                continue;
              }
              break;
            }
          }
          // Effects inside the scrollable world (0 to maxX + 240, 0 to maxY + 320) stay live;
          // others fall through and are freed.
          if (effectSlots[n][2] >= 0 &&
              effectSlots[n][2] <= Scroller.maxX + 240 &&
              effectSlots[n][3] >= 0 &&
              effectSlots[n][3] <= Scroller.maxY + 320) {
            continue;
          }
        }
        effectSlots[n][0] = 0;
      }
    }
  }

  /**
   * Returns one step {dx, dy} of at most speed per axis. The longer axis moves by speed and the
   * shorter by its share. From (0,0) to (80,20) at speed 8 the split is 80 / 8 = 10, so the step
   * is (8, 2). steps is kept at least 1 so that a distance under speed never divides by zero.
   */
  private static int[] stepToward(int tx, int ty,
                                        int ox, int oy, int speed) {
    int[] result = new int[2];
    int distX = Math.abs(ox - tx);
    int distY = Math.abs(oy - ty);
    if (distX > distY) {
      int steps = distX / speed;
      steps = (steps == 0) ? 1 : steps;
      int accelY = distY / steps;
      accelY = (accelY > speed) ? speed : accelY;
      int accelX = speed;

      // Along the main axis, a distance shorter than speed gives a step of 0, so from x 5 to x 0
      // at speed 8 the x step is 0 and hit boxes must cover the gap.
      if (Math.abs(ox - tx) < speed) {
        ox = tx;
        accelX = 0;
      }
      result[0] = ox < tx ? accelX : -accelX;
      result[1] = oy < ty ? accelY : -accelY;
    }
    else {
      int steps = distY / speed;
      steps = (steps == 0) ? 1 : steps;
      int accelX = distX / steps;
      accelX = (accelX > speed) ? speed : accelX;
      int accelY = speed;
      if (Math.abs(oy - ty) < speed) {
        oy = ty;
        accelY = 0;
      }
      result[1] += oy < ty ? accelY : -accelY;
      result[0] += ox < tx ? accelX : -accelX;
    }
    return result;
  }

  /**
   * Takes the first free actor slot from slot up to 27, searching by recursion. It returns that
   * index, or -1 when every slot is in use. The callers here pass 18, so the sparks use slots
   * 18-27.
   */
  private int spawnActor(int slot, int type, int state,
                       int posX, int posY) {
    if (slot > 27) {
      System.out.println("out of creat ID=(" +
                         slot + ")Actor! so All Actor useing.");
      return -1;
    }
    if (actors[slot].flags[3]) {

      return spawnActor(slot + 1, type, state, posX,
                      posY);
    }
    else {

      actors[slot].flags[0] = false;
      actors[slot].flags[1] = false;
      actors[slot].flags[2] = true;
      actors[slot].flags[3] = true;
      actors[slot].x = posX << 8; //x
      actors[slot].y = posY << 8; //y
      actors[slot].setType(type, state);
      return slot;
    }
  }

  /**
   * Tests one effect against enemies in actors 8-16 with state below 4; the first hit frees the
   * effect, damages that enemy and spawns a spark.
   */
  private void checkEffectHit(int effectID) {
    for (int n = 8; n < 17; n++) {
      Actor e = actors[n];
      if (e.flags[3] && e.state < 4) {
        int enemyX = e.x >> 8;
        int enemyY = e.y >> 8;
        boolean hit = false;
        if ((effectSlots[effectID][3] <= enemyY) &&
            (effectSlots[effectID][3] >= enemyY - 40))
        {
          if ((effectSlots[effectID][2] <=
                enemyX + 12) &&
               (effectSlots[effectID][2] >=
                enemyX - 12)) {
            hit = true;
          }
        }
        if (hit) {
          effectSlots[effectID][0] = 0;
          e.hit(SaveData.damage(effectSlots[effectID][7], 0));
          spawnActor(18, 21, 0, effectSlots[effectID][2],
                  effectSlots[effectID][3]);
          break;
        }
      }
    }

  }

  /**
   * Returns the lowest live enemy index in 8-16 with state below 4, or -1.
   */
  static int findTarget() {
    for (int n = 8; n < 17; n++) {
      Actor e = actors[n];
      if (e.flags[3] && e.state < 4) {
        return n;
      }
    }
    return -1;
  }

  /**
   * A missing logo leaves its image null, which the logo screen skips.
   */
  private void loadLogos() {
    try {
      logoImage = Image.createImage("/logo.png");
      kingImage = Image.createImage("/king86.png");
    }
    catch (IOException e) {

    }
    gameState = 1;
  }

  /**
   * Spreads the entries over a 139 px band from y 96: four entries give 139 / 4 = 34 px steps,
   * centred in 22 px rows; only the text colours mark the selection.
   */
  private
      static void drawMenu(String[] menu, int selected) {
    int itemHeight = 139 / menu.length;
    for (int i = 0; i < menu.length; ++i) {
      if (selected == i) {
        DialogBox.drawOutlinedText(
            screenGraphics, menu[i], -1, 96 + (itemHeight * i) + ((22 - ScreenInfo.fontHeight) >> 1),
                             1778207,
                             16769321, 20);
      }
      else {
        DialogBox.drawOutlinedText(
            screenGraphics, menu[i], -1, 96 + (itemHeight * i) + ((22 - ScreenInfo.fontHeight) >> 1),
                             1778207,
                             0xffffff,
                             20);
      }
    }
  }

  /**
   * 返回主菜单
   */
  public final void returnToMainMenu() {
    // Resets menu state to entry 1 and clears levelReady and loadStep, so the next level starts
    // loading from stage 0.
    subState = 0;
    menuIndex = 1;
    levelReady = false;
    loadStep = 0;
    playMusic(0);

    gameState = 5;
  }

  /**
   * The parameter is not read; this clears flags, choices and levelId, then resets SaveData.
   */
  private void resetGame(boolean loadNewProgress) {
    gameOver = false;
    tutorialActive = false;
    messageVisible = false;
    subSelection = 0;
    loadStep = 0;
    levelId = 0;
    choiceIndex = 0;
    inGame = false;
    SaveData.reset();
  }

  /**
   * Ignored while a tutorial runs, so an event that arrives during another tutorial is not shown.
   */
  private
      static void showTutorial(int actionEvent) {
    if (!tutorialActive)
    {
      tutorialPage = 0;
      tutorialEvent = actionEvent;
      tutorialActive = true;
      DialogBox.resetScroll(false);

      tutorialPages = GameText.storyTexts[tutorialEvent];
    }

  }

  /**
   * Draws the portrait, overlay and current page; a confirm press after the page's text is
   * complete and has no next part moves to the next page.
   */
  private
      static void drawTutorial() {
    if (!tutorialActive) {
      return;
    }
    spriteDrawer.drawSprite(240, 244, 109 + subSelection);
    spriteDrawer.drawSprite(0, 320, 111);
    Painter.drawOverlay(screenGraphics);
    DialogBox.drawWrapped(screenGraphics, tutorialPages[tutorialPage], 0, 8, 256, 224, ScreenInfo.fontHeight << 1);

    if (isPressed(49184) && DialogBox.isComplete() && !DialogBox.nextPage()) {
      DialogBox.resetScroll(false);
      tutorialPage++;
      System.gc();

      // After the last page the tutorial ends and the battle resumes, since tutorialActive is
      // false again.
      if (tutorialPage >= tutorialPages.length) {
        tutorialPage = 0;
        tutorialActive = false;
        tutorialPages = null;
      }
    }
  }
}
