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

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import engine.core.DeviceHelper;
import engine.core.ui.canvas.BaseCanvas;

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
    int[] stateCounter;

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
                            setUnitStatsAlt(0, ti, super.stageCells[0][ti].currentState, false, false);
                        } else {
                            setUnitStatsAlt(0, ti, super.stageCells[0][ti].currentState, true, false);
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
                        setUnitStatsAlt(0, ti, super.stageCells[0][ti].currentState, false, false);
                    } else {
                        setUnitStatsAlt(0, ti, super.stageCells[0][ti].currentState, true, false);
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
}
