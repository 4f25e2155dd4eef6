/*
 * Runs the menu side of a MIDP game canvas laid out for a fixed 240x320 screen. It draws a splash
 * image and a loading bar, builds the main menu as a Vector of labels taken from
 * sprites.textLines[0], and turns key presses into cursor moves, volume changes and state
 * switches. The int field state, together with inherited fields such as cursorIndex, bossPhase,
 * ammoLeft and levelTime, carries what the user picked from the key handlers to later update and
 * draw calls. Some picks are only stored in cursorIndex by handleKey2 and carried out by a later
 * updateMenu call. buildMainMenu must run before the menu key and draw methods, and every
 * sub-screen returns to the menu by calling it again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import game.engine.DeviceHelper;
import game.engine.ImageLoader;
import game.ui.GameLoopCanvas;

/**
 * Reads and writes many MainGame fields through super, so the meaning of those fields is shared
 * with the base class.
 */
public class GameScreen extends MainGame implements GameConstants {

    static final boolean debugMode = false;
    /**
     * Four sound resource paths, public and static so other classes can read them without an
     * instance.
     */
    public static final String[] SOUND_FILES = {
        "/snd/00", "/snd/01", "/snd/02", "/snd/03"
    };

    /**
     * State codes, but buildMainMenu, goSettings, openOptions and openHelp assign the literals 1,
     * 2, 3 and 6 directly, so editing a value here does not change those methods.
     */
    static final int stateIdle = 0;
    static final int stateRunning = 1;
    static final int stateLoading = 2;
    static final int stateSettings = 3;
    static final int stateHelp = 4;
    static final int stateResult = 5;
    static final int stateExit = 6;

    /**
     * These values match the MIDP Canvas game actions UP=1, LEFT=2, RIGHT=5, DOWN=6 and FIRE=8,
     * which the key handlers compare against as literals.
     */
    static final int actionNone = 0;
    static final int actionUp = 1;
    static final int actionLeft = 2;
    static final int actionThree = 3;
    static final int actionRight = 5;
    static final int actionDown = 6;
    static final int actionFire = 8;

    /**
     * updateMenu tests cursorIndex against the literal 17, and handleKey2 stores 17 or 18 as
     * literals rather than through these names.
     */
    static final int menuNew = 13;
    static final int menuLoad = 14;
    static final int menuSave = 15;
    static final int menuOptions = 16;
    static final int menuHelp = 17;
    static final int menuAbout = 17;
    static final int menuBack = 18;

    int state = 0;
    static final int stateNone = 0;

    static final int optSoundOn = 4;
    static final int optSoundOff = 1;

    static final int optVibrate = 2;

    static final int itemOne = 0;
    static final int itemZero = 0;
    static final int itemSeven = 7;
    static final int itemThree = 3;
    static final int itemFour = 4;
    static final int itemFive = 5;
    static final int itemSix = 6;

    static final int itemSeventh = 7;

    /**
     * stepOne and stepTwo are used as loop increments, as case labels and as multipliers in
     * applyAbilityBonuses, so changing them also changes which bonuses apply and how large they
     * are.
     */
    static final int stepOne = 1;
    static final int stepTwo = 2;

    static final int lineThirteen = 13;
    static final int lineTwentyOne = 21;

    /**
     * The row and column constants serve both as sprite indices in the draw calls and as case
     * labels in applyAbilityBonuses.
     */
    static final int rowZero = 0;
    static final int rowOne = 1;
    static final int rowTwo = 2;
    static final int rowThree = 3;
    static final int rowFour = 4;
    static final int rowFive = 5;
    static final int rowSix = 6;
    static final int rowSeven = 7;
    static final int rowEight = 8;
    static final int rowNine = 9;
    static final int rowTen = 10;
    static final int rowEleven = 11;
    static final int rowTwelve = 12;

    static final String SOUND_PREFIX = "snd";
    static final String VAB_PREFIX = "vab";

    static final String BANK_RANK_NAME = "bbrank";

    static final int rowFifteen = 15;
    static final int rowSixteen = 16;
    static final int rowSeventeen = 17;
    static final int rowEighteen = 18;

    static final int columnFour = 4;
    static final int rowNineteen = 19;

    static final int columnOne = 1;

    static final int lastRow = 19;
    static final int firstRow = 1;
    /**
     * Source of every menu label (textLines) and of all drawing; it must be set before
     * buildMainMenu or any draw method runs.
     */
    SpriteSheet sprites;
    DeviceHelper imageLoader;
    /**
     * Its height divides the 320-pixel screen height in buildMainMenu to give lineHeight.
     */
    Font font;

    /**
     * Menu labels in display order, rebuilt by every buildMainMenu call; handleKey2 identifies an
     * entry by comparing its text with sprites.textLines strings, not by its position.
     */
    Vector items;

    /**
     * Index into items of the highlighted entry, kept between 0 and itemCount - 1 by handleKey2.
     */
    int selected;

    /** number of menu lines that fit on the screen */
    int lineHeight;

    /**
     * Index of the first visible menu entry; it only moves when the selection reaches the edge of
     * the lineHeight window.
     */
    int scrollOffset;

    /**
     * Taken from items.size() once in buildMainMenu; handleKey2 replaces entries but never adds or
     * removes them, so the value stays correct.
     */
    int itemCount;

    /**
     * Index into volumeSteps, from 0 to 5; being static, it survives menu rebuilds, and the
     * default 2 maps to volume 40.
     */
    public static int volumeLevel = 2;

    int[] volumeSteps = {
        0, 20, 40, 60, 80, 100
    };

    /**
     * Drawn on the first drawLoadingBar call only and then set to null.
     */
    Image splashImage;

    Image loadingImage;

    /**
     * Percentage from 0 to 100 that sets the width of the red loading bar.
     */
    int loadPercent;

    /**
     * Element 0 is reset to 0 whenever goSettings or openOptions enters its state.
     */
    int[] stateCounter = new int[1];

    int[] bonusValues;

    /**
     * List data handed to scrollUp and scrollDown by handleNavigate and to drawTextLines by
     * drawSettingsScreen.
     */
    int[] progressBarData;

    /**
     * List data scrolled by handleNavigateAlt, in the same way handleNavigate scrolls
     * progressBarData.
     */
    int[] laneOrder;

    String[] labelsA;

    static final int MAX_VISIBLE_ITEMS = 5;

    int[] lengthsA;

    String[] labelsB;

    int[] optionIds;

    boolean pendingLoop;

    /**
     * Both are cleared when the sound entry is toggled in handleKey2.
     */
    boolean redrawFlag;
    int lastKeyAction = -1;

    static final byte phaseNone = 0;
    static final byte phaseOne = 1;
    static final byte phaseTwo = 2;
    static final byte phaseThree = 3;

    static final byte phaseFour = 4;
    public GameScreen(MIDlet aMidlet) {
        super(aMidlet);
    }
    /**
     * Repaints at once, so each progress update shows up even while loading blocks the normal
     * paint loop.
     */
    public void setLoadPercent(int pct) {
        loadPercent = pct;
        flushGraphics();
    }
    /**
     * The first call clears the screen to black and centres the splash image. Every call then
     * paints a black 5-pixel strip along the bottom edge with a red fill inset by one pixel. For
     * example, loadPercent 50 gives a fill 240*50/100 - 2 = 118 pixels wide, starting at x=1 and
     * y=316.
     */
    public void drawLoadingBar(Graphics g) {
        if (splashImage != null) {
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(splashImage, 120,
                         160, Graphics.VCENTER | Graphics.HCENTER);
            // Clearing the reference makes the splash draw only once and lets the image be garbage
            // collected.
            splashImage = null;
        }
        int barH = 5;
        g.setColor(0);
        g.fillRect(0, 320 - barH, 240, barH);
        // 16711680 is 0xFF0000 as a packed RGB value, i.e. red.
        g.setColor(16711680);
        g.fillRect(1,
                   320 - barH + 1,
                   240 * loadPercent / 100 - 2,
                   barH - 2);
    }

    /**
     * Build main menu
     */
    public void buildMainMenu() {
        // Clears the pending message and string event and releases sprites before the menu is
        // built.
        showMessage(null);
        onStringEvent(null);
        releaseSprites();

        // Setting -1 drops any pick that was still waiting for updateMenu.
        super.cursorIndex = -1;
        state = 1;
        items = null;
        if (items == null) {
            items = new Vector();
        }
        if (MainGame.soundOn) {
            items.addElement(new String(sprites.textLines[0][0]));
        } else {
            items.addElement(new String(sprites.textLines[0][0]));
        }
        items.addElement(new String(sprites.textLines[0][15]));
        {
            // handleKey2 finds this entry by checking that its text starts with textLines[0][1],
            // because the text after that prefix shows the current sound setting.
            items.addElement(new String(labelWithValue(sprites.textLines[0][1], MainGame.sharedResources.isSoundOn())));
        }
        items.addElement(new String(sprites.textLines[0][3]));
        items.addElement(new String(sprites.textLines[0][4]));

        items.addElement(new String(sprites.textLines[0][13]));
        items.addElement(new String(sprites.textLines[0][5]));
        // For example, a 16-pixel font gives 320/16 = 20 visible lines, so the seven entries all
        // fit and scrollOffset never moves.
        lineHeight = 320 / font.getHeight();
        itemCount = items.size();
        selected = 0;
        scrollOffset = 0;
        // When MainGame.soundOn is set, the highlight starts on the second entry, the
        // textLines[0][15] item; otherwise it starts on the first.
        if (!MainGame.soundOn) {
            selected = 0;
        } else {
            selected = 1;
        }
        scrollOffset = 0;
    }

    public void updateMenu() {
        // Requested on every call, whether or not a pick is pending.
        setPendingTrack(3, true);
        // 17 is stored by handleKey2 when the textLines[0][15] entry is chosen; it is reset to -1
        // first so the pick is handled exactly once.
        if (super.cursorIndex == 17) {
            super.cursorIndex = -1;
            if (super.bossPhase == 0) {
                // Resets every stage cell and sets its jumpTicks to -1 before the saved game is
                // loaded.
                for (int ti = 0; ti < super.stageCells.length; ti += stepOne) {
                    for (int tj = 0; tj < super.stageCells[ti].length; tj += stepOne) {
                        super.stageCells[ti][tj].reset();
                        super.stageCells[ti][tj].jumpTicks = -stepOne;
                    }
                }
                // The rest of this branch runs only if loadGame returns true; on false the menu
                // stays as it is, with the pick already cleared.
                if (loadGame()) {
                    showMessage("\u9078\u55ae");
                    onStringEvent(null);
                    setupLevel();
                    resetState();
                    for (int ti = 0; ti < super.stageCells[0].length; ti += stepOne) {
                        // Units in row 0 are set up with the fourth argument false when
                        // stageHeight is 0 and true otherwise; the same rule is used in the branch
                        // below.
                        if (super.stageHeight == 0) {
                            setUnitStats(0, ti, super.stageCells[0][ti].currentState, false, false);
                        } else {
                            setUnitStats(0, ti, super.stageCells[0][ti].currentState, true, false);
                        }
                    }
                    super.bossPhase = 0x1;
                    loadSaberVenusDays();
                    state = 5;
                }
            } else if (super.bossPhase == 0x1) {
                showMessage("\u9078\u55ae");
                onStringEvent(null);
                // With bossPhase 1, the next state is copied from MainGame.gameTimer instead of a
                // fixed code.
                state = MainGame.gameTimer;
            } else {
                // For any other bossPhase, the cells are reset and rebuilt through copyState and
                // resetState instead of loadGame, and this path always ends in state 5.
                for (int ti = 0; ti < super.stageCells.length; ti += stepOne) {
                    for (int tj = 0; tj < super.stageCells[ti].length; tj += stepOne) {
                        super.stageCells[ti][tj].reset();
                        super.stageCells[ti][tj].jumpTicks = -stepOne;
                    }
                }
                copyState();
                resetState();

                super.bossPhase = 0x1;
                for (int ti = 0; ti < super.stageCells[0].length; ti += stepOne) {
                    if (super.stageHeight == 0) {
                        setUnitStats(0, ti, super.stageCells[0][ti].currentState, false, false);
                    } else {
                        setUnitStats(0, ti, super.stageCells[0][ti].currentState, true, false);
                    }
                }
                super.bossPhase = 0x1;
                showMessage("\u9078\u55ae");
                onStringEvent(null);
                state = 5;
            }
            // Runs after whichever branch handled the pick.
            releaseSprites();
        }
        // Repaints on every call, even when nothing was picked.
        flushGraphics();
    }
    public void handleKey2(int keyCode, int action) {
        try {
            if (!super.isPaused) {
                appendDigitCode(keyCode);
                // entering the digits 1468 sets the flag
                if (super.statusText.indexOf("1468") != -1) {
                    super.isPaused = true;
                }
            }
            // KEY_NUM6 or RIGHT raises the volume, but only when the highlighted entry is the
            // sound entry.
            if (keyCode == KEY_NUM6 || action == 5) {
                if (((String) items.elementAt(selected)).substring(0, sprites.textLines[0][1].length()).equals(sprites.textLines[0][1])) {
                    // The cap is the last index; at level 5 the test 6 < 6 fails, the level stays
                    // put and setVolume(100) is simply sent again.
                    if (volumeLevel + 1 < volumeSteps.length) {
                        volumeLevel += 1;
                        MainGame.sharedResources.setSoundOn(true);
                        items.setElementAt(new String(labelWithValue(sprites.textLines[0][1], MainGame.sharedResources.isSoundOn())), selected);
                    }
                    MainGame.sharedResources.setVolume(volumeSteps[volumeLevel]);
                }
            } else if (keyCode == KEY_NUM4 || action == 2) {
                if (((String) items.elementAt(selected)).substring(0, sprites.textLines[0][1].length()).equals(sprites.textLines[0][1])) {
                    if (volumeLevel - 1 >= 0) {
                        volumeLevel -= 1;
                    }
                    // Reaching level 0 switches sound off and calls setPendingTrack(-1, true)
                    // instead of setting volume 0.
                    if (volumeLevel == 0) {
                        MainGame.sharedResources.setSoundOn(false);
                        setPendingTrack(-1, true);
                        items.setElementAt(new String(labelWithValue(sprites.textLines[0][1], MainGame.sharedResources.isSoundOn())), selected);
                    } else {
                        MainGame.sharedResources.setVolume(volumeSteps[volumeLevel]);
                    }
                }
            }
            // Key codes 50, 56 and 53 are the MIDP codes for keys 2, 8 and 5. Neither UP nor 2
            // leads to the select or down tests, neither DOWN nor 8 leads to select, and anything
            // else is tested for FIRE, 5 or the left soft key.
            if (keyCode != 50 && action != 1) {
                if (keyCode != 56 && action != 6) {
                    if ((keyCode == 53 || action == 8 || keyCode == ((GameLoopCanvas) this).leftKeyCode)) {
                        String nn = (String) items.elementAt(selected);
                        // Entries are matched by exact text, so the sound entry, whose text has
                        // extra characters, falls through to the prefix test at the end.
                        if (nn.equals(sprites.textLines[0][5])) {
                            handleExitRequest();
                        } else if (nn.equals(sprites.textLines[0][4])) {
                            showMessage("\u9078\u55ae");
                            onStringEvent(null);
                            openOptions();
                        } else if (nn.equals(sprites.textLines[0][3])) {
                            // ammoLeft and levelTime are reset so the screen entered by
                            // goSettings, driven by handleVolumeKey and drawHeader, starts at its
                            // first view.
                            super.levelTime = 0;
                            super.ammoLeft = 0;
                            showMessage("\u9078\u55ae");
                            onStringEvent(null);
                            goSettings();
                        } else if (nn.equals(sprites.textLines[0][0])) {
                            showMessage("\u9078\u55ae");
                            onStringEvent(null);
                            // Goes to state 5 with pendingAction and stageWidth cleared and
                            // bossPhase set to 1.
                            state = 5;
                            super.pendingAction = 0;
                            super.stageWidth = 0;
                            super.bossPhase = 0x1;
                            releaseSprites();
                        } else if (nn.equals(sprites.textLines[0][15])) {
                            // Only records the pick; updateMenu carries it out on its next call.
                            super.cursorIndex = 17;
                        } else if (nn.equals(sprites.textLines[0][21])) {
                            super.cursorIndex = 18;
                        } else if (nn.equals(sprites.textLines[0][13])) {
                            // Moves to state 18 only if slot 0 or slot 1 of collisionBoxes has a
                            // positive value at [8][2] or [8][3]. coinCount becomes 0 when slot 0
                            // qualifies, even if slot 1 does too, and 1 otherwise.
                            loadAllDays();
                            if ((super.collisionBoxes[0][8][2] > 0 || super.collisionBoxes[0][8][3] > 0) || (super.collisionBoxes[1][8][2] > 0 || super.collisionBoxes[1][8][3] > 0)) {
                                if (super.collisionBoxes[0][8][2] > 0 || super.collisionBoxes[0][8][3] > 0) {
                                    super.coinCount = 0;
                                } else {
                                    super.coinCount = 1;
                                }
                                // For example, timings[2] = 100 and timings[4] = 50 give
                                // powerUpTimer = 150 - 60 = 90.
                                super.powerUpTimer = (super.gameTables.auxData[2] + super.gameTables.auxData[4]) - 60;
                                showMessage("\u9078\u55ae");
                                onStringEvent(null);
                                state = 18;
                            }
                        } else if (nn.substring(0, sprites.textLines[0][1].length()).equals(sprites.textLines[0][1])) {
                            MainGame.sharedResources.setSoundOn(!MainGame.sharedResources.isSoundOn());
                            // The label is rebuilt with the new sound state and written back at
                            // the same index, so the selection does not move.
                            items.setElementAt(new String(labelWithValue(sprites.textLines[0][1], MainGame.sharedResources.isSoundOn())), selected);
                            redrawFlag = false;
                            lastKeyAction = -1;
                        }
                    }
                } else {
                    // The selection stops at the last entry. Scrolling starts when it reaches the
                    // second-to-last visible line and stops once the last entry is visible. With
                    // lineHeight 5 and 7 entries, selected 4 gives 4 >= 0 + 5 - 1, so scrollOffset
                    // becomes 1, and it can reach at most 2.
                    if (selected < itemCount - 1) {
                        selected += 1;
                    }
                    if (selected >= (scrollOffset + lineHeight) - 1 && scrollOffset < itemCount - lineHeight) {
                        scrollOffset += 1;
                    }
                }
            } else {
                if (selected > 0) {
                    selected -= 1;
                }
                // The window scrolls back only when the selection moves above the first visible
                // line.
                if (selected <= scrollOffset - 1 && scrollOffset > 0) {
                    scrollOffset -= 1;
                }
            }
        } catch (Throwable th) {
        }
    }
    public void drawCursor(Graphics g) {
        int code = 0;
        String ready = "";
        String go = "";
        int tc = 0;

        // The base element is drawn first, and the item-specific elements are drawn over it.
        sprites.drawNestedElement(g, null, 0, 0, rowOne, 0, columnFour);
        // the selected item's first two characters are its two-digit id
        byte[] barDigits = ((String) items.elementAt(selected)).getBytes();
        barDigits[0] -= 48;
        barDigits[1] -= 48;
        code = (barDigits[0] * 10) + barDigits[1];
        // Codes other than 1, 2, 4, 5, 6, 14 and 16 draw only the base element.
        switch (code) {
            case 1:
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[0][0], super.gameTables.returnStack[0][1], rowOne, 0, rowOne, 0);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[1][0], super.gameTables.returnStack[1][1], rowOne, 0, rowTwo, columnOne);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[2][0], super.gameTables.returnStack[2][1], rowOne, 0, rowTwo, rowTwo);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowSeven);
                break;
            case 2:
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[0][0], super.gameTables.returnStack[0][1], rowOne, 0, rowTwo, 0);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[1][0], super.gameTables.returnStack[1][1], rowOne, 0, rowTwo, columnOne);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[2][0], super.gameTables.returnStack[2][1], rowOne, 0, columnOne, rowTwo);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                // Draws one element per volume level, so level 3 draws elements 0, 1 and 2.
                for (int i = 0; i < volumeLevel; i += 1) {
                    sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, rowThree, i);
                }
                break;
            case 4:
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[0][0], super.gameTables.returnStack[0][1], rowOne, 0, rowTwo, columnOne);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[1][0], super.gameTables.returnStack[1][1], rowOne, 0, rowTwo, rowTwo);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[2][0], super.gameTables.returnStack[2][1], rowOne, 0, columnOne, rowFour);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                break;
            case 5:
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[0][0], super.gameTables.returnStack[0][1], rowOne, 0, rowTwo, rowTwo);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[1][0], super.gameTables.returnStack[1][1], rowOne, 0, rowTwo, rowFour);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[2][0], super.gameTables.returnStack[2][1], rowOne, 0, columnOne, rowFive);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                break;
            case 6:
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[0][0], super.gameTables.returnStack[0][1], rowOne, 0, rowTwo, rowFive);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[1][0], super.gameTables.returnStack[1][1], rowOne, 0, rowTwo, rowThree);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[2][0], super.gameTables.returnStack[2][1], rowOne, 0, columnOne, rowSix);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                break;
            case 14:
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[0][0], super.gameTables.returnStack[0][1], rowOne, 0, rowTwo, rowFour);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[1][0], super.gameTables.returnStack[1][1], rowOne, 0, rowTwo, rowFive);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[2][0], super.gameTables.returnStack[2][1], rowOne, 0, columnOne, rowThree);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                break;
            case 16:
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[0][0], super.gameTables.returnStack[0][1], rowOne, 0, rowTwo, 0x0);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[1][0], super.gameTables.returnStack[1][1], rowOne, 0, columnOne, rowOne);
                sprites.drawIndexedElement(g, null, super.gameTables.returnStack[2][0], super.gameTables.returnStack[2][1], rowOne, 0, rowTwo, rowTwo);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowEight);
                break;
        }
    }
    public void goSettings() {
        // Resets the shared counter so the new state starts counting from zero.
        state = 2;
        stateCounter[0] = 0;
    }
    public void repaintScreen() {
        flushGraphics();
    }
    /**
     * Either soft key returns to the main menu. Keys 4 and 6 step ammoLeft through 0..3 and reset
     * levelTime to 0. Key 5 or FIRE advances levelTime.
     */
    public void handleVolumeKey(int keyCode, int action) {
        if (keyCode == ((GameLoopCanvas) this).leftKeyCode) {
            buildMainMenu();
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            buildMainMenu();
        } else if (keyCode == 52 || action == 2) {
            if (super.ammoLeft > 0) {
                super.ammoLeft -= 1;
                super.levelTime = 0;
            }
        } else if (keyCode == 54 || action == 5) {
            // The test <= 2 caps ammoLeft at 3.
            if (super.ammoLeft <= 2) {
                super.ammoLeft += 1;
                super.levelTime = 0;
            }
        } else if ((keyCode == 53 || action == 8)) {
            // levelTime stops at the length that getSubRangeLength returns for group ammoLeft + 1
            // of element 19; if that length is 4, for example, it runs from 0 to 4.
            if (super.levelTime < sprites.getSubRangeLength(rowNineteen, super.ammoLeft + stepOne)) {
                super.levelTime += 1;
            }
        }
    }
    public void drawHeader(Graphics g) {
        sprites.drawNestedElement(g, null, 0, 0, rowNineteen, 0, 0);
        // Draws group ammoLeft + 1 at index levelTime, the same pair that handleVolumeKey changes.
        sprites.drawNestedElement(g, null, 0, 0, rowNineteen, super.ammoLeft + stepOne, super.levelTime);
    }
    public void openOptions() {
        state = 3;
        stateCounter[0] = 0;
    }
    public void repaintAfterLoad() {
        flushGraphics();
    }
    /**
     * Soft keys and FIRE/5 all return to the main menu, while UP/2 and DOWN/8 scroll
     * progressBarData.
     */
    public void handleNavigate(int keyCode, int action) {
        if (keyCode == ((GameLoopCanvas) this).leftKeyCode) {
            buildMainMenu();
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            buildMainMenu();
        } else if ((keyCode == 50 || action == 1)) {
            scrollUp(progressBarData);
        } else if ((keyCode == 56 || action == 6)) {
            scrollDown(progressBarData);
        } else if ((keyCode == 53 || action == 8)) {
            buildMainMenu();
        }
    }
    public void drawSettingsScreen(Graphics g) {
        for (int i = 0; i < 4; i += 1) {
            // Draws indices 0 to 3 of element 19 before the text, so the text is painted on top.
            sprites.drawIndexedElement(g, null, 0, 0, rowNineteen, 0, 0, i);
        }
        // Draws the textLines[2] lines in white (0xffffff), using progressBarData and three
        // positions from gameTables.offsets.
        drawTextLines(g, sprites.textLines[rowTwo], progressBarData, false, super.gameTables.extraData[1], super.gameTables.extraData[rowTwo], super.gameTables.extraData[4], 0xffffff);
    }
    public void openHelp() {
        // Unlike goSettings and openOptions, stateCounter is not reset here.
        state = 6;
    }
    public void onPause2() {
    }
    /**
     * Works like handleNavigate, but scrolls laneOrder instead of progressBarData.
     */
    public void handleNavigateAlt(int keyCode, int action) {
        if (keyCode == ((GameLoopCanvas) this).leftKeyCode) {
            buildMainMenu();
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            buildMainMenu();
        } else if ((keyCode == 50 || action == 1)) {
            scrollUp(laneOrder);
        } else if ((keyCode == 56 || action == 6)) {
            scrollDown(laneOrder);
        } else if ((keyCode == 53 || action == 8)) {
            buildMainMenu();
        }
    }
    public void onResume2() {
    }
    public void updateState() {
        // The switch has only a default case, so every pendingAction value returns at once.
        switch (super.pendingAction) {
            default:
                return;
        }
    }
    /**
     * For each index ti of hudData[0] with a positive value, applies one fixed bonus to the row 0
     * cells, usually only to cells whose currentState matches. Bonuses add to xSpeed, comboCount
     * or oCount, or overwrite idleTicks. Bonuses add up when several indices are active, and
     * calling this twice applies them twice.
     */
    private void applyAbilityBonuses() {
        int mode = 0;
        // mode is set from stageHeight but never read below.
        if (super.stageHeight == 0) {
            mode = 0;
        } else {
            mode = 1;
        }
        for (int ti = 0; ti < super.hudData[0].length; ti += 1) {
            if (ti > -stepOne) {
                if (super.hudData[0][ti] > 0) {
                    switch (ti) {
                        case 0:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == 2) {
                                    super.stageCells[0][tj].xSpeed += 5;
                                }
                            }
                            break;
                        case stepOne:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                super.stageCells[0][tj].xSpeed += 3;
                            }
                            break;
                        case stepTwo:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == stepOne) {
                                    super.stageCells[0][tj].comboCount += 5;
                                }
                            }
                            break;
                        case 3:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == columnFour) {
                                    super.stageCells[0][tj].comboCount += 5;
                                }
                            }
                            break;
                        case columnFour:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                super.stageCells[0][tj].comboCount += 3;
                            }
                            break;
                        case 5:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                super.stageCells[0][tj].xSpeed += stepTwo;
                            }
                            break;
                        case rowSix:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == stepOne) {
                                    super.stageCells[0][tj].oCount += 3;
                                }
                            }
                            break;
                        case rowSeven:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == stepOne) {
                                    super.stageCells[0][tj].comboCount += 5;
                                }
                            }
                            break;
                        case rowEight:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == stepOne) {
                                    // idleTicks is replaced, not increased; for example,
                                    // intCounter 4 gives 3 * (4 - 1) * 2 = 18.
                                    super.stageCells[0][tj].idleTicks = (3 * (super.stageCells[0][tj].intCounter - stepOne)) * stepTwo;
                                }
                            }
                            break;
                        case rowNine:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == stepTwo) {
                                    // Same formula with factor 5, so intCounter 4 gives 5 * 3 * 2
                                    // = 30.
                                    super.stageCells[0][tj].idleTicks = (5 * (super.stageCells[0][tj].intCounter - stepOne)) * stepTwo;
                                }
                            }
                            break;
                        case rowTen:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == columnFour) {
                                    super.stageCells[0][tj].comboCount += 5;
                                }
                            }
                            break;
                        case rowEleven:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == columnFour) {
                                    super.stageCells[0][tj].oCount += stepTwo;
                                }
                            }
                            break;
                        case rowTwelve:
                            // This case lowers comboCount of the row 1 cells, with the loop bound
                            // taken from the length of row 0.
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                super.stageCells[stepOne][tj].comboCount -= 5;
                            }
                            break;
                        case lineThirteen:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                // Unlike the index 8 case, this one applies to every row 0 cell
                                // whatever its currentState.
                                super.stageCells[0][tj].idleTicks = (3 * (super.stageCells[0][tj].intCounter - stepOne)) * stepTwo;
                            }
                            break;
                        case rowFifteen:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == 3) {
                                    super.stageCells[0][tj].comboCount += 5;
                                }
                            }
                            break;
                        case rowSixteen:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == 3) {
                                    super.stageCells[0][tj].xSpeed += 5;
                                }
                            }
                            break;
                        case rowSeventeen:
                            for (int tj = 0; tj < super.stageCells[0].length; tj += 1) {
                                if (super.stageCells[0][tj].currentState == 3) {
                                    super.stageCells[0][tj].idleTicks = (5 * (super.stageCells[0][tj].intCounter - stepOne)) * stepTwo;
                                }
                            }
                            break;
                        // Indices 14 and 18 and above have no case, so a positive value there does
                        // nothing.
                        default:
                            break;
                    }
                }
            }
        }
    }

    /*
     * Runs one screen of a turn-based battle as a state machine driven by pendingAction, advanced once
     * per call to updateState2 and drawn by flushGraphics at the end of every call. Most states wait
     * for a confirm, seen as cursorIndex equal to 4, then reset cursorIndex to -1 so one press is used
     * only once, and pick the next state. Units are stored as stageCells[side][cell], and a 2x4
     * formation per side in frameData[side][slot], where [0] marks the slot occupied and [1] holds the
     * cell index placed there. The placement states 11 and 12 alternate through planTurn until every
     * unit of side 0 has a slot; then the battle starts and the first unit to act is chosen. An
     * in-game calendar in playerState advances on wall-clock time on every call, whatever the state.
     */
    /**
     * Commits the unit at cell index brightness to formation slot playerPos[0], then either
     * returns to placement (state 11) while some side-0 unit still has no slot, or resets all
     * cells, applies bonuses and picks the first unit to act (state 4).
     */
    private void planTurn() {
        int flag = 1;
        hasKey = false;
        // The slot and the cell point at each other: the slot records the cell index and the
        // cell's owner records the slot, and the checks below read both links.
        frameData[0][playerPos[0]][0] = 1;
        frameData[0][playerPos[0]][1] = brightness;
        stageCells[0][brightness].jumpTicks = playerPos[0];
        for (int i = 0; i < frameData[0].length; i++) {
            if (frameData[0][i][0] == 0) {
                flag = 0;
                break;
            }
        }
        if (flag == 0) {
            flag = 1;
        }
        // A side-0 unit with a positive type and owner -1 has not been placed yet, so placement
        // must go on.
        for (int i = 0; i < stageCells[0].length; i++) {
            if (stageCells[0][i].currentState > 0 && stageCells[0][i].jumpTicks == -1) {
                flag = 0;
                break;
            }
        }
        // With stageHeight 1 and cameraY 5, four owned units are enough to start, even if other
        // units are still unplaced.
        if (stageHeight == 1) {
            int owned = 0;
            if (cameraY == 5) {
                for (int i = 0; i < stageCells[0].length; i++) {
                    if (stageCells[0][i].currentState > 0 && stageCells[0][i].jumpTicks > -1) {
                        owned++;
                    }
                }
            }
            if (owned >= 4) {
                flag = 1;
            }
        }
        goalX = 0;
        // Every required unit is placed, so the battle setup runs.
        if (flag != 0) {
            // The cache is turned off on both the battle path and the placement path before the
            // next state.
            sprites.cacheEnabled = false;
            for (int i = 0; i < stageCells.length; i++) {
                for (int j = 0; j < stageCells[i].length; j++) {
                    stageCells[i][j].resetFrame();
                }
            }
            applyAbilityBonuses();
            // Type 5 cells boost the speed of their neighbours in the 2x4 formation
            for (int i = 0; i < frameData[0].length; i++) {
                if (frameData[0][i][0] > 0) {
                    if (stageCells[0][frameData[0][i][1]].currentState == 5) {
                        if (i < 4) {
                            if (i > 0 && frameData[0][i - 1][0] > 0) {
                                // The boost is (level + power) * health / 80 of the type-5 unit,
                                // with integer division; for example level 10, power 30 and health
                                // 20 give 40 * 20 / 80 = 10. It replaces the neighbour's speed
                                // rather than adding to it.
                                stageCells[0][frameData[0][i - 1][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                            if (i < 3 && frameData[0][i + 1][0] > 0) {
                                stageCells[0][frameData[0][i + 1][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                            // Slots 0 to 3 form one row and 4 to 7 the other, so the slot four
                            // places away is the one facing it in the other row.
                            if (frameData[0][i + 4][0] > 0) {
                                stageCells[0][frameData[0][i + 4][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                        } else {
                            if (i > 4 && frameData[0][i - 1][0] > 0) {
                                stageCells[0][frameData[0][i - 1][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                            if (i < 7 && frameData[0][i + 1][0] > 0) {
                                stageCells[0][frameData[0][i + 1][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                            // In the second row the left neighbour exists only for slots above 4
                            // and the right only for slots below 7, so row ends don't reach across
                            // to the other row.
                            if (frameData[0][i - 4][0] > 0) {
                                stageCells[0][frameData[0][i - 4][1]].yOffset = (stageCells[0][frameData[0][i][1]].caseIndex + stageCells[0][frameData[0][i][1]].xSpeed) * stageCells[0][frameData[0][i][1]].charIndex / 80;
                            }
                        }
                    }
                }
            }
            tileCollision = sprites.newSpriteWithSize(0, 0, 15, 2, 1, 0, -1, 0, 4);
            flag = 0;
            // Side 0 acts first only if it still has a live unit of type 1 to 4; otherwise control
            // passes to side 1.
            for (int i = 0; i < frameData[0].length; i++) {
                if (stageCells[0][i].currentState > 0 && stageCells[0][i].currentState < 5 && stageCells[0][i].charIndex > 0) {
                    flag = 1;
                    break;
                }
            }
            if (flag != 0) {
                // Setting -1 and then incrementing makes the scan always start at slot 0.
                playerPos[0] = -1;
                playerPos[0]++;
                if (playerPos[0] > 7) {
                    playerPos[0] = 0;
                }
                flag = 0;
                // Walks the slots cyclically, wrapping from 7 to 0, until it finds an occupied
                // slot whose unit is neither blocked nor hidden; it relies on such a slot
                // existing.
                while (flag == 0) {
                    if (frameData[0][playerPos[0]][0] == 1) {
                        if (stageCells[0][frameData[0][playerPos[0]][1]].paused || stageCells[0][frameData[0][playerPos[0]][1]].finished) {
                            playerPos[0]++;
                            if (playerPos[0] > 7) {
                                playerPos[0] = 0;
                            }
                        } else {
                            flag = 1;
                        }
                    } else {
                        playerPos[0]++;
                        if (playerPos[0] > 7) {
                            playerPos[0] = 0;
                        }
                    }
                }
            } else {
                // hasKey marks that side 1 holds the turn; the same cyclic scan then runs over
                // side 1, counting any positive slot marker as occupied.
                hasKey = true;
                playerPos[1] = -1;
                playerPos[1]++;
                while (flag == 0) {
                    if (frameData[1][playerPos[1]][0] > 0) {
                        if (stageCells[1][frameData[1][playerPos[1]][1]].paused || stageCells[1][frameData[1][playerPos[1]][1]].finished) {
                            playerPos[1]++;
                            if (playerPos[1] > 7) {
                                playerPos[1] = 0;
                            }
                        } else {
                            flag = 1;
                        }
                    } else {
                        playerPos[1]++;
                        if (playerPos[1] > 7) {
                            playerPos[1] = 0;
                        }
                    }
                }
                // The AI move is chosen only after playerPos[1] points at an acting enemy unit.
                chooseAiMove();
            }
            // State 4 does nothing but select the track, so leaving it depends on code outside
            // this method.
            pendingAction = 4;
        } else {
            // Some unit is still unplaced, so control returns to state 11 to choose its slot.
            releaseSprites();
            sprites.cacheEnabled = false;
            pendingAction = 11;
        }
    }

    public void updateState2() {
        // Advance the in-game day every two minutes (30 days a month, 12 months)
        if (System.currentTimeMillis() - lastTime > 120000) {
            playerState[1]++;
            // The day runs 1 to 30 and the month 1 to 12; day 30 of month 12 rolls over to day 1
            // of month 1.
            if (playerState[1] > 30) {
                playerState[1] = 1;
                playerState[0]++;
                if (playerState[0] > 12) {
                    playerState[0] = 1;
                }
            }
            // Taking the time after the update means a long pause adds only one day, not one per
            // two minutes missed.
            lastTime = System.currentTimeMillis();
        }
        switch (pendingAction) {
            case 0:
                setPendingTrack(3, true);
                // States 0 and 1 are a two-step intro: confirm in state 0 sets stageHeight to 0
                // and moves to 1, and confirm in 1 starts the timed state 19.
                if (cursorIndex == 4) {
                    stageHeight = 0;
                    cursorIndex = -1;
                    pendingAction = 1;
                }
                break;
            case 1:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    // hitFlash starts at 350 and state 19 waits until it has fallen below -30.
                    pendingAction = 19;
                    hitFlash = 350;
                    cursorIndex = -1;
                }
                break;
            case 2:
                setPendingTrack(3, true);
                // isWon flips every 1500 ms while this state waits, giving a blinking on/off
                // value.
                if (System.currentTimeMillis() - elapsedTime > 1500) {
                    elapsedTime = System.currentTimeMillis();
                    if (isWon) {
                        isWon = false;
                    } else {
                        isWon = true;
                    }
                }
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    // The ammo entry for the current cameraY picks the path: 0 saves and goes to
                    // state 17, 1 revives side 0 and goes to state 7, and any other value just
                    // drops the confirm.
                    if (weaponAmmo[cameraY] == 0) {
                        saveGame();
                        pendingAction = 17;
                        weaponIndex = 0;
                    } else if (weaponAmmo[cameraY] == 1) {
                        brightness = 0;
                        invincibleTimer = 0;
                        reloadTimer = 0;
                        // Cells that are empty (type 0 or less) or dead (health 0 or less) are
                        // revived before the next round.
                        for (int i = 0; i < stageCells[0].length; i++) {
                            if (stageCells[0][i].currentState <= 0 || stageCells[0][i].charIndex <= 0) {
                                stageCells[0][i].resetAll();
                            }
                        }
                        pendingAction = 7;
                    }
                }
                break;
            case 3:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    // Points playerPos[0] at the first occupied slot; if none is occupied it keeps
                    // its old value.
                    for (int i = 0; i < frameData[0].length; i++) {
                        if (frameData[0][i][0] == 1) {
                            playerPos[0] = i;
                            break;
                        }
                    }
                    enemyCount = 0;
                    setupLevel();
                    brightness = 0;
                    releaseSprites();
                    pendingAction = 11;
                }
                break;
            case 4:
                // Integer division groups cameraY into tracks of three; for example cameraY 5
                // gives 1 and 8 gives 2.
                setPendingTrack(((cameraY / 3)), true);
                break;
            case 5:
                // The result stays on screen for 3000 ms after startTime before the stage is
                // tidied.
                if (System.currentTimeMillis() - startTime > 3000) {
                    releaseSprites();
                    cursorIndex = -1;
                    hasKey = false;
                    // Every side-0 unit that fell or is hidden is taken off.
                    for (int i = 0; i < stageCells[0].length; i++) {
                        if (stageCells[0][i].finished || stageCells[0][i].charIndex <= 0) {
                            stageCells[0][i].currentState = -1;
                        }
                    }
                    // The run's day records are saved after every win (loadSaberVenusDays reads
                    // them on Continue); cameraY 8 ends the campaign and also saves them under
                    // the "All" keys, which the record list and the rank board read.
                    saveSaberVenusDays();
                    if (cameraY == 8) {
                        saveAllDays();
                    }
                    configureStage();
                    pendingAction = 6;
                }
                break;
            case 6:
                if (cursorIndex == 4) {
                    releaseSprites();
                    cursorIndex = -1;
                    // With stageHeight 0, cameraY 5 and 8 end the run through state 18; 3 moves on
                    // to 4 and 7 to 8 through state 3; any other value saves.
                    if (stageHeight == 0) {
                        if (cameraY == 5 || cameraY == 8) {
                            pendingAction = 18;
                        } else {
                            resetState();
                            for (int i = 0; i < stageCells[0].length; i++) {
                                if (stageCells[0][i].finished) {
                                    stageCells[0][i].currentState = -1;
                                }
                            }
                            if (cameraY == 3) {
                                cameraY = 4;
                                weaponIndex = 0;
                                pendingAction = 3;
                            } else if (cameraY == 7) {
                                cameraY = 8;
                                weaponIndex = 0;
                                pendingAction = 3;
                            } else {
                                saveGame();
                            }
                        }
                    } else {
                        // With a nonzero stageHeight, cameraY 5, 6 and 8 go to state 18, so the
                        // cameraY 5 branch below is never reached from here.
                        if (cameraY == 5 || cameraY == 6 || cameraY == 8) {
                            pendingAction = 18;
                        } else {
                            resetState();
                            for (int i = 0; i < stageCells[0].length; i++) {
                                if (stageCells[0][i].finished) {
                                    stageCells[0][i].currentState = -1;
                                }
                            }
                            if (cameraY == 3) {
                                cameraY = 4;
                                weaponIndex = 0;
                                pendingAction = 3;
                            } else if (cameraY == 5) {
                                cameraY = 6;
                                weaponIndex = 0;
                                pendingAction = 3;
                            } else {
                                saveGame();
                            }
                        }
                    }
                    // Pending bullets are banked once on each confirm here; for example 999990
                    // plus 20 is capped at 999999.
                    bulletCount += reserveValue;
                    reserveValue = 0;
                    if (bulletCount > 999999) {
                        bulletCount = 999999;
                    }
                }
                break;
            case 7:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    saveGame();
                    elapsedTime = System.currentTimeMillis();
                    isWon = false;
                    releaseSprites();
                    pendingAction = 2;
                }
                break;
            case 8:
                setPendingTrack(3, true);
                // States 8, 9 and 10 share one exit: confirm clears invincibleTimer and returns to
                // state 7.
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    invincibleTimer = 0;
                    releaseSprites();
                    pendingAction = 7;
                }
                break;
            case 10:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    invincibleTimer = 0;
                    releaseSprites();
                    pendingAction = 7;
                }
            // Case 10 has no break and continues into case 9; since cursorIndex is already -1
            // after a confirm, case 9 only adds a second setPendingTrack call.
            case 9:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    invincibleTimer = 0;
                    releaseSprites();
                    pendingAction = 7;
                }
                break;
            case 11:
                setPendingTrack(3, true);
                boolean flag= false;
                if (cursorIndex == 4) {
                    // Starts from slot 0 and wraps, looking for the first empty slot; it relies on
                    // one being free.
                    playerPos[0] = -1;
                    cursorIndex = -1;
                    playerPos[0]++;
                    if (playerPos[0] > 7) {
                        playerPos[0] = 0;
                    }
                    while (!flag) {
                        if (frameData[0][playerPos[0]][0] == 0) {
                            flag = true;
                            // Units of type above 4 are lifted by a third of their sizeUnit; for
                            // example sizeUnit 30 raises anchorY by 10 from the spawn table value.
                            if (stageCells[0][brightness].currentState > 4) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - stageCells[0][brightness].vValue / 3;
                            } else {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0];
                            }
                            stageCells[0][brightness].xPos = gameTables.loopData[0][playerPos[0]][1];
                        } else {
                            playerPos[0]++;
                            if (playerPos[0] > 7) {
                                playerPos[0] = 0;
                            }
                        }
                    }
                    releaseSprites();
                    // State 12 waits for a confirm and then commits this slot through planTurn.
                    pendingAction = 12;
                }
                break;
            case 12:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    planTurn();
                    frameTime = System.currentTimeMillis();
                }
                break;
            case 13:
                setPendingTrack(((cameraY / 3)), true);
                break;
            case 15:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    // spawnY is copied from targetX before the confirm picks the next state.
                    spawnY = targetX;
                    cursorIndex = -1;
                    // invincibleTimer 2 resets brightness and both timers and goes to state 7; any
                    // other value saves and starts the blinking state 2.
                    if (invincibleTimer == 2) {
                        brightness = 0;
                        invincibleTimer = 0;
                        reloadTimer = 0;
                        pendingAction = 7;
                    } else {
                        saveGame();
                        elapsedTime = System.currentTimeMillis();
                        isWon = false;
                        pendingAction = 2;
                    }
                }
                break;
            case 17:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    releaseSprites();
                    cursorIndex = -1;
                    // A nonzero sfxChannel continues to state 2 after removing units whose health
                    // is exactly 0; zero goes back to state 3.
                    if (sfxChannel != 0) {
                        elapsedTime = System.currentTimeMillis();
                        isWon = false;
                        for (int i = 0; i < stageCells[0].length; i++) {
                            if (stageCells[0][i].charIndex == 0) {
                                stageCells[0][i].currentState = -1;
                            }
                        }
                        pendingAction = 2;
                    } else {
                        pendingAction = 3;
                    }
                }
                break;
            case 18:
                setPendingTrack(3, true);
                if (cursorIndex == 4) {
                    cursorIndex = -1;
                    // stageHeight 1 with cameraY 5 drops cameraY to 3 before the checks below, so
                    // it takes the save path.
                    if (stageHeight == 1 && cameraY == 5) {
                        cameraY = 3;
                    }
                    if (cameraY == 8) {
                        releaseSprites();
                        loadAllDays();
                        // Only cameraY 8 loads the stored day records for the record list and
                        // sets enemyLimit from two limit-table entries less 60.
                        enemyLimit = gameTables.auxData[2] + gameTables.auxData[4] - 60;
                        pendingAction = 21;
                    } else {
                        releaseSprites();
                        resetState();
                        saveGame();
                    }
                }
                break;
            case 19:
                setPendingTrack(3, true);
                // Waits for hitFlash to fall below -30, then sets cameraY to 0 and sets up the
                // level again.
                if (hitFlash < - 30) {
                    cameraY = 0;
                    cursorIndex = -1;
                    resetGame();
                    setupLevel();
                    resetState();
                    saveGame();
                }
                break;
            case 20:
                if (cursorIndex == 4) {
                    // With stageHeight 0, difficulty 4 is lowered to 3 and 8 to 7.
                    if (stageHeight == 0) {
                        if (difficulty == 4) {
                            difficulty = 3;
                        }
                        if (difficulty == 8) {
                            difficulty = 7;
                        }
                    }
                    cursorIndex = -1;
                    releaseSprites();
                    // When sfxChannel is 0, both sides are cleared, every owner is unlinked and
                    // side 0 is rebuilt from the loaded data.
                    if (sfxChannel == 0) {
                        for (int i = 0; i < stageCells.length; i++) {
                            for (int j = 0; j < stageCells[i].length; j++) {
                                stageCells[i][j].reset();
                                stageCells[i][j].jumpTicks = -1;
                            }
                        }
                        copyState();
                        resetState();
                        bossPhase = 1;
                        hasKey = false;
                        // setUnitStats' fourth argument is true only when stageHeight is
                        // nonzero.
                        for (int i = 0; i < stageCells[0].length; i++) {
                            if (stageHeight == 0) {
                                setUnitStats(0, i, stageCells[0][i].currentState, false, false);
                            } else {
                                setUnitStats(0, i, stageCells[0][i].currentState, true, false);
                            }
                        }
                        bossPhase = 1;
                        state = 5;
                    } else {
                        // A nonzero sfxChannel leaves the cells as they are and builds the main
                        // menu.
                        bossPhase = 2;
                        buildMainMenu();
                    }
                }
                break;
        }
        // Runs every call, so the screen is drawn even when no state changes.
        flushGraphics();
    }

    /**
     * Draws the current screen without advancing the clock or any state.
     */
    public void refresh() {
        flushGraphics();
    }

    /*
     * Builds and re-lays the units in the stageCells grid. Each cell is addressed by a row i and a
     * column i2 and holds a numeric type from 1 to 6. setUnitStatsAlt writes a type's numbers and its
     * sprite placement. setUnitBaseStats and setUnitStats rewrite the placement alone and leave the
     * stats as they are. resetGame clears the counters, the flags and the whole grid, then seeds row 0
     * through setUnitStatsAlt, picking the layout from stageHeight and boosted numbers when isPaused
     * is set. All three placement paths repeat the same lookups and offset formula, so a change to one
     * usually has to be mirrored in the others.
     */
  // Sets a unit's type, its stats (base values, or values scaled by its level) and its sprite placement.
  private void setUnitStatsAlt(int i, int i2, int i3, boolean z, boolean z2) {
        // Image index chosen from the z flag; only types 1 and 2 use it, and the other types use
        // fixed indices.
        int i4;
        // Reference lookup used only through element 7, which is subtracted in every vertical
        // sprite offset below (halved, or a third for type 5).
        short[] sA = this.sprites.getElement(13, 1, 0, 0);
        // i3 is the unit type; any value outside 1 to 6 reaches default and leaves the cell
        // untouched.
        switch (i3) {
            case 1:
                // z picks the alternate image, 14 instead of 0, for type 1.
                if (!z) {
                    i4 = 0;
                } else {
                    i4 = 14;
                }
                this.stageCells[i][i2].currentState = 1;
                // With z2 false the cell gets fresh base stats and level is forced to 1. With z2
                // true the stored level is kept and the stats are derived from it, so the caller
                // must set level first.
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 105;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 30;
                    this.stageCells[i][i2].caseIndex = 4;
                    this.stageCells[i][i2].counterN = 7;
                    this.stageCells[i][i2].bFlag = 7;
                } else {
                    // Below cameraY 7 the plain scaling applies; from 7 up, duration gets +10 and
                    // attack and power get +3. Example at level 5 with cameraY 3: duration 30 +
                    // (5/2)*5 = 40, attack and power 7 + 5/3 = 8.
                    if (this.cameraY < 7) {
                        this.stageCells[i][i2].agCount = 30 + ((this.stageCells[i][i2].intCounter / 2) * 5);
                        // frameIndex here adds RandomUtil.next(5) instead of scaling with level,
                        // so two upgrades at the same level can differ.
                        this.stageCells[i][i2].caseIndex = 4 + ImageLoader.random(5);
                        this.stageCells[i][i2].counterN = 7 + (this.stageCells[i][i2].intCounter / 3);
                        this.stageCells[i][i2].bFlag = 7 + (this.stageCells[i][i2].intCounter / 3);
                    } else {
                        this.stageCells[i][i2].agCount = (30 + 5 * (this.stageCells[i][i2].intCounter / 2)) + 10;
                        this.stageCells[i][i2].caseIndex = 4 + ImageLoader.random(5);
                        this.stageCells[i][i2].counterN = (7 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                        this.stageCells[i][i2].bFlag = (7 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                    }
                    // Reads the power just computed, so it has to come after both tier branches.
                    // In the level 5 example power 8 gives 105 + 8*4*2 = 169; at level 1 the cost
                    // stays at the base 105.
                    this.stageCells[i][i2].mIndex = 105 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                // Sheet values at indices 6, 7 and 2 become width, height and spriteX, and indices
                // 2 and 3 are negated into the offsets.
                short[] sA2 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA2[7];
                this.stageCells[i][i2].vValue = sA2[6];
                this.stageCells[i][i2].gameCount = 0 - sA2[2];
                this.stageCells[i][i2].fireTimer = 0 - sA2[3];
                this.stageCells[i][i2].acCount = sA2[2];
                // Vertical argument is minus the index 3 value plus the image height less half the
                // reference value, so it grows more negative as sA2[7] grows.
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA2[3] + (sA2[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 2:
                this.stageCells[i][i2].currentState = 2;
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 70;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 15;
                    this.stageCells[i][i2].caseIndex = 7;
                    this.stageCells[i][i2].counterN = 4;
                    this.stageCells[i][i2].bFlag = 5;
                } else {
                    // Type 2 switches tiers at cameraY 8, not 7. Here attack is the random stat
                    // and frameIndex scales with level.
                    if (this.cameraY < 8) {
                        this.stageCells[i][i2].agCount = 15 + ((this.stageCells[i][i2].intCounter / 3) * 5);
                        this.stageCells[i][i2].caseIndex = 7 + (this.stageCells[i][i2].intCounter / 2);
                        this.stageCells[i][i2].counterN = 4 + ImageLoader.random(5);
                        this.stageCells[i][i2].bFlag = 5 + (this.stageCells[i][i2].intCounter / 2);
                    } else {
                        // Example at level 4 with cameraY 9: duration 15 + 5*2 + 6 = 31,
                        // frameIndex 7 + 4/3 + 3 = 11, power 5 + 2 + 3 = 10, then cost 70 + 10*3*2
                        // = 130. frameIndex divides level by 3 in this tier but by 2 in the lower
                        // one.
                        this.stageCells[i][i2].agCount = (15 + 5 * (this.stageCells[i][i2].intCounter / 2)) + 6;
                        this.stageCells[i][i2].caseIndex = (7 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                        this.stageCells[i][i2].counterN = 4 + ImageLoader.random(5);
                        this.stageCells[i][i2].bFlag = (5 + (this.stageCells[i][i2].intCounter / 2)) + 3;
                    }
                    this.stageCells[i][i2].mIndex = 70 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                // Unlike type 1, the image index is picked after the stats; z selects 17 instead
                // of 1.
                if (!z) {
                    i4 = 1;
                } else {
                    i4 = 17;
                }
                short[] sA3 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA3[7];
                this.stageCells[i][i2].vValue = sA3[6];
                this.stageCells[i][i2].gameCount = 0 - sA3[2];
                this.stageCells[i][i2].fireTimer = 0 - sA3[3];
                this.stageCells[i][i2].acCount = sA3[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA3[3] + (sA3[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 3:
                this.stageCells[i][i2].currentState = 3;
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 55;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 25;
                    this.stageCells[i][i2].caseIndex = 9;
                    this.stageCells[i][i2].counterN = 4;
                    this.stageCells[i][i2].bFlag = 4;
                } else {
                    // Type 3 scales with the full level rather than half or a third of it. Example
                    // at level 4 below cameraY 8: frameIndex 13, power 8, duration 45, cost 55 +
                    // 8*3*2 = 103.
                    if (this.cameraY < 8) {
                        this.stageCells[i][i2].caseIndex = 9 + (1 * this.stageCells[i][i2].intCounter);
                        this.stageCells[i][i2].bFlag = 4 + (1 * this.stageCells[i][i2].intCounter);
                        this.stageCells[i][i2].agCount = 25 + (5 * this.stageCells[i][i2].intCounter);
                        this.stageCells[i][i2].counterN = 4 + ImageLoader.random(5);
                    } else {
                        this.stageCells[i][i2].caseIndex = (9 + (1 * this.stageCells[i][i2].intCounter)) + 3;
                        this.stageCells[i][i2].bFlag = 4 + (1 * this.stageCells[i][i2].intCounter) + 3;
                        this.stageCells[i][i2].agCount = (25 + (5 * this.stageCells[i][i2].intCounter)) + 6;
                        this.stageCells[i][i2].counterN = 4 + ImageLoader.random(5);
                    }
                    this.stageCells[i][i2].mIndex = 55 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                // Type 3 ignores z and always uses image 2.
                short[] sA4 = this.sprites.getElement(21, 2, 0, 1);
                this.stageCells[i][i2].nullTimer = sA4[7];
                this.stageCells[i][i2].vValue = sA4[6];
                this.stageCells[i][i2].gameCount = 0 - sA4[2];
                this.stageCells[i][i2].fireTimer = 0 - sA4[3];
                this.stageCells[i][i2].acCount = sA4[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA4[3] + (sA4[7] - (sA[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                this.stageCells[i][i2].currentState = 4;
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 120;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 40;
                    this.stageCells[i][i2].caseIndex = 6;
                    this.stageCells[i][i2].counterN = 6;
                    this.stageCells[i][i2].bFlag = 9;
                } else {
                    // Same formulas as type 1 with type 4's bases, but the upper tier starts at
                    // cameraY 8 and adds only 6 to duration.
                    if (this.cameraY < 8) {
                        this.stageCells[i][i2].agCount = 40 + ((this.stageCells[i][i2].intCounter / 2) * 5);
                        this.stageCells[i][i2].caseIndex = 6 + ImageLoader.random(5);
                        this.stageCells[i][i2].counterN = 6 + (this.stageCells[i][i2].intCounter / 3);
                        this.stageCells[i][i2].bFlag = 9 + (this.stageCells[i][i2].intCounter / 3);
                    } else {
                        this.stageCells[i][i2].agCount = (40 + 5 * (this.stageCells[i][i2].intCounter / 2)) + 6;
                        this.stageCells[i][i2].caseIndex = 6 + ImageLoader.random(5);
                        this.stageCells[i][i2].counterN = (6 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                        this.stageCells[i][i2].bFlag = (9 + (this.stageCells[i][i2].intCounter / 3)) + 3;
                    }
                    this.stageCells[i][i2].mIndex = 120 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                // Type 4 always uses image 3, whatever z is.
                short[] sA5 = this.sprites.getElement(21, 3, 0, 1);
                this.stageCells[i][i2].nullTimer = sA5[7];
                this.stageCells[i][i2].vValue = sA5[6];
                this.stageCells[i][i2].gameCount = 0 - sA5[2];
                this.stageCells[i][i2].fireTimer = 0 - sA5[3];
                this.stageCells[i][i2].acCount = sA5[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA5[3] + (sA5[7] - (sA[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                this.stageCells[i][i2].currentState = 5;
                // Type 5 keeps duration and attack at 0 at every level. Only frameIndex and power
                // scale, and there is no cameraY tier.
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 160;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 0;
                    this.stageCells[i][i2].caseIndex = 8;
                    this.stageCells[i][i2].counterN = 0;
                    this.stageCells[i][i2].bFlag = 6;
                } else {
                    this.stageCells[i][i2].agCount = 0;
                    this.stageCells[i][i2].caseIndex = 8 + (this.stageCells[i][i2].intCounter / 2);
                    this.stageCells[i][i2].counterN = 0;
                    this.stageCells[i][i2].bFlag = 6 + (this.stageCells[i][i2].intCounter / 3);
                    // Example at level 6: power 6 + 6/3 = 8, so cost is 160 + 8*5*2 = 240.
                    this.stageCells[i][i2].mIndex = 160 + ((this.stageCells[i][i2].bFlag * (this.stageCells[i][i2].intCounter - 1)) * 2);
                }
                short[] sA6 = this.sprites.getElement(21, 21, 0, 1);
                this.stageCells[i][i2].nullTimer = sA6[7];
                this.stageCells[i][i2].vValue = sA6[6];
                this.stageCells[i][i2].gameCount = 0 - sA6[2];
                this.stageCells[i][i2].fireTimer = 0 - sA6[3];
                this.stageCells[i][i2].acCount = sA6[2];
                // Row 0 cells move up by the width just read. Because y is adjusted rather than
                // set, each call on the same cell shifts it again.
                if (i == 0) {
                    this.stageCells[i][i2].zoneIndex -= this.stageCells[i][i2].vValue;
                }
                // Type 5 subtracts a third of the reference value instead of half, unlike every
                // other case in this method.
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA6[3] + (sA6[7] - (sA[7] / 3))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                this.stageCells[i][i2].currentState = 6;
                // Type 6 starts at power 10, but its upgrade formula does not use that base.
                if (!z2) {
                    this.stageCells[i][i2].mIndex = 300;
                    this.stageCells[i][i2].intCounter = 1;
                    this.stageCells[i][i2].agCount = 0;
                    this.stageCells[i][i2].caseIndex = 0;
                    this.stageCells[i][i2].counterN = 0;
                    this.stageCells[i][i2].bFlag = 10;
                } else {
                    this.stageCells[i][i2].agCount = 0;
                    this.stageCells[i][i2].caseIndex = 0;
                    this.stageCells[i][i2].counterN = 0;
                    // Power rises only every third level: levels 1 and 2 give 0, levels 3 to 5
                    // give 11, level 6 gives 22.
                    this.stageCells[i][i2].bFlag = (this.stageCells[i][i2].intCounter / 3) * 11;
                    // Multiplier is level/3 - 1, so at level 6 the cost is 300 + 22*1*2 = 344. At
                    // levels 1 to 5 it stays 300, because either power or the multiplier is zero.
                    this.stageCells[i][i2].mIndex = 300 + ((this.stageCells[i][i2].bFlag * ((this.stageCells[i][i2].intCounter / 3) - 1)) * 2);
                }
                short[] sA7 = this.sprites.getElement(21, 22, 0, 1);
                this.stageCells[i][i2].nullTimer = sA7[7];
                this.stageCells[i][i2].vValue = sA7[6];
                this.stageCells[i][i2].gameCount = 0 - sA7[2];
                this.stageCells[i][i2].fireTimer = 0 - sA7[3];
                this.stageCells[i][i2].acCount = sA7[2];
                // Same row 0 lift as type 5, using the width just assigned.
                if (i == 0) {
                    this.stageCells[i][i2].zoneIndex -= this.stageCells[i][i2].vValue;
                }
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA7[3] + (sA7[7] - (sA[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  // Updates only the sprite placement of a unit of the given type.
  private void setUnitBaseStats(int i, int i2, int i3, boolean z) {
        int i4;
        // Reference value read through element 7 and halved for every type here, type 5 included.
        short[] sA = this.sprites.getElement(13, 1, 0, 0);
        // Type, level and stats are never written, so the cell keeps its current numbers even if
        // i3 differs from its stored type.
        switch (i3) {
            case 1:
                // z again selects image 14 over 0 for type 1.
                if (!z) {
                    i4 = 0;
                } else {
                    i4 = 14;
                }
                short[] sA2 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA2[7];
                this.stageCells[i][i2].vValue = sA2[6];
                this.stageCells[i][i2].gameCount = 0 - sA2[2];
                this.stageCells[i][i2].fireTimer = 0 - sA2[3];
                this.stageCells[i][i2].acCount = sA2[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA2[3] + (sA2[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 2:
                if (!z) {
                    i4 = 1;
                } else {
                    i4 = 17;
                }
                short[] sA3 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA3[7];
                this.stageCells[i][i2].vValue = sA3[6];
                // Row 1 keeps the plain horizontal offset; every other row adds 3 to offsetX for
                // type 2.
                if (i == 1) {
                    this.stageCells[i][i2].gameCount = 0 - sA3[2];
                } else {
                    this.stageCells[i][i2].gameCount = (0 - sA3[2]) + 3;
                }
                this.stageCells[i][i2].fireTimer = 0 - sA3[3];
                this.stageCells[i][i2].acCount = sA3[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA3[3] + (sA3[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 3:
                short[] sA4 = this.sprites.getElement(21, 2, 0, 1);
                this.stageCells[i][i2].nullTimer = sA4[7];
                this.stageCells[i][i2].vValue = sA4[6];
                this.stageCells[i][i2].gameCount = 0 - sA4[2];
                this.stageCells[i][i2].fireTimer = 0 - sA4[3];
                this.stageCells[i][i2].acCount = sA4[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA4[3] + (sA4[7] - (sA[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                short[] sA5 = this.sprites.getElement(21, 3, 0, 1);
                this.stageCells[i][i2].nullTimer = sA5[7];
                this.stageCells[i][i2].vValue = sA5[6];
                this.stageCells[i][i2].gameCount = 0 - sA5[2];
                this.stageCells[i][i2].fireTimer = 0 - sA5[3];
                this.stageCells[i][i2].acCount = sA5[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA5[3] + (sA5[7] - (sA[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                short[] sA6 = this.sprites.getElement(21, 21, 0, 1);
                this.stageCells[i][i2].nullTimer = sA6[7];
                this.stageCells[i][i2].vValue = sA6[6];
                this.stageCells[i][i2].gameCount = 0 - sA6[2];
                this.stageCells[i][i2].fireTimer = 0 - sA6[3];
                this.stageCells[i][i2].acCount = sA6[2];
                // Unlike setUnitStatsAlt, type 5 here halves the reference value and leaves y
                // alone for row 0.
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA6[3] + (sA6[7] - (sA[7] / 2))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                short[] sA7 = this.sprites.getElement(21, 22, 0, 1);
                this.stageCells[i][i2].nullTimer = sA7[7];
                this.stageCells[i][i2].vValue = sA7[6];
                this.stageCells[i][i2].gameCount = 0 - sA7[2];
                this.stageCells[i][i2].fireTimer = 0 - sA7[3];
                this.stageCells[i][i2].acCount = sA7[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA7[3] + (sA7[7] - (sA[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  // Updates only the sprite placement of a unit of the given type.
  private void setUnitStats(int i, int i2, int i3, boolean z, boolean z2) {
        int i4;
        // Reference value used through element 7 in every vertical offset below.
        short[] sA = this.sprites.getElement(13, 1, 0, 0);
        switch (i3) {
            case 1:
                if (!z) {
                    i4 = 0;
                } else {
                    i4 = 14;
                }
                short[] sA2 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA2[7];
                this.stageCells[i][i2].vValue = sA2[6];
                this.stageCells[i][i2].gameCount = 0 - sA2[2];
                this.stageCells[i][i2].fireTimer = 0 - sA2[3];
                this.stageCells[i][i2].acCount = sA2[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA2[3] + (sA2[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 2:
                if (!z) {
                    i4 = 1;
                } else {
                    i4 = 17;
                }
                short[] sA3 = this.sprites.getElement(21, i4, 0, 1);
                this.stageCells[i][i2].nullTimer = sA3[7];
                this.stageCells[i][i2].vValue = sA3[6];
                // Assignment order differs from the other methods, but each line reads only sA3,
                // so the result is the same.
                this.stageCells[i][i2].acCount = sA3[2];
                this.stageCells[i][i2].gameCount = 0 - sA3[2];
                this.stageCells[i][i2].fireTimer = 0 - sA3[3];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA3[3] + (sA3[7] - (sA[7] / 2))), 21, i4, 2, 0, -1, 0, 4);
                return;
            case 3:
                short[] sA4 = this.sprites.getElement(21, 2, 0, 1);
                this.stageCells[i][i2].nullTimer = sA4[7];
                this.stageCells[i][i2].vValue = sA4[6];
                this.stageCells[i][i2].gameCount = 0 - sA4[2];
                this.stageCells[i][i2].fireTimer = 0 - sA4[3];
                this.stageCells[i][i2].acCount = sA4[2];
                // Only type 3 here passes the negated index 2 value as the first argument instead
                // of 0, the same value stored in offsetX.
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0 - sA4[2], 0 - (sA4[3] + (sA4[7] - (sA[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                short[] sA5 = this.sprites.getElement(21, 3, 0, 1);
                this.stageCells[i][i2].nullTimer = sA5[7];
                this.stageCells[i][i2].vValue = sA5[6];
                this.stageCells[i][i2].gameCount = 0 - sA5[2];
                this.stageCells[i][i2].fireTimer = 0 - sA5[3];
                this.stageCells[i][i2].acCount = sA5[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA5[3] + (sA5[7] - (sA[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                short[] sA6 = this.sprites.getElement(21, 21, 0, 1);
                this.stageCells[i][i2].nullTimer = sA6[7];
                this.stageCells[i][i2].vValue = sA6[6];
                this.stageCells[i][i2].gameCount = 0 - sA6[2];
                this.stageCells[i][i2].fireTimer = 0 - sA6[3];
                this.stageCells[i][i2].acCount = sA6[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA6[3] + (sA6[7] - (sA[7] / 2))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                short[] sA7 = this.sprites.getElement(21, 22, 0, 1);
                this.stageCells[i][i2].nullTimer = sA7[7];
                this.stageCells[i][i2].vValue = sA7[6];
                this.stageCells[i][i2].gameCount = 0 - sA7[2];
                this.stageCells[i][i2].fireTimer = 0 - sA7[3];
                this.stageCells[i][i2].acCount = sA7[2];
                this.stageCells[i][i2].frameTiles = this.sprites.newSpriteWithSize(0, 0 - (sA7[3] + (sA7[7] - (sA[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  /**
   * Clears stageWidth alone; no other state changes.
   */
  public void resetCounter() {
        this.stageWidth = 0;
  }
  private void resetGame() {
        // isPaused picks a much larger starting bulletCount, 666666 against 10000, and later the
        // boosted first unit.
        if (this.isPaused) {
            this.bulletCount = 666666;
        } else {
            this.bulletCount = 10000;
        }
        // Start values: spawnX -1, difficulty 1, cameraX 0, and hasKey cleared.
        this.spawnX = -1;
        this.difficulty = 1;
        this.cameraX = 0;
        this.hasKey = false;
        int i = 0;
        while (true) {
            // Clears every itemFlags entry; an empty array leaves the loop at once.
            if (i >= this.itemFlags.length) {
                break;
            }
            this.itemFlags[i] = 0;
            i++;
        }
        for (int i2 = 0; i2 < this.weaponAmmo.length; i2++) {
            this.weaponAmmo[i2] = 0;
        }
        // Every cell is reset and its slot set to -1 before row 0 is seeded, so any cell not
        // seeded below stays in that reset state.
        for (int i3 = 0; i3 < this.stageCells.length; i3++) {
            for (int i4 = 0; i4 < this.stageCells[i3].length; i4++) {
                this.stageCells[i3][i4].reset();
                this.stageCells[i3][i4].jumpTicks = -1;
            }
        }
        // Set after the clearing loop, so weapon 0 is the only one that starts with ammo.
        this.weaponAmmo[0] = 1;
        // stageHeight 0 seeds three units in row 0: type 4 at column 0 and type 1 at columns 1 and
        // 2. Any other value seeds two units and uses the alternate z images.
        if (this.stageHeight == 0) {
            if (this.isPaused) {
                // Must come before the overrides. With z2 false, setUnitStatsAlt writes base stats
                // and level 1, so calling it afterwards would erase the 99 and 999 values.
                setUnitStatsAlt(0, 0, 4, false, false);
                this.stageCells[0][0].agCount = 99;
                this.stageCells[0][0].counterN = 99;
                this.stageCells[0][0].mIndex = 999;
                this.stageCells[0][0].bFlag = 99;
                this.stageCells[0][0].intCounter = 10;
                this.stageCells[0][0].charIndex = 100;
                this.stageCells[0][0].caseIndex = 999;
            } else {
                // setUnitStatsAlt resets level to 1 anyway, but it never writes hp, so the 40
                // survives the call.
                this.stageCells[0][0].intCounter = 1;
                this.stageCells[0][0].charIndex = 40;
                setUnitStatsAlt(0, 0, 4, false, false);
            }
            this.stageCells[0][1].intCounter = 1;
            // Start positions come from gameTables.doors[0][column]: element 0 goes to y and
            // element 1 to x.
            this.stageCells[0][1].zoneIndex = this.gameTables.loopData[0][1][0];
            this.stageCells[0][1].xPos = this.gameTables.loopData[0][1][1];
            this.stageCells[0][1].charIndex = 60;
            // Runs after y is set. In row 0 only types 5 and 6 change y, so a type 1 unit keeps
            // the door position.
            setUnitStatsAlt(0, 1, 1, false, false);
            this.stageCells[0][2].intCounter = 1;
            this.stageCells[0][2].zoneIndex = this.gameTables.loopData[0][2][0];
            this.stageCells[0][2].xPos = this.gameTables.loopData[0][2][1];
            this.stageCells[0][2].charIndex = 60;
            setUnitStatsAlt(0, 2, 1, false, false);
        } else {
            if (this.isPaused) {
                // Same override order as above, but the first unit is type 3 with z true; type 3
                // ignores z for its image.
                setUnitStatsAlt(0, 0, 3, true, false);
                this.stageCells[0][0].agCount = 99;
                this.stageCells[0][0].counterN = 99;
                this.stageCells[0][0].mIndex = 999;
                this.stageCells[0][0].bFlag = 99;
                this.stageCells[0][0].intCounter = 10;
                this.stageCells[0][0].charIndex = 100;
                this.stageCells[0][0].caseIndex = 999;
            } else {
                this.stageCells[0][0].intCounter = 1;
                this.stageCells[0][0].charIndex = 40;
                setUnitStatsAlt(0, 0, 3, true, false);
            }
            this.stageCells[0][1].intCounter = 1;
            this.stageCells[0][1].zoneIndex = this.gameTables.loopData[0][1][0];
            this.stageCells[0][1].xPos = this.gameTables.loopData[0][1][1];
            // In this layout the single type 1 unit gets hp 80 instead of 60, and column 2 keeps
            // its reset state.
            this.stageCells[0][1].charIndex = 80;
            setUnitStatsAlt(0, 1, 1, true, false);
        }
        // Clears every hudData row, whatever its length.
        for (int i5 = 0; i5 < this.hudData.length; i5++) {
            for (int i6 = 0; i6 < this.hudData[i5].length; i6++) {
                this.hudData[i5][i6] = 0;
            }
        }
        // Bounds are fixed at 2, 8 and 4, so hitboxes must be at least that large in each
        // dimension or this throws ArrayIndexOutOfBoundsException.
        for (int i7 = 0; i7 < 2; i7++) {
            for (int i8 = 0; i8 < 8; i8++) {
                for (int i9 = 0; i9 < 4; i9++) {
                    this.hitboxes[i7][i8][i9] = 0;
                }
            }
        }
        // Stores the current wall-clock time in milliseconds in lastTime.
        this.lastTime = System.currentTimeMillis();
        // Both playerState entries restart at 1.
        this.playerState[0] = 1;
        this.playerState[1] = 1;
    }

    // Clears every cell and frame slot, then places the units of row 1 for the current level.
    private void setupLevel() {
        int i, j;
        // Restarts the frame count so anything timed from it begins again with the new layout.
        animTick = 0;
        // Empties every cell in every row, not just row 1, so units left from the previous level
        // cannot stay on the grid when a level places fewer units.
        for (i=0;i<stageCells.length;i++) {
            for (j=0;j<stageCells[i].length;j++) {
                stageCells[i][j].resetAll();
                // Marks the cell's image cache as unset so its images are fetched again for the
                // new unit instead of drawing stale ones.
                stageCells[i][j].jumpTicks = -1;
            }
        }

        // Each frameData[row][slot] pair holds an occupied flag in [0] and, in [1], the index of
        // the cell in stageCells[row] that fills the slot; 0 and -1 mean an empty slot with no
        // cell.
        for (i=0;i<frameData.length;i++)
        {
            for (j=0;j<frameData[i].length;j++)
            {
                frameData[i][j][0] = 0;
                frameData[i][j][1] = -1;
            }
        }

        // Two families of layouts: the first passes true as the fourth setUnitStatsAlt argument, the
        // other false; within each, cameraY picks the level, and a cameraY above 8 matches no
        // branch, so the grid stays fully cleared with no units.
        if (stageHeight == 0) {
            // Also taken for 0 and any negative cameraY; this level relies on the clearing above
            // and does not call reset() on row 1 as the later levels do.
            if (cameraY < 2) {
                // Three occupied slots, 1, 2 and 5, pointing at cells 0, 1 and 2; slots 0, 3, 4, 6
                // and 7 keep flag 0 and index -1, so cells are packed from index 0 while slots
                // leave gaps.
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][1][1] = 0;
                frameData[1][2][1] = 1;
                frameData[1][5][1] = 2;
                // Rule followed in every branch: a cell copies frameFlags and OP_SCALE from
                // gameTables.layouts[1][s], where s is the slot whose frameData index names that
                // cell; here cell 0 belongs to slot 1, so it reads layouts[1][1]. Changing a slot
                // number means changing both places.
                stageCells[1][0].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][0].xPos = gameTables.loopData[1][1][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 1;
                // Called after the cell's fields are set, with row 1, the cell index, a third
                // value that differs per unit (1 here, 2 for the third unit) and true for this
                // family of layouts.
                setUnitStatsAlt(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][1].xPos = gameTables.loopData[1][2][1];
                stageCells[1][1].charIndex = 50;
                stageCells[1][1].intCounter = 1;
                setUnitStatsAlt(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][2].xPos = gameTables.loopData[1][5][1];
                stageCells[1][2].charIndex = 50;
                stageCells[1][2].intCounter = 1;
                setUnitStatsAlt(1, 2, 2, true, true);
                // Every level ends with shake false, so a level never starts with shake left on
                // from earlier play.
                shake = false;
            } else if (cameraY == 2) {
                // reset() is called on top of the earlier clear(), for each cell of row 1 only;
                // other rows keep only the clear() done at the start.
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                // Repeats the emptying of frameData so every slot is 0 and -1 just before this
                // level's slots are filled; any slot not set below stays empty.
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                // Five units: slots 0, 1, 2, 4 and 5 point at cells 0 to 4 in order, and slot 3 is
                // the gap, so the fourth cell is tied to slot 4.
                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;

                // Cell 0 belongs to slot 0, so it reads layouts[1][0]; OP_TEXT 80 and FLAG_FLIP_Y
                // 3 are this level's values for it.
                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 3;
                setUnitStatsAlt(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 60;
                stageCells[1][1].intCounter = 3;
                setUnitStatsAlt(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 60;
                stageCells[1][2].intCounter = 1;
                setUnitStatsAlt(1, 2, 1, true, true);
                // The slot gap shows here: cell 3 is the unit in slot 4, so its table values come
                // from layouts[1][4], not layouts[1][3].
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 50;
                stageCells[1][3].intCounter = 1;
                setUnitStatsAlt(1, 3, 2, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 3;
                setUnitStatsAlt(1, 4, 2, true, true);
                shake = false;
            } else if (cameraY == 3) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 70;
                stageCells[1][0].intCounter = 4;
                setUnitStatsAlt(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 70;
                stageCells[1][1].intCounter = 4;
                setUnitStatsAlt(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 60;
                stageCells[1][2].intCounter = 3;
                setUnitStatsAlt(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 60;
                stageCells[1][3].intCounter = 3;
                // The fourth unit uses 3 as the third setUnitStatsAlt value here, where level 2 used
                // 2 for the same cell.
                setUnitStatsAlt(1, 3, 3, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 3;
                setUnitStatsAlt(1, 4, 2, true, true);
                shake = false;
            } else if (cameraY == 4) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                // Slot 6 is used for the first time in this family, pointing at cell 5.
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;
                frameData[1][6][1] = 5;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 60;
                stageCells[1][0].intCounter = 4;
                setUnitStatsAlt(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 5;
                setUnitStatsAlt(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 60;
                stageCells[1][2].intCounter = 4;
                setUnitStatsAlt(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 70;
                stageCells[1][3].intCounter = 5;
                setUnitStatsAlt(1, 3, 3, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 5;
                setUnitStatsAlt(1, 4, 3, true, true);
                // Cell 5 is the unit in slot 6, so it reads layouts[1][6]; the last three units
                // share FLAG_FLIP_Y 5 and third value 3.
                stageCells[1][5].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][5].xPos = gameTables.loopData[1][6][1];
                stageCells[1][5].charIndex = 50;
                stageCells[1][5].intCounter = 5;
                setUnitStatsAlt(1, 5, 3, true, true);
                shake = false;
            } else if (cameraY == 5) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                // Slot 3 is filled at this level, so cell 3 reads layouts[1][3] instead of
                // skipping to slot 4 as in levels 2 to 4.
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][6][1] = 5;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 50;
                stageCells[1][0].intCounter = 3;
                // First use of 6 as the third setUnitStatsAlt value in this family, given to cells 0
                // and 2.
                setUnitStatsAlt(1, 0, 6, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 6;
                setUnitStatsAlt(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 50;
                stageCells[1][2].intCounter = 3;
                setUnitStatsAlt(1, 2, 6, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 70;
                stageCells[1][3].intCounter = 6;
                setUnitStatsAlt(1, 3, 1, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 80;
                stageCells[1][4].intCounter = 5;
                setUnitStatsAlt(1, 4, 3, true, true);
                shake = false;
                // Cell 5 belongs to slot 6 because slot 5 is the gap, so layouts[1][6] is read for
                // it; shake is set false again after this unit as well as before it.
                stageCells[1][5].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][5].xPos = gameTables.loopData[1][6][1];
                stageCells[1][5].charIndex = 60;
                stageCells[1][5].intCounter = 5;
                setUnitStatsAlt(1, 5, 3, true, true);
                shake = false;
            } else if (cameraY == 6) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                // With no gaps, the slot number and the cell index match one for one;
                // stageCells[1] and frameData[1] must both hold at least eight entries for this
                // level.
                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 70;
                stageCells[1][0].intCounter = 6;
                setUnitStatsAlt(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 7;
                setUnitStatsAlt(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 80;
                stageCells[1][2].intCounter = 7;
                setUnitStatsAlt(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 70;
                stageCells[1][3].intCounter = 6;
                setUnitStatsAlt(1, 3, 1, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 60;
                stageCells[1][4].intCounter = 6;
                setUnitStatsAlt(1, 4, 2, true, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 80;
                stageCells[1][5].intCounter = 8;
                setUnitStatsAlt(1, 5, 3, true, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 80;
                stageCells[1][6].intCounter = 8;
                setUnitStatsAlt(1, 6, 3, true, true);
                // The eighth unit, cell 7 in slot 7, is placed only at levels 6 to 8 of either
                // family.
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 60;
                stageCells[1][7].intCounter = 6;
                setUnitStatsAlt(1, 7, 2, true, true);
                shake = false;
            } else if (cameraY == 7) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 8;
                setUnitStatsAlt(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 70;
                // 10 is the largest FLAG_FLIP_Y used in setupLevel; cell 1 here and every unit at
                // level 8 use it.
                stageCells[1][1].intCounter = 10;
                setUnitStatsAlt(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 70;
                stageCells[1][2].intCounter = 9;
                setUnitStatsAlt(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 8;
                setUnitStatsAlt(1, 3, 1, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 70;
                stageCells[1][4].intCounter = 8;
                setUnitStatsAlt(1, 4, 3, true, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 60;
                stageCells[1][5].intCounter = 8;
                // Cell 5 gets 5 as the third setUnitStatsAlt value, a value used nowhere else in the
                // true family.
                setUnitStatsAlt(1, 5, 5, true, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 80;
                stageCells[1][6].intCounter = 9;
                setUnitStatsAlt(1, 6, 3, true, true);
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 70;
                stageCells[1][7].intCounter = 8;
                setUnitStatsAlt(1, 7, 2, true, true);
                shake = false;
            } else if (cameraY == 8) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 10;
                setUnitStatsAlt(1, 0, 1, true, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                // OP_TEXT 100 is the highest OP_TEXT value set in setupLevel, used here for cells
                // 1 and 6 and in the false family for cells 0 and 2.
                stageCells[1][1].charIndex = 100;
                stageCells[1][1].intCounter = 10;
                setUnitStatsAlt(1, 1, 1, true, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 90;
                stageCells[1][2].intCounter = 10;
                setUnitStatsAlt(1, 2, 1, true, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 10;
                setUnitStatsAlt(1, 3, 1, true, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 90;
                stageCells[1][4].intCounter = 9;
                setUnitStatsAlt(1, 4, 3, true, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 60;
                stageCells[1][5].intCounter = 10;
                setUnitStatsAlt(1, 5, 5, true, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 100;
                stageCells[1][6].intCounter = 10;
                setUnitStatsAlt(1, 6, 3, true, true);
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 70;
                stageCells[1][7].intCounter = 10;
                setUnitStatsAlt(1, 7, 2, true, true);
                shake = false;
            }
        } else {
            // Non-zero stageHeight: the same slot to cell scheme, but every setUnitStatsAlt call
            // passes false as its fourth argument and the slot sets and values differ per level.
            if (cameraY < 2) {
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                // Only two units, in slots 1 and 2, mapped to cells 0 and 1; all other slots are
                // empty.
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][1][1] = 0;
                frameData[1][2][1] = 1;

                // FLAG_FLIP_Y is set before the table fields here, unlike the other branches; the
                // order does not matter since all four fields are written before setUnitStatsAlt
                // runs.
                stageCells[1][0].intCounter = 1;
                stageCells[1][0].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][0].xPos = gameTables.loopData[1][1][1];
                stageCells[1][0].charIndex = 60;
                // false is the family argument; the third value is 1 for cell 0 and 4 for cell 1,
                // and 4 appears only in this family.
                setUnitStatsAlt(1, 0, 1, false, true);
                stageCells[1][1].intCounter = 1;
                stageCells[1][1].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][1].xPos = gameTables.loopData[1][2][1];
                stageCells[1][1].charIndex = 40;
                setUnitStatsAlt(1, 1, 4, false, true);

                shake = false;
            } else if (cameraY == 2) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 50;
                stageCells[1][0].intCounter = 3;
                setUnitStatsAlt(1, 0, 1, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 60;
                stageCells[1][1].intCounter = 3;
                setUnitStatsAlt(1, 1, 4, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 50;
                // FLAG_FLIP_Y 2 for cell 2; that value appears nowhere else in setupLevel.
                stageCells[1][2].intCounter = 2;
                setUnitStatsAlt(1, 2, 1, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 50;
                stageCells[1][3].intCounter = 3;
                setUnitStatsAlt(1, 3, 2, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 3;
                setUnitStatsAlt(1, 4, 2, false, true);
                shake = false;
            } else if (cameraY == 3) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][6][1] = 4;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 60;
                stageCells[1][0].intCounter = 4;
                setUnitStatsAlt(1, 0, 1, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 60;
                stageCells[1][1].intCounter = 4;
                setUnitStatsAlt(1, 1, 1, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 70;
                stageCells[1][2].intCounter = 5;
                setUnitStatsAlt(1, 2, 4, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 60;
                stageCells[1][3].intCounter = 3;
                setUnitStatsAlt(1, 3, 1, false, true);
                // Cell 4 is the unit in slot 6, so its table values come from layouts[1][6]; the
                // index in the layouts table must follow the slot, not the cell.
                stageCells[1][4].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][4].xPos = gameTables.loopData[1][6][1];
                stageCells[1][4].charIndex = 50;
                stageCells[1][4].intCounter = 3;
                setUnitStatsAlt(1, 4, 2, false, true);
                shake = false;
            } else if (cameraY == 4) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 60;
                stageCells[1][0].intCounter = 4;
                setUnitStatsAlt(1, 0, 1, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 70;
                stageCells[1][1].intCounter = 4;
                setUnitStatsAlt(1, 1, 1, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 80;
                stageCells[1][2].intCounter = 6;
                setUnitStatsAlt(1, 2, 4, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 60;
                stageCells[1][3].intCounter = 4;
                setUnitStatsAlt(1, 3, 1, false, true);

                shake = false;
            } else if (cameraY == 5) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][4][1] = 3;
                frameData[1][5][1] = 4;
                frameData[1][6][1] = 5;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 6;
                // Cells 0 and 1 take 4 and 6 as third setUnitStatsAlt values, the reverse of the
                // usual pattern where cell 0 gets 1.
                setUnitStatsAlt(1, 0, 4, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 50;
                stageCells[1][1].intCounter = 3;
                setUnitStatsAlt(1, 1, 6, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 70;
                stageCells[1][2].intCounter = 5;
                setUnitStatsAlt(1, 2, 1, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][3].xPos = gameTables.loopData[1][4][1];
                stageCells[1][3].charIndex = 60;
                stageCells[1][3].intCounter = 5;
                setUnitStatsAlt(1, 3, 1, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][4].xPos = gameTables.loopData[1][5][1];
                stageCells[1][4].charIndex = 60;
                stageCells[1][4].intCounter = 5;
                setUnitStatsAlt(1, 4, 2, false, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][5].xPos = gameTables.loopData[1][6][1];
                stageCells[1][5].charIndex = 60;
                stageCells[1][5].intCounter = 5;
                setUnitStatsAlt(1, 5, 1, false, true);
                shake = false;
            } else if (cameraY == 6) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][6][1] = 5;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 60;
                stageCells[1][0].intCounter = 6;
                setUnitStatsAlt(1, 0, 6, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 8;
                setUnitStatsAlt(1, 1, 4, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 70;
                stageCells[1][2].intCounter = 8;
                setUnitStatsAlt(1, 2, 4, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 6;
                setUnitStatsAlt(1, 3, 1, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 70;
                stageCells[1][4].intCounter = 6;
                setUnitStatsAlt(1, 4, 2, false, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][5].xPos = gameTables.loopData[1][6][1];
                stageCells[1][5].charIndex = 70;
                stageCells[1][5].intCounter = 6;
                setUnitStatsAlt(1, 5, 2, false, true);
                shake = false;
            } else if (cameraY == 7) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 80;
                stageCells[1][0].intCounter = 8;
                setUnitStatsAlt(1, 0, 4, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 70;
                stageCells[1][1].intCounter = 8;
                setUnitStatsAlt(1, 1, 6, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 60;
                stageCells[1][2].intCounter = 8;
                setUnitStatsAlt(1, 2, 6, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 8;
                setUnitStatsAlt(1, 3, 4, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 80;
                stageCells[1][4].intCounter = 8;
                setUnitStatsAlt(1, 4, 1, false, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 70;
                stageCells[1][5].intCounter = 8;
                setUnitStatsAlt(1, 5, 2, false, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 60;
                stageCells[1][6].intCounter = 8;
                setUnitStatsAlt(1, 6, 2, false, true);
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 80;
                stageCells[1][7].intCounter = 8;
                setUnitStatsAlt(1, 7, 1, false, true);
                shake = false;
            } else if (cameraY == 8) {
                for (i=0;i<stageCells[1].length;i++) {
                    stageCells[1][i].reset();
                    stageCells[1][i].jumpTicks = -1;
                }
                for (i=0;i<frameData.length;i++) {
                    for (j=0;j<frameData[i].length;j++) {
                        frameData[i][j][0] = 0;
                        frameData[i][j][1] = -1;
                    }
                }

                frameData[1][0][0] = 1;
                frameData[1][1][0] = 1;
                frameData[1][2][0] = 1;
                frameData[1][3][0] = 1;
                frameData[1][4][0] = 1;
                frameData[1][5][0] = 1;
                frameData[1][6][0] = 1;
                frameData[1][7][0] = 1;
                frameData[1][0][1] = 0;
                frameData[1][1][1] = 1;
                frameData[1][2][1] = 2;
                frameData[1][3][1] = 3;
                frameData[1][4][1] = 4;
                frameData[1][5][1] = 5;
                frameData[1][6][1] = 6;
                frameData[1][7][1] = 7;

                // Cell 0 at this level gets OP_TEXT 100 and third value 4; a cameraY past 8 is
                // handled nowhere in this family either.
                stageCells[1][0].zoneIndex = gameTables.loopData[1][0][0];
                stageCells[1][0].xPos = gameTables.loopData[1][0][1];
                stageCells[1][0].charIndex = 100;
                stageCells[1][0].intCounter = 10;
                setUnitStatsAlt(1, 0, 4, false, true);
                stageCells[1][1].zoneIndex = gameTables.loopData[1][1][0];
                stageCells[1][1].xPos = gameTables.loopData[1][1][1];
                stageCells[1][1].charIndex = 80;
                stageCells[1][1].intCounter = 10;
                setUnitStatsAlt(1, 1, 6, false, true);
                stageCells[1][2].zoneIndex = gameTables.loopData[1][2][0];
                stageCells[1][2].xPos = gameTables.loopData[1][2][1];
                stageCells[1][2].charIndex = 100;
                stageCells[1][2].intCounter = 10;
                setUnitStatsAlt(1, 2, 4, false, true);
                stageCells[1][3].zoneIndex = gameTables.loopData[1][3][0];
                stageCells[1][3].xPos = gameTables.loopData[1][3][1];
                stageCells[1][3].charIndex = 80;
                stageCells[1][3].intCounter = 10;
                setUnitStatsAlt(1, 3, 6, false, true);
                stageCells[1][4].zoneIndex = gameTables.loopData[1][4][0];
                stageCells[1][4].xPos = gameTables.loopData[1][4][1];
                stageCells[1][4].charIndex = 80;
                stageCells[1][4].intCounter = 10;
                setUnitStatsAlt(1, 4, 2, false, true);
                shake = false;
                stageCells[1][5].zoneIndex = gameTables.loopData[1][5][0];
                stageCells[1][5].xPos = gameTables.loopData[1][5][1];
                stageCells[1][5].charIndex = 80;
                stageCells[1][5].intCounter = 10;
                setUnitStatsAlt(1, 5, 1, false, true);
                stageCells[1][6].zoneIndex = gameTables.loopData[1][6][0];
                stageCells[1][6].xPos = gameTables.loopData[1][6][1];
                stageCells[1][6].charIndex = 80;
                stageCells[1][6].intCounter = 10;
                setUnitStatsAlt(1, 6, 2, false, true);
                stageCells[1][7].zoneIndex = gameTables.loopData[1][7][0];
                stageCells[1][7].xPos = gameTables.loopData[1][7][1];
                stageCells[1][7].charIndex = 80;
                stageCells[1][7].intCounter = 10;
                setUnitStatsAlt(1, 7, 1, false, true);
                shake = false;
            }
        }
    }

    /**
     * Empties only row 0 of frameData and drops the image cache of every cell in every row, then
     * sets pendingAction to 2. Row 1 slots, cell contents and frameCounter are left untouched, so
     * the layout from setupLevel survives this call.
     */
    public void resetState() {
        int i, j;
        // Row 0 only: slot pairs go back to flag 0 and index -1, the same empty marker setupLevel
        // uses.
        for (i=0;i<frameData[0].length;i++) {
            frameData[0][i][0] = 0;
            frameData[0][i][1] = -1;
        }
        // Every cell's cachedImages becomes -1, so images are looked up again on the next use even
        // though the cells keep their units.
        for (i=0;i<stageCells.length;i++) {
            for (j=0;j<stageCells[i].length;j++) {
                stageCells[i][j].jumpTicks = -1;
            }
        }

        // Set last, after the slots and caches are reset, so whatever reads pendingAction finds
        // that state already in place.
        pendingAction = 2;
    }

    /**
     * Only release of the right soft key does anything; all other releases are ignored.
     */
    public void onKeyReleased(int keyCode, int gameAction) {
        if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            // Copies the inherited timer value into state, replacing whatever the list handling
            // left there.
            state = MainGame.gameTimer;
        }
    }

    /**
     * UP/LEFT and DOWN/RIGHT move the highlight one entry and keep it inside the visible window;
     * the right soft key leaves for the main menu; FIRE, keypad 5 or the left soft key confirm the
     * highlighted entry. Tests run in order, so a key that matches an earlier test never reaches a
     * later one.
     */
    public void onKeyPressed(int keyCode, int gameAction) {
        // 50 is Canvas.KEY_NUM2; keypad 2 and the UP game action do the same thing, as do 4 with
        // LEFT, 8 with DOWN, 6 with RIGHT and 5 with FIRE below.
        if ((keyCode == 50) || (gameAction == Canvas.UP)) {
            if (selected > 0) {
                selected--;
            }
            // Scrolls up only when the highlight has moved above the first shown row, that is
            // selected < scrollOffset; for example scrollOffset 3 and selected going from 3 to 2
            // gives 2 <= 2, so the window starts at 2.
            if ((selected <= (scrollOffset - 1)) && (scrollOffset > 0)) {
                scrollOffset--;
            }
        } else if ((keyCode == 52) || (gameAction == Canvas.LEFT)) {
            if (selected > 0) {
                selected--;
            }
            if ((selected <= (scrollOffset - 1)) && (scrollOffset > 0)) {
                scrollOffset--;
            }
        } else if ((keyCode == 56) || (gameAction == Canvas.DOWN)) {
            if (selected < itemCount - 1) {
                selected++;
            }
            // Scrolls once the highlight reaches the last shown row. Example: itemCount 10,
            // lineHeight 4, scrollOffset 0, selected 2 to 3 gives 3 >= 3 and 0 < 6, so
            // scrollOffset becomes 1 and rows 1 to 4 are shown; the limit stops it at 6, where
            // rows 6 to 9 are the last ones.
            if (selected >= ((scrollOffset + lineHeight) - 1) && (scrollOffset < (itemCount - lineHeight))) {
                scrollOffset++;
            }
        } else if ((keyCode == 54) || (gameAction == Canvas.RIGHT)) {
            if (selected < itemCount - 1) {
                selected++;
            }
            if (selected >= ((scrollOffset + lineHeight) - 1) && (scrollOffset < (itemCount - lineHeight))) {
                scrollOffset++;
            }
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            gameOver = false;
            // gameOver is cleared first, so the menu built next does not see it still set.
            buildMainMenu();
        } else if ((keyCode == 53) || (gameAction == Canvas.FIRE) || (keyCode == ((GameLoopCanvas) this).leftKeyCode)) {
            // selected must index a String in items here; it relies on itemCount matching the size
            // of items.
            String option = (String)items.elementAt(selected);
            // First chain: a match with textLines[7][2] gives 0 and with textLines[7][3] gives 1;
            // this runs before and apart from the second chain.
            if (option.equals(sprites.textLines[7][2])) {
                selectedStage = 0;
            } else if (option.equals(sprites.textLines[7][3])) {
                selectedStage = 1;
            }
            // Second chain, tested even after a match above: matches with textLines[7][4], [5] or
            // [6] give 2, 3 or 4. With no match in either chain, selectedStage keeps its previous
            // value.
            if (option.equals(sprites.textLines[7][4])) {
                selectedStage = 2;
            } else if (option.equals(sprites.textLines[7][5])) {
                selectedStage = 3;
            } else if (option.equals(sprites.textLines[7][6])) {
                selectedStage = 4;
            }
            // Set whether or not a label matched, so confirming always moves state to 5.
            state = 5;
        }
    }

    /**
     * Here both soft keys return to the main menu, UP and DOWN hand optionIds to scrollUp and
     * scrollDown, and FIRE shows a message and sets cursorIndex. The left soft key is tested
     * first, then the right one, then the direction keys.
     */
    public void onKeyTyped(int keyCode, int gameAction) {
        // Unlike onKeyPressed, the left soft key returns to the menu here instead of confirming an
        // entry, and gameOver is not touched.
        if (keyCode == ((GameLoopCanvas) this).leftKeyCode) {
            buildMainMenu();
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            buildMainMenu();
        } else if ((keyCode == 50) || (gameAction == Canvas.UP)) {
            // Keypad 2 or UP scrolls by way of scrollUp with optionIds; keypad 8 or DOWN does the
            // same through scrollDown. These never touch selected or scrollOffset.
            scrollUp(optionIds);
        } else if ((keyCode == 56) || (gameAction == Canvas.DOWN)) {
            scrollDown(optionIds);
        } else if ((keyCode == 53) || (gameAction == Canvas.FIRE)) {
            // A new String object is built from the literal each time and passed to showMessage.
            showMessage(new String("\u9078\u55ae"));
            // Set after the message call, so cursorIndex is 4 from then on whatever showMessage
            // does with the cursor.
            cursorIndex = 4;
        }
    }

    /*
     * stageCells, frameData, playerPos, hasKey, stageHeight, bossHealth, pendingAction and the other
     * undeclared names used here are assigned in this class but declared in MainGame, so both methods
     * read and write state shared with it.
     */
    /**
     * Works on one cell, stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]]: column 1 of the
     * frame entry at the player's position gives the cell index, and that same cell is read and
     * written throughout.
     */
    private void updatePieceSprites(int pIdx) {
        // Loop flag for the slot search at the end: 0 keeps searching and 1 stops it.
        int moved = 0;
        // Field 7 of this element is halved and used in most vertical offsets below. With
        // sp3[3]=10, sp3[7]=20 and bp2[7]=15, the y argument is 0-(10+(20-7)) = -23, because 15/2
        // is 7 in integer division.
        short[] bp2 = sprites.getElement(13, 1, 0, 0);
        // Pairs of frames in set 21 are picked by kind. Kind 1 gives offset 0 (frames 4 and 5),
        // kind 2 gives 2 (frames 6 and 7), kind 3 gives 4 (frames 8 and 9) and kind 4 gives 6
        // (frames 10 and 11).
        int offset = (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].currentState - 1) * 2;
        int cT = stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].currentState;
        short[] sp3;
        // Kinds 3 and 4 always take their offset pair. For kinds 1 and 2, the offset pair is used
        // when stageHeight is 0 without a key or when stageHeight is nonzero with a key. In the
        // other two cases they switch to frames 15/16 or 18/19, and any other kind gets no new
        // sprites.
        if (cT == 4 || cT == 3) {
            sp3 = sprites.getElement(21, 4 + offset, 0, 1);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
            sp3 = sprites.getElement(21, 5 + offset, 0, 1);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
        }
        else if (stageHeight == 0) {
            if (!hasKey) {
                sp3 = sprites.getElement(21, 4 + offset, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 5 + offset, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
            }
            else if (cT == 1) {
                sp3 = sprites.getElement(21, 15, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 15, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 16, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 16, 1, 0, -1, 0, 4);
            }
            else if (cT == 2) {
                sp3 = sprites.getElement(21, 18, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 18, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 19, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 19, 1, 0, -1, 0, 4);
            }
        }
        else {
            if (hasKey) {
                sp3 = sprites.getElement(21, 4 + offset, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 5 + offset, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
            }
            else if (cT == 1) {
                sp3 = sprites.getElement(21, 15, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 15, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 16, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 16, 1, 0, -1, 0, 4);
            }
            else if (cT == 2) {
                sp3 = sprites.getElement(21, 18, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 18, 1, 0, -1, 0, 4);
                sp3 = sprites.getElement(21, 19, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].spriteTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 19, 1, 0, -1, 0, 4);
            }
        }

        cT = stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].currentState;
        moved = 0;
        // Kinds 1 and 2 test this roll for a hit; kinds 3 and 4 draw their own r2 instead.
        int r = ImageLoader.random(100);
        // All four kinds share the bossHealth split: 0 rolls for a hit and then a special, 1 sets
        // result 3, and any other value, including negatives, takes the result-4 branch.
        if (cT == 1) {
            // Kind 1 resets result first, so failing both rolls leaves it at 0. Kinds 2 to 4 write
            // result only on an outcome, so after two failed rolls they keep whatever value the
            // cell already held.
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 0;
            sp3 = sprites.getElement(22, 0, 0, 0);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 0, 1, 0, -1, 0, 4);
            if (bossHealth == 0) {
                // A hit needs r above 100 minus the summed hit fields. For example, a sum of 30
                // needs r above 70, and a sum of 100 or more makes every non-negative r pass.
                if (r > 100 - (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].counterN + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].oCount + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].pressCount)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].caseIndex + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].yOffset + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].zoneTimer + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].xSpeed) / 2)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 2;
                    sp3 = sprites.getElement(22, 1, 0, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 1, 1, 0, -1, 0, 4);
                }
            }
            else if (bossHealth == 1) {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 3;
            }
            else {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 4;
                sp3 = sprites.getElement(22, 2, 0, 0);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 2, 1, 0, -1, 0, 4);
            }
        }
        else if (cT == 2) {
            // This first effect sprite uses sp3[7] fully, without the bp2 half-shift, so it is
            // anchored differently from kind 1's effect.
            sp3 = sprites.getElement(22, 6, 1, 0);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 6, 1, 0, -1, 0, 4);
            if (bossHealth == 0) {
                if (r > 100 - (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].counterN + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].oCount + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].pressCount)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].caseIndex + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].zoneTimer + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].yOffset + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].xSpeed) * 2)) {
                    sp3 = sprites.getElement(22, 10, 0, 0);
                    // The special outcome replaces the main sprite chosen above with frame 10 of
                    // set 22, and passes 2 where the other calls pass 1.
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 10, 2, 0, -1, 0, 4);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 2;
                    sp3 = sprites.getElement(22, 6, 1, 2);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 6, 1, 0, -1, 0, 4);
                    // The extra sprite flips between frames 13 and 20. Frame 13 is used for height
                    // 0 without a key and for nonzero height with a key; frame 20 is used in the
                    // other two cases. Its x argument is 0 rather than the element's negated field
                    // 2.
                    if (stageHeight == 0) {
                        if (!hasKey) {
                            sp3 = sprites.getElement(21, 13, 0, 1);
                            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                        }
                        else {
                            sp3 = sprites.getElement(21, 20, 0, 1);
                            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                        }
                    }
                    else if (!hasKey) {
                        sp3 = sprites.getElement(21, 20, 0, 1);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                    }
                    else {
                        sp3 = sprites.getElement(21, 13, 0, 1);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                    }
                    if (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles == null) {
                        sp3 = sprites.getElement(22, 6, 1, 2);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 6, 1, 0, -1, 0, 4);
                    }
                    if (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles == null) {
                        sp3 = sprites.getElement(22, 6, 1, 2);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 6, 1, 0, -1, 0, 4);
                    }
                    // This branch also sets pendingAction to 13 and clears enemyCount, and it
                    // picks musicChannel 3. The bossHealth result-4 branch of kind 2 picks channel
                    // 1 instead.
                    pendingAction = 13;
                    musicChannel = 3;
                    enemyCount = 0;
                }
            }
            else if (bossHealth == 1) {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 3;
            }
            else {
                // When bossHealth is neither 0 nor 1, kind 2 always gets the frame-10 main sprite
                // and result 4, with no roll.
                sp3 = sprites.getElement(22, 10, 0, 0);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 10, 2, 0, -1, 0, 4);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 4;
                sp3 = sprites.getElement(22, 5, 0, 0);
                // When shooting, or for player 1, the effect is moved right by 12. With sp3[2]=30,
                // x becomes -18 instead of -30.
                if (!isShooting && pIdx != 1)
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                else stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - (sp3[2] - 12), 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                // Same height and key rule for frames 13 and 20 as in the special branch above.
                if (stageHeight == 0) {
                    if (!hasKey) {
                        sp3 = sprites.getElement(21, 13, 0, 1);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                    }
                    else {
                        sp3 = sprites.getElement(21, 20, 0, 1);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                    }
                }
                else if (!hasKey) {
                    sp3 = sprites.getElement(21, 20, 0, 1);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                }
                else {
                    sp3 = sprites.getElement(21, 13, 0, 1);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                }
                if (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles == null) {
                    sp3 = sprites.getElement(22, 5, 0, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                }
                // Here musicChannel is 1, whereas kind 2's special outcome uses 3; pendingAction
                // and enemyCount are set the same way in both.
                pendingAction = 13;
                musicChannel = 1;
                enemyCount = 0;
            }
        }
        else if (cT == 3) {
            sp3 = sprites.getElement(22, 3, 4, 0);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 3, 1, 0, -1, 0, 4);
            // A fresh roll is used for kind 3's hit test, not the shared r.
            int r2 = ImageLoader.random(100);
            if (bossHealth == 0) {
                if (r2 > 100 - (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].counterN + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].oCount + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].pressCount)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].caseIndex + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].zoneTimer + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].yOffset + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].xSpeed) * 3)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 2;
                    sp3 = sprites.getElement(22, 3, 4, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 3, 1, 0, -1, 0, 4);
                    sp3 = sprites.getElement(22, 10, 0, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 10, 2, 0, -1, 0, 4);
                    // Kind 3 always uses frame 12 for its extra sprite, whatever the height or key
                    // state.
                    sp3 = sprites.getElement(21, 12, 0, 1);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 12, 1, 0, -1, 0, 4);
                    pendingAction = 13;
                    if (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles == null) {
                        sp3 = sprites.getElement(22, 3, 4, 0);
                        stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 3, 1, 0, -1, 0, 4);
                    }
                    musicChannel = 3;
                    enemyCount = 0;
                }
            }
            else if (bossHealth == 1) {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 3;
            }
            else {
                sp3 = sprites.getElement(22, 10, 0, 0);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].tileMap = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + sp3[7]), 22, 10, 2, 0, -1, 0, 4);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 4;
                sp3 = sprites.getElement(22, 4, 0, 0);
                // The +15 shift applies only when shooting for a player other than 1. This differs
                // from kind 2, which shifts by 12 when not shooting or for player 1.
                if (isShooting && pIdx != 1) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2] + 15, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 4, 1, 0, -1, 0, 4);
                }
                else {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 4, 1, 0, -1, 0, 4);
                }
                sp3 = sprites.getElement(21, 12, 0, 1);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].wallTiles = sprites.newSpriteWithSize(0, 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 21, 12, 1, 0, -1, 0, 4);
                pendingAction = 13;
                musicChannel = 1;
                enemyCount = 0;
            }
        }
        else if (cT == 4) {
            // Kind 4 never touches pendingAction, musicChannel or enemyCount, so only kinds 2 and
            // 3 can trigger the slot search below.
            sp3 = sprites.getElement(22, 7, 0, 0);
            stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 7, 1, 0, -1, 0, 4);
            int r2 = ImageLoader.random(100);
            if (bossHealth == 0) {
                if (r2 > 100 - (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].counterN + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].pressCount + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].oCount)) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 1;
                }
                else if (ImageLoader.random(100) > 100 - (12 + (stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].caseIndex + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].zoneTimer + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].yOffset + stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].xSpeed))) {
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 2;
                    sp3 = sprites.getElement(22, 8, 0, 0);
                    stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 8, 1, 0, -1, 0, 4);
                }
            }
            else if (bossHealth == 1) {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 3;
            }
            else {
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].lastEvent = 4;
                sp3 = sprites.getElement(22, 9, 0, 0);
                stageCells[pIdx][frameData[pIdx][playerPos[pIdx]][1]].colorTiles = sprites.newSpriteWithSize(0 - sp3[2], 0 - (sp3[3] + (sp3[7] - bp2[7] / 2)), 22, 9, 1, 0, -1, 0, 4);
            }   
        }
        // Step player 1's slot forward until it reaches an occupied, usable cell.
        if (!hasKey && pendingAction == 13 && bossHealth > 1) {
            // The search starts at slot 0 and wraps past 7 back to 0. It checks frame row 0 and
            // stage cells 0 whatever pIdx is. At least one of the eight slots must have a positive
            // count with a cell that is neither disabled nor hidden, or the loop keeps cycling.
            playerPos[1] = 0;
            while (moved == 0) {
                // A slot with a count of 0 or less is skipped without reading its cell index.
                if (frameData[0][playerPos[1]][0] > 0) {
                    if (!stageCells[0][frameData[0][playerPos[1]][1]].paused && !stageCells[0][frameData[0][playerPos[1]][1]].finished) {
                        moved = 1;
                    }
                    else {
                        playerPos[1]++;
                        if (playerPos[1] > 7) playerPos[1] = 0;
                    }
                }
                else {
                    playerPos[1]++;
                    if (playerPos[1] > 7) playerPos[1] = 0;
                }
            }
        }
    }
    
    public void onPointerEvent(int x, int y) {
    }

    /**
     * The first match wins, so (52, 5) takes the first branch. A matching point whose box has
     * neither field 2 nor field 3 positive changes nothing and does not open the menu.
     */
    public void updateTurn(int x, int y) {
        // Either coordinate alone selects this target. For example, y of 5 with any x checks box 8
        // of set 0.
        if ((x == 54 || y == 5)) {
            if (collisionBoxes[0][8][2] > 0 || collisionBoxes[0][8][3] > 0) {
                // Sets coinCount to the index of the box set that was hit, so it becomes 0 here
                // and 1 in the next branch.
                coinCount = 0;
            }
        }
        else if ((x == 52 || y == 2)) {
            if (collisionBoxes[1][8][2] > 0 || collisionBoxes[1][8][3] > 0) {
                coinCount = 1;
            }
        }
        else {
            // Any point matching neither target rebuilds the main menu, whatever collisionBoxes
            // holds.
            buildMainMenu();
        }
    }

    /**
     * Called once per key event with the raw key code and its mapped game action. Every branch
     * tests both, so keypad digits and direction keys act alike: KEY_NUM2 with UP, KEY_NUM8 with
     * DOWN, KEY_NUM4 with LEFT, KEY_NUM6 with RIGHT, KEY_NUM5 with FIRE. Nothing is returned; all
     * effects are field writes.
     */
    public void handleKey(int keyCode, int gameAction) {
        // Runs on every key press, before the soft-key checks and the mode switch.
        sprites.getElement(13, 1, 0, 0);
        // Reads the soft key codes through the SoftKeyCanvas view of this object, so at runtime
        // the instance must be one.
        if (keyCode == ((GameLoopCanvas) this).leftKeyCode) {
            // In mode 4 with enemyCount at 1, a soft key only steps enemyCount back to 0 and
            // leaves the menu alone.
            if (pendingAction == 4 && enemyCount == 1) {
                enemyCount = 0;
            } else {
                // In all other cases the static timer is set from state and the three sprite
                // flags are put in a fixed state before the main menu is rebuilt. The switch below
                // still runs for this press.
                MainGame.gameTimer = state;
                sprites.cacheEnabled = false;
                sprites.flipped = true;
                sprites.mirrored = false;
                buildMainMenu();
            }
        } else if (keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            // Handled exactly like the left soft key.
            if (pendingAction == 4 && enemyCount == 1) {
                enemyCount = 0;
            } else {
                MainGame.gameTimer = state;
                sprites.cacheEnabled = false;
                sprites.flipped = true;
                sprites.mirrored = false;
                buildMainMenu();
            }
        }
        // pendingAction selects the mode. Modes 14 and 19 and any value not listed ignore the key.
        switch (pendingAction) {
            case 0:
                // FIRE raises stageWidth by one per press up to 4. A press that finds it already
                // at 4 sets stageHeight to 0 and cursorIndex to 4 instead, so from 0 the fifth
                // press is the one that leaves. KEY_NUM7 leaves at once.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (stageWidth < 4) {
                        stageWidth += 1;
                    } else {
                        stageHeight = 0;
                        cursorIndex = 4;
                    }
                } else if (keyCode == Canvas.KEY_NUM7) {
                    stageHeight = 0;
                    cursorIndex = 4;
                }
                break;
            case 1:
                // LEFT and UP both pick stageHeight 0, while RIGHT and DOWN both pick 1, so this
                // is a two-way choice. FIRE confirms by setting cursorIndex to 4 and leaves
                // stageHeight as it is.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    stageHeight = 0;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    stageHeight = 1;
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    stageHeight = 0;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    stageHeight = 1;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                }
                break;
            case 2:
                // While isPaused is set, the upper bound for cameraY is raised to 8 before any key
                // is read. Otherwise difficulty keeps the value it already had.
                if (isPaused == true) {
                    difficulty = 8;
                }
                // The direction keys depend on stageHeight. With 0, UP lowers cameraY and DOWN
                // raises it; with 1, UP raises it and DOWN lowers it. Movement only starts when
                // cameraY is above 0 or below difficulty.
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (stageHeight == 0) {
                        if (cameraY > 0) {
                            cameraY -= 1;
                            // Stepping down from 5 lands on 4, which is replaced by 3.
                            if (cameraY == 4) {
                                cameraY = 3;
                            }
                        }
                    } else if (cameraY < difficulty) {
                        cameraY += 1;
                        // Going up from 3 reaches 4, which becomes 5, and 5 becomes 6 when
                        // itemFlags[5] is 1. Example: cameraY 3 with itemFlags[5] set to 1 ends at
                        // 6 after one press.
                        if (cameraY == 4) {
                            cameraY += 1;
                        }
                        if (cameraY == 5 && itemFlags[5] == 1) {
                            cameraY += 1;
                        }
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (stageHeight == 0) {
                        if (cameraY < difficulty) {
                            cameraY += 1;
                            // With stageHeight 0 the step up from 3 goes straight to 5, and
                            // itemFlags is not checked.
                            if (cameraY == 4) {
                                cameraY = 5;
                            }
                        }
                    } else if (cameraY > 0) {
                        cameraY -= 1;
                        // Stepping down from 6 lands on 5, which is replaced by 3.
                        if (cameraY == 5) {
                            cameraY = 3;
                        }
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // FIRE keeps the chosen cameraY and sets cursorIndex to 4.
                    cursorIndex = 4;
                }
                break;
            case 3:
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // Each FIRE advances weaponIndex. Once it exceeds the length returned for row
                    // 16 + stageHeight and entry cameraY - 1, it goes back to 0 and cursorIndex
                    // becomes 4. Example: from 0 with a length of 2, presses give 1 and 2, and the
                    // third press makes 3 and leaves.
                    weaponIndex += 1;
                    if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, cameraY - 1)) {
                        weaponIndex = 0;
                        cursorIndex = 4;
                    }
                } else if (keyCode == Canvas.KEY_NUM7) {
                    // KEY_NUM7 leaves early with the same reset.
                    weaponIndex = 0;
                    cursorIndex = 4;
                }
                break;
            case 4:
                // Keys are ignored unless tileCollision reports finished and both bossDefeated and
                // hasKey are clear.
                if (!SpriteSheet.isFinished(tileCollision) || bossDefeated || hasKey) {
                    break;
                }
                // Here enemyCount is a sub-step. At 0 the keys move playerPos[0] over row 0 of
                // frameData and stageCells, at 1 they change bossHealth, and at 2 they move
                // playerPos[1] over row 1. FIRE advances the sub-step.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    // LEFT moves playerPos[0] from a slot below 4 to the slot four higher. The
                    // target must be occupied, meaning its frameData flag is 1, and the stageCells
                    // entry named by its second frameData value must be neither paused nor
                    // finished. Example: slot 2 moves to 6 if 6 qualifies; otherwise nothing
                    // changes.
                    if (enemyCount == 0) {
                        if (playerPos[0] < 4 && frameData[0][playerPos[0] + 4][0] == 1 && !stageCells[0][frameData[0][playerPos[0] + 4][1]].paused && !stageCells[0][frameData[0][playerPos[0] + 4][1]].finished) {
                            playerPos[0] += 4;
                            break;
                        }
                    } else if (enemyCount == 2 && playerPos[1] > 3 && frameData[1][playerPos[1] - 4][0] == 1 && !stageCells[1][frameData[1][playerPos[1] - 4][1]].paused && !stageCells[1][frameData[1][playerPos[1] - 4][1]].finished) {
                        playerPos[1] -= 4;
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    // RIGHT is the reverse of LEFT: row 0 moves four lower and row 1 moves four
                    // higher, with the same occupancy, paused and finished checks.
                    if (enemyCount == 0) {
                        if (playerPos[0] > 3 && frameData[0][playerPos[0] - 4][0] == 1 && !stageCells[0][frameData[0][playerPos[0] - 4][1]].paused && !stageCells[0][frameData[0][playerPos[0] - 4][1]].finished) {
                            playerPos[0] -= 4;
                            break;
                        }
                    } else if (enemyCount == 2 && playerPos[1] < 4 && frameData[1][playerPos[1] + 4][0] == 1 && !stageCells[1][frameData[1][playerPos[1] + 4][1]].paused && !stageCells[1][frameData[1][playerPos[1] + 4][1]].finished) {
                        playerPos[1] += 4;
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (enemyCount == 0) {
                        // UP steps playerPos[0] back by one, with 0 going round to 7, and keeps
                        // stepping until it reaches an occupied slot whose cell is neither paused
                        // nor finished. The loop ends only on such a slot, so at least one must
                        // exist. If the current slot is the only one, the scan comes back to it
                        // after eight steps.
                        playerPos[0] -= 1;
                        if (playerPos[0] < 0) {
                            playerPos[0] = 7;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[0][playerPos[0]][0] == 1) {
                                if (!stageCells[0][frameData[0][playerPos[0]][1]].paused && !stageCells[0][frameData[0][playerPos[0]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[0] -= 1;
                                    if (playerPos[0] < 0) {
                                        playerPos[0] = 7;
                                    }
                                }
                            } else {
                                playerPos[0] -= 1;
                                if (playerPos[0] < 0) {
                                    playerPos[0] = 7;
                                }
                            }
                        }
                        break;
                    } else if (enemyCount == 1) {
                        // In sub-step 1, UP lowers bossHealth and DOWN raises it, kept within 0 to
                        // 2.
                        if (bossHealth > 0) {
                            bossHealth -= 1;
                        }
                        break;
                    } else if (enemyCount == 2) {
                        // Row 1 is scanned the same way but skips only finished cells, so a paused
                        // cell can be chosen.
                        playerPos[1] -= 1;
                        if (playerPos[1] < 0) {
                            playerPos[1] = 7;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[1][playerPos[1]][0] == 1) {
                                if (!stageCells[1][frameData[1][playerPos[1]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[1] -= 1;
                                    if (playerPos[1] < 0) {
                                        playerPos[1] = 7;
                                    }
                                }
                            } else {
                                playerPos[1] -= 1;
                                if (playerPos[1] < 0) {
                                    playerPos[1] = 7;
                                }
                            }
                        }
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (enemyCount == 0) {
                        // DOWN scans forward, with 7 going round to 0, using the same stop rules
                        // as UP for each row.
                        playerPos[0] += 1;
                        if (playerPos[0] > 7) {
                            playerPos[0] = 0;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[0][playerPos[0]][0] == 1) {
                                if (!stageCells[0][frameData[0][playerPos[0]][1]].paused && !stageCells[0][frameData[0][playerPos[0]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[0] += 1;
                                    if (playerPos[0] > 7) {
                                        playerPos[0] = 0;
                                    }
                                }
                            } else {
                                playerPos[0] += 1;
                                if (playerPos[0] > 7) {
                                    playerPos[0] = 0;
                                }
                            }
                        }
                        break;
                    } else if (enemyCount == 1) {
                        if (bossHealth < 2) {
                            bossHealth += 1;
                        }
                        break;
                    } else if (enemyCount == 2) {
                        playerPos[1] += 1;
                        if (playerPos[1] > 7) {
                            playerPos[1] = 0;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[1][playerPos[1]][0] == 1) {
                                if (!stageCells[1][frameData[1][playerPos[1]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[1] += 1;
                                    if (playerPos[1] > 7) {
                                        playerPos[1] = 0;
                                    }
                                }
                            } else {
                                playerPos[1] += 1;
                                if (playerPos[1] > 7) {
                                    playerPos[1] = 0;
                                }
                            }
                        }
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (enemyCount == 0) {
                        // FIRE in sub-step 0 resets bossHealth to 0 and moves to sub-step 1.
                        bossHealth = 0;
                        enemyCount = 1;
                        break;
                    } else if (enemyCount == 1) {
                        // Setting -1 and then adding one starts the forward scan at slot 0 itself.
                        // playerPos[1] therefore becomes the lowest occupied, unfinished slot in
                        // row 1.
                        playerPos[1] = -1;
                        playerPos[1] += 1;
                        if (playerPos[1] > 7) {
                            playerPos[1] = 0;
                        }
                        boolean playerFound = false;
                        while (!playerFound) {
                            if (frameData[1][playerPos[1]][0] == 1) {
                                if (!stageCells[1][frameData[1][playerPos[1]][1]].finished) {
                                    playerFound = true;
                                } else {
                                    playerPos[1] += 1;
                                    if (playerPos[1] > 7) {
                                        playerPos[1] = 0;
                                    }
                                }
                            } else {
                                playerPos[1] += 1;
                                if (playerPos[1] > 7) {
                                    playerPos[1] = 0;
                                }
                            }
                        }
                        // With bossHealth at 0 the sub-step goes on to 2 and updatePieceSprites is
                        // not called. Any other value calls it; the sub-step then becomes 3 if
                        // musicChannel is 0 and pendingAction is still 4 after the call. Otherwise
                        // this code leaves enemyCount at 1.
                        if (bossHealth == 0) {
                            enemyCount = 2;
                            break;
                        }
                        updatePieceSprites(0);
                        if (musicChannel == 0 && pendingAction == 4) {
                            enemyCount = 3;
                            break;
                        }
                    } else if (enemyCount == 2) {
                        // In sub-step 2, FIRE calls updatePieceSprites first. It then moves
                        // playerPos[1] four lower when three things hold: the row-0 cell under
                        // playerPos[0] has currentState 4 or 1, or lastEvent at most 1;
                        // playerPos[1] is above 3; and the target row-1 slot has a frameData flag
                        // above 0 and is not finished. Example: playerPos[1] 5 becomes 1.
                        updatePieceSprites(0);
                        if ((stageCells[0][frameData[0][playerPos[0]][1]].currentState == 4 || stageCells[0][frameData[0][playerPos[0]][1]].currentState == 1 || stageCells[0][frameData[0][playerPos[0]][1]].lastEvent <= 1) && playerPos[1] > 3 && frameData[1][playerPos[1] - 4][0] > 0 && !stageCells[1][frameData[1][playerPos[1] - 4][1]].finished) {
                            playerPos[1] -= 4;
                        }
                        // Sub-step 3 is reached only when musicChannel is 0 and mode 4 is still
                        // set after the call.
                        if (musicChannel != 0 || pendingAction != 4) {
                            break;
                        }
                        enemyCount = 3;
                        break;
                    }
                    break;
                }
                break;
            case 5:
                // FIRE only sets cursorIndex to 4; other keys do nothing.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 6:
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 7:
                // LEFT and RIGHT choose the row-0 cell index brightness within 0 to 7. Modes 8 to
                // 11 then act on that cell. UP and DOWN move invincibleTimer through five choices,
                // 0 to 4, which FIRE acts on.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    if (brightness > 0) {
                        brightness -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    if (brightness < 7) {
                        brightness += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (invincibleTimer > 0) {
                        invincibleTimer -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (invincibleTimer < 4) {
                        invincibleTimer += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // On FIRE, choice 4 opens mode 15, choice 3 sets cursorIndex to 4, choice 2
                    // computes a price and opens mode 10, choice 0 opens mode 8, and choice 1
                    // computes a price and opens mode 9.
                    if (invincibleTimer == 4) {
                        // select the first slot that holds an item
                        for (int slot = 0; slot < hudData[0].length; slot++) {
                            if (hudData[0][slot] == 1) {
                                spawnY = slot;
                                break;
                            }
                        }
                        // If no hudData slot holds 1, the loop above finds nothing and spawnY
                        // keeps its previous value, which targetX then copies.
                        targetX = spawnY;
                        // Each switch to a new mode also clears reloadTimer, invincibleTimer and
                        // heroX, so the new mode starts with all three at zero.
                        pendingAction = 15;
                        reloadTimer = 0;
                        invincibleTimer = 0;
                        enemyHealth = 0;
                        showMenu = false;
                    } else if (invincibleTimer == 3) {
                        cursorIndex = 4;
                    } else if (invincibleTimer == 2) {
                        // Choice 2 needs the selected cell to be active (currentState above 0) and
                        // at least one other active cell in row 0. With only one active cell, the
                        // press does nothing.
                        if (stageCells[0][brightness].currentState > 0) {
                            int playerFound2 = 0;
                            for (int i5 = 0; i5 < stageCells[0].length; ++i5) {
                                if (stageCells[0][i5].currentState > 0) {
                                    ++playerFound2;
                                }
                            }
                            if (playerFound2 > 1) {
                                // cost = charIndex × hitBoxHeights[currentState − 1] × intCounter
                                // / 2, worked left to right in int arithmetic. Example: charIndex
                                // 40, table value 3 and intCounter 2 give 120, then 240, then 120.
                                reserveValue = stageCells[0][brightness].charIndex * hitBoxHeights[stageCells[0][brightness].currentState - 1] * stageCells[0][brightness].intCounter / 2;
                                pendingAction = 10;
                                reloadTimer = 0;
                                invincibleTimer = 0;
                                enemyHealth = 0;
                            }
                        }
                    } else if (invincibleTimer == 0) {
                        // Choice 0 opens mode 8 only for an active cell, and clears showMenu so
                        // mode 8 starts with it false.
                        if (stageCells[0][brightness].currentState > 0) {
                            pendingAction = 8;
                            reloadTimer = 0;
                            invincibleTimer = 0;
                            enemyHealth = 0;
                            showMenu = false;
                        }
                    } else if (invincibleTimer == 1) {
                        // Choice 1 clears sfxChannel and then sets weaponLevel. It is 1 when
                        // charIndex is already 100 or more. For an active cell below 100 it is 2
                        // when the computed cost exceeds bulletCount, else 0. For an inactive cell
                        // below 100, weaponLevel and cost keep their old values. Mode 9 opens in
                        // every case.
                        sfxChannel = 0;
                        if (stageCells[0][brightness].charIndex >= 100) {
                            weaponLevel = 1;
                        } else if (stageCells[0][brightness].currentState > 0) {
                            // killCount is half the gap to 100, rounded down. Only a gap of 1
                            // gives 0, which is raised to 2 and then clipped back to the gap.
                            // Example: charIndex 99 gives 0, then 2, and since 101 > 100 it
                            // becomes 1. charIndex 40 gives 30.
                            killCount = (100 - stageCells[0][brightness].charIndex) / 2;
                            if (killCount == 0) {
                                killCount = 2;
                                if (stageCells[0][brightness].charIndex + killCount > 100) {
                                    killCount = 100 - stageCells[0][brightness].charIndex;
                                }
                            }
                            // cost = hitBoxHeights[currentState − 1] × (1 + (5·intCounter − 1)/10)
                            // × killCount, where the middle factor uses integer division. Example:
                            // intCounter 2 gives 9/10 = 0, so the factor is 1; intCounter 3 gives
                            // 14/10 = 1, so the factor is 2. With table value 3 and killCount 30,
                            // cost is 90 or 180.
                            reserveValue = hitBoxHeights[stageCells[0][brightness].currentState - 1] * (1 + (5 * stageCells[0][brightness].intCounter - 1) / 10) * killCount;
                            if (reserveValue > bulletCount) {
                                weaponLevel = 2;
                            } else {
                                weaponLevel = 0;
                            }
                        }
                        pendingAction = 9;
                        reloadTimer = 0;
                        invincibleTimer = 0;
                        enemyHealth = 0;
                    }
                }
                break;
            case 8:
                // LEFT sets heroX to 1 and RIGHT sets it to 0. The second FIRE step below
                // completes the purchase only when heroX is 0.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    enemyHealth = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    enemyHealth = 0;
                }
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP and DOWN move the choice within 0 to 4 only before the first confirm and
                    // only while showMenu is clear.
                    if (reloadTimer == 0 && !showMenu && invincibleTimer > 0) {
                        invincibleTimer -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (reloadTimer == 0 && !showMenu && invincibleTimer < 4) {
                        invincibleTimer += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // While showMenu is set, FIRE only clears it.
                    if (showMenu) {
                        showMenu = false;
                        break;
                    }
                    if (reloadTimer == 0) {
                        // Choice 4 leaves with cursorIndex 4 and charges nothing.
                        if (invincibleTimer == 4) {
                            cursorIndex = 4;
                            break;
                        }
                        // cost = damageValues[choice] × charIndex × (1 + (5·intCounter − 1)/10).
                        // Example: table value 10, charIndex 50 and intCounter 3 give 10 × 50 × 2
                        // = 1000.
                        reserveValue = damageValues[invincibleTimer] * stageCells[0][brightness].charIndex * (1 + (5 * stageCells[0][brightness].intCounter - 1) / 10);
                        // The confirm step is entered only when the cost is affordable and
                        // intCounter is below 10. An unaffordable cost sets showMenu instead. If
                        // the cost is affordable but intCounter is 10 or more, neither happens and
                        // the press has no effect.
                        if (reserveValue <= bulletCount && stageCells[0][brightness].intCounter < 10) {
                            reloadTimer = 1;
                        }
                        if (reserveValue > bulletCount) {
                            showMenu = true;
                            break;
                        }
                        break;
                    } else if (reloadTimer == 1) {
                        // On the second FIRE with heroX 0, the cost stored in the first step is
                        // paid, intCounter rises by one, and the pair of fields picked by
                        // invincibleTimer rises; choice 0 adds 5 to bonusPoints. With heroX 1, the
                        // press goes back to the first step.
                        if (enemyHealth == 0) {
                            bulletCount -= reserveValue;
                            stageCells[0][brightness].intCounter += 1;
                            if (invincibleTimer == 0) {
                                stageCells[0][brightness].agCount += 5;
                                stageCells[0][brightness].frameCount += 1;
                            } else if (invincibleTimer == 1) {
                                stageCells[0][brightness].caseIndex += 1;
                                stageCells[0][brightness].tickCounter += 1;
                            } else if (invincibleTimer == 2) {
                                stageCells[0][brightness].counterN += 1;
                                stageCells[0][brightness].timer += 1;
                            } else if (invincibleTimer == 3) {
                                stageCells[0][brightness].bFlag += 1;
                                stageCells[0][brightness].bonus += 1;
                                // attackPower is recomputed as the base table value plus
                                // attackLevel × (intCounter − 1) × growth, both tables indexed by
                                // currentState − 1. intCounter has already been raised at this
                                // point, and the result is capped at 999. Example: base 20,
                                // attackLevel 2, intCounter 3 and growth 5 give 20 + 2·2·5 = 40.
                                int power = hitBoxWidths[stageCells[0][brightness].currentState - 1] + stageCells[0][brightness].bFlag
                                        * (stageCells[0][brightness].intCounter - 1) * ammoCost[stageCells[0][brightness].currentState - 1];
                                stageCells[0][brightness].mIndex = power;
                                if (stageCells[0][brightness].mIndex > 999) {
                                    stageCells[0][brightness].mIndex = 999;
                                }
                            }
                            cursorIndex = 4;
                            break;
                        } else {
                            reloadTimer = 0;
                            break;
                        }
                    }
                }
                break;
            case 9:
                // LEFT and RIGHT set heroX to 1 or 0, as in mode 8.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    enemyHealth = 1;
                    break;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    enemyHealth = 0;
                    break;
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP lowers sfxChannel toward 0 only when the cell is inactive (currentState 0
                    // or less).
                    if (stageCells[0][brightness].currentState > 0 || !(sfxChannel > 0)) {
                        break;
                    }
                    sfxChannel -= 1;
                    break;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    // DOWN raises sfxChannel only for an inactive cell, up to the last index of
                    // the cameraY row in animFrames (stageHeight 0) or frameSequence (stageHeight
                    // 1).
                    if (stageCells[0][brightness].currentState <= 0) {
                        if (stageHeight == 0) {
                            if (sfxChannel < animFrames[cameraY].length - 1) {
                                sfxChannel += 1;
                                break;
                            }
                        } else if (sfxChannel < frameSequence[cameraY].length - 1) {
                            sfxChannel += 1;
                            break;
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With weaponLevel 2, which is set above when cost exceeded bulletCount, FIRE
                    // goes back to mode 7 with brightness 0. A cell with charIndex 0 is first
                    // marked currentState -1.
                    if (weaponLevel == 2) {
                        if (stageCells[0][brightness].charIndex == 0) {
                            stageCells[0][brightness].currentState = -1;
                        }
                        brightness = 0;
                        invincibleTimer = 0;
                        reloadTimer = 0;
                        pendingAction = 7;
                        break;
                    } else if (enemyHealth == 0) {
                        // For an active cell, a confirmed FIRE adds killCount to charIndex, capped
                        // at 100, and pays cost, with bulletCount kept at 0 or more. A cell
                        // already at 100 is not charged. Example: charIndex 99 with killCount 1
                        // gives 100.
                        if (stageCells[0][brightness].currentState > 0 && weaponLevel != 2) {
                            if (stageCells[0][brightness].charIndex < 100) {
                                stageCells[0][brightness].charIndex += killCount;
                                if (stageCells[0][brightness].charIndex > 100) {
                                    stageCells[0][brightness].charIndex = 100;
                                }
                                bulletCount -= reserveValue;
                                if (bulletCount < 0) {
                                    bulletCount = 0;
                                }
                            }
                            cursorIndex = 4;
                            break;
                        } else {
                            // An inactive cell is set up from the selected entry. charIndex is
                            // cleared, killCount is fixed at 50, and cost is computed from that
                            // entry's hitBoxHeights value before setUnitStatsAlt is called with row
                            // 0, brightness and the entry.
                            int i6 = 0;
                            stageCells[0][brightness].charIndex = 0;
                            killCount = 50;
                            if (killCount == 0) {
                                killCount = 2;
                                if (i6 + killCount > 100) {
                                    killCount = 100;
                                }
                            }
                            // stageHeight decides whether the entry comes from animFrames or
                            // frameSequence, and the same test decides setUnitStatsAlt's fourth
                            // argument.
                            int i = stageHeight == 0 ? animFrames[cameraY][sfxChannel] : frameSequence[cameraY][sfxChannel];
                            // Example: an entry value of 2, hitBoxHeights[1] of 4 and intCounter 1
                            // give (5 − 1)/10 = 0, so cost = 4 × 1 × 50 = 200.
                            reserveValue = hitBoxHeights[i - 1] * (1 + (5 * stageCells[0][brightness].intCounter - 1) / 10) * killCount;
                            if (reserveValue > bulletCount) {
                                weaponLevel = 2;
                            } else {
                                weaponLevel = 0;
                            }
                            if (stageHeight == 0) {
                                setUnitStatsAlt(0, brightness, animFrames[cameraY][sfxChannel], false, false);
                            } else {
                                setUnitStatsAlt(0, brightness, frameSequence[cameraY][sfxChannel], true, false);
                            }
                            stageCells[0][brightness].resetPartial();
                            // Mode 9 is kept and its choices are cleared, and cursorIndex becomes
                            // -1 rather than 4.
                            pendingAction = 9;
                            reloadTimer = 0;
                            invincibleTimer = 0;
                            enemyHealth = 0;
                            cursorIndex = -1;
                            break;
                        }
                    } else {
                        // With heroX 1, the press leaves through cursorIndex 4 without paying,
                        // after marking a cell with charIndex 0 as currentState -1.
                        if (stageCells[0][brightness].charIndex == 0) {
                            stageCells[0][brightness].currentState = -1;
                        }
                        cursorIndex = 4;
                        break;
                    }
                }
                break;
            case 10:
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    enemyHealth = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    enemyHealth = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With heroX 0, FIRE adds the cost computed by mode 7 choice 2 to bulletCount,
                    // capped at 999999, and resets the cell. With heroX 1 it leaves without
                    // changing either.
                    if (enemyHealth == 0) {
                        bulletCount += reserveValue;
                        if (bulletCount > 999999) {
                            bulletCount = 999999;
                        }
                        stageCells[0][brightness].reset();
                        cursorIndex = 4;
                        break;
                    }
                    cursorIndex = 4;
                    break;
                }
                break;
            case 11:
                // LEFT and RIGHT choose the row-0 cell within 0 to 7, as in mode 7.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    if (brightness > 0) {
                        brightness -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    if (brightness < 7) {
                        brightness += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // If the cell is active and its jumpTicks names an occupied row-0 slot, three
                    // fields are cleared. The slot's frameData pair becomes 0 and -1, and
                    // jumpTicks becomes -1, so neither refers to the other any longer. FIRE leaves
                    // the mode only for an active cell.
                    if (stageCells[0][brightness].jumpTicks > -1 && stageCells[0][brightness].currentState > 0 && frameData[0][stageCells[0][brightness].jumpTicks][0] == 1) {
                        frameData[0][stageCells[0][brightness].jumpTicks][0] = 0;
                        frameData[0][stageCells[0][brightness].jumpTicks][1] = -1;
                        stageCells[0][brightness].jumpTicks = -1;
                    }
                    if (stageCells[0][brightness].currentState > 0) {
                        cursorIndex = 4;
                        break;
                    }
                    break;
                }
                break;
            case 12:
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP and DOWN scan row 0 for an empty slot (frameData flag 0), going round at
                    // either end. They copy that slot's spawnPositions pair into the selected
                    // cell, the first value to zoneIndex and the second to xPos. The loop needs at
                    // least one empty slot to end.
                    playerPos[0] -= 1;
                    if (playerPos[0] < 0) {
                        playerPos[0] = 7;
                    }
                    boolean playerFound = false;
                    while (!playerFound) {
                        if (frameData[0][playerPos[0]][0] == 0) {
                            // For currentState 5 or 6, a third of spriteHeight (integer division)
                            // is subtracted from zoneIndex. Example: a spawn value of 120 and
                            // spriteHeight 32 give 120 − 10 = 110.
                            if (stageCells[0][brightness].currentState == 5) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - (stageCells[0][brightness].vValue / 3);
                            } else if (stageCells[0][brightness].currentState == 6) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - (stageCells[0][brightness].vValue / 3);
                            } else {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0];
                            }
                            stageCells[0][brightness].xPos = gameTables.loopData[0][playerPos[0]][1];
                            playerFound = true;
                        } else {
                            playerPos[0] -= 1;
                            if (playerPos[0] < 0) {
                                playerPos[0] = 7;
                            }
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    playerPos[0] += 1;
                    if (playerPos[0] > 7) {
                        playerPos[0] = 0;
                    }
                    boolean playerFound = false;
                    while (!playerFound) {
                        if (frameData[0][playerPos[0]][0] == 0) {
                            if (stageCells[0][brightness].currentState == 5) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - (stageCells[0][brightness].vValue / 3);
                            } else if (stageCells[0][brightness].currentState == 6) {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0] - (stageCells[0][brightness].vValue / 3);
                            } else {
                                stageCells[0][brightness].zoneIndex = gameTables.loopData[0][playerPos[0]][0];
                            }
                            stageCells[0][brightness].xPos = gameTables.loopData[0][playerPos[0]][1];
                            playerFound = true;
                        } else {
                            playerPos[0] += 1;
                            if (playerPos[0] > 7) {
                                playerPos[0] = 0;
                            }
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 13:
                // Keys count only when hasKey is clear and tileCollision reports finished. This
                // mode moves playerPos[1] but reads row 0 of frameData and stageCells, skipping
                // only finished cells.
                if (!hasKey && SpriteSheet.isFinished(tileCollision)) {
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        // LEFT and RIGHT jump four slots as in mode 4, with no enemyCount or
                        // musicChannel test.
                        if (playerPos[1] < 4 && frameData[0][playerPos[1] + 4][0] == 1 && !stageCells[0][frameData[0][playerPos[1] + 4][1]].finished) {
                            playerPos[1] += 4;
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        if (playerPos[1] > 3 && frameData[0][playerPos[1] - 4][0] == 1 && !stageCells[0][frameData[0][playerPos[1] - 4][1]].finished) {
                            playerPos[1] -= 4;
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        // UP and DOWN scan only while enemyCount is 0 and musicChannel is 1.
                        if (enemyCount == 0 && musicChannel == 1) {
                            playerPos[1] -= 1;
                            if (playerPos[1] < 0) {
                                playerPos[1] = 7;
                            }
                            boolean playerFound = false;
                            while (!playerFound) {
                                if (frameData[0][playerPos[1]][0] == 1) {
                                    if (!stageCells[0][frameData[0][playerPos[1]][1]].finished) {
                                        playerFound = true;
                                    } else {
                                        playerPos[1] -= 1;
                                        if (playerPos[1] < 0) {
                                            playerPos[1] = 7;
                                        }
                                    }
                                } else {
                                    playerPos[1] -= 1;
                                    if (playerPos[1] < 0) {
                                        playerPos[1] = 7;
                                    }
                                }
                            }
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        if (enemyCount == 0 && musicChannel == 1) {
                            playerPos[1] += 1;
                            if (playerPos[1] > 7) {
                                playerPos[1] = 0;
                            }
                            boolean playerFound = false;
                            while (!playerFound) {
                                if (frameData[0][playerPos[1]][0] == 1) {
                                    if (!stageCells[0][frameData[0][playerPos[1]][1]].finished) {
                                        playerFound = true;
                                    } else {
                                        playerPos[1] += 1;
                                        if (playerPos[1] > 7) {
                                            playerPos[1] = 0;
                                        }
                                    }
                                } else {
                                    playerPos[1] += 1;
                                    if (playerPos[1] > 7) {
                                        playerPos[1] = 0;
                                    }
                                }
                            }
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        // FIRE moves enemyCount to 1 under the same condition; once it is 1,
                        // further presses do nothing.
                        if (enemyCount == 0 && musicChannel == 1) {
                            enemyCount = 1;
                            break;
                        } else if (enemyCount == 1) {
                            break;
                        }
                    }
                    break;
                }
                break;
            case 14:
            case 19:
            default:
                break;
            case 15:
                // First checks whether any hudData[0] slot holds 1. LEFT and RIGHT move spawnY
                // only when one does, because the scans below stop only on such a slot.
                boolean itemFound = false;
                int hudItem = 0;
                while (true) {
                    if (hudItem < hudData[0].length) {
                        if (hudData[0][hudItem] == 1) {
                            itemFound = true;
                            break;
                        }
                        hudItem += 1;
                    } else {
                        break;
                    }
                }
                if (itemFound) {
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        itemFound = false;
                        // spawnY steps backward over slots 0 to 17, going round at either end,
                        // until it lands on a slot holding 1. The fixed bound of 17 requires
                        // hudData[0] to have 18 entries.
                        spawnY -= 1;
                        if (spawnY < 0) {
                            spawnY = 17;
                        }
                        while (!itemFound) {
                            if (hudData[0][spawnY] == 1) {
                                itemFound = true;
                            } else {
                                spawnY -= 1;
                                if (spawnY < 0) {
                                    spawnY = 17;
                                }
                            }
                        }
                    } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        itemFound = false;
                        spawnY += 1;
                        if (spawnY > 17) {
                            spawnY = 0;
                        }
                        while (!itemFound) {
                            if (hudData[0][spawnY] == 1) {
                                itemFound = true;
                            } else {
                                spawnY += 1;
                                if (spawnY > 17) {
                                    spawnY = 0;
                                }
                            }
                        }
                    }
                }
                // UP and DOWN pick among three choices, 0 to 2. FIRE on choice 0 opens mode 16
                // when spawnY holds an item; any other choice sets cursorIndex to 4.
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (invincibleTimer > 0) {
                        invincibleTimer -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (invincibleTimer < 2) {
                        invincibleTimer += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (invincibleTimer == 0) {
                        if (itemFound && hudData[0][spawnY] == 1) {
                            pendingAction = 16;
                            break;
                        }
                        break;
                    } else {
                        cursorIndex = 4;
                        break;
                    }
                }
                break;
            case 16:
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    enemyHealth = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    enemyHealth = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With heroX 0, FIRE clears the slot and adds 8000 to bulletCount, capped at
                    // 999999. Either answer returns to mode 15 with heroX reset. Example:
                    // bulletCount 995000 becomes 1003000, which is capped to 999999.
                    if (enemyHealth == 0) {
                        hudData[0][spawnY] = 0;
                        bulletCount += 8000;
                        if (bulletCount > 999999) {
                            bulletCount = 999999;
                        }
                    }
                    pendingAction = 15;
                    enemyHealth = 0;
                    break;
                }
                break;
            case 17:
                // LEFT picks sfxChannel 1 and RIGHT picks 0, the reverse of mode 20. FIRE sets
                // cursorIndex to 4.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    sfxChannel = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    sfxChannel = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 18:
                // KEY_NUM7 resets weaponIndex and leaves. FIRE advances weaponIndex as in mode 3,
                // but a fixed sub-range index is used. For cameraY 5 it is 8. Otherwise it is 9
                // with stageHeight 0, while with stageHeight 1 it is 9 at cameraY 6 and 10 for any
                // other value.
                if (keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE) {
                    if (keyCode == Canvas.KEY_NUM7) {
                        weaponIndex = 0;
                        cursorIndex = 4;
                        break;
                    }
                } else {
                    weaponIndex += 1;
                    if (stageHeight == 0) {
                        if (cameraY == 5) {
                            if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 8)) {
                                weaponIndex = 0;
                                cursorIndex = 4;
                                break;
                            }
                            break;
                        } else if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 9)) {
                            weaponIndex = 0;
                            cursorIndex = 4;
                            break;
                        }
                    } else if (cameraY == 5) {
                        if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 8)) {
                            weaponIndex = 0;
                            cursorIndex = 4;
                            break;
                        }
                    } else if (cameraY == 6) {
                        if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 9)) {
                            weaponIndex = 0;
                            cursorIndex = 4;
                            break;
                        }
                    } else if (weaponIndex > sprites.getSubRangeLength(16 + stageHeight, 10)) {
                        weaponIndex = 0;
                        cursorIndex = 4;
                        break;
                    }
                }
                break;
            case 20:
                // Same as mode 17 with LEFT and RIGHT swapped.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    sfxChannel = 0;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    sfxChannel = 1;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    cursorIndex = 4;
                    break;
                }
                break;
            case 21:
                // FIRE stores the state in the static timer, as the soft keys do, so Continue
                // comes back here; the sprite flags are left as they are.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    MainGame.gameTimer = state;
                    buildMainMenu();
                    break;
                }
                break;
        }
    }

 

   public void onResize(int newWidth, int newHeight) {
      
	}

	public void paintOverlay(Graphics gfx) {
	}

	public void paint2(Graphics gfx) {
	}
	
	private void drawTwoDigits(Graphics g, int n, int x, int y)
	{
		String s = "";
		s += "";
		s += n;
		while (s.length() < 2) s = "-" + s;

				 byte[] b= s.getBytes();

				    for (int i = 0; i < b.length; i++)
				    {
					 	 
					 // '-' sorts below '0', so padding characters are skipped. Subtracting '0'
					 // turns a digit byte into element index 0 to 9. For n=7 the string is "-7":
					 // slot 0 is skipped and slot 1 draws element 7.
					 if(b[i] >= '0')
					 {
						  b[i] -= '0';
						  sprites.drawIndexedElement(g,null,super.gameTables.delayData[i][0]+x, super.gameTables.delayData[i][1]+y,8,4,0,b[i]);  
					 }

				    }
	}
	private void drawThreeDigits(Graphics g, int n, int x, int y)
	{
		String s = "";
		s += "";
		s += n;
		while (s.length() < 3) s = "-" + s;

				 byte[] b= s.getBytes();

				    for (int i = 0; i < b.length; i++)
				    {
					 	 
					 if(b[i] >= '0')
					 {
						  b[i] -= '0';
						  sprites.drawIndexedElement(g,null,super.gameTables.segmentData[i][0]+x, super.gameTables.segmentData[i][1]+y,8,4,0,b[i]);  
					 }

				    }
	}
	
	private void drawScore(Graphics g, int n, int x, int y, boolean last)
    {
		String s = "";
		// The clamp keeps the string at two characters, so digits use only scorePositions[1] and
		// [2]. For example, 150 is drawn as 99.
		if(n>99) n = 99;
        s += "";
        s += n;
        while (s.length() < 2) s = "-" + s;
        byte[] b= s.getBytes();
        
        // The last flag changes only the arguments: 3 instead of 2 for the digits, and element 1
        // instead of 0 for the piece at scorePositions[0].
        if(last == false)
        {
	        for (int i = 0, j = 0; i < b.length; i++)
	        {   
	           
	           	 if(b[i] >= '0')
	        	 {
	            	b[i] -= '0';
	            	sprites.drawIndexedElement(g,null, super.gameTables.assignB[j+1][0]+x+8, super.gameTables.assignB[j+1][1]+y, 8, 4,2,b[i]);
	        	 }
	        	 else
	        	 {
	        		 // padding takes no slot: digits start at the first position
	        		 j=-1;
	        	 }

	            j++;
	        }
	         // This piece is drawn after the digits, so it covers them wherever the two overlap.
	         sprites.drawIndexedElement(g, null, super.gameTables.assignB[0][0]+x+8, super.gameTables.assignB[0][1]+y, 13,9,0, 0);
        }
        else
        {
        	 for (int i = 0, j = 0; i < b.length; i++)
 	        {   
 	           
 	           	 if(b[i] >= '0')
 	        	 {
 	            	b[i] -= '0';
 	            	sprites.drawIndexedElement(g,null, super.gameTables.assignB[j+1][0]+x+8, super.gameTables.assignB[j+1][1]+y, 8, 4,3,b[i]);
 	        	 }
 	        	 else
 	        	 {
 	        		 j=-1;
 	        	 }

 	            j++;
 	        }
        	 
        	 sprites.drawIndexedElement(g, null, super.gameTables.assignB[0][0]+x+8, super.gameTables.assignB[0][1]+y, 13,9,0, 1);
        }	
     }
		

    /*
     * Resolves one attack between two cells of the stageCells grid and writes the result back into
     * those cells. A base damage is picked from several inputs: whether stageHeight is zero, cameraY,
     * the attacker's clipHeight or row, mode, and the defender's OP_LOOP[0] and OP_LOOP[2]. A negative
     * base becomes 1. The base is scaled by the attacker's OP_TEXT over the defender's baseValue plus
     * OP_RECT, stored in comboTimer and taken off the defender's OP_TEXT. When canJump is set, half of
     * it, stored in checkpoint, is also taken off the cell at touchPos. Any cell whose OP_TEXT reaches
     * zero is pinned at 0 and marked flipped.
     */
                /**
                 * Takes grid coordinates for an attacker and a defender plus a mode flag, and
                 * returns nothing. Callers read the outcome from comboTimer, checkpoint and the
                 * cells' OP_TEXT, flipped and FLAG_FLIP_X fields. Both coordinate pairs must lie
                 * inside stageCells. So must touchPos whenever canJump is true, or an
                 * ArrayIndexOutOfBoundsException stops the call part-way, possibly after the
                 * defender has already lost OP_TEXT. The defender's OP_LOOP array needs at least
                 * three entries and FLAG_FLIP_X at least one, because indexes 2 and 0 are read or
                 * written unconditionally.
                 */
                private void computeDamage(int attackerRow, int attackerCol, int defenderRow, int defenderCol, int mode) 
                {
                    // Damage depends on cameraY, the attacker's clipHeight, the mode and the defender's OP_LOOP flags 0 and 2
                    int damage = 0;

                    // The two halves of this if are parallel switches over cameraY values 1 to 8.
                    // They differ in the flat constants they apply and in which cases test
                    // clipHeight. The zero half uses penalties of 4, 3 and 5; the other half adds
                    // 3 in case 1 and subtracts a row-based 3 in case 4. A cameraY outside 1 to 8
                    // matches no case, so damage keeps its initial 0. The clamp below only lifts
                    // negatives, so such a call removes nothing but still tags the defender
                    // through FLAG_FLIP_X[0].
                    if (stageHeight == 0) 
                    {
                        // In this switch, cases 1, 3 and 4 split on the attacker's clipHeight
                        // being exactly 4, and only that value brings in the case's flat penalty.
                        // Cases 2, 5, 6, 7 and 8 never read clipHeight. Case 6 applies its own
                        // penalty to every attacker regardless.
                        switch (cameraY)
                        {
                           // Case 1 with clipHeight 4 takes a flat 4 off the attacker sum, meaning
                           // OP_HALT plus centerX plus extent plus padding. In mode 0 the 4 comes
                           // off the single sum. In the doubled formulas it comes off after
                           // doubling, so the penalty stays 4 rather than becoming 8.
                           case 1:
                               // Worked numbers used in the comments below: attacker OP_HALT 10,
                               // centerX 3, extent 2 and padding 1, giving an attacker sum of 16.
                               // Defender armor is 4 and clipX is 2, so the doubled defence (armor
                               // plus clipX) times 2 is 12.
                               if(stageCells[attackerRow][attackerCol].currentState==4 )
                               {
                                   // Only a mode of exactly 0 takes the single-strength formulas.
                                   // Every other value, not just 1, falls to the else branch,
                                   // where the attacker sum is multiplied by 2.
                                   if(mode==0)
                                   {
                                      // The defender counts as flagged when OP_LOOP[0] or
                                      // OP_LOOP[2] equals 1; any other value, including 2, counts
                                      // as unflagged. Flagged defenders subtract armor plus clipX
                                      // twice over. Unflagged ones subtract armor once but add
                                      // clipX, so clipX helps the attacker there.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: (16 - 4) - (4 + 2) * 2 = 12 -
                                          // 12 = 0. That result stays 0 because the clamp after
                                          // the switch only lifts negative damage to 1.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy
                                            - 4)
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0: (16 - 4) - 4 + 2 = 10. The
                                          // defender's clipX is added, so a larger clipX raises
                                          // damage in this branch.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy
                                            - 4)
                                            - stageCells[defenderRow][defenderCol].bFlag 
                                            + stageCells[defenderRow][defenderCol].longDelay
                                            ); 
                                      }
                                   }
                                   else
                                   {
                                      // Non-zero mode: the attacker sum is doubled before the
                                      // penalty and the defender term are applied.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // Doubled sum, minus the flat 4, minus the doubled
                                          // defence: 16 * 2 - 4 - 12 = 32 - 4 - 12 = 16.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount 
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].energy)*2 - 4
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged with a non-zero mode, no defender field is
                                          // read at all: 16 * 2 - 4 = 28, whatever the defender's
                                          // armor and clipX are.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2 - 4); 
                                      }  
                                   }
                                }
                                else
                                {
                                   // Any clipHeight other than 4 drops the 4-point penalty, so
                                   // these branches start from the plain attacker sum or from
                                   // OP_HALT alone.
                                   if(mode==0)
                                   {
                                      // Same flagged test on OP_LOOP[0] and OP_LOOP[2] as above;
                                      // it decides between subtracting the doubled defence and the
                                      // armor-minus-clipX form.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 16 - (4 + 2) * 2 = 16 - 12 =
                                          // 4.
                                          damage = stageCells[attackerRow][attackerCol].agCount 
                                                           + stageCells[attackerRow][attackerCol].comboCount  
                                                           + stageCells[attackerRow][attackerCol].delay
                                                           + stageCells[attackerRow][attackerCol].energy 
                                                           - (stageCells[defenderRow][defenderCol].bFlag
                                                           + stageCells[defenderRow][defenderCol].longDelay) *2;
                                      }
                                      else
                                      {  
                                          // This branch reads only OP_HALT from the attacker, so
                                          // centerX, extent and padding have no effect: 10 - 4 + 2
                                          // = 8, lower than the 14 the full sum would give.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                                           - stageCells[defenderRow][defenderCol].bFlag
                                                           + stageCells[defenderRow][defenderCol].longDelay;
                                      }   
                                   }
                                   else
                                   {
                                      // Doubled formulas without a penalty. The flagged branch
                                      // subtracts the doubled defence from the doubled attacker
                                      // sum.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 16 * 2 - (4 + 2) * 2 = 32 -
                                          // 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay) *2); 
                                      }
                                      else
                                      {  
                                           damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].delay 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy)*2);
                                      } 
                                   }
                                }
                               // Each case ends in break because damage is a plain assignment;
                               // falling into the next case would overwrite the value computed
                               // here with that case's formula.
                               break;  				

                            // Case 2 has no clipHeight test and no flat constant, so every
                            // attacker uses the same four formulas, chosen only by mode and the
                            // defender's flags.
                            case 2:
                               {
                                  // Mode 0 single-strength branch for case 2; any other mode value
                                  // takes the doubled branch below.
                                  if(mode==0)
                                  {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          damage = ((stageCells[attackerRow][attackerCol].agCount + 
                                          stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay +
                                          stageCells[attackerRow][attackerCol].energy) 
                                            - (stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].bFlag) *2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 reads only the attacker's OP_HALT: 10
                                          // - 4 + 2 = 8 with the sample numbers.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          - stageCells[defenderRow][defenderCol].bFlag 
                                          + stageCells[defenderRow][defenderCol].longDelay; 
                                      } 
                                  }
                                  else
                                  {
                                      // Non-zero mode in case 2: the attacker sum is doubled and
                                      // the flagged test picks whether the doubled defence is
                                      // subtracted.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      { 
                                          // Doubled sum minus doubled defence: 32 - 12 = 20 with
                                          // the sample numbers.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy)*2
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                          + stageCells[defenderRow][defenderCol].longDelay) *2 ); 
                                      }
                                      else
                                      {
                                         // Unflagged with a non-zero mode, the defender has no
                                         // influence: 16 * 2 = 32.
                                         damage = ((stageCells[attackerRow][attackerCol].agCount
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay 
                                         + stageCells[attackerRow][attackerCol].energy)*2);
                                      }     
                                   }
                                }
                               // Ends case 2 so its damage is not overwritten by case 3.
                               break;  	
                            // Case 3 has the same clipHeight split as case 1, but the penalty is
                            // 3. Its unflagged mode 0 branch uses the full attacker sum rather
                            // than OP_HALT alone.
                            case 3:
                                // Only clipHeight exactly 4 takes the 3-point penalty; every other
                                // clipHeight value goes to the penalty-free else branch.
                                if(stageCells[attackerRow][attackerCol].currentState==4)
                                {
                                    // Mode 0 subtracts the 3 from the single attacker sum.
                                    if(mode==0)
                                    {
                                       // Flagged defenders subtract the doubled defence; unflagged
                                       // ones subtract armor and add clipX.
                                       if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                       {
                                           // With the sample numbers: (16 - 3) - 12 = 1, just
                                           // above zero.
                                           damage = ((stageCells[attackerRow][attackerCol].agCount 
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay
                                             + stageCells[attackerRow][attackerCol].energy
                                             - 3)
                                             - (stageCells[defenderRow][defenderCol].bFlag
                                             + stageCells[defenderRow][defenderCol].longDelay) * 2
                                             );
                                       }
                                       else
                                       {
                                           // Unflagged mode 0: 16 - 3 - 4 + 2 = 11.
                                           damage = stageCells[attackerRow][attackerCol].agCount 
                                                            + stageCells[attackerRow][attackerCol].comboCount
                                                            + stageCells[attackerRow][attackerCol].delay 
                                                            + stageCells[attackerRow][attackerCol].energy - 3 
                                                            - stageCells[defenderRow][defenderCol].bFlag 
                                                            + stageCells[defenderRow][defenderCol].longDelay; 
                                       }   
                                    }
                                    else
                                    {
                                        // Non-zero mode: the 3 is subtracted once after the
                                        // attacker sum is doubled, not doubled along with it.
                                        if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                        {
                                            // With the sample numbers: 16 * 2 - 3 - 12 = 32 - 3 -
                                            // 12 = 17.
                                            damage = ((stageCells[attackerRow][attackerCol].agCount 
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay 
                                             + stageCells[attackerRow][attackerCol].energy)*2
                                             - 3
                                             - (stageCells[defenderRow][defenderCol].bFlag
                                             + stageCells[defenderRow][defenderCol].longDelay) *2 ); 
                                        }
                                        else
                                       {
                                           // Unflagged doubled branch reads no defender field: 32
                                           // - 3 = 29.
                                           damage = (stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy)*2 - 3;
                                       }   
                                   }
                                }
                                else
                                {
                                    // clipHeight other than 4: same formulas as above without the
                                    // 3-point penalty.
                                    if(mode==0)
                                    {
                                      // Same flagged test; here the unflagged mode 0 form uses the
                                      // full attacker sum.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 16 - 12 = 4.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy
                                          - (stageCells[defenderRow][defenderCol].bFlag 
                                          + stageCells[defenderRow][defenderCol].longDelay) * 2; 
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with the full sum: 16 - 4 + 2 = 14.
                                          damage = stageCells[attackerRow][attackerCol].agCount 
                                                           + stageCells[attackerRow][attackerCol].comboCount 
                                                           + stageCells[attackerRow][attackerCol].delay 
                                                           + stageCells[attackerRow][attackerCol].energy
                                                           -stageCells[defenderRow][defenderCol].bFlag 
                                                           + stageCells[defenderRow][defenderCol].longDelay ;
                                      }  
                                    }
                                    else
                                    {
                                      // Doubled branch without penalty.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 32 - 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay 
                                           + stageCells[attackerRow][attackerCol].energy)*2
                                           - (stageCells[defenderRow][defenderCol].bFlag
                                           + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                      }
                                      else
                                      {  
                                          // Unflagged doubled branch, defender ignored: 16 * 2 =
                                          // 32.
                                          damage = (stageCells[attackerRow][attackerCol].agCount 
                                          + stageCells[attackerRow][attackerCol].comboCount
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy) * 2;
                                      } 
                                   }
                                }
                               // Ends case 3 before case 4's formulas can overwrite damage.
                               break;  	
                            // Case 4's clipHeight 4 branch is formula for formula the same as case
                            // 3's. There is a 3-point penalty, taken off the single sum in mode 0
                            // and once after doubling otherwise.
                            case 4:
                                // Only clipHeight exactly 4 incurs the 3-point penalty.
                                if(stageCells[attackerRow][attackerCol].currentState==4)
                                {
                                    if(mode==0)
                                    {
                                       // Flagged test on OP_LOOP[0] or OP_LOOP[2] equal to 1.
                                       if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                       {
                                           // With the sample numbers: (16 - 3) - 12 = 1, the same
                                           // as case 3.
                                           damage = ((stageCells[attackerRow][attackerCol].agCount 
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay
                                             + stageCells[attackerRow][attackerCol].energy
                                             - 3)
                                             - (stageCells[defenderRow][defenderCol].bFlag
                                             + stageCells[defenderRow][defenderCol].longDelay) * 2
                                             );
                                       }
                                       else
                                       {
                                           // Unflagged mode 0 with penalty: 16 - 3 - 4 + 2 = 11.
                                           damage = stageCells[attackerRow][attackerCol].agCount 
                                                            + stageCells[attackerRow][attackerCol].comboCount 
                                                            + stageCells[attackerRow][attackerCol].delay
                                                            + stageCells[attackerRow][attackerCol].energy - 3
                                                            - stageCells[defenderRow][defenderCol].bFlag 
                                                            + stageCells[defenderRow][defenderCol].longDelay;  
                                       }   
                                    }
                                    else
                                    {
                                        // Non-zero mode: the penalty is applied after doubling.
                                        if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                        {
                                            // With the sample numbers: 32 - 3 - 12 = 17.
                                            damage = ((stageCells[attackerRow][attackerCol].agCount 
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay
                                             + stageCells[attackerRow][attackerCol].energy) * 2 
                                             - 3 - (stageCells[defenderRow][defenderCol].bFlag 
                                             + stageCells[defenderRow][defenderCol].longDelay) * 2);
                                        }
                                        else
                                        {
                                            // Unflagged doubled branch ignoring the defender: 32 -
                                            // 3 = 29.
                                            damage = (stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay 
                                            + stageCells[attackerRow][attackerCol].energy) * 2 - 3;
                                        }
                                   }
                                }
                                else
                                {
                                    // clipHeight other than 4 carries no penalty in case 4.
                                    if(mode==0)
                                    {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy
                                          - (stageCells[defenderRow][defenderCol].bFlag 
                                          + stageCells[defenderRow][defenderCol].longDelay * 2);
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with the full attacker sum: 16 - 4 +
                                          // 2 = 14.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                                          + stageCells[attackerRow][attackerCol].comboCount 
                                                          + stageCells[attackerRow][attackerCol].delay 
                                                          + stageCells[attackerRow][attackerCol].energy
                                                          - stageCells[defenderRow][defenderCol].bFlag 
                                                          + stageCells[defenderRow][defenderCol].longDelay;
                                      }  
                                    }
                                    else
                                    {
                                      // Doubled branch without penalty; the flagged test decides
                                      // whether the doubled defence is subtracted.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 32 - 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount 
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy) * 2 
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                          + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                      }
                                      else
                                      {  
                                         damage = (stageCells[attackerRow][attackerCol].agCount
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].delay 
                                         + stageCells[attackerRow][attackerCol].energy)* 2;
                                      } 
                                   }
                                }
                               // Ends case 4.
                               break;  	
                            // Case 5 has no clipHeight split and no flat constant. In mode 0 both
                            // branches use the full attacker sum.
                            case 5:
                                // Mode 0 is single strength; any other mode value doubles the
                                // attacker sum.
                                if(mode==0)
                                {
                                   // Flagged defenders subtract the doubled defence.
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy) 
                                           - (stageCells[defenderRow][defenderCol].bFlag 
                                           + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                                        +stageCells[attackerRow][attackerCol].comboCount 
                                                        + stageCells[attackerRow][attackerCol].delay
                                                        + stageCells[attackerRow][attackerCol].energy) 
                                                        - stageCells[defenderRow][defenderCol].bFlag 
                                                        + stageCells[defenderRow][defenderCol].longDelay ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag * 2);
                                    }
                                    else
                                    {
                                       // Unflagged with a non-zero mode, no defender field is
                                       // read: 16 * 2 = 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy) * 2;
                                    } 
                                }
                               // Ends case 5.
                               break;  	
                            // Case 6 applies a 5-point penalty to the attacker sum without reading
                            // clipHeight. In the doubled formulas the 5 sits inside the
                            // parentheses, so it costs 10 there.
                            case 6:
                               // Mode 0 single-strength formulas for case 6.
                               if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       // With the sample numbers: (16 - 5) - 12 = -1. The clamp
                                       // after the switch turns this into 1, so a flagged defender
                                       // still takes some damage.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                               + stageCells[attackerRow][attackerCol].comboCount 
                                               + stageCells[attackerRow][attackerCol].delay
                                               + stageCells[attackerRow][attackerCol].energy - 5) 
                                               -  (stageCells[defenderRow][defenderCol].bFlag
                                               + stageCells[defenderRow][defenderCol].longDelay) * 2);
                                   }
                                   else
                                   {
                                      damage = stageCells[attackerRow][attackerCol].agCount 
                                                       + stageCells[attackerRow][attackerCol].comboCount 
                                                       + stageCells[attackerRow][attackerCol].delay
                                                       + stageCells[attackerRow][attackerCol].energy
                                                       - stageCells[defenderRow][defenderCol].bFlag 
                                                       + stageCells[defenderRow][defenderCol].longDelay;  
                                   }   
                                }
                                else
                                {
                                    // Non-zero mode: the penalty is subtracted before doubling, so
                                    // it is doubled too.
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // With the sample numbers: (16 - 5) * 2 - 12 = 22 - 12 =
                                       // 10.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                               + stageCells[attackerRow][attackerCol].comboCount 
                                               + stageCells[attackerRow][attackerCol].delay
                                               + stageCells[attackerRow][attackerCol].energy - 5) * 2 
                                               - (stageCells[defenderRow][defenderCol].bFlag 
                                               + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Unflagged doubled branch, defender ignored: (16 - 5) * 2
                                       // = 22.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy - 5) * 2;
                                    } 
                                }    
                               // Ends case 6.
                               break;  	
                            // Case 7 uses the plain four-formula set: no clipHeight test and no
                            // constant.
                            case 7:
                                // Mode 0 single-strength; any other value doubles.
                                if(mode==0)
                                {
                                   // Flagged defenders subtract armor plus clipX twice.
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay 
                                           + stageCells[attackerRow][attackerCol].energy)
                                           - (stageCells[defenderRow][defenderCol].bFlag
                                           + stageCells[defenderRow][defenderCol].longDelay) * 2
                                           );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy
                                       - stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay);  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled branch with flagged defender: 32 - 12 = 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Unflagged doubled branch, defender ignored: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy) * 2;
                                    } 
                                }
                               // Ends case 7.
                               break;  	
                            // Case 8 repeats case 7's formulas exactly, so cameraY 7 and 8 give
                            // equal damage for the same inputs when stageHeight is zero.
                            case 8:
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4, as in case 7.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay 
                                           + stageCells[attackerRow][attackerCol].energy)
                                           - (stageCells[defenderRow][defenderCol].bFlag
                                           + stageCells[defenderRow][defenderCol].longDelay) * 2  );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy 
                                       - stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay);
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 32 - 12 = 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy) * 2 
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy) * 2;
                                    } 
                                }
                               // Ends the stageHeight-zero switch; control goes straight to the
                               // negative-damage clamp.
                               break;                                 
                        }
                    }
                    else
                    {              
                       // Used when stageHeight is non-zero. Only case 1 tests clipHeight, and case
                       // 4 tests the attacker's row instead. The unflagged mode 0 formula reads
                       // only the attacker's OP_HALT in every case except case 1 with clipHeight
                       // 4.
                       switch (cameraY)
                        {
                           // Case 1 with clipHeight 4 adds 3 to the attacker sum instead of
                           // subtracting, so these results run 3 above a plain sum.
                           case 1:
                               // Only clipHeight exactly 4 gets the bonus; other values behave
                               // like the matching stageHeight-zero branches.
                               if(stageCells[attackerRow][attackerCol].currentState==4 )
                               {
                                   if(mode==0)
                                   {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: (16 + 3) - 12 = 7.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy
                                            + 3)
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with bonus, using the full sum: 16 +
                                          // 3 - 4 + 2 = 17.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy
                                            + 3)
                                            - stageCells[defenderRow][defenderCol].bFlag 
                                            + stageCells[defenderRow][defenderCol].longDelay
                                            ); 
                                      }
                                   }
                                   else
                                   {
                                      // Non-zero mode: the bonus is added once after doubling.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 32 + 3 - 12 = 23.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount 
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].energy)*2 + 3
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged doubled branch, defender ignored: 32 + 3 =
                                          // 35.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2 + 3); 
                                      }  
                                   }
                                }
                                else
                                {
                                   // With clipHeight other than 4, these four branches give the
                                   // same results as the matching branches of case 1 when
                                   // stageHeight is zero.
                                   if(mode==0)
                                   {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 16 - 12 = 4.
                                          damage = stageCells[attackerRow][attackerCol].agCount 
                                                            + stageCells[attackerRow][attackerCol].comboCount
                                                            + stageCells[attackerRow][attackerCol].delay
                                                            + stageCells[attackerRow][attackerCol].energy
                                                            - (stageCells[defenderRow][defenderCol].bFlag
                                                            + stageCells[defenderRow][defenderCol].longDelay) *2;
                                      }
                                      else
                                      {  
                                          // Only OP_HALT from the attacker counts: 10 - 4 + 2 = 8.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                                   - stageCells[defenderRow][defenderCol].bFlag
                                                   + stageCells[defenderRow][defenderCol].longDelay;
                                      }   
                                   }
                                   else
                                   {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // Doubled, flagged: 32 - 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay
                                             + stageCells[attackerRow][attackerCol].energy)*2 
                                             - (stageCells[defenderRow][defenderCol].bFlag
                                             + stageCells[defenderRow][defenderCol].longDelay)*2); 
                                      }
                                      else
                                      { 
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                             + stageCells[attackerRow][attackerCol].delay 
                                             + stageCells[attackerRow][attackerCol].delay 
                                             + stageCells[attackerRow][attackerCol].energy)*2);
                                      }  
                                   }
                                }
                               // Ends case 1.
                               break;  				

                            // Case 2 has no clipHeight test and no constant.
                            case 2:
                               {
                                  // Mode 0 single strength; other mode values double the attacker
                                  // sum.
                                  if(mode==0)
                                  {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay 
                                            + stageCells[attackerRow][attackerCol].energy)
                                            - (stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].bFlag)*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 uses only OP_HALT: 10 - 4 + 2 = 8.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                                           - stageCells[defenderRow][defenderCol].bFlag 
                                                           + stageCells[defenderRow][defenderCol].longDelay
                                                           ; 
                                      } 
                                  }
                                  else
                                  {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      { 
                                          // Doubled, flagged: 32 - 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2  
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay)*2  
                                            ); 
                                      }
                                      else
                                      {
                                          // Doubled, unflagged, defender ignored: 32.
                                          damage = (stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2;
                                      }     
                                   }
                                }
                               // Ends case 2.
                               break;  	
                            // When stageHeight is non-zero, case 3 has no clipHeight split and no
                            // 3-point penalty, unlike its stageHeight-zero counterpart.
                            case 3:
                                // Mode 0 single strength.
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].energy)
                                         - (stageCells[defenderRow][defenderCol].bFlag
                                         + stageCells[defenderRow][defenderCol].bFlag) * 2
                                         );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0 uses only OP_HALT: 8 with the sample
                                       // numbers.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag 
                                                        + stageCells[defenderRow][defenderCol].longDelay; 
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                        // Doubled, flagged: 32 - 12 = 20.
                                        damage = ((stageCells[attackerRow][attackerCol].agCount 
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay 
                                         + stageCells[attackerRow][attackerCol].energy)*2
                                         -(stageCells[defenderRow][defenderCol].bFlag
                                         + stageCells[defenderRow][defenderCol].longDelay) *2 ); 
                                    }
                                    else
                                    {
                                        // Doubled, unflagged: 32.
                                        damage = (stageCells[attackerRow][attackerCol].agCount
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].energy)*2;
                                    }   
                                }
                               // Ends case 3.
                               break;  	
                            // Case 4 decides the 3-point penalty by the attacker's row rather than
                            // by clipHeight.
                            case 4:
                                // Mode 0 single-strength branches, each split again by attacker
                                // row.
                                if(mode==0)
                                {
                                  if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                  {
                                      // An attacker in row 0 takes the 3-point penalty in this
                                      // flagged branch; attackers in every other row do not.
                                      if(attackerRow==0)
                                      {
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy
                                          - 3
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                          + stageCells[defenderRow][defenderCol].bFlag) * 2;
                                      }
                                      else
                                      {
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                          + stageCells[defenderRow][defenderCol].bFlag) * 2;
                                      }
                                  }
                                  else
                                  {
                                      // Same row-0 rule for the unflagged branch, where only the
                                      // attacker's OP_HALT counts.
                                      if(attackerRow==0)
                                      {
                                        // With the sample numbers: 10 - 3 - 4 + 2 = 5.
                                        damage = stageCells[attackerRow][attackerCol].agCount
                                                       - 3
                                                       - stageCells[defenderRow][defenderCol].bFlag
                                                       + stageCells[defenderRow][defenderCol].longDelay;  
                                      }
                                      else
                                      {
                                      // Rows other than 0: 10 - 4 + 2 = 8.
                                      damage = stageCells[attackerRow][attackerCol].agCount
                                                       - stageCells[defenderRow][defenderCol].bFlag
                                                       + stageCells[defenderRow][defenderCol].longDelay;  
                                      }
                                  }  
                                }
                                else
                                {
                                  // Doubled formulas; the flagged branch again splits on attacker
                                  // row 0.
                                  if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                  {
                                      // Here the 3 sits inside the parentheses that are doubled,
                                      // so row 0 loses 6.
                                      if(attackerRow==0)
                                      {
                                         // With the sample numbers: (16 - 3) * 2 - 12 = 26 - 12 =
                                         // 14.
                                         damage = ((stageCells[attackerRow][attackerCol].agCount 
                                      + stageCells[attackerRow][attackerCol].comboCount 
                                      + stageCells[attackerRow][attackerCol].delay
                                      + stageCells[attackerRow][attackerCol].energy
                                      - 3) * 2
                                      - (stageCells[defenderRow][defenderCol].bFlag 
                                      + stageCells[defenderRow][defenderCol].longDelay) * 2 );   
                                      }
                                      else
                                      {   
                                  // Rows other than 0: 32 - 12 = 20.
                                  damage = ((stageCells[attackerRow][attackerCol].agCount 
                                      + stageCells[attackerRow][attackerCol].comboCount 
                                      + stageCells[attackerRow][attackerCol].delay
                                      + stageCells[attackerRow][attackerCol].energy) * 2
                                      - (stageCells[defenderRow][defenderCol].bFlag 
                                      + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                      }
                                  }
                                  else
                                  {  
                                      if(attackerRow==1)
                                      {
                                      damage = (stageCells[attackerRow][attackerCol].agCount
                                     + stageCells[attackerRow][attackerCol].comboCount
                                     + stageCells[attackerRow][attackerCol].delay 
                                     + stageCells[attackerRow][attackerCol].energy )* 2;
                                      }
                                      else
                                      {
                                                 damage = (stageCells[attackerRow][attackerCol].agCount
                                     + stageCells[attackerRow][attackerCol].comboCount
                                     + stageCells[attackerRow][attackerCol].delay 
                                     + stageCells[attackerRow][attackerCol].energy - 3) * 2;
                                      }
                                  } 
                                }
                               // Ends case 4.
                               break;  	
                            // Cases 5 to 8 in this switch share one set of formulas with no
                            // constant and no clipHeight or row test.
                            case 5:
                                // Mode 0 single strength; any other mode value doubles.
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy
                                           ) 
                                           - (stageCells[defenderRow][defenderCol].bFlag
                                           + stageCells[defenderRow][defenderCol].bFlag) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0 uses only OP_HALT: 10 - 4 + 2 = 8.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag
                                                        + stageCells[defenderRow][defenderCol].longDelay ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 32 - 12 = 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy
                                       ) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged, defender ignored: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy
                                       ) * 2;
                                    } 
                                }
                               // Ends case 5.
                               break;  	
                            // When stageHeight is non-zero, case 6 carries no 5-point penalty; it
                            // matches case 5.
                            case 6:
                                 // Mode 0 single strength.
                                 if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy
                                           ) 
                                             - (stageCells[defenderRow][defenderCol].bFlag 
                                             + stageCells[defenderRow][defenderCol].bFlag) * 2);
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, OP_HALT only: 8.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag 
                                                        + stageCells[defenderRow][defenderCol].longDelay  ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 20 with the sample numbers.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy)* 2;
                                    } 
                                }
                               // Ends case 6.
                               break;  	
                            // Case 7 matches cases 5 and 6 of this switch.
                            case 7:
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy
                                           ) 
                                           - (stageCells[defenderRow][defenderCol].bFlag 
                                           + stageCells[defenderRow][defenderCol].bFlag) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, OP_HALT only: 8.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag
                                                        + stageCells[defenderRow][defenderCol].longDelay ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy)* 2;
                                    } 
                                }
                               // Ends case 7.
                               break;  	
                            // Case 8 matches cases 5 to 7 of this switch.
                            case 8:
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy
                                           ) 
                                           - (stageCells[defenderRow][defenderCol].bFlag 
                                           + stageCells[defenderRow][defenderCol].bFlag) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, OP_HALT only: 8.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag 
                                                        + stageCells[defenderRow][defenderCol].longDelay ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy)* 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy)*2;
                                    } 
                                }
                               // Ends the non-zero switch; damage now holds the base value,
                               // possibly negative.
                               break;                                 
                        }    
                    }   
                    
                     // Only negative damage is lifted, and it goes to 1 rather than 0. A heavily
                     // defended hit therefore still removes something, while damage of exactly 0,
                     // such as the case 1 flagged mode 0 example, stays 0 and removes nothing.
                     if(damage<0)
                    {
                        // Example: case 6 flagged mode 0 with stageHeight zero gave -1 above, and
                        // becomes 1 here.
                        damage = 1;
                    }

                    // Scales damage by the attacker's OP_TEXT and divides by the defender's
                    // baseValue plus OP_RECT. Multiplying before dividing keeps precision with
                    // integer operands. For example, damage 10, OP_TEXT 50 and a divisor of 30
                    // give 500 / 30 = 16, whereas dividing first would give 10 / 30 = 0. With
                    // integer operands, a divisor of zero throws an ArithmeticException before any
                    // cell is changed.
                    comboTimer = (damage * stageCells[attackerRow][attackerCol].charIndex)/
                               (stageCells[defenderRow][defenderCol].mIndex + stageCells[defenderRow][defenderCol].idleTicks);
                    
                    // comboTimer keeps this amount after the call. The defender's OP_TEXT is not
                    // clamped yet and may be negative until the check at the end of the method.
                    stageCells[defenderRow][defenderCol].charIndex = stageCells[defenderRow][defenderCol].charIndex - comboTimer;

                    // The cell at touchPos also takes half of the damage
                    if(canJump)
                    {
                        // Recomputes the same quotient, then applies * 5 / 10 left to right, which
                        // halves it with truncation for integer operands. A quotient of 16 gives
                        // 80 / 10 = 8, and 17 gives 85 / 10 = 8. The attacker's OP_TEXT is read
                        // after the defender's reduction, which changes the value only when
                        // attacker and defender are the same cell.
                        checkpoint = (damage * stageCells[attackerRow][attackerCol].charIndex)/
                               (stageCells[defenderRow][defenderCol].mIndex + stageCells[defenderRow][defenderCol].idleTicks) * 5/10;
                    
                        // touchPos[0] is used as the row and touchPos[1] as the column. If
                        // touchPos names the defender, that cell loses both comboTimer and
                        // checkpoint.
                        stageCells[touchPos[0]][touchPos[1]].charIndex = stageCells[touchPos[0]][touchPos[1]].charIndex - checkpoint;
                        // The touchPos cell is pinned and marked on its own, regardless of what
                        // happens to the defender.
                        if(stageCells[touchPos[0]][touchPos[1]].charIndex<=0)
                        {
                    // Pinning at 0 keeps OP_TEXT from being left negative for this cell.
                    stageCells[touchPos[0]][touchPos[1]].charIndex = 0;
                    // flipped is only set to true in this method, never cleared.
                    stageCells[touchPos[0]][touchPos[1]].finished = true;
                        }
                    } 

                    // Set on every call that reaches this point, even when damage and comboTimer
                    // are 0.
                    stageCells[defenderRow][defenderCol].tryCounts[0]=1;

                    // Uses <= so a defender left at exactly 0 is also marked flipped. After this
                    // block the defender's OP_TEXT is never below 0, even if touchPos also named
                    // this cell.
                    if(stageCells[defenderRow][defenderCol].charIndex<=0)
                    {
                    // Pins any overshoot, such as OP_TEXT 5 minus comboTimer 16 giving -11, back
                    // to 0.
                    stageCells[defenderRow][defenderCol].charIndex = 0;
                    // The defender is marked flipped here; this method does not clear the flag.
                    stageCells[defenderRow][defenderCol].finished = true;
                    }
                }

    /*
     * difficulty, cameraX, playerLives, scoreLimit, isJumping and spawnY are assigned here but not
     * declared, so they come from the MainGame hierarchy rather than from the GameConstants interface,
     * whose fields would be final.
     */
	//***********************************************
	// FUNCTIONS
	//***********************************************

	private void configureStage()
	{
		// Increments on every call, even when cameraY matches no case and the switch changes
		// nothing else.
		difficulty++;

		// The bound keeps the playerSprite index at 7 or below, so cameraY 8 still reaches case 8
		// but marks no playerSprite entry.
		if ( cameraY < 8 )
			itemFlags[ cameraY ] = 1;

		// Each case sets the gameMode flag, usually one gameLevel[0] slot, playerLives, scoreLimit
		// and cameraX. Only the values differ between the stageHeight == 0 branch and the other
		// branch.
		switch ( cameraY ) {

			case 1:
				if (stageHeight == 0)
				{
					weaponAmmo[1] = 1;
					hudData[0][1] = 1;
					
					bulletSpeed = 1;
					
					reserveValue = 5000;
					
					cameraX = 1;

				}
				else
				{
					weaponAmmo[1] = 1;
					// The coin flip picks gameLevel slot 1 or 5, but playerLives stays 1 either
					// way, unlike cases 3, 4, 6 and 7, where lives follow the chosen slot.
					hudData[0][( ImageLoader.random( 2 ) == 0 ? 1 : 5 )] = 1;
					bulletSpeed = 1;

					reserveValue = 10000;
					
					cameraX = 1;
				}

				break;
			case 2:

				if (stageHeight == 0)
				{
					weaponAmmo[2] = 1;
					hudData[0][2] = 1;
					
					bulletSpeed = 2;

					reserveValue = 30000;
					
					cameraX = 1;

				}
				else
				{
					weaponAmmo[2] = 1;
					
					bulletSpeed = 2;

					reserveValue = 30000;
					
					cameraX = 1;
					hudData[0][2] = 1;
				}

				break;
			case 3:

				if (stageHeight == 0)
				{
					weaponAmmo[3] = 1;
					// Example: if randomInt returns 0, slot 4 is marked and playerLives becomes 4;
					// any other result marks slot 5 and gives 5. The same pairing of slot index
					// and lives holds in cases 4, 6 and 7.
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][4] = 1;
						bulletSpeed = 4;
					}
					else
					{
						hudData[0][5] = 1;
						bulletSpeed = 5;
					}

					reserveValue = 10000;
				
					cameraX = 1;

				}
				else
				{
					weaponAmmo[3] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][4] = 1;
						bulletSpeed = 4;
					}
					else
					{
						hudData[0][5] = 1;
						bulletSpeed = 5;
					}

					reserveValue = 20000;
					
					cameraX = 1;
				}

				break;
			case 4:
			
				if (stageHeight == 0)
				{
					weaponAmmo[4] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][6] = 1;
						bulletSpeed = 6;
					}
					else
					{
						hudData[0][7] = 1;
						bulletSpeed = 7;
					}

					reserveValue = 60000;

					// cameraX is 1 for cases 1 to 3, 2 for cases 4 and 5, and 3 for cases 6 to 8,
					// whatever stageHeight is.
					cameraX = 2;

				}
				else
				{
					weaponAmmo[4] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][6] = 1;
						bulletSpeed = 6;
					}
					else
					{
						hudData[0][7] = 1;
						bulletSpeed = 7;
					}

					reserveValue = 50000;

					cameraX = 2;
				}

				break;

			case 5:

				if (stageHeight == 0)
				{
					weaponAmmo[5] = 1;
					hudData[0][8] = 1;

					bulletSpeed = ( 8 );

					reserveValue = 50000;

					cameraX = 2;

				}
				else
				{
					weaponAmmo[5] = 1;
					hudData[0][8] = 1;

					bulletSpeed = ( 8 );

					// isJumping is read here before the reset after the switch, so 90000 applies
					// only when it was already true before this call; otherwise the limit is
					// 30000.
					reserveValue = (isJumping == false ? 30000 : 90000);

					cameraX = 2;
				}
				
				break;

			case 6:
				if (stageHeight == 0)
				{
					weaponAmmo[6] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][10] = 1;
						bulletSpeed = 10;
					}
					else
					{
						hudData[0][11] = 1;
						bulletSpeed = 11;
					}

					reserveValue = 80000;

					cameraX = 3;

				}
				else
				{
					weaponAmmo[6] = 1;
					// Unlike the stageHeight == 0 branch, there is no coin flip here: slot 11 and
					// 11 lives are always used.
					hudData[0][11] = 1;

					bulletSpeed = ( 11 );

					reserveValue = 80000;

					cameraX = 3;
				}

				break;

			case 7:
				if (stageHeight == 0)
				{
					weaponAmmo[7] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][12] = 1;
						bulletSpeed = 12;
					}
					else
					{
						hudData[0][13] = 1;
						bulletSpeed = 13;
					}

					reserveValue = 90000;

					cameraX = 3;

				}
				else
				{
					weaponAmmo[7] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						hudData[0][12] = 1;
						bulletSpeed = 12;
					}
					else
					{
						hudData[0][13] = 1;
						bulletSpeed = 13;
					}

					reserveValue = 90000;

					cameraX = 3;
				}
				
				break;

			case 8:

				if (stageHeight == 0)
				{
					// Case 8 sets gameMode[7] instead of an index of its own, marks no gameLevel
					// slot, and sets lives and scoreLimit to zero, so drawTimer then shows only a
					// single 0 digit.
					weaponAmmo[7] = 1;

					bulletSpeed = 0;

					reserveValue = 0;

					cameraX = 3;

				}
				else
				{
					weaponAmmo[7] = 1;

					bulletSpeed = ( 0 );

					reserveValue = ( 0 );

					cameraX = 3;
				}

				break;

			// An unmatched cameraY leaves playerLives as it was, so spawnY below takes whatever
			// value it held before.
			default:
				// Do nothing
				break;
		}

		// This must stay after the switch, because case 5 needs the value from before the call.
		isJumping = false;

		// spawnY always mirrors the lives just chosen. For example, case 4 with the second coin
		// result gives playerLives 7 and spawnY 7.
		spawnY = bulletSpeed;
	}

	private void drawTopBar(Graphics graphics) {

		String numberStr = "";
		int strLen = 0;

		// draw background
		sprites.drawIndexedElement(graphics, null, 0, 0, 8, 3, 0, stageHeight);

		// draw number of bullets

		numberStr += bulletCount;
		// Example: bulletCount 42 gives "42", which is padded to "----42".
		strLen = numberStr.length();

		// When the number already has six or more characters, no padding is added.
		for (int i = strLen; i < 6; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			// 48 is the character code of '0', so subtracting it turns a digit byte into frame 0
			// to 9. '-' (45) fails this test and is skipped, which leaves that slot blank. For
			// "----42", only bulletPos[4] and bulletPos[5] are drawn, with frames 4 and 2.
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			// The string position i selects the screen position, so bulletPos needs a row for each
			// padded character.
			sprites.drawIndexedElement(graphics, null, gameTables.brightness[i][0], gameTables.brightness[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total value of the items that have a level

		int total = 0;
		// Only entries with level > 0 count. Example: values 10 and 25 with levels 1 and 0 give
		// total 10, drawn as "-10".
		for ( int i = 0; i < stageCells[0].length; i++ )	
		{
			if ( stageCells[0][i].currentState > 0 )
			{
				total += stageCells[0][i].charIndex;
			}
		}

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 3; i++)
		{
			numberStr = "-" + numberStr;
		}
		numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48 )
			{
				numberArr[i] = (byte) (numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.percent[i][0], gameTables.percent[i][1], 8, 4, 0, numberArr[i]);
		}
	}

	private void drawBottomBar(Graphics graphics) {

		// Draws the same two numbers as drawTopBar, but at the Alt position tables and without the
		// background frame.
		String numberStr = "";
		int strLen = 0;

		// draw number of bullets
		numberStr += bulletCount;
		strLen = numberStr.length();

		for (int i = strLen; i < 6; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.callStack[i][0], gameTables.callStack[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total value of the items that have a level

		int total = 0;
		for ( int i = 0; i < stageCells[0].length; i++ )	
		{
			if ( stageCells[0][i].currentState > 0 )
			{
				total += stageCells[0][i].charIndex;
			}
		}

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 3; i++)
		{
			numberStr = "-" + numberStr;
		}
		numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48 )
			{
				numberArr[i] = (byte) (numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.stepData[i][0], gameTables.stepData[i][1], 8, 4, 0, numberArr[i]);
		}
	}

	private void drawItemDetail(Graphics graphics, int color) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0, total = 0;

		// Draws the item sprite for cameraY and then the background, both at the origin, before
		// any digits.
		sprites.drawNestedElement(graphics, null, 0, 0, 8, stageHeight + 1, cameraY); // item sprite
		sprites.drawIndexedElement(graphics, null, 0, 0, 8, 3, 0, stageHeight); // background

		// draw number of bullets

		numberStr += bulletCount;
		strLen = numberStr.length();

		for (int i = strLen; i < 6; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48) 
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.brightness[i][0], gameTables.brightness[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total value of the items that have a level

		total = 0;
		for ( int i = 0; i < stageCells[0].length; i++ )	
		{
			if ( stageCells[0][i].currentState > 0 )
			{
				total += stageCells[0][i].charIndex;
			}
		}

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 3; i++)
		{
			numberStr = "-" + numberStr;
		}
		numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.percent[i][0], gameTables.percent[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw brightness

		numberStr = "";
		numberStr += brightness;

		numberArr = numberStr.getBytes();

		// Only the first character is used, so brightness 12 shows just the 1. The frame is digit
		// + 1, so brightness 0 uses frame 1.
		numberArr[0] = (byte)(numberArr[0] - 48);

		sprites.drawIndexedElement(graphics, null, gameTables.complete[0], gameTables.complete[1], 8, 4, 0, numberArr[0] + 1);

		// draw specific info

		if (stageCells[0][color].currentState > 0)
		{

			// Mapping from level to frame: when stageHeight is 0, level 3 gives frame 2. Otherwise
			// level 1 gives frame 7, level 2 gives frame 6, and level 3 and above still give level
			// - 1.
			if (stageHeight == 0)
			{
				sprites.drawNestedElement(graphics, null, 0, 0, 24 , 0, stageCells[0][color].currentState - 1);
			}
			else
			{
				if ( stageCells[0][color].currentState == 1 )
				{
					sprites.drawNestedElement(graphics, null, 0, 0, 24 , 0, 7);
				}
				else if ( stageCells[0][color].currentState == 2 )
				{
					sprites.drawNestedElement(graphics, null, 0, 0, 24 , 0, 6);
				}
				else
				{
					sprites.drawNestedElement(graphics, null, 0, 0, 24 , 0, stageCells[0][color].currentState - 1);
				}

			}

			// draw level

			numberStr = "";
			numberStr += stageCells[0][color].currentState;

			numberArr = numberStr.getBytes();

			numberArr[0] = (byte)(numberArr[0] - 48);

			// The level uses frame row (5, 7) at digit - 1, so level 1 is frame 0. As with
			// brightness, only the first character is drawn.
			sprites.drawIndexedElement(graphics, null, gameTables.when[0], gameTables.when[1], 5, 7, 0, numberArr[0] - 1);

			// draw value

			numberStr = "";
			numberStr += stageCells[0][color].charIndex;
			strLen = numberStr.length();

			// value and cost are padded to three places; rank, power, range, speed and armor below
			// are padded to two.
			for (int i = strLen; i < 3; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.sprite[i][0], gameTables.sprite[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw rank

			numberStr = "";
			numberStr += stageCells[0][color].intCounter;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.category[i][0], gameTables.category[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw cost

			numberStr = "";
			numberStr += stageCells[0][color].mIndex;
			strLen = numberStr.length();

			for (int i = strLen; i < 3; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.row[i][0], gameTables.row[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw power

			numberStr = "";
			numberStr += stageCells[0][color].agCount;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.timer[i][0], gameTables.timer[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw range

			numberStr = "";
			numberStr += stageCells[0][color].caseIndex;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.color[i][0], gameTables.color[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw speed

			numberStr = "";
			numberStr += stageCells[0][color].counterN;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.appData[i][0], gameTables.appData[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw armor

			numberStr = "";
			numberStr += stageCells[0][color].bFlag;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.line[i][0], gameTables.line[i][1], 8, 4, 0, numberArr[i]);
			}

		}
	}

	private void drawItemSummary(Graphics graphics, int color) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0, total = 0;

		// draw score text

		numberStr += (reserveValue);
		// Example: scoreLimit 5000 becomes "-5000" and fills scorePos[1] to scorePos[4]; 90000
		// fills all five.
		strLen = numberStr.length();

		for (int i = strLen; i < 5; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.list[i][0], gameTables.list[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw level label

		numberStr = "";
		numberStr += stageCells[0][color].currentState;

		numberArr = numberStr.getBytes();

		numberArr[0] = (byte)(numberArr[0] - 48);

		// Same digit - 1 offset as the level in drawItemDetail, but drawn at levelPos.
		sprites.drawIndexedElement(graphics, null, gameTables.entry[0], gameTables.entry[1], 5, 7, 0, numberArr[0] - 1);

		// draw rank

		numberStr = "";
		numberStr += stageCells[0][color].intCounter;
		strLen = numberStr.length();

		// Example: rank 7 pads to "-7". Slot 0 is skipped and frame 8 is drawn at rankPosAlt[1].
		// This +1 offset differs from drawItemDetail, where a rank digit is its own frame.
		for (int i = strLen; i < 2; i++)
		{
			numberStr = "-" + numberStr;
		}
		numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{

			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			// a digit of 9 or more is drawn as two overlaid frames
			if (numberArr[i] >= 9)
			{
				sprites.drawIndexedElement(graphics, null, gameTables.x[i][0], gameTables.x[i][1], 8, 4, 0, 10);
				sprites.drawIndexedElement(graphics, null, gameTables.x[i][0], gameTables.x[i][1], 8, 4, 0, 11);

			}
			else
			{
				sprites.drawIndexedElement(graphics, null, gameTables.x[i][0], gameTables.x[i][1], 8, 4, 0, numberArr[i] + 1);
			}

		}
	}

	private void drawSlotIndicators(Graphics graphics, int color) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0, total = 0;

		// The gate and the rank and value figures use the entry selected by brightness, while the
		// level digit below comes from the entry selected by color.
		if (stageCells[0][brightness].currentState > 0)
		{
			// draw item level

			numberStr = "";
			numberStr += stageCells[0][color].currentState;

			byte[] numberArr = numberStr.getBytes();

			numberArr[0] = (byte)(numberArr[0] - 48);

			sprites.drawIndexedElement(graphics, null, gameTables.status[0], gameTables.status[1], 5, 7, 0, numberArr[0] - 1);

			// draw rank of the item selected by brightness

			numberStr = "";
			numberStr += stageCells[0][brightness].intCounter;
			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.y[i][0], gameTables.y[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw current value or player kills
			
			if ( pendingAction == 10 )
			{
				numberStr = "";
				numberStr += stageCells[0][brightness].charIndex;
			}
			else
			{
				numberStr = "";
				numberStr += killCount;
			}

			strLen = numberStr.length();

			for (int i = strLen; i < 2; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.branchData[i][0], gameTables.branchData[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw required score
			
			numberStr = "";
			// This is the same five-place scoreLimit shown by drawItemSummary, but drawn at
			// scorePosAlt.
			numberStr += reserveValue;
			strLen = numberStr.length();

			for (int i = strLen; i < 5; i++)
			{
				numberStr = "-" + numberStr;
			}
			numberArr = numberStr.getBytes();

			for (int i = 0; i < numberArr.length; i++)
			{
				if (numberArr[i] >= 48)
				{
					numberArr[i] = (byte)(numberArr[i] - 48);
				}
				else
				{
					continue;
				}

				sprites.drawIndexedElement(graphics, null, gameTables.length[i][0], gameTables.length[i][1], 8, 4, 0, numberArr[i]);
			}
		}
		else
		{
			// When the brightness entry has no level, the row for cameraY is drawn instead: from
			// animFrames when stageHeight is 0, otherwise from frameSequence. Each entry minus one
			// is a frame at dotPos[i], so dotPos needs as many rows as the chosen row has entries.
			if (stageHeight == 0)
			{
				for (int i = 0; i < animFrames[cameraY].length; i++)
				{
					sprites.drawIndexedElement(graphics, null, gameTables.col[i][0], gameTables.col[i][1], 5, 7, 0, animFrames[cameraY][i] - 1);
				}
			}
			else
			{
				for (int i = 0; i < frameSequence[cameraY].length; i++)
				{
					sprites.drawIndexedElement(graphics, null, gameTables.col[i][0], gameTables.col[i][1], 5, 7, 0, frameSequence[cameraY][i] - 1);
				}
			}

		}
	}

	private void drawMaxLabel(Graphics graphics) {

		String numberStr = "";
		int strLen = 0;

		// draw the fixed value 8000

		int total = 0;
		// The fixed 8000 pads to "-8000", so maxPos[0] stays blank and the digits fill maxPos[1]
		// to maxPos[4]. The seventh argument is 1 here, as in drawTimer, instead of the 0 the
		// other numbers use.
		total = 8000;

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 5; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48 )
			{
				numberArr[i] = (byte) (numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.spanData[i][0], gameTables.spanData[i][1], 8, 4, 1, numberArr[i]);
		}
	}

	private void drawTimer(Graphics graphics) {
		
		String numberStr = "";
		int strLen = 0;

		// draw score limit

		int total = 0;
		// This reads whatever configureStage last stored. After case 8 it is 0, which pads to
		// "----0", so only timerPos[4] is drawn.
		total = reserveValue;

		numberStr = "";
		numberStr += total;

		strLen = numberStr.length();

		for (int i = strLen; i < 5; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			if (numberArr[i] >= 48 )
			{
				numberArr[i] = (byte) (numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			sprites.drawIndexedElement(graphics, null, gameTables.token[i][0], gameTables.token[i][1], 8, 4, 1, numberArr[i]);
		}
		
	}

	/**
	 * Draws the score, the player's total hp and, if the slot selectedIndex holds a piece, that
	 * piece's portrait and stats, each number right-aligned in a fixed count of digit slots given
	 * by layout.
	 */
	private void drawPieceStats(Graphics g, int selectedIndex) {
		int total = 0;
		// The panel background frame is chosen by gameMode.
		sprites.drawIndexedElement(g, null, 0, 0, 8, 3, 0, stageHeight);
		String str = "" + bulletCount;
		// numbers are padded to a fixed width with '-', which is not drawn
		for (int i = str.length() ; i < 6 ; i++)
		{
			str = "-" + str;
		}		 
		// Each byte is an ASCII character, so subtracting 48 ('0') turns a digit character into
		// its sprite frame 0–9.
		byte[] digits = str.getBytes();
		for (int i = 0 ; i < digits.length ; i++) {
			// Padding '-' bytes are skipped, leaving their slots blank; score 123 becomes "---123"
			// and only slots 3 to 5 are drawn.
			if (digits[i] < 48) continue;
			digits[i] = (byte) (digits[i] - 48);
			sprites.drawIndexedElement(g, null, gameTables.brightness[i][0], gameTables.brightness[i][1], 8, 4, 0, digits[i]);
		}
		// Every occupied player piece (type above 0) adds its hp to the total shown in three digit
		// slots.
		for (int j = 0 ; j < stageCells[0].length ; j++)
		{
			if (stageCells[0][j].currentState > 0) total += stageCells[0][j].charIndex;
		}
		str = "" + total ;
		for (int i = str.length() ; i < 3 ; i++)
		{
			str = "-" + str;
		}		 
		digits = str.getBytes();
		for (int i = 0 ; i < digits.length ; i++) {
			if (digits[i] < 48) continue;
			digits[i] = (byte) (digits[i] - 48);
			sprites.drawIndexedElement(g, null, gameTables.percent[i][0], gameTables.percent[i][1], 8, 4, 0, digits[i]);
		}
		// Portrait and stats are drawn only when the selected slot holds a piece.
		if (stageCells[0][selectedIndex].currentState > 0) {
			if (stageHeight == 1) {
				// In gameMode 1 the portraits for types 1 and 2 use frames 7 and 6; every other
				// case uses frame type-1.
				if (stageCells[0][selectedIndex].currentState == 1) sprites.drawNestedElement(g,null,0,0,24,0, 7);
				else
				if (stageCells[0][selectedIndex].currentState == 2) sprites.drawNestedElement(g,null,0,0,24,0, 6);
				else sprites.drawNestedElement(g,null,0,0,24,0, stageCells[0][selectedIndex].currentState - 1);
			}
			else sprites.drawNestedElement(g,null,0,0,24,0, stageCells[0][selectedIndex].currentState - 1);
			// Only the first character of the type is converted, so only its first digit is drawn.
			str = "" + stageCells[0][selectedIndex].currentState ;
			digits = str.getBytes();
			digits[0] = (byte) (digits[0] - 48);
			// The frame is digit-1, so type 1 shows frame 0 and type 3 frame 2.
			sprites.drawIndexedElement(g, null, gameTables.when[0], gameTables.when[1], 5, 7, 0, digits[0]-1);
			str = "" + stageCells[0][selectedIndex].charIndex ;
			for (int i = str.length() ; i < 3 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.sprite[i][0], gameTables.sprite[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].intCounter ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.category[i][0], gameTables.category[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].mIndex ;
			for (int i = str.length() ; i < 3 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.row[i][0], gameTables.row[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].agCount ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				// Rows 0 to 3 of statDigits hold the positions for attack, defense, speed and
				// luck, each two slots wide.
				sprites.drawIndexedElement(g, null, gameTables.boundsData[0][i][0], gameTables.boundsData[0][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].caseIndex ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.boundsData[1][i][0], gameTables.boundsData[1][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].counterN ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.boundsData[2][i][0], gameTables.boundsData[2][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + stageCells[0][selectedIndex].bFlag ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.boundsData[3][i][0], gameTables.boundsData[3][i][1], 8, 4, 0, digits[i]);
			}
		}
		// The connection indicator is drawn only for states 0 to 3, using the state as its frame.
		if (invincibleTimer < 4) {
			sprites.drawNestedElement(g,null,0,0,9,2, invincibleTimer);
		}
	}               

	/**
	 * Picks the player slot the computer's selected piece (selectedSlot[1]) will act on and sets
	 * aiAction. It first finds the weakest living player piece, may switch to another target,
	 * chooses an action by piece type, and finally pulls back-row targets forward.
	 */
	private void chooseAiMove() {
		// minTry starts at 110, so only a piece under 110 hp can become the target; if none
		// qualifies, index stays 0. enSet counts living player pieces.
		int minTry = 110, index = 0, enSet = 0;
		enemyCount = 3;
		// target the living player piece with the lowest hp
		for (int j = 0 ;  j < frameData[0].length ; j++)
		{
			if (frameData[0][j][0] == 1 && frameData[0][j][1] >= 0 && !stageCells[0][frameData[0][j][1]].finished)
			{
				enSet++;
				if (minTry > stageCells[0][frameData[0][j][1]].charIndex) {
					minTry = stageCells[0][frameData[0][j][1]].charIndex;
					index = j;
				}					
			}
		}
		// If the weakest piece is in slot 5 to 7 and the slot in front holds a living piece, that
		// front piece is targeted instead, e.g. slot 6 becomes slot 2.
		if (index > 4 && frameData[0][index - 4][0] == 1) {
			if (frameData[0][index - 4][1] >= 0 && !stageCells[0][frameData[0][index - 4][1]].finished)
				index -= 4;
		}
		playerPos[0] = index;

		// Switching needs two or more living targets and a target with abilities[0] or
		// abilities[2] equal to 1. The chance is the acting piece's hp in percent: at hp 70,
		// random(100) < 70 succeeds 70 times in 100.
		if (enSet > 1) {
			if (stageCells[0][frameData[0][playerPos[0]][1]].slotValues[0] == 1 || stageCells[0][frameData[0][playerPos[0]][1]].slotValues[2] == 1) {
			if (ImageLoader.random(100) < stageCells[1][frameData[1][playerPos[1]][1]].charIndex) {
			minTry = 110;
			for (int j = 0 ;  j < frameData[0].length ; j++)
			{
				if (frameData[0][j][0] == 1 && frameData[0][j][1] >= 0 && j != playerPos[0] && !stageCells[0][frameData[0][j][1]].finished)
				{
					if (j > 4) {
						// a back slot is only taken when its front slot is empty
						if (frameData[0][j - 4][0] == 1) {
							// This empty branch means any occupied front slot, dead or alive,
							// keeps its back slot out of the search.
							if (!stageCells[0][frameData[0][j - 4][1]].finished) { }
						}
						else if (minTry > stageCells[0][frameData[0][j][1]].charIndex) {
							minTry = stageCells[0][frameData[0][j][1]].charIndex;
							index = j;
						}
					}
					else if (minTry > stageCells[0][frameData[0][j][1]].charIndex){
						minTry = stageCells[0][frameData[0][j][1]].charIndex;
						index = j;
					}					
				}
			}
			}
			// If no other candidate is found, index keeps the target picked above.
			playerPos[0] = index;
			}
		}

		if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 1) {
			if (stageCells[1][frameData[1][playerPos[1]][1]].slotValues[1] == -1) {
			// chance stays 20 unless the piece has under 60 hp and at least two neighbours are
			// occupied, alive and not yet acted. Neighbours are the slots left and right in its
			// row and the slot in the other row's column. Only then does chance drop to 0, giving
			// aiAction 2.
			int rand = ImageLoader.random(50), enSupport = 0, chance = 20;
			if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 60) {
				if (playerPos[1] < 4) {
					if (playerPos[1] > 0 && frameData[1][playerPos[1] - 1][0] > 0 && !stageCells[1][frameData[1][playerPos[1] - 1][1]].finished && !stageCells[1][frameData[1][playerPos[1] - 1][1]].paused) enSupport++;
					if (playerPos[1] < 3 && frameData[1][playerPos[1] + 1][0] > 0 && !stageCells[1][frameData[1][playerPos[1] + 1][1]].finished && !stageCells[1][frameData[1][playerPos[1] + 1][1]].paused) enSupport++;
					if (frameData[1][playerPos[1] + 4][0] > 0 && !stageCells[1][frameData[1][playerPos[1] + 4][1]].finished && !stageCells[1][frameData[1][playerPos[1] + 4][1]].paused) enSupport++;
				} else {
					if (playerPos[1] > 4 && frameData[1][playerPos[1] - 1][0] > 0 && !stageCells[1][frameData[1][playerPos[1] - 1][1]].finished && !stageCells[1][frameData[1][playerPos[1] - 1][1]].paused) enSupport++;
					if (playerPos[1] < 7 && frameData[1][playerPos[1] + 1][0] > 0 && !stageCells[1][frameData[1][playerPos[1] + 1][1]].finished && !stageCells[1][frameData[1][playerPos[1] + 1][1]].paused) enSupport++;
					if (frameData[1][playerPos[1] - 4][0] > 0 && !stageCells[1][frameData[1][playerPos[1] - 4][1]].finished && !stageCells[1][frameData[1][playerPos[1] - 4][1]].paused) enSupport++;
				}
				if (enSupport > 1) chance = 0;
			}
			if (chance < 10) {
			bossHealth = 2;
			updatePieceSprites(1);
			} else
			if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 30) {
				if (ImageLoader.random(20) < 5) {
					bossHealth = 1;
					updatePieceSprites(1);
				}else {
					bossHealth = 0;
					updatePieceSprites(1);
                }
			}else {
				bossHealth = 0;
				updatePieceSprites(1);
            }
			} else{
			bossHealth = 0;
			updatePieceSprites(1);
		}
		} else
		if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 4) {
			if (stageCells[1][frameData[1][playerPos[1]][1]].slotValues[0] == -1) {
			int rand = ImageLoader.random(50);
			// random(50) < 10 gives aiAction 2 one time in five.
			if (rand < 10) {
			bossHealth = 2;
			updatePieceSprites(1);
			} else
			if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 30) {
				if (ImageLoader.random(20) < 5) {
					bossHealth = 1;
					updatePieceSprites(1);
				}else {
					bossHealth = 0;
					updatePieceSprites(1);
                }
			}else {
				bossHealth = 0;
				updatePieceSprites(1);
            }
			} else{
			bossHealth = 0;
			updatePieceSprites(1);
		}
		} else
		if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 2) {
			// rand starts between 3 and 22 and is set to 0 only when an ally is found, so the
			// later rand < 3 test means an ally was found.
			int rand = ImageLoader.random(20) + 3, ab_id = 0;
			for (int i = 0 ;  i < frameData[1].length ; i++)
			{
				// First choice is the first occupied ally under 30 hp that is alive and has not
				// acted.
				if (frameData[1][i][0] == 1 && stageCells[1][frameData[1][i][1]].charIndex < 30 && !stageCells[1][frameData[1][i][1]].finished && !stageCells[1][frameData[1][i][1]].paused) {
					ab_id = i;
					rand = 0;
					break;
                }
			}
			if (rand > 0) {
			for (int i = 0 ;  i < frameData[1].length ; i++)
			{
				// Second choice is an ally that has acted, scored as (its hp + the acting piece's
				// healAmount and three buffs) times three, strictly between 50 and 70. That is a
				// sum of 17 to 23; hp 15 with boosts totalling 5 gives 60.
				if (frameData[1][i][0] == 1 && !stageCells[1][frameData[1][i][1]].finished && stageCells[1][frameData[1][i][1]].paused &&
				(stageCells[1][frameData[1][i][1]].charIndex + stageCells[1][frameData[1][playerPos[1]][1]].caseIndex + stageCells[1][frameData[1][playerPos[1]][1]].zoneTimer + stageCells[1][frameData[1][playerPos[1]][1]].yOffset + stageCells[1][frameData[1][playerPos[1]][1]].xSpeed) * 3 > 50
				&& (stageCells[1][frameData[1][i][1]].charIndex + stageCells[1][frameData[1][playerPos[1]][1]].caseIndex + stageCells[1][frameData[1][playerPos[1]][1]].zoneTimer + stageCells[1][frameData[1][playerPos[1]][1]].yOffset + stageCells[1][frameData[1][playerPos[1]][1]].xSpeed) * 3 < 70
				) {
					ab_id = i;
					rand = 0;
					break;
                }
			}
			}
			if (rand < 3) {
			bossHealth = 2;
			// selectedSlot[0] is set to a slot index on the computer's own side here.
			playerPos[0] = ab_id;
			updatePieceSprites(1);
			} else
			if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 30) {
				// random(10) < 5 gives aiAction 1 half the time.
				if (ImageLoader.random(10) < 5) {
					bossHealth = 1;
					updatePieceSprites(1);
				}else {
					bossHealth = 0;
					updatePieceSprites(1);
                }
			}else {
				bossHealth = 0;
				updatePieceSprites(1);
            }
		}
		else if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 3) {
			int rand = 10, ab_id = 0;
			// Looks for an occupied, living, unacted ally of type below 5 with over 40 hp.
			for (int i = 0 ;  i < frameData[1].length ; i++)
			{
				if (frameData[1][i][0] == 1 && stageCells[1][frameData[1][i][1]].charIndex > 40 && !stageCells[1][frameData[1][i][1]].finished && stageCells[1][frameData[1][i][1]].currentState < 5 && !stageCells[1][frameData[1][i][1]].paused) {
					ab_id = i;
					rand = 0;
					break;
                }
			}
			if (rand > 0) {
				if (stageCells[1][frameData[1][playerPos[1]][1]].charIndex < 30) {
					if (rand < 5) {
						bossHealth = 1;
						updatePieceSprites(1);
					}else {
						bossHealth = 0;
						updatePieceSprites(1);
                    }
				}else {
					bossHealth = 0;
					updatePieceSprites(1);
                }
			} else {
				bossHealth = 0;
				updatePieceSprites(1);
            }
		}
		// For types 1 and 4, or an actionState below 2, a target in slots 4 to 7 with a living
		// piece in front is moved to that front slot.
		if (stageCells[1][frameData[1][playerPos[1]][1]].currentState == 1 || stageCells[1][frameData[1][playerPos[1]][1]].currentState == 4 || stageCells[1][frameData[1][playerPos[1]][1]].lastEvent < 2) {
			if (playerPos[0] > 3) {
				if (frameData[0][playerPos[0] - 4][0] > 0 && !stageCells[0][frameData[0][playerPos[0] - 4][1]].finished ) playerPos[0] -= 4;
			}
		}
		if (pendingAction == 4) enemyCount = 3;
	}

	/**
	 * Runs each call while turnEndFlag is 1: it draws the damage numbers, then after turnTimer
	 * reaches 10 it resets the action state. It then passes the round if the acting side is done,
	 * checks for a win or loss, and selects the next piece to move.
	 */
	private void updateTurn(Graphics g) {
		int i, j, k;
		int ai, pl;
		// ai is the side that just acted, and pl the side that was acted on.
		if (hasKey) {
			ai = 1;
			pl = 0;
		} else {
			ai = 0;
			pl = 1;
		}
		if (shotCounter == 1) {
			// Damage is drawn above the target, raised by its height; types 2 and 3 also show it
			// at actionState 4.
			if (stageCells[ai][frameData[ai][playerPos[ai]][1]].currentState == 2 || stageCells[ai][frameData[ai][playerPos[ai]][1]].currentState == 3) {
			if (stageCells[ai][frameData[ai][playerPos[ai]][1]].lastEvent < 3 || stageCells[ai][frameData[ai][playerPos[ai]][1]].lastEvent == 4)
				drawScore(g,comboTimer,stageCells[pl][frameData[pl][playerPos[pl]][1]].zoneIndex,stageCells[pl][frameData[pl][playerPos[pl]][1]].xPos - stageCells[pl][frameData[pl][playerPos[pl]][1]].nullTimer,false);
			} else
			if (stageCells[ai][frameData[ai][playerPos[ai]][1]].lastEvent < 3)
				drawScore(g,comboTimer,stageCells[pl][frameData[pl][playerPos[pl]][1]].zoneIndex,stageCells[pl][frameData[pl][playerPos[pl]][1]].xPos - stageCells[pl][frameData[pl][playerPos[pl]][1]].nullTimer,false);
			// Damage taken back by the acting piece is drawn above that piece.
			if (dialogIndex > 0) {
				drawScore(g,dialogIndex,stageCells[ai][frameData[ai][playerPos[ai]][1]].zoneIndex,
				stageCells[ai][frameData[ai][playerPos[ai]][1]].xPos - stageCells[ai][frameData[ai][playerPos[ai]][1]].nullTimer,false);
            }
			// turnTimer rises by one per call below, so starting from 0 the cleanup runs on the
			// eleventh call.
			if (gameSpeed >= 10) {
				// free the images used by the action animation
				for (k = 119; k < 147 ; k ++) sprites.releaseImage(k);
				sprites.clearImageCache();
				musicChannel = 0;
				pendingAction = 4;
				stageCells[ai][frameData[ai][playerPos[ai]][1]].lastEvent = 0;
				stageCells[ai][frameData[ai][playerPos[ai]][1]].colorTiles = null;
				isBossStage = false;
				canJump = false;
				// all0 stays true only when the acting side has no living, unacted piece of type
				// below 5.
				boolean all0 = true;
				gameSpeed = 0;
				enemyCount = 0;
				comboTimer = 0;
				dialogIndex = 0;
				isDead = false;
				for (i = 0 ;  i < 8 ; i++) {
					if (frameData[ai][i][1] > -1 && !stageCells[ai][frameData[ai][i][1]].paused && !stageCells[ai][frameData[ai][i][1]].finished && stageCells[ai][frameData[ai][i][1]].currentState < 5) {
						all0 = false;
						break;
					}
				}
				// every piece of this side has acted: hand the round to the other side
				if (all0) {
					// Clearing acted first lets the side's pieces act again in its next round.
					for (j = 0 ;  j < 8 ; j++) {
						if (frameData[ai][j][1] > -1 && stageCells[ai][frameData[ai][j][1]].currentState < 5)
							stageCells[ai][frameData[ai][j][1]].paused = false;
					}
					if (!hasKey) {
						// Frame 18 announces the computer's turn and 17 the player's; roundCount
						// rises only when the computer's half ends.
						tileCollision = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
						hasKey = true;
					} else {
						tileCollision = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
						pendingAction = 4;
						goalX++;
						hasKey = false;
					}
					updateTurn();
				}
				playerPos[ai] = 0;
				/* If the opponent has no pieces left, the game ends with a win */
				boolean all2 = true;
				// The player wins when every side-1 slot is empty or holds a dead piece.
				for (i = 0 ;  i < 8 ; i++) {
					if (frameData[1][i][1] > -1 && !stageCells[1][frameData[1][i][1]].finished) {
						all2 = false;
						break;
					}
				}
				if (all2) {
					startTime = System.currentTimeMillis();
					// Elapsed seconds since startTime are split into minutes and seconds, so 125 s
					// is stored as 2 and 5.
					long timeSpent = ((System.currentTimeMillis() - frameTime)/1000);
					
					int t_min = (int) (timeSpent / 60);
					int t_sec = (int) (timeSpent % 60);

					hitboxes[stageHeight][cameraY][2] = t_min;
					hitboxes[stageHeight][cameraY][3] = t_sec;

					hitboxes[stageHeight][cameraY][0] = playerState[0];
					hitboxes[stageHeight][cameraY][1] = playerState[1];

					isJumping = true;

					pendingAction = 5;
				}
				if (pendingAction != 5) {
					boolean all = true;
					for (i = 0 ;  i < 8 ; i++) {
						if (frameData[0][i][1] > -1 && !stageCells[0][frameData[0][i][1]].finished) {
							all = false;
							break;
						}
	                }
					// In gameMode 1, level 7 also ends once roundCount reaches 20, as if the
					// player's pieces were all gone.
					if (stageHeight == 1 && cameraY == 7 && goalX >= 20) all = true;
					if (all) {
						tileBuffer = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
						// Level 5 of gameMode 1 stores the records and goes to state 5; every
						// other loss goes to state 20.
						if (stageHeight == 1 && cameraY == 5) {
							startTime = System.currentTimeMillis();
							long timeSpent = ((System.currentTimeMillis() - frameTime)/1000);
							
							int t_min = (int) (timeSpent / 60);
							int t_sec = (int) (timeSpent % 60);

							hitboxes[stageHeight][cameraY][2] = t_min;
							hitboxes[stageHeight][cameraY][3] = t_sec;

							hitboxes[stageHeight][cameraY][0] = playerState[0];
							hitboxes[stageHeight][cameraY][1] = playerState[1];
							pendingAction = 5;
						}
						else pendingAction = 20;
	                }
				}
				// select the first piece of the side to move that has not acted yet
				if (pendingAction != 5 && pendingAction != 20) {
					// The search starts at slot 0 and wraps after 7; the loop has no other exit,
					// so the side to move needs at least one living unacted piece.
					boolean found = false;
					playerPos[1] = -1;
					musicChannel = 0;
					enemyCount = 0;
					if (hasKey) {
						playerPos[1] = -1;
						playerPos[1]++;
						while (!found) {
							if (frameData[1][playerPos[1]][0] > 0) {
								if (!stageCells[1][frameData[1][playerPos[1]][1]].paused && !stageCells[1][frameData[1][playerPos[1]][1]].finished) {
									found = true;
									// continue re-tests the loop condition, which ends the loop
									// with the slot left on the piece found.
									continue;
								}
							}
							playerPos[1]++;
							if (playerPos[1] > 7) playerPos[1] = 0;
						}
						// chooseAiMove reads selectedSlot[1], so the computer's piece must be
						// selected before this call.
						chooseAiMove();
					} else {
						playerPos[0] = -1;
						playerPos[0]++;
						while (!found) {
							if (frameData[0][playerPos[0]][0] == 1) {
								if (!stageCells[0][frameData[0][playerPos[0]][1]].paused && !stageCells[0][frameData[0][playerPos[0]][1]].finished) {
									found = true;
									continue;
								}
							}
							playerPos[0]++;
							if (playerPos[0] > 7) playerPos[0] = 0;
						}
					}
					if (!hasKey) pendingAction = 4;
				}
				// Clearing the flag stops later calls from drawing or cleaning up again until a
				// new action sets it.
				shotCounter = 0;
				return;
			}
			gameSpeed++;
		}
	}
	

    /**
     * A unit counts as able when its slot's first entry is positive, it is not flipped and its
     * clipHeight is below 5. Each loop stops at the first able unit, so both flags end as only 0
     * or 1.
     */
    private void updateTurn() {
        int enemyActive = 0;
        int playerActive = 0;
        for (int l = 0; l < super.frameData[1].length; l++)
            if (super.frameData[1][l][0] > 0 && !super.stageCells[1][super.frameData[1][l][1]].finished && super.stageCells[1][super.frameData[1][l][1]].currentState < 5) {
                enemyActive = 1;
                break;
            }

        for (int i1 = 0; i1 < super.frameData[0].length; i1++)
            if (super.frameData[0][i1][0] > 0 && !super.stageCells[0][super.frameData[0][i1][1]].finished && super.stageCells[0][super.frameData[0][i1][1]].currentState < 5) {
                playerActive = 1;
                break;
            }

        // When side 0 holds the turn and neither side has an able unit, the stage ends with a
        // fresh startTime and pendingAction 5. If only side 1 has no able unit, nothing changes
        // here.
        if (!super.hasKey) {
            if (enemyActive == 0 && playerActive == 0) {
                super.startTime = System.currentTimeMillis();
                super.pendingAction = 5;
                return;
            }
            // Side 0 holds the turn but has nobody able, so hasKey flips to side 1 and isSpawning
            // is raised with a new tileCollision sprite built with arguments 13, 18. The hand-back
            // to side 0 uses 13, 17.
            if (playerActive == 0) {
                super.hasKey = true;
                super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                super.isSpawning = true;
            }
        } else {
            // When side 1 holds the turn, an empty board gives pendingAction 20 with a new
            // tileBuffer sprite, and an empty side 1 hands the turn back to side 0.
            if (enemyActive == 0 && playerActive == 0) {
                super.pendingAction = 20;
                super.tileBuffer = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                return;
            }
            if (enemyActive == 0) {
                super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                super.hasKey = false;
                super.isSpawning = true;
            }
        }
    }

    /**
     * Does nothing until bossDefeated has been set, which applyDamage does when an action starts.
     * While it is set, each call redraws the pending numbers and advances gameSpeed. The call that
     * finds gameSpeed at 10 or more settles the action and returns with bossDefeated, isBossStage
     * and isDead cleared. Because the count starts at 0, that is the eleventh call.
     */
    private void performAttack(Graphics g) {
        int j = 0;
        int k = 0;
        byte side;
        byte otherSide;
        // side is fixed here from hasKey before any hand-over below. Later uses of side, such as
        // resetting playerPos[side] to 0, still refer to the side that just acted even if hasKey
        // flips partway through.
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (super.bossDefeated) {
            // Each number is drawn at an x of OP_SCALE minus leftOffset of the unit it appears
            // over. The canJump number goes over the other side's unit at touchPos[1].
            if (super.canJump)
                drawScore(g, super.checkpoint, super.stageCells[otherSide][super.touchPos[1]].zoneIndex, super.stageCells[otherSide][super.touchPos[1]].xPos - super.stageCells[otherSide][super.touchPos[1]].nullTimer, false);
            // comboTimer is drawn over the other side's current unit only while the acting unit's
            // OFFSET_NEG_FOUR is below 3. dialogIndex, when positive, is drawn over the acting
            // unit itself.
            if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent < 3)
                drawScore(g, super.comboTimer, super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].zoneIndex, super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].xPos - super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].nullTimer, false);
            if (super.dialogIndex > 0)
                drawScore(g, super.dialogIndex, super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].zoneIndex, super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].xPos - super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].nullTimer, false);
            if (super.gameSpeed >= 10) {
                // Images 119 to 146 are released one by one before the cache is cleared. The
                // acting unit's OFFSET_NEG_FOUR and pending are reset together with the shared
                // action counters.
                for (int l = 119; l < 147; l++)
                    sprites.releaseImage(l);

                sprites.clearImageCache();
                super.musicChannel = 0;
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent = 0;
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].colorTiles = null;
                super.enemyCount = 0;
                super.isBossStage = false;
                super.canJump = false;
                super.dialogIndex = 0;
                super.comboTimer = 0;
                super.gameSpeed = 0;
                // A unit still owes an action if its slot is filled (index above -1), it has not
                // acted, is not flipped and has clipHeight below 5. Only when no such unit is left
                // does the round end. hasActed is then cleared on every filled unit with
                // clipHeight below 5, flipped ones included, and the turn passes to the other
                // side.
                boolean allActed = true;
                for (int i1 = 0; i1 < 8; i1++)
                    if (super.frameData[side][i1][1] > -1 && !super.stageCells[side][super.frameData[side][i1][1]].paused && !super.stageCells[side][super.frameData[side][i1][1]].finished && super.stageCells[side][super.frameData[side][i1][1]].currentState < 5) {
                        allActed = false;
                        break;
                    }

                if (allActed) {
                    for (int j1 = 0; j1 < 8; j1++)
                        if (super.frameData[side][j1][1] > -1 && super.stageCells[side][super.frameData[side][j1][1]].currentState < 5)
                            super.stageCells[side][super.frameData[side][j1][1]].paused = false;

                    if (!super.hasKey) {
                        super.hasKey = true;
                        super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                        super.isSpawning = true;
                    } else {
                        super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                        super.goalX++;
                        super.pendingAction = 4;
                        super.hasKey = false;
                        super.isSpawning = true;
                    }
                    // Right after the hand-over, updateTurn may pass the turn straight back if the
                    // new side has no able unit, or it may end the stage.
                    updateTurn();
                }
                k = 0;
                super.playerPos[side] = 0;
                // Side 1 is beaten when every filled slot holds a flipped unit, so a side with no
                // filled slots also counts as beaten.
                boolean enemiesDefeated = true;
                for (int k1 = 0; k1 < 8; k1++)
                    if (super.frameData[1][k1][1] > -1 && !super.stageCells[1][super.frameData[1][k1][1]].finished) {
                        enemiesDefeated = false;
                        break;
                    }

                if (enemiesDefeated) {
                    super.startTime = System.currentTimeMillis();
                    // Time is measured from frameTime and stored as whole minutes and seconds. For
                    // example, 125000 ms gives elapsed 125, minutes 2 and seconds 5. Entries 0 and
                    // 1 of the same hitboxes record take playerState[0] and [1].
                    long elapsed = (System.currentTimeMillis() - super.frameTime) / 1000L;
                    int minutes = (int) (elapsed / 60L);
                    int seconds = (int) (elapsed % 60L);
                    super.hitboxes[super.stageHeight][super.cameraY][2] = minutes;
                    super.hitboxes[super.stageHeight][super.cameraY][3] = seconds;
                    super.hitboxes[super.stageHeight][super.cameraY][0] = super.playerState[0];
                    super.hitboxes[super.stageHeight][super.cameraY][1] = super.playerState[1];
                    super.isJumping = true;
                    super.pendingAction = 5;
                }
                // Side 0's loss is only checked when side 1 has not been beaten, and at stage 1,
                // cameraY 7 it is also assumed once goalX reaches 20. Stage 1, cameraY 5 then
                // records its time and ends with pendingAction 5 like a win. Every other case sets
                // pendingAction 20 with a new tileBuffer sprite.
                if (super.pendingAction != 5) {
                    boolean playersDefeated = true;
                    for (int l1 = 0; l1 < 8; l1++)
                        if (super.frameData[0][l1][1] > -1 && !super.stageCells[0][super.frameData[0][l1][1]].finished) {
                            playersDefeated = false;
                            break;
                        }

                    if (super.stageHeight == 1 && super.cameraY == 7 && super.goalX >= 20)
                        playersDefeated = true;
                    if (playersDefeated)
                        if (super.stageHeight == 1 && super.cameraY == 5) {
                            super.startTime = System.currentTimeMillis();
                            long elapsed = (System.currentTimeMillis() - super.frameTime) / 1000L;
                            int minutes = (int) (elapsed / 60L);
                            int seconds = (int) (elapsed % 60L);
                            super.hitboxes[super.stageHeight][super.cameraY][2] = minutes;
                            super.hitboxes[super.stageHeight][super.cameraY][3] = seconds;
                            super.hitboxes[super.stageHeight][super.cameraY][0] = super.playerState[0];
                            super.hitboxes[super.stageHeight][super.cameraY][1] = super.playerState[1];
                            super.pendingAction = 5;
                        } else {
                            super.pendingAction = 20;
                            super.tileBuffer = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                        }
                }
                // With the stage still running, playerPos of the non-acting side is set to -1 and
                // the acting side's cursor scans from slot 0. The scan ends only on a unit that
                // has not acted and is not flipped, so the acting side must hold at least one.
                // Side 1 slots count as filled when entry 0 is positive, side 0 slots only when it
                // equals 1.
                if (super.pendingAction != 5 && super.pendingAction != 20) {
                    super.isSpawning = false;
                    boolean found = false;
                    super.playerPos[otherSide] = -1;
                    if (super.hasKey) {
                        super.playerPos[1] = -1;
                        super.playerPos[1]++;
                        // advance to the next unit that has not acted yet, wrapping around
                        while (!found)
                            if (super.frameData[1][super.playerPos[1]][0] > 0) {
                                if (!super.stageCells[1][super.frameData[1][super.playerPos[1]][1]].paused && !super.stageCells[1][super.frameData[1][super.playerPos[1]][1]].finished) {
                                    found = true;
                                } else {
                                    super.playerPos[1]++;
                                    if (super.playerPos[1] > 7)
                                        super.playerPos[1] = 0;
                                }
                            } else {
                                super.playerPos[1]++;
                                if (super.playerPos[1] > 7)
                                    super.playerPos[1] = 0;
                            }

                        // chooseAiMove is called only after a side 1 unit has been picked, so
                        // playerPos[1] already points at a filled slot.
                        chooseAiMove();
                    } else {
                        super.playerPos[0] = -1;
                        super.playerPos[0]++;
                        while (!found)
                            if (super.frameData[0][super.playerPos[0]][0] == 1) {
                                if (!super.stageCells[0][super.frameData[0][super.playerPos[0]][1]].paused && !super.stageCells[0][super.frameData[0][super.playerPos[0]][1]].finished) {
                                    found = true;
                                } else {
                                    super.playerPos[0]++;
                                    if (super.playerPos[0] > 7)
                                        super.playerPos[0] = 0;
                                }
                            } else {
                                super.playerPos[0]++;
                                if (super.playerPos[0] > 7)
                                    super.playerPos[0] = 0;
                            }

                    }
                }
                // Clearing bossDefeated here stops the per-call branch above and lets applyDamage
                // start the next action.
                super.isBossStage = false;
                super.bossDefeated = false;
                super.isDead = false;
                return;
            }
            // Counts calls spent showing the numbers; the settle branch above runs once this
            // reaches 10.
            super.gameSpeed++;
        }
    }

    /**
     * Starts an action only once, because bossDefeated stays set until performAttack clears it, so
     * repeated calls do nothing. It marks the unit at playerPos[side] as acted. The first time
     * isBossStage is off, it draws the numbers and subtracts dialogIndex from that same unit's
     * OP_TEXT.
     */
    private void applyDamage(Graphics g) {
        int i = 0;
        int j = 0;
        byte side;
        byte otherSide;
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (!super.bossDefeated) {
            super.bossDefeated = true;
            super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].paused = true;
            if (!super.isBossStage) {
                super.isBossStage = true;
                if (super.canJump)
                    drawScore(g, super.checkpoint, super.stageCells[otherSide][super.touchPos[1]].zoneIndex, super.stageCells[otherSide][super.touchPos[1]].xPos - super.stageCells[otherSide][super.touchPos[1]].nullTimer, false);
                if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent < 3)
                    drawScore(g, super.comboTimer, super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].zoneIndex, super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].xPos - super.stageCells[otherSide][super.frameData[otherSide][super.playerPos[otherSide]][1]].nullTimer, false);
                if (super.dialogIndex > 0) {
                    // OP_TEXT is clamped at 0 and the unit is flipped when it would go negative.
                    // For example, OP_TEXT 4 minus dialogIndex 7 gives -3, which is stored as 0
                    // with flipped set. A result of exactly 0 leaves flipped unchanged.
                    super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex -= super.dialogIndex;
                    if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex < 0) {
                        super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex = 0;
                        super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].finished = true;
                    }
                    if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent < 3)
                        drawScore(g, super.dialogIndex, super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].zoneIndex, super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].xPos - super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].nullTimer, false);
                }
            }
        }
    }

    /**
     * Runs only while shotCounter is 0 and moves it to 1, so it acts once per action. Unlike
     * applyDamage, it applies dialogIndex to the acting unit at once and then zeroes dialogIndex,
     * so the amount cannot be subtracted twice. Nothing is drawn here.
     */
    private void startCounter(Graphics g) {
        int i = 0;
        int j = 0;
        byte side;
        byte otherSide;
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (super.shotCounter == 0) {
            super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].paused = true;
            super.shotCounter = 1;
            if (super.dialogIndex > 0) {
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex -= super.dialogIndex;
                super.dialogIndex = 0;
                if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex < 0) {
                    super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].charIndex = 0;
                    super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].finished = true;
                }
            }
        }
    }

    /**
     * Settles an action begun by beginSpecialAttack and waits on shotCounter 2. Each call draws
     * comboTimer, with the final flag true, when the acting unit's clipHeight is 2, and then
     * counts gameSpeed. At 10 the action is settled much as in performAttack, and shotCounter goes
     * back to 0.
     */
    private void finishCounterAttack(Graphics g) {
        int i = 0;
        int j = 0;
        byte side;
        byte otherSide;
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            otherSide = 1;
            side = 0;
        }
        if (super.shotCounter == 2) {
            // The unit drawn over, and healed below, comes from the acting side's own slots but is
            // indexed by playerPos[otherSide], not playerPos[side].
            if (super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].currentState == 2)
                drawScore(g, super.comboTimer, super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].zoneIndex, super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].xPos - super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].nullTimer, true);
            if (super.gameSpeed >= 10) {
                for (int l = 119; l < 147; l++)
                    sprites.releaseImage(l);

                sprites.clearImageCache();
                super.musicChannel = 0;
                // pendingAction is set to 4 first; the stage-end checks below may replace it with
                // 5 or 20.
                super.pendingAction = 4;
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].lastEvent = 0;
                super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].colorTiles = null;
                boolean allActed = true;
                // healing is capped at the unit's maximum
                if (super.comboTimer > 0 && super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].currentState == 2) {
                    // For example, OP_TEXT 18 with comboTimer 5 and maxHealth 20 gives 23, which
                    // is clamped to 20.
                    super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].charIndex += super.comboTimer;
                    if (super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].charIndex > super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].hitPoints)
                        super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].charIndex = super.stageCells[side][super.frameData[side][super.playerPos[otherSide]][1]].hitPoints;
                }
                super.isBossStage = false;
                super.canJump = false;
                super.gameSpeed = 0;
                super.enemyCount = 0;
                super.comboTimer = 0;
                super.isDead = false;
                for (int i1 = 0; i1 < 8; i1++)
                    if (super.frameData[side][i1][1] > -1 && !super.stageCells[side][super.frameData[side][i1][1]].paused && !super.stageCells[side][super.frameData[side][i1][1]].finished && super.stageCells[side][super.frameData[side][i1][1]].currentState < 5) {
                        allActed = false;
                        break;
                    }

                if (allActed) {
                    for (int j1 = 0; j1 < 8; j1++)
                        if (super.frameData[side][j1][1] > -1 && super.stageCells[side][super.frameData[side][j1][1]].currentState < 5)
                            super.stageCells[side][super.frameData[side][j1][1]].paused = false;

                    // Unlike performAttack, this hand-over does not raise isSpawning. goalX still
                    // grows by one when side 1 ends its round.
                    if (super.hasKey) {
                        super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                        super.goalX++;
                        super.pendingAction = 4;
                        super.hasKey = false;
                    } else {
                        super.tileCollision = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                        super.hasKey = true;
                    }
                    updateTurn();
                }
                j = 0;
                super.playerPos[side] = 0;
                boolean enemiesDefeated = true;
                for (int k1 = 0; k1 < 8; k1++)
                    if (super.frameData[1][k1][1] > -1 && !super.stageCells[1][super.frameData[1][k1][1]].finished) {
                        enemiesDefeated = false;
                        break;
                    }

                if (enemiesDefeated) {
                    super.startTime = System.currentTimeMillis();
                    long elapsed = (System.currentTimeMillis() - super.frameTime) / 1000L;
                    int minutes = (int) (elapsed / 60L);
                    int seconds = (int) (elapsed % 60L);
                    super.hitboxes[super.stageHeight][super.cameraY][2] = minutes;
                    super.hitboxes[super.stageHeight][super.cameraY][3] = seconds;
                    super.hitboxes[super.stageHeight][super.cameraY][0] = super.playerState[0];
                    super.hitboxes[super.stageHeight][super.cameraY][1] = super.playerState[1];
                    super.isJumping = true;
                    super.pendingAction = 5;
                }
                if (super.pendingAction != 5) {
                    boolean playersDefeated = true;
                    for (int l1 = 0; l1 < 8; l1++)
                        if (super.frameData[0][l1][1] > -1 && !super.stageCells[0][super.frameData[0][l1][1]].finished) {
                            playersDefeated = false;
                            break;
                        }

                    if (super.stageHeight == 1 && super.cameraY == 7 && super.goalX >= 20)
                        playersDefeated = true;
                    if (playersDefeated)
                        if (super.stageHeight == 1 && super.cameraY == 5) {
                            super.startTime = System.currentTimeMillis();
                            long elapsed = (System.currentTimeMillis() - super.frameTime) / 1000L;
                            int minutes = (int) (elapsed / 60L);
                            int seconds = (int) (elapsed % 60L);
                            super.hitboxes[super.stageHeight][super.cameraY][2] = minutes;
                            super.hitboxes[super.stageHeight][super.cameraY][3] = seconds;
                            super.hitboxes[super.stageHeight][super.cameraY][0] = super.playerState[0];
                            super.hitboxes[super.stageHeight][super.cameraY][1] = super.playerState[1];
                            super.pendingAction = 5;
                        } else {
                            super.tileBuffer = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                            super.pendingAction = 20;
                        }
                }
                // musicChannel and enemyCount are cleared again before the next unit is chosen,
                // using the same wrapping scan as in performAttack.
                if (super.pendingAction != 5 && super.pendingAction != 20) {
                    boolean found = false;
                    super.playerPos[otherSide] = -1;
                    super.musicChannel = 0;
                    super.enemyCount = 0;
                    if (super.hasKey) {
                        super.playerPos[1] = -1;
                        super.playerPos[1]++;
                        // advance to the next unit that has not acted yet, wrapping around
                        while (!found)
                            if (super.frameData[1][super.playerPos[1]][0] > 0) {
                                if (!super.stageCells[1][super.frameData[1][super.playerPos[1]][1]].paused && !super.stageCells[1][super.frameData[1][super.playerPos[1]][1]].finished) {
                                    found = true;
                                } else {
                                    super.playerPos[1]++;
                                    if (super.playerPos[1] > 7)
                                        super.playerPos[1] = 0;
                                }
                            } else {
                                super.playerPos[1]++;
                                if (super.playerPos[1] > 7)
                                    super.playerPos[1] = 0;
                            }

                        chooseAiMove();
                    } else {
                        super.playerPos[0] = -1;
                        super.playerPos[0]++;
                        while (!found)
                            if (super.frameData[0][super.playerPos[0]][0] == 1) {
                                if (!super.stageCells[0][super.frameData[0][super.playerPos[0]][1]].paused && !super.stageCells[0][super.frameData[0][super.playerPos[0]][1]].finished) {
                                    found = true;
                                } else {
                                    super.playerPos[0]++;
                                    if (super.playerPos[0] > 7)
                                        super.playerPos[0] = 0;
                                }
                            } else {
                                super.playerPos[0]++;
                                if (super.playerPos[0] > 7)
                                    super.playerPos[0] = 0;
                            }

                    }
                    // Once the new unit is chosen, pendingAction ends as 4. The exception is side
                    // 1's turn, where a value of 13 already present after chooseAiMove is kept.
                    if (super.hasKey) {
                        if (super.pendingAction != 13)
                            super.pendingAction = 4;
                    } else {
                        super.pendingAction = 4;
                    }
                }
                // shotCounter returns to 0 only after settling, which lets startCounter or
                // beginSpecialAttack begin the next action.
                super.shotCounter = 0;
                return;
            }
            super.gameSpeed++;
        }
    }

    /**
     * Begins the two-step action settled by finishCounterAttack. When no action is running
     * (shotCounter 0), it marks the acting unit as acted and sets shotCounter to 2, the value
     * finishCounterAttack waits for. No health changes happen here.
     */
    private void beginSpecialAttack(Graphics g) {
        int i = 0;
        int j = 0;
        byte side;
        byte otherSide;
        if (super.hasKey) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (super.shotCounter == 0) {
            super.stageCells[side][super.frameData[side][super.playerPos[side]][1]].paused = true;
            super.shotCounter = 2;
        }
    }

    /**
     * Draws the marker at pointer.pos with argument 0 when stageHeight is 0 and 2 for any other
     * stage. cameraY - 1 is passed as the last argument, so cameraY 1 passes 0.
     */
    public void paintTarget(Graphics g) {
        if (super.stageHeight == 0)
            sprites.drawIndexedElement(g, null, super.gameTables.level[0], super.gameTables.level[1], 5, 0, 2, super.cameraY - 1);
        else
            sprites.drawIndexedElement(g, null, super.gameTables.level[0], super.gameTables.level[1], 5, 2, 2, super.cameraY - 1);
    }

    /**
     * Draws two fixed frames, may clear showBanner for some stage and side pairs, and then draws
     * either the per-stage markers at layout.markerPositions or one full-screen banner frame. This
     * method only ever clears showBanner, so once it is false it stays false here.
     */
    public void drawMarkers(Graphics g)
    {
        // These two base frames are drawn at the origin on every call, before any stage check.
        sprites.drawIndexedElement(g, null, 0, 0, 5, 4, 0, 0);
        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
        // Stage 2 hides the banner for either side; side 0 also hides it at stage 5 and any other
        // side at stages 6 and 8. For example, side 1 at stage 6 clears showBanner and falls into
        // the marker branch below.
        if(cameraY == 2)
            isWon = false;
        if(stageHeight == 0)
        {
            if(cameraY == 5)
                isWon = false;
        } else
        if(cameraY == 6 || cameraY == 8)
            isWon = false;
        // Marker branch: an overlay frame is drawn first, then each marker takes its x and y from
        // one row of markerPositions, with the last argument picking the frame. A stage outside 1
        // to 8 draws only the overlay.
        if(!isWon)
        {
            sprites.drawIndexedElement(g, null, 0, 0, 5, 4, 0, 2);
            if(stageHeight == 0)
            {
                // For side 0, stages 1 and 2 draw two markers, 3 and 4 three, 5 and 6 three with
                // the first at markerPositions[2], and 7 and 8 four, the last at
                // markerPositions[3].
                switch(cameraY)
                {
                case 1:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    break;

                case 2:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    break;

                case 3:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 2);
                    break;

                case 4:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 2);
                    break;

                case 5:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 5);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[1][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 2);
                    break;

                case 6:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 5);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 2);
                    break;

                case 7:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 2);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;

                case 8:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 2);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;
                }
            } else
            {
                // For the other side, stages 5 to 8 read markerPositions[3], so the layout must
                // hold at least four rows whenever those stages are reached.
                switch(cameraY)
                {
                case 1:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    break;

                case 2:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    break;

                case 3:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    break;

                case 4:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    break;

                case 5:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;

                case 6:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;

                case 7:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;

                case 8:
                    sprites.drawIndexedElement(g, null, gameTables.pattern[0][0], gameTables.pattern[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[1][0], gameTables.pattern[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[2][0], gameTables.pattern[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.pattern[3][0], gameTables.pattern[3][1], 5, 7, 0, 5);
                    break;
                }
            }
        } else
        {
            // Banner branch: at most one full-screen frame, chosen by stage and side. Stage 2
            // never gets here, because it always cleared showBanner above, and neither do the
            // other combinations that clear it.
            switch(cameraY)
            {
            // Side 0 uses the same frame, index 4, for stages 1, 3 and 4; the other side uses 0
            // for stage 1 and 1 for stages 3 and 4.
            case 1:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 0);
                break;
            case 3:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 1);
                break;
            case 4:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 1);
                break;
            // Only side 1 draws at stage 5, so a side value other than 0 or 1 draws nothing here.
            case 5:
                if(stageHeight == 1)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 2);
                break;
            case 6:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 5);
                break;
            case 7:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 6);
                else
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 3);
                break;
            case 8:
                if(stageHeight == 0)
                    sprites.drawNestedElement(g, null, 0, 0, 5, 5, 6);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Draws the stage background, then every unit in units[0], then every unit in units[1],
     * keeping back-to-front order by drawing effects before each unit's own frame.
     */
    public void paintUnits(Graphics g)
    {
        // Frame data for group 13; element 7 is the offset subtracted from the second coordinate
        // when a finished unit is drawn.
        short Anim_frame[] = sprites.getElement(13, 1, 0, 0);
        sprites.cacheEnabled = false;
        // stageFrames is indexed with stage - 1, so stage must be at least 1; at stage 0 this
        // throws ArrayIndexOutOfBoundsException.
        sprites.drawNestedElement(g, null, 0, 0, 12, 0, enemySpawnTable[stageHeight][cameraY - 1]);
        sprites.cacheEnabled = true;
        // A unit in row 0 is skipped if either currentState or jumpTicks is negative.
        for(int counter = 0; counter < stageCells[0].length; counter++)
        {
            if(stageCells[0][counter].currentState <= -1 || stageCells[0][counter].jumpTicks <= -1)
                continue;
            // In phase 3 every unit takes this path and none reaches the finished or paused checks
            // below.
            if(phase == 3)
            {
                // the selected unit is skipped; the others draw the effect of their linked unit
                if(counter != playerPos[0])
                {
                    sprites.cacheEnabled = false;
                    // The effect comes from the linked unit unitLinks[0][counter][1]: intCounter
                    // 10 picks fontTiles, any other value of 8 or more picks soundTiles, and
                    // values below 8 draw no effect. The offset adds scrollX and subtracts a third
                    // of each layout.origin value; with origin (30, 60), scrollX 5, zoneIndex 100
                    // and xPos 40 the effect lands at (95, 20).
                    if(stageCells[0][frameData[0][counter][1]].intCounter == 10)
                        sprites.drawSpriteAt(g, stageCells[0][frameData[0][counter][1]].fontTiles, stageCells[0][frameData[0][counter][1]].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][frameData[0][counter][1]].xPos - gameTables.pc[1] / 3);
                    else
                    if(stageCells[0][frameData[0][counter][1]].intCounter >= 8)
                        sprites.drawSpriteAt(g, stageCells[0][frameData[0][counter][1]].soundTiles, stageCells[0][frameData[0][counter][1]].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][frameData[0][counter][1]].xPos - gameTables.pc[1] / 3);
                    sprites.cacheEnabled = true;
                    // Mirroring uses the unit's own acCount and vValue as origin and width, and
                    // both flags are cleared straight after this one draw so the next unit starts
                    // unmirrored.
                    sprites.flipped = true;
                    sprites.mirrored = true;
                    sprites.mirrorOrigin = stageCells[0][counter].acCount;
                    sprites.mirrorWidth = stageCells[0][counter].vValue;
                    sprites.drawSpriteAt(g, stageCells[0][counter].frameTiles, stageCells[0][counter].zoneIndex, stageCells[0][counter].xPos);
                    sprites.mirrored = false;
                    sprites.flipped = false;
                }
                continue;
            }
            // A finished unit is shown as a single frame from group 13 instead of its tiles,
            // lifted by Anim_frame[7] in the second coordinate.
            if(stageCells[0][counter].finished)
            {
                sprites.cacheEnabled = false;
                sprites.drawNestedElement(g, null, stageCells[0][counter].zoneIndex, stageCells[0][counter].xPos - Anim_frame[7], 13, 12, 0);
                sprites.cacheEnabled = true;
                continue;
            }
            // A paused unit draws the same effect and mirrored frame as the normal path below,
            // using its own intCounter rather than a linked unit's.
            if(stageCells[0][counter].paused)
            {
                sprites.cacheEnabled = false;
                if(stageCells[0][counter].intCounter == 10)
                    sprites.drawSpriteAt(g, stageCells[0][counter].fontTiles, stageCells[0][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][counter].xPos - gameTables.pc[1] / 3);
                else
                if(stageCells[0][counter].intCounter >= 8)
                    sprites.drawSpriteAt(g, stageCells[0][counter].soundTiles, stageCells[0][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][counter].xPos - gameTables.pc[1] / 3);
                sprites.cacheEnabled = true;
                sprites.cacheEnabled = true;
                sprites.flipped = true;
                sprites.mirrored = true;
                sprites.mirrorOrigin = stageCells[0][counter].acCount;
                sprites.mirrorWidth = stageCells[0][counter].vValue;
                sprites.drawSpriteAt(g, stageCells[0][counter].frameTiles, stageCells[0][counter].zoneIndex, stageCells[0][counter].xPos);
                sprites.mirrored = false;
                sprites.flipped = false;
                sprites.cacheEnabled = false;
                continue;
            }
            // Normal path: effect tiles first with caching off, then the unit's frame mirrored
            // around acCount and vValue.
            sprites.cacheEnabled = false;
            if(stageCells[0][counter].intCounter == 10)
                sprites.drawSpriteAt(g, stageCells[0][counter].fontTiles, stageCells[0][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][counter].xPos - gameTables.pc[1] / 3);
            else
            if(stageCells[0][counter].intCounter >= 8)
                sprites.drawSpriteAt(g, stageCells[0][counter].soundTiles, stageCells[0][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[0][counter].xPos - gameTables.pc[1] / 3);
            sprites.cacheEnabled = true;
            sprites.cacheEnabled = true;
            sprites.flipped = true;
            sprites.mirrored = true;
            sprites.mirrorOrigin = stageCells[0][counter].acCount;
            sprites.mirrorWidth = stageCells[0][counter].vValue;
            sprites.drawSpriteAt(g, stageCells[0][counter].frameTiles, stageCells[0][counter].zoneIndex, stageCells[0][counter].xPos);
            sprites.mirrored = false;
            sprites.flipped = false;
        }

        // Caching stays off for the whole second row; these units are never mirrored, and they do
        // not check jumpTicks or phase.
        sprites.cacheEnabled = false;
        for(int counter = 0; counter < stageCells[1].length; counter++)
        {
            if(stageCells[1][counter].currentState <= -1)
                continue;
            if(stageCells[1][counter].finished)
            {
                sprites.drawNestedElement(g, null, stageCells[1][counter].zoneIndex, stageCells[1][counter].xPos - Anim_frame[7], 13, 12, 0);
                continue;
            }
            if(stageCells[1][counter].paused)
            {
                // The effect choice and offset follow the same intCounter rule as row 0.
                if(stageCells[1][counter].intCounter == 10)
                    sprites.drawSpriteAt(g, stageCells[1][counter].fontTiles, stageCells[1][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[1][counter].xPos - gameTables.pc[1] / 3);
                else
                if(stageCells[1][counter].intCounter >= 8)
                    sprites.drawSpriteAt(g, stageCells[1][counter].soundTiles, stageCells[1][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[1][counter].xPos - gameTables.pc[1] / 3);
                // Row 1 frames are shifted by gameCount in the first coordinate, which row 0
                // frames are not.
                sprites.drawSpriteAt(g, stageCells[1][counter].frameTiles, stageCells[1][counter].zoneIndex + stageCells[1][counter].gameCount, stageCells[1][counter].xPos);
                continue;
            }
            if(stageCells[1][counter].intCounter == 10)
                sprites.drawSpriteAt(g, stageCells[1][counter].fontTiles, stageCells[1][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[1][counter].xPos - gameTables.pc[1] / 3);
            else
            if(stageCells[1][counter].intCounter >= 8)
                sprites.drawSpriteAt(g, stageCells[1][counter].soundTiles, stageCells[1][counter].zoneIndex + goalY - gameTables.pc[0] / 3, stageCells[1][counter].xPos - gameTables.pc[1] / 3);
            sprites.drawSpriteAt(g, stageCells[1][counter].frameTiles, stageCells[1][counter].zoneIndex + stageCells[1][counter].gameCount, stageCells[1][counter].xPos);
        }

    }

    /**
     * Writes nine 4-byte records from dayRecords[side], keyed "saberday" plus the index when side
     * is 0 and "venusday" plus the index otherwise, for example "saberday3". Each value is cast to
     * a byte, so 300 is stored as 44. R is reused, but all four bytes are overwritten before each
     * write. Unlike saveGame, nothing here catches an exception from writeBytes.
     */
    private void saveSaberVenusDays()
    {
        byte R[] = new byte[4];
        for(int counter = 0; counter < 9; counter++)
            if(stageHeight == 0)
            {
                for(int x = 0; x < 4; x++)
                    R[x] = (byte)hitboxes[stageHeight][counter][x];

                // The nested String.valueOf calls yield the index's decimal digits, so the keys
                // run "saberday0" to "saberday8".
                imageLoader.writeBytes("saberday".concat(String.valueOf(String.valueOf(counter))), R);
            } else
            {
                for(int x = 0; x < 4; x++)
                    R[x] = (byte)hitboxes[stageHeight][counter][x];

                imageLoader.writeBytes("venusday".concat(String.valueOf(String.valueOf(counter))), R);
            }

    }

    /**
     * Same layout as saveSaberVenusDays under the "saberdayAll" and "venusdayAll" keys, still
     * taken from dayRecords[side]; loadAllDays reads these keys into allDayRecords.
     */
    private void saveAllDays()
    {
        byte R[] = new byte[4];
        for(int counter = 0; counter < 9; counter++)
            if(stageHeight == 0)
            {
                for(int x = 0; x < 4; x++)
                    R[x] = (byte)hitboxes[stageHeight][counter][x];

                imageLoader.writeBytes("saberdayAll".concat(String.valueOf(String.valueOf(counter))), R);
            } else
            {
                for(int x = 0; x < 4; x++)
                    R[x] = (byte)hitboxes[stageHeight][counter][x];

                imageLoader.writeBytes("venusdayAll".concat(String.valueOf(String.valueOf(counter))), R);
            }

    }

    /**
     * Saves the whole game as several records: one record of 20 shorts per row-0 unit, then money,
     * gamedata, mapflag, gamesave1 and gamesavemap. Each live value is also copied into its saved
     * field, so the saved fields match what was written.
     */
    private void saveGame()
    {
        // Eight rows of twenty shorts, so units[0] may hold at most eight units or the loop
        // throws.
        short S[][] = new short[8][20];
        for(int counter = 0; counter < stageCells[0].length; counter++)
        {
            // Slot order in each record: 0 level, 1 timer, 2 range, 3 intCounter, 4 blastState, 5
            // nextStep, 6 zoneIndex, 7 xPos, 8 ammo, 9 slot, 10 gameCount, 11 spawnCount, 12
            // attackCounter, 13 vValue, 14 cooldown, 15 currentState, 16 limit, 17 moveIndex, 18
            // quantity, 19 points. Any reader must use the same order.
            stageCells[0][counter].depth = stageCells[0][counter].counterN;
            S[counter][0] = (short)stageCells[0][counter].depth;
            stageCells[0][counter].ahTimer = stageCells[0][counter].abValue;
            S[counter][1] = (short)stageCells[0][counter].abValue;
            stageCells[0][counter].reserveCount = stageCells[0][counter].agCount;
            S[counter][2] = (short)stageCells[0][counter].agCount;
            stageCells[0][counter].gravity = stageCells[0][counter].intCounter;
            S[counter][3] = (short)stageCells[0][counter].intCounter;
            stageCells[0][counter].exploding = stageCells[0][counter].caseIndex;
            S[counter][4] = (short)stageCells[0][counter].caseIndex;
            stageCells[0][counter].nextIndex = stageCells[0][counter].aiState;
            S[counter][5] = (short)stageCells[0][counter].aiState;
            stageCells[0][counter].aliveFlag = stageCells[0][counter].zoneIndex;
            S[counter][6] = (short)stageCells[0][counter].zoneIndex;
            stageCells[0][counter].uIndex = stageCells[0][counter].xPos;
            S[counter][7] = (short)stageCells[0][counter].xPos;
            stageCells[0][counter].byteCount = stageCells[0][counter].mIndex;
            S[counter][8] = (short)stageCells[0][counter].mIndex;
            stageCells[0][counter].index = stageCells[0][counter].nullTimer;
            S[counter][9] = (short)stageCells[0][counter].nullTimer;
            stageCells[0][counter].kIndex = stageCells[0][counter].gameCount;
            S[counter][10] = (short)stageCells[0][counter].gameCount;
            stageCells[0][counter].newCount = stageCells[0][counter].fireTimer;
            S[counter][11] = (short)stageCells[0][counter].fireTimer;
            stageCells[0][counter].afCounter = stageCells[0][counter].bFlag;
            S[counter][12] = (short)stageCells[0][counter].bFlag;
            stageCells[0][counter].forCount = stageCells[0][counter].vValue;
            S[counter][13] = (short)stageCells[0][counter].vValue;
            stageCells[0][counter].aeTimer = stageCells[0][counter].charIndex;
            S[counter][14] = (short)stageCells[0][counter].charIndex;
            stageCells[0][counter].lives = stageCells[0][counter].currentState;
            S[counter][15] = (short)stageCells[0][counter].currentState;
            stageCells[0][counter].vLimit = stageCells[0][counter].frameCount;
            S[counter][16] = (short)stageCells[0][counter].frameCount;
            stageCells[0][counter].mIndex2 = stageCells[0][counter].timer;
            S[counter][17] = (short)stageCells[0][counter].timer;
            stageCells[0][counter].qCount = stageCells[0][counter].tickCounter;
            S[counter][18] = (short)stageCells[0][counter].tickCounter;
            stageCells[0][counter].score = stageCells[0][counter].bonus;
            S[counter][19] = (short)stageCells[0][counter].bonus;
            // A failed write is ignored, and the remaining units and records are still written.
            try
            {
                imageLoader.writeShorts("soldier".concat(String.valueOf(String.valueOf(counter))), S[counter]);
            }
            catch(Exception e) { }
        }

        // Money is padded to six digits and each digit byte has 48 subtracted, so 1234 becomes
        // "001234" and then {0,0,1,2,3,4}. A value of more than six digits gives a longer array,
        // since padding only adds digits.
        String s = "";
        rotationAngle = bulletCount;
        // money is stored as six digits, one value per byte
        String s1 = String.valueOf(String.valueOf(s)).concat(String.valueOf(String.valueOf(bulletCount)));
        for(int length = s1.length(); length < 6; length++)
            s1 = "0".concat(String.valueOf(String.valueOf(s1)));

        // The string holds only ASCII digits here, so getBytes gives one byte per character.
        byte R[] = s1.getBytes();
        for(int x = 0; x < R.length; x++)
            R[x] -= 48;

        try
        {
            imageLoader.writeBytes("money", R);
        }
        catch(Exception e) { }
        // gamedata layout: 0 progress, 1 rounds, 2 stage, 3 side, 4 bonus, then inventory[0] from
        // index 5. The loop is bounded by savedInventory[0].length, which must be at most 20 to
        // fit. Unused trailing bytes stay 0.
        R = new byte[25];
        particleCount = spawnY;
        R[0] = (byte)particleCount;
        verticalSpeed = cameraX;
        R[1] = (byte)verticalSpeed;
        restTimer = cameraY;
        R[2] = (byte)restTimer;
        doorState = stageHeight;
        R[3] = (byte)stageHeight;
        livesLeft = difficulty;
        R[4] = (byte)difficulty;
        for(int counter = 0; counter < particleData[0].length; counter++)
        {
            particleData[0][counter] = hudData[0][counter];
            R[counter + 5] = (byte)hudData[0][counter];
        }

        try
        {
            imageLoader.writeBytes("gamedata", R);
        }
        catch(Exception e) { }
        // Eight bytes, so mapFlags may hold at most eight entries; each is truncated to a byte.
        R = new byte[8];
        for(int counter = 0; counter < itemFlags.length; counter++)
        {
            keyItems[counter] = itemFlags[counter];
            R[counter] = (byte)itemFlags[counter];
        }

        try
        {
            imageLoader.writeBytes("mapflag", R);
        }
        catch(Exception e) { }
        // Two-byte record with the first byte set to 1 and the second left 0, written after money,
        // gamedata and mapflag and before gamesavemap.
        R = new byte[2];
        R[0] = 1;
        try
        {
            imageLoader.writeBytes("gamesave1", R);
        }
        catch(Exception e)
        {
            int x = 0;
        }
        // Nine bytes; the loop runs over savedMapState.length, so that length must not exceed 9 or
        // mapState's length.
        R = new byte[9];
        for(int x = 0; x < weaponCounts.length; x++)
        {
            R[x] = (byte)weaponAmmo[x];
            weaponCounts[x] = weaponAmmo[x];
        }

        try
        {
            imageLoader.writeBytes("gamesavemap", R);
        }
        catch(Exception e) { }
    }

    /**
     * Loads the current side's nine day records into dayRecords[0] or dayRecords[1]. A null record
     * leaves the old values in place, while a record shorter than four bytes throws. lastDay takes
     * bytes 0 and 1 from every record whose byte 1 is positive, so the last such index wins; if
     * records 0 to 3 qualify and 4 to 8 do not, lastDay comes from record 3.
     */
    private void loadSaberVenusDays()
    {
        if(stageHeight == 0)
        {
            for(int ax = 0; ax < 9; ax++)
            {
                byte[] R = null;
                R = DeviceHelper.readBytes("saberday".concat(String.valueOf(String.valueOf(ax))));
                if(R != null)
                {
                    for(int x = 0; x < 4; x++)
                    {
                        hitboxes[0][ax][x] = R[x];
                        if(x == 1 && R[x] > 0)
                        {
                            playerState[0] = R[0];
                            playerState[1] = R[1];
                        }
                    }

                }
            }

        } else
        {
            for(int ax = 0; ax < 9; ax++)
            {
                byte[] R = null;
                R = DeviceHelper.readBytes("venusday".concat(String.valueOf(String.valueOf(ax))));
                if(R != null)
                {
                    for(int x = 0; x < 4; x++)
                    {
                        hitboxes[1][ax][x] = R[x];
                        if(x == 1 && R[x] > 0)
                        {
                            playerState[0] = R[0];
                            playerState[1] = R[1];
                        }
                    }

                }
            }

        }

    }

    /**
     * Fills allDayRecords for both sides from the "All" keys whatever the current side is,
     * skipping null records.
     */
    private void loadAllDays()
    {
        for(int ax = 0; ax < 9; ax++)
        {
            byte[] R = null;
            R = DeviceHelper.readBytes("saberdayAll".concat(String.valueOf(String.valueOf(ax))));
            if(R != null)
            {
                for(int x = 0; x < 4; x++)
                    collisionBoxes[0][ax][x] = R[x];

            }
        }

        for(int ax = 0; ax < 9; ax++)
        {
            byte[] R = null;
            R = DeviceHelper.readBytes("venusdayAll".concat(String.valueOf(String.valueOf(ax))));
            if(R != null)
            {
                for(int x = 0; x < 4; x++)
                    collisionBoxes[1][ax][x] = R[x];

            }
        }

    }

    /**
     * Writes the same target as loadAllDays, but from the per-side "saberday" and "venusday"
     * records, so for records present under both sets of keys the later of the two loads decides
     * the values.
     */
    private void loadDayCopies()
    {
        for(int ax = 0; ax < 9; ax++)
        {
            byte[] R = null;
            R = DeviceHelper.readBytes("saberday".concat(String.valueOf(String.valueOf(ax))));
            if(R != null)
            {
                for(int x = 0; x < 4; x++)
                    collisionBoxes[0][ax][x] = R[x];

            }
        }

        for(int ax = 0; ax < 9; ax++)
        {
            byte[] R = null;
            R = DeviceHelper.readBytes("venusday".concat(String.valueOf(String.valueOf(ax))));
            if(R != null)
            {
                for(int x = 0; x < 4; x++)
                    collisionBoxes[1][ax][x] = R[x];

            }
        }

    }

	/**
	 * Resets the live values to the snapshot written by loadGame, mirroring its pairs in the
	 * opposite direction; for example currentDepth takes depth, where loadGame set depth from
	 * currentDepth.
	 */
	private void copyState()
	{
		//------------------------------------------------ copy soldier props

		for( int i=0; i < stageCells[0].length; i++)
		{
			// Only row 0 of stageCells is restored, which matches the row loadGame fills.
			stageCells[0][i].counterN = stageCells[0][i].depth;
			stageCells[0][i].abValue = stageCells[0][i].ahTimer;
			stageCells[0][i].agCount = stageCells[0][i].reserveCount;
			stageCells[0][i].intCounter = stageCells[0][i].gravity;
			stageCells[0][i].caseIndex = stageCells[0][i].exploding;
			stageCells[0][i].aiState  = stageCells[0][i].nextIndex;
			stageCells[0][i].zoneIndex = stageCells[0][i].aliveFlag;
			stageCells[0][i].xPos = stageCells[0][i].uIndex;
			stageCells[0][i].mIndex = stageCells[0][i].byteCount;
			stageCells[0][i].nullTimer = stageCells[0][i].index;
			stageCells[0][i].gameCount = stageCells[0][i].kIndex;
			stageCells[0][i].fireTimer = stageCells[0][i].newCount;
			stageCells[0][i].bFlag = stageCells[0][i].afCounter;
			stageCells[0][i].vValue = stageCells[0][i].forCount;
			stageCells[0][i].charIndex = stageCells[0][i].aeTimer;
			stageCells[0][i].currentState = stageCells[0][i].lives;
			stageCells[0][i].frameCount = stageCells[0][i].vLimit;
			stageCells[0][i].timer = stageCells[0][i].mIndex2;
			stageCells[0][i].tickCounter = stageCells[0][i].qCount;
			stageCells[0][i].bonus = stageCells[0][i].score;
		}

		//---------------------------------------------------------------(money)

		bulletCount = rotationAngle;

		//------------------------------------------------------------ game data

		spawnY = particleCount;
		// spawnY has just been set from particleCount, so bulletSpeed also ends up equal to
		// particleCount.
		bulletSpeed = spawnY;
		cameraX = verticalSpeed;
		cameraY = restTimer;
		difficulty = livesLeft;

		//------------------------------------------------------------- hud data

		for( int i=0; i < particleData[0].length; i++)
			hudData[0][i] = particleData[0][i];

		// doorState holds the stageHeight value loaded from gamedata byte 3.
		stageHeight = doorState;

		//------------------------------------------------------------ map flags

		for( int i=0; i < itemFlags.length; i++)
			 itemFlags[i] = keyItems[i];

		//------------------------------------------------------------- map save

		for( int i=0; i < weaponCounts.length; i++ )
			 weaponAmmo[i] = weaponCounts[i];

	}

	/**
	 * Returns true only when the header record exists and its first byte is 1; the map-save record
	 * is still read whenever the header exists, even when the result is false.
	 */
	private boolean loadGame()
	{
		boolean flag = false;
		// Only byte 0 of this record is examined; it acts as a version or validity marker.
		byte[] saveHeader = DeviceHelper.readBytes("gamesave1");

		if( saveHeader != null )
		{

			if( saveHeader[0] == 1 )
			{
				//----------------------------------------------- soldier data

				final short soldierData[][] = new short[8][];

				for( int i = 0; i < 8; i ++ )
				{
					// Records are named soldier0 to soldier7, and each one must hold at least 20
					// shorts, read in order as indexes 0 to 19.
					soldierData[i] = imageLoader.readShorts("soldier".concat(String.valueOf(String.valueOf(i))));
					// Every value goes into both fields of its pair so that copyState can later
					// return to the loaded state.
					stageCells[0][i].depth = soldierData[i][0];
					stageCells[0][i].counterN = stageCells[0][i].depth;
					stageCells[0][i].abValue = soldierData[i][1];
					stageCells[0][i].ahTimer = stageCells[0][i].abValue;
					stageCells[0][i].agCount = soldierData[i][2];
					stageCells[0][i].reserveCount = stageCells[0][i].agCount;
					stageCells[0][i].intCounter = soldierData[i][3];
					stageCells[0][i].gravity = stageCells[0][i].intCounter;
					stageCells[0][i].caseIndex = soldierData[i][4];
					stageCells[0][i].exploding = stageCells[0][i].caseIndex;
					stageCells[0][i].aiState  = soldierData[i][5];
					stageCells[0][i].nextIndex = stageCells[0][i].aiState;
					stageCells[0][i].zoneIndex = soldierData[i][6];
					stageCells[0][i].aliveFlag = stageCells[0][i].zoneIndex;
					stageCells[0][i].xPos = soldierData[i][7];
					stageCells[0][i].uIndex = stageCells[0][i].xPos;
					stageCells[0][i].mIndex = soldierData[i][8];
					stageCells[0][i].byteCount = stageCells[0][i].mIndex;
					stageCells[0][i].nullTimer = soldierData[i][9];
					stageCells[0][i].index = stageCells[0][i].nullTimer;
					stageCells[0][i].gameCount = soldierData[i][10];
					stageCells[0][i].kIndex = stageCells[0][i].gameCount;
					stageCells[0][i].fireTimer = soldierData[i][11];
					stageCells[0][i].newCount = stageCells[0][i].fireTimer;
					stageCells[0][i].bFlag = soldierData[i][12];
					stageCells[0][i].afCounter = stageCells[0][i].bFlag;
					stageCells[0][i].vValue = soldierData[i][13];
					stageCells[0][i].forCount = stageCells[0][i].vValue;
					stageCells[0][i].charIndex = soldierData[i][14];
					stageCells[0][i].aeTimer = stageCells[0][i].charIndex;
					// 255 in the save stands for "none"
					if( soldierData[i][15] == 255 )
						stageCells[0][i].currentState = -1;
					else
						stageCells[0][i].currentState = soldierData[i][15];
					stageCells[0][i].lives = stageCells[0][i].currentState;
					stageCells[0][i].frameCount = soldierData[i][16];
					stageCells[0][i].vLimit = stageCells[0][i].frameCount;
					stageCells[0][i].timer = soldierData[i][17];
					stageCells[0][i].mIndex2 = stageCells[0][i].timer;
					stageCells[0][i].tickCounter = soldierData[i][18];
					stageCells[0][i].qCount = stageCells[0][i].tickCounter;
					stageCells[0][i].bonus = soldierData[i][19];
					stageCells[0][i].score = stageCells[0][i].bonus;
				}

				//------------------------------------------------- money

				int money = 0;
				int flagIndex = 0;
				// Each byte is one decimal digit and receives the weight 10^(5-digit); for
				// example, bytes {0,0,1,2,5,0} give 1000+200+50+0 = 1250.
				byte moneyDigits[] = DeviceHelper.readBytes("money");
				// one decimal digit per byte, most significant first
				for(int digit = 0; digit < moneyDigits.length; digit++)
				{
					int multiplier = 1;
					// When digit is 5 or more, this loop never runs and the multiplier stays 1.
					for(int power = 1; power < 6 - digit; power++)
						multiplier *= 10;

					money += moneyDigits[digit] * multiplier;
				}

				// Both fields get the same total, so copyState's bulletCount = rotationAngle
				// restores the loaded money.
				bulletCount = money;
				rotationAngle = money;

				//--------------------------------------------- game data

				byte gameData[] = DeviceHelper.readBytes("gamedata");
				// Bytes 0 to 4 are scalar values; the HUD bytes start at offset 5.
				spawnY = gameData[0];
				bulletSpeed = spawnY;
				particleCount = spawnY;
				cameraX = gameData[1];
				verticalSpeed = cameraX;
				cameraY = gameData[2];
				restTimer = cameraY;
				stageHeight = gameData[3];
				doorState = stageHeight;
				difficulty = gameData[4];
				livesLeft = difficulty;

				//-------------------------------------------------- hud

				for( int k = 0; k < particleData[0].length; k++ )
				{
					// The record must be at least 5 + particleData[0].length bytes long.
					hudData[0][k] = gameData[k+5];
					particleData[0][k] = hudData[0][k];
				}

				//-------------------------------------------- map flags

				gameData = DeviceHelper.readBytes("mapflag");
				// The loop bound comes from itemFlags, so the mapflag record must be at least that
				// long.
				for (flagIndex = 0; flagIndex < itemFlags.length; flagIndex++)
				{
					itemFlags[flagIndex] = gameData[flagIndex];
					keyItems[flagIndex] = itemFlags[flagIndex];
				}

				flag = true;
			}

			//--------------------------------------------- map save

			saveHeader = DeviceHelper.readBytes("gamesavemap");
			// The loop bound comes from the stored record, so weaponAmmo and weaponCounts must
			// each be at least as long as the saved bytes.
			for( int i = 0; i < saveHeader.length; i++ )
			{
				weaponAmmo[i] = saveHeader[i];
				weaponCounts[i] = weaponAmmo[i];
			}
		}

		return flag;
	}

	/**
	 * coinCount selects both the background frame (0 or 1) and which collisionBoxes table is
	 * shown.
	 */
	public void drawBoard(Graphics graphics)
	{
		graphics.setClip(0, 0, 240, 360);
		// Every row and number is drawn at the same x, layoutValues[1]; per-character offsets come
		// from positionTable inside drawNumber.
		short columnX = gameTables.auxData[1];
		if(coinCount == 0)
			sprites.drawNestedElement(graphics, null, 0, 0, 18, 0, 0);
		else
			sprites.drawNestedElement(graphics, null, 0, 0, 18, 1, 0);
		sprites.setClip(gameTables.auxData[1], gameTables.auxData[2], gameTables.auxData[3], gameTables.auxData[4]);
		// Rows 1 to 8 read collisionBoxes rows 1 to 8, and the label sprite uses row - 1 as its
		// index.
		for(int row = 1; row < 9; row++)
		{
			// Row y is rowStep*row + 16*row + powerUpTimer, so rows are spaced rowStep + 16 apart
			// and all shift together as powerUpTimer changes.
			sprites.drawIndexedElement(graphics, null, columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 18, 3 + coinCount, 0, row - 1);
			sprites.drawNestedElement(graphics, null, columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 18, 2, 1);
			// Slots 0, 2, 4 and 6 give each of the four columns two positionTable entries, one for
			// each character.
			drawNumber(graphics, collisionBoxes[coinCount][row][0], columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 0);
			drawNumber(graphics, collisionBoxes[coinCount][row][1], columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 2);
			drawNumber(graphics, collisionBoxes[coinCount][row][2], columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 4);
			drawNumber(graphics, collisionBoxes[coinCount][row][3], columnX, gameTables.numInstructions * row + row * 16 + powerUpTimer, 6);
			// once the last row has scrolled out at the top, restart below
			if(row == 8 && gameTables.numInstructions * row + row * 16 + gameTables.numInstructions + powerUpTimer < gameTables.auxData[2])
				powerUpTimer = gameTables.auxData[2] + gameTables.auxData[4] - 60;
		}

		// Each call moves the table up by 2 pixels; the check at row 8 wraps it.
		powerUpTimer -= 2;
		sprites.setClip(0, 0, 240, 320);
	}

	/**
	 * Right-aligns the value in two character positions: 7 becomes "-7", and the '-' (byte 45)
	 * fails the >= 48 test, so it is not drawn but still takes position slot, while 7 is drawn at
	 * slot+1.
	 */
	private void drawNumber(Graphics graphics, int value, int x, int y, int slot)
	{
		String text = "";

		text = "".concat(String.valueOf(String.valueOf(text))).concat(String.valueOf(String.valueOf(value)));
		// pad to two characters with '-'
		for(int length = text.length(); length < 2; length++)
			text = "-".concat(String.valueOf(String.valueOf(text)));

		byte digits[] = text.getBytes();
		for(int i = 0; i < digits.length; i++)
			if(digits[i] >= 48)
			{
				// Subtracting 48, the ASCII code of '0', turns the character into the digit index
				// for the sprite frame.
				digits[i] -= 48;
				sprites.drawIndexedElement(graphics, null, gameTables.offsetData[i + slot][0] + x, gameTables.offsetData[i + slot][1] + y, 8, 4, 0, digits[i]);
			}
	}

    /*
     * Extends MainGame. The fields that this method assigns but does not declare, such as
     * pendingAction, goalY, playerCount, isDead, mapFrame and listScroll, must be inherited from the
     * superclass, because fields from the GameConstants interface could not be assigned. This class
     * adds only the two fields below.
     */
    int[] extraValues;

    /**
     * Called with the Graphics for the current frame, and its only result is what ends up on g
     * plus the shared state it changes. pendingAction values 0 to 2 go through the switch and
     * values 3 to 21 go through the if chain below it. Any value with no branch, such as 14, a
     * negative number or anything above 21, leaves only the black fill. Every branch returns on
     * its own, so a single screen is drawn per call.
     */
    public void drawScreen(Graphics g) {
        // Looked up once per frame, before any branch runs. Only its entry at index 7 is read
        // later: it is subtracted from a cell's posX when an active, dead cell's group 13 element
        // is drawn in views 4 and 13. The lookup happens on every screen, so the returned array
        // must hold at least eight entries even when it is not used.
        short[] elementInfo = sprites.getElement(13, 1, 0, 0);
        // The clip on g is widened to the full area before the black fill, because a clip left
        // over from earlier drawing would otherwise limit the fill and leave parts of the old
        // image on screen.
        g.setClip(0, 0, 240, 360);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 360);
        // Every screen starts with caching off. Branches switch cacheEnabled on only around
        // particular sprite draws and normally switch it back, so a draw added anywhere gets
        // whatever value the previous statement left.
        sprites.cacheEnabled = false;
        // Each case returns, so the if chain below is reached only for values 3 and up. Case 2 and
        // pendingAction 3, 6, 17 and 18 all repeat the same layered map block, so any change to
        // the map layout has to be made in all five places.
        switch (pendingAction) {
            case 0:
                // The base layer goes down first and the frame chosen by titleFrame goes on top of
                // it. Swapping the two calls would hide the animated frame under the base.
                sprites.drawNestedElement(g, null, 0, 0, 3, 0, 0);
                sprites.drawNestedElement(g, null, 0, 0, 3, 1, stageWidth);
                return;

            case 1:
                // A single full-screen element whose variant is side, so side 0 and side 1 each
                // have their own version.
                sprites.drawNestedElement(g, null, 0, 0, 4, stageHeight, 0);
                return;

            case 2:
                // Map layers are drawn back to front. Elements 4 and 5 form the base, the nested
                // element chosen by mapFrame animates over them, and elements 2 and 3 come last so
                // they overlap the animation. Side 0 takes its pieces from variant 0 and its
                // animation from variant side + 1, which is 1. Side 1 takes them from variants 2
                // and 3.
                if (stageHeight == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                    sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                    sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
                }
                // Each side adds one element of its own, index 18 for side 0 and 17 for side 1,
                // before the shared elements 9 and 16.
                if (stageHeight == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
                }
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
                // Draws one element for each mapMarkers entry that is exactly 1. Any other value,
                // including 2 or -1, draws nothing. The entry's index i is also the sub-element
                // index, so the array must not be longer than the number of sub-elements in row 5.
                for (int i = 0; i < this.itemFlags.length; i++) {
                    if (this.itemFlags[i] == 1)
                        if (stageHeight == 0) {
                            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                        } else {
                            sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                        }
                }
                // The bottom bar is drawn before the stage marker so the marker stays visible over
                // it. The marker position comes from entries 1 and 2 of posTable[side][stage];
                // entry 0 is not read here.
                drawBottomBar(g);
                sprites.drawSpriteAt(g, stageTiles, this.gameTables.programData[stageHeight][cameraY][1], this.gameTables.programData[stageHeight][cameraY][2]);
                // The markers and the stage token are drawn only while stageStatus[stage] is 0.
                // The token's sub-element is stage - 1, so stage 3 draws sub-element 2 and the
                // lowest workable stage is 1. Unlike the map layers, the token is moved by
                // offsetTable[6] instead of being drawn at the origin.
                if (this.weaponAmmo[cameraY] == 0) {
                    drawMarkers(g);
                    if (stageHeight == 0) {
                        sprites.drawIndexedElement(g, null, this.gameTables.pattern[6][0], this.gameTables.pattern[6][1], 5, 0, 2, cameraY - 1);
                    } else {
                        sprites.drawIndexedElement(g, null, this.gameTables.pattern[6][0], this.gameTables.pattern[6][1], 5, 2, 2, cameraY - 1);
                    }
                }
                return;
        }
        // Dialog over the map. The map block is repeated; then, for each side and stage, a pair of
        // elements from groups 7 and 6 is chosen by dialogLine. The text always comes from group
        // 16 + side, row stage - 1, column dialogLine. For side 0, stage 4 and dialogLine 1, the
        // pair is (7, 2, 1) and (6, 1, 0); from dialogLine 2 on it becomes (7, 0, 0) and (6, 0,
        // 0).
        if (pendingAction == 3) {
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.itemFlags.length; i++) {
                if (this.itemFlags[i] == 1)
                    if (stageHeight == 0) {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                    } else {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                    }
            }
            // The bottom bar goes on before the dialog, so the dialog pair and text overlap it.
            drawBottomBar(g);
            if (stageHeight == 0) {
                // On side 0, stages 1 to 3 and stage 5 use the default pair in the else branch.
                // Stages 4, 6, 7 and 8 choose a pair per line. A stage of 9 or more also passes
                // this test but matches none of the inner cases, so no dialog is drawn at all.
                if (cameraY >= 4 && cameraY != 5) {
                    if (cameraY == 4) {
                        if (weaponIndex < 2) {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 2, 1);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                        } else {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                        }
                        sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                    } else if (cameraY == 6) {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                        sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                        sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                    } else if (cameraY == 7) {
                        if (weaponIndex >= 3 && weaponIndex != 4) {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 1, 1);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                        } else {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                        }
                        sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                    } else if (cameraY == 8) {
                        if (weaponIndex < 2 || weaponIndex == 4 || weaponIndex == 5 || weaponIndex == 6 || weaponIndex == 8 || weaponIndex == 9 || weaponIndex == 11 || weaponIndex == 13) {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                        } else {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 1, 1);
                            sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                        }
                        sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                    }
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
                }
            } else if (cameraY < 3 || cameraY == 7) {
                // On side 1, stages 1, 2 and 7 always use (7, 1, 0) and (6, 1, 0). As on side 0, a
                // stage above 8 matches no case and draws no dialog.
                sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 5) {
                if (weaponIndex != 1 && weaponIndex != 4) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 2, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 3) {
                sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 4) {
                if (weaponIndex < 1) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 3, 1);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 6) {
                if (weaponIndex != 2 && weaponIndex != 5) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 2, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            } else if (cameraY == 8) {
                if (weaponIndex == 0 || weaponIndex == 3 || weaponIndex == 5 || weaponIndex == 6 || weaponIndex == 8 || weaponIndex == 9 || weaponIndex == 11 || weaponIndex == 13) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 0, 1);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, cameraY - 1, weaponIndex);
            }
        } else if (pendingAction == 4) {
            // Animated battle view. While hasKey is set, playerCount is forced to 3 on every
            // frame. The HUD further down therefore always takes its resolution branch, and the
            // value stays in the shared field after the frame.
            if (hasKey) {
                enemyCount = 3;
            }
            sprites.cacheEnabled = false;
            // The background comes from stageBackgrounds[side][stage - 1], so stage must be at
            // least 1 and within that row.
            sprites.drawNestedElement(g, null, 0, 0, 12, 0, enemySpawnTable[stageHeight][cameraY - 1]);
            // The cursor under the selected side 0 cell appears only while playerCount is below 3
            // and hasKey is off. It sits 5 below the stored position.
            if (this.enemyCount < 3 && !this.hasKey)
                sprites.drawSpriteAt(g, spriteData, this.gameTables.loopData[0][this.playerPos[0]][0], this.gameTables.loopData[0][this.playerPos[0]][1] + 5);
            sprites.cacheEnabled = true;
            // Goes through side 0 cells in formation order. A slot is drawn only when
            // formation[0][i][0] is above 0, and formation[0][i][1] is its index into
            // stageCells[0]. A slot with a count of 0 or less is skipped entirely, and its
            // animation counters do not advance.
            for (int i = 0; i < this.frameData[0].length; i++) {
                if (this.frameData[0][i][0] > 0) {
                    // goalY is a shared field, reset for each cell so one cell's bounce never
                    // carries into the next. While flashState[0] is 1, flashState[1] flips every
                    // frame and flashState[2] counts the returns. Starting from {1, 0, 0}, the
                    // offsets are -5, +5, -5. On the fourth frame flashState[2] reaches 2, all
                    // three entries are cleared and goalY is left at 0.
                    goalY = 0;
                    if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[0] == 1) {
                        if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] == 0) {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 1;
                            goalY -= 5;
                        } else {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] = this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] + 1;
                            goalY += 5;
                        }
                        if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] >= 2) {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[0] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 0;
                            goalY = 0;
                        }
                    }
                    // Active cells run a blink cycle driven by blinkTimer and toggled. A cell that
                    // is not toggled is drawn, and its timer counts down from 2. When the timer
                    // reaches 0 the cell becomes toggled and is hidden for three frames, after
                    // which hitCount goes up by one. Starting with timer 0, the cell is visible on
                    // frames 1, 5, 6 and 7. On frame 10 hitCount reaches 2 and dead is set, and
                    // from then on the fixed group 13 element replaces the cell.
                    if (this.stageCells[0][this.frameData[0][i][1]].finished) {
                        if (this.stageCells[0][this.frameData[0][i][1]].ready) {
                            sprites.cacheEnabled = false;
                            sprites.mirrored = false;
                            // A dead cell takes its first coordinate from the positions table by
                            // slot, not from posY, and its second coordinate is lifted by
                            // elementInfo[7]. Mirroring is switched off first so flags left by
                            // earlier cells do not apply.
                            sprites.drawNestedElement(g, null, this.gameTables.loopData[0][i][0], this.stageCells[0][this.frameData[0][i][1]].xPos - elementInfo[7], 13, 12, 0);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].hasInput) {
                            if (this.stageCells[0][this.frameData[0][i][1]].doCount == 0) {
                                this.stageCells[0][this.frameData[0][i][1]].doCount = 2;
                                this.stageCells[0][this.frameData[0][i][1]].hasInput = false;
                                this.stageCells[0][this.frameData[0][i][1]].hitCount += 1;
                                if (this.stageCells[0][this.frameData[0][i][1]].hitCount >= 2)
                                    this.stageCells[0][this.frameData[0][i][1]].ready = true;
                            } else {
                                this.stageCells[0][this.frameData[0][i][1]].doCount -= 1;
                            }
                        } else {
                            if (this.stageCells[0][this.frameData[0][i][1]].doCount == 0) {
                                this.stageCells[0][this.frameData[0][i][1]].doCount = 2;
                                this.stageCells[0][this.frameData[0][i][1]].hasInput = true;
                            } else {
                                this.stageCells[0][this.frameData[0][i][1]].doCount -= 1;
                            }
                            // Cells of kind 10 get bodySprite underneath, and kinds 8, 9 and 11 or
                            // higher get altSprite. Kinds below 8 get no underlay. The underlay is
                            // pulled back by a third of spriteSize in both coordinates; with
                            // spriteSize {30, 24} it sits 10 and 8 units before the weapon sprite.
                            if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            // The weapon sprite is cached and mirrored about the cell's own origin
                            // and width. Both flags are cleared right after, because the next slot
                            // may be a dead or hidden cell that expects them off.
                            sprites.cacheEnabled = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                            sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                            sprites.mirrored = false;
                            sprites.cacheEnabled = false;
                        }
                    } else if (this.stageCells[0][this.frameData[0][i][1]].paused && this.stageCells[0][this.frameData[0][i][1]].currentState < 5) {
                        // Engaged cells with state below 5 draw like idle cells but flipped as
                        // well. They then add element 5 of row 8 above the cell, a third of its
                        // height up. Each effects slot holding 0 or more adds overlay k, and -1
                        // means no overlay. Only the first six slots are read, so effects needs at
                        // least six entries.
                        if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.cacheEnabled = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                        sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        sprites.cacheEnabled = false;
                        sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[0][this.frameData[0][i][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    } else if (i != this.playerPos[0] || this.hasKey || this.bossHealth > 0 || (this.enemyCount < 3 && this.frameData[0][i][0] > 0)) {
                        // The outer test already requires formation[0][i][0] > 0, so the last term
                        // here reduces to playerCount < 3. The selected slot playerPos[0] is
                        // therefore skipped only when hasKey is off, bossHealth is 0 or less and
                        // playerCount is 3 or more. In that case the cell is left to the attack
                        // drawing further down.
                        if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.cacheEnabled = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                        sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[0][this.frameData[0][i][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // The side 1 loop follows the side 0 loop with three differences. Nothing is mirrored
            // or flipped. The underlay moves forward by spriteSize[0] / 8 instead of back by a
            // third. The weapon sprite is shifted by the cell's offsetY. A dead side 1 cell also
            // uses its own posY instead of a positions table entry.
            sprites.cacheEnabled = false;
            for (int j = 0; j < this.frameData[1].length; j++) {
                if (this.frameData[1][j][0] > 0) {
                    goalY = 0;
                    if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[0] == 1) {
                        if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] == 0) {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 1;
                            goalY -= 5;
                        } else {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] = this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] + 1;
                            goalY += 5;
                        }
                        if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] >= 2) {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[0] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 0;
                            goalY = 0;
                        }
                    }
                    if (this.stageCells[1][this.frameData[1][j][1]].finished) {
                        if (this.stageCells[1][this.frameData[1][j][1]].ready) {
                            sprites.cacheEnabled = false;
                            sprites.drawNestedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex, this.stageCells[1][this.frameData[1][j][1]].xPos - elementInfo[7], 13, 12, 0);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].hasInput) {
                            if (this.stageCells[1][this.frameData[1][j][1]].doCount == 0) {
                                this.stageCells[1][this.frameData[1][j][1]].doCount = 2;
                                this.stageCells[1][this.frameData[1][j][1]].hasInput = false;
                                this.stageCells[1][this.frameData[1][j][1]].hitCount += 1;
                                if (this.stageCells[1][this.frameData[1][j][1]].hitCount >= 2)
                                    this.stageCells[1][this.frameData[1][j][1]].ready = true;
                            } else {
                                this.stageCells[1][this.frameData[1][j][1]].doCount -= 1;
                            }
                        } else {
                            if (this.stageCells[1][this.frameData[1][j][1]].doCount == 0) {
                                this.stageCells[1][this.frameData[1][j][1]].doCount = 2;
                                this.stageCells[1][this.frameData[1][j][1]].hasInput = true;
                            } else {
                                this.stageCells[1][this.frameData[1][j][1]].doCount -= 1;
                            }
                            if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            // The side 1 weapon is drawn after caching was switched off before the
                            // loop, so these sprites are never cached or mirrored.
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        }
                    } else if (this.stageCells[1][this.frameData[1][j][1]].paused && this.stageCells[1][this.frameData[1][j][1]].currentState < 5) {
                        if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[1][this.frameData[1][j][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    } else if (j != this.playerPos[1] || !this.hasKey || (this.bossHealth > 0 && this.frameData[1][j][0] > 0)) {
                        // The selected side 1 slot is hidden only when hasKey is on and bossHealth
                        // is 0 or less. With hasKey off, every occupied side 1 cell is drawn,
                        // including the selected one.
                        if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[1][this.frameData[1][j][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // HUD over the selected cell, chosen by playerCount. With playerCount 0 it appears
            // only after effectAnim has finished, so it never overlaps that animation.
            if (this.enemyCount == 0) {
                if (SpriteSheet.isFinished(this.tileCollision)) {
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 0, 0);
                    // barWidth is stored in the shared tables as one tenth of the full bar width
                    // barSizes[6], and the lost width drops in whole tenths of hp. For example,
                    // with barSizes[6] = 50 and hp 73, barWidth is 5 and (100 - 73) / 10 is 2, so
                    // the lost width is 10 and the clip shows 40 of the 50. Because the division
                    // truncates, any hp from 91 to 100 shows a full bar.
                    this.gameTables.barWidth = this.gameTables.program[6] / 10;
                    int j = (100 - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].charIndex) / 10 * this.gameTables.barWidth;
                    // The fill element is clipped to the remaining width, and then the clip is
                    // reset so the cap and the digits are drawn whole. The frame (6, 0, 0) goes
                    // under the fill and the cap (6, 0, 1) over it.
                    sprites.setClip(this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, this.gameTables.program[6] - j, this.gameTables.program[7]);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 1, 0);
                    sprites.setClip(0, 0, 240, 320);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 0, 1);
                    // Both number helpers get the same anchor as the bar: the selected cell's
                    // position moved 5 back and lifted by the cell's height.
                    drawTwoDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].intCounter, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer);
                    drawThreeDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].charIndex, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer);
                }
            } else if (this.enemyCount == 1) {
                // With playerCount 1, a three-part panel is added beside the selected side 0 cell,
                // placed width + 5 past it and pulled back by hudOffset. The sub-element index is
                // bossHealth + 4, so bossHealth 1 shows sub-element 5. The nested variant is state
                // - 1, which requires state to be at least 1. The HP bar and numbers follow as for
                // playerCount 0, but without waiting for effectAnim.
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] + this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].vValue + 5 - this.gameTables.mode[0], this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer - this.gameTables.mode[1], 13, 3, 0, 0);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] + this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].vValue + 5 - this.gameTables.mode[0], this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer - this.gameTables.mode[1], 13, 3, 0, this.bossHealth + 4);
                sprites.drawNestedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] + this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].vValue + 5 - this.gameTables.mode[0], this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer - this.gameTables.mode[1], 13, 5, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].currentState - 1);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 0, 0);
                this.gameTables.barWidth = this.gameTables.program[6] / 10;
                int j = (100 - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].charIndex) / 10 * this.gameTables.barWidth;
                sprites.setClip(this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, this.gameTables.program[6] - j, this.gameTables.program[7]);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 1, 0);
                sprites.setClip(0, 0, 240, 320);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer, 13, 6, 0, 1);
                drawTwoDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].intCounter, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer);
                drawThreeDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].charIndex, this.gameTables.loopData[0][this.playerPos[0]][0] - 5, this.gameTables.loopData[0][this.playerPos[0]][1] - this.stageCells[0][this.frameData[0][this.playerPos[0]][1]].nullTimer);
            } else if (this.enemyCount == 2) {
                // With playerCount 2 the HUD moves to the selected side 1 cell. The selector
                // sprite sits half of offsets[0] along and offsets[1] above the cell, and the bar
                // uses that cell's hp.
                sprites.drawSpriteAt(g, mapData, this.gameTables.loopData[1][this.playerPos[1]][0] + this.gameTables.assignA[0] / 2, this.gameTables.loopData[1][this.playerPos[1]][1] - this.gameTables.assignA[1]);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[1][this.playerPos[1]][0], this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer, 13, 6, 0, 0);
                this.gameTables.barWidth = this.gameTables.program[6] / 10;
                int j = (100 - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].charIndex) / 10 * this.gameTables.barWidth;
                sprites.setClip(this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer, this.gameTables.program[6] - j, this.gameTables.program[7]);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer, 13, 6, 1, 0);
                sprites.setClip(0, 0, 240, 320);
                sprites.drawIndexedElement(g, null, this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer, 13, 6, 0, 1);
                drawTwoDigits(g, this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].intCounter, this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer);
                drawThreeDigits(g, this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].charIndex, this.gameTables.loopData[1][this.playerPos[1]][0] - 5, this.gameTables.loopData[1][this.playerPos[1]][1] - this.stageCells[1][this.frameData[1][this.playerPos[1]][1]].nullTimer);
            } else if (this.enemyCount == 3) {
                // playerCount 3 resolves the attack. j is the attacking side and k the defending
                // side: with hasKey, side 1 attacks side 0; otherwise side 0 attacks side 1. Each
                // cell named below is stageCells[side][formation[side][playerPos[side]][1]].
                int j, k;
                if (this.hasKey) {
                    j = 1;
                    k = 0;
                } else {
                    j = 0;
                    k = 1;
                }
                // With bossHealth 0 the attack plays in phases over several frames. chargeSprite
                // runs on the attacker until it finishes, then targetSprite runs on the defender.
                // Once both have finished, the attacker's update() and paintHeroAnimation take
                // over on every frame.
                if (this.bossHealth == 0) {
                    if (SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap)) {
                        if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles)) {
                            // Caching is enabled only when side 0 attacks. The target sprite sits
                            // half the defender's width past its posY, on the side chosen by
                            // hasKey.
                            if (!this.hasKey)
                                sprites.cacheEnabled = true;
                            if (this.hasKey) {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 2, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                            } else {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 2, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                            }
                            // centerX and caching are cleared after the target draw so they do not
                            // affect the next sprite.
                            sprites.centerX = 0;
                            sprites.cacheEnabled = false;
                            // l is taken from the target animation and its entry 6. A value of 1
                            // or more triggers the hit, and a value of 0 or more already lets most
                            // projectiles appear.
                            int l = sprites.getFrameOffset(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].spriteTiles[6]);
                            if (l >= 1) {
                                // isDead gates the damage. drawGameBoard and the canJump check run
                                // only while isDead is false, and isDead is set further down on
                                // the same frame. As a result drawGameBoard runs only on the first
                                // frame that reaches l >= 1, until isDead is cleared again. The
                                // score numbers still draw on the later frames.
                                if (!this.isDead) {
                                    this.canJump = false;
                                    // canJump is worked out on the damage frame. When the
                                    // attacker's state is 4 and the defender stands in slots 0 to
                                    // 3, the slot four places on is also struck, provided its
                                    // count is exactly 1 and it is not active. For a defender in
                                    // slot 2 that is slot 6. Its side and cell are stored in
                                    // touchPos, and its bounce is started through flashState[0].
                                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 4 && this.playerPos[k] < 4) {
                                        if (this.frameData[k][this.playerPos[k] + 4][0] == 1 && !this.stageCells[k][this.frameData[k][this.playerPos[k] + 4][1]].finished) {
                                            this.canJump = true;
                                            this.touchPos[0] = k;
                                            this.touchPos[1] = this.frameData[k][this.playerPos[k] + 4][1];
                                            this.stageCells[this.touchPos[0]][this.touchPos[1]].tryCounts[0] = 1;
                                        }
                                    }
                                    // The last argument to drawGameBoard is 1 for any weaponType
                                    // above 0 and 0 otherwise. The attacker's side and cell index
                                    // come first, then the defender's.
                                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent > 0) {
                                        computeDamage(j, this.frameData[j][this.playerPos[j]][1], k, this.frameData[k][this.playerPos[k]][1], 1);
                                    } else {
                                        computeDamage(j, this.frameData[j][this.playerPos[j]][1], k, this.frameData[k][this.playerPos[k]][1], 0);
                                    }
                                }
                                // A defender in state 5 passes bonusY to its occupied neighbours:
                                // left and right within its group of four, and the slot four away
                                // in the other group. With hp 80, attack 12 and bonusX 40, each
                                // neighbour gets (80 * 12 + 40) / 80 = 12. This runs on every
                                // frame with l of 1 or more, not only the damage frame, so it
                                // follows the defender's current hp.
                                if (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].currentState == 5) {
                                    if (this.playerPos[k] < 4) {
                                        // The bounds keep neighbours inside slots 0 to 3: slot 0
                                        // has no left neighbour and slot 3 no right one.
                                        if (this.playerPos[k] > 0) if (this.frameData[k][this.playerPos[k] - 1][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] - 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                        if (this.playerPos[k] < 3) if (this.frameData[k][this.playerPos[k] + 1][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] + 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                        if (this.frameData[k][this.playerPos[k] + 4][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] + 4][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                    } else {
                                        // Slots 4 to 7 follow the same rule: slot 4 has no left
                                        // neighbour and slot 7 no right one. Slot minus 4 is
                                        // always in range for these slots.
                                        if (this.playerPos[k] > 4) if (this.frameData[k][this.playerPos[k] - 1][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] - 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                        if (this.playerPos[k] < 7) if (this.frameData[k][this.playerPos[k] + 1][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] + 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                        if (this.frameData[k][this.playerPos[k] - 4][0] > 0)
                                            this.stageCells[k][this.frameData[k][this.playerPos[k] - 4][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed) / 80;
                                    }
                                }
                                // A defender in state 6 that is not active sets messageId from
                                // comboTimer and its level. For example, comboTimer 45 and level 4
                                // give 45 * 4 / 30 = 6.
                                if (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].currentState == 6 &&
                                        !this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].finished) {
                                    this.dialogIndex = this.comboTimer * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].bFlag / 30;
                                }
                                this.isDead = true;
                                // The comboTimer number is drawn over the defender only when
                                // weaponType is below 3. When canJump holds, score is also drawn
                                // over the second struck cell.
                                if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent < 3)
                                    drawScore(g, this.comboTimer, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].nullTimer, false);
                                if (this.canJump)
                                    drawScore(g, this.checkpoint, this.stageCells[k][this.touchPos[1]].zoneIndex, this.stageCells[k][this.touchPos[1]].xPos - this.stageCells[k][this.touchPos[1]].nullTimer, false);
                            }
                            // When the projectile appears depends on state. For any state other
                            // than 4 it is drawn from l of 0 on; for state 4, only from l of 1.
                            // With weaponType 1, group 13's element 10 is drawn above the defender
                            // first.
                            if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState != 4) {
                                if (l >= 0) {
                                    sprites.cacheEnabled = false;
                                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent == 1)
                                        sprites.drawNestedElement(g, null, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].nullTimer, 13, 10, 0);
                                    // For state 1 attacks from side 0, the projectile is cached
                                    // and placed relative to the defender's posY minus its width.
                                    // weaponType 2 goes 15 further back; other types go 23 forward
                                    // and 8 up in the second coordinate. With posY 150 and width
                                    // 40 that gives 95 for type 2 and 133 otherwise.
                                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 1) if (!this.hasKey) {
                                        sprites.cacheEnabled = true;
                                        if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent == 2) {
                                            sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue - 15, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                        } else {
                                            sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue + 23, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos - 8);
                                        }
                                    } else if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent == 2) {
                                        // Other states, and side 1 attacks in state 1, use posY -
                                        // width + 10 for weaponType 2 and the defender's plain
                                        // position for every other type.
                                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue + 10, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                    } else {
                                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                    }
                                    sprites.cacheEnabled = false;
                                }
                            } else if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 4) if (l >= 1) {
                                // State 4 waits until l reaches 1. It then places the projectile a
                                // third of the defender's width past posY, on the side set by
                                // hasKey, and caches it only for side 0 attacks.
                                sprites.cacheEnabled = false;
                                if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent == 1)
                                    sprites.drawNestedElement(g, null, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].nullTimer, 13, 10, 0);
                                if (!this.hasKey) {
                                    sprites.cacheEnabled = true;
                                    sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 3, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                } else {
                                    sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex - this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 3, this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos);
                                }
                                sprites.cacheEnabled = false;
                            }
                        } else {
                            // With both attack sprites finished, the attacker advances through
                            // update() on every frame and paintHeroAnimation draws it.
                            this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].clearCounters();
                            applyDamage(g);
                        }
                    } else {
                        // Until chargeSprite finishes, it is drawn at the attacker's own position.
                        // centerX and caching are reset afterwards, as in the target phase.
                        if (!this.hasKey)
                            sprites.cacheEnabled = true;
                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos);
                        sprites.centerX = 0;
                        sprites.cacheEnabled = false;
                    }
                } else if (this.bossHealth == 1) {
                    // bossHealth 1 only raises effects[2] on the attacker and leaves the drawing
                    // to paintHeroAnimation.
                    this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].slotValues[2] = 1;
                    applyDamage(g);
                } else if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles)) {
                    // Any other bossHealth (2 and up, or below 0) first plays projectileSprite on
                    // the attacker. When it finishes, the attacker's state decides what spreads
                    // across its own side.
                    sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex,
                            this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos);
                } else {
                    if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 1) {
                        // r = (attack + bonusZ) * hp / 100, raised to 1 when it truncates to 0 so
                        // a weak cell still has an effect. For example, attack 20, bonusZ 5 and hp
                        // 60 give 15, while attack 1, bonusZ 0 and hp 50 give 0, which becomes 1.
                        // A negative r is kept as it is.
                        int r = (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].caseIndex + this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneTimer) * this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].charIndex / 100;
                        if (r == 0)
                            r = 1;
                        // The attacker and each qualifying neighbour get effects[1] set and
                        // damageAmount set to r. A neighbour qualifies when it is occupied, its
                        // state is above 0 and it is not active.
                        this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].slotValues[1] = 1;
                        this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].energy = r;
                        // The slot four on exists only for slots 0 to 3, which is what the <= 7
                        // test allows.
                        if (this.playerPos[j] + 4 <= 7) if (
                                this.frameData[j][this.playerPos[j] + 4][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].energy = r;
                        }
                        // Right-hand neighbours: this test covers slots 0 to 2, and the next one
                        // covers slots 3 to 6.
                        if (this.playerPos[j] < 4 && this.playerPos[j] + 1 < 4 &&
                                this.frameData[j][this.playerPos[j] + 1][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].energy = r;
                        }
                        if (this.playerPos[j] > 2 && this.playerPos[j] + 1 < 8 &&
                                this.frameData[j][this.playerPos[j] + 1][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 1][1]].energy = r;
                        }
                        // Left-hand neighbours: this test covers slots 1 to 3, and the next one
                        // covers slots 5 to 7.
                        if (this.playerPos[j] - 1 >= 0 && this.playerPos[j] < 4) if (
                                this.frameData[j][this.playerPos[j] - 1][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].energy = r;
                        }
                        if (this.playerPos[j] - 1 >= 4 && this.playerPos[j] > 3) if (
                                this.frameData[j][this.playerPos[j] - 1][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 1][1]].energy = r;
                        }
                        // The slot four back is reached only when playerPos - 4 is above 0, which
                        // means slots 5 to 7.
                        if (this.playerPos[j] - 4 > 0 && this.frameData[j][this.playerPos[j] - 4][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] - 4][1]].currentState > 0 && !this.stageCells[j][this.frameData[j][this.playerPos[j] - 4][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 4][1]].slotValues[1] = 1;
                            this.stageCells[j][this.frameData[j][this.playerPos[j] - 4][1]].energy = r;
                        }
                    } else if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 4) {
                        // State 4 sets effects[0] on the attacker and on the slot four on. Unlike
                        // the state 1 case, that cell must be active, as well as occupied with a
                        // state above 0.
                        this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].slotValues[0] = 1;
                        if (this.playerPos[j] + 4 <= 7) if (
                                this.frameData[j][this.playerPos[j] + 4][0] > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].currentState > 0 && this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].finished) {
                            this.stageCells[j][this.frameData[j][this.playerPos[j] + 4][1]].slotValues[0] = 1;
                        }
                    }
                    // paintHeroAnimation runs on every frame once the projectile has finished,
                    // whatever the state.
                    applyDamage(g);
                }
            }
            // effectAnim is drawn over everything in this view until it finishes. performAttack
            // runs last on every frame, after all the state above has been updated.
            if (!SpriteSheet.isFinished(tileCollision)) {
                sprites.drawSprite(g, tileCollision);
            }
            performAttack(g);
            return;
        }
        if (pendingAction == 5) {
            // Unit view, with group 15's first element drawn over the units.
            paintUnits(g);
            sprites.drawNestedElement(g, null, 0, 0, 15, 0, 0);
            return;
        }
        if (pendingAction == 6) {
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                // mapFrame is clamped to 3, and the clamped value is kept in the shared field, so
                // on this screen the animation stops on frame 3; for example, mapFrame 5 becomes
                // 3. The clamp comes before the nested draw so a variant above 3 is never
                // requested.
                if (cameraX >= 4)
                    cameraX = 3;
                sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                if (cameraX >= 4)
                    cameraX = 3;
                sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.itemFlags.length; i++) {
                if (this.itemFlags[i] == 1)
                    if (stageHeight == 0) {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                    } else {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                    }
            }
            drawBottomBar(g);
            // After the map come a panel, the icon at iconPos chosen by iconIndex, and the stage
            // token at tokenPos for stage - 1. drawTimer runs last, so the timer is on top.
            sprites.drawNestedElement(g, null, 0, 0, 5, 10, 1);
            sprites.drawIndexedElement(g, null, this.gameTables.scope[0], this.gameTables.scope[1], 11, 2, 0, bulletSpeed);
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, this.gameTables.self[0], this.gameTables.self[1], 5, 0, 2, cameraY - 1);
            } else {
                sprites.drawIndexedElement(g, null, this.gameTables.self[0], this.gameTables.self[1], 5, 2, 2, cameraY - 1);
            }
            drawTimer(g);
            return;
        }
        if (pendingAction == 7) {
            // Detail screen from group 8: a base, the stage picture for side + 1 and stage, the
            // sub-element chosen by invincibleTimer, the item detail for brightness, and a top
            // layer (8, 0, 3) over all of it.
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, invincibleTimer);
            drawItemDetail(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 3);
            return;
        }
        if (pendingAction == 8) {
            // Same layout as pendingAction 7, but taken from group 9 and using drawPieceStats for
            // brightness. The stage picture still comes from group 8.
            sprites.drawNestedElement(g, null, 0, 0, 9, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 9, 0, 1, invincibleTimer);
            drawPieceStats(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 9, 0, 3);
            // A positive reloadTimer adds a second layer: drawItemSummary, a sub-element chosen by
            // heroX and a group 9 row 3 element chosen by invincibleTimer. A reloadTimer of zero
            // or below hides the layer.
            if (reloadTimer > 0) {
                sprites.drawNestedElement(g, null, 0, 0, 9, 1, 2);
                drawItemSummary(g, brightness);
                sprites.drawIndexedElement(g, null, 0, 0, 9, 1, 1, enemyHealth);
                sprites.drawNestedElement(g, null, 0, 0, 9, 3, invincibleTimer);
            }
            // The menuOpen overlay is drawn last, so it covers everything else on this screen.
            if (this.showMenu) {
                sprites.drawNestedElement(g, null, 0, 0, 10, 4, 0);
            }
            return;
        }
        if (pendingAction == 9) {
            // Same base as pendingAction 7, then an overlay chosen by confirmState.
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, invincibleTimer);
            drawItemDetail(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 3);
            if (this.weaponLevel == 0) {
                // With confirmState 0 the overlay depends on whether stageCells[0][brightness] has
                // a state above 0. Both variants show slot indicators and the heroX + 2 element,
                // and the state-0 variant also shows a sub-element chosen by sfxChannel.
                // confirmState 1 shows one fixed element, and any other value shows another.
                if (this.stageCells[0][brightness].currentState > 0) {
                    sprites.drawNestedElement(g, null, 0, 0, 10, 0, 1);
                    drawSlotIndicators(g, brightness);
                    sprites.drawNestedElement(g, null, 0, 0, 10, 0, enemyHealth + 2);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 10, 1, 1);
                    drawSlotIndicators(g, brightness);
                    sprites.drawNestedElement(g, null, 0, 0, 10, 0, enemyHealth + 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 10, 1, 2, sfxChannel);
                }
            } else if (this.weaponLevel == 1) {
                sprites.drawNestedElement(g, null, 0, 0, 10, 2, 0);
            } else {
                sprites.drawNestedElement(g, null, 0, 0, 10, 4, 0);
            }
            return;
        }
        if (pendingAction == 10) {
            // Same base again, with overlay (10, 5, 1), the slot indicators and the heroX + 2
            // element, whatever confirmState holds.
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, invincibleTimer);
            drawItemDetail(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 3);
            sprites.drawNestedElement(g, null, 0, 0, 10, 5, 1);
            drawSlotIndicators(g, brightness);
            sprites.drawNestedElement(g, null, 0, 0, 10, 0, enemyHealth + 2);
            return;
        }
        if (pendingAction == 11) {
            // Like pendingAction 7, but without the invincibleTimer element and with the top layer
            // drawn as its sub-elements 5 and 6.
            sprites.drawNestedElement(g, null, 0, 0, 8, 0, 2);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            drawItemDetail(g, brightness);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 3, 5);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 3, 6);
            // Only cells with a state above 0 get a group 14 element. A linkIndex of -1 picks
            // variant 0, and any index from 0 up picks variants 3 and 5 together.
            if (this.stageCells[0][brightness].currentState > 0) {
                if (this.stageCells[0][brightness].jumpTicks > -1) {
                    sprites.drawNestedElement(g, null, 0, 0, 14, 0, 3);
                    sprites.drawNestedElement(g, null, 0, 0, 14, 0, 5);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 14, 0, 0);
                }
            }
            return;
        }
        if (pendingAction == 12) {
            // Static battle view: cells are drawn without advancing any animation counter, so this
            // view can be painted repeatedly without changing the battle. Side 0 weapons are
            // cached, mirrored and flipped; side 1 weapons are only flipped.
            sprites.cacheEnabled = false;
            sprites.drawNestedElement(g, null, 0, 0, 12, 0, enemySpawnTable[stageHeight][cameraY - 1]);
            // Unlike the animated views, this cursor ignores hasKey and is not moved down.
            if (this.enemyCount < 3)
                sprites.drawSpriteAt(g, spriteData, this.gameTables.loopData[0][this.playerPos[0]][0], this.gameTables.loopData[0][this.playerPos[0]][1]);
            for (int i = 0; i < this.frameData[0].length; i++) {
                // Only slots whose count is exactly 1 are drawn here, while the animated views
                // accept any count above 0.
                if (this.frameData[0][i][0] == 1) {
                    sprites.cacheEnabled = true;
                    sprites.flipped = true;
                    sprites.mirrored = true;
                    sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                    sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex, this.stageCells[0][this.frameData[0][i][1]].xPos);
                    sprites.mirrored = false;
                    sprites.mirrored = false;
                    sprites.flipped = false;
                }
            }
            for (int j = 0; j < this.frameData[1].length; j++) {
                if (this.frameData[1][j][0] == 1) {
                    sprites.cacheEnabled = false;
                    sprites.flipped = true;
                    sprites.mirrored = false;
                    sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount, this.stageCells[1][this.frameData[1][j][1]].xPos);
                    sprites.flipped = false;
                }
            }
            // The side 0 cell at index brightness is drawn once more after both loops, so it sits
            // on top of every other cell. brightness indexes stageCells[0] directly, not a
            // formation slot.
            sprites.cacheEnabled = true;
            sprites.flipped = true;
            sprites.mirrored = true;
            sprites.mirrorOrigin = this.stageCells[0][brightness].acCount;
            sprites.mirrorWidth = this.stageCells[0][brightness].vValue;
            sprites.drawSpriteAt(g, this.stageCells[0][brightness].frameTiles, this.stageCells[0][brightness].zoneIndex, this.stageCells[0][brightness].xPos);
            sprites.mirrored = false;
            sprites.flipped = false;
            return;
        }
        if (pendingAction == 13) {
            // Skill view. The cell loops match pendingAction 4 and advance the same bounce and
            // blink counters, but idle cells in state 2 or 3 may show skillSprite, and the closing
            // section runs a skill instead of an attack.
            sprites.cacheEnabled = false;
            sprites.drawNestedElement(g, null, 0, 0, 12, 0, enemySpawnTable[stageHeight][cameraY - 1]);
            if (!this.hasKey && this.enemyCount < 3)
                sprites.drawSpriteAt(g, spriteData, this.gameTables.loopData[0][this.playerPos[0]][0], this.gameTables.loopData[0][this.playerPos[0]][1] + 5);
            sprites.cacheEnabled = true;
            for (int i = 0; i < this.frameData[0].length; i++) {
                if (this.frameData[0][i][0] > 0) {
                    goalY = 0;
                    if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[0] == 1) {
                        if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] == 0) {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 1;
                            goalY -= 5;
                        } else {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] = this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] + 1;
                            goalY += 5;
                        }
                        if (this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] >= 2) {
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[2] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[0] = 0;
                            this.stageCells[0][this.frameData[0][i][1]].tryCounts[1] = 0;
                            goalY = 0;
                        }
                    }
                    if (this.stageCells[0][this.frameData[0][i][1]].finished) {
                        if (this.stageCells[0][this.frameData[0][i][1]].ready) {
                            sprites.cacheEnabled = false;
                            sprites.mirrored = false;
                            sprites.drawNestedElement(g, null, this.gameTables.loopData[0][i][0], this.stageCells[0][this.frameData[0][i][1]].xPos - elementInfo[7], 13, 12, 0);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].hasInput) {
                            if (this.stageCells[0][this.frameData[0][i][1]].doCount == 0) {
                                this.stageCells[0][this.frameData[0][i][1]].doCount = 2;
                                this.stageCells[0][this.frameData[0][i][1]].hasInput = false;
                                this.stageCells[0][this.frameData[0][i][1]].hitCount += 1;
                                if (this.stageCells[0][this.frameData[0][i][1]].hitCount >= 2)
                                    this.stageCells[0][this.frameData[0][i][1]].ready = true;
                            } else {
                                this.stageCells[0][this.frameData[0][i][1]].doCount -= 1;
                            }
                        } else {
                            if (this.stageCells[0][this.frameData[0][i][1]].doCount == 0) {
                                this.stageCells[0][this.frameData[0][i][1]].doCount = 2;
                                this.stageCells[0][this.frameData[0][i][1]].hasInput = true;
                            } else {
                                this.stageCells[0][this.frameData[0][i][1]].doCount -= 1;
                            }
                            // In this view caching is turned off before the underlay and on only
                            // for the mirrored weapon; both flags are cleared afterwards.
                            sprites.cacheEnabled = false;
                            if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.cacheEnabled = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                            sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                            sprites.cacheEnabled = false;
                            sprites.mirrored = false;
                        }
                    } else if (this.stageCells[0][this.frameData[0][i][1]].paused && this.stageCells[0][this.frameData[0][i][1]].currentState < 5) {
                        sprites.cacheEnabled = false;
                        if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.cacheEnabled = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                        sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        sprites.cacheEnabled = false;
                        sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[0][this.frameData[0][i][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    } else {
                        // For idle cells, states other than 2 and 3 draw the normal body and
                        // weapon. The formation count check repeats the outer one, so it always
                        // passes here.
                        sprites.cacheEnabled = true;
                        if (this.stageCells[0][this.frameData[0][i][1]].currentState != 2 && this.stageCells[0][this.frameData[0][i][1]].currentState != 3) {
                            if (this.frameData[0][i][0] > 0) {
                                sprites.cacheEnabled = false;
                                if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                }
                                sprites.cacheEnabled = true;
                                sprites.flipped = true;
                                sprites.mirrored = true;
                                sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                                sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                                sprites.mirrored = false;
                                sprites.flipped = false;
                            }
                        } else if (!this.hasKey && this.stageCells[0][this.frameData[0][i][1]].wallTiles != null) {
                            // For state 2 or 3, with hasKey off and a skillSprite present,
                            // attackMode 1 with playerCount above 0 shows skillSprite in place of
                            // the weapon, at the cell's plain position without the bounce offset.
                            // attackMode 1 with playerCount 0 falls back to the weapon. Any other
                            // attackMode shows skillSprite, with the underlay pulled back by half
                            // of spriteSize[0] instead of a third.
                            if (this.musicChannel == 1) {
                                if (this.enemyCount > 0) {
                                    sprites.cacheEnabled = false;
                                    if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                    } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                    }
                                    sprites.cacheEnabled = true;
                                    sprites.flipped = true;
                                    sprites.mirrored = true;
                                    sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                                    sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].wallTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex, this.stageCells[0][this.frameData[0][i][1]].xPos);
                                    sprites.mirrored = false;
                                    sprites.flipped = false;
                                } else if (this.frameData[0][i][0] > 0) {
                                    sprites.cacheEnabled = false;
                                    if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                    } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                        sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                    }
                                    sprites.cacheEnabled = true;
                                    sprites.flipped = true;
                                    sprites.mirrored = true;
                                    sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                                    sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                                    sprites.mirrored = false;
                                    sprites.flipped = false;
                                }
                            } else {
                                sprites.cacheEnabled = false;
                                if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 2, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                    sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 2, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                                }
                                sprites.cacheEnabled = true;
                                sprites.flipped = true;
                                sprites.mirrored = true;
                                sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                                sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].wallTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex, this.stageCells[0][this.frameData[0][i][1]].xPos);
                                sprites.mirrored = false;
                                sprites.flipped = false;
                            }
                        } else {
                            // State 2 or 3 cells without a skillSprite, or any such cell while
                            // hasKey is on, draw normally.
                            sprites.cacheEnabled = false;
                            if (this.stageCells[0][this.frameData[0][i][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].fontTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[0][this.frameData[0][i][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].soundTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY - this.gameTables.pc[0] / 3, this.stageCells[0][this.frameData[0][i][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.cacheEnabled = true;
                            sprites.flipped = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.stageCells[0][this.frameData[0][i][1]].acCount;
                            sprites.mirrorWidth = this.stageCells[0][this.frameData[0][i][1]].vValue;
                            sprites.drawSpriteAt(g, this.stageCells[0][this.frameData[0][i][1]].frameTiles, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos);
                            sprites.mirrored = false;
                            sprites.flipped = false;
                        }
                        // Every idle side 0 cell gets its effect overlays, whichever sprite was
                        // chosen above.
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[0][this.frameData[0][i][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[0][this.frameData[0][i][1]].zoneIndex + goalY, this.stageCells[0][this.frameData[0][i][1]].xPos - this.stageCells[0][this.frameData[0][i][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            sprites.cacheEnabled = false;
            // Side 1 follows this view's side 0 rules, using the side 1 offsets from pendingAction
            // 4.
            for (int j = 0; j < this.frameData[1].length; j++) {
                if (this.frameData[1][j][0] > 0) {
                    goalY = 0;
                    if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[0] == 1) {
                        if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] == 0) {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 1;
                            goalY -= 5;
                        } else {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] = this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] + 1;
                            goalY += 5;
                        }
                        if (this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] >= 2) {
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[2] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[0] = 0;
                            this.stageCells[1][this.frameData[1][j][1]].tryCounts[1] = 0;
                            goalY = 0;
                        }
                    }
                    if (this.stageCells[1][this.frameData[1][j][1]].finished) {
                        if (this.stageCells[1][this.frameData[1][j][1]].ready) {
                            sprites.cacheEnabled = false;
                            sprites.drawNestedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex, this.stageCells[1][this.frameData[1][j][1]].xPos - elementInfo[7], 13, 12, 0);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].hasInput) {
                            if (this.stageCells[1][this.frameData[1][j][1]].doCount == 0) {
                                this.stageCells[1][this.frameData[1][j][1]].doCount = 2;
                                this.stageCells[1][this.frameData[1][j][1]].hasInput = false;
                                this.stageCells[1][this.frameData[1][j][1]].hitCount += 1;
                                if (this.stageCells[1][this.frameData[1][j][1]].hitCount >= 2)
                                    this.stageCells[1][this.frameData[1][j][1]].ready = true;
                            } else {
                                this.stageCells[1][this.frameData[1][j][1]].doCount -= 1;
                            }
                        } else {
                            if (this.stageCells[1][this.frameData[1][j][1]].doCount == 0) {
                                this.stageCells[1][this.frameData[1][j][1]].doCount = 2;
                                this.stageCells[1][this.frameData[1][j][1]].hasInput = true;
                            } else {
                                this.stageCells[1][this.frameData[1][j][1]].doCount -= 1;
                            }
                            if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        }
                    } else if (this.stageCells[1][this.frameData[1][j][1]].paused && this.stageCells[1][this.frameData[1][j][1]].currentState < 5) {
                        if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[1][this.frameData[1][j][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    } else {
                        if (this.stageCells[1][this.frameData[1][j][1]].currentState != 2 && this.stageCells[1][this.frameData[1][j][1]].currentState != 3) {
                            if (this.frameData[1][j][0] > 0) {
                                if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                    sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                                } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                    sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                                }
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                            }
                        } else if (this.hasKey && this.stageCells[1][this.frameData[1][j][1]].wallTiles != null) {
                            // Side 1 cells in state 2 or 3 show skillSprite only while hasKey is
                            // on; it is shifted by offsetY but has no bounce. Without hasKey,
                            // these cells draw their weapon as usual.
                            if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].wallTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        } else if (this.frameData[1][j][0] > 0) {
                            if (this.stageCells[1][this.frameData[1][j][1]].intCounter == 10) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].fontTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            } else if (this.stageCells[1][this.frameData[1][j][1]].intCounter >= 8) {
                                sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].soundTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY + this.gameTables.pc[0] / 8, this.stageCells[1][this.frameData[1][j][1]].xPos - this.gameTables.pc[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.stageCells[1][this.frameData[1][j][1]].frameTiles, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + this.stageCells[1][this.frameData[1][j][1]].gameCount + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos);
                        }
                        for (int k = 0; k < 6; k++) {
                            if (this.stageCells[1][this.frameData[1][j][1]].slotValues[k] > -1) {
                                sprites.cacheEnabled = false;
                                sprites.drawIndexedElement(g, null, this.stageCells[1][this.frameData[1][j][1]].zoneIndex + goalY, this.stageCells[1][this.frameData[1][j][1]].xPos - this.stageCells[1][this.frameData[1][j][1]].nullTimer / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // The skill runs only once effectAnim has finished; until then only effectAnim is
            // drawn. With hasKey, side 1 is the acting side j, and playerCount is forced to 3 and
            // stays 3, as in pendingAction 4.
            if (SpriteSheet.isFinished(this.tileCollision)) {
                int j;
                int k;
                if (this.hasKey) {
                    j = 1;
                    k = 0;
                    this.enemyCount = 3;
                } else {
                    j = 0;
                    k = 1;
                }
                // Only with playerCount 0 and attackMode 1 are the selector and the HP bar drawn
                // for the slot given by playerPos[1]. The bar width steps in tenths of hp exactly
                // as in the battle HUD.
                if (this.enemyCount == 0 && this.musicChannel == 1) {
                    sprites.drawSpriteAt(g, mapData, this.gameTables.loopData[0][this.playerPos[1]][0], this.gameTables.loopData[0][this.playerPos[1]][1] - this.gameTables.assignA[1]);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer, 13, 6, 0, 0);
                    this.gameTables.barWidth = this.gameTables.program[6] / 10;
                    int s = (100 - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].charIndex) / 10 * this.gameTables.barWidth;
                    sprites.setClip(this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer, this.gameTables.program[6] - s, this.gameTables.program[7]);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer, 13, 6, 1, 0);
                    sprites.setClip(0, 0, 240, 320);
                    sprites.drawIndexedElement(g, null, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer, 13, 6, 0, 1);
                    drawTwoDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].intCounter, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer);
                    drawThreeDigits(g, this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].charIndex, this.gameTables.loopData[0][this.playerPos[1]][0] - 5, this.gameTables.loopData[0][this.playerPos[1]][1] - this.stageCells[0][this.frameData[0][this.playerPos[1]][1]].nullTimer);
                }
                // attackMode 1 with a nonzero playerCount plays skillSprite, then
                // projectileSprite, then applies the effect. While skillSprite is running,
                // chargeSprite is drawn 10 past posX. Its first coordinate is posY minus a quarter
                // of the width, plus 3 for states other than 2 when side 0 acts, or posY + 5 when
                // side 1 acts.
                if (this.musicChannel == 1 && this.enemyCount != 0) {
                    if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].wallTiles)) {
                        if (!this.hasKey) {
                            if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 2) {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 4, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                            } else {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 4 + 3, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                            }
                        } else {
                            sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex + 5,
                                    this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                        }
                    } else if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles)) {
                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles,
                                this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 2 - 5,
                                this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].xPos + 10);
                    } else {
                        // In state 2, comboTimer is computed only while it is 0. The sum is a
                        // RandomUtil.nextRandom(8) term plus attack, bonusZ and bonusY, plus
                        // bonusX * hp / 20; only bonusX is scaled. A negative sum becomes 1, and
                        // the result is capped so hp + comboTimer never exceeds maxHp. With a
                        // random 3, attack 10, bonusZ 2, bonusY 0, bonusX 4, hp 50 and maxHp 70,
                        // that is 3 + 12 + 10 = 25, capped to 20.
                        if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 2) {
                            if (this.comboTimer == 0) {
                                int s = ImageLoader.random(8) + this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].caseIndex + this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].zoneTimer + this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].yOffset + this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].xSpeed * this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].charIndex / 20;
                                if (s < 0)
                                    s = 1;
                                if (this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].charIndex + s > this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].hitPoints)
                                    s = this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].hitPoints - this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].charIndex;
                                this.comboTimer = s;
                            }
                        } else if (this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].slotValues[4] == -1) {
                            // Other states add to distance only once: effects[4] == -1 marks the
                            // gain as not yet applied, and it is set to 1 right after. With attack
                            // 10, bonusY 0, bonusX 4, bonusZ 2 and hp 50, the gain is 16 * 50 /
                            // 100 = 8.
                            this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].longDelay += (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].caseIndex + this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].yOffset + this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xSpeed + this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneTimer) * this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].charIndex / 100;
                            this.stageCells[j][this.frameData[j][this.playerPos[k]][1]].slotValues[4] = 1;
                        }
                        // beginSpecialAttack runs on every frame after the projectile, once
                        // comboTimer or distance has been updated.
                        beginSpecialAttack(g);
                    }
                } else if (this.musicChannel == 3) {
                    // attackMode 3 uses the same charge phase, sends the projectile to the
                    // defender a third of its width past posY, and then resolves the hit.
                    if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].wallTiles)) {
                        if (!this.hasKey) {
                            if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].currentState == 2) {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 4, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                            } else {
                                sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex - this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].vValue / 4 + 3,
                                        this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                            }
                        } else {
                            sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].tileMap, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].zoneIndex + 5,
                                    this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].xPos + 10);
                        }
                    } else if (!SpriteSheet.isFinished(this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles)) {
                        sprites.drawSpriteAt(g, this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].colorTiles,
                                this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].vValue / 3,
                                this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xPos + 10);
                    } else {
                        // Resolution runs on every frame on which comboTimer is 0. It calls
                        // drawGameBoard as the battle view does, but without the isDead guard, and
                        // messageId and the neighbour bonusY follow.
                        if (this.comboTimer == 0) {
                            if (this.stageCells[j][this.frameData[j][this.playerPos[j]][1]].lastEvent > 0) {
                                computeDamage(j, this.frameData[j][this.playerPos[j]][1], k, this.frameData[k][this.playerPos[k]][1], 1);
                            } else {
                                computeDamage(j, this.frameData[j][this.playerPos[j]][1], k, this.frameData[k][this.playerPos[k]][1], 0);
                            }
                            if (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].currentState == 6 &&
                                    !this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].finished) {
                                this.dialogIndex = this.comboTimer * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].bFlag / 30;
                            }
                            // The neighbour bonus here also adds bonusZ. With hp 80, attack 12,
                            // bonusX 40 and bonusZ 40, it is (960 + 40 + 40) / 80 = 13.
                            if (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].currentState == 5) {
                                if (this.playerPos[k] < 4) {
                                    if (this.playerPos[k] > 0) if (this.frameData[k][this.playerPos[k] - 1][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] - 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                    if (this.playerPos[k] < 3) if (this.frameData[k][this.playerPos[k] + 1][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] + 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                    if (this.frameData[k][this.playerPos[k] + 4][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] + 4][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                } else {
                                    if (this.playerPos[k] > 4) if (this.frameData[k][this.playerPos[k] - 1][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] - 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                    if (this.playerPos[k] < 7) if (this.frameData[k][this.playerPos[k] + 1][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] + 1][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                    if (this.frameData[k][this.playerPos[k] - 4][0] > 0)
                                        this.stageCells[k][this.frameData[k][this.playerPos[k] - 4][1]].yOffset = (this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].charIndex * this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].caseIndex + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].xSpeed + this.stageCells[k][this.frameData[k][this.playerPos[k]][1]].zoneTimer) / 80;
                                }
                            }
                        }
                        // drawSkillResult runs on every frame after the projectile, whether or not
                        // resolution happened on that frame.
                        startCounter(g);
                    }
                }
            } else {
                sprites.cacheEnabled = false;
                sprites.drawSprite(g, tileCollision);
            }
            // drawBattleOverlay and updateTurn run on every frame of this view, including while
            // effectAnim is playing. updateTurn comes last, so it sees all the state written
            // above.
            finishCounterAttack(g);
            updateTurn(g);
            return;
        }
        if (pendingAction == 15) {
            // Panel from group 11 over the stage picture, with a sub-element chosen by
            // invincibleTimer and the top bar.
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 6);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 1, invincibleTimer);
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 7);
            drawTopBar(g);
            // The three spawnY elements appear only when itemFlags[0][spawnY] is exactly 1, so
            // spawnY must be a valid index into that row.
            if (this.hudData[0][spawnY] == 1) {
                sprites.drawIndexedElement(g, null, 0, 0, 11, 1, 0, spawnY);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 2, 1, spawnY);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 3, 0, spawnY);
            }
            // Elements 8 and 9 are drawn last, over the optional spawnY elements.
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 0, 8);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 0, 9);
            return;
        }
        if (pendingAction == 16) {
            // Same base as pendingAction 15. It adds an overlay, the spawnY label at labelPos,
            // drawMaxLabel and a variant chosen as heroX + 4, so heroX 0 selects variant 4.
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 6);
            sprites.drawNestedElement(g, null, 0, 0, 8, stageHeight + 1, cameraY);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 1, invincibleTimer);
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 7);
            drawTopBar(g);
            if (this.hudData[0][spawnY] == 1) {
                sprites.drawIndexedElement(g, null, 0, 0, 11, 1, 0, spawnY);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 2, 1, spawnY);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 3, 0, spawnY);
            }
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, 3);
            sprites.drawIndexedElement(g, null, this.gameTables.message[0], this.gameTables.message[1], 11, 2, 0, spawnY);
            drawMaxLabel(g);
            sprites.drawNestedElement(g, null, 0, 0, 11, 0, enemyHealth + 4);
            return;
        }
        if (pendingAction == 17) {
            // Map screen with a panel from row 6 of group 5. sfxChannel 0 selects sub-element 0,
            // and any other value selects sub-element 1. paintTarget draws between the panel and
            // its sub-element 3, so that element ends up covering it.
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.itemFlags.length; i++) {
                if (this.itemFlags[i] == 1) if (stageHeight == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                }
            }
            drawBottomBar(g);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 0, 0);
            if (sfxChannel == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 1, 0);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 1, 1);
            }
            paintTarget(g);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 0, 3);
            return;
        }
        // Map with the stage marker and a closing dialog. The text comes from group 16 + side, in
        // rows 8 to 10: row 8 for stage 5, row 10 for side 1 stage 8, and row 9 otherwise.
        if (pendingAction == 18) {
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, stageHeight + 1, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawNestedElement(g, null, 0, 0, 5, 3, cameraX);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (stageHeight == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.itemFlags.length; i++) {
                if (this.itemFlags[i] == 1) if (stageHeight == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                }
            }
            drawBottomBar(g);
            sprites.drawSpriteAt(g, stageTiles, this.gameTables.programData[stageHeight][cameraY][1], this.gameTables.programData[stageHeight][cameraY][2]);
            if (stageHeight == 0) {
                if (cameraY == 5) {
                    if (weaponIndex >= 2 && weaponIndex != 4 && weaponIndex != 5) {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                    } else {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 5, 0);
                    }
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 8, weaponIndex);
                } else {
                    if (cameraY == 8) {
                        if (weaponIndex == 3 || weaponIndex == 5) {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 3, 0);
                        } else {
                            sprites.drawNestedElement(g, null, 0, 0, 7, 0, 0);
                        }
                    }
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                    sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 9, weaponIndex);
                }
            } else if (cameraY == 5) {
                if (weaponIndex < 2) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 2, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 8, weaponIndex);
            } else if (cameraY == 6) {
                if (weaponIndex == 2 || weaponIndex == 4 || weaponIndex == 5) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 4, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 9, weaponIndex);
            } else if (cameraY == 8) {
                if (weaponIndex == 0) {
                    sprites.drawNestedElement(g, null, 0, 0, 7, 0, 1);
                    sprites.drawNestedElement(g, null, 0, 0, 6, 0, 0);
                } else {
                    if (weaponIndex == 2 || weaponIndex == 4) {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 2, 0);
                    } else {
                        sprites.drawNestedElement(g, null, 0, 0, 7, 1, 0);
                    }
                    sprites.drawNestedElement(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawNestedElement(g, null, 0, 0, 16 + stageHeight, 10, weaponIndex);
            }
            return;
        }
        if (pendingAction == 19) {
            // Scrolling screen: the static element first, then the moving element clipped to start
            // at scrollY. scrollY drops by 3 on every call and is never reset here, so starting
            // from 300 it reaches 0 after 100 frames and keeps falling.
            sprites.drawNestedElement(g, null, 0, 0, 2, 0, 1);
            sprites.setClip(0, hitFlash, 240, 320);
            sprites.drawNestedElement(g, null, 0, 0, 2, 0, 0);
            sprites.setClip(0, 0, 240, 320);
            hitFlash -= 3;
            return;
        }
        if (pendingAction == 20) {
            paintUnits(g);
            // popupAnim plays over the units. Once it has finished, a fixed element takes its
            // place: variant 0 for sfxChannel 0 and variant 1 otherwise.
            if (SpriteSheet.isFinished(tileBuffer)) {
                if (sfxChannel == 0) {
                    sprites.drawNestedElement(g, null, 0, 0, 15, 1, 0);
                } else {
                    sprites.drawNestedElement(g, null, 0, 0, 15, 1, 1);
                }
            } else {
                sprites.drawSprite(g, tileBuffer);
            }
            return;
        }
        // Only 21 is left. Every other value that reaches this point returns with just the black
        // fill.
        if (pendingAction != 21)
            return;
        // The clip is reset to the full area again before the side's background is drawn.
        g.setClip(0, 0, 240, 360);
        // Every row starts from panelRect[1], the same value that starts the clip rectangle below.
        // The short is widened to int in each call.
        short dx = this.gameTables.auxData[1];
        if (stageHeight == 0) {
            sprites.drawNestedElement(g, null, 0, 0, 18, 0, 0);
        } else {
            sprites.drawNestedElement(g, null, 0, 0, 18, 1, 0);
        }
        // Rows are clipped to the rectangle given by panelRect entries 1 to 4; entry 0 is not read
        // here.
        sprites.setClip(this.gameTables.auxData[1], this.gameTables.auxData[2], this.gameTables.auxData[3], this.gameTables.auxData[4]);
        // Eight rows, l from 1 to 8, so row 0 of records[side] is never shown and each side needs
        // at least nine rows. Row l sits at slotStep * l + 16 * l + listScroll; with slotStep 20
        // and listScroll 100, row 3 is at 60 + 48 + 100 = 208. Its label is sub-element l - 1 of
        // variant 3 + side.
        for (int l = 1; l < 9; l++) {
            sprites.drawIndexedElement(g, null, dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 18, 3 + stageHeight, 0, l - 1);
            sprites.drawNestedElement(g, null, dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 18, 2, 1);
            // A record's four values go into column slots 0, 2, 4 and 6 of the same row.
            drawNumber(g, this.collisionBoxes[stageHeight][l][0], dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 0);
            drawNumber(g, this.collisionBoxes[stageHeight][l][1], dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 2);
            drawNumber(g, this.collisionBoxes[stageHeight][l][2], dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 4);
            drawNumber(g, this.collisionBoxes[stageHeight][l][3], dx, this.gameTables.numInstructions * l + l * 16 + this.enemyLimit, 6);
            // Once the last row has scrolled above the panel, restart the list from the bottom.
            if (l == 8 && this.gameTables.numInstructions * l + l * 16 + this.gameTables.numInstructions + this.enemyLimit < this.gameTables.auxData[2])
                this.enemyLimit = this.gameTables.auxData[2] + this.gameTables.auxData[4] - 60;
        }
        // listScroll falls by 2 after the wrap test, so a reset value is already reduced by 2
        // before the next frame draws. With slotStep 20, panelRect[2] = 40 and panelRect[4] = 200,
        // the last row's lower edge, 160 + 128 + 20 + listScroll, drops below 40 once listScroll
        // is under -268. listScroll is then set to 180 and becomes 178 here.
        this.enemyLimit -= 2;
        // The clip is restored so later drawing is not confined to the panel.
        sprites.setClip(0, 0, 240, 320);
    }

    public void drawIdleScreen(Graphics g) {
    }

    public void renderBlank(Graphics g) {
    }

    public void initGame() {
        try {
            this.state = 0;
            this.splashImage = ImageLoader.loadImage("/png/title.png");

            // Loading takes at least 3 seconds
            long endTime = System.currentTimeMillis() + 3000;

            // Load resources step by step, reporting progress.
            for (int i = 0; i <= 100; i += 10) {
                // A step does work only when i is 0, 10, 20, 40, 80 or 90; the other values only
                // report progress. The order matters: sprites from step 0 feed loadLevelData at
                // 40, which sets the zoneData that steps 80 and 90 use, and step 90 measures the
                // lines wrapped at 80.
                setLoadPercent(i);
                if (i == 0) {
                    this.sprites = new SpriteSheet(this);
                    this.sprites.loadResource("/png/240x320.jAni");
                } else if (i == 10) {
                    MainGame.sharedResources.loadSounds(SOUND_FILES);
                } else if (i == 20) {
                    this.imageLoader = getDeviceHelper();
                    // The master volume is set before the first playSound call, so that call
                    // already uses it.
                    MainGame.sharedResources.setMasterVolume(MainGame.maxAmmo);
                    MainGame.sharedResources.playSound(this.imageLoader.loadAsset("snd", true));
                    GameLoopCanvas.vibrationEnabled = this.imageLoader.loadAsset("vab", true);
                } else if (i == 40) {
                    loadLevelData();
                } else if (i == 80) {
                    // Replaces textLines[2] in place with lines no wider than zoneData[3] pixels.
                    // It reads this.font, which only drawFrame assigns. If no frame has been drawn
                    // yet, the call fails and the catch ends initGame without the later steps.
                    this.sprites.textLines[2] = wrapText(this.font, this.sprites.textLines[2], super.gameTables.extraData[3]);
                } else if (i == 90) {
                    // Scroll state for the wrapped lines inside a zoneData[3] by zoneData[4] area.
                    this.progressBarData = computeTextLayout(this.font, this.sprites.textLines[2], super.gameTables.extraData[3], super.gameTables.extraData[4]);
                }
            }

            // Wait until 3 seconds have passed since loading began
            while (endTime > System.currentTimeMillis()) {
            }

            // Release the splash image
            this.splashImage = null;

            setFrameDelay(MainGame.startHealth);
            // Two sets of eight PlayerState objects, each given its own pair of sprite elements.
            super.stageCells = new PlayerState[2][8];
            for (int set = 0; set < super.stageCells.length; set++) {
                for (int slot = 0; slot < super.stageCells[set].length; slot++) {
                    super.stageCells[set][slot] = new PlayerState();
                    super.stageCells[set][slot].soundTiles = this.sprites.newSpriteWithSize(0, 0, 13, 13, 2, 0, -1, 0, 4);
                    super.stageCells[set][slot].fontTiles = this.sprites.newSpriteWithSize(0, 0, 13, 14, 2, 0, -1, 0, 4);
                }
            }
            super.stageTiles = this.sprites.newSpriteWithSize(0, 0, 5, 8, 2, 0, -1, 0, 4);
            super.spriteData = this.sprites.newSpriteWithSize(0, 0, 13, 1, 2, 0, -1, 0, 4);
            super.mapData = this.sprites.newSpriteWithSize(0, 0, 13, 2, 2, 0, -1, 0, 4);
            super.bossPhase = 0;
            // Runs last, after health, player cells and shared sprite elements are in place.
            buildMainMenu();
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    public void suspendGame() {
        // Stops playback but leaves redrawFlag as it is, so updateFrame will not restart the same
        // track after resuming; only a changed request through setPendingTrack starts playback
        // again.
        MainGame.sharedResources.stopAll();
    }

    public void resumeGame() {
        // Nothing to do
    }

    /**
     * Runs the per-frame logic of the current state, then handles any pending music request.
     */
    public void updateFrame() {
        try {
            // Update delegate
            if (this.state == 1) {
                updateMenu();
            } else if (this.state == 5) {
                updateState2();
                flushGraphics();
            } else if (this.state == 2) {
                repaintScreen();
            } else if (this.state == 3) {
                repaintAfterLoad();
            } else if (this.state == 6) {
                onPause2();
                flushGraphics();
            } else if (this.state == 8) {
                flushGraphics();
            } else if (this.state == 15) {
                // Requests looping track 0 on every frame. setPendingTrack ignores the repeats, so
                // playback starts only once.
                setPendingTrack(0, true);
                flushGraphics();
            } else if (this.state == 13) {
                flushGraphics();
            } else if (this.state == 18) {
                flushGraphics();
            } else {
                flushGraphics();
            }

            // Start the pending track once the sound system is ready.
            if (MainGame.sharedResources.isReady()) {
                // A request of -1 stops all sounds once and then stays idle until a new request
                // arrives.
                if (this.lastKeyAction == -1) {
                    if (!this.redrawFlag) {
                        MainGame.sharedResources.stopAll();
                    }
                    this.redrawFlag = true;
                } else {
                    if (!this.redrawFlag) {
                        MainGame.sharedResources.stopAll();
                        // The loop flag chooses between the three-argument playTrack, called with
                        // 0 and true, and the single-argument form.
                        if (this.pendingLoop) {
                            MainGame.sharedResources.playTrack(this.lastKeyAction, 0, true);
                        } else {
                            MainGame.sharedResources.playTrack(this.lastKeyAction);
                        }
                    }
                    this.redrawFlag = true;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Records a track request and marks it unhandled only when the track or the loop flag differs
     * from the stored one. Example: calling (0, true) twice leaves redrawFlag true after the first
     * handling, while (1, true) clears it and makes the next ready frame switch tracks. The second
     * argument is stored as the loop flag.
     */
    public void setPendingTrack(int keyAction, boolean isPageDown) {
        if (keyAction != this.lastKeyAction || this.pendingLoop != isPageDown) {
            this.lastKeyAction = keyAction;
            this.pendingLoop = isPageDown;
            this.redrawFlag = false;
        }
    }

    public void onShutdown() {
        // Nothing to do
    }

    public void drawFrame(Graphics g) {
        try {
            if (this.font == null) {
                // The font is captured once from the first Graphics and reused for all later text
                // measuring.
                this.font = g.getFont();
            }

            // Draw delegate
            if (this.state == 0) {
                drawLoadingBar(g);
            } else if (this.state == 1) {
                drawCursor(g);
            } else if (this.state == 5) {
                drawScreen(g);
            } else if (this.state == 15) {
                paintOverlay(g);
            } else if (this.state == 18) {
                drawBoard(g);
            } else if (this.state == 2) {
                drawHeader(g);
            } else if (this.state == 6) {
                paint2(g);
            } else if (this.state == 3) {
                drawSettingsScreen(g);
            } else if (this.state == 13) {
                renderBlank(g);
            } else if (this.state == 14) {
                // States 1 and 14 share the same drawing code.
                drawCursor(g);
            }
        } catch (Throwable ignored) {
        }
    }

    private void onKeyUnused(int key) {
        // Nothing to do
    }

    /**
     * Reduces the key to a game action, maps * and # onto the left and right soft keys, then
     * passes both values to the key handler of the current state.
     */
    public void keyPressed(int keyCode) {
        int keyAction = 0;
        try {
            // MIDP throws for key codes that are not valid; keyAction then stays 0.
            keyAction = getGameAction(keyCode);
        } catch (Exception ignored) {
        }

        // Map * and # to the left and right key codes.
        if (keyCode == 42) {
            // 42 and 35 are the MIDP key codes for * and #.
            keyCode = ((GameLoopCanvas) this).leftKeyCode;
        }
        if (keyCode == 35) {
            keyCode = ((GameLoopCanvas) this).rightKeyCode;
        }

        if (keyCode == ((GameLoopCanvas) this).leftKeyCode || keyCode == ((GameLoopCanvas) this).rightKeyCode) {
            // Nothing to do
        }

        // Activate the current game delegate.
        if (this.state == 1) {
            handleKey2(keyCode, keyAction);
        } else if (this.state == 2) {
            handleVolumeKey(keyCode, keyAction);
        } else if (this.state == 3) {
            handleNavigate(keyCode, keyAction);
        } else if (this.state == 6) {
            handleNavigateAlt(keyCode, keyAction);
        } else if (this.state == 5) {
            handleKey(keyCode, keyAction);
        } else if (this.state == 18) {
            updateTurn(keyCode, keyAction);
        } else if (this.state == 13) {
            onKeyReleased(keyCode, keyAction);
        } else if (this.state == 14) {
            onKeyPressed(keyCode, keyAction);
        }
    }

    public void keyReleased(int keyCode) {
        int keyAction = 0;
        try {
            keyAction = getGameAction(keyCode);
        } catch (Exception ignored) {
        }
        // Key releases are handled only in state 5.
        if (this.state == 5) {
            onPointerEvent(keyCode, keyAction);
        }
    }

    /**
     * Moves sprite state s to (x, y) unless either coordinate is -999, then stores its hit box as
     * left s[15], right s[16], top s[17] and bottom s[18]. Example: s[0]=10 with element offsets 2
     * and width 5 gives s[15]=12 and s[16]=17. Returns whether a box was found.
     */
    public boolean updateSpriteBounds(short[] s, int frame, int x, int y, int animFrame) {
        if (x != -999 && y != -999) {
            s[0] = (short) x;
            s[1] = (short) y;
        }
        // The frame comes from animFrame when it is given, or else from the range starting at
        // rangeStart[s[6]]; with both set to -1 there is no frame to read.
        if (s[6] != -1 || animFrame != -1) {
            short[] element;
            if (animFrame != -1) {
                element = this.sprites.getElement(s[2], s[3], animFrame, frame);
            } else {
                element = this.sprites.elements[this.sprites.rangeStart[s[6]] + frame];
            }
            // Only elements whose first resolved value is 17 supply a box.
            if (this.sprites.resolveValue(element, 0) == 17) {
                s[15] = (short) (s[0] + this.sprites.resolveValue(element, 1));
                s[16] = (short) (s[15] + this.sprites.resolveValue(element, 3));
                s[17] = (short) (s[1] + this.sprites.resolveValue(element, 2));
                s[18] = (short) (s[17] + this.sprites.resolveValue(element, 4));
                return true;
            }
        }
        // Empty box: min above max on both axes, so spritesOverlap reports no overlap with any
        // normal box.
        s[15] = 32767;
        s[16] = -32768;
        s[17] = 32767;
        s[18] = -32768;
        return false;
    }

    public boolean spritesOverlap(short[] a, short[] b) {
        // Axis-aligned box test with inclusive edges, so boxes that only touch count as
        // overlapping.
        return (a[15] > b[16] || a[16] < b[15] || a[17] > b[18] || a[18] < b[17]) ? false : true;
    }

    public void drawTextLines(Graphics g, String[] lines, int[] data, boolean isNavigate, int x, int y, int w, int h) {
        // The clip is reset to the whole 240 by 320 screen before drawing.
        g.setClip(0, 0, 240, 320);
        g.setColor(h);
        int ty = y;
        // Draws at most data[10] lines, starting at scroll offset data[11] and spaced data[5]
        // apart. The parameter h is used as the colour, and w as the height limit below y.
        for (int line = 0; line < data[10] && line + data[11] < lines.length; line++) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString(lines[line + data[11]], x, ty, 20);
            ty += data[5];
            // The check comes after the increment, so drawing stops once the next line would start
            // below y + w.
            if (ty > y + w) {
                break;
            }
        }
    }

    /**
     * Adds the character for a digit key code to statusText and keeps it only while it remains a
     * substring of "1468", "1479" or "1470". Example: after "14", key 55 gives "147", which is
     * kept, while key 50 gives b = 0, and the zero character matches nothing, so the text is
     * cleared.
     */
    public void appendDigitCode(int digit) {
        int b = 0;
        String m = "1468";
        String m2 = "1479";
        String m3 = "1470";
        switch (digit) {
            case 48:
                b = 48;
                break;
            case 49:
                b = 49;
                break;
            case 52:
                b = 52;
                break;
            case 54:
                b = 54;
                break;
            case 55:
                b = 55;
                break;
            case 56:
                b = 56;
                break;
            case 57:
                b = 57;
                break;
        }
        // Appends only while statusText does not yet contain all three sequences.
        if (super.statusText.indexOf("1468") == -1 || super.statusText.indexOf("1479") == -1 || super.statusText.indexOf("1470") == -1) {
            super.statusText = super.statusText + ((char) b);
            if (m.indexOf(super.statusText) == -1 && m2.indexOf(super.statusText) == -1 && m3.indexOf(super.statusText) == -1) {
                super.statusText = "";
            }
        }
    }

    public void onPointerUnused(int keyAction) {
        // Nothing to do
    }

    /**
     * Copies anchor coordinates out of sprite elements into gameTables. For most elements, index 2
     * is taken as x and index 3 as y. It needs the sprites loaded at step 0 and runs before the
     * text steps that read zoneData.
     */
    private void loadLevelData() {
        // Loading level specific data from sprites.
        int set = 0;
        int set2 = 0;
        for (int pair = 0; pair < 9; pair++) {
            super.gameTables.programData[0][pair] = this.sprites.getElement(5, 0, 3, pair);
        }
        for (int pair = 0; pair < 9; pair++) {
            super.gameTables.programData[1][pair] = this.sprites.getElement(5, 2, 3, pair);
        }
        short[] start = this.sprites.getElement(13, 0, 0, 0);
        // Row spacing is the y difference between frames 0 and 1. Example: y values 50 and 70 give
        // 20, so the four rows sit at 50, 70, 90 and 110, and the second column starts at frame 2
        // with the same spacing.
        int ay2_y1 = this.sprites.getElement(13, 0, 0, 1)[3] - start[3];
        for (int row = 0; row < 4; row++) {
            super.gameTables.loopData[0][row][0] = start[2];
            super.gameTables.loopData[0][row][1] = start[3] + (ay2_y1 * row);
        }
        short[] end = this.sprites.getElement(13, 0, 0, 2);
        for (int i = 0; i < 4; i++) {
            super.gameTables.loopData[0][4 + i][0] = end[2];
            super.gameTables.loopData[0][4 + i][1] = end[3] + (ay2_y1 * i);
        }
        short[] start2 = this.sprites.getElement(13, 0, 0, 5);
        // For set 1 the spacing is frame 4 y minus frame 5 y, and the columns start at frames 5
        // and 3.
        int ay1_y2 = this.sprites.getElement(13, 0, 0, 4)[3] - start2[3];
        for (int idx = 0; idx < 4; idx++) {
            super.gameTables.loopData[1][idx][0] = start2[2];
            super.gameTables.loopData[1][idx][1] = start2[3] + (ay1_y2 * idx);
        }
        short[] tmp = this.sprites.getElement(13, 0, 0, 3);
        for (int idx = 0; idx < 4; idx++) {
            super.gameTables.loopData[1][4 + idx][0] = tmp[2];
            super.gameTables.loopData[1][4 + idx][1] = tmp[3] + (ay1_y2 * idx);
        }
        short[] alert = this.sprites.getElement(13, 6, 0, 2);
        super.gameTables.delayData[0][0] = alert[2];
        super.gameTables.delayData[0][1] = alert[3];
        short[] icon = this.sprites.getElement(13, 6, 0, 3);
        super.gameTables.delayData[1][0] = icon[2];
        super.gameTables.delayData[1][1] = icon[3];
        for (int idx = 0; idx < 3; idx++) {
            short[] point = this.sprites.getElement(13, 6, 0, 4 + idx);
            super.gameTables.segmentData[idx][0] = point[2];
            super.gameTables.segmentData[idx][1] = point[3];
        }
        short[] point2 = this.sprites.getElement(13, 3, 0, 0);
        super.gameTables.mode[0] = point2[2];
        super.gameTables.mode[1] = point2[3];
        short[] point3 = this.sprites.getElement(13, 2, 0, 0);
        // This one reads indices 6 and 7 of the element instead of 2 and 3.
        super.gameTables.assignA[0] = point3[6];
        super.gameTables.assignA[1] = point3[7];
        for (int idx = 0; idx < 3; idx++) {
            short[] point4 = this.sprites.getElement(13, 9, 0, 1 + idx);
            super.gameTables.assignB[idx][0] = point4[2];
            super.gameTables.assignB[idx][1] = point4[3];
        }
        short[] point5 = this.sprites.getElement(13, 8, 0, 0);
        for (int idx = 0; idx < 6; idx++) {
            short[] point6 = this.sprites.getElement(13, 8, 0, idx);
            super.gameTables.highlightData[idx][0] = point6[2];
            // Every boss point y is shifted up by index 7 of frame 0, including frame 0's own
            // point.
            super.gameTables.highlightData[idx][1] = point6[3] - point5[7];
        }
        for (int idx = 0; idx < 6; idx++) {
            short[] point7 = this.sprites.getElement(8, 0, 0, 45 + idx);
            super.gameTables.brightness[idx][0] = point7[2];
            super.gameTables.brightness[idx][1] = point7[3];
        }
        for (int idx = 0; idx < 3; idx++) {
            short[] point8 = this.sprites.getElement(8, 0, 0, 42 + idx);
            super.gameTables.percent[idx][0] = point8[2];
            super.gameTables.percent[idx][1] = point8[3];
        }
        short[] point9 = this.sprites.getElement(8, 0, 0, 39);
        super.gameTables.complete[0] = point9[2];
        super.gameTables.complete[1] = point9[3];
        for (int idx = 0; idx < 3; idx++) {
            short[] point10 = this.sprites.getElement(8, 0, 0, 36 + idx);
            super.gameTables.sprite[idx][0] = point10[2];
            super.gameTables.sprite[idx][1] = point10[3];
        }
        for (int idx = 0; idx < 3; idx++) {
            short[] point11 = this.sprites.getElement(8, 0, 0, 33 + idx);
            super.gameTables.row[idx][0] = point11[2];
            super.gameTables.row[idx][1] = point11[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] point12 = this.sprites.getElement(8, 0, 0, 31 + idx);
            super.gameTables.category[idx][0] = point12[2];
            super.gameTables.category[idx][1] = point12[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] point13 = this.sprites.getElement(8, 0, 0, 29 + idx);
            super.gameTables.timer[idx][0] = point13[2];
            super.gameTables.timer[idx][1] = point13[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] point14 = this.sprites.getElement(8, 0, 0, 27 + idx);
            super.gameTables.color[idx][0] = point14[2];
            super.gameTables.color[idx][1] = point14[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] point15 = this.sprites.getElement(8, 0, 0, 25 + idx);
            super.gameTables.appData[idx][0] = point15[2];
            super.gameTables.appData[idx][1] = point15[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] point16 = this.sprites.getElement(8, 0, 0, 23 + idx);
            super.gameTables.line[idx][0] = point16[2];
            super.gameTables.line[idx][1] = point16[3];
        }
        short[] point17 = this.sprites.getElement(8, 0, 0, 11);
        super.gameTables.when[0] = point17[2];
        super.gameTables.when[1] = point17[3];
        short[] point18 = this.sprites.getElement(8, 0, 0, 51);
        super.gameTables.pageNum[0] = point18[2];
        super.gameTables.pageNum[1] = point18[3];
        short[] point19 = this.sprites.getElement(8, 0, 0, 12);
        super.gameTables.tap[0] = point19[2];
        super.gameTables.tap[1] = point19[3];
        // Reads eight consecutive frames, 20 to 27, filling two directions for each of four tiers.
        int idx2 = 20;
        for (int tier = 0; tier < 4; tier++) {
            for (int dir = 0; dir < 2; dir++) {
                short[] point20 = this.sprites.getElement(9, 0, 0, idx2);
                super.gameTables.boundsData[tier][dir][0] = point20[2];
                super.gameTables.boundsData[tier][dir][1] = point20[3];
                idx2++;
            }
        }
        short[] point21 = this.sprites.getElement(9, 1, 0, 2);
        super.gameTables.entry[0] = point21[2];
        super.gameTables.entry[1] = point21[3];
        // Loops sized by the target table read as many consecutive frames as that table holds.
        for (int idx = 0; idx < super.gameTables.list.length; idx++) {
            short[] point22 = this.sprites.getElement(9, 1, 0, 7 + idx);
            super.gameTables.list[idx][0] = point22[2];
            super.gameTables.list[idx][1] = point22[3];
        }
        for (int idx = 0; idx < super.gameTables.x.length; idx++) {
            short[] point23 = this.sprites.getElement(9, 1, 0, 12 + idx);
            super.gameTables.x[idx][0] = point23[2];
            super.gameTables.x[idx][1] = point23[3];
        }
        for (int idx = 0; idx < super.gameTables.y.length; idx++) {
            short[] point24 = this.sprites.getElement(10, 0, 0, 11 + idx);
            super.gameTables.y[idx][0] = point24[2];
            super.gameTables.y[idx][1] = point24[3];
        }
        for (int idx = 0; idx < super.gameTables.length.length; idx++) {
            short[] point25 = this.sprites.getElement(10, 0, 0, 6 + idx);
            super.gameTables.length[idx][0] = point25[2];
            super.gameTables.length[idx][1] = point25[3];
        }
        for (int idx = 0; idx < super.gameTables.branchData.length; idx++) {
            short[] point26 = this.sprites.getElement(10, 0, 0, 13 + idx);
            super.gameTables.branchData[idx][0] = point26[2];
            super.gameTables.branchData[idx][1] = point26[3];
        }
        short[] point27 = this.sprites.getElement(10, 0, 0, 2);
        super.gameTables.status[0] = point27[2];
        super.gameTables.status[1] = point27[3];
        for (int idx = 0; idx < super.gameTables.col.length; idx++) {
            short[] point28 = this.sprites.getElement(10, 1, 0, 3 + idx);
            super.gameTables.col[idx][0] = point28[2];
            super.gameTables.col[idx][1] = point28[3];
        }
        short[] point29 = this.sprites.getElement(5, 10, 0, 8);
        super.gameTables.scope[0] = point29[2];
        super.gameTables.scope[1] = point29[3];
        short[] point30 = this.sprites.getElement(5, 10, 0, 10);
        super.gameTables.self[0] = point30[2];
        super.gameTables.self[1] = point30[3];
        for (int idx = 0; idx < super.gameTables.token.length; idx++) {
            short[] point31 = this.sprites.getElement(5, 10, 0, 3 + idx);
            super.gameTables.token[idx][0] = point31[2];
            super.gameTables.token[idx][1] = point31[3];
        }
        short[] point32 = this.sprites.getElement(11, 0, 0, 16);
        super.gameTables.tree[0][0] = point32[2];
        super.gameTables.tree[0][1] = point32[3];
        short[] point33 = this.sprites.getElement(11, 0, 0, 14);
        super.gameTables.tree[1][0] = point33[2];
        super.gameTables.tree[1][1] = point33[3];
        short[] point34 = this.sprites.getElement(11, 0, 0, 15);
        super.gameTables.tree[2][0] = point34[2];
        super.gameTables.tree[2][1] = point34[3];
        short[] point35 = this.sprites.getElement(11, 0, 2, 8);
        super.gameTables.message[0] = point35[2];
        super.gameTables.message[1] = point35[3];
        for (int idx = 0; idx < super.gameTables.spanData.length; idx++) {
            short[] point36 = this.sprites.getElement(11, 0, 2, 3 + idx);
            super.gameTables.spanData[idx][0] = point36[2];
            super.gameTables.spanData[idx][1] = point36[3];
        }
        for (int idx = 0; idx < 6; idx++) {
            short[] point37 = this.sprites.getElement(5, 4, 0, 3 + idx);
            super.gameTables.pattern[idx][0] = point37[2];
            super.gameTables.pattern[idx][1] = point37[3];
        }
        short[] point38 = this.sprites.getElement(5, 4, 0, 1);
        super.gameTables.pattern[6][0] = point38[2];
        super.gameTables.pattern[6][1] = point38[3];
        short[] hd = this.sprites.getElement(5, 6, 0, 2);
        super.gameTables.level[0] = hd[2];
        super.gameTables.level[1] = hd[3];
        short[] top = this.sprites.getElement(13, 0, 1, 0);
        // Integer division: a top[6] of 30 gives 3, a value above 100 gives 0, and 0 throws, which
        // the initGame catch absorbs.
        super.gameTables.index = 100 / top[6];
        super.gameTables.program = this.sprites.getElement(13, 6, 1, 0);
        for (int idx = 0; idx < 3; idx++) {
            short[] point39 = this.sprites.getElement(1, 0, 0, 2 + idx);
            super.gameTables.returnStack[idx][0] = point39[2];
            super.gameTables.returnStack[idx][1] = point39[3];
        }
        for (int idx = 0; idx < super.gameTables.callStack.length; idx++) {
            short[] point40 = this.sprites.getElement(5, 0, 0, 10 + idx);
            super.gameTables.callStack[idx][0] = point40[2];
            super.gameTables.callStack[idx][1] = point40[3];
        }
        for (int idx = 0; idx < super.gameTables.stepData.length; idx++) {
            short[] point41 = this.sprites.getElement(5, 0, 0, 6 + idx);
            super.gameTables.stepData[idx][0] = point41[2];
            super.gameTables.stepData[idx][1] = point41[3];
        }
        for (int idx = 0; idx < 8; idx++) {
            short[] point42 = this.sprites.getElement(18, 2, 0, 3 + idx);
            super.gameTables.offsetData[idx][0] = point42[2];
            super.gameTables.offsetData[idx][1] = point42[3];
        }
        super.gameTables.auxData = this.sprites.getElement(18, 0, 0, 5);
        short[] base = this.sprites.getElement(18, 2, 0, 10);
        // Row height is the y anchor plus index 7 of the same element.
        super.gameTables.numInstructions = base[3] + base[7];
        // zoneData supplies the wrap width [3] and area height [4] used later in initGame.
        super.gameTables.extraData = this.sprites.getElement(19, 0, 0, 4);
        short[] diag = this.sprites.getElement(13, 13, 0, 0);
        super.gameTables.pc[0] = diag[6];
        super.gameTables.pc[1] = diag[7];
    }

    public void unloadLevelData() {
    }

    /**
     * Greedy wrap by character: each output line takes characters while their summed charWidth
     * stays within tw, and lines from every input string are concatenated into one array. Example:
     * tw 20 with 6-pixel characters gives three characters per line.
     */
    public String[] wrapText(Font f, String[] s, int tw) {
        String[] ts = null;
        Vector vec = new Vector();
        for (int i = 0; i < s.length; i++) {
            String text = s[i];
            int length = 0;
            // An empty input string adds no line at all.
            while (length < text.length()) {
                int w = 0;
                String chunk = "";
                while (length < text.length() && w + f.charWidth(text.charAt(length)) <= tw) {
                    w += f.charWidth(text.charAt(length));
                    chunk = chunk + text.charAt(length);
                    length++;
                }
                vec.addElement(new String(chunk));
            }
        }
        ts = new String[vec.size()];
        for (int j = 0; j < ts.length; j++) {
            // The result holds new String copies of the collected chunks.
            ts[j] = new String((String) vec.elementAt(j));
        }
        return ts;
    }

    /**
     * Returns a 12-int layout: [0] cursor row, [1] minimum scroll, [2] maximum scroll, [3] widest
     * line, [4] visible text height, [5] line height, [6] and [7] centring offsets, [8] line
     * count, [9] page count, [10] visible rows, [11] scroll offset.
     */
    public int[] computeTextLayout(Font f, String[] s, int ww, int wh) {
        int width = 0;
        for (int i = 0; i < s.length; i++) {
            int rowWidth = f.stringWidth(s[i]);
            if (rowWidth > width) {
                width = rowWidth;
            }
        }
        int mx = s.length;
        // Example: a 15-pixel font in 100 pixels gives 6 rows, 90 pixels of text and a vertical
        // offset of 5. If wh is below the font height, rows is 0 and the page count division
        // throws.
        int maxRow = wh / f.getHeight();
        int textHeight = maxRow * f.getHeight();
        int[] res = new int[12];
        res[0] = 0;
        res[11] = 0;
        res[1] = 0;
        // Becomes negative when all lines fit, which stops scrollDown and pageDown from scrolling.
        res[2] = mx - maxRow;
        res[8] = mx;
        res[3] = width;
        res[4] = textHeight;
        res[6] = (ww - width) / 2;
        res[7] = (wh - textHeight) / 2;
        // Ceiling division: 14 lines over 6 rows gives 13 / 6 + 1 = 3 pages.
        res[9] = ((mx - 1) / maxRow) + 1;
        res[10] = maxRow;
        res[5] = f.getHeight();
        return res;
    }

    public void scrollUp(int[] data) {
        // Moves the scroll offset without going below the minimum in data[1].
        if (data[11] > data[1]) {
            data[11]--;
        }
    }

    public void scrollDown(int[] data) {
        // Moves the scroll offset without going past data[2].
        if (data[11] < data[2]) {
            data[11]++;
        }
    }

    /**
     * Moves the cursor up one row; when it reaches the top visible row, the view scrolls up too,
     * staying at or above the minimum.
     */
    public void pageUp(int[] data) {
        if (data[0] > data[1]) {
            data[0]--;
            if (data[0] <= data[11] && data[11] > data[1]) {
                data[11]--;
            }
        }
    }

    /**
     * Moves the cursor down within the line count. Example with 6 visible rows at offset 0: the
     * cursor stepping to row 5 reaches the last visible row, 5, so the offset becomes 1.
     */
    public void pageDown(int[] data) {
        if (data[0] < data[8] - 1) {
            data[0]++;
            if (data[0] >= (data[11] + data[10]) - 1 && data[11] < data[2]) {
                data[11]++;
            }
        }
    }

    public String labelWithValue(String label, boolean state) {
        // The suffix is textLines[0][6] when state is true and textLines[0][7] otherwise, joined
        // by a space.
        return label + " " + (state ? this.sprites.textLines[0][6] : this.sprites.textLines[0][7]);
    }

    public void drawSpriteUnused(Graphics g, short[] m, int x, int y, int i, int i2, int i3, int i4) {
    }

    public void drawSpriteExtUnused(Graphics g, short[] m, int x, int y, int i, int i2, int i3, int i4, int i5, int i6) {
    }

    public void drawSpriteFrameUnused(Graphics g, short[] m, int x, int y, int i, int i2, int i3) {
    }

    public void drawSpriteSimpleUnused(Graphics g, short[] m, int x, int y, int flip, int layer, int id) {
    }

    public void drawSpriteFullUnused(Graphics g, int s, short[] m, int x, int y, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
    }

    private void releaseSprites() {
        // Frees the images held by the sprite sheet loaded in initGame.
        this.sprites.releaseAllImages();
    }
}
