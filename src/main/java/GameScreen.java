/*
 * Runs the menu side of a MIDP game canvas laid out for a fixed 240x320 screen. It draws a splash
 * image and a loading bar, builds the main menu as a Vector of labels taken from
 * sprites.textLines[0], and turns key presses into cursor moves, volume changes and state
 * switches. The int field state, together with inherited fields such as pendingCommand, campaignState,
 * guideTab and guidePage, carries what the user picked from the key handlers to later update and
 * draw calls. Some picks are only stored in pendingCommand by handleMenuKey and carried out by a later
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
     * State codes, but buildMainMenu, openGuide, openTextPage and openHelp assign the literals 1,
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
     * These values match the MIDP Canvas game actions UP=1, LEFT=2, RIGHT=5, DOWN=6 and FIRE=8.
     */
    static final int actionNone = 0;
    static final int actionUp = 1;
    static final int actionLeft = 2;
    static final int actionThree = 3;
    static final int actionRight = 5;
    static final int actionDown = 6;
    static final int actionFire = 8;

    /**
     * updateMenu tests pendingCommand against the literal 17, and handleMenuKey stores 17 or 18 as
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
     * applyItemBonuses, so changing them also changes which bonuses apply and how large they
     * are.
     */
    static final int stepOne = 1;
    static final int stepTwo = 2;

    static final int lineThirteen = 13;
    static final int lineTwentyOne = 21;

    /**
     * The row and column constants serve both as sprite indices in the draw calls and as case
     * labels in applyItemBonuses.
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
    DeviceHelper recordStore;
    /**
     * Its height divides the 320-pixel screen height in buildMainMenu to give visibleLines.
     */
    Font font;

    /**
     * Menu labels in display order, rebuilt by every buildMainMenu call; handleMenuKey identifies an
     * entry by comparing its text with sprites.textLines strings, not by its position.
     */
    Vector items;

    /**
     * Index into items of the highlighted entry, kept between 0 and itemCount - 1 by handleMenuKey.
     */
    int selected;

    /** number of menu lines that fit on the screen */
    int visibleLines;

    /**
     * Index of the first visible menu entry; it only moves when the selection reaches the edge of
     * the visibleLines window.
     */
    int scrollOffset;

    /**
     * Taken from items.size() once in buildMainMenu; handleMenuKey replaces entries but never adds or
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
     * Element 0 is reset to 0 whenever openGuide or openTextPage enters its state.
     */
    int[] stateCounter = new int[1];

    int[] bonusValues;

    /**
     * List data handed to scrollUp and scrollDown by handleTextPageKey and to drawTextLines by
     * drawTextPage.
     */
    int[] textPageLayout;

    /**
     * List data scrolled by handleHelpKey, in the same way handleTextPageKey scrolls
     * textPageLayout.
     */
    int[] helpLayout;

    String[] labelsA;

    static final int MAX_VISIBLE_ITEMS = 5;

    int[] lengthsA;

    String[] labelsB;

    int[] optionIds;

    boolean pendingLoop;

    /**
     * Both are cleared when the sound entry is toggled in handleMenuKey.
     */
    boolean trackHandled;
    int pendingTrack = -1;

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
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(splashImage, 120,
                         160, Graphics.VCENTER | Graphics.HCENTER);
            // Clearing the reference makes the splash draw only once and lets the image be garbage
            // collected.
            splashImage = null;
        }
        int barH = 5;
        g.setColor(0);
        g.fillRect(0, SCREEN_HEIGHT - barH, SCREEN_WIDTH, barH);
        // 16711680 is 0xFF0000 as a packed RGB value, i.e. red.
        g.setColor(16711680);
        g.fillRect(1,
                   SCREEN_HEIGHT - barH + 1,
                   SCREEN_WIDTH * loadPercent / 100 - 2,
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
        super.pendingCommand = -1;
        state = 1;
        items = null;
        if (items == null) {
            items = new Vector();
        }
        if (MainGame.soundOn) {
            items.addElement(sprites.textLines[0][0]);
        } else {
            items.addElement(sprites.textLines[0][0]);
        }
        items.addElement(sprites.textLines[0][15]);
        {
            // handleMenuKey finds this entry by checking that its text starts with textLines[0][1],
            // because the text after that prefix shows the current sound setting.
            items.addElement(labelWithValue(sprites.textLines[0][1], MainGame.sharedResources.isSoundOn()));
        }
        items.addElement(sprites.textLines[0][3]);
        items.addElement(sprites.textLines[0][4]);

        items.addElement(sprites.textLines[0][13]);
        items.addElement(sprites.textLines[0][5]);
        // For example, a 16-pixel font gives 320/16 = 20 visible lines, so the seven entries all
        // fit and scrollOffset never moves.
        visibleLines = SCREEN_HEIGHT / font.getHeight();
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
        // 17 is stored by handleMenuKey when the textLines[0][15] entry is chosen; it is reset to -1
        // first so the pick is handled exactly once.
        if (super.pendingCommand == 17) {
            super.pendingCommand = -1;
            if (super.campaignState == 0) {
                // Resets every unit and sets its formationSlot to -1 before the saved game is
                // loaded.
                for (int ti = 0; ti < super.units.length; ti += stepOne) {
                    for (int tj = 0; tj < super.units[ti].length; tj += stepOne) {
                        super.units[ti][tj].reset();
                        super.units[ti][tj].formationSlot = -stepOne;
                    }
                }
                // The rest of this branch runs only if loadGame returns true; on false the menu
                // stays as it is, with the pick already cleared.
                if (loadGame()) {
                    showMessage("\u9078\u55ae");
                    onStringEvent(null);
                    setupEnemyFormation();
                    returnToMap();
                    for (int ti = 0; ti < super.units[0].length; ti += stepOne) {
                        // Units in row 0 are set up with the fourth argument false when
                        // campaignSide is 0 and true otherwise; the same rule is used in the branch
                        // below.
                        if (super.campaignSide == 0) {
                            setUnitSprite(0, ti, super.units[0][ti].unitType, false, false);
                        } else {
                            setUnitSprite(0, ti, super.units[0][ti].unitType, true, false);
                        }
                    }
                    super.campaignState = 0x1;
                    loadSaberVenusDays();
                    state = 5;
                }
            } else if (super.campaignState == 0x1) {
                showMessage("\u9078\u55ae");
                onStringEvent(null);
                // With campaignState 1, the next state is copied from MainGame.resumeState instead of a
                // fixed code.
                state = MainGame.resumeState;
            } else {
                // For any other campaignState, the cells are reset and rebuilt through copyState and
                // returnToMap instead of loadGame, and this path always ends in state 5.
                for (int ti = 0; ti < super.units.length; ti += stepOne) {
                    for (int tj = 0; tj < super.units[ti].length; tj += stepOne) {
                        super.units[ti][tj].reset();
                        super.units[ti][tj].formationSlot = -stepOne;
                    }
                }
                copyState();
                returnToMap();

                super.campaignState = 0x1;
                for (int ti = 0; ti < super.units[0].length; ti += stepOne) {
                    if (super.campaignSide == 0) {
                        setUnitSprite(0, ti, super.units[0][ti].unitType, false, false);
                    } else {
                        setUnitSprite(0, ti, super.units[0][ti].unitType, true, false);
                    }
                }
                super.campaignState = 0x1;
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
    public void handleMenuKey(int keyCode, int action) {
        try {
            if (!super.cheatMode) {
                appendDigitCode(keyCode);
                // entering the digits 1468 sets the flag
                if (super.typedCode.indexOf("1468") != -1) {
                    super.cheatMode = true;
                }
            }
            // KEY_NUM6 or RIGHT raises the volume, but only when the highlighted entry is the
            // sound entry.
            if (keyCode == KEY_NUM6 || action == RIGHT) {
                if (((String) items.elementAt(selected)).substring(0, sprites.textLines[0][1].length()).equals(sprites.textLines[0][1])) {
                    // The cap is the last index; at level 5 the test 6 < 6 fails, the level stays
                    // put and setVolume(100) is simply sent again.
                    if (volumeLevel + 1 < volumeSteps.length) {
                        volumeLevel += 1;
                        MainGame.sharedResources.setSoundOn(true);
                        items.setElementAt(labelWithValue(sprites.textLines[0][1], MainGame.sharedResources.isSoundOn()), selected);
                    }
                    MainGame.sharedResources.setVolume(volumeSteps[volumeLevel]);
                }
            } else if (keyCode == KEY_NUM4 || action == LEFT) {
                if (((String) items.elementAt(selected)).substring(0, sprites.textLines[0][1].length()).equals(sprites.textLines[0][1])) {
                    if (volumeLevel - 1 >= 0) {
                        volumeLevel -= 1;
                    }
                    // Reaching level 0 switches sound off and calls setPendingTrack(-1, true)
                    // instead of setting volume 0.
                    if (volumeLevel == 0) {
                        MainGame.sharedResources.setSoundOn(false);
                        setPendingTrack(-1, true);
                        items.setElementAt(labelWithValue(sprites.textLines[0][1], MainGame.sharedResources.isSoundOn()), selected);
                    } else {
                        MainGame.sharedResources.setVolume(volumeSteps[volumeLevel]);
                    }
                }
            }
            // Neither UP nor 2 leads to the select or down tests, neither DOWN nor 8 leads to
            // select, and anything else is tested for FIRE, 5 or the left soft key.
            if (keyCode != KEY_NUM2 && action != UP) {
                if (keyCode != KEY_NUM8 && action != DOWN) {
                    if ((keyCode == KEY_NUM5 || action == FIRE || keyCode == leftSoftKey)) {
                        String selectedLabel = (String) items.elementAt(selected);
                        // Entries are matched by exact text, so the sound entry, whose text has
                        // extra characters, falls through to the prefix test at the end.
                        if (selectedLabel.equals(sprites.textLines[0][5])) {
                            handleExitRequest();
                        } else if (selectedLabel.equals(sprites.textLines[0][4])) {
                            showMessage("\u9078\u55ae");
                            onStringEvent(null);
                            openTextPage();
                        } else if (selectedLabel.equals(sprites.textLines[0][3])) {
                            // guideTab and guidePage are reset so the screen entered by
                            // openGuide, driven by handleGuideKey and drawGuide, starts at its
                            // first view.
                            super.guidePage = 0;
                            super.guideTab = 0;
                            showMessage("\u9078\u55ae");
                            onStringEvent(null);
                            openGuide();
                        } else if (selectedLabel.equals(sprites.textLines[0][0])) {
                            showMessage("\u9078\u55ae");
                            onStringEvent(null);
                            // Goes to state 5 with screenMode and introFrame cleared and
                            // campaignState set to 1.
                            state = 5;
                            super.screenMode = 0;
                            super.introFrame = 0;
                            super.campaignState = 0x1;
                            releaseSprites();
                        } else if (selectedLabel.equals(sprites.textLines[0][15])) {
                            // Only records the pick; updateMenu carries it out on its next call.
                            super.pendingCommand = 17;
                        } else if (selectedLabel.equals(sprites.textLines[0][21])) {
                            super.pendingCommand = 18;
                        } else if (selectedLabel.equals(sprites.textLines[0][13])) {
                            // Moves to state 18 only if slot 0 or slot 1 of allDayRecords has a
                            // positive value at [8][2] or [8][3]. boardSide becomes 0 when slot 0
                            // qualifies, even if slot 1 does too, and 1 otherwise.
                            loadAllDays();
                            if ((super.allDayRecords[0][8][2] > 0 || super.allDayRecords[0][8][3] > 0) || (super.allDayRecords[1][8][2] > 0 || super.allDayRecords[1][8][3] > 0)) {
                                if (super.allDayRecords[0][8][2] > 0 || super.allDayRecords[0][8][3] > 0) {
                                    super.boardSide = 0;
                                } else {
                                    super.boardSide = 1;
                                }
                                // For example, recordBoardArea[2] = 100 and recordBoardArea[4] = 50
                                // give boardScrollY = 150 - 60 = 90.
                                super.boardScrollY = (super.gameTables.recordBoardArea[2] + super.gameTables.recordBoardArea[4]) - 60;
                                showMessage("\u9078\u55ae");
                                onStringEvent(null);
                                state = 18;
                            }
                        } else if (selectedLabel.substring(0, sprites.textLines[0][1].length()).equals(sprites.textLines[0][1])) {
                            MainGame.sharedResources.setSoundOn(!MainGame.sharedResources.isSoundOn());
                            // The label is rebuilt with the new sound state and written back at
                            // the same index, so the selection does not move.
                            items.setElementAt(labelWithValue(sprites.textLines[0][1], MainGame.sharedResources.isSoundOn()), selected);
                            trackHandled = false;
                            pendingTrack = -1;
                        }
                    }
                } else {
                    // The selection stops at the last entry. Scrolling starts when it reaches the
                    // second-to-last visible line and stops once the last entry is visible. With
                    // visibleLines 5 and 7 entries, selected 4 gives 4 >= 0 + 5 - 1, so scrollOffset
                    // becomes 1, and it can reach at most 2.
                    if (selected < itemCount - 1) {
                        selected += 1;
                    }
                    if (selected >= (scrollOffset + visibleLines) - 1 && scrollOffset < itemCount - visibleLines) {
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
    public void drawMainMenu(Graphics g) {
        int code = 0;

        // The base element is drawn first, and the item-specific elements are drawn over it.
        sprites.drawAnimationFrame(g, null, 0, 0, rowOne, 0, columnFour);
        // the selected item's first two characters are its two-digit id
        byte[] labelBytes = ((String) items.elementAt(selected)).getBytes();
        labelBytes[0] -= 48;
        labelBytes[1] -= 48;
        code = (labelBytes[0] * 10) + labelBytes[1];
        // Codes other than 1, 2, 4, 5, 6, 14 and 16 draw only the base element.
        switch (code) {
            case 1:
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[0][0], super.gameTables.menuPicturePositions[0][1], rowOne, 0, rowOne, 0);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[1][0], super.gameTables.menuPicturePositions[1][1], rowOne, 0, rowTwo, columnOne);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[2][0], super.gameTables.menuPicturePositions[2][1], rowOne, 0, rowTwo, rowTwo);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowSeven);
                break;
            case 2:
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[0][0], super.gameTables.menuPicturePositions[0][1], rowOne, 0, rowTwo, 0);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[1][0], super.gameTables.menuPicturePositions[1][1], rowOne, 0, rowTwo, columnOne);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[2][0], super.gameTables.menuPicturePositions[2][1], rowOne, 0, columnOne, rowTwo);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                // Draws one element per volume level, so level 3 draws elements 0, 1 and 2.
                for (int i = 0; i < volumeLevel; i += 1) {
                    sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, rowThree, i);
                }
                break;
            case 4:
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[0][0], super.gameTables.menuPicturePositions[0][1], rowOne, 0, rowTwo, columnOne);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[1][0], super.gameTables.menuPicturePositions[1][1], rowOne, 0, rowTwo, rowTwo);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[2][0], super.gameTables.menuPicturePositions[2][1], rowOne, 0, columnOne, rowFour);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                break;
            case 5:
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[0][0], super.gameTables.menuPicturePositions[0][1], rowOne, 0, rowTwo, rowTwo);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[1][0], super.gameTables.menuPicturePositions[1][1], rowOne, 0, rowTwo, rowFour);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[2][0], super.gameTables.menuPicturePositions[2][1], rowOne, 0, columnOne, rowFive);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                break;
            case 6:
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[0][0], super.gameTables.menuPicturePositions[0][1], rowOne, 0, rowTwo, rowFive);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[1][0], super.gameTables.menuPicturePositions[1][1], rowOne, 0, rowTwo, rowThree);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[2][0], super.gameTables.menuPicturePositions[2][1], rowOne, 0, columnOne, rowSix);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                break;
            case 14:
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[0][0], super.gameTables.menuPicturePositions[0][1], rowOne, 0, rowTwo, rowFour);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[1][0], super.gameTables.menuPicturePositions[1][1], rowOne, 0, rowTwo, rowFive);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[2][0], super.gameTables.menuPicturePositions[2][1], rowOne, 0, columnOne, rowThree);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowNine);
                break;
            case 16:
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[0][0], super.gameTables.menuPicturePositions[0][1], rowOne, 0, rowTwo, 0x0);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[1][0], super.gameTables.menuPicturePositions[1][1], rowOne, 0, columnOne, rowOne);
                sprites.drawIndexedElement(g, null, super.gameTables.menuPicturePositions[2][0], super.gameTables.menuPicturePositions[2][1], rowOne, 0, rowTwo, rowTwo);
                sprites.drawIndexedElement(g, null, 0, 0, rowOne, 0, 0, rowEight);
                break;
        }
    }
    public void openGuide() {
        // Resets the shared counter so the new state starts counting from zero.
        state = 2;
        stateCounter[0] = 0;
    }
    public void updateGuide() {
        flushGraphics();
    }
    /**
     * Either soft key returns to the main menu. Keys 4 and 6 step guideTab through 0..3 and reset
     * guidePage to 0. Key 5 or FIRE advances guidePage.
     */
    public void handleGuideKey(int keyCode, int action) {
        if (keyCode == leftSoftKey) {
            buildMainMenu();
        } else if (keyCode == rightSoftKey) {
            buildMainMenu();
        } else if (keyCode == KEY_NUM4 || action == LEFT) {
            if (super.guideTab > 0) {
                super.guideTab -= 1;
                super.guidePage = 0;
            }
        } else if (keyCode == KEY_NUM6 || action == RIGHT) {
            // The test <= 2 caps guideTab at 3.
            if (super.guideTab <= 2) {
                super.guideTab += 1;
                super.guidePage = 0;
            }
        } else if ((keyCode == KEY_NUM5 || action == FIRE)) {
            // guidePage stops at the value that getLastFrameOffset returns for animation
            // guideTab + 1 of group 19; if that value is 4, for example, it runs from 0 to 4.
            if (super.guidePage < sprites.getLastFrameOffset(rowNineteen, super.guideTab + stepOne)) {
                super.guidePage += 1;
            }
        }
    }
    public void drawGuide(Graphics g) {
        sprites.drawAnimationFrame(g, null, 0, 0, rowNineteen, 0, 0);
        // Draws animation guideTab + 1 at frame guidePage, the same pair that handleGuideKey
        // changes.
        sprites.drawAnimationFrame(g, null, 0, 0, rowNineteen, super.guideTab + stepOne, super.guidePage);
    }
    public void openTextPage() {
        state = 3;
        stateCounter[0] = 0;
    }
    public void updateTextPage() {
        flushGraphics();
    }
    /**
     * Soft keys and FIRE/5 all return to the main menu, while UP/2 and DOWN/8 scroll
     * textPageLayout.
     */
    public void handleTextPageKey(int keyCode, int action) {
        if (keyCode == leftSoftKey) {
            buildMainMenu();
        } else if (keyCode == rightSoftKey) {
            buildMainMenu();
        } else if ((keyCode == KEY_NUM2 || action == UP)) {
            scrollUp(textPageLayout);
        } else if ((keyCode == KEY_NUM8 || action == DOWN)) {
            scrollDown(textPageLayout);
        } else if ((keyCode == KEY_NUM5 || action == FIRE)) {
            buildMainMenu();
        }
    }
    public void drawTextPage(Graphics g) {
        for (int i = 0; i < 4; i += 1) {
            // Draws elements 0 to 3 of group 19 before the text, so the text is painted on top.
            sprites.drawIndexedElement(g, null, 0, 0, rowNineteen, 0, 0, i);
        }
        // Draws the textLines[2] lines in white (0xffffff), using textPageLayout and three
        // positions from gameTables.textPageBox.
        drawTextLines(g, sprites.textLines[rowTwo], textPageLayout, false, super.gameTables.textPageBox[1], super.gameTables.textPageBox[rowTwo], super.gameTables.textPageBox[4], 0xffffff);
    }
    public void openHelp() {
        // Unlike openGuide and openTextPage, stateCounter is not reset here.
        state = 6;
    }
    public void updateHelp() {
    }
    /**
     * Works like handleTextPageKey, but scrolls helpLayout instead of textPageLayout.
     */
    public void handleHelpKey(int keyCode, int action) {
        if (keyCode == leftSoftKey) {
            buildMainMenu();
        } else if (keyCode == rightSoftKey) {
            buildMainMenu();
        } else if ((keyCode == KEY_NUM2 || action == UP)) {
            scrollUp(helpLayout);
        } else if ((keyCode == KEY_NUM8 || action == DOWN)) {
            scrollDown(helpLayout);
        } else if ((keyCode == KEY_NUM5 || action == FIRE)) {
            buildMainMenu();
        }
    }
    public void onResume2() {
    }
    public void updateState() {
        // The switch has only a default case, so every screenMode value returns at once.
        switch (super.screenMode) {
            default:
                return;
        }
    }
    /**
     * For each index ti of ownedItems[0] with a positive value, applies one fixed bonus to the row 0
     * cells, usually only to cells whose unitType matches. Bonuses add to itemSkillBonus, itemAttackBonus
     * or itemCritBonus, or overwrite itemToughnessBonus. Bonuses add up when several indices are active, and
     * calling this twice applies them twice.
     */
    private void applyItemBonuses() {
        for (int ti = 0; ti < super.ownedItems[0].length; ti += 1) {
            if (ti > -stepOne) {
                if (super.ownedItems[0][ti] > 0) {
                    switch (ti) {
                        case 0:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == 2) {
                                    super.units[0][tj].itemSkillBonus += 5;
                                }
                            }
                            break;
                        case stepOne:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                super.units[0][tj].itemSkillBonus += 3;
                            }
                            break;
                        case stepTwo:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == stepOne) {
                                    super.units[0][tj].itemAttackBonus += 5;
                                }
                            }
                            break;
                        case 3:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == columnFour) {
                                    super.units[0][tj].itemAttackBonus += 5;
                                }
                            }
                            break;
                        case columnFour:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                super.units[0][tj].itemAttackBonus += 3;
                            }
                            break;
                        case 5:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                super.units[0][tj].itemSkillBonus += stepTwo;
                            }
                            break;
                        case rowSix:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == stepOne) {
                                    super.units[0][tj].itemCritBonus += 3;
                                }
                            }
                            break;
                        case rowSeven:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == stepOne) {
                                    super.units[0][tj].itemAttackBonus += 5;
                                }
                            }
                            break;
                        case rowEight:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == stepOne) {
                                    // itemToughnessBonus is replaced, not increased; for example,
                                    // unitLevel 4 gives 3 * (4 - 1) * 2 = 18.
                                    super.units[0][tj].itemToughnessBonus = (3 * (super.units[0][tj].unitLevel - stepOne)) * stepTwo;
                                }
                            }
                            break;
                        case rowNine:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == stepTwo) {
                                    // Same formula with factor 5, so unitLevel 4 gives 5 * 3 * 2
                                    // = 30.
                                    super.units[0][tj].itemToughnessBonus = (5 * (super.units[0][tj].unitLevel - stepOne)) * stepTwo;
                                }
                            }
                            break;
                        case rowTen:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == columnFour) {
                                    super.units[0][tj].itemAttackBonus += 5;
                                }
                            }
                            break;
                        case rowEleven:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == columnFour) {
                                    super.units[0][tj].itemCritBonus += stepTwo;
                                }
                            }
                            break;
                        case rowTwelve:
                            // This case lowers itemAttackBonus of the row 1 cells, with the loop bound
                            // taken from the length of row 0.
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                super.units[stepOne][tj].itemAttackBonus -= 5;
                            }
                            break;
                        case lineThirteen:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                // Unlike the index 8 case, this one applies to every row 0 cell
                                // whatever its unitType.
                                super.units[0][tj].itemToughnessBonus = (3 * (super.units[0][tj].unitLevel - stepOne)) * stepTwo;
                            }
                            break;
                        case rowFifteen:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == 3) {
                                    super.units[0][tj].itemAttackBonus += 5;
                                }
                            }
                            break;
                        case rowSixteen:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == 3) {
                                    super.units[0][tj].itemSkillBonus += 5;
                                }
                            }
                            break;
                        case rowSeventeen:
                            for (int tj = 0; tj < super.units[0].length; tj += 1) {
                                if (super.units[0][tj].unitType == 3) {
                                    super.units[0][tj].itemToughnessBonus = (5 * (super.units[0][tj].unitLevel - stepOne)) * stepTwo;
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
     * Runs one screen of a turn-based battle as a state machine driven by screenMode, advanced once
     * per call to updateGame and drawn by flushGraphics at the end of every call. Most states wait
     * for a confirm, seen as pendingCommand equal to 4, then reset pendingCommand to -1 so one press is used
     * only once, and pick the next state. Units are stored as units[side][cell], and a 2x4
     * formation per side in formation[side][slot], where [0] marks the slot occupied and [1] holds the
     * cell index placed there. The placement states 11 and 12 alternate through deployUnit until every
     * unit of side 0 has a slot; then the battle starts and the first unit to act is chosen. An
     * in-game calendar in gameDate advances on wall-clock time on every call, whatever the state.
     */
    /**
     * Commits the unit at cell index selectedUnit to formation slot selectedSlot[0], then either
     * returns to placement (state 11) while some side-0 unit still has no slot, or resets all
     * cells, applies bonuses and picks the first unit to act (state 4).
     */
    private void deployUnit() {
        int flag = 1;
        enemyTurn = false;
        // The slot and the cell point at each other: the slot records the cell index and the
        // unit's formationSlot records the slot, and the checks below read both links.
        formation[0][selectedSlot[0]][0] = 1;
        formation[0][selectedSlot[0]][1] = selectedUnit;
        units[0][selectedUnit].formationSlot = selectedSlot[0];
        for (int i = 0; i < formation[0].length; i++) {
            if (formation[0][i][0] == 0) {
                flag = 0;
                break;
            }
        }
        if (flag == 0) {
            flag = 1;
        }
        // A side-0 unit with a positive type and formationSlot -1 has not been placed yet, so
        // placement must go on.
        for (int i = 0; i < units[0].length; i++) {
            if (units[0][i].unitType > 0 && units[0][i].formationSlot == -1) {
                flag = 0;
                break;
            }
        }
        // With campaignSide 1 and stage 5, four placed units are enough to start, even if other
        // units are still unplaced.
        if (campaignSide == 1) {
            int placedCount = 0;
            if (stage == 5) {
                for (int i = 0; i < units[0].length; i++) {
                    if (units[0][i].unitType > 0 && units[0][i].formationSlot > -1) {
                        placedCount++;
                    }
                }
            }
            if (placedCount >= 4) {
                flag = 1;
            }
        }
        roundCount = 0;
        // Every required unit is placed, so the battle setup runs.
        if (flag != 0) {
            // mirrorImages is turned off on both the battle path and the placement path before the
            // next state.
            sprites.mirrorImages = false;
            for (int i = 0; i < units.length; i++) {
                for (int j = 0; j < units[i].length; j++) {
                    units[i][j].prepareForBattle();
                }
            }
            applyItemBonuses();
            // Type 5 cells boost the auraSkillBonus of their neighbours in the 2x4 formation
            for (int i = 0; i < formation[0].length; i++) {
                if (formation[0][i][0] > 0) {
                    if (units[0][formation[0][i][1]].unitType == 5) {
                        if (i < 4) {
                            if (i > 0 && formation[0][i - 1][0] > 0) {
                                // The boost is (skill + itemSkillBonus) * health / 80 of the type-5
                                // unit, with integer division; for example skill 10, itemSkillBonus
                                // 30 and health 20 give 40 * 20 / 80 = 10. It replaces the
                                // neighbour's auraSkillBonus rather than adding to it.
                                units[0][formation[0][i - 1][1]].auraSkillBonus = (units[0][formation[0][i][1]].skill + units[0][formation[0][i][1]].itemSkillBonus) * units[0][formation[0][i][1]].health / 80;
                            }
                            if (i < 3 && formation[0][i + 1][0] > 0) {
                                units[0][formation[0][i + 1][1]].auraSkillBonus = (units[0][formation[0][i][1]].skill + units[0][formation[0][i][1]].itemSkillBonus) * units[0][formation[0][i][1]].health / 80;
                            }
                            // Slots 0 to 3 form one row and 4 to 7 the other, so the slot four
                            // places away is the one facing it in the other row.
                            if (formation[0][i + 4][0] > 0) {
                                units[0][formation[0][i + 4][1]].auraSkillBonus = (units[0][formation[0][i][1]].skill + units[0][formation[0][i][1]].itemSkillBonus) * units[0][formation[0][i][1]].health / 80;
                            }
                        } else {
                            if (i > 4 && formation[0][i - 1][0] > 0) {
                                units[0][formation[0][i - 1][1]].auraSkillBonus = (units[0][formation[0][i][1]].skill + units[0][formation[0][i][1]].itemSkillBonus) * units[0][formation[0][i][1]].health / 80;
                            }
                            if (i < 7 && formation[0][i + 1][0] > 0) {
                                units[0][formation[0][i + 1][1]].auraSkillBonus = (units[0][formation[0][i][1]].skill + units[0][formation[0][i][1]].itemSkillBonus) * units[0][formation[0][i][1]].health / 80;
                            }
                            // In the second row the left neighbour exists only for slots above 4
                            // and the right only for slots below 7, so row ends don't reach across
                            // to the other row.
                            if (formation[0][i - 4][0] > 0) {
                                units[0][formation[0][i - 4][1]].auraSkillBonus = (units[0][formation[0][i][1]].skill + units[0][formation[0][i][1]].itemSkillBonus) * units[0][formation[0][i][1]].health / 80;
                            }
                        }
                    }
                }
            }
            turnBanner = sprites.newSpriteWithSize(0, 0, 15, 2, 1, 0, -1, 0, 4);
            flag = 0;
            // Side 0 acts first only if it still has a live unit of type 1 to 4; otherwise control
            // passes to side 1.
            for (int i = 0; i < formation[0].length; i++) {
                if (units[0][i].unitType > 0 && units[0][i].unitType < 5 && units[0][i].health > 0) {
                    flag = 1;
                    break;
                }
            }
            if (flag != 0) {
                // Setting -1 and then incrementing makes the scan always start at slot 0.
                selectedSlot[0] = -1;
                selectedSlot[0]++;
                if (selectedSlot[0] > 7) {
                    selectedSlot[0] = 0;
                }
                flag = 0;
                // Walks the slots cyclically, wrapping from 7 to 0, until it finds an occupied
                // slot whose unit has neither acted nor fallen; it relies on such a slot
                // existing.
                while (flag == 0) {
                    if (formation[0][selectedSlot[0]][0] == 1) {
                        if (units[0][formation[0][selectedSlot[0]][1]].hasActed || units[0][formation[0][selectedSlot[0]][1]].fallen) {
                            selectedSlot[0]++;
                            if (selectedSlot[0] > 7) {
                                selectedSlot[0] = 0;
                            }
                        } else {
                            flag = 1;
                        }
                    } else {
                        selectedSlot[0]++;
                        if (selectedSlot[0] > 7) {
                            selectedSlot[0] = 0;
                        }
                    }
                }
            } else {
                // enemyTurn marks that side 1 holds the turn; the same cyclic scan then runs over
                // side 1, counting any positive slot marker as occupied.
                enemyTurn = true;
                selectedSlot[1] = -1;
                selectedSlot[1]++;
                while (flag == 0) {
                    if (formation[1][selectedSlot[1]][0] > 0) {
                        if (units[1][formation[1][selectedSlot[1]][1]].hasActed || units[1][formation[1][selectedSlot[1]][1]].fallen) {
                            selectedSlot[1]++;
                            if (selectedSlot[1] > 7) {
                                selectedSlot[1] = 0;
                            }
                        } else {
                            flag = 1;
                        }
                    } else {
                        selectedSlot[1]++;
                        if (selectedSlot[1] > 7) {
                            selectedSlot[1] = 0;
                        }
                    }
                }
                // The AI move is chosen only after selectedSlot[1] points at an acting enemy unit.
                chooseAiMove();
            }
            // State 4 does nothing but select the track, so leaving it depends on code outside
            // this method.
            screenMode = 4;
        } else {
            // Some unit is still unplaced, so control returns to state 11 to choose its slot.
            releaseSprites();
            sprites.mirrorImages = false;
            screenMode = 11;
        }
    }

    public void updateGame() {
        // Advance the in-game day every two minutes (30 days a month, 12 months)
        if (System.currentTimeMillis() - dayStartTime > 120000) {
            gameDate[1]++;
            // The day runs 1 to 30 and the month 1 to 12; day 30 of month 12 rolls over to day 1
            // of month 1.
            if (gameDate[1] > 30) {
                gameDate[1] = 1;
                gameDate[0]++;
                if (gameDate[0] > 12) {
                    gameDate[0] = 1;
                }
            }
            // Taking the time after the update means a long pause adds only one day, not one per
            // two minutes missed.
            dayStartTime = System.currentTimeMillis();
        }
        switch (screenMode) {
            case 0:
                setPendingTrack(3, true);
                // States 0 and 1 are a two-step intro: confirm in state 0 sets campaignSide to 0
                // and moves to 1, and confirm in 1 starts the timed state 19.
                if (pendingCommand == 4) {
                    campaignSide = 0;
                    pendingCommand = -1;
                    screenMode = 1;
                }
                break;
            case 1:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    // introScrollY starts at 350 and state 19 waits until it has fallen below -30.
                    screenMode = 19;
                    introScrollY = 350;
                    pendingCommand = -1;
                }
                break;
            case 2:
                setPendingTrack(3, true);
                // mapBlinkOn flips every 1500 ms while this state waits, giving a blinking on/off
                // value.
                if (System.currentTimeMillis() - mapBlinkTime > 1500) {
                    mapBlinkTime = System.currentTimeMillis();
                    if (mapBlinkOn) {
                        mapBlinkOn = false;
                    } else {
                        mapBlinkOn = true;
                    }
                }
                if (pendingCommand == 4) {
                    pendingCommand = -1;
                    // The stageCleared entry for the current stage picks the path: 0 saves and
                    // goes to state 17, 1 revives side 0 and goes to state 7, and any other value
                    // just drops the confirm.
                    if (stageCleared[stage] == 0) {
                        saveGame();
                        screenMode = 17;
                        dialogLine = 0;
                    } else if (stageCleared[stage] == 1) {
                        selectedUnit = 0;
                        menuChoice = 0;
                        trainingStep = 0;
                        // Cells that are empty (type 0 or less) or dead (health 0 or less) are
                        // revived before the next round.
                        for (int i = 0; i < units[0].length; i++) {
                            if (units[0][i].unitType <= 0 || units[0][i].health <= 0) {
                                units[0][i].clearBattleState();
                            }
                        }
                        screenMode = 7;
                    }
                }
                break;
            case 3:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    pendingCommand = -1;
                    // Points selectedSlot[0] at the first occupied slot; if none is occupied it keeps
                    // its old value.
                    for (int i = 0; i < formation[0].length; i++) {
                        if (formation[0][i][0] == 1) {
                            selectedSlot[0] = i;
                            break;
                        }
                    }
                    battleStep = 0;
                    setupEnemyFormation();
                    selectedUnit = 0;
                    releaseSprites();
                    screenMode = 11;
                }
                break;
            case 4:
                // Integer division groups stage into tracks of three; for example stage 5
                // gives 1 and 8 gives 2.
                setPendingTrack(((stage / 3)), true);
                break;
            case 5:
                // The result stays on screen for 3000 ms after stageEndTime before the stage is
                // tidied.
                if (System.currentTimeMillis() - stageEndTime > 3000) {
                    releaseSprites();
                    pendingCommand = -1;
                    enemyTurn = false;
                    // Every side-0 unit that fell or has no health left is taken off.
                    for (int i = 0; i < units[0].length; i++) {
                        if (units[0][i].fallen || units[0][i].health <= 0) {
                            units[0][i].unitType = -1;
                        }
                    }
                    // The run's day records are saved after every win (loadSaberVenusDays reads
                    // them on Continue); stage 8 ends the campaign and also saves them under
                    // the "All" keys, which the record list and the rank board read.
                    saveSaberVenusDays();
                    if (stage == 8) {
                        saveAllDays();
                    }
                    completeStage();
                    screenMode = 6;
                }
                break;
            case 6:
                if (pendingCommand == 4) {
                    releaseSprites();
                    pendingCommand = -1;
                    // With campaignSide 0, stage 5 and 8 end the run through state 18; 3 moves on
                    // to 4 and 7 to 8 through state 3; any other value saves.
                    if (campaignSide == 0) {
                        if (stage == 5 || stage == 8) {
                            screenMode = 18;
                        } else {
                            returnToMap();
                            for (int i = 0; i < units[0].length; i++) {
                                if (units[0][i].fallen) {
                                    units[0][i].unitType = -1;
                                }
                            }
                            if (stage == 3) {
                                stage = 4;
                                dialogLine = 0;
                                screenMode = 3;
                            } else if (stage == 7) {
                                stage = 8;
                                dialogLine = 0;
                                screenMode = 3;
                            } else {
                                saveGame();
                            }
                        }
                    } else {
                        // With a nonzero campaignSide, stage 5, 6 and 8 go to state 18, so the
                        // stage 5 branch below is never reached from here.
                        if (stage == 5 || stage == 6 || stage == 8) {
                            screenMode = 18;
                        } else {
                            returnToMap();
                            for (int i = 0; i < units[0].length; i++) {
                                if (units[0][i].fallen) {
                                    units[0][i].unitType = -1;
                                }
                            }
                            if (stage == 3) {
                                stage = 4;
                                dialogLine = 0;
                                screenMode = 3;
                            } else if (stage == 5) {
                                stage = 6;
                                dialogLine = 0;
                                screenMode = 3;
                            } else {
                                saveGame();
                            }
                        }
                    }
                    // Pending moneyAmount is banked once on each confirm here; for example 999990
                    // plus 20 is capped at 999999.
                    money += moneyAmount;
                    moneyAmount = 0;
                    if (money > 999999) {
                        money = 999999;
                    }
                }
                break;
            case 7:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    pendingCommand = -1;
                    saveGame();
                    mapBlinkTime = System.currentTimeMillis();
                    mapBlinkOn = false;
                    releaseSprites();
                    screenMode = 2;
                }
                break;
            case 8:
                setPendingTrack(3, true);
                // States 8, 9 and 10 share one exit: confirm clears menuChoice and returns to
                // state 7.
                if (pendingCommand == 4) {
                    pendingCommand = -1;
                    menuChoice = 0;
                    releaseSprites();
                    screenMode = 7;
                }
                break;
            case 10:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    pendingCommand = -1;
                    menuChoice = 0;
                    releaseSprites();
                    screenMode = 7;
                }
            // Case 10 has no break and continues into case 9; since pendingCommand is already -1
            // after a confirm, case 9 only adds a second setPendingTrack call.
            case 9:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    pendingCommand = -1;
                    menuChoice = 0;
                    releaseSprites();
                    screenMode = 7;
                }
                break;
            case 11:
                setPendingTrack(3, true);
                boolean freeSlotFound= false;
                if (pendingCommand == 4) {
                    // Starts from slot 0 and wraps, looking for the first empty slot; it relies on
                    // one being free.
                    selectedSlot[0] = -1;
                    pendingCommand = -1;
                    selectedSlot[0]++;
                    if (selectedSlot[0] > 7) {
                        selectedSlot[0] = 0;
                    }
                    while (!freeSlotFound) {
                        if (formation[0][selectedSlot[0]][0] == 0) {
                            freeSlotFound = true;
                            // Units of type above 4 are moved left by a third of their
                            // spriteWidth; for example spriteWidth 30 lowers screenX by 10 from
                            // the slotPositions value.
                            if (units[0][selectedUnit].unitType > 4) {
                                units[0][selectedUnit].screenX = gameTables.slotPositions[0][selectedSlot[0]][0] - units[0][selectedUnit].spriteWidth / 3;
                            } else {
                                units[0][selectedUnit].screenX = gameTables.slotPositions[0][selectedSlot[0]][0];
                            }
                            units[0][selectedUnit].screenY = gameTables.slotPositions[0][selectedSlot[0]][1];
                        } else {
                            selectedSlot[0]++;
                            if (selectedSlot[0] > 7) {
                                selectedSlot[0] = 0;
                            }
                        }
                    }
                    releaseSprites();
                    // State 12 waits for a confirm and then commits this slot through deployUnit.
                    screenMode = 12;
                }
                break;
            case 12:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    pendingCommand = -1;
                    deployUnit();
                    battleStartTime = System.currentTimeMillis();
                }
                break;
            case 13:
                setPendingTrack(((stage / 3)), true);
                break;
            case 15:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    // itemCursor is copied from itemCursorOnEntry before the confirm picks the next state.
                    itemCursor = itemCursorOnEntry;
                    pendingCommand = -1;
                    // menuChoice 2 resets selectedUnit, menuChoice and trainingStep and goes to
                    // state 7; any other value saves and starts the blinking state 2.
                    if (menuChoice == 2) {
                        selectedUnit = 0;
                        menuChoice = 0;
                        trainingStep = 0;
                        screenMode = 7;
                    } else {
                        saveGame();
                        mapBlinkTime = System.currentTimeMillis();
                        mapBlinkOn = false;
                        screenMode = 2;
                    }
                }
                break;
            case 17:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    releaseSprites();
                    pendingCommand = -1;
                    // A nonzero choiceIndex continues to state 2 after removing units whose health
                    // is exactly 0; zero goes back to state 3.
                    if (choiceIndex != 0) {
                        mapBlinkTime = System.currentTimeMillis();
                        mapBlinkOn = false;
                        for (int i = 0; i < units[0].length; i++) {
                            if (units[0][i].health == 0) {
                                units[0][i].unitType = -1;
                            }
                        }
                        screenMode = 2;
                    } else {
                        screenMode = 3;
                    }
                }
                break;
            case 18:
                setPendingTrack(3, true);
                if (pendingCommand == 4) {
                    pendingCommand = -1;
                    // campaignSide 1 with stage 5 drops stage to 3 before the checks below, so
                    // it takes the save path.
                    if (campaignSide == 1 && stage == 5) {
                        stage = 3;
                    }
                    if (stage == 8) {
                        releaseSprites();
                        loadAllDays();
                        // Only stage 8 loads the stored day records for the record list and
                        // sets recordListScrollY from two recordBoardArea entries less 60.
                        recordListScrollY = gameTables.recordBoardArea[2] + gameTables.recordBoardArea[4] - 60;
                        screenMode = 21;
                    } else {
                        releaseSprites();
                        returnToMap();
                        saveGame();
                    }
                }
                break;
            case 19:
                setPendingTrack(3, true);
                // Waits for introScrollY to fall below -30, then sets stage to 0 and sets up the
                // level again.
                if (introScrollY < - 30) {
                    stage = 0;
                    pendingCommand = -1;
                    resetGame();
                    setupEnemyFormation();
                    returnToMap();
                    saveGame();
                }
                break;
            case 20:
                if (pendingCommand == 4) {
                    // With campaignSide 0, maxOpenStage 4 is lowered to 3 and 8 to 7.
                    if (campaignSide == 0) {
                        if (maxOpenStage == 4) {
                            maxOpenStage = 3;
                        }
                        if (maxOpenStage == 8) {
                            maxOpenStage = 7;
                        }
                    }
                    pendingCommand = -1;
                    releaseSprites();
                    // When choiceIndex is 0, both sides are cleared, every formationSlot is set to
                    // -1 and side 0 is rebuilt from the loaded data.
                    if (choiceIndex == 0) {
                        for (int i = 0; i < units.length; i++) {
                            for (int j = 0; j < units[i].length; j++) {
                                units[i][j].reset();
                                units[i][j].formationSlot = -1;
                            }
                        }
                        copyState();
                        returnToMap();
                        campaignState = 1;
                        enemyTurn = false;
                        // setUnitSprite' fourth argument is true only when campaignSide is
                        // nonzero.
                        for (int i = 0; i < units[0].length; i++) {
                            if (campaignSide == 0) {
                                setUnitSprite(0, i, units[0][i].unitType, false, false);
                            } else {
                                setUnitSprite(0, i, units[0][i].unitType, true, false);
                            }
                        }
                        campaignState = 1;
                        state = 5;
                    } else {
                        // A nonzero choiceIndex leaves the cells as they are and builds the main
                        // menu.
                        campaignState = 2;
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
     * Builds and re-lays the units in the units grid. Each cell is addressed by a side (row) and a
     * cell index (column) and holds a numeric type from 1 to 6. setupUnit writes a type's numbers
     * and its sprite placement. setUnitBaseStats and setUnitSprite rewrite the placement alone and
     * leave the stats as they are. resetGame clears the counters, the flags and the whole grid,
     * then seeds row 0 through setupUnit, picking the layout from campaignSide and boosted numbers
     * when cheatMode is set. All three placement paths repeat the same lookups and offset formula,
     * so a change to one usually has to be mirrored in the others.
     */
  // Sets a unit's type, its stats (base values, or values scaled by its level) and its sprite placement.
  private void setupUnit(int side, int cell, int type, boolean venusUnit, boolean keepLevel) {
        // Image index chosen from the venusUnit flag; only types 1 and 2 use it, and the other
        // types use fixed indices.
        int bodyAnimation;
        // Reference lookup used only through element 7, which is subtracted in every vertical
        // sprite offset below (halved, or a third for type 5).
        short[] cursorElement = this.sprites.getElement(13, 1, 0, 0);
        // type is the unit type; any value outside 1 to 6 reaches default and leaves the cell
        // untouched.
        switch (type) {
            case 1:
                // venusUnit picks the alternate image, 14 instead of 0, for type 1.
                if (!venusUnit) {
                    bodyAnimation = 0;
                } else {
                    bodyAnimation = 14;
                }
                this.units[side][cell].unitType = 1;
                // With keepLevel false the cell gets fresh base stats and level is forced to 1.
                // With keepLevel true the stored level is kept and the stats are derived from it,
                // so the caller must set level first.
                if (!keepLevel) {
                    this.units[side][cell].toughness = 105;
                    this.units[side][cell].unitLevel = 1;
                    this.units[side][cell].attack = 30;
                    this.units[side][cell].skill = 4;
                    this.units[side][cell].critChance = 7;
                    this.units[side][cell].defence = 7;
                } else {
                    // Below stage 7 the plain scaling applies; from 7 up, attack gets +10 and
                    // critChance and defence get +3. Example at level 5 with stage 3: attack 30 +
                    // (5/2)*5 = 40, critChance and defence 7 + 5/3 = 8.
                    if (this.stage < 7) {
                        this.units[side][cell].attack = 30 + ((this.units[side][cell].unitLevel / 2) * 5);
                        // skill here adds ImageLoader.random(5) instead of scaling with level,
                        // so two upgrades at the same level can differ.
                        this.units[side][cell].skill = 4 + ImageLoader.random(5);
                        this.units[side][cell].critChance = 7 + (this.units[side][cell].unitLevel / 3);
                        this.units[side][cell].defence = 7 + (this.units[side][cell].unitLevel / 3);
                    } else {
                        this.units[side][cell].attack = (30 + 5 * (this.units[side][cell].unitLevel / 2)) + 10;
                        this.units[side][cell].skill = 4 + ImageLoader.random(5);
                        this.units[side][cell].critChance = (7 + (this.units[side][cell].unitLevel / 3)) + 3;
                        this.units[side][cell].defence = (7 + (this.units[side][cell].unitLevel / 3)) + 3;
                    }
                    // Reads the defence just computed, so it has to come after both tier branches.
                    // In the level 5 example defence 8 gives 105 + 8*4*2 = 169; at level 1
                    // toughness stays at the base 105.
                    this.units[side][cell].toughness = 105 + ((this.units[side][cell].defence * (this.units[side][cell].unitLevel - 1)) * 2);
                }
                // Sheet values at indices 6, 7 and 2 become spriteWidth, spriteHeight and
                // spriteOriginX, and indices 2 and 3 are negated into the offsets.
                short[] type1Element = this.sprites.getElement(21, bodyAnimation, 0, 1);
                this.units[side][cell].spriteHeight = type1Element[7];
                this.units[side][cell].spriteWidth = type1Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type1Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type1Element[3];
                this.units[side][cell].spriteOriginX = type1Element[2];
                // Vertical argument is minus the index 3 value plus the image height less half the
                // reference value, so it grows more negative as type1Element[7] grows.
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type1Element[3] + (type1Element[7] - (cursorElement[7] / 2))), 21, bodyAnimation, 2, 0, -1, 0, 4);
                return;
            case 2:
                this.units[side][cell].unitType = 2;
                if (!keepLevel) {
                    this.units[side][cell].toughness = 70;
                    this.units[side][cell].unitLevel = 1;
                    this.units[side][cell].attack = 15;
                    this.units[side][cell].skill = 7;
                    this.units[side][cell].critChance = 4;
                    this.units[side][cell].defence = 5;
                } else {
                    // Type 2 switches tiers at stage 8, not 7. Here critChance is the random stat
                    // and skill scales with level.
                    if (this.stage < 8) {
                        this.units[side][cell].attack = 15 + ((this.units[side][cell].unitLevel / 3) * 5);
                        this.units[side][cell].skill = 7 + (this.units[side][cell].unitLevel / 2);
                        this.units[side][cell].critChance = 4 + ImageLoader.random(5);
                        this.units[side][cell].defence = 5 + (this.units[side][cell].unitLevel / 2);
                    } else {
                        // Example at level 4 with stage 9: attack 15 + 5*2 + 6 = 31,
                        // skill 7 + 4/3 + 3 = 11, defence 5 + 2 + 3 = 10, then toughness
                        // 70 + 10*3*2 = 130. skill divides level by 3 in this tier but by 2 in the
                        // lower one.
                        this.units[side][cell].attack = (15 + 5 * (this.units[side][cell].unitLevel / 2)) + 6;
                        this.units[side][cell].skill = (7 + (this.units[side][cell].unitLevel / 3)) + 3;
                        this.units[side][cell].critChance = 4 + ImageLoader.random(5);
                        this.units[side][cell].defence = (5 + (this.units[side][cell].unitLevel / 2)) + 3;
                    }
                    this.units[side][cell].toughness = 70 + ((this.units[side][cell].defence * (this.units[side][cell].unitLevel - 1)) * 2);
                }
                // Unlike type 1, the image index is picked after the stats; venusUnit selects 17
                // instead of 1.
                if (!venusUnit) {
                    bodyAnimation = 1;
                } else {
                    bodyAnimation = 17;
                }
                short[] type2Element = this.sprites.getElement(21, bodyAnimation, 0, 1);
                this.units[side][cell].spriteHeight = type2Element[7];
                this.units[side][cell].spriteWidth = type2Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type2Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type2Element[3];
                this.units[side][cell].spriteOriginX = type2Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type2Element[3] + (type2Element[7] - (cursorElement[7] / 2))), 21, bodyAnimation, 2, 0, -1, 0, 4);
                return;
            case 3:
                this.units[side][cell].unitType = 3;
                if (!keepLevel) {
                    this.units[side][cell].toughness = 55;
                    this.units[side][cell].unitLevel = 1;
                    this.units[side][cell].attack = 25;
                    this.units[side][cell].skill = 9;
                    this.units[side][cell].critChance = 4;
                    this.units[side][cell].defence = 4;
                } else {
                    // Type 3 scales with the full level rather than half or a third of it. Example
                    // at level 4 below stage 8: skill 13, defence 8, attack 45, toughness 55 +
                    // 8*3*2 = 103.
                    if (this.stage < 8) {
                        this.units[side][cell].skill = 9 + (1 * this.units[side][cell].unitLevel);
                        this.units[side][cell].defence = 4 + (1 * this.units[side][cell].unitLevel);
                        this.units[side][cell].attack = 25 + (5 * this.units[side][cell].unitLevel);
                        this.units[side][cell].critChance = 4 + ImageLoader.random(5);
                    } else {
                        this.units[side][cell].skill = (9 + (1 * this.units[side][cell].unitLevel)) + 3;
                        this.units[side][cell].defence = 4 + (1 * this.units[side][cell].unitLevel) + 3;
                        this.units[side][cell].attack = (25 + (5 * this.units[side][cell].unitLevel)) + 6;
                        this.units[side][cell].critChance = 4 + ImageLoader.random(5);
                    }
                    this.units[side][cell].toughness = 55 + ((this.units[side][cell].defence * (this.units[side][cell].unitLevel - 1)) * 2);
                }
                // Type 3 ignores venusUnit and always uses image 2.
                short[] type3Element = this.sprites.getElement(21, 2, 0, 1);
                this.units[side][cell].spriteHeight = type3Element[7];
                this.units[side][cell].spriteWidth = type3Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type3Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type3Element[3];
                this.units[side][cell].spriteOriginX = type3Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type3Element[3] + (type3Element[7] - (cursorElement[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                this.units[side][cell].unitType = 4;
                if (!keepLevel) {
                    this.units[side][cell].toughness = 120;
                    this.units[side][cell].unitLevel = 1;
                    this.units[side][cell].attack = 40;
                    this.units[side][cell].skill = 6;
                    this.units[side][cell].critChance = 6;
                    this.units[side][cell].defence = 9;
                } else {
                    // Same formulas as type 1 with type 4's bases, but the upper tier starts at
                    // stage 8 and adds only 6 to attack.
                    if (this.stage < 8) {
                        this.units[side][cell].attack = 40 + ((this.units[side][cell].unitLevel / 2) * 5);
                        this.units[side][cell].skill = 6 + ImageLoader.random(5);
                        this.units[side][cell].critChance = 6 + (this.units[side][cell].unitLevel / 3);
                        this.units[side][cell].defence = 9 + (this.units[side][cell].unitLevel / 3);
                    } else {
                        this.units[side][cell].attack = (40 + 5 * (this.units[side][cell].unitLevel / 2)) + 6;
                        this.units[side][cell].skill = 6 + ImageLoader.random(5);
                        this.units[side][cell].critChance = (6 + (this.units[side][cell].unitLevel / 3)) + 3;
                        this.units[side][cell].defence = (9 + (this.units[side][cell].unitLevel / 3)) + 3;
                    }
                    this.units[side][cell].toughness = 120 + ((this.units[side][cell].defence * (this.units[side][cell].unitLevel - 1)) * 2);
                }
                // Type 4 always uses image 3, whatever venusUnit is.
                short[] type4Element = this.sprites.getElement(21, 3, 0, 1);
                this.units[side][cell].spriteHeight = type4Element[7];
                this.units[side][cell].spriteWidth = type4Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type4Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type4Element[3];
                this.units[side][cell].spriteOriginX = type4Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type4Element[3] + (type4Element[7] - (cursorElement[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                this.units[side][cell].unitType = 5;
                // Type 5 keeps attack and critChance at 0 at every level. Only skill and defence
                // scale, and there is no stage tier.
                if (!keepLevel) {
                    this.units[side][cell].toughness = 160;
                    this.units[side][cell].unitLevel = 1;
                    this.units[side][cell].attack = 0;
                    this.units[side][cell].skill = 8;
                    this.units[side][cell].critChance = 0;
                    this.units[side][cell].defence = 6;
                } else {
                    this.units[side][cell].attack = 0;
                    this.units[side][cell].skill = 8 + (this.units[side][cell].unitLevel / 2);
                    this.units[side][cell].critChance = 0;
                    this.units[side][cell].defence = 6 + (this.units[side][cell].unitLevel / 3);
                    // Example at level 6: defence 6 + 6/3 = 8, so toughness is 160 + 8*5*2 = 240.
                    this.units[side][cell].toughness = 160 + ((this.units[side][cell].defence * (this.units[side][cell].unitLevel - 1)) * 2);
                }
                short[] type5Element = this.sprites.getElement(21, 21, 0, 1);
                this.units[side][cell].spriteHeight = type5Element[7];
                this.units[side][cell].spriteWidth = type5Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type5Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type5Element[3];
                this.units[side][cell].spriteOriginX = type5Element[2];
                // Row 0 cells move left by the width just read. Because screenX is adjusted rather
                // than set, each call on the same cell shifts it again.
                if (side == 0) {
                    this.units[side][cell].screenX -= this.units[side][cell].spriteWidth;
                }
                // Type 5 subtracts a third of the reference value instead of half, unlike every
                // other case in this method.
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type5Element[3] + (type5Element[7] - (cursorElement[7] / 3))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                this.units[side][cell].unitType = 6;
                // Type 6 starts at defence 10, but its upgrade formula does not use that base.
                if (!keepLevel) {
                    this.units[side][cell].toughness = 300;
                    this.units[side][cell].unitLevel = 1;
                    this.units[side][cell].attack = 0;
                    this.units[side][cell].skill = 0;
                    this.units[side][cell].critChance = 0;
                    this.units[side][cell].defence = 10;
                } else {
                    this.units[side][cell].attack = 0;
                    this.units[side][cell].skill = 0;
                    this.units[side][cell].critChance = 0;
                    // Defence rises only every third level: levels 1 and 2 give 0, levels 3 to 5
                    // give 11, level 6 gives 22.
                    this.units[side][cell].defence = (this.units[side][cell].unitLevel / 3) * 11;
                    // Multiplier is level/3 - 1, so at level 6 toughness is 300 + 22*1*2 = 344. At
                    // levels 1 to 5 it stays 300, because either defence or the multiplier is zero.
                    this.units[side][cell].toughness = 300 + ((this.units[side][cell].defence * ((this.units[side][cell].unitLevel / 3) - 1)) * 2);
                }
                short[] type6Element = this.sprites.getElement(21, 22, 0, 1);
                this.units[side][cell].spriteHeight = type6Element[7];
                this.units[side][cell].spriteWidth = type6Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type6Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type6Element[3];
                this.units[side][cell].spriteOriginX = type6Element[2];
                // Same row 0 shift as type 5, using the width just assigned.
                if (side == 0) {
                    this.units[side][cell].screenX -= this.units[side][cell].spriteWidth;
                }
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type6Element[3] + (type6Element[7] - (cursorElement[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  // Updates only the sprite placement of a unit of the given type.
  private void setUnitBaseStats(int side, int cell, int type, boolean venusUnit) {
        int bodyAnimation;
        // Reference value read through element 7 and halved for every type here, type 5 included.
        short[] cursorElement = this.sprites.getElement(13, 1, 0, 0);
        // Type, level and stats are never written, so the cell keeps its current numbers even if
        // type differs from its stored type.
        switch (type) {
            case 1:
                // venusUnit again selects image 14 over 0 for type 1.
                if (!venusUnit) {
                    bodyAnimation = 0;
                } else {
                    bodyAnimation = 14;
                }
                short[] type1Element = this.sprites.getElement(21, bodyAnimation, 0, 1);
                this.units[side][cell].spriteHeight = type1Element[7];
                this.units[side][cell].spriteWidth = type1Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type1Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type1Element[3];
                this.units[side][cell].spriteOriginX = type1Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type1Element[3] + (type1Element[7] - (cursorElement[7] / 2))), 21, bodyAnimation, 2, 0, -1, 0, 4);
                return;
            case 2:
                if (!venusUnit) {
                    bodyAnimation = 1;
                } else {
                    bodyAnimation = 17;
                }
                short[] type2Element = this.sprites.getElement(21, bodyAnimation, 0, 1);
                this.units[side][cell].spriteHeight = type2Element[7];
                this.units[side][cell].spriteWidth = type2Element[6];
                // Row 1 keeps the plain horizontal offset; every other row adds 3 to spriteOffsetX
                // for type 2.
                if (side == 1) {
                    this.units[side][cell].spriteOffsetX = 0 - type2Element[2];
                } else {
                    this.units[side][cell].spriteOffsetX = (0 - type2Element[2]) + 3;
                }
                this.units[side][cell].spriteOffsetY = 0 - type2Element[3];
                this.units[side][cell].spriteOriginX = type2Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type2Element[3] + (type2Element[7] - (cursorElement[7] / 2))), 21, bodyAnimation, 2, 0, -1, 0, 4);
                return;
            case 3:
                short[] type3Element = this.sprites.getElement(21, 2, 0, 1);
                this.units[side][cell].spriteHeight = type3Element[7];
                this.units[side][cell].spriteWidth = type3Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type3Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type3Element[3];
                this.units[side][cell].spriteOriginX = type3Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type3Element[3] + (type3Element[7] - (cursorElement[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                short[] type4Element = this.sprites.getElement(21, 3, 0, 1);
                this.units[side][cell].spriteHeight = type4Element[7];
                this.units[side][cell].spriteWidth = type4Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type4Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type4Element[3];
                this.units[side][cell].spriteOriginX = type4Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type4Element[3] + (type4Element[7] - (cursorElement[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                short[] type5Element = this.sprites.getElement(21, 21, 0, 1);
                this.units[side][cell].spriteHeight = type5Element[7];
                this.units[side][cell].spriteWidth = type5Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type5Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type5Element[3];
                this.units[side][cell].spriteOriginX = type5Element[2];
                // Unlike setupUnit, type 5 here halves the reference value and leaves screenX
                // alone for row 0.
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type5Element[3] + (type5Element[7] - (cursorElement[7] / 2))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                short[] type6Element = this.sprites.getElement(21, 22, 0, 1);
                this.units[side][cell].spriteHeight = type6Element[7];
                this.units[side][cell].spriteWidth = type6Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type6Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type6Element[3];
                this.units[side][cell].spriteOriginX = type6Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type6Element[3] + (type6Element[7] - (cursorElement[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  // Updates only the sprite placement of a unit of the given type.
  private void setUnitSprite(int side, int cell, int type, boolean venusUnit, boolean z2) {
        int bodyAnimation;
        // Reference value used through element 7 in every vertical offset below.
        short[] cursorElement = this.sprites.getElement(13, 1, 0, 0);
        switch (type) {
            case 1:
                if (!venusUnit) {
                    bodyAnimation = 0;
                } else {
                    bodyAnimation = 14;
                }
                short[] type1Element = this.sprites.getElement(21, bodyAnimation, 0, 1);
                this.units[side][cell].spriteHeight = type1Element[7];
                this.units[side][cell].spriteWidth = type1Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type1Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type1Element[3];
                this.units[side][cell].spriteOriginX = type1Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type1Element[3] + (type1Element[7] - (cursorElement[7] / 2))), 21, bodyAnimation, 2, 0, -1, 0, 4);
                return;
            case 2:
                if (!venusUnit) {
                    bodyAnimation = 1;
                } else {
                    bodyAnimation = 17;
                }
                short[] type2Element = this.sprites.getElement(21, bodyAnimation, 0, 1);
                this.units[side][cell].spriteHeight = type2Element[7];
                this.units[side][cell].spriteWidth = type2Element[6];
                // Assignment order differs from the other methods, but each line reads only
                // type2Element, so the result is the same.
                this.units[side][cell].spriteOriginX = type2Element[2];
                this.units[side][cell].spriteOffsetX = 0 - type2Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type2Element[3];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type2Element[3] + (type2Element[7] - (cursorElement[7] / 2))), 21, bodyAnimation, 2, 0, -1, 0, 4);
                return;
            case 3:
                short[] type3Element = this.sprites.getElement(21, 2, 0, 1);
                this.units[side][cell].spriteHeight = type3Element[7];
                this.units[side][cell].spriteWidth = type3Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type3Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type3Element[3];
                this.units[side][cell].spriteOriginX = type3Element[2];
                // Only type 3 here passes the negated index 2 value as the first argument instead
                // of 0, the same value stored in spriteOffsetX.
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0 - type3Element[2], 0 - (type3Element[3] + (type3Element[7] - (cursorElement[7] / 2))), 21, 2, 2, 0, -1, 0, 4);
                return;
            case 4:
                short[] type4Element = this.sprites.getElement(21, 3, 0, 1);
                this.units[side][cell].spriteHeight = type4Element[7];
                this.units[side][cell].spriteWidth = type4Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type4Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type4Element[3];
                this.units[side][cell].spriteOriginX = type4Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type4Element[3] + (type4Element[7] - (cursorElement[7] / 2))), 21, 3, 2, 0, -1, 0, 4);
                return;
            case 5:
                short[] type5Element = this.sprites.getElement(21, 21, 0, 1);
                this.units[side][cell].spriteHeight = type5Element[7];
                this.units[side][cell].spriteWidth = type5Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type5Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type5Element[3];
                this.units[side][cell].spriteOriginX = type5Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type5Element[3] + (type5Element[7] - (cursorElement[7] / 2))), 21, 21, 2, 0, -1, 0, 4);
                return;
            case 6:
                short[] type6Element = this.sprites.getElement(21, 22, 0, 1);
                this.units[side][cell].spriteHeight = type6Element[7];
                this.units[side][cell].spriteWidth = type6Element[6];
                this.units[side][cell].spriteOffsetX = 0 - type6Element[2];
                this.units[side][cell].spriteOffsetY = 0 - type6Element[3];
                this.units[side][cell].spriteOriginX = type6Element[2];
                this.units[side][cell].bodySprite = this.sprites.newSpriteWithSize(0, 0 - (type6Element[3] + (type6Element[7] - (cursorElement[7] / 2))), 21, 22, 2, 0, -1, 0, 4);
                return;
            default:
                return;
        }
  }
  /**
   * Clears introFrame alone; no other state changes.
   */
  public void resetCounter() {
        this.introFrame = 0;
  }
  private void resetGame() {
        // cheatMode picks a much larger starting money, 666666 against 10000, and later the
        // boosted first unit.
        if (this.cheatMode) {
            this.money = 666666;
        } else {
            this.money = 10000;
        }
        // Start values: spawnX -1, maxOpenStage 1, mapFrame 0, and enemyTurn cleared.
        this.spawnX = -1;
        this.maxOpenStage = 1;
        this.mapFrame = 0;
        this.enemyTurn = false;
        int i = 0;
        while (true) {
            // Clears every mapFlags entry; an empty array leaves the loop at once.
            if (i >= this.mapFlags.length) {
                break;
            }
            this.mapFlags[i] = 0;
            i++;
        }
        for (int i2 = 0; i2 < this.stageCleared.length; i2++) {
            this.stageCleared[i2] = 0;
        }
        // Every cell is reset and its slot set to -1 before row 0 is seeded, so any cell not
        // seeded below stays in that reset state.
        for (int i3 = 0; i3 < this.units.length; i3++) {
            for (int i4 = 0; i4 < this.units[i3].length; i4++) {
                this.units[i3][i4].reset();
                this.units[i3][i4].formationSlot = -1;
            }
        }
        // Set after the clearing loop, so stage 0 is the only one that starts marked cleared.
        this.stageCleared[0] = 1;
        // campaignSide 0 seeds three units in row 0: type 4 at column 0 and type 1 at columns 1 and
        // 2. Any other value seeds two units and uses the alternate venusUnit images.
        if (this.campaignSide == 0) {
            if (this.cheatMode) {
                // Must come before the overrides. With keepLevel false, setupUnit writes base stats
                // and level 1, so calling it afterwards would erase the 99 and 999 values.
                setupUnit(0, 0, 4, false, false);
                this.units[0][0].attack = 99;
                this.units[0][0].critChance = 99;
                this.units[0][0].toughness = 999;
                this.units[0][0].defence = 99;
                this.units[0][0].unitLevel = 10;
                this.units[0][0].health = 100;
                this.units[0][0].skill = 999;
            } else {
                // setupUnit resets level to 1 anyway, but it never writes health, so the 40
                // survives the call.
                this.units[0][0].unitLevel = 1;
                this.units[0][0].health = 40;
                setupUnit(0, 0, 4, false, false);
            }
            this.units[0][1].unitLevel = 1;
            // Start positions come from gameTables.slotPositions[0][column]: element 0 goes to
            // screenX and element 1 to screenY.
            this.units[0][1].screenX = this.gameTables.slotPositions[0][1][0];
            this.units[0][1].screenY = this.gameTables.slotPositions[0][1][1];
            this.units[0][1].health = 60;
            // Runs after screenX is set. In row 0 only types 5 and 6 change screenX, so a type 1
            // unit keeps the slot position.
            setupUnit(0, 1, 1, false, false);
            this.units[0][2].unitLevel = 1;
            this.units[0][2].screenX = this.gameTables.slotPositions[0][2][0];
            this.units[0][2].screenY = this.gameTables.slotPositions[0][2][1];
            this.units[0][2].health = 60;
            setupUnit(0, 2, 1, false, false);
        } else {
            if (this.cheatMode) {
                // Same override order as above, but the first unit is type 3 with venusUnit true;
                // type 3 ignores venusUnit for its image.
                setupUnit(0, 0, 3, true, false);
                this.units[0][0].attack = 99;
                this.units[0][0].critChance = 99;
                this.units[0][0].toughness = 999;
                this.units[0][0].defence = 99;
                this.units[0][0].unitLevel = 10;
                this.units[0][0].health = 100;
                this.units[0][0].skill = 999;
            } else {
                this.units[0][0].unitLevel = 1;
                this.units[0][0].health = 40;
                setupUnit(0, 0, 3, true, false);
            }
            this.units[0][1].unitLevel = 1;
            this.units[0][1].screenX = this.gameTables.slotPositions[0][1][0];
            this.units[0][1].screenY = this.gameTables.slotPositions[0][1][1];
            // In this layout the single type 1 unit gets health 80 instead of 60, and column 2
            // keeps its reset state.
            this.units[0][1].health = 80;
            setupUnit(0, 1, 1, true, false);
        }
        // Clears every ownedItems row, whatever its length.
        for (int i5 = 0; i5 < this.ownedItems.length; i5++) {
            for (int i6 = 0; i6 < this.ownedItems[i5].length; i6++) {
                this.ownedItems[i5][i6] = 0;
            }
        }
        // Bounds are fixed at 2, 8 and 4, so dayRecords must be at least that large in each
        // dimension or this throws ArrayIndexOutOfBoundsException.
        for (int i7 = 0; i7 < 2; i7++) {
            for (int i8 = 0; i8 < 8; i8++) {
                for (int i9 = 0; i9 < 4; i9++) {
                    this.dayRecords[i7][i8][i9] = 0;
                }
            }
        }
        // Stores the current wall-clock time in milliseconds in dayStartTime.
        this.dayStartTime = System.currentTimeMillis();
        // Both gameDate entries restart at 1.
        this.gameDate[0] = 1;
        this.gameDate[1] = 1;
    }

    // Clears every cell and formation slot, then places the units of row 1 for the current level.
    private void setupEnemyFormation() {
        int i, j;
        // Restarts the frame count so anything timed from it begins again with the new layout.
        animTick = 0;
        // Clears the battle state of every cell in every row, not just row 1; clearBattleState
        // keeps unitType, so this alone does not empty the cells.
        for (i=0;i<units.length;i++) {
            for (j=0;j<units[i].length;j++) {
                units[i][j].clearBattleState();
                // Marks the cell as placed in no formation slot.
                units[i][j].formationSlot = -1;
            }
        }

        // Each formation[row][slot] pair holds an occupied flag in [0] and, in [1], the index of
        // the cell in units[row] that fills the slot; 0 and -1 mean an empty slot with no
        // cell.
        for (i=0;i<formation.length;i++)
        {
            for (j=0;j<formation[i].length;j++)
            {
                formation[i][j][0] = 0;
                formation[i][j][1] = -1;
            }
        }

        // Two families of layouts: the first passes true as the fourth setupUnit argument, the
        // other false; within each, stage picks the level, and a stage above 8 matches no
        // branch, so the grid stays fully cleared with no units.
        if (campaignSide == 0) {
            // Also taken for 0 and any negative stage; this level relies on the clearing above
            // and does not call reset() on row 1 as the later levels do.
            if (stage < 2) {
                // Three occupied slots, 1, 2 and 5, pointing at cells 0, 1 and 2; slots 0, 3, 4, 6
                // and 7 keep flag 0 and index -1, so cells are packed from index 0 while slots
                // leave gaps.
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][5][0] = 1;
                formation[1][1][1] = 0;
                formation[1][2][1] = 1;
                formation[1][5][1] = 2;
                // Rule followed in every branch: a cell copies screenX and screenY from
                // gameTables.slotPositions[1][s], where s is the slot whose formation index names
                // that cell; here cell 0 belongs to slot 1, so it reads slotPositions[1][1].
                // Changing a slot number means changing both places.
                units[1][0].screenX = gameTables.slotPositions[1][1][0];
                units[1][0].screenY = gameTables.slotPositions[1][1][1];
                units[1][0].health = 80;
                units[1][0].unitLevel = 1;
                // Called after the cell's fields are set, with row 1, the cell index, a third
                // value that differs per unit (1 here, 2 for the third unit) and true for this
                // family of layouts.
                setupUnit(1, 0, 1, true, true);
                units[1][1].screenX = gameTables.slotPositions[1][2][0];
                units[1][1].screenY = gameTables.slotPositions[1][2][1];
                units[1][1].health = 50;
                units[1][1].unitLevel = 1;
                setupUnit(1, 1, 1, true, true);
                units[1][2].screenX = gameTables.slotPositions[1][5][0];
                units[1][2].screenY = gameTables.slotPositions[1][5][1];
                units[1][2].health = 50;
                units[1][2].unitLevel = 1;
                setupUnit(1, 2, 2, true, true);
                // Every level ends with shake false, so a level never starts with shake left on
                // from earlier play.
                shake = false;
            } else if (stage == 2) {
                // reset() is called on top of the earlier clearBattleState(), for each cell of row
                // 1 only; other rows keep only the clearBattleState() done at the start.
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                // Repeats the emptying of formation so every slot is 0 and -1 just before this
                // level's slots are filled; any slot not set below stays empty.
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                // Five units: slots 0, 1, 2, 4 and 5 point at cells 0 to 4 in order, and slot 3 is
                // the gap, so the fourth cell is tied to slot 4.
                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][4][1] = 3;
                formation[1][5][1] = 4;

                // Cell 0 belongs to slot 0, so it reads slotPositions[1][0]; health 80 and
                // unitLevel 3 are this level's values for it.
                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 80;
                units[1][0].unitLevel = 3;
                setupUnit(1, 0, 1, true, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 60;
                units[1][1].unitLevel = 3;
                setupUnit(1, 1, 1, true, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 60;
                units[1][2].unitLevel = 1;
                setupUnit(1, 2, 1, true, true);
                // The slot gap shows here: cell 3 is the unit in slot 4, so its table values come
                // from slotPositions[1][4], not slotPositions[1][3].
                units[1][3].screenX = gameTables.slotPositions[1][4][0];
                units[1][3].screenY = gameTables.slotPositions[1][4][1];
                units[1][3].health = 50;
                units[1][3].unitLevel = 1;
                setupUnit(1, 3, 2, true, true);
                units[1][4].screenX = gameTables.slotPositions[1][5][0];
                units[1][4].screenY = gameTables.slotPositions[1][5][1];
                units[1][4].health = 50;
                units[1][4].unitLevel = 3;
                setupUnit(1, 4, 2, true, true);
                shake = false;
            } else if (stage == 3) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][4][1] = 3;
                formation[1][5][1] = 4;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 70;
                units[1][0].unitLevel = 4;
                setupUnit(1, 0, 1, true, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 70;
                units[1][1].unitLevel = 4;
                setupUnit(1, 1, 1, true, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 60;
                units[1][2].unitLevel = 3;
                setupUnit(1, 2, 1, true, true);
                units[1][3].screenX = gameTables.slotPositions[1][4][0];
                units[1][3].screenY = gameTables.slotPositions[1][4][1];
                units[1][3].health = 60;
                units[1][3].unitLevel = 3;
                // The fourth unit uses 3 as the third setupUnit value here, where level 2 used
                // 2 for the same cell.
                setupUnit(1, 3, 3, true, true);
                units[1][4].screenX = gameTables.slotPositions[1][5][0];
                units[1][4].screenY = gameTables.slotPositions[1][5][1];
                units[1][4].health = 50;
                units[1][4].unitLevel = 3;
                setupUnit(1, 4, 2, true, true);
                shake = false;
            } else if (stage == 4) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                // Slot 6 is used for the first time in this family, pointing at cell 5.
                formation[1][6][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][4][1] = 3;
                formation[1][5][1] = 4;
                formation[1][6][1] = 5;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 60;
                units[1][0].unitLevel = 4;
                setupUnit(1, 0, 1, true, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 80;
                units[1][1].unitLevel = 5;
                setupUnit(1, 1, 1, true, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 60;
                units[1][2].unitLevel = 4;
                setupUnit(1, 2, 1, true, true);
                units[1][3].screenX = gameTables.slotPositions[1][4][0];
                units[1][3].screenY = gameTables.slotPositions[1][4][1];
                units[1][3].health = 70;
                units[1][3].unitLevel = 5;
                setupUnit(1, 3, 3, true, true);
                units[1][4].screenX = gameTables.slotPositions[1][5][0];
                units[1][4].screenY = gameTables.slotPositions[1][5][1];
                units[1][4].health = 50;
                units[1][4].unitLevel = 5;
                setupUnit(1, 4, 3, true, true);
                // Cell 5 is the unit in slot 6, so it reads slotPositions[1][6]; the last three
                // units share unitLevel 5 and third value 3.
                units[1][5].screenX = gameTables.slotPositions[1][6][0];
                units[1][5].screenY = gameTables.slotPositions[1][6][1];
                units[1][5].health = 50;
                units[1][5].unitLevel = 5;
                setupUnit(1, 5, 3, true, true);
                shake = false;
            } else if (stage == 5) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                // Slot 3 is filled at this level, so cell 3 reads slotPositions[1][3] instead of
                // skipping to slot 4 as in levels 2 to 4.
                formation[1][3][0] = 1;
                formation[1][4][0] = 1;
                formation[1][6][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;
                formation[1][4][1] = 4;
                formation[1][6][1] = 5;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 50;
                units[1][0].unitLevel = 3;
                // First use of 6 as the third setupUnit value in this family, given to cells 0
                // and 2.
                setupUnit(1, 0, 6, true, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 80;
                units[1][1].unitLevel = 6;
                setupUnit(1, 1, 1, true, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 50;
                units[1][2].unitLevel = 3;
                setupUnit(1, 2, 6, true, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 70;
                units[1][3].unitLevel = 6;
                setupUnit(1, 3, 1, true, true);
                units[1][4].screenX = gameTables.slotPositions[1][4][0];
                units[1][4].screenY = gameTables.slotPositions[1][4][1];
                units[1][4].health = 80;
                units[1][4].unitLevel = 5;
                setupUnit(1, 4, 3, true, true);
                shake = false;
                // Cell 5 belongs to slot 6 because slot 5 is the gap, so slotPositions[1][6] is
                // read for it; shake is set false again after this unit as well as before it.
                units[1][5].screenX = gameTables.slotPositions[1][6][0];
                units[1][5].screenY = gameTables.slotPositions[1][6][1];
                units[1][5].health = 60;
                units[1][5].unitLevel = 5;
                setupUnit(1, 5, 3, true, true);
                shake = false;
            } else if (stage == 6) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                // With no gaps, the slot number and the cell index match one for one;
                // units[1] and formation[1] must both hold at least eight entries for this
                // level.
                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][3][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][6][0] = 1;
                formation[1][7][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;
                formation[1][4][1] = 4;
                formation[1][5][1] = 5;
                formation[1][6][1] = 6;
                formation[1][7][1] = 7;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 70;
                units[1][0].unitLevel = 6;
                setupUnit(1, 0, 1, true, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 80;
                units[1][1].unitLevel = 7;
                setupUnit(1, 1, 1, true, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 80;
                units[1][2].unitLevel = 7;
                setupUnit(1, 2, 1, true, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 70;
                units[1][3].unitLevel = 6;
                setupUnit(1, 3, 1, true, true);
                units[1][4].screenX = gameTables.slotPositions[1][4][0];
                units[1][4].screenY = gameTables.slotPositions[1][4][1];
                units[1][4].health = 60;
                units[1][4].unitLevel = 6;
                setupUnit(1, 4, 2, true, true);
                shake = false;
                units[1][5].screenX = gameTables.slotPositions[1][5][0];
                units[1][5].screenY = gameTables.slotPositions[1][5][1];
                units[1][5].health = 80;
                units[1][5].unitLevel = 8;
                setupUnit(1, 5, 3, true, true);
                units[1][6].screenX = gameTables.slotPositions[1][6][0];
                units[1][6].screenY = gameTables.slotPositions[1][6][1];
                units[1][6].health = 80;
                units[1][6].unitLevel = 8;
                setupUnit(1, 6, 3, true, true);
                // The eighth unit, cell 7 in slot 7, is placed only at levels 6 to 8 of this
                // family and at levels 7 and 8 of the false one.
                units[1][7].screenX = gameTables.slotPositions[1][7][0];
                units[1][7].screenY = gameTables.slotPositions[1][7][1];
                units[1][7].health = 60;
                units[1][7].unitLevel = 6;
                setupUnit(1, 7, 2, true, true);
                shake = false;
            } else if (stage == 7) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][3][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][6][0] = 1;
                formation[1][7][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;
                formation[1][4][1] = 4;
                formation[1][5][1] = 5;
                formation[1][6][1] = 6;
                formation[1][7][1] = 7;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 80;
                units[1][0].unitLevel = 8;
                setupUnit(1, 0, 1, true, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 70;
                // 10 is the largest unitLevel used in setupEnemyFormation; cell 1 here and every
                // unit but cell 4 at level 8 use it.
                units[1][1].unitLevel = 10;
                setupUnit(1, 1, 1, true, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 70;
                units[1][2].unitLevel = 9;
                setupUnit(1, 2, 1, true, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 80;
                units[1][3].unitLevel = 8;
                setupUnit(1, 3, 1, true, true);
                units[1][4].screenX = gameTables.slotPositions[1][4][0];
                units[1][4].screenY = gameTables.slotPositions[1][4][1];
                units[1][4].health = 70;
                units[1][4].unitLevel = 8;
                setupUnit(1, 4, 3, true, true);
                shake = false;
                units[1][5].screenX = gameTables.slotPositions[1][5][0];
                units[1][5].screenY = gameTables.slotPositions[1][5][1];
                units[1][5].health = 60;
                units[1][5].unitLevel = 8;
                // Cell 5 gets 5 as the third setupUnit value, a value used nowhere else in the
                // true family.
                setupUnit(1, 5, 5, true, true);
                units[1][6].screenX = gameTables.slotPositions[1][6][0];
                units[1][6].screenY = gameTables.slotPositions[1][6][1];
                units[1][6].health = 80;
                units[1][6].unitLevel = 9;
                setupUnit(1, 6, 3, true, true);
                units[1][7].screenX = gameTables.slotPositions[1][7][0];
                units[1][7].screenY = gameTables.slotPositions[1][7][1];
                units[1][7].health = 70;
                units[1][7].unitLevel = 8;
                setupUnit(1, 7, 2, true, true);
                shake = false;
            } else if (stage == 8) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][3][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][6][0] = 1;
                formation[1][7][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;
                formation[1][4][1] = 4;
                formation[1][5][1] = 5;
                formation[1][6][1] = 6;
                formation[1][7][1] = 7;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 80;
                units[1][0].unitLevel = 10;
                setupUnit(1, 0, 1, true, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                // health 100 is the highest health value set in setupEnemyFormation, used here for
                // cells 1 and 6 and in the false family for cells 0 and 2.
                units[1][1].health = 100;
                units[1][1].unitLevel = 10;
                setupUnit(1, 1, 1, true, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 90;
                units[1][2].unitLevel = 10;
                setupUnit(1, 2, 1, true, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 80;
                units[1][3].unitLevel = 10;
                setupUnit(1, 3, 1, true, true);
                units[1][4].screenX = gameTables.slotPositions[1][4][0];
                units[1][4].screenY = gameTables.slotPositions[1][4][1];
                units[1][4].health = 90;
                units[1][4].unitLevel = 9;
                setupUnit(1, 4, 3, true, true);
                shake = false;
                units[1][5].screenX = gameTables.slotPositions[1][5][0];
                units[1][5].screenY = gameTables.slotPositions[1][5][1];
                units[1][5].health = 60;
                units[1][5].unitLevel = 10;
                setupUnit(1, 5, 5, true, true);
                units[1][6].screenX = gameTables.slotPositions[1][6][0];
                units[1][6].screenY = gameTables.slotPositions[1][6][1];
                units[1][6].health = 100;
                units[1][6].unitLevel = 10;
                setupUnit(1, 6, 3, true, true);
                units[1][7].screenX = gameTables.slotPositions[1][7][0];
                units[1][7].screenY = gameTables.slotPositions[1][7][1];
                units[1][7].health = 70;
                units[1][7].unitLevel = 10;
                setupUnit(1, 7, 2, true, true);
                shake = false;
            }
        } else {
            // Non-zero campaignSide: the same slot to cell scheme, but every setupUnit call
            // passes false as its fourth argument and the slot sets and values differ per level.
            if (stage < 2) {
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                // Only two units, in slots 1 and 2, mapped to cells 0 and 1; all other slots are
                // empty.
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][1][1] = 0;
                formation[1][2][1] = 1;

                // unitLevel is set before the table fields here, unlike the other branches; the
                // order does not matter since all four fields are written before setupUnit
                // runs.
                units[1][0].unitLevel = 1;
                units[1][0].screenX = gameTables.slotPositions[1][1][0];
                units[1][0].screenY = gameTables.slotPositions[1][1][1];
                units[1][0].health = 60;
                // false is the family argument; the third value is 1 for cell 0 and 4 for cell 1,
                // and 4 appears only in this family.
                setupUnit(1, 0, 1, false, true);
                units[1][1].unitLevel = 1;
                units[1][1].screenX = gameTables.slotPositions[1][2][0];
                units[1][1].screenY = gameTables.slotPositions[1][2][1];
                units[1][1].health = 40;
                setupUnit(1, 1, 4, false, true);

                shake = false;
            } else if (stage == 2) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][4][1] = 3;
                formation[1][5][1] = 4;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 50;
                units[1][0].unitLevel = 3;
                setupUnit(1, 0, 1, false, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 60;
                units[1][1].unitLevel = 3;
                setupUnit(1, 1, 4, false, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 50;
                // unitLevel 2 for cell 2; that value appears nowhere else in setupEnemyFormation.
                units[1][2].unitLevel = 2;
                setupUnit(1, 2, 1, false, true);
                units[1][3].screenX = gameTables.slotPositions[1][4][0];
                units[1][3].screenY = gameTables.slotPositions[1][4][1];
                units[1][3].health = 50;
                units[1][3].unitLevel = 3;
                setupUnit(1, 3, 2, false, true);
                units[1][4].screenX = gameTables.slotPositions[1][5][0];
                units[1][4].screenY = gameTables.slotPositions[1][5][1];
                units[1][4].health = 50;
                units[1][4].unitLevel = 3;
                setupUnit(1, 4, 2, false, true);
                shake = false;
            } else if (stage == 3) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][3][0] = 1;
                formation[1][6][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;
                formation[1][6][1] = 4;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 60;
                units[1][0].unitLevel = 4;
                setupUnit(1, 0, 1, false, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 60;
                units[1][1].unitLevel = 4;
                setupUnit(1, 1, 1, false, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 70;
                units[1][2].unitLevel = 5;
                setupUnit(1, 2, 4, false, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 60;
                units[1][3].unitLevel = 3;
                setupUnit(1, 3, 1, false, true);
                // Cell 4 is the unit in slot 6, so its table values come from slotPositions[1][6];
                // the index in the slotPositions table must follow the slot, not the cell.
                units[1][4].screenX = gameTables.slotPositions[1][6][0];
                units[1][4].screenY = gameTables.slotPositions[1][6][1];
                units[1][4].health = 50;
                units[1][4].unitLevel = 3;
                setupUnit(1, 4, 2, false, true);
                shake = false;
            } else if (stage == 4) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][3][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 60;
                units[1][0].unitLevel = 4;
                setupUnit(1, 0, 1, false, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 70;
                units[1][1].unitLevel = 4;
                setupUnit(1, 1, 1, false, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 80;
                units[1][2].unitLevel = 6;
                setupUnit(1, 2, 4, false, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 60;
                units[1][3].unitLevel = 4;
                setupUnit(1, 3, 1, false, true);

                shake = false;
            } else if (stage == 5) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][6][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][4][1] = 3;
                formation[1][5][1] = 4;
                formation[1][6][1] = 5;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 80;
                units[1][0].unitLevel = 6;
                // Cells 0 and 1 take 4 and 6 as third setupUnit values, the reverse of the
                // usual pattern where cell 0 gets 1.
                setupUnit(1, 0, 4, false, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 50;
                units[1][1].unitLevel = 3;
                setupUnit(1, 1, 6, false, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 70;
                units[1][2].unitLevel = 5;
                setupUnit(1, 2, 1, false, true);
                units[1][3].screenX = gameTables.slotPositions[1][4][0];
                units[1][3].screenY = gameTables.slotPositions[1][4][1];
                units[1][3].health = 60;
                units[1][3].unitLevel = 5;
                setupUnit(1, 3, 1, false, true);
                units[1][4].screenX = gameTables.slotPositions[1][5][0];
                units[1][4].screenY = gameTables.slotPositions[1][5][1];
                units[1][4].health = 60;
                units[1][4].unitLevel = 5;
                setupUnit(1, 4, 2, false, true);
                shake = false;
                units[1][5].screenX = gameTables.slotPositions[1][6][0];
                units[1][5].screenY = gameTables.slotPositions[1][6][1];
                units[1][5].health = 60;
                units[1][5].unitLevel = 5;
                setupUnit(1, 5, 1, false, true);
                shake = false;
            } else if (stage == 6) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][3][0] = 1;
                formation[1][4][0] = 1;
                formation[1][6][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;
                formation[1][4][1] = 4;
                formation[1][6][1] = 5;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 60;
                units[1][0].unitLevel = 6;
                setupUnit(1, 0, 6, false, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 80;
                units[1][1].unitLevel = 8;
                setupUnit(1, 1, 4, false, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 70;
                units[1][2].unitLevel = 8;
                setupUnit(1, 2, 4, false, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 80;
                units[1][3].unitLevel = 6;
                setupUnit(1, 3, 1, false, true);
                units[1][4].screenX = gameTables.slotPositions[1][4][0];
                units[1][4].screenY = gameTables.slotPositions[1][4][1];
                units[1][4].health = 70;
                units[1][4].unitLevel = 6;
                setupUnit(1, 4, 2, false, true);
                shake = false;
                units[1][5].screenX = gameTables.slotPositions[1][6][0];
                units[1][5].screenY = gameTables.slotPositions[1][6][1];
                units[1][5].health = 70;
                units[1][5].unitLevel = 6;
                setupUnit(1, 5, 2, false, true);
                shake = false;
            } else if (stage == 7) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][3][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][6][0] = 1;
                formation[1][7][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;
                formation[1][4][1] = 4;
                formation[1][5][1] = 5;
                formation[1][6][1] = 6;
                formation[1][7][1] = 7;

                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 80;
                units[1][0].unitLevel = 8;
                setupUnit(1, 0, 4, false, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 70;
                units[1][1].unitLevel = 8;
                setupUnit(1, 1, 6, false, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 60;
                units[1][2].unitLevel = 8;
                setupUnit(1, 2, 6, false, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 80;
                units[1][3].unitLevel = 8;
                setupUnit(1, 3, 4, false, true);
                units[1][4].screenX = gameTables.slotPositions[1][4][0];
                units[1][4].screenY = gameTables.slotPositions[1][4][1];
                units[1][4].health = 80;
                units[1][4].unitLevel = 8;
                setupUnit(1, 4, 1, false, true);
                shake = false;
                units[1][5].screenX = gameTables.slotPositions[1][5][0];
                units[1][5].screenY = gameTables.slotPositions[1][5][1];
                units[1][5].health = 70;
                units[1][5].unitLevel = 8;
                setupUnit(1, 5, 2, false, true);
                units[1][6].screenX = gameTables.slotPositions[1][6][0];
                units[1][6].screenY = gameTables.slotPositions[1][6][1];
                units[1][6].health = 60;
                units[1][6].unitLevel = 8;
                setupUnit(1, 6, 2, false, true);
                units[1][7].screenX = gameTables.slotPositions[1][7][0];
                units[1][7].screenY = gameTables.slotPositions[1][7][1];
                units[1][7].health = 80;
                units[1][7].unitLevel = 8;
                setupUnit(1, 7, 1, false, true);
                shake = false;
            } else if (stage == 8) {
                for (i=0;i<units[1].length;i++) {
                    units[1][i].reset();
                    units[1][i].formationSlot = -1;
                }
                for (i=0;i<formation.length;i++) {
                    for (j=0;j<formation[i].length;j++) {
                        formation[i][j][0] = 0;
                        formation[i][j][1] = -1;
                    }
                }

                formation[1][0][0] = 1;
                formation[1][1][0] = 1;
                formation[1][2][0] = 1;
                formation[1][3][0] = 1;
                formation[1][4][0] = 1;
                formation[1][5][0] = 1;
                formation[1][6][0] = 1;
                formation[1][7][0] = 1;
                formation[1][0][1] = 0;
                formation[1][1][1] = 1;
                formation[1][2][1] = 2;
                formation[1][3][1] = 3;
                formation[1][4][1] = 4;
                formation[1][5][1] = 5;
                formation[1][6][1] = 6;
                formation[1][7][1] = 7;

                // Cell 0 at this level gets health 100 and third value 4; a stage past 8 is
                // handled nowhere in this family either.
                units[1][0].screenX = gameTables.slotPositions[1][0][0];
                units[1][0].screenY = gameTables.slotPositions[1][0][1];
                units[1][0].health = 100;
                units[1][0].unitLevel = 10;
                setupUnit(1, 0, 4, false, true);
                units[1][1].screenX = gameTables.slotPositions[1][1][0];
                units[1][1].screenY = gameTables.slotPositions[1][1][1];
                units[1][1].health = 80;
                units[1][1].unitLevel = 10;
                setupUnit(1, 1, 6, false, true);
                units[1][2].screenX = gameTables.slotPositions[1][2][0];
                units[1][2].screenY = gameTables.slotPositions[1][2][1];
                units[1][2].health = 100;
                units[1][2].unitLevel = 10;
                setupUnit(1, 2, 4, false, true);
                units[1][3].screenX = gameTables.slotPositions[1][3][0];
                units[1][3].screenY = gameTables.slotPositions[1][3][1];
                units[1][3].health = 80;
                units[1][3].unitLevel = 10;
                setupUnit(1, 3, 6, false, true);
                units[1][4].screenX = gameTables.slotPositions[1][4][0];
                units[1][4].screenY = gameTables.slotPositions[1][4][1];
                units[1][4].health = 80;
                units[1][4].unitLevel = 10;
                setupUnit(1, 4, 2, false, true);
                shake = false;
                units[1][5].screenX = gameTables.slotPositions[1][5][0];
                units[1][5].screenY = gameTables.slotPositions[1][5][1];
                units[1][5].health = 80;
                units[1][5].unitLevel = 10;
                setupUnit(1, 5, 1, false, true);
                units[1][6].screenX = gameTables.slotPositions[1][6][0];
                units[1][6].screenY = gameTables.slotPositions[1][6][1];
                units[1][6].health = 80;
                units[1][6].unitLevel = 10;
                setupUnit(1, 6, 2, false, true);
                units[1][7].screenX = gameTables.slotPositions[1][7][0];
                units[1][7].screenY = gameTables.slotPositions[1][7][1];
                units[1][7].health = 80;
                units[1][7].unitLevel = 10;
                setupUnit(1, 7, 1, false, true);
                shake = false;
            }
        }
    }

    /**
     * Empties only row 0 of formation and sets formationSlot of every cell in every row to -1,
     * then sets screenMode to 2. Row 1 slots, cell contents and animTick are left untouched, so
     * the layout from setupEnemyFormation survives this call.
     */
    public void returnToMap() {
        int i, j;
        // Row 0 only: slot pairs go back to flag 0 and index -1, the same empty marker setupEnemyFormation
        // uses.
        for (i=0;i<formation[0].length;i++) {
            formation[0][i][0] = 0;
            formation[0][i][1] = -1;
        }
        // Every cell's formationSlot becomes -1, so no cell is linked to a slot any more, even
        // though the cells keep their units.
        for (i=0;i<units.length;i++) {
            for (j=0;j<units[i].length;j++) {
                units[i][j].formationSlot = -1;
            }
        }

        // Set last, after the slots and formationSlot links are reset, so whatever reads screenMode
        // finds that state already in place.
        screenMode = 2;
    }

    /**
     * Only the right soft key does anything; all other keys are ignored.
     */
    public void handleBlankScreenKey(int keyCode, int gameAction) {
        if (keyCode == rightSoftKey) {
            // Copies MainGame.resumeState into state, replacing whatever the list handling
            // left there.
            state = MainGame.resumeState;
        }
    }

    /**
     * UP/LEFT and DOWN/RIGHT move the highlight one entry and keep it inside the visible window;
     * the right soft key leaves for the main menu; FIRE, keypad 5 or the left soft key confirm the
     * highlighted entry. Tests run in order, so a key that matches an earlier test never reaches a
     * later one.
     */
    public void handleStageListKey(int keyCode, int gameAction) {
        // Keypad 2 and the UP game action do the same thing, as do 4 with LEFT, 8 with DOWN, 6
        // with RIGHT and 5 with FIRE below.
        if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
            if (selected > 0) {
                selected--;
            }
            // Scrolls up only when the highlight has moved above the first shown row, that is
            // selected < scrollOffset; for example scrollOffset 3 and selected going from 3 to 2
            // gives 2 <= 2, so the window starts at 2.
            if ((selected <= (scrollOffset - 1)) && (scrollOffset > 0)) {
                scrollOffset--;
            }
        } else if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
            if (selected > 0) {
                selected--;
            }
            if ((selected <= (scrollOffset - 1)) && (scrollOffset > 0)) {
                scrollOffset--;
            }
        } else if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            if (selected < itemCount - 1) {
                selected++;
            }
            // Scrolls once the highlight reaches the last shown row. Example: itemCount 10,
            // visibleLines 4, scrollOffset 0, selected 2 to 3 gives 3 >= 3 and 0 < 6, so
            // scrollOffset becomes 1 and rows 1 to 4 are shown; the limit stops it at 6, where
            // rows 6 to 9 are the last ones.
            if (selected >= ((scrollOffset + visibleLines) - 1) && (scrollOffset < (itemCount - visibleLines))) {
                scrollOffset++;
            }
        } else if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
            if (selected < itemCount - 1) {
                selected++;
            }
            if (selected >= ((scrollOffset + visibleLines) - 1) && (scrollOffset < (itemCount - visibleLines))) {
                scrollOffset++;
            }
        } else if (keyCode == rightSoftKey) {
            gameOver = false;
            // gameOver is cleared first, so the menu built next does not see it still set.
            buildMainMenu();
        } else if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE) || (keyCode == leftSoftKey)) {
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
     * scrollDown, and FIRE shows a message and sets pendingCommand. The left soft key is tested
     * first, then the right one, then the direction keys.
     */
    public void onKeyTyped(int keyCode, int gameAction) {
        // Unlike handleStageListKey, the left soft key returns to the menu here instead of confirming an
        // entry, and gameOver is not touched.
        if (keyCode == leftSoftKey) {
            buildMainMenu();
        } else if (keyCode == rightSoftKey) {
            buildMainMenu();
        } else if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
            // Keypad 2 or UP scrolls by way of scrollUp with optionIds; keypad 8 or DOWN does the
            // same through scrollDown. These never touch selected or scrollOffset.
            scrollUp(optionIds);
        } else if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
            scrollDown(optionIds);
        } else if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE)) {
            showMessage("\u9078\u55ae");
            // Set after the message call, so pendingCommand is 4 from then on whatever showMessage
            // does.
            pendingCommand = 4;
        }
    }

    /**
     * Works on one cell, units[side][formation[side][selectedSlot[side]][1]]: column 1 of the
     * formation entry at the side's selected slot gives the cell index, and that same cell is read
     * and written throughout.
     */
    private void prepareAction(int side) {
        // Loop flag for the slot search at the end: 0 keeps searching and 1 stops it.
        int found = 0;
        // Field 7 of this element is halved and used in most vertical offsets below. With
        // element[3]=10, element[7]=20 and cursorElement[7]=15, the y argument is 0-(10+(20-7)) =
        // -23, because 15/2 is 7 in integer division.
        short[] cursorElement = sprites.getElement(13, 1, 0, 0);
        // Pairs of frames in set 21 are picked by kind. Kind 1 gives offset 0 (frames 4 and 5),
        // kind 2 gives 2 (frames 6 and 7), kind 3 gives 4 (frames 8 and 9) and kind 4 gives 6
        // (frames 10 and 11).
        int offset = (units[side][formation[side][selectedSlot[side]][1]].unitType - 1) * 2;
        int type = units[side][formation[side][selectedSlot[side]][1]].unitType;
        short[] element;
        // Kinds 3 and 4 always take their offset pair. For kinds 1 and 2, the offset pair is used
        // when campaignSide is 0 without enemyTurn or when campaignSide is nonzero with enemyTurn.
        // In the other two cases they switch to frames 15/16 or 18/19, and any other kind gets no
        // new sprites.
        if (type == 4 || type == 3) {
            element = sprites.getElement(21, 4 + offset, 0, 1);
            units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
            element = sprites.getElement(21, 5 + offset, 0, 1);
            units[side][formation[side][selectedSlot[side]][1]].strikeSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
        }
        else if (campaignSide == 0) {
            if (!enemyTurn) {
                element = sprites.getElement(21, 4 + offset, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
                element = sprites.getElement(21, 5 + offset, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].strikeSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
            }
            else if (type == 1) {
                element = sprites.getElement(21, 15, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 15, 1, 0, -1, 0, 4);
                element = sprites.getElement(21, 16, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].strikeSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 16, 1, 0, -1, 0, 4);
            }
            else if (type == 2) {
                element = sprites.getElement(21, 18, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 18, 1, 0, -1, 0, 4);
                element = sprites.getElement(21, 19, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].strikeSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 19, 1, 0, -1, 0, 4);
            }
        }
        else {
            if (enemyTurn) {
                element = sprites.getElement(21, 4 + offset, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 4 + offset, 1, 0, -1, 0, 4);
                element = sprites.getElement(21, 5 + offset, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].strikeSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 5 + offset, 1, 0, -1, 0, 4);
            }
            else if (type == 1) {
                element = sprites.getElement(21, 15, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 15, 1, 0, -1, 0, 4);
                element = sprites.getElement(21, 16, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].strikeSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 16, 1, 0, -1, 0, 4);
            }
            else if (type == 2) {
                element = sprites.getElement(21, 18, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 18, 1, 0, -1, 0, 4);
                element = sprites.getElement(21, 19, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].strikeSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 19, 1, 0, -1, 0, 4);
            }
        }

        type = units[side][formation[side][selectedSlot[side]][1]].unitType;
        found = 0;
        // Kinds 1 and 2 test this roll for a hit; kinds 3 and 4 draw their own r2 instead.
        int r = ImageLoader.random(100);
        // All four kinds share the actionChoice split: 0 rolls for a hit and then a special, 1 sets
        // actionResult 3, and any other value, including negatives, takes the result-4 branch.
        if (type == 1) {
            // Kind 1 resets actionResult first, so failing both rolls leaves it at 0. Kinds 2 to 4
            // write actionResult only on an outcome, so after two failed rolls they keep whatever
            // value the cell already held.
            units[side][formation[side][selectedSlot[side]][1]].actionResult = 0;
            element = sprites.getElement(22, 0, 0, 0);
            units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 0, 1, 0, -1, 0, 4);
            if (actionChoice == 0) {
                // A hit needs r above 100 minus the summed crit fields. For example, a sum of 30
                // needs r above 70, and a sum of 100 or more makes every non-negative r pass.
                if (r > 100 - (units[side][formation[side][selectedSlot[side]][1]].critChance + units[side][formation[side][selectedSlot[side]][1]].itemCritBonus + units[side][formation[side][selectedSlot[side]][1]].battleCritBonus)) {
                    units[side][formation[side][selectedSlot[side]][1]].actionResult = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (units[side][formation[side][selectedSlot[side]][1]].skill + units[side][formation[side][selectedSlot[side]][1]].auraSkillBonus + units[side][formation[side][selectedSlot[side]][1]].skillBoost + units[side][formation[side][selectedSlot[side]][1]].itemSkillBonus) / 2)) {
                    units[side][formation[side][selectedSlot[side]][1]].actionResult = 2;
                    element = sprites.getElement(22, 1, 0, 0);
                    units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 1, 1, 0, -1, 0, 4);
                }
            }
            else if (actionChoice == 1) {
                units[side][formation[side][selectedSlot[side]][1]].actionResult = 3;
            }
            else {
                units[side][formation[side][selectedSlot[side]][1]].actionResult = 4;
                element = sprites.getElement(22, 2, 0, 0);
                units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 2, 1, 0, -1, 0, 4);
            }
        }
        else if (type == 2) {
            // This first effect sprite uses element[7] fully, without the cursorElement half-shift,
            // so it is anchored differently from kind 1's effect.
            element = sprites.getElement(22, 6, 1, 0);
            units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 6, 1, 0, -1, 0, 4);
            if (actionChoice == 0) {
                if (r > 100 - (units[side][formation[side][selectedSlot[side]][1]].critChance + units[side][formation[side][selectedSlot[side]][1]].itemCritBonus + units[side][formation[side][selectedSlot[side]][1]].battleCritBonus)) {
                    units[side][formation[side][selectedSlot[side]][1]].actionResult = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (units[side][formation[side][selectedSlot[side]][1]].skill + units[side][formation[side][selectedSlot[side]][1]].skillBoost + units[side][formation[side][selectedSlot[side]][1]].auraSkillBonus + units[side][formation[side][selectedSlot[side]][1]].itemSkillBonus) * 2)) {
                    element = sprites.getElement(22, 10, 0, 0);
                    // The special outcome replaces the attackSprite chosen above with frame 10 of
                    // set 22, and passes 2 where the other calls pass 1.
                    units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 10, 2, 0, -1, 0, 4);
                    units[side][formation[side][selectedSlot[side]][1]].actionResult = 2;
                    element = sprites.getElement(22, 6, 1, 2);
                    units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 6, 1, 0, -1, 0, 4);
                    // The castSprite flips between frames 13 and 20. Frame 13 is used for
                    // campaignSide 0 without enemyTurn and for nonzero campaignSide with enemyTurn;
                    // frame 20 is used in the other two cases. Its x argument is 0 rather than the
                    // element's negated field 2.
                    if (campaignSide == 0) {
                        if (!enemyTurn) {
                            element = sprites.getElement(21, 13, 0, 1);
                            units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                        }
                        else {
                            element = sprites.getElement(21, 20, 0, 1);
                            units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                        }
                    }
                    else if (!enemyTurn) {
                        element = sprites.getElement(21, 20, 0, 1);
                        units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                    }
                    else {
                        element = sprites.getElement(21, 13, 0, 1);
                        units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                    }
                    if (units[side][formation[side][selectedSlot[side]][1]].effectSprite == null) {
                        element = sprites.getElement(22, 6, 1, 2);
                        units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 6, 1, 0, -1, 0, 4);
                    }
                    if (units[side][formation[side][selectedSlot[side]][1]].effectSprite == null) {
                        element = sprites.getElement(22, 6, 1, 2);
                        units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 6, 1, 0, -1, 0, 4);
                    }
                    // This branch also sets screenMode to 13 and clears battleStep, and it
                    // picks skillKind 3. The actionChoice result-4 branch of kind 2 picks skillKind
                    // 1 instead.
                    screenMode = 13;
                    skillKind = 3;
                    battleStep = 0;
                }
            }
            else if (actionChoice == 1) {
                units[side][formation[side][selectedSlot[side]][1]].actionResult = 3;
            }
            else {
                // When actionChoice is neither 0 nor 1, kind 2 always gets the frame-10
                // attackSprite and actionResult 4, with no roll.
                element = sprites.getElement(22, 10, 0, 0);
                units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 10, 2, 0, -1, 0, 4);
                units[side][formation[side][selectedSlot[side]][1]].actionResult = 4;
                element = sprites.getElement(22, 5, 0, 0);
                // When shooting, or for side 1, the effect is moved right by 12. With
                // element[2]=30, x becomes -18 instead of -30.
                if (!isShooting && side != 1)
                    units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                else units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - (element[2] - 12), 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                // Same campaignSide and enemyTurn rule for frames 13 and 20 as in the special
                // branch above.
                if (campaignSide == 0) {
                    if (!enemyTurn) {
                        element = sprites.getElement(21, 13, 0, 1);
                        units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                    }
                    else {
                        element = sprites.getElement(21, 20, 0, 1);
                        units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                    }
                }
                else if (!enemyTurn) {
                    element = sprites.getElement(21, 20, 0, 1);
                    units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 20, 1, 0, -1, 0, 4);
                }
                else {
                    element = sprites.getElement(21, 13, 0, 1);
                    units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 13, 1, 0, -1, 0, 4);
                }
                if (units[side][formation[side][selectedSlot[side]][1]].effectSprite == null) {
                    element = sprites.getElement(22, 5, 0, 0);
                    units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 5, 1, 0, -1, 0, 4);
                }
                // Here skillKind is 1, whereas kind 2's special outcome uses 3; screenMode
                // and battleStep are set the same way in both.
                screenMode = 13;
                skillKind = 1;
                battleStep = 0;
            }
        }
        else if (type == 3) {
            element = sprites.getElement(22, 3, 4, 0);
            units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 3, 1, 0, -1, 0, 4);
            // A fresh roll is used for kind 3's hit test, not the shared r.
            int r2 = ImageLoader.random(100);
            if (actionChoice == 0) {
                if (r2 > 100 - (units[side][formation[side][selectedSlot[side]][1]].critChance + units[side][formation[side][selectedSlot[side]][1]].itemCritBonus + units[side][formation[side][selectedSlot[side]][1]].battleCritBonus)) {
                    units[side][formation[side][selectedSlot[side]][1]].actionResult = 1;
                }
                else if (ImageLoader.random(100) > 100 - (10 + (units[side][formation[side][selectedSlot[side]][1]].skill + units[side][formation[side][selectedSlot[side]][1]].skillBoost + units[side][formation[side][selectedSlot[side]][1]].auraSkillBonus + units[side][formation[side][selectedSlot[side]][1]].itemSkillBonus) * 3)) {
                    units[side][formation[side][selectedSlot[side]][1]].actionResult = 2;
                    element = sprites.getElement(22, 3, 4, 0);
                    units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 3, 1, 0, -1, 0, 4);
                    element = sprites.getElement(22, 10, 0, 0);
                    units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 10, 2, 0, -1, 0, 4);
                    // Kind 3 always uses frame 12 for its castSprite, whatever campaignSide or
                    // enemyTurn is.
                    element = sprites.getElement(21, 12, 0, 1);
                    units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 12, 1, 0, -1, 0, 4);
                    screenMode = 13;
                    if (units[side][formation[side][selectedSlot[side]][1]].effectSprite == null) {
                        element = sprites.getElement(22, 3, 4, 0);
                        units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 3, 1, 0, -1, 0, 4);
                    }
                    skillKind = 3;
                    battleStep = 0;
                }
            }
            else if (actionChoice == 1) {
                units[side][formation[side][selectedSlot[side]][1]].actionResult = 3;
            }
            else {
                element = sprites.getElement(22, 10, 0, 0);
                units[side][formation[side][selectedSlot[side]][1]].attackSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + element[7]), 22, 10, 2, 0, -1, 0, 4);
                units[side][formation[side][selectedSlot[side]][1]].actionResult = 4;
                element = sprites.getElement(22, 4, 0, 0);
                // The +15 shift applies only when shooting for a side other than 1. This differs
                // from kind 2, which shifts by 12 when shooting or for side 1.
                if (isShooting && side != 1) {
                    units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2] + 15, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 4, 1, 0, -1, 0, 4);
                }
                else {
                    units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 4, 1, 0, -1, 0, 4);
                }
                element = sprites.getElement(21, 12, 0, 1);
                units[side][formation[side][selectedSlot[side]][1]].castSprite = sprites.newSpriteWithSize(0, 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 21, 12, 1, 0, -1, 0, 4);
                screenMode = 13;
                skillKind = 1;
                battleStep = 0;
            }
        }
        else if (type == 4) {
            // Kind 4 never touches screenMode, skillKind or battleStep, so only kinds 2 and
            // 3 can trigger the slot search below.
            element = sprites.getElement(22, 7, 0, 0);
            units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 7, 1, 0, -1, 0, 4);
            int r2 = ImageLoader.random(100);
            if (actionChoice == 0) {
                if (r2 > 100 - (units[side][formation[side][selectedSlot[side]][1]].critChance + units[side][formation[side][selectedSlot[side]][1]].battleCritBonus + units[side][formation[side][selectedSlot[side]][1]].itemCritBonus)) {
                    units[side][formation[side][selectedSlot[side]][1]].actionResult = 1;
                }
                else if (ImageLoader.random(100) > 100 - (12 + (units[side][formation[side][selectedSlot[side]][1]].skill + units[side][formation[side][selectedSlot[side]][1]].skillBoost + units[side][formation[side][selectedSlot[side]][1]].auraSkillBonus + units[side][formation[side][selectedSlot[side]][1]].itemSkillBonus))) {
                    units[side][formation[side][selectedSlot[side]][1]].actionResult = 2;
                    element = sprites.getElement(22, 8, 0, 0);
                    units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 8, 1, 0, -1, 0, 4);
                }
            }
            else if (actionChoice == 1) {
                units[side][formation[side][selectedSlot[side]][1]].actionResult = 3;
            }
            else {
                units[side][formation[side][selectedSlot[side]][1]].actionResult = 4;
                element = sprites.getElement(22, 9, 0, 0);
                units[side][formation[side][selectedSlot[side]][1]].effectSprite = sprites.newSpriteWithSize(0 - element[2], 0 - (element[3] + (element[7] - cursorElement[7] / 2)), 22, 9, 1, 0, -1, 0, 4);
            }   
        }
        // Step selectedSlot[1] forward until it reaches an occupied, usable cell.
        if (!enemyTurn && screenMode == 13 && actionChoice > 1) {
            // The search starts at slot 0 and wraps past 7 back to 0. It checks formation row 0 and
            // units row 0 whatever side is. At least one of the eight slots must have a positive
            // count with a cell that has neither hasActed nor fallen set, or the loop keeps
            // cycling.
            selectedSlot[1] = 0;
            while (found == 0) {
                // A slot with a count of 0 or less is skipped without reading its cell index.
                if (formation[0][selectedSlot[1]][0] > 0) {
                    if (!units[0][formation[0][selectedSlot[1]][1]].hasActed && !units[0][formation[0][selectedSlot[1]][1]].fallen) {
                        found = 1;
                    }
                    else {
                        selectedSlot[1]++;
                        if (selectedSlot[1] > 7) selectedSlot[1] = 0;
                    }
                }
                else {
                    selectedSlot[1]++;
                    if (selectedSlot[1] > 7) selectedSlot[1] = 0;
                }
            }
        }
    }
    
    public void handleGameKeyRelease(int keyCode, int gameAction) {
    }

    /**
     * The first match wins, so key code KEY_NUM4 with game action RIGHT takes the first branch. A
     * matching key whose side's stage 8 record has neither field 2 nor field 3 positive changes
     * nothing and does not open the menu.
     */
    public void handleRankKey(int keyCode, int gameAction) {
        // Either the key code or the game action alone selects this side. For example, game action
        // RIGHT with any key code checks record 8 of side 0.
        if ((keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)) {
            if (allDayRecords[0][8][2] > 0 || allDayRecords[0][8][3] > 0) {
                // Sets boardSide to the side whose record was checked, so it becomes 0 here and 1
                // in the next branch.
                boardSide = 0;
            }
        }
        else if ((keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)) {
            if (allDayRecords[1][8][2] > 0 || allDayRecords[1][8][3] > 0) {
                boardSide = 1;
            }
        }
        else {
            // Any key matching neither branch rebuilds the main menu, whatever allDayRecords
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
    public void handleGameKey(int keyCode, int gameAction) {
        // Runs on every key press, before the soft-key checks and the mode switch.
        sprites.getElement(13, 1, 0, 0);
        if (keyCode == leftSoftKey) {
            // In mode 4 with battleStep at 1, a soft key only steps battleStep back to 0 and
            // leaves the menu alone.
            if (screenMode == 4 && battleStep == 1) {
                battleStep = 0;
            } else {
                // In all other cases MainGame.resumeState is set from state and the three sprite
                // flags are put in a fixed state before the main menu is rebuilt. The switch below
                // still runs for this press.
                MainGame.resumeState = state;
                sprites.mirrorImages = false;
                sprites.flipped = true;
                sprites.mirrored = false;
                buildMainMenu();
            }
        } else if (keyCode == rightSoftKey) {
            // Handled exactly like the left soft key.
            if (screenMode == 4 && battleStep == 1) {
                battleStep = 0;
            } else {
                MainGame.resumeState = state;
                sprites.mirrorImages = false;
                sprites.flipped = true;
                sprites.mirrored = false;
                buildMainMenu();
            }
        }
        // screenMode selects the mode. Modes 14 and 19 and any value not listed ignore the key.
        switch (screenMode) {
            case 0:
                // FIRE raises introFrame by one per press up to 4. A press that finds it already
                // at 4 sets campaignSide to 0 and pendingCommand to 4 instead, so from 0 the fifth
                // press is the one that leaves. KEY_NUM7 leaves at once.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (introFrame < 4) {
                        introFrame += 1;
                    } else {
                        campaignSide = 0;
                        pendingCommand = 4;
                    }
                } else if (keyCode == Canvas.KEY_NUM7) {
                    campaignSide = 0;
                    pendingCommand = 4;
                }
                break;
            case 1:
                // LEFT and UP both pick campaignSide 0, while RIGHT and DOWN both pick 1, so this
                // is a two-way choice. FIRE confirms by setting pendingCommand to 4 and leaves
                // campaignSide as it is.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    campaignSide = 0;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    campaignSide = 1;
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    campaignSide = 0;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    campaignSide = 1;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    pendingCommand = 4;
                }
                break;
            case 2:
                // While cheatMode is set, the upper bound for stage is raised to 8 before any key
                // is read. Otherwise maxOpenStage keeps the value it already had.
                if (cheatMode == true) {
                    maxOpenStage = 8;
                }
                // The direction keys depend on campaignSide. With 0, UP lowers stage and DOWN
                // raises it; with 1, UP raises it and DOWN lowers it. Movement only starts when
                // stage is above 0 or below maxOpenStage.
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (campaignSide == 0) {
                        if (stage > 0) {
                            stage -= 1;
                            // Stepping down from 5 lands on 4, which is replaced by 3.
                            if (stage == 4) {
                                stage = 3;
                            }
                        }
                    } else if (stage < maxOpenStage) {
                        stage += 1;
                        // Going up from 3 reaches 4, which becomes 5, and 5 becomes 6 when
                        // mapFlags[5] is 1. Example: stage 3 with mapFlags[5] set to 1 ends at
                        // 6 after one press.
                        if (stage == 4) {
                            stage += 1;
                        }
                        if (stage == 5 && mapFlags[5] == 1) {
                            stage += 1;
                        }
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (campaignSide == 0) {
                        if (stage < maxOpenStage) {
                            stage += 1;
                            // With campaignSide 0 the step up from 3 goes straight to 5, and
                            // mapFlags is not checked.
                            if (stage == 4) {
                                stage = 5;
                            }
                        }
                    } else if (stage > 0) {
                        stage -= 1;
                        // Stepping down from 6 lands on 5, which is replaced by 3.
                        if (stage == 5) {
                            stage = 3;
                        }
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // FIRE keeps the chosen stage and sets pendingCommand to 4.
                    pendingCommand = 4;
                }
                break;
            case 3:
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // Each FIRE advances dialogLine. Once it exceeds getLastFrameOffset for group
                    // 16 + campaignSide and animation stage - 1, it goes back to 0 and
                    // pendingCommand becomes 4. Example: from 0 with a last frame offset of 2,
                    // presses give 1 and 2, and the third press makes 3 and leaves.
                    dialogLine += 1;
                    if (dialogLine > sprites.getLastFrameOffset(16 + campaignSide, stage - 1)) {
                        dialogLine = 0;
                        pendingCommand = 4;
                    }
                } else if (keyCode == Canvas.KEY_NUM7) {
                    // KEY_NUM7 leaves early with the same reset.
                    dialogLine = 0;
                    pendingCommand = 4;
                }
                break;
            case 4:
                // Keys are ignored unless turnBanner reports finished and both attackSettling and
                // enemyTurn are clear.
                if (!SpriteSheet.isFinished(turnBanner) || attackSettling || enemyTurn) {
                    break;
                }
                // Here battleStep is a sub-step. At 0 the keys move selectedSlot[0] over row 0 of
                // formation and units, at 1 they change actionChoice, and at 2 they move
                // selectedSlot[1] over row 1. FIRE advances the sub-step.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    // LEFT moves selectedSlot[0] from a slot below 4 to the slot four higher. The
                    // target must be occupied, meaning its formation flag is 1, and the units
                    // entry named by its second formation value must have neither acted nor
                    // fallen. Example: slot 2 moves to 6 if 6 qualifies; otherwise nothing
                    // changes.
                    if (battleStep == 0) {
                        if (selectedSlot[0] < 4 && formation[0][selectedSlot[0] + 4][0] == 1 && !units[0][formation[0][selectedSlot[0] + 4][1]].hasActed && !units[0][formation[0][selectedSlot[0] + 4][1]].fallen) {
                            selectedSlot[0] += 4;
                            break;
                        }
                    } else if (battleStep == 2 && selectedSlot[1] > 3 && formation[1][selectedSlot[1] - 4][0] == 1 && !units[1][formation[1][selectedSlot[1] - 4][1]].hasActed && !units[1][formation[1][selectedSlot[1] - 4][1]].fallen) {
                        selectedSlot[1] -= 4;
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    // RIGHT is the reverse of LEFT: row 0 moves four lower and row 1 moves four
                    // higher, with the same occupancy, hasActed and fallen checks.
                    if (battleStep == 0) {
                        if (selectedSlot[0] > 3 && formation[0][selectedSlot[0] - 4][0] == 1 && !units[0][formation[0][selectedSlot[0] - 4][1]].hasActed && !units[0][formation[0][selectedSlot[0] - 4][1]].fallen) {
                            selectedSlot[0] -= 4;
                            break;
                        }
                    } else if (battleStep == 2 && selectedSlot[1] < 4 && formation[1][selectedSlot[1] + 4][0] == 1 && !units[1][formation[1][selectedSlot[1] + 4][1]].hasActed && !units[1][formation[1][selectedSlot[1] + 4][1]].fallen) {
                        selectedSlot[1] += 4;
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (battleStep == 0) {
                        // UP steps selectedSlot[0] back by one, with 0 going round to 7, and keeps
                        // stepping until it reaches an occupied slot whose unit has neither acted
                        // nor fallen. The loop ends only on such a slot, so at least one must
                        // exist. If the current slot is the only one, the scan comes back to it
                        // after eight steps.
                        selectedSlot[0] -= 1;
                        if (selectedSlot[0] < 0) {
                            selectedSlot[0] = 7;
                        }
                        boolean slotFound = false;
                        while (!slotFound) {
                            if (formation[0][selectedSlot[0]][0] == 1) {
                                if (!units[0][formation[0][selectedSlot[0]][1]].hasActed && !units[0][formation[0][selectedSlot[0]][1]].fallen) {
                                    slotFound = true;
                                } else {
                                    selectedSlot[0] -= 1;
                                    if (selectedSlot[0] < 0) {
                                        selectedSlot[0] = 7;
                                    }
                                }
                            } else {
                                selectedSlot[0] -= 1;
                                if (selectedSlot[0] < 0) {
                                    selectedSlot[0] = 7;
                                }
                            }
                        }
                        break;
                    } else if (battleStep == 1) {
                        // In sub-step 1, UP lowers actionChoice and DOWN raises it, kept within 0 to
                        // 2.
                        if (actionChoice > 0) {
                            actionChoice -= 1;
                        }
                        break;
                    } else if (battleStep == 2) {
                        // Row 1 is scanned the same way but skips only fallen units, so a unit that
                        // has acted can be chosen.
                        selectedSlot[1] -= 1;
                        if (selectedSlot[1] < 0) {
                            selectedSlot[1] = 7;
                        }
                        boolean slotFound = false;
                        while (!slotFound) {
                            if (formation[1][selectedSlot[1]][0] == 1) {
                                if (!units[1][formation[1][selectedSlot[1]][1]].fallen) {
                                    slotFound = true;
                                } else {
                                    selectedSlot[1] -= 1;
                                    if (selectedSlot[1] < 0) {
                                        selectedSlot[1] = 7;
                                    }
                                }
                            } else {
                                selectedSlot[1] -= 1;
                                if (selectedSlot[1] < 0) {
                                    selectedSlot[1] = 7;
                                }
                            }
                        }
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (battleStep == 0) {
                        // DOWN scans forward, with 7 going round to 0, using the same stop rules
                        // as UP for each row.
                        selectedSlot[0] += 1;
                        if (selectedSlot[0] > 7) {
                            selectedSlot[0] = 0;
                        }
                        boolean slotFound = false;
                        while (!slotFound) {
                            if (formation[0][selectedSlot[0]][0] == 1) {
                                if (!units[0][formation[0][selectedSlot[0]][1]].hasActed && !units[0][formation[0][selectedSlot[0]][1]].fallen) {
                                    slotFound = true;
                                } else {
                                    selectedSlot[0] += 1;
                                    if (selectedSlot[0] > 7) {
                                        selectedSlot[0] = 0;
                                    }
                                }
                            } else {
                                selectedSlot[0] += 1;
                                if (selectedSlot[0] > 7) {
                                    selectedSlot[0] = 0;
                                }
                            }
                        }
                        break;
                    } else if (battleStep == 1) {
                        if (actionChoice < 2) {
                            actionChoice += 1;
                        }
                        break;
                    } else if (battleStep == 2) {
                        selectedSlot[1] += 1;
                        if (selectedSlot[1] > 7) {
                            selectedSlot[1] = 0;
                        }
                        boolean slotFound = false;
                        while (!slotFound) {
                            if (formation[1][selectedSlot[1]][0] == 1) {
                                if (!units[1][formation[1][selectedSlot[1]][1]].fallen) {
                                    slotFound = true;
                                } else {
                                    selectedSlot[1] += 1;
                                    if (selectedSlot[1] > 7) {
                                        selectedSlot[1] = 0;
                                    }
                                }
                            } else {
                                selectedSlot[1] += 1;
                                if (selectedSlot[1] > 7) {
                                    selectedSlot[1] = 0;
                                }
                            }
                        }
                        break;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (battleStep == 0) {
                        // FIRE in sub-step 0 resets actionChoice to 0 and moves to sub-step 1.
                        actionChoice = 0;
                        battleStep = 1;
                        break;
                    } else if (battleStep == 1) {
                        // Setting -1 and then adding one starts the forward scan at slot 0 itself.
                        // selectedSlot[1] therefore becomes the lowest occupied slot in row 1 whose
                        // unit has not fallen.
                        selectedSlot[1] = -1;
                        selectedSlot[1] += 1;
                        if (selectedSlot[1] > 7) {
                            selectedSlot[1] = 0;
                        }
                        boolean slotFound = false;
                        while (!slotFound) {
                            if (formation[1][selectedSlot[1]][0] == 1) {
                                if (!units[1][formation[1][selectedSlot[1]][1]].fallen) {
                                    slotFound = true;
                                } else {
                                    selectedSlot[1] += 1;
                                    if (selectedSlot[1] > 7) {
                                        selectedSlot[1] = 0;
                                    }
                                }
                            } else {
                                selectedSlot[1] += 1;
                                if (selectedSlot[1] > 7) {
                                    selectedSlot[1] = 0;
                                }
                            }
                        }
                        // With actionChoice at 0 the sub-step goes on to 2 and prepareAction is
                        // not called. Any other value calls it; the sub-step then becomes 3 if
                        // skillKind is 0 and screenMode is still 4 after the call. Otherwise
                        // this code leaves battleStep at 1.
                        if (actionChoice == 0) {
                            battleStep = 2;
                            break;
                        }
                        prepareAction(0);
                        if (skillKind == 0 && screenMode == 4) {
                            battleStep = 3;
                            break;
                        }
                    } else if (battleStep == 2) {
                        // In sub-step 2, FIRE calls prepareAction first. It then moves
                        // selectedSlot[1] four lower when three things hold: the row-0 unit under
                        // selectedSlot[0] has unitType 4 or 1, or actionResult at most 1;
                        // selectedSlot[1] is above 3; and the target row-1 slot has a formation flag
                        // above 0 and its unit has not fallen. Example: selectedSlot[1] 5 becomes 1.
                        prepareAction(0);
                        if ((units[0][formation[0][selectedSlot[0]][1]].unitType == 4 || units[0][formation[0][selectedSlot[0]][1]].unitType == 1 || units[0][formation[0][selectedSlot[0]][1]].actionResult <= 1) && selectedSlot[1] > 3 && formation[1][selectedSlot[1] - 4][0] > 0 && !units[1][formation[1][selectedSlot[1] - 4][1]].fallen) {
                            selectedSlot[1] -= 4;
                        }
                        // Sub-step 3 is reached only when skillKind is 0 and mode 4 is still
                        // set after the call.
                        if (skillKind != 0 || screenMode != 4) {
                            break;
                        }
                        battleStep = 3;
                        break;
                    }
                    break;
                }
                break;
            case 5:
                // FIRE only sets pendingCommand to 4; other keys do nothing.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    pendingCommand = 4;
                    break;
                }
                break;
            case 6:
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    pendingCommand = 4;
                    break;
                }
                break;
            case 7:
                // LEFT and RIGHT choose the row-0 unit index selectedUnit within 0 to 7. Modes 8
                // to 11 then act on that unit. UP and DOWN move menuChoice through five choices,
                // 0 to 4, which FIRE acts on.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    if (selectedUnit > 0) {
                        selectedUnit -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    if (selectedUnit < 7) {
                        selectedUnit += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (menuChoice > 0) {
                        menuChoice -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (menuChoice < 4) {
                        menuChoice += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // On FIRE, choice 4 opens mode 15, choice 3 sets pendingCommand to 4, choice 2
                    // computes a price and opens mode 10, choice 0 opens mode 8, and choice 1
                    // computes a price and opens mode 9.
                    if (menuChoice == 4) {
                        // select the first slot that holds an item
                        for (int slot = 0; slot < ownedItems[0].length; slot++) {
                            if (ownedItems[0][slot] == 1) {
                                itemCursor = slot;
                                break;
                            }
                        }
                        // If no ownedItems slot holds 1, the loop above finds nothing and itemCursor
                        // keeps its previous value, which itemCursorOnEntry then copies.
                        itemCursorOnEntry = itemCursor;
                        // Each switch to a new mode also clears trainingStep, menuChoice and
                        // yesNoChoice, so the new mode starts with all three at zero.
                        screenMode = 15;
                        trainingStep = 0;
                        menuChoice = 0;
                        yesNoChoice = 0;
                        notEnoughMoney = false;
                    } else if (menuChoice == 3) {
                        pendingCommand = 4;
                    } else if (menuChoice == 2) {
                        // Choice 2 needs the selected unit to be active (unitType above 0) and
                        // at least one other active unit in row 0. With only one active unit, the
                        // press does nothing.
                        if (units[0][selectedUnit].unitType > 0) {
                            int activeCount = 0;
                            for (int i5 = 0; i5 < units[0].length; ++i5) {
                                if (units[0][i5].unitType > 0) {
                                    ++activeCount;
                                }
                            }
                            if (activeCount > 1) {
                                // moneyAmount = health × unitPriceFactors[unitType − 1] × unitLevel
                                // / 2, worked left to right in int arithmetic. Example: health
                                // 40, table value 3 and unitLevel 2 give 120, then 240, then 120.
                                moneyAmount = units[0][selectedUnit].health * unitPriceFactors[units[0][selectedUnit].unitType - 1] * units[0][selectedUnit].unitLevel / 2;
                                screenMode = 10;
                                trainingStep = 0;
                                menuChoice = 0;
                                yesNoChoice = 0;
                            }
                        }
                    } else if (menuChoice == 0) {
                        // Choice 0 opens mode 8 only for an active unit, and clears notEnoughMoney so
                        // mode 8 starts with it false.
                        if (units[0][selectedUnit].unitType > 0) {
                            screenMode = 8;
                            trainingStep = 0;
                            menuChoice = 0;
                            yesNoChoice = 0;
                            notEnoughMoney = false;
                        }
                    } else if (menuChoice == 1) {
                        // Choice 1 clears choiceIndex and then sets purchaseStatus. It is 1 when
                        // health is already 100 or more. For an active unit below 100 it is 2
                        // when the computed moneyAmount exceeds money, else 0. For an inactive unit
                        // below 100, purchaseStatus and moneyAmount keep their old values. Mode 9
                        // opens in every case.
                        choiceIndex = 0;
                        if (units[0][selectedUnit].health >= 100) {
                            purchaseStatus = 1;
                        } else if (units[0][selectedUnit].unitType > 0) {
                            // healAmount is half the gap to 100, rounded down. Only a gap of 1
                            // gives 0, which is raised to 2 and then clipped back to the gap.
                            // Example: health 99 gives 0, then 2, and since 101 > 100 it
                            // becomes 1. health 40 gives 30.
                            healAmount = (100 - units[0][selectedUnit].health) / 2;
                            if (healAmount == 0) {
                                healAmount = 2;
                                if (units[0][selectedUnit].health + healAmount > 100) {
                                    healAmount = 100 - units[0][selectedUnit].health;
                                }
                            }
                            // moneyAmount = unitPriceFactors[unitType − 1]
                            // × (1 + (5·unitLevel − 1)/10) × healAmount, where the middle factor
                            // uses integer division. Example: unitLevel 2 gives 9/10 = 0, so the
                            // factor is 1; unitLevel 3 gives 14/10 = 1, so the factor is 2. With
                            // table value 3 and healAmount 30, moneyAmount is 90 or 180.
                            moneyAmount = unitPriceFactors[units[0][selectedUnit].unitType - 1] * (1 + (5 * units[0][selectedUnit].unitLevel - 1) / 10) * healAmount;
                            if (moneyAmount > money) {
                                purchaseStatus = 2;
                            } else {
                                purchaseStatus = 0;
                            }
                        }
                        screenMode = 9;
                        trainingStep = 0;
                        menuChoice = 0;
                        yesNoChoice = 0;
                    }
                }
                break;
            case 8:
                // LEFT sets yesNoChoice to 1 and RIGHT sets it to 0. The second FIRE step below
                // completes the purchase only when yesNoChoice is 0.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    yesNoChoice = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    yesNoChoice = 0;
                }
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP and DOWN move the choice within 0 to 4 only before the first confirm and
                    // only while notEnoughMoney is clear.
                    if (trainingStep == 0 && !notEnoughMoney && menuChoice > 0) {
                        menuChoice -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (trainingStep == 0 && !notEnoughMoney && menuChoice < 4) {
                        menuChoice += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // While notEnoughMoney is set, FIRE only clears it.
                    if (notEnoughMoney) {
                        notEnoughMoney = false;
                        break;
                    }
                    if (trainingStep == 0) {
                        // Choice 4 leaves with pendingCommand 4 and charges nothing.
                        if (menuChoice == 4) {
                            pendingCommand = 4;
                            break;
                        }
                        // moneyAmount = trainingPriceFactors[choice] × health
                        // × (1 + (5·unitLevel − 1)/10). Example: table value 10, health 50 and
                        // unitLevel 3 give 10 × 50 × 2 = 1000.
                        moneyAmount = trainingPriceFactors[menuChoice] * units[0][selectedUnit].health * (1 + (5 * units[0][selectedUnit].unitLevel - 1) / 10);
                        // The confirm step is entered only when the cost is affordable and
                        // unitLevel is below 10. An unaffordable cost sets notEnoughMoney instead. If
                        // the cost is affordable but unitLevel is 10 or more, neither happens and
                        // the press has no effect.
                        if (moneyAmount <= money && units[0][selectedUnit].unitLevel < 10) {
                            trainingStep = 1;
                        }
                        if (moneyAmount > money) {
                            notEnoughMoney = true;
                            break;
                        }
                        break;
                    } else if (trainingStep == 1) {
                        // On the second FIRE with yesNoChoice 0, the cost stored in the first step
                        // is paid, unitLevel rises by one, and the pair of fields picked by
                        // menuChoice rises; choice 0 adds 5 to attack. With yesNoChoice 1, the
                        // press goes back to the first step.
                        if (yesNoChoice == 0) {
                            money -= moneyAmount;
                            units[0][selectedUnit].unitLevel += 1;
                            if (menuChoice == 0) {
                                units[0][selectedUnit].attack += 5;
                                units[0][selectedUnit].attackUpgrades += 1;
                            } else if (menuChoice == 1) {
                                units[0][selectedUnit].skill += 1;
                                units[0][selectedUnit].skillUpgrades += 1;
                            } else if (menuChoice == 2) {
                                units[0][selectedUnit].critChance += 1;
                                units[0][selectedUnit].critUpgrades += 1;
                            } else if (menuChoice == 3) {
                                units[0][selectedUnit].defence += 1;
                                units[0][selectedUnit].defenceUpgrades += 1;
                                // toughness is recomputed as the baseToughness value plus
                                // defence × (unitLevel − 1) × toughnessGrowth, both tables indexed
                                // by unitType − 1. unitLevel has already been raised at this
                                // point, and the result is capped at 999. Example: base 20,
                                // defence 2, unitLevel 3 and growth 5 give 20 + 2·2·5 = 40.
                                int newToughness = baseToughness[units[0][selectedUnit].unitType - 1] + units[0][selectedUnit].defence
                                        * (units[0][selectedUnit].unitLevel - 1) * toughnessGrowth[units[0][selectedUnit].unitType - 1];
                                units[0][selectedUnit].toughness = newToughness;
                                if (units[0][selectedUnit].toughness > 999) {
                                    units[0][selectedUnit].toughness = 999;
                                }
                            }
                            pendingCommand = 4;
                            break;
                        } else {
                            trainingStep = 0;
                            break;
                        }
                    }
                }
                break;
            case 9:
                // LEFT and RIGHT set yesNoChoice to 1 or 0, as in mode 8.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    yesNoChoice = 1;
                    break;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    yesNoChoice = 0;
                    break;
                } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP lowers choiceIndex toward 0 only when the unit is inactive (unitType 0
                    // or less).
                    if (units[0][selectedUnit].unitType > 0 || !(choiceIndex > 0)) {
                        break;
                    }
                    choiceIndex -= 1;
                    break;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    // DOWN raises choiceIndex only for an inactive unit, up to the last index of
                    // the stage row in saberRecruitTypes (campaignSide 0) or venusRecruitTypes
                    // (campaignSide 1).
                    if (units[0][selectedUnit].unitType <= 0) {
                        if (campaignSide == 0) {
                            if (choiceIndex < saberRecruitTypes[stage].length - 1) {
                                choiceIndex += 1;
                                break;
                            }
                        } else if (choiceIndex < venusRecruitTypes[stage].length - 1) {
                            choiceIndex += 1;
                            break;
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With purchaseStatus 2, which is set above when moneyAmount exceeded money,
                    // FIRE goes back to mode 7 with selectedUnit 0. A unit with health 0 is first
                    // marked unitType -1.
                    if (purchaseStatus == 2) {
                        if (units[0][selectedUnit].health == 0) {
                            units[0][selectedUnit].unitType = -1;
                        }
                        selectedUnit = 0;
                        menuChoice = 0;
                        trainingStep = 0;
                        screenMode = 7;
                        break;
                    } else if (yesNoChoice == 0) {
                        // For an active unit, a confirmed FIRE adds healAmount to health, capped
                        // at 100, and pays moneyAmount, with money kept at 0 or more. A unit
                        // already at 100 is not charged. Example: health 99 with healAmount 1
                        // gives 100.
                        if (units[0][selectedUnit].unitType > 0 && purchaseStatus != 2) {
                            if (units[0][selectedUnit].health < 100) {
                                units[0][selectedUnit].health += healAmount;
                                if (units[0][selectedUnit].health > 100) {
                                    units[0][selectedUnit].health = 100;
                                }
                                money -= moneyAmount;
                                if (money < 0) {
                                    money = 0;
                                }
                            }
                            pendingCommand = 4;
                            break;
                        } else {
                            // An inactive unit is set up from the selected entry. health is
                            // cleared, healAmount is fixed at 50, and moneyAmount is computed from
                            // that entry's unitPriceFactors value before setupUnit is called with
                            // row 0, selectedUnit and the entry.
                            int recruitHealth = 0;
                            units[0][selectedUnit].health = 0;
                            healAmount = 50;
                            if (healAmount == 0) {
                                healAmount = 2;
                                if (recruitHealth + healAmount > 100) {
                                    healAmount = 100;
                                }
                            }
                            // campaignSide decides whether the entry comes from saberRecruitTypes or
                            // venusRecruitTypes, and the same test decides setupUnit's fourth
                            // argument.
                            int recruitType = campaignSide == 0 ? saberRecruitTypes[stage][choiceIndex] : venusRecruitTypes[stage][choiceIndex];
                            // Example: an entry value of 2, unitPriceFactors[1] of 4 and unitLevel 1
                            // give (5 − 1)/10 = 0, so moneyAmount = 4 × 1 × 50 = 200.
                            moneyAmount = unitPriceFactors[recruitType - 1] * (1 + (5 * units[0][selectedUnit].unitLevel - 1) / 10) * healAmount;
                            if (moneyAmount > money) {
                                purchaseStatus = 2;
                            } else {
                                purchaseStatus = 0;
                            }
                            if (campaignSide == 0) {
                                setupUnit(0, selectedUnit, saberRecruitTypes[stage][choiceIndex], false, false);
                            } else {
                                setupUnit(0, selectedUnit, venusRecruitTypes[stage][choiceIndex], true, false);
                            }
                            units[0][selectedUnit].resetPartial();
                            // Mode 9 is kept and its choices are cleared, and pendingCommand becomes
                            // -1 rather than 4.
                            screenMode = 9;
                            trainingStep = 0;
                            menuChoice = 0;
                            yesNoChoice = 0;
                            pendingCommand = -1;
                            break;
                        }
                    } else {
                        // With yesNoChoice 1, the press leaves through pendingCommand 4 without
                        // paying, after marking a unit with health 0 as unitType -1.
                        if (units[0][selectedUnit].health == 0) {
                            units[0][selectedUnit].unitType = -1;
                        }
                        pendingCommand = 4;
                        break;
                    }
                }
                break;
            case 10:
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    yesNoChoice = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    yesNoChoice = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With yesNoChoice 0, FIRE adds the moneyAmount computed by mode 7 choice 2 to
                    // money, capped at 999999, and resets the unit. With yesNoChoice 1 it leaves
                    // without changing either.
                    if (yesNoChoice == 0) {
                        money += moneyAmount;
                        if (money > 999999) {
                            money = 999999;
                        }
                        units[0][selectedUnit].reset();
                        pendingCommand = 4;
                        break;
                    }
                    pendingCommand = 4;
                    break;
                }
                break;
            case 11:
                // LEFT and RIGHT choose the row-0 unit within 0 to 7, as in mode 7.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    if (selectedUnit > 0) {
                        selectedUnit -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    if (selectedUnit < 7) {
                        selectedUnit += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // If the unit is active and its formationSlot names an occupied row-0 slot,
                    // three fields are cleared. The slot's formation pair becomes 0 and -1, and
                    // formationSlot becomes -1, so neither refers to the other any longer. FIRE
                    // leaves the mode only for an active unit.
                    if (units[0][selectedUnit].formationSlot > -1 && units[0][selectedUnit].unitType > 0 && formation[0][units[0][selectedUnit].formationSlot][0] == 1) {
                        formation[0][units[0][selectedUnit].formationSlot][0] = 0;
                        formation[0][units[0][selectedUnit].formationSlot][1] = -1;
                        units[0][selectedUnit].formationSlot = -1;
                    }
                    if (units[0][selectedUnit].unitType > 0) {
                        pendingCommand = 4;
                        break;
                    }
                    break;
                }
                break;
            case 12:
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    // UP and DOWN scan row 0 for an empty slot (formation flag 0), going round at
                    // either end. They copy that slot's gameTables.slotPositions pair into the
                    // selected unit, the first value to screenX and the second to screenY. The loop
                    // needs at least one empty slot to end.
                    selectedSlot[0] -= 1;
                    if (selectedSlot[0] < 0) {
                        selectedSlot[0] = 7;
                    }
                    boolean slotFound = false;
                    while (!slotFound) {
                        if (formation[0][selectedSlot[0]][0] == 0) {
                            // For unitType 5 or 6, a third of spriteWidth (integer division)
                            // is subtracted from screenX. Example: a slotPositions value of 120 and
                            // spriteWidth 32 give 120 − 10 = 110.
                            if (units[0][selectedUnit].unitType == 5) {
                                units[0][selectedUnit].screenX = gameTables.slotPositions[0][selectedSlot[0]][0] - (units[0][selectedUnit].spriteWidth / 3);
                            } else if (units[0][selectedUnit].unitType == 6) {
                                units[0][selectedUnit].screenX = gameTables.slotPositions[0][selectedSlot[0]][0] - (units[0][selectedUnit].spriteWidth / 3);
                            } else {
                                units[0][selectedUnit].screenX = gameTables.slotPositions[0][selectedSlot[0]][0];
                            }
                            units[0][selectedUnit].screenY = gameTables.slotPositions[0][selectedSlot[0]][1];
                            slotFound = true;
                        } else {
                            selectedSlot[0] -= 1;
                            if (selectedSlot[0] < 0) {
                                selectedSlot[0] = 7;
                            }
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    selectedSlot[0] += 1;
                    if (selectedSlot[0] > 7) {
                        selectedSlot[0] = 0;
                    }
                    boolean slotFound = false;
                    while (!slotFound) {
                        if (formation[0][selectedSlot[0]][0] == 0) {
                            if (units[0][selectedUnit].unitType == 5) {
                                units[0][selectedUnit].screenX = gameTables.slotPositions[0][selectedSlot[0]][0] - (units[0][selectedUnit].spriteWidth / 3);
                            } else if (units[0][selectedUnit].unitType == 6) {
                                units[0][selectedUnit].screenX = gameTables.slotPositions[0][selectedSlot[0]][0] - (units[0][selectedUnit].spriteWidth / 3);
                            } else {
                                units[0][selectedUnit].screenX = gameTables.slotPositions[0][selectedSlot[0]][0];
                            }
                            units[0][selectedUnit].screenY = gameTables.slotPositions[0][selectedSlot[0]][1];
                            slotFound = true;
                        } else {
                            selectedSlot[0] += 1;
                            if (selectedSlot[0] > 7) {
                                selectedSlot[0] = 0;
                            }
                        }
                    }
                    break;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    pendingCommand = 4;
                    break;
                }
                break;
            case 13:
                // Keys count only when enemyTurn is clear and turnBanner reports finished. This
                // mode moves selectedSlot[1] but reads row 0 of formation and units, skipping
                // only fallen units.
                if (!enemyTurn && SpriteSheet.isFinished(turnBanner)) {
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        // LEFT and RIGHT jump four slots as in mode 4, with no battleStep or
                        // skillKind test.
                        if (selectedSlot[1] < 4 && formation[0][selectedSlot[1] + 4][0] == 1 && !units[0][formation[0][selectedSlot[1] + 4][1]].fallen) {
                            selectedSlot[1] += 4;
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        if (selectedSlot[1] > 3 && formation[0][selectedSlot[1] - 4][0] == 1 && !units[0][formation[0][selectedSlot[1] - 4][1]].fallen) {
                            selectedSlot[1] -= 4;
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        // UP and DOWN scan only while battleStep is 0 and skillKind is 1.
                        if (battleStep == 0 && skillKind == 1) {
                            selectedSlot[1] -= 1;
                            if (selectedSlot[1] < 0) {
                                selectedSlot[1] = 7;
                            }
                            boolean slotFound = false;
                            while (!slotFound) {
                                if (formation[0][selectedSlot[1]][0] == 1) {
                                    if (!units[0][formation[0][selectedSlot[1]][1]].fallen) {
                                        slotFound = true;
                                    } else {
                                        selectedSlot[1] -= 1;
                                        if (selectedSlot[1] < 0) {
                                            selectedSlot[1] = 7;
                                        }
                                    }
                                } else {
                                    selectedSlot[1] -= 1;
                                    if (selectedSlot[1] < 0) {
                                        selectedSlot[1] = 7;
                                    }
                                }
                            }
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        if (battleStep == 0 && skillKind == 1) {
                            selectedSlot[1] += 1;
                            if (selectedSlot[1] > 7) {
                                selectedSlot[1] = 0;
                            }
                            boolean slotFound = false;
                            while (!slotFound) {
                                if (formation[0][selectedSlot[1]][0] == 1) {
                                    if (!units[0][formation[0][selectedSlot[1]][1]].fallen) {
                                        slotFound = true;
                                    } else {
                                        selectedSlot[1] += 1;
                                        if (selectedSlot[1] > 7) {
                                            selectedSlot[1] = 0;
                                        }
                                    }
                                } else {
                                    selectedSlot[1] += 1;
                                    if (selectedSlot[1] > 7) {
                                        selectedSlot[1] = 0;
                                    }
                                }
                            }
                            break;
                        }
                    } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                        // FIRE moves battleStep to 1 under the same condition; once it is 1,
                        // further presses do nothing.
                        if (battleStep == 0 && skillKind == 1) {
                            battleStep = 1;
                            break;
                        } else if (battleStep == 1) {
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
                // First checks whether any ownedItems[0] slot holds 1. LEFT and RIGHT move itemCursor
                // only when one does, because the scans below stop only on such a slot.
                boolean itemFound = false;
                int itemSlot = 0;
                while (true) {
                    if (itemSlot < ownedItems[0].length) {
                        if (ownedItems[0][itemSlot] == 1) {
                            itemFound = true;
                            break;
                        }
                        itemSlot += 1;
                    } else {
                        break;
                    }
                }
                if (itemFound) {
                    if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                        itemFound = false;
                        // itemCursor steps backward over slots 0 to 17, going round at either end,
                        // until it lands on a slot holding 1. The fixed bound of 17 requires
                        // ownedItems[0] to have 18 entries.
                        itemCursor -= 1;
                        if (itemCursor < 0) {
                            itemCursor = 17;
                        }
                        while (!itemFound) {
                            if (ownedItems[0][itemCursor] == 1) {
                                itemFound = true;
                            } else {
                                itemCursor -= 1;
                                if (itemCursor < 0) {
                                    itemCursor = 17;
                                }
                            }
                        }
                    } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                        itemFound = false;
                        itemCursor += 1;
                        if (itemCursor > 17) {
                            itemCursor = 0;
                        }
                        while (!itemFound) {
                            if (ownedItems[0][itemCursor] == 1) {
                                itemFound = true;
                            } else {
                                itemCursor += 1;
                                if (itemCursor > 17) {
                                    itemCursor = 0;
                                }
                            }
                        }
                    }
                }
                // UP and DOWN pick among three choices, 0 to 2. FIRE on choice 0 opens mode 16
                // when itemCursor holds an item; any other choice sets pendingCommand to 4.
                if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                    if (menuChoice > 0) {
                        menuChoice -= 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                    if (menuChoice < 2) {
                        menuChoice += 1;
                    }
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    if (menuChoice == 0) {
                        if (itemFound && ownedItems[0][itemCursor] == 1) {
                            screenMode = 16;
                            break;
                        }
                        break;
                    } else {
                        pendingCommand = 4;
                        break;
                    }
                }
                break;
            case 16:
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    yesNoChoice = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    yesNoChoice = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    // With yesNoChoice 0, FIRE clears the slot and adds 8000 to money, capped at
                    // 999999. Either answer returns to mode 15 with yesNoChoice reset. Example:
                    // money 995000 becomes 1003000, which is capped to 999999.
                    if (yesNoChoice == 0) {
                        ownedItems[0][itemCursor] = 0;
                        money += 8000;
                        if (money > 999999) {
                            money = 999999;
                        }
                    }
                    screenMode = 15;
                    yesNoChoice = 0;
                    break;
                }
                break;
            case 17:
                // LEFT picks choiceIndex 1 and RIGHT picks 0, the reverse of mode 20. FIRE sets
                // pendingCommand to 4.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    choiceIndex = 1;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    choiceIndex = 0;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    pendingCommand = 4;
                    break;
                }
                break;
            case 18:
                // KEY_NUM7 resets dialogLine and leaves. FIRE advances dialogLine as in mode 3,
                // but a fixed animation index is used. For stage 5 it is 8. Otherwise it is 9
                // with campaignSide 0, while with campaignSide 1 it is 9 at stage 6 and 10 for any
                // other value.
                if (keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE) {
                    if (keyCode == Canvas.KEY_NUM7) {
                        dialogLine = 0;
                        pendingCommand = 4;
                        break;
                    }
                } else {
                    dialogLine += 1;
                    if (campaignSide == 0) {
                        if (stage == 5) {
                            if (dialogLine > sprites.getLastFrameOffset(16 + campaignSide, 8)) {
                                dialogLine = 0;
                                pendingCommand = 4;
                                break;
                            }
                            break;
                        } else if (dialogLine > sprites.getLastFrameOffset(16 + campaignSide, 9)) {
                            dialogLine = 0;
                            pendingCommand = 4;
                            break;
                        }
                    } else if (stage == 5) {
                        if (dialogLine > sprites.getLastFrameOffset(16 + campaignSide, 8)) {
                            dialogLine = 0;
                            pendingCommand = 4;
                            break;
                        }
                    } else if (stage == 6) {
                        if (dialogLine > sprites.getLastFrameOffset(16 + campaignSide, 9)) {
                            dialogLine = 0;
                            pendingCommand = 4;
                            break;
                        }
                    } else if (dialogLine > sprites.getLastFrameOffset(16 + campaignSide, 10)) {
                        dialogLine = 0;
                        pendingCommand = 4;
                        break;
                    }
                }
                break;
            case 20:
                // Same as mode 17 with LEFT and RIGHT swapped.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                    choiceIndex = 0;
                } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                    choiceIndex = 1;
                } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    pendingCommand = 4;
                    break;
                }
                break;
            case 21:
                // FIRE stores the state in MainGame.resumeState, as the soft keys do, so Continue
                // comes back here; the sprite flags are left as they are.
                if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
                    MainGame.resumeState = state;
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

	public void drawHelp(Graphics gfx) {
	}
	
	private void drawTwoDigits(Graphics g, int n, int x, int y)
	{
		String s = "";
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
						  sprites.drawIndexedElement(g,null,super.gameTables.hudLevelDigitOffsets[i][0]+x, super.gameTables.hudLevelDigitOffsets[i][1]+y,8,4,0,b[i]);  
					 }

				    }
	}
	private void drawThreeDigits(Graphics g, int n, int x, int y)
	{
		String s = "";
		s += n;
		while (s.length() < 3) s = "-" + s;

				 byte[] b= s.getBytes();

				    for (int i = 0; i < b.length; i++)
				    {
					 	 
					 if(b[i] >= '0')
					 {
						  b[i] -= '0';
						  sprites.drawIndexedElement(g,null,super.gameTables.hudHealthDigitOffsets[i][0]+x, super.gameTables.hudHealthDigitOffsets[i][1]+y,8,4,0,b[i]);  
					 }

				    }
	}
	
	private void drawDamageNumber(Graphics g, int n, int x, int y, boolean isHeal)
    {
		String s = "";
		// The clamp keeps the string at two characters, so digits use only damageNumberOffsets[1]
		// and [2]. For example, 150 is drawn as 99.
		if(n>99) n = 99;
        s += n;
        while (s.length() < 2) s = "-" + s;
        byte[] b= s.getBytes();
        
        // The isHeal flag changes only the arguments: 3 instead of 2 for the digits, and element 1
        // instead of 0 for the piece at damageNumberOffsets[0].
        if(isHeal == false)
        {
	        for (int i = 0, j = 0; i < b.length; i++)
	        {   
	           
	           	 if(b[i] >= '0')
	        	 {
	            	b[i] -= '0';
	            	sprites.drawIndexedElement(g,null, super.gameTables.damageNumberOffsets[j+1][0]+x+8, super.gameTables.damageNumberOffsets[j+1][1]+y, 8, 4,2,b[i]);
	        	 }
	        	 else
	        	 {
	        		 // padding takes no slot: digits start at the first position
	        		 j=-1;
	        	 }

	            j++;
	        }
	         // This piece is drawn after the digits, so it covers them wherever the two overlap.
	         sprites.drawIndexedElement(g, null, super.gameTables.damageNumberOffsets[0][0]+x+8, super.gameTables.damageNumberOffsets[0][1]+y, 13,9,0, 0);
        }
        else
        {
        	 for (int i = 0, j = 0; i < b.length; i++)
 	        {   
 	           
 	           	 if(b[i] >= '0')
 	        	 {
 	            	b[i] -= '0';
 	            	sprites.drawIndexedElement(g,null, super.gameTables.damageNumberOffsets[j+1][0]+x+8, super.gameTables.damageNumberOffsets[j+1][1]+y, 8, 4,3,b[i]);
 	        	 }
 	        	 else
 	        	 {
 	        		 j=-1;
 	        	 }

 	            j++;
 	        }
        	 
        	 sprites.drawIndexedElement(g, null, super.gameTables.damageNumberOffsets[0][0]+x+8, super.gameTables.damageNumberOffsets[0][1]+y, 13,9,0, 1);
        }	
     }
		

    /*
     * Resolves one attack between two cells of the units grid and writes the result back into those
     * cells. A base damage is picked from several inputs: whether campaignSide is zero, stage, the
     * attacker's unitType or side, mode, and the defender's statusEffects[0] and statusEffects[2].
     * A negative base becomes 1. The base is scaled by the attacker's health over the defender's
     * toughness plus itemToughnessBonus, stored in damageDealt and taken off the defender's health.
     * When splashHit is set, half of it, stored in splashDamage, is also taken off the cell at
     * splashTarget. Any cell whose health reaches zero is pinned at 0 and marked fallen.
     */
                /**
                 * Takes grid coordinates for an attacker and a defender plus a mode flag, and
                 * returns nothing. Callers read the outcome from damageDealt, splashDamage and the
                 * cells' health, fallen and hitShake fields. Both coordinate pairs must lie inside
                 * units. So must splashTarget whenever splashHit is true, or an
                 * ArrayIndexOutOfBoundsException stops the call part-way, possibly after the
                 * defender has already lost health. The defender's statusEffects array needs at
                 * least three entries and hitShake at least one, because indexes 2 and 0 are read
                 * or written unconditionally.
                 */
                private void computeDamage(int attackerSide, int attackerIndex, int defenderSide, int defenderIndex, int mode) 
                {
                    // Damage depends on stage, the attacker's unitType, the mode and the defender's
                    // statusEffects flags 0 and 2
                    int damage = 0;

                    // The two halves of this if are parallel switches over stage values 1 to 8.
                    // They differ in the flat constants they apply and in which cases test
                    // unitType. The zero half uses penalties of 4, 3 and 5; the other half adds
                    // 3 in case 1 and subtracts a side-based 3 in case 4. A stage outside 1 to 8
                    // matches no case, so damage keeps its initial 0. The clamp below only lifts
                    // negatives, so such a call removes nothing but still tags the defender
                    // through hitShake[0].
                    if (campaignSide == 0) 
                    {
                        // In this switch, cases 1, 3 and 4 split on the attacker's unitType
                        // being exactly 4, and only that value brings in the case's flat penalty.
                        // Cases 2, 5, 6, 7 and 8 never read unitType. Case 6 applies its own
                        // penalty to every attacker regardless.
                        switch (stage)
                        {
                           // Case 1 with unitType 4 takes a flat 4 off the attacker sum, meaning
                           // attack plus itemAttackBonus plus battleAttackBonus plus attackBoost.
                           // In mode 0 the 4 comes off the single sum. In the doubled formulas it
                           // comes off after doubling, so the penalty stays 4 rather than becoming
                           // 8.
                           case 1:
                               // Worked numbers used in the comments below: attacker attack 10,
                               // itemAttackBonus 3, battleAttackBonus 2 and attackBoost 1, giving
                               // an attacker sum of 16. Defender defence is 4 and defenceBoost is
                               // 2, so the doubled defence (defence plus defenceBoost) times 2 is
                               // 12.
                               if(units[attackerSide][attackerIndex].unitType==4 )
                               {
                                   // Only a mode of exactly 0 takes the single-strength formulas.
                                   // Every other value, not just 1, falls to the else branch,
                                   // where the attacker sum is multiplied by 2.
                                   if(mode==0)
                                   {
                                      // The defender counts as flagged when statusEffects[0] or
                                      // statusEffects[2] equals 1; any other value, including 2,
                                      // counts as unflagged. Flagged defenders subtract defence
                                      // plus defenceBoost twice over. Unflagged ones subtract
                                      // defence once but add defenceBoost, so defenceBoost helps
                                      // the attacker there.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: (16 - 4) - (4 + 2) * 2 = 12 -
                                          // 12 = 0. That result stays 0 because the clamp after
                                          // the switch only lifts negative damage to 1.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                            + units[attackerSide][attackerIndex].itemAttackBonus
                                            + units[attackerSide][attackerIndex].battleAttackBonus
                                            + units[attackerSide][attackerIndex].attackBoost
                                            - 4)
                                            -(units[defenderSide][defenderIndex].defence
                                            + units[defenderSide][defenderIndex].defenceBoost )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0: (16 - 4) - 4 + 2 = 10. The defender's
                                          // defenceBoost is added, so a larger defenceBoost raises
                                          // damage in this branch.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                            + units[attackerSide][attackerIndex].itemAttackBonus 
                                            + units[attackerSide][attackerIndex].battleAttackBonus
                                            + units[attackerSide][attackerIndex].attackBoost
                                            - 4)
                                            - units[defenderSide][defenderIndex].defence 
                                            + units[defenderSide][defenderIndex].defenceBoost
                                            ); 
                                      }
                                   }
                                   else
                                   {
                                      // Non-zero mode: the attacker sum is doubled before the
                                      // penalty and the defender term are applied.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // Doubled sum, minus the flat 4, minus the doubled
                                          // defence: 16 * 2 - 4 - 12 = 32 - 4 - 12 = 16.
                                          damage = ((units[attackerSide][attackerIndex].attack 
                                         + units[attackerSide][attackerIndex].itemAttackBonus 
                                         + units[attackerSide][attackerIndex].battleAttackBonus
                                         + units[attackerSide][attackerIndex].attackBoost)*2 - 4
                                            -(units[defenderSide][defenderIndex].defence
                                            + units[defenderSide][defenderIndex].defenceBoost )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged with a non-zero mode, no defender field is
                                          // read at all: 16 * 2 - 4 = 28, whatever the defender's
                                          // defence and defenceBoost are.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus
                                          + units[attackerSide][attackerIndex].attackBoost)*2 - 4); 
                                      }  
                                   }
                                }
                                else
                                {
                                   // Any unitType other than 4 drops the 4-point penalty, so
                                   // these branches start from the plain attacker sum or from
                                   // attack alone.
                                   if(mode==0)
                                   {
                                      // Same flagged test on statusEffects[0] and statusEffects[2]
                                      // as above; it decides between subtracting the doubled
                                      // defence and the defence-minus-defenceBoost form.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: 16 - (4 + 2) * 2 = 16 - 12 =
                                          // 4.
                                          damage = units[attackerSide][attackerIndex].attack 
                                                           + units[attackerSide][attackerIndex].itemAttackBonus  
                                                           + units[attackerSide][attackerIndex].battleAttackBonus
                                                           + units[attackerSide][attackerIndex].attackBoost 
                                                           - (units[defenderSide][defenderIndex].defence
                                                           + units[defenderSide][defenderIndex].defenceBoost) *2;
                                      }
                                      else
                                      {  
                                          // This branch reads only attack from the attacker, so
                                          // itemAttackBonus, battleAttackBonus and attackBoost have
                                          // no effect: 10 - 4 + 2 = 8, lower than the 14 the full
                                          // sum would give.
                                          damage = units[attackerSide][attackerIndex].attack
                                                           - units[defenderSide][defenderIndex].defence
                                                           + units[defenderSide][defenderIndex].defenceBoost;
                                      }   
                                   }
                                   else
                                   {
                                      // Doubled formulas without a penalty. The flagged branch
                                      // subtracts the doubled defence from the doubled attacker
                                      // sum.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: 16 * 2 - (4 + 2) * 2 = 32 -
                                          // 12 = 20.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus
                                          + units[attackerSide][attackerIndex].attackBoost)*2
                                          - (units[defenderSide][defenderIndex].defence
                                            + units[defenderSide][defenderIndex].defenceBoost) *2); 
                                      }
                                      else
                                      {  
                                           damage = ((units[attackerSide][attackerIndex].attack
                                           + units[attackerSide][attackerIndex].battleAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus
                                           + units[attackerSide][attackerIndex].attackBoost)*2);
                                      } 
                                   }
                                }
                               // Each case ends in break because damage is a plain assignment;
                               // falling into the next case would overwrite the value computed
                               // here with that case's formula.
                               break;  				

                            // Case 2 has no unitType test and no flat constant, so every
                            // attacker uses the same four formulas, chosen only by mode and the
                            // defender's flags.
                            case 2:
                               {
                                  // Mode 0 single-strength branch for case 2; any other mode value
                                  // takes the doubled branch below.
                                  if(mode==0)
                                  {
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          damage = ((units[attackerSide][attackerIndex].attack + 
                                          units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus +
                                          units[attackerSide][attackerIndex].attackBoost) 
                                            - (units[defenderSide][defenderIndex].defence
                                            + units[defenderSide][defenderIndex].defence) *2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 reads only the attacker's attack: 10
                                          // - 4 + 2 = 8 with the sample numbers.
                                          damage = units[attackerSide][attackerIndex].attack
                                          - units[defenderSide][defenderIndex].defence 
                                          + units[defenderSide][defenderIndex].defenceBoost; 
                                      } 
                                  }
                                  else
                                  {
                                      // Non-zero mode in case 2: the attacker sum is doubled and
                                      // the flagged test picks whether the doubled defence is
                                      // subtracted.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      { 
                                          // Doubled sum minus doubled defence: 32 - 12 = 20 with
                                          // the sample numbers.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus 
                                          + units[attackerSide][attackerIndex].attackBoost)*2
                                          - (units[defenderSide][defenderIndex].defence
                                          + units[defenderSide][defenderIndex].defenceBoost) *2 ); 
                                      }
                                      else
                                      {
                                         // Unflagged with a non-zero mode, the defender has no
                                         // influence: 16 * 2 = 32.
                                         damage = ((units[attackerSide][attackerIndex].attack
                                         + units[attackerSide][attackerIndex].itemAttackBonus 
                                         + units[attackerSide][attackerIndex].battleAttackBonus 
                                         + units[attackerSide][attackerIndex].attackBoost)*2);
                                      }     
                                   }
                                }
                               // Ends case 2 so its damage is not overwritten by case 3.
                               break;  	
                            // Case 3 has the same unitType split as case 1, but the penalty is
                            // 3. Its unflagged mode 0 branch uses the full attacker sum rather
                            // than attack alone.
                            case 3:
                                // Only unitType exactly 4 takes the 3-point penalty; every other
                                // unitType value goes to the penalty-free else branch.
                                if(units[attackerSide][attackerIndex].unitType==4)
                                {
                                    // Mode 0 subtracts the 3 from the single attacker sum.
                                    if(mode==0)
                                    {
                                       // Flagged defenders subtract the doubled defence; unflagged
                                       // ones subtract defence and add defenceBoost.
                                       if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                       {
                                           // With the sample numbers: (16 - 3) - 12 = 1, just
                                           // above zero.
                                           damage = ((units[attackerSide][attackerIndex].attack 
                                             + units[attackerSide][attackerIndex].itemAttackBonus 
                                             + units[attackerSide][attackerIndex].battleAttackBonus
                                             + units[attackerSide][attackerIndex].attackBoost
                                             - 3)
                                             - (units[defenderSide][defenderIndex].defence
                                             + units[defenderSide][defenderIndex].defenceBoost) * 2
                                             );
                                       }
                                       else
                                       {
                                           // Unflagged mode 0: 16 - 3 - 4 + 2 = 11.
                                           damage = units[attackerSide][attackerIndex].attack 
                                                            + units[attackerSide][attackerIndex].itemAttackBonus
                                                            + units[attackerSide][attackerIndex].battleAttackBonus 
                                                            + units[attackerSide][attackerIndex].attackBoost - 3 
                                                            - units[defenderSide][defenderIndex].defence 
                                                            + units[defenderSide][defenderIndex].defenceBoost; 
                                       }   
                                    }
                                    else
                                    {
                                        // Non-zero mode: the 3 is subtracted once after the
                                        // attacker sum is doubled, not doubled along with it.
                                        if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                        {
                                            // With the sample numbers: 16 * 2 - 3 - 12 = 32 - 3 -
                                            // 12 = 17.
                                            damage = ((units[attackerSide][attackerIndex].attack 
                                             + units[attackerSide][attackerIndex].itemAttackBonus 
                                             + units[attackerSide][attackerIndex].battleAttackBonus 
                                             + units[attackerSide][attackerIndex].attackBoost)*2
                                             - 3
                                             - (units[defenderSide][defenderIndex].defence
                                             + units[defenderSide][defenderIndex].defenceBoost) *2 ); 
                                        }
                                        else
                                       {
                                           // Unflagged doubled branch reads no defender field: 32
                                           // - 3 = 29.
                                           damage = (units[attackerSide][attackerIndex].attack
                                            + units[attackerSide][attackerIndex].itemAttackBonus 
                                            + units[attackerSide][attackerIndex].battleAttackBonus
                                            + units[attackerSide][attackerIndex].attackBoost)*2 - 3;
                                       }   
                                   }
                                }
                                else
                                {
                                    // unitType other than 4: same formulas as above without the
                                    // 3-point penalty.
                                    if(mode==0)
                                    {
                                      // Same flagged test; here the unflagged mode 0 form uses the
                                      // full attacker sum.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: 16 - 12 = 4.
                                          damage = units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus 
                                          + units[attackerSide][attackerIndex].attackBoost
                                          - (units[defenderSide][defenderIndex].defence 
                                          + units[defenderSide][defenderIndex].defenceBoost) * 2; 
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with the full sum: 16 - 4 + 2 = 14.
                                          damage = units[attackerSide][attackerIndex].attack 
                                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                                           + units[attackerSide][attackerIndex].battleAttackBonus 
                                                           + units[attackerSide][attackerIndex].attackBoost
                                                           -units[defenderSide][defenderIndex].defence 
                                                           + units[defenderSide][defenderIndex].defenceBoost ;
                                      }  
                                    }
                                    else
                                    {
                                      // Doubled branch without penalty.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: 32 - 12 = 20.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus 
                                           + units[attackerSide][attackerIndex].attackBoost)*2
                                           - (units[defenderSide][defenderIndex].defence
                                           + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                      }
                                      else
                                      {  
                                          // Unflagged doubled branch, defender ignored: 16 * 2 =
                                          // 32.
                                          damage = (units[attackerSide][attackerIndex].attack 
                                          + units[attackerSide][attackerIndex].itemAttackBonus
                                          + units[attackerSide][attackerIndex].battleAttackBonus 
                                          + units[attackerSide][attackerIndex].attackBoost) * 2;
                                      } 
                                   }
                                }
                               // Ends case 3 before case 4's formulas can overwrite damage.
                               break;  	
                            // Case 4's unitType 4 branch is formula for formula the same as case
                            // 3's. There is a 3-point penalty, taken off the single sum in mode 0
                            // and once after doubling otherwise.
                            case 4:
                                // Only unitType exactly 4 incurs the 3-point penalty.
                                if(units[attackerSide][attackerIndex].unitType==4)
                                {
                                    if(mode==0)
                                    {
                                       // Flagged test on statusEffects[0] or statusEffects[2] equal
                                       // to 1.
                                       if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                       {
                                           // With the sample numbers: (16 - 3) - 12 = 1, the same
                                           // as case 3.
                                           damage = ((units[attackerSide][attackerIndex].attack 
                                             + units[attackerSide][attackerIndex].itemAttackBonus 
                                             + units[attackerSide][attackerIndex].battleAttackBonus
                                             + units[attackerSide][attackerIndex].attackBoost
                                             - 3)
                                             - (units[defenderSide][defenderIndex].defence
                                             + units[defenderSide][defenderIndex].defenceBoost) * 2
                                             );
                                       }
                                       else
                                       {
                                           // Unflagged mode 0 with penalty: 16 - 3 - 4 + 2 = 11.
                                           damage = units[attackerSide][attackerIndex].attack 
                                                            + units[attackerSide][attackerIndex].itemAttackBonus 
                                                            + units[attackerSide][attackerIndex].battleAttackBonus
                                                            + units[attackerSide][attackerIndex].attackBoost - 3
                                                            - units[defenderSide][defenderIndex].defence 
                                                            + units[defenderSide][defenderIndex].defenceBoost;  
                                       }   
                                    }
                                    else
                                    {
                                        // Non-zero mode: the penalty is applied after doubling.
                                        if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                        {
                                            // With the sample numbers: 32 - 3 - 12 = 17.
                                            damage = ((units[attackerSide][attackerIndex].attack 
                                             + units[attackerSide][attackerIndex].itemAttackBonus 
                                             + units[attackerSide][attackerIndex].battleAttackBonus
                                             + units[attackerSide][attackerIndex].attackBoost) * 2 
                                             - 3 - (units[defenderSide][defenderIndex].defence 
                                             + units[defenderSide][defenderIndex].defenceBoost) * 2);
                                        }
                                        else
                                        {
                                            // Unflagged doubled branch ignoring the defender: 32 -
                                            // 3 = 29.
                                            damage = (units[attackerSide][attackerIndex].attack
                                            + units[attackerSide][attackerIndex].itemAttackBonus 
                                            + units[attackerSide][attackerIndex].battleAttackBonus 
                                            + units[attackerSide][attackerIndex].attackBoost) * 2 - 3;
                                        }
                                   }
                                }
                                else
                                {
                                    // unitType other than 4 carries no penalty in case 4.
                                    if(mode==0)
                                    {
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          damage = units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus 
                                          + units[attackerSide][attackerIndex].attackBoost
                                          - (units[defenderSide][defenderIndex].defence 
                                          + units[defenderSide][defenderIndex].defenceBoost * 2);
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with the full attacker sum: 16 - 4 +
                                          // 2 = 14.
                                          damage = units[attackerSide][attackerIndex].attack
                                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                                          + units[attackerSide][attackerIndex].battleAttackBonus 
                                                          + units[attackerSide][attackerIndex].attackBoost
                                                          - units[defenderSide][defenderIndex].defence 
                                                          + units[defenderSide][defenderIndex].defenceBoost;
                                      }  
                                    }
                                    else
                                    {
                                      // Doubled branch without penalty; the flagged test decides
                                      // whether the doubled defence is subtracted.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: 32 - 12 = 20.
                                          damage = ((units[attackerSide][attackerIndex].attack 
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus
                                          + units[attackerSide][attackerIndex].attackBoost) * 2 
                                          - (units[defenderSide][defenderIndex].defence
                                          + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                      }
                                      else
                                      {  
                                         damage = (units[attackerSide][attackerIndex].attack
                                         + units[attackerSide][attackerIndex].battleAttackBonus
                                         + units[attackerSide][attackerIndex].battleAttackBonus 
                                         + units[attackerSide][attackerIndex].attackBoost)* 2;
                                      } 
                                   }
                                }
                               // Ends case 4.
                               break;  	
                            // Case 5 has no unitType split and no flat constant. In mode 0 both
                            // branches use the full attacker sum.
                            case 5:
                                // Mode 0 is single strength; any other mode value doubles the
                                // attacker sum.
                                if(mode==0)
                                {
                                   // Flagged defenders subtract the doubled defence.
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus
                                           + units[attackerSide][attackerIndex].attackBoost) 
                                           - (units[defenderSide][defenderIndex].defence 
                                           + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (units[attackerSide][attackerIndex].attack 
                                                        +units[attackerSide][attackerIndex].itemAttackBonus 
                                                        + units[attackerSide][attackerIndex].battleAttackBonus
                                                        + units[attackerSide][attackerIndex].attackBoost) 
                                                        - units[defenderSide][defenderIndex].defence 
                                                        + units[defenderSide][defenderIndex].defenceBoost ;  
                                   }   
                                }
                                else
                                {
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                       damage = (units[attackerSide][attackerIndex].attack 
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost) * 2
                                       - (units[defenderSide][defenderIndex].defence * 2);
                                    }
                                    else
                                    {
                                       // Unflagged with a non-zero mode, no defender field is
                                       // read: 16 * 2 = 32.
                                       damage = (units[attackerSide][attackerIndex].attack 
                                       + units[attackerSide][attackerIndex].itemAttackBonus 
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost) * 2;
                                    } 
                                }
                               // Ends case 5.
                               break;  	
                            // Case 6 applies a 5-point penalty to the attacker sum without reading
                            // unitType. In the doubled formulas the 5 sits inside the
                            // parentheses, so it costs 10 there.
                            case 6:
                               // Mode 0 single-strength formulas for case 6.
                               if(mode==0)
                                {
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       // With the sample numbers: (16 - 5) - 12 = -1. The clamp
                                       // after the switch turns this into 1, so a flagged defender
                                       // still takes some damage.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                               + units[attackerSide][attackerIndex].itemAttackBonus 
                                               + units[attackerSide][attackerIndex].battleAttackBonus
                                               + units[attackerSide][attackerIndex].attackBoost - 5) 
                                               -  (units[defenderSide][defenderIndex].defence
                                               + units[defenderSide][defenderIndex].defenceBoost) * 2);
                                   }
                                   else
                                   {
                                      damage = units[attackerSide][attackerIndex].attack 
                                                       + units[attackerSide][attackerIndex].itemAttackBonus 
                                                       + units[attackerSide][attackerIndex].battleAttackBonus
                                                       + units[attackerSide][attackerIndex].attackBoost
                                                       - units[defenderSide][defenderIndex].defence 
                                                       + units[defenderSide][defenderIndex].defenceBoost;  
                                   }   
                                }
                                else
                                {
                                    // Non-zero mode: the penalty is subtracted before doubling, so
                                    // it is doubled too.
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                       // With the sample numbers: (16 - 5) * 2 - 12 = 22 - 12 =
                                       // 10.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                               + units[attackerSide][attackerIndex].itemAttackBonus 
                                               + units[attackerSide][attackerIndex].battleAttackBonus
                                               + units[attackerSide][attackerIndex].attackBoost - 5) * 2 
                                               - (units[defenderSide][defenderIndex].defence 
                                               + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                    }
                                    else
                                    {
                                       // Unflagged doubled branch, defender ignored: (16 - 5) * 2
                                       // = 22.
                                       damage = (units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost - 5) * 2;
                                    } 
                                }    
                               // Ends case 6.
                               break;  	
                            // Case 7 uses the plain four-formula set: no unitType test and no
                            // constant.
                            case 7:
                                // Mode 0 single-strength; any other value doubles.
                                if(mode==0)
                                {
                                   // Flagged defenders subtract defence plus defenceBoost twice.
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus 
                                           + units[attackerSide][attackerIndex].attackBoost)
                                           - (units[defenderSide][defenderIndex].defence
                                           + units[defenderSide][defenderIndex].defenceBoost) * 2
                                           );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost
                                       - units[defenderSide][defenderIndex].defence 
                                       + units[defenderSide][defenderIndex].defenceBoost);  
                                   }   
                                }
                                else
                                {
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                       // Doubled branch with flagged defender: 32 - 12 = 20.
                                       damage = ((units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus
                                       + units[attackerSide][attackerIndex].attackBoost) * 2
                                       - (units[defenderSide][defenderIndex].defence 
                                       + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                    }
                                    else
                                    {
                                       // Unflagged doubled branch, defender ignored: 32.
                                       damage = (units[attackerSide][attackerIndex].attack 
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost) * 2;
                                    } 
                                }
                               // Ends case 7.
                               break;  	
                            // Case 8 repeats case 7's formulas exactly, so stage 7 and 8 give
                            // equal damage for the same inputs when campaignSide is zero.
                            case 8:
                                if(mode==0)
                                {
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4, as in case 7.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus 
                                           + units[attackerSide][attackerIndex].attackBoost)
                                           - (units[defenderSide][defenderIndex].defence
                                           + units[defenderSide][defenderIndex].defenceBoost) * 2  );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost 
                                       - units[defenderSide][defenderIndex].defence 
                                       + units[defenderSide][defenderIndex].defenceBoost);
                                   }   
                                }
                                else
                                {
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                       // Doubled, flagged: 32 - 12 = 20.
                                       damage = ((units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus
                                       + units[attackerSide][attackerIndex].attackBoost) * 2 
                                       - (units[defenderSide][defenderIndex].defence 
                                       + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (units[attackerSide][attackerIndex].attack 
                                       + units[attackerSide][attackerIndex].itemAttackBonus 
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost) * 2;
                                    } 
                                }
                               // Ends the campaignSide-zero switch; control goes straight to the
                               // negative-damage clamp.
                               break;                                 
                        }
                    }
                    else
                    {              
                       // Used when campaignSide is non-zero. Only case 1 tests unitType, and case
                       // 4 tests the attacker's side instead. The unflagged mode 0 formula reads
                       // only the attacker's attack in every case except case 1 with unitType
                       // 4.
                       switch (stage)
                        {
                           // Case 1 with unitType 4 adds 3 to the attacker sum instead of
                           // subtracting, so these results run 3 above a plain sum.
                           case 1:
                               // Only unitType exactly 4 gets the bonus; other values behave
                               // like the matching campaignSide-zero branches.
                               if(units[attackerSide][attackerIndex].unitType==4 )
                               {
                                   if(mode==0)
                                   {
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: (16 + 3) - 12 = 7.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                            + units[attackerSide][attackerIndex].itemAttackBonus 
                                            + units[attackerSide][attackerIndex].battleAttackBonus
                                            + units[attackerSide][attackerIndex].attackBoost
                                            + 3)
                                            -(units[defenderSide][defenderIndex].defence
                                            + units[defenderSide][defenderIndex].defenceBoost )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with bonus, using the full sum: 16 +
                                          // 3 - 4 + 2 = 17.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                            + units[attackerSide][attackerIndex].itemAttackBonus 
                                            + units[attackerSide][attackerIndex].battleAttackBonus
                                            + units[attackerSide][attackerIndex].attackBoost
                                            + 3)
                                            - units[defenderSide][defenderIndex].defence 
                                            + units[defenderSide][defenderIndex].defenceBoost
                                            ); 
                                      }
                                   }
                                   else
                                   {
                                      // Non-zero mode: the bonus is added once after doubling.
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: 32 + 3 - 12 = 23.
                                          damage = ((units[attackerSide][attackerIndex].attack 
                                         + units[attackerSide][attackerIndex].itemAttackBonus 
                                         + units[attackerSide][attackerIndex].battleAttackBonus
                                         + units[attackerSide][attackerIndex].attackBoost)*2 + 3
                                            -(units[defenderSide][defenderIndex].defence
                                            + units[defenderSide][defenderIndex].defenceBoost )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged doubled branch, defender ignored: 32 + 3 =
                                          // 35.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus
                                          + units[attackerSide][attackerIndex].attackBoost)*2 + 3); 
                                      }  
                                   }
                                }
                                else
                                {
                                   // With unitType other than 4, these four branches give the
                                   // same results as the matching branches of case 1 when
                                   // campaignSide is zero.
                                   if(mode==0)
                                   {
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // With the sample numbers: 16 - 12 = 4.
                                          damage = units[attackerSide][attackerIndex].attack 
                                                            + units[attackerSide][attackerIndex].itemAttackBonus
                                                            + units[attackerSide][attackerIndex].battleAttackBonus
                                                            + units[attackerSide][attackerIndex].attackBoost
                                                            - (units[defenderSide][defenderIndex].defence
                                                            + units[defenderSide][defenderIndex].defenceBoost) *2;
                                      }
                                      else
                                      {  
                                          // Only attack from the attacker counts: 10 - 4 + 2 = 8.
                                          damage = units[attackerSide][attackerIndex].attack
                                                   - units[defenderSide][defenderIndex].defence
                                                   + units[defenderSide][defenderIndex].defenceBoost;
                                      }   
                                   }
                                   else
                                   {
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          // Doubled, flagged: 32 - 12 = 20.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                             + units[attackerSide][attackerIndex].itemAttackBonus 
                                             + units[attackerSide][attackerIndex].battleAttackBonus
                                             + units[attackerSide][attackerIndex].attackBoost)*2 
                                             - (units[defenderSide][defenderIndex].defence
                                             + units[defenderSide][defenderIndex].defenceBoost)*2); 
                                      }
                                      else
                                      { 
                                          damage = ((units[attackerSide][attackerIndex].attack
                                             + units[attackerSide][attackerIndex].battleAttackBonus 
                                             + units[attackerSide][attackerIndex].battleAttackBonus 
                                             + units[attackerSide][attackerIndex].attackBoost)*2);
                                      }  
                                   }
                                }
                               // Ends case 1.
                               break;  				

                            // Case 2 has no unitType test and no constant.
                            case 2:
                               {
                                  // Mode 0 single strength; other mode values double the attacker
                                  // sum.
                                  if(mode==0)
                                  {
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      {
                                          damage = ((units[attackerSide][attackerIndex].attack
                                            + units[attackerSide][attackerIndex].itemAttackBonus 
                                            + units[attackerSide][attackerIndex].battleAttackBonus 
                                            + units[attackerSide][attackerIndex].attackBoost)
                                            - (units[defenderSide][defenderIndex].defence
                                            + units[defenderSide][defenderIndex].defence)*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 uses only attack: 10 - 4 + 2 = 8.
                                          damage = units[attackerSide][attackerIndex].attack
                                                           - units[defenderSide][defenderIndex].defence 
                                                           + units[defenderSide][defenderIndex].defenceBoost
                                                           ; 
                                      } 
                                  }
                                  else
                                  {
                                      if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                      { 
                                          // Doubled, flagged: 32 - 12 = 20.
                                          damage = ((units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus
                                          + units[attackerSide][attackerIndex].attackBoost)*2  
                                            -(units[defenderSide][defenderIndex].defence
                                            + units[defenderSide][defenderIndex].defenceBoost)*2  
                                            ); 
                                      }
                                      else
                                      {
                                          // Doubled, unflagged, defender ignored: 32.
                                          damage = (units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus
                                          + units[attackerSide][attackerIndex].attackBoost)*2;
                                      }     
                                   }
                                }
                               // Ends case 2.
                               break;  	
                            // When campaignSide is non-zero, case 3 has no unitType split and no
                            // 3-point penalty, unlike its campaignSide-zero counterpart.
                            case 3:
                                // Mode 0 single strength.
                                if(mode==0)
                                {
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       damage = ((units[attackerSide][attackerIndex].attack
                                         + units[attackerSide][attackerIndex].itemAttackBonus 
                                         + units[attackerSide][attackerIndex].battleAttackBonus
                                         + units[attackerSide][attackerIndex].attackBoost)
                                         - (units[defenderSide][defenderIndex].defence
                                         + units[defenderSide][defenderIndex].defence) * 2
                                         );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0 uses only attack: 8 with the sample
                                       // numbers.
                                       damage = units[attackerSide][attackerIndex].attack 
                                                        - units[defenderSide][defenderIndex].defence 
                                                        + units[defenderSide][defenderIndex].defenceBoost; 
                                   }   
                                }
                                else
                                {
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                        // Doubled, flagged: 32 - 12 = 20.
                                        damage = ((units[attackerSide][attackerIndex].attack 
                                         + units[attackerSide][attackerIndex].itemAttackBonus 
                                         + units[attackerSide][attackerIndex].battleAttackBonus 
                                         + units[attackerSide][attackerIndex].attackBoost)*2
                                         -(units[defenderSide][defenderIndex].defence
                                         + units[defenderSide][defenderIndex].defenceBoost) *2 ); 
                                    }
                                    else
                                    {
                                        // Doubled, unflagged: 32.
                                        damage = (units[attackerSide][attackerIndex].attack
                                         + units[attackerSide][attackerIndex].itemAttackBonus 
                                         + units[attackerSide][attackerIndex].battleAttackBonus
                                         + units[attackerSide][attackerIndex].attackBoost)*2;
                                    }   
                                }
                               // Ends case 3.
                               break;  	
                            // Case 4 decides the 3-point penalty by the attacker's side rather than
                            // by unitType.
                            case 4:
                                // Mode 0 single-strength branches, each split again by attacker
                                // side.
                                if(mode==0)
                                {
                                  if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                  {
                                      // An attacker on side 0 takes the 3-point penalty in this
                                      // flagged branch; attackers on the other side do not.
                                      if(attackerSide==0)
                                      {
                                          damage = units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus 
                                          + units[attackerSide][attackerIndex].attackBoost
                                          - 3
                                          - (units[defenderSide][defenderIndex].defence
                                          + units[defenderSide][defenderIndex].defence) * 2;
                                      }
                                      else
                                      {
                                          damage = units[attackerSide][attackerIndex].attack
                                          + units[attackerSide][attackerIndex].itemAttackBonus 
                                          + units[attackerSide][attackerIndex].battleAttackBonus 
                                          + units[attackerSide][attackerIndex].attackBoost
                                          - (units[defenderSide][defenderIndex].defence
                                          + units[defenderSide][defenderIndex].defence) * 2;
                                      }
                                  }
                                  else
                                  {
                                      // Same side-0 rule for the unflagged branch, where only the
                                      // attacker's attack counts.
                                      if(attackerSide==0)
                                      {
                                        // With the sample numbers: 10 - 3 - 4 + 2 = 5.
                                        damage = units[attackerSide][attackerIndex].attack
                                                       - 3
                                                       - units[defenderSide][defenderIndex].defence
                                                       + units[defenderSide][defenderIndex].defenceBoost;  
                                      }
                                      else
                                      {
                                      // Sides other than 0: 10 - 4 + 2 = 8.
                                      damage = units[attackerSide][attackerIndex].attack
                                                       - units[defenderSide][defenderIndex].defence
                                                       + units[defenderSide][defenderIndex].defenceBoost;  
                                      }
                                  }  
                                }
                                else
                                {
                                  // Doubled formulas; the flagged branch again splits on attacker
                                  // side 0.
                                  if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                  {
                                      // Here the 3 sits inside the parentheses that are doubled,
                                      // so side 0 loses 6.
                                      if(attackerSide==0)
                                      {
                                         // With the sample numbers: (16 - 3) * 2 - 12 = 26 - 12 =
                                         // 14.
                                         damage = ((units[attackerSide][attackerIndex].attack 
                                      + units[attackerSide][attackerIndex].itemAttackBonus 
                                      + units[attackerSide][attackerIndex].battleAttackBonus
                                      + units[attackerSide][attackerIndex].attackBoost
                                      - 3) * 2
                                      - (units[defenderSide][defenderIndex].defence 
                                      + units[defenderSide][defenderIndex].defenceBoost) * 2 );   
                                      }
                                      else
                                      {   
                                  // Sides other than 0: 32 - 12 = 20.
                                  damage = ((units[attackerSide][attackerIndex].attack 
                                      + units[attackerSide][attackerIndex].itemAttackBonus 
                                      + units[attackerSide][attackerIndex].battleAttackBonus
                                      + units[attackerSide][attackerIndex].attackBoost) * 2
                                      - (units[defenderSide][defenderIndex].defence 
                                      + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                      }
                                  }
                                  else
                                  {  
                                      if(attackerSide==1)
                                      {
                                      damage = (units[attackerSide][attackerIndex].attack
                                     + units[attackerSide][attackerIndex].itemAttackBonus
                                     + units[attackerSide][attackerIndex].battleAttackBonus 
                                     + units[attackerSide][attackerIndex].attackBoost )* 2;
                                      }
                                      else
                                      {
                                                 damage = (units[attackerSide][attackerIndex].attack
                                     + units[attackerSide][attackerIndex].itemAttackBonus
                                     + units[attackerSide][attackerIndex].battleAttackBonus 
                                     + units[attackerSide][attackerIndex].attackBoost - 3) * 2;
                                      }
                                  } 
                                }
                               // Ends case 4.
                               break;  	
                            // Cases 5 to 8 in this switch share one set of formulas with no
                            // constant and no unitType or side test.
                            case 5:
                                // Mode 0 single strength; any other mode value doubles.
                                if(mode==0)
                                {
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       damage = ((units[attackerSide][attackerIndex].attack
                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus
                                           + units[attackerSide][attackerIndex].attackBoost
                                           ) 
                                           - (units[defenderSide][defenderIndex].defence
                                           + units[defenderSide][defenderIndex].defence) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0 uses only attack: 10 - 4 + 2 = 8.
                                       damage = units[attackerSide][attackerIndex].attack 
                                                        - units[defenderSide][defenderIndex].defence
                                                        + units[defenderSide][defenderIndex].defenceBoost ;  
                                   }   
                                }
                                else
                                {
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                       // Doubled, flagged: 32 - 12 = 20.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                       + units[attackerSide][attackerIndex].itemAttackBonus 
                                       + units[attackerSide][attackerIndex].battleAttackBonus
                                       + units[attackerSide][attackerIndex].attackBoost
                                       ) * 2
                                       - (units[defenderSide][defenderIndex].defence 
                                       + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged, defender ignored: 32.
                                       damage = (units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus 
                                       + units[attackerSide][attackerIndex].battleAttackBonus
                                       + units[attackerSide][attackerIndex].attackBoost
                                       ) * 2;
                                    } 
                                }
                               // Ends case 5.
                               break;  	
                            // When campaignSide is non-zero, case 6 carries no 5-point penalty; it
                            // matches case 5.
                            case 6:
                                 // Mode 0 single strength.
                                 if(mode==0)
                                {
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       damage = ((units[attackerSide][attackerIndex].attack
                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus
                                           + units[attackerSide][attackerIndex].attackBoost
                                           ) 
                                             - (units[defenderSide][defenderIndex].defence 
                                             + units[defenderSide][defenderIndex].defence) * 2);
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, attack only: 8.
                                       damage = units[attackerSide][attackerIndex].attack 
                                                        - units[defenderSide][defenderIndex].defence 
                                                        + units[defenderSide][defenderIndex].defenceBoost  ;  
                                   }   
                                }
                                else
                                {
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                       // Doubled, flagged: 20 with the sample numbers.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                       + units[attackerSide][attackerIndex].itemAttackBonus 
                                       + units[attackerSide][attackerIndex].battleAttackBonus
                                       + units[attackerSide][attackerIndex].attackBoost) * 2
                                       - (units[defenderSide][defenderIndex].defence 
                                       + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost)* 2;
                                    } 
                                }
                               // Ends case 6.
                               break;  	
                            // Case 7 matches cases 5 and 6 of this switch.
                            case 7:
                                if(mode==0)
                                {
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       damage = ((units[attackerSide][attackerIndex].attack
                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus
                                           + units[attackerSide][attackerIndex].attackBoost
                                           ) 
                                           - (units[defenderSide][defenderIndex].defence 
                                           + units[defenderSide][defenderIndex].defence) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, attack only: 8.
                                       damage = units[attackerSide][attackerIndex].attack 
                                                        - units[defenderSide][defenderIndex].defence
                                                        + units[defenderSide][defenderIndex].defenceBoost ;  
                                   }   
                                }
                                else
                                {
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                       // Doubled, flagged: 20.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                       + units[attackerSide][attackerIndex].itemAttackBonus 
                                       + units[attackerSide][attackerIndex].battleAttackBonus
                                       + units[attackerSide][attackerIndex].attackBoost) * 2
                                       - (units[defenderSide][defenderIndex].defence 
                                       + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost)* 2;
                                    } 
                                }
                               // Ends case 7.
                               break;  	
                            // Case 8 matches cases 5 to 7 of this switch.
                            case 8:
                                if(mode==0)
                                {
                                   if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                   {
                                       damage = ((units[attackerSide][attackerIndex].attack
                                           + units[attackerSide][attackerIndex].itemAttackBonus 
                                           + units[attackerSide][attackerIndex].battleAttackBonus
                                           + units[attackerSide][attackerIndex].attackBoost
                                           ) 
                                           - (units[defenderSide][defenderIndex].defence 
                                           + units[defenderSide][defenderIndex].defence) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, attack only: 8.
                                       damage = units[attackerSide][attackerIndex].attack 
                                                        - units[defenderSide][defenderIndex].defence 
                                                        + units[defenderSide][defenderIndex].defenceBoost ;  
                                   }   
                                }
                                else
                                {
                                    if(units[defenderSide][defenderIndex].statusEffects[0]==1||units[defenderSide][defenderIndex].statusEffects[2]==1)
                                    {
                                       // Doubled, flagged: 20.
                                       damage = ((units[attackerSide][attackerIndex].attack 
                                       + units[attackerSide][attackerIndex].itemAttackBonus 
                                       + units[attackerSide][attackerIndex].battleAttackBonus
                                       + units[attackerSide][attackerIndex].attackBoost)* 2
                                       - (units[defenderSide][defenderIndex].defence 
                                       + units[defenderSide][defenderIndex].defenceBoost) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (units[attackerSide][attackerIndex].attack
                                       + units[attackerSide][attackerIndex].itemAttackBonus
                                       + units[attackerSide][attackerIndex].battleAttackBonus 
                                       + units[attackerSide][attackerIndex].attackBoost)*2;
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
                        // Example: case 6 flagged mode 0 with campaignSide zero gave -1 above, and
                        // becomes 1 here.
                        damage = 1;
                    }

                    // Scales damage by the attacker's health and divides by the defender's
                    // toughness plus itemToughnessBonus. Multiplying before dividing keeps
                    // precision with integer operands. For example, damage 10, health 50 and a
                    // divisor of 30 give 500 / 30 = 16, whereas dividing first would give 10 / 30 =
                    // 0. With integer operands, a divisor of zero throws an ArithmeticException
                    // before any cell is changed.
                    damageDealt = (damage * units[attackerSide][attackerIndex].health)/
                               (units[defenderSide][defenderIndex].toughness + units[defenderSide][defenderIndex].itemToughnessBonus);
                    
                    // damageDealt keeps this amount after the call. The defender's health is not
                    // clamped yet and may be negative until the check at the end of the method.
                    units[defenderSide][defenderIndex].health = units[defenderSide][defenderIndex].health - damageDealt;

                    // The cell at splashTarget also takes half of the damage
                    if(splashHit)
                    {
                        // Recomputes the same quotient, then applies * 5 / 10 left to right, which
                        // halves it with truncation for integer operands. A quotient of 16 gives
                        // 80 / 10 = 8, and 17 gives 85 / 10 = 8. The attacker's health is read
                        // after the defender's reduction, which changes the value only when
                        // attacker and defender are the same cell.
                        splashDamage = (damage * units[attackerSide][attackerIndex].health)/
                               (units[defenderSide][defenderIndex].toughness + units[defenderSide][defenderIndex].itemToughnessBonus) * 5/10;
                    
                        // splashTarget[0] is used as the side and splashTarget[1] as the unit
                        // index. If splashTarget names the defender, that cell loses both
                        // damageDealt and splashDamage.
                        units[splashTarget[0]][splashTarget[1]].health = units[splashTarget[0]][splashTarget[1]].health - splashDamage;
                        // The splashTarget cell is pinned and marked on its own, regardless of what
                        // happens to the defender.
                        if(units[splashTarget[0]][splashTarget[1]].health<=0)
                        {
                    // Pinning at 0 keeps health from being left negative for this cell.
                    units[splashTarget[0]][splashTarget[1]].health = 0;
                    // This method only sets fallen to true; it never clears it.
                    units[splashTarget[0]][splashTarget[1]].fallen = true;
                        }
                    } 

                    // Set on every call that reaches this point, even when damage and damageDealt
                    // are 0.
                    units[defenderSide][defenderIndex].hitShake[0]=1;

                    // Uses <= so a defender left at exactly 0 is also marked fallen. After this
                    // block the defender's health is never below 0, even if splashTarget also named
                    // this cell.
                    if(units[defenderSide][defenderIndex].health<=0)
                    {
                    // Pins any overshoot, such as health 5 minus damageDealt 16 giving -11, back
                    // to 0.
                    units[defenderSide][defenderIndex].health = 0;
                    // The defender is marked fallen here; this method does not clear the flag.
                    units[defenderSide][defenderIndex].fallen = true;
                    }
                }

	private void completeStage()
	{
		// Increments on every call, even when stage matches no case and the switch changes
		// nothing else.
		maxOpenStage++;

		// The bound keeps the mapFlags index at 7 or below, so stage 8 still reaches case 8
		// but marks no mapFlags entry.
		if ( stage < 8 )
			mapFlags[ stage ] = 1;

		// Each case sets the stageCleared flag, usually one ownedItems[0] slot, rewardItem,
		// moneyAmount and mapFrame. Only the values differ between the campaignSide == 0 branch and
		// the other branch.
		switch ( stage ) {

			case 1:
				if (campaignSide == 0)
				{
					stageCleared[1] = 1;
					ownedItems[0][1] = 1;
					
					rewardItem = 1;
					
					moneyAmount = 5000;
					
					mapFrame = 1;

				}
				else
				{
					stageCleared[1] = 1;
					// The coin flip picks ownedItems slot 1 or 5, but rewardItem stays 1 either
					// way, unlike cases 3, 4, 6 and 7, where rewardItem follows the chosen slot.
					ownedItems[0][( ImageLoader.random( 2 ) == 0 ? 1 : 5 )] = 1;
					rewardItem = 1;

					moneyAmount = 10000;
					
					mapFrame = 1;
				}

				break;
			case 2:

				if (campaignSide == 0)
				{
					stageCleared[2] = 1;
					ownedItems[0][2] = 1;
					
					rewardItem = 2;

					moneyAmount = 30000;
					
					mapFrame = 1;

				}
				else
				{
					stageCleared[2] = 1;
					
					rewardItem = 2;

					moneyAmount = 30000;
					
					mapFrame = 1;
					ownedItems[0][2] = 1;
				}

				break;
			case 3:

				if (campaignSide == 0)
				{
					stageCleared[3] = 1;
					// Example: if ImageLoader.random returns 0, slot 4 is marked and rewardItem
					// becomes 4; any other result marks slot 5 and gives 5. The same pairing of
					// slot index and rewardItem holds in cases 4, 6 and 7.
					if ( ImageLoader.random( 2 ) == 0 )
					{
						ownedItems[0][4] = 1;
						rewardItem = 4;
					}
					else
					{
						ownedItems[0][5] = 1;
						rewardItem = 5;
					}

					moneyAmount = 10000;
				
					mapFrame = 1;

				}
				else
				{
					stageCleared[3] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						ownedItems[0][4] = 1;
						rewardItem = 4;
					}
					else
					{
						ownedItems[0][5] = 1;
						rewardItem = 5;
					}

					moneyAmount = 20000;
					
					mapFrame = 1;
				}

				break;
			case 4:
			
				if (campaignSide == 0)
				{
					stageCleared[4] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						ownedItems[0][6] = 1;
						rewardItem = 6;
					}
					else
					{
						ownedItems[0][7] = 1;
						rewardItem = 7;
					}

					moneyAmount = 60000;

					// mapFrame is 1 for cases 1 to 3, 2 for cases 4 and 5, and 3 for cases 6 to 8,
					// whatever campaignSide is.
					mapFrame = 2;

				}
				else
				{
					stageCleared[4] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						ownedItems[0][6] = 1;
						rewardItem = 6;
					}
					else
					{
						ownedItems[0][7] = 1;
						rewardItem = 7;
					}

					moneyAmount = 50000;

					mapFrame = 2;
				}

				break;

			case 5:

				if (campaignSide == 0)
				{
					stageCleared[5] = 1;
					ownedItems[0][8] = 1;

					rewardItem = ( 8 );

					moneyAmount = 50000;

					mapFrame = 2;

				}
				else
				{
					stageCleared[5] = 1;
					ownedItems[0][8] = 1;

					rewardItem = ( 8 );

					// battleWon is read here before the reset after the switch, so 90000 applies
					// only when it was already true before this call; otherwise moneyAmount is
					// 30000.
					moneyAmount = (battleWon == false ? 30000 : 90000);

					mapFrame = 2;
				}
				
				break;

			case 6:
				if (campaignSide == 0)
				{
					stageCleared[6] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						ownedItems[0][10] = 1;
						rewardItem = 10;
					}
					else
					{
						ownedItems[0][11] = 1;
						rewardItem = 11;
					}

					moneyAmount = 80000;

					mapFrame = 3;

				}
				else
				{
					stageCleared[6] = 1;
					// Unlike the campaignSide == 0 branch, there is no coin flip here: slot 11 and
					// rewardItem 11 are always used.
					ownedItems[0][11] = 1;

					rewardItem = ( 11 );

					moneyAmount = 80000;

					mapFrame = 3;
				}

				break;

			case 7:
				if (campaignSide == 0)
				{
					stageCleared[7] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						ownedItems[0][12] = 1;
						rewardItem = 12;
					}
					else
					{
						ownedItems[0][13] = 1;
						rewardItem = 13;
					}

					moneyAmount = 90000;

					mapFrame = 3;

				}
				else
				{
					stageCleared[7] = 1;
					if ( ImageLoader.random( 2 ) == 0 )
					{
						ownedItems[0][12] = 1;
						rewardItem = 12;
					}
					else
					{
						ownedItems[0][13] = 1;
						rewardItem = 13;
					}

					moneyAmount = 90000;

					mapFrame = 3;
				}
				
				break;

			case 8:

				if (campaignSide == 0)
				{
					// Case 8 sets stageCleared[7] instead of an index of its own, marks no
					// ownedItems slot, and sets rewardItem and moneyAmount to zero, so
					// drawRewardMoney then shows only a single 0 digit.
					stageCleared[7] = 1;

					rewardItem = 0;

					moneyAmount = 0;

					mapFrame = 3;

				}
				else
				{
					stageCleared[7] = 1;

					rewardItem = ( 0 );

					moneyAmount = ( 0 );

					mapFrame = 3;
				}

				break;

			// An unmatched stage leaves rewardItem as it was, so itemCursor below takes whatever
			// value it held before.
			default:
				// Do nothing
				break;
		}

		// This must stay after the switch, because case 5 needs the value from before the call.
		battleWon = false;

		// itemCursor always mirrors the rewardItem just chosen. For example, case 4 with the second
		// coin result gives rewardItem 7 and itemCursor 7.
		itemCursor = rewardItem;
	}

	private void drawTopBar(Graphics graphics) {

		String numberStr = "";
		int strLen = 0;

		// draw background
		sprites.drawIndexedElement(graphics, null, 0, 0, 8, 3, 0, campaignSide);

		// draw money

		numberStr += money;
		// Example: money 42 gives "42", which is padded to "----42".
		strLen = numberStr.length();

		// When the number already has six or more characters, no padding is added.
		for (int i = strLen; i < 6; i++)
		{
			numberStr = "-" + numberStr;
		}
		byte[] numberArr = numberStr.getBytes();

		for (int i = 0; i < numberArr.length; i++)
		{
			// 48 is the character code of '0', so subtracting it turns a digit byte into frame 0 to
			// 9. '-' (45) fails this test and is skipped, which leaves that slot blank. For
			// "----42", only moneyDigitPositions[4] and moneyDigitPositions[5] are drawn, with
			// frames 4 and 2.
			if (numberArr[i] >= 48)
			{
				numberArr[i] = (byte)(numberArr[i] - 48);
			}
			else
			{
				continue;
			}

			// The string position i selects the screen position, so moneyDigitPositions needs a row
			// for each padded character.
			sprites.drawIndexedElement(graphics, null, gameTables.moneyDigitPositions[i][0], gameTables.moneyDigitPositions[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total health of the units that have a type

		int total = 0;
		// Only units with unitType > 0 count. Example: health 10 and 25 with unitType 1 and 0 give
		// total 10, drawn as "-10".
		for ( int i = 0; i < units[0].length; i++ )	
		{
			if ( units[0][i].unitType > 0 )
			{
				total += units[0][i].health;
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

			sprites.drawIndexedElement(graphics, null, gameTables.partyHealthDigitPositions[i][0], gameTables.partyHealthDigitPositions[i][1], 8, 4, 0, numberArr[i]);
		}
	}

	private void drawBottomBar(Graphics graphics) {

		// Draws the same two numbers as drawTopBar, but at the map position tables and without the
		// background frame.
		String numberStr = "";
		int strLen = 0;

		// draw money
		numberStr += money;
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

			sprites.drawIndexedElement(graphics, null, gameTables.mapMoneyDigitPositions[i][0], gameTables.mapMoneyDigitPositions[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total health of the units that have a type

		int total = 0;
		for ( int i = 0; i < units[0].length; i++ )	
		{
			if ( units[0][i].unitType > 0 )
			{
				total += units[0][i].health;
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

			sprites.drawIndexedElement(graphics, null, gameTables.mapPartyHealthDigitPositions[i][0], gameTables.mapPartyHealthDigitPositions[i][1], 8, 4, 0, numberArr[i]);
		}
	}

	private void drawUnitDetail(Graphics graphics, int unitIndex) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0, total = 0;

		// Draws the item sprite for stage and then the background, both at the origin, before
		// any digits.
		sprites.drawAnimationFrame(graphics, null, 0, 0, 8, campaignSide + 1, stage); // item sprite
		sprites.drawIndexedElement(graphics, null, 0, 0, 8, 3, 0, campaignSide); // background

		// draw money

		numberStr += money;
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

			sprites.drawIndexedElement(graphics, null, gameTables.moneyDigitPositions[i][0], gameTables.moneyDigitPositions[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw total health of the units that have a type

		total = 0;
		for ( int i = 0; i < units[0].length; i++ )	
		{
			if ( units[0][i].unitType > 0 )
			{
				total += units[0][i].health;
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

			sprites.drawIndexedElement(graphics, null, gameTables.partyHealthDigitPositions[i][0], gameTables.partyHealthDigitPositions[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw selectedUnit

		numberStr = "";
		numberStr += selectedUnit;

		numberArr = numberStr.getBytes();

		// Only the first character is used, so selectedUnit 12 shows just the 1. The frame is digit
		// + 1, so selectedUnit 0 uses frame 1.
		numberArr[0] = (byte)(numberArr[0] - 48);

		sprites.drawIndexedElement(graphics, null, gameTables.unitNumberPosition[0], gameTables.unitNumberPosition[1], 8, 4, 0, numberArr[0] + 1);

		// draw specific info

		if (units[0][unitIndex].unitType > 0)
		{

			// Mapping from unitType to frame: when campaignSide is 0, unitType 3 gives frame 2.
			// Otherwise unitType 1 gives frame 7, unitType 2 gives frame 6, and unitType 3 and
			// above still give unitType - 1.
			if (campaignSide == 0)
			{
				sprites.drawAnimationFrame(graphics, null, 0, 0, 24 , 0, units[0][unitIndex].unitType - 1);
			}
			else
			{
				if ( units[0][unitIndex].unitType == 1 )
				{
					sprites.drawAnimationFrame(graphics, null, 0, 0, 24 , 0, 7);
				}
				else if ( units[0][unitIndex].unitType == 2 )
				{
					sprites.drawAnimationFrame(graphics, null, 0, 0, 24 , 0, 6);
				}
				else
				{
					sprites.drawAnimationFrame(graphics, null, 0, 0, 24 , 0, units[0][unitIndex].unitType - 1);
				}

			}

			// draw type

			numberStr = "";
			numberStr += units[0][unitIndex].unitType;

			numberArr = numberStr.getBytes();

			numberArr[0] = (byte)(numberArr[0] - 48);

			// The type uses frame row (5, 7) at digit - 1, so type 1 is frame 0. As with
			// selectedUnit, only the first character is drawn.
			sprites.drawIndexedElement(graphics, null, gameTables.unitTypeIconPosition[0], gameTables.unitTypeIconPosition[1], 5, 7, 0, numberArr[0] - 1);

			// draw health

			numberStr = "";
			numberStr += units[0][unitIndex].health;
			strLen = numberStr.length();

			// health and toughness are padded to three places; unitLevel, attack, skill, critChance
			// and defence below are padded to two.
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

				sprites.drawIndexedElement(graphics, null, gameTables.healthDigitPositions[i][0], gameTables.healthDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw level

			numberStr = "";
			numberStr += units[0][unitIndex].unitLevel;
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

				sprites.drawIndexedElement(graphics, null, gameTables.levelDigitPositions[i][0], gameTables.levelDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw toughness

			numberStr = "";
			numberStr += units[0][unitIndex].toughness;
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

				sprites.drawIndexedElement(graphics, null, gameTables.toughnessDigitPositions[i][0], gameTables.toughnessDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw attack

			numberStr = "";
			numberStr += units[0][unitIndex].attack;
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

				sprites.drawIndexedElement(graphics, null, gameTables.attackDigitPositions[i][0], gameTables.attackDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw skill

			numberStr = "";
			numberStr += units[0][unitIndex].skill;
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

				sprites.drawIndexedElement(graphics, null, gameTables.skillDigitPositions[i][0], gameTables.skillDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw crit chance

			numberStr = "";
			numberStr += units[0][unitIndex].critChance;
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

				sprites.drawIndexedElement(graphics, null, gameTables.critChanceDigitPositions[i][0], gameTables.critChanceDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw defence

			numberStr = "";
			numberStr += units[0][unitIndex].defence;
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

				sprites.drawIndexedElement(graphics, null, gameTables.defenceDigitPositions[i][0], gameTables.defenceDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

		}
	}

	private void drawTrainingPrice(Graphics graphics, int unitIndex) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0;

		// draw price

		numberStr += (moneyAmount);
		// Example: moneyAmount 5000 becomes "-5000" and fills trainingPriceDigitPositions[1] to
		// trainingPriceDigitPositions[4]; 90000 fills all five.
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

			sprites.drawIndexedElement(graphics, null, gameTables.trainingPriceDigitPositions[i][0], gameTables.trainingPriceDigitPositions[i][1], 8, 4, 0, numberArr[i]);
		}

		// draw type

		numberStr = "";
		numberStr += units[0][unitIndex].unitType;

		numberArr = numberStr.getBytes();

		numberArr[0] = (byte)(numberArr[0] - 48);

		// Same digit - 1 offset as the type in drawUnitDetail, but drawn at
		// trainingTypeIconPosition.
		sprites.drawIndexedElement(graphics, null, gameTables.trainingTypeIconPosition[0], gameTables.trainingTypeIconPosition[1], 5, 7, 0, numberArr[0] - 1);

		// draw level

		numberStr = "";
		numberStr += units[0][unitIndex].unitLevel;
		strLen = numberStr.length();

		// Example: unitLevel 7 pads to "-7". Slot 0 is skipped and frame 8 is drawn at
		// nextLevelDigitPositions[1]. This +1 offset differs from drawUnitDetail, where a level
		// digit is its own frame.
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
				sprites.drawIndexedElement(graphics, null, gameTables.nextLevelDigitPositions[i][0], gameTables.nextLevelDigitPositions[i][1], 8, 4, 0, 10);
				sprites.drawIndexedElement(graphics, null, gameTables.nextLevelDigitPositions[i][0], gameTables.nextLevelDigitPositions[i][1], 8, 4, 0, 11);

			}
			else
			{
				sprites.drawIndexedElement(graphics, null, gameTables.nextLevelDigitPositions[i][0], gameTables.nextLevelDigitPositions[i][1], 8, 4, 0, numberArr[i] + 1);
			}

		}
	}

	private void drawPriceInfo(Graphics graphics, int unitIndex) {

		// ***********************************************************************
		// !!!!!!!!!!!!!!!  DO NOT USE strLen AS LOOP COUNTER  !!!!!!!!!!!!!!!!!!!
		// ***********************************************************************

		String numberStr = "";
		int strLen = 0;

		// The gate and the level and health figures use the unit selected by selectedUnit, while
		// the type digit below comes from the unit at unitIndex.
		if (units[0][selectedUnit].unitType > 0)
		{
			// draw unit type

			numberStr = "";
			numberStr += units[0][unitIndex].unitType;

			byte[] numberArr = numberStr.getBytes();

			numberArr[0] = (byte)(numberArr[0] - 48);

			sprites.drawIndexedElement(graphics, null, gameTables.confirmTypeIconPosition[0], gameTables.confirmTypeIconPosition[1], 5, 7, 0, numberArr[0] - 1);

			// draw level of the unit selected by selectedUnit

			numberStr = "";
			numberStr += units[0][selectedUnit].unitLevel;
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

				sprites.drawIndexedElement(graphics, null, gameTables.confirmLevelDigitPositions[i][0], gameTables.confirmLevelDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw current health or heal amount
			
			if ( screenMode == 10 )
			{
				numberStr = "";
				numberStr += units[0][selectedUnit].health;
			}
			else
			{
				numberStr = "";
				numberStr += healAmount;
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

				sprites.drawIndexedElement(graphics, null, gameTables.confirmHealthDigitPositions[i][0], gameTables.confirmHealthDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}

			// draw price
			
			numberStr = "";
			// This is the same five-place moneyAmount shown by drawTrainingPrice, but drawn at
			// confirmPriceDigitPositions.
			numberStr += moneyAmount;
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

				sprites.drawIndexedElement(graphics, null, gameTables.confirmPriceDigitPositions[i][0], gameTables.confirmPriceDigitPositions[i][1], 8, 4, 0, numberArr[i]);
			}
		}
		else
		{
			// When the selectedUnit entry has no type, the row for stage is drawn instead: from
			// saberRecruitTypes when campaignSide is 0, otherwise from venusRecruitTypes. Each
			// entry minus one is a frame at recruitTypeIconPositions[i], so
			// recruitTypeIconPositions needs as many rows as the chosen row has entries.
			if (campaignSide == 0)
			{
				for (int i = 0; i < saberRecruitTypes[stage].length; i++)
				{
					sprites.drawIndexedElement(graphics, null, gameTables.recruitTypeIconPositions[i][0], gameTables.recruitTypeIconPositions[i][1], 5, 7, 0, saberRecruitTypes[stage][i] - 1);
				}
			}
			else
			{
				for (int i = 0; i < venusRecruitTypes[stage].length; i++)
				{
					sprites.drawIndexedElement(graphics, null, gameTables.recruitTypeIconPositions[i][0], gameTables.recruitTypeIconPositions[i][1], 5, 7, 0, venusRecruitTypes[stage][i] - 1);
				}
			}

		}
	}

	private void drawSellPrice(Graphics graphics) {

		String numberStr = "";
		int strLen = 0;

		// draw the fixed value 8000

		int total = 0;
		// The fixed 8000 pads to "-8000", so sellPriceDigitPositions[0] stays blank and the digits
		// fill sellPriceDigitPositions[1] to sellPriceDigitPositions[4]. The seventh argument is 1
		// here, as in drawRewardMoney, instead of the 0 the other numbers use.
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

			sprites.drawIndexedElement(graphics, null, gameTables.sellPriceDigitPositions[i][0], gameTables.sellPriceDigitPositions[i][1], 8, 4, 1, numberArr[i]);
		}
	}

	private void drawRewardMoney(Graphics graphics) {
		
		String numberStr = "";
		int strLen = 0;

		// draw reward money

		int total = 0;
		// This reads whatever completeStage last stored. After case 8 it is 0, which pads to
		// "----0", so only rewardMoneyDigitPositions[4] is drawn.
		total = moneyAmount;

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

			sprites.drawIndexedElement(graphics, null, gameTables.rewardMoneyDigitPositions[i][0], gameTables.rewardMoneyDigitPositions[i][1], 8, 4, 1, numberArr[i]);
		}
		
	}

	/**
	 * Draws the money, the player's total hp and, if the slot selectedIndex holds a piece, that
	 * piece's portrait and stats, each number right-aligned in a fixed count of digit slots given
	 * by gameTables.
	 */
	private void drawPieceStats(Graphics g, int selectedIndex) {
		int total = 0;
		// The panel background frame is chosen by campaignSide.
		sprites.drawIndexedElement(g, null, 0, 0, 8, 3, 0, campaignSide);
		String str = "" + money;
		// numbers are padded to a fixed width with '-', which is not drawn
		for (int i = str.length() ; i < 6 ; i++)
		{
			str = "-" + str;
		}		 
		// Each byte is an ASCII character, so subtracting 48 ('0') turns a digit character into
		// its sprite frame 0–9.
		byte[] digits = str.getBytes();
		for (int i = 0 ; i < digits.length ; i++) {
			// Padding '-' bytes are skipped, leaving their slots blank; money 123 becomes "---123"
			// and only slots 3 to 5 are drawn.
			if (digits[i] < 48) continue;
			digits[i] = (byte) (digits[i] - 48);
			sprites.drawIndexedElement(g, null, gameTables.moneyDigitPositions[i][0], gameTables.moneyDigitPositions[i][1], 8, 4, 0, digits[i]);
		}
		// Every occupied player piece (type above 0) adds its hp to the total shown in three digit
		// slots.
		for (int j = 0 ; j < units[0].length ; j++)
		{
			if (units[0][j].unitType > 0) total += units[0][j].health;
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
			sprites.drawIndexedElement(g, null, gameTables.partyHealthDigitPositions[i][0], gameTables.partyHealthDigitPositions[i][1], 8, 4, 0, digits[i]);
		}
		// Portrait and stats are drawn only when the selected slot holds a piece.
		if (units[0][selectedIndex].unitType > 0) {
			if (campaignSide == 1) {
				// In campaign 1 the portraits for types 1 and 2 use frames 7 and 6; every other
				// case uses frame type-1.
				if (units[0][selectedIndex].unitType == 1) sprites.drawAnimationFrame(g,null,0,0,24,0, 7);
				else
				if (units[0][selectedIndex].unitType == 2) sprites.drawAnimationFrame(g,null,0,0,24,0, 6);
				else sprites.drawAnimationFrame(g,null,0,0,24,0, units[0][selectedIndex].unitType - 1);
			}
			else sprites.drawAnimationFrame(g,null,0,0,24,0, units[0][selectedIndex].unitType - 1);
			// Only the first character of the type is converted, so only its first digit is drawn.
			str = "" + units[0][selectedIndex].unitType ;
			digits = str.getBytes();
			digits[0] = (byte) (digits[0] - 48);
			// The frame is digit-1, so type 1 shows frame 0 and type 3 frame 2.
			sprites.drawIndexedElement(g, null, gameTables.unitTypeIconPosition[0], gameTables.unitTypeIconPosition[1], 5, 7, 0, digits[0]-1);
			str = "" + units[0][selectedIndex].health ;
			for (int i = str.length() ; i < 3 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.healthDigitPositions[i][0], gameTables.healthDigitPositions[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + units[0][selectedIndex].unitLevel ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.levelDigitPositions[i][0], gameTables.levelDigitPositions[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + units[0][selectedIndex].toughness ;
			for (int i = str.length() ; i < 3 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.toughnessDigitPositions[i][0], gameTables.toughnessDigitPositions[i][1], 8, 4, 0, digits[i]);
			}
			str = "" + units[0][selectedIndex].attack ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				// Rows 0 to 3 of trainingStatDigitPositions hold the positions for attack, skill,
				// critChance and defence, each two slots wide.
				sprites.drawIndexedElement(g, null, gameTables.trainingStatDigitPositions[0][i][0], gameTables.trainingStatDigitPositions[0][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + units[0][selectedIndex].skill ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.trainingStatDigitPositions[1][i][0], gameTables.trainingStatDigitPositions[1][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + units[0][selectedIndex].critChance ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.trainingStatDigitPositions[2][i][0], gameTables.trainingStatDigitPositions[2][i][1], 8, 4, 0, digits[i]);
			}
			str = "" + units[0][selectedIndex].defence ;
			for (int i = str.length() ; i < 2 ; i++)
			{
				str = "-" + str;
			}		 
			digits = str.getBytes();
			for (int i = 0 ; i < digits.length ; i++) {
				if (digits[i] < 48) continue;
				digits[i] = (byte) (digits[i] - 48);
				sprites.drawIndexedElement(g, null, gameTables.trainingStatDigitPositions[3][i][0], gameTables.trainingStatDigitPositions[3][i][1], 8, 4, 0, digits[i]);
			}
		}
		// The stat cursor is drawn only for menuChoice 0 to 3, using menuChoice as its frame.
		if (menuChoice < 4) {
			sprites.drawAnimationFrame(g,null,0,0,9,2, menuChoice);
		}
	}               

	/**
	 * Picks the player slot the computer's selected piece (selectedSlot[1]) will act on and sets
	 * actionChoice. It first finds the weakest living player piece, may switch to another target,
	 * chooses an action by piece type, and finally pulls back-row targets forward.
	 */
	private void chooseAiMove() {
		// lowestHealth starts at 110, so only a piece under 110 hp can become the target; if none
		// qualifies, targetSlot stays 0. livingTargets counts living player pieces.
		int lowestHealth = 110, targetSlot = 0, livingTargets = 0;
		battleStep = 3;
		// target the living player piece with the lowest hp
		for (int j = 0 ;  j < formation[0].length ; j++)
		{
			if (formation[0][j][0] == 1 && formation[0][j][1] >= 0 && !units[0][formation[0][j][1]].fallen)
			{
				livingTargets++;
				if (lowestHealth > units[0][formation[0][j][1]].health) {
					lowestHealth = units[0][formation[0][j][1]].health;
					targetSlot = j;
				}					
			}
		}
		// If the weakest piece is in slot 5 to 7 and the slot in front holds a living piece, that
		// front piece is targeted instead, e.g. slot 6 becomes slot 2.
		if (targetSlot > 4 && formation[0][targetSlot - 4][0] == 1) {
			if (formation[0][targetSlot - 4][1] >= 0 && !units[0][formation[0][targetSlot - 4][1]].fallen)
				targetSlot -= 4;
		}
		selectedSlot[0] = targetSlot;

		// Switching needs two or more living targets and a target with statusEffects[0] or
		// statusEffects[2] equal to 1. The chance is the acting piece's hp in percent: at hp 70,
		// random(100) < 70 succeeds 70 times in 100.
		if (livingTargets > 1) {
			if (units[0][formation[0][selectedSlot[0]][1]].statusEffects[0] == 1 || units[0][formation[0][selectedSlot[0]][1]].statusEffects[2] == 1) {
			if (ImageLoader.random(100) < units[1][formation[1][selectedSlot[1]][1]].health) {
			lowestHealth = 110;
			for (int j = 0 ;  j < formation[0].length ; j++)
			{
				if (formation[0][j][0] == 1 && formation[0][j][1] >= 0 && j != selectedSlot[0] && !units[0][formation[0][j][1]].fallen)
				{
					if (j > 4) {
						// a back slot is only taken when its front slot is empty
						if (formation[0][j - 4][0] == 1) {
							// This empty branch means any occupied front slot, dead or alive,
							// keeps its back slot out of the search.
							if (!units[0][formation[0][j - 4][1]].fallen) { }
						}
						else if (lowestHealth > units[0][formation[0][j][1]].health) {
							lowestHealth = units[0][formation[0][j][1]].health;
							targetSlot = j;
						}
					}
					else if (lowestHealth > units[0][formation[0][j][1]].health){
						lowestHealth = units[0][formation[0][j][1]].health;
						targetSlot = j;
					}					
				}
			}
			}
			// If no other candidate is found, targetSlot keeps the target picked above.
			selectedSlot[0] = targetSlot;
			}
		}

		if (units[1][formation[1][selectedSlot[1]][1]].unitType == 1) {
			if (units[1][formation[1][selectedSlot[1]][1]].statusEffects[1] == -1) {
			// chance stays 20 unless the piece has under 60 hp and at least two neighbours are
			// occupied, alive and not yet acted. Neighbours are the slots left and right in its
			// row and the slot in the other row's column. Only then does chance drop to 0, giving
			// actionChoice 2.
			int rand = ImageLoader.random(50), readyNeighbours = 0, chance = 20;
			if (units[1][formation[1][selectedSlot[1]][1]].health < 60) {
				if (selectedSlot[1] < 4) {
					if (selectedSlot[1] > 0 && formation[1][selectedSlot[1] - 1][0] > 0 && !units[1][formation[1][selectedSlot[1] - 1][1]].fallen && !units[1][formation[1][selectedSlot[1] - 1][1]].hasActed) readyNeighbours++;
					if (selectedSlot[1] < 3 && formation[1][selectedSlot[1] + 1][0] > 0 && !units[1][formation[1][selectedSlot[1] + 1][1]].fallen && !units[1][formation[1][selectedSlot[1] + 1][1]].hasActed) readyNeighbours++;
					if (formation[1][selectedSlot[1] + 4][0] > 0 && !units[1][formation[1][selectedSlot[1] + 4][1]].fallen && !units[1][formation[1][selectedSlot[1] + 4][1]].hasActed) readyNeighbours++;
				} else {
					if (selectedSlot[1] > 4 && formation[1][selectedSlot[1] - 1][0] > 0 && !units[1][formation[1][selectedSlot[1] - 1][1]].fallen && !units[1][formation[1][selectedSlot[1] - 1][1]].hasActed) readyNeighbours++;
					if (selectedSlot[1] < 7 && formation[1][selectedSlot[1] + 1][0] > 0 && !units[1][formation[1][selectedSlot[1] + 1][1]].fallen && !units[1][formation[1][selectedSlot[1] + 1][1]].hasActed) readyNeighbours++;
					if (formation[1][selectedSlot[1] - 4][0] > 0 && !units[1][formation[1][selectedSlot[1] - 4][1]].fallen && !units[1][formation[1][selectedSlot[1] - 4][1]].hasActed) readyNeighbours++;
				}
				if (readyNeighbours > 1) chance = 0;
			}
			if (chance < 10) {
			actionChoice = 2;
			prepareAction(1);
			} else
			if (units[1][formation[1][selectedSlot[1]][1]].health < 30) {
				if (ImageLoader.random(20) < 5) {
					actionChoice = 1;
					prepareAction(1);
				}else {
					actionChoice = 0;
					prepareAction(1);
                }
			}else {
				actionChoice = 0;
				prepareAction(1);
            }
			} else{
			actionChoice = 0;
			prepareAction(1);
		}
		} else
		if (units[1][formation[1][selectedSlot[1]][1]].unitType == 4) {
			if (units[1][formation[1][selectedSlot[1]][1]].statusEffects[0] == -1) {
			int rand = ImageLoader.random(50);
			// random(50) < 10 gives actionChoice 2 one time in five.
			if (rand < 10) {
			actionChoice = 2;
			prepareAction(1);
			} else
			if (units[1][formation[1][selectedSlot[1]][1]].health < 30) {
				if (ImageLoader.random(20) < 5) {
					actionChoice = 1;
					prepareAction(1);
				}else {
					actionChoice = 0;
					prepareAction(1);
                }
			}else {
				actionChoice = 0;
				prepareAction(1);
            }
			} else{
			actionChoice = 0;
			prepareAction(1);
		}
		} else
		if (units[1][formation[1][selectedSlot[1]][1]].unitType == 2) {
			// rand starts between 3 and 22 and is set to 0 only when an ally is found, so the
			// later rand < 3 test means an ally was found.
			int rand = ImageLoader.random(20) + 3, allySlot = 0;
			for (int i = 0 ;  i < formation[1].length ; i++)
			{
				// First choice is the first occupied ally under 30 hp that is alive and has not
				// acted.
				if (formation[1][i][0] == 1 && units[1][formation[1][i][1]].health < 30 && !units[1][formation[1][i][1]].fallen && !units[1][formation[1][i][1]].hasActed) {
					allySlot = i;
					rand = 0;
					break;
                }
			}
			if (rand > 0) {
			for (int i = 0 ;  i < formation[1].length ; i++)
			{
				// Second choice is an ally that has acted, scored as (its hp + the acting piece's
				// skill and three buffs) times three, strictly between 50 and 70. That is a
				// sum of 17 to 23; hp 15 with boosts totalling 5 gives 60.
				if (formation[1][i][0] == 1 && !units[1][formation[1][i][1]].fallen && units[1][formation[1][i][1]].hasActed &&
				(units[1][formation[1][i][1]].health + units[1][formation[1][selectedSlot[1]][1]].skill + units[1][formation[1][selectedSlot[1]][1]].skillBoost + units[1][formation[1][selectedSlot[1]][1]].auraSkillBonus + units[1][formation[1][selectedSlot[1]][1]].itemSkillBonus) * 3 > 50
				&& (units[1][formation[1][i][1]].health + units[1][formation[1][selectedSlot[1]][1]].skill + units[1][formation[1][selectedSlot[1]][1]].skillBoost + units[1][formation[1][selectedSlot[1]][1]].auraSkillBonus + units[1][formation[1][selectedSlot[1]][1]].itemSkillBonus) * 3 < 70
				) {
					allySlot = i;
					rand = 0;
					break;
                }
			}
			}
			if (rand < 3) {
			actionChoice = 2;
			// selectedSlot[0] is set to a slot index on the computer's own side here.
			selectedSlot[0] = allySlot;
			prepareAction(1);
			} else
			if (units[1][formation[1][selectedSlot[1]][1]].health < 30) {
				// random(10) < 5 gives actionChoice 1 half the time.
				if (ImageLoader.random(10) < 5) {
					actionChoice = 1;
					prepareAction(1);
				}else {
					actionChoice = 0;
					prepareAction(1);
                }
			}else {
				actionChoice = 0;
				prepareAction(1);
            }
		}
		else if (units[1][formation[1][selectedSlot[1]][1]].unitType == 3) {
			int rand = 10, allySlot = 0;
			// Looks for an occupied, living, unacted ally of type below 5 with over 40 hp.
			for (int i = 0 ;  i < formation[1].length ; i++)
			{
				if (formation[1][i][0] == 1 && units[1][formation[1][i][1]].health > 40 && !units[1][formation[1][i][1]].fallen && units[1][formation[1][i][1]].unitType < 5 && !units[1][formation[1][i][1]].hasActed) {
					allySlot = i;
					rand = 0;
					break;
                }
			}
			if (rand > 0) {
				if (units[1][formation[1][selectedSlot[1]][1]].health < 30) {
					if (rand < 5) {
						actionChoice = 1;
						prepareAction(1);
					}else {
						actionChoice = 0;
						prepareAction(1);
                    }
				}else {
					actionChoice = 0;
					prepareAction(1);
                }
			} else {
				actionChoice = 0;
				prepareAction(1);
            }
		}
		// For types 1 and 4, or an actionResult below 2, a target in slots 4 to 7 with a living
		// piece in front is moved to that front slot.
		if (units[1][formation[1][selectedSlot[1]][1]].unitType == 1 || units[1][formation[1][selectedSlot[1]][1]].unitType == 4 || units[1][formation[1][selectedSlot[1]][1]].actionResult < 2) {
			if (selectedSlot[0] > 3) {
				if (formation[0][selectedSlot[0] - 4][0] > 0 && !units[0][formation[0][selectedSlot[0] - 4][1]].fallen ) selectedSlot[0] -= 4;
			}
		}
		if (screenMode == 4) battleStep = 3;
	}

	/**
	 * Runs each call while skillResolveMode is 1: it draws the damage numbers, then after
	 * settleFrames reaches 10 it resets the action state. It then passes the round if the acting
	 * side is done, checks for a win or loss, and selects the next piece to move.
	 */
	private void finishOffensiveSkill(Graphics g) {
		int i, j, k;
		int side, otherSide;
		// side is the side that just acted, and otherSide the side that was acted on.
		if (enemyTurn) {
			side = 1;
			otherSide = 0;
		} else {
			side = 0;
			otherSide = 1;
		}
		if (skillResolveMode == 1) {
			// Damage is drawn above the target, raised by its height; types 2 and 3 also show it
			// at actionResult 4.
			if (units[side][formation[side][selectedSlot[side]][1]].unitType == 2 || units[side][formation[side][selectedSlot[side]][1]].unitType == 3) {
			if (units[side][formation[side][selectedSlot[side]][1]].actionResult < 3 || units[side][formation[side][selectedSlot[side]][1]].actionResult == 4)
				drawDamageNumber(g,damageDealt,units[otherSide][formation[otherSide][selectedSlot[otherSide]][1]].screenX,units[otherSide][formation[otherSide][selectedSlot[otherSide]][1]].screenY - units[otherSide][formation[otherSide][selectedSlot[otherSide]][1]].spriteHeight,false);
			} else
			if (units[side][formation[side][selectedSlot[side]][1]].actionResult < 3)
				drawDamageNumber(g,damageDealt,units[otherSide][formation[otherSide][selectedSlot[otherSide]][1]].screenX,units[otherSide][formation[otherSide][selectedSlot[otherSide]][1]].screenY - units[otherSide][formation[otherSide][selectedSlot[otherSide]][1]].spriteHeight,false);
			// Damage taken back by the acting piece is drawn above that piece.
			if (counterDamage > 0) {
				drawDamageNumber(g,counterDamage,units[side][formation[side][selectedSlot[side]][1]].screenX,
				units[side][formation[side][selectedSlot[side]][1]].screenY - units[side][formation[side][selectedSlot[side]][1]].spriteHeight,false);
            }
			// settleFrames rises by one per call below, so starting from 0 the cleanup runs on the
			// eleventh call.
			if (settleFrames >= 10) {
				// free the images used by the action animation
				for (k = 119; k < 147 ; k ++) sprites.releaseImage(k);
				sprites.clearImageCache();
				skillKind = 0;
				screenMode = 4;
				units[side][formation[side][selectedSlot[side]][1]].actionResult = 0;
				units[side][formation[side][selectedSlot[side]][1]].effectSprite = null;
				counterApplied = false;
				splashHit = false;
				// allActed stays true only when the acting side has no living, unacted piece of
				// type below 5.
				boolean allActed = true;
				settleFrames = 0;
				battleStep = 0;
				damageDealt = 0;
				counterDamage = 0;
				hitApplied = false;
				for (i = 0 ;  i < 8 ; i++) {
					if (formation[side][i][1] > -1 && !units[side][formation[side][i][1]].hasActed && !units[side][formation[side][i][1]].fallen && units[side][formation[side][i][1]].unitType < 5) {
						allActed = false;
						break;
					}
				}
				// every piece of this side has acted: hand the round to the other side
				if (allActed) {
					// Clearing hasActed first lets the side's pieces act again in its next round.
					for (j = 0 ;  j < 8 ; j++) {
						if (formation[side][j][1] > -1 && units[side][formation[side][j][1]].unitType < 5)
							units[side][formation[side][j][1]].hasActed = false;
					}
					if (!enemyTurn) {
						// Frame 18 announces the computer's turn and 17 the player's; roundCount
						// rises only when the computer's half ends.
						turnBanner = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
						enemyTurn = true;
					} else {
						turnBanner = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
						screenMode = 4;
						roundCount++;
						enemyTurn = false;
					}
					checkSidesCanAct();
				}
				selectedSlot[side] = 0;
				/* If the opponent has no pieces left, the game ends with a win */
				boolean enemiesDefeated = true;
				// The player wins when every side-1 slot is empty or holds a dead piece.
				for (i = 0 ;  i < 8 ; i++) {
					if (formation[1][i][1] > -1 && !units[1][formation[1][i][1]].fallen) {
						enemiesDefeated = false;
						break;
					}
				}
				if (enemiesDefeated) {
					stageEndTime = System.currentTimeMillis();
					// Elapsed seconds since battleStartTime are split into minutes and seconds, so
					// 125 s is stored as 2 and 5.
					long timeSpent = ((System.currentTimeMillis() - battleStartTime)/1000);
					
					int t_min = (int) (timeSpent / 60);
					int t_sec = (int) (timeSpent % 60);

					dayRecords[campaignSide][stage][2] = t_min;
					dayRecords[campaignSide][stage][3] = t_sec;

					dayRecords[campaignSide][stage][0] = gameDate[0];
					dayRecords[campaignSide][stage][1] = gameDate[1];

					battleWon = true;

					screenMode = 5;
				}
				if (screenMode != 5) {
					boolean playersDefeated = true;
					for (i = 0 ;  i < 8 ; i++) {
						if (formation[0][i][1] > -1 && !units[0][formation[0][i][1]].fallen) {
							playersDefeated = false;
							break;
						}
	                }
					// In campaign 1, stage 7 also ends once roundCount reaches 20, as if the
					// player's pieces were all gone.
					if (campaignSide == 1 && stage == 7 && roundCount >= 20) playersDefeated = true;
					if (playersDefeated) {
						lossBanner = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
						// Stage 5 of campaign 1 stores the records and goes to screenMode 5; every
						// other loss goes to screenMode 20.
						if (campaignSide == 1 && stage == 5) {
							stageEndTime = System.currentTimeMillis();
							long timeSpent = ((System.currentTimeMillis() - battleStartTime)/1000);
							
							int t_min = (int) (timeSpent / 60);
							int t_sec = (int) (timeSpent % 60);

							dayRecords[campaignSide][stage][2] = t_min;
							dayRecords[campaignSide][stage][3] = t_sec;

							dayRecords[campaignSide][stage][0] = gameDate[0];
							dayRecords[campaignSide][stage][1] = gameDate[1];
							screenMode = 5;
						}
						else screenMode = 20;
	                }
				}
				// select the first piece of the side to move that has not acted yet
				if (screenMode != 5 && screenMode != 20) {
					// The search starts at slot 0 and wraps after 7; the loop has no other exit,
					// so the side to move needs at least one living unacted piece.
					boolean found = false;
					selectedSlot[1] = -1;
					skillKind = 0;
					battleStep = 0;
					if (enemyTurn) {
						selectedSlot[1] = -1;
						selectedSlot[1]++;
						while (!found) {
							if (formation[1][selectedSlot[1]][0] > 0) {
								if (!units[1][formation[1][selectedSlot[1]][1]].hasActed && !units[1][formation[1][selectedSlot[1]][1]].fallen) {
									found = true;
									// continue re-tests the loop condition, which ends the loop
									// with the slot left on the piece found.
									continue;
								}
							}
							selectedSlot[1]++;
							if (selectedSlot[1] > 7) selectedSlot[1] = 0;
						}
						// chooseAiMove reads selectedSlot[1], so the computer's piece must be
						// selected before this call.
						chooseAiMove();
					} else {
						selectedSlot[0] = -1;
						selectedSlot[0]++;
						while (!found) {
							if (formation[0][selectedSlot[0]][0] == 1) {
								if (!units[0][formation[0][selectedSlot[0]][1]].hasActed && !units[0][formation[0][selectedSlot[0]][1]].fallen) {
									found = true;
									continue;
								}
							}
							selectedSlot[0]++;
							if (selectedSlot[0] > 7) selectedSlot[0] = 0;
						}
					}
					if (!enemyTurn) screenMode = 4;
				}
				// Clearing the flag stops later calls from drawing or cleaning up again until a
				// new action sets it.
				skillResolveMode = 0;
				return;
			}
			settleFrames++;
		}
	}
	

    /**
     * A unit counts as able when its slot's first entry is positive, it is not fallen and its
     * unitType is below 5. Each loop stops at the first able unit, so both flags end as only 0
     * or 1.
     */
    private void checkSidesCanAct() {
        int enemyActive = 0;
        int playerActive = 0;
        for (int l = 0; l < super.formation[1].length; l++)
            if (super.formation[1][l][0] > 0 && !super.units[1][super.formation[1][l][1]].fallen && super.units[1][super.formation[1][l][1]].unitType < 5) {
                enemyActive = 1;
                break;
            }

        for (int i1 = 0; i1 < super.formation[0].length; i1++)
            if (super.formation[0][i1][0] > 0 && !super.units[0][super.formation[0][i1][1]].fallen && super.units[0][super.formation[0][i1][1]].unitType < 5) {
                playerActive = 1;
                break;
            }

        // When side 0 holds the turn and neither side has an able unit, the stage ends with a
        // fresh stageEndTime and screenMode 5. If only side 1 has no able unit, nothing changes
        // here.
        if (!super.enemyTurn) {
            if (enemyActive == 0 && playerActive == 0) {
                super.stageEndTime = System.currentTimeMillis();
                super.screenMode = 5;
                return;
            }
            // Side 0 holds the turn but has nobody able, so enemyTurn flips to side 1 and isSpawning
            // is raised with a new turnBanner sprite built with arguments 13, 18. The hand-back
            // to side 0 uses 13, 17.
            if (playerActive == 0) {
                super.enemyTurn = true;
                super.turnBanner = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                super.isSpawning = true;
            }
        } else {
            // When side 1 holds the turn, an empty board gives screenMode 20 with a new
            // lossBanner sprite, and an empty side 1 hands the turn back to side 0.
            if (enemyActive == 0 && playerActive == 0) {
                super.screenMode = 20;
                super.lossBanner = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                return;
            }
            if (enemyActive == 0) {
                super.turnBanner = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                super.enemyTurn = false;
                super.isSpawning = true;
            }
        }
    }

    /**
     * Does nothing until attackSettling has been set, which beginAction does when an action starts.
     * While it is set, each call redraws the pending numbers and advances settleFrames. The call that
     * finds settleFrames at 10 or more settles the action and returns with attackSettling, counterApplied
     * and hitApplied cleared. Because the count starts at 0, that is the eleventh call.
     */
    private void finishAction(Graphics g) {
        byte side;
        byte otherSide;
        // side is fixed here from enemyTurn before any hand-over below. Later uses of side, such as
        // resetting selectedSlot[side] to 0, still refer to the side that just acted even if enemyTurn
        // flips partway through.
        if (super.enemyTurn) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (super.attackSettling) {
            // Each number is drawn at screenX and screenY minus spriteHeight of the unit it appears
            // over. The splashHit number goes over the other side's unit at splashTarget[1].
            if (super.splashHit)
                drawDamageNumber(g, super.splashDamage, super.units[otherSide][super.splashTarget[1]].screenX, super.units[otherSide][super.splashTarget[1]].screenY - super.units[otherSide][super.splashTarget[1]].spriteHeight, false);
            // damageDealt is drawn over the other side's current unit only while the acting unit's
            // actionResult is below 3. counterDamage, when positive, is drawn over the acting
            // unit itself.
            if (super.units[side][super.formation[side][super.selectedSlot[side]][1]].actionResult < 3)
                drawDamageNumber(g, super.damageDealt, super.units[otherSide][super.formation[otherSide][super.selectedSlot[otherSide]][1]].screenX, super.units[otherSide][super.formation[otherSide][super.selectedSlot[otherSide]][1]].screenY - super.units[otherSide][super.formation[otherSide][super.selectedSlot[otherSide]][1]].spriteHeight, false);
            if (super.counterDamage > 0)
                drawDamageNumber(g, super.counterDamage, super.units[side][super.formation[side][super.selectedSlot[side]][1]].screenX, super.units[side][super.formation[side][super.selectedSlot[side]][1]].screenY - super.units[side][super.formation[side][super.selectedSlot[side]][1]].spriteHeight, false);
            if (super.settleFrames >= 10) {
                // Images 119 to 146 are released one by one before the cache is cleared. The
                // acting unit's actionResult and effectSprite are reset together with the shared
                // action counters.
                for (int l = 119; l < 147; l++)
                    sprites.releaseImage(l);

                sprites.clearImageCache();
                super.skillKind = 0;
                super.units[side][super.formation[side][super.selectedSlot[side]][1]].actionResult = 0;
                super.units[side][super.formation[side][super.selectedSlot[side]][1]].effectSprite = null;
                super.battleStep = 0;
                super.counterApplied = false;
                super.splashHit = false;
                super.counterDamage = 0;
                super.damageDealt = 0;
                super.settleFrames = 0;
                // A unit still owes an action if its slot is filled (index above -1), it has not
                // acted, is not fallen and has unitType below 5. Only when no such unit is left
                // does the round end. hasActed is then cleared on every filled unit with
                // unitType below 5, fallen ones included, and the turn passes to the other
                // side.
                boolean allActed = true;
                for (int i1 = 0; i1 < 8; i1++)
                    if (super.formation[side][i1][1] > -1 && !super.units[side][super.formation[side][i1][1]].hasActed && !super.units[side][super.formation[side][i1][1]].fallen && super.units[side][super.formation[side][i1][1]].unitType < 5) {
                        allActed = false;
                        break;
                    }

                if (allActed) {
                    for (int j1 = 0; j1 < 8; j1++)
                        if (super.formation[side][j1][1] > -1 && super.units[side][super.formation[side][j1][1]].unitType < 5)
                            super.units[side][super.formation[side][j1][1]].hasActed = false;

                    if (!super.enemyTurn) {
                        super.enemyTurn = true;
                        super.turnBanner = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                        super.isSpawning = true;
                    } else {
                        super.turnBanner = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                        super.roundCount++;
                        super.screenMode = 4;
                        super.enemyTurn = false;
                        super.isSpawning = true;
                    }
                    // Right after the hand-over, checkSidesCanAct may pass the turn straight back
                    // if the new side has no able unit, or it may end the stage.
                    checkSidesCanAct();
                }
                super.selectedSlot[side] = 0;
                // Side 1 is beaten when every filled slot holds a fallen unit, so a side with no
                // filled slots also counts as beaten.
                boolean enemiesDefeated = true;
                for (int k1 = 0; k1 < 8; k1++)
                    if (super.formation[1][k1][1] > -1 && !super.units[1][super.formation[1][k1][1]].fallen) {
                        enemiesDefeated = false;
                        break;
                    }

                if (enemiesDefeated) {
                    super.stageEndTime = System.currentTimeMillis();
                    // Time is measured from battleStartTime and stored as whole minutes and seconds. For
                    // example, 125000 ms gives elapsed 125, minutes 2 and seconds 5. Entries 0 and
                    // 1 of the same dayRecords record take gameDate[0] and [1].
                    long elapsed = (System.currentTimeMillis() - super.battleStartTime) / 1000L;
                    int minutes = (int) (elapsed / 60L);
                    int seconds = (int) (elapsed % 60L);
                    super.dayRecords[super.campaignSide][super.stage][2] = minutes;
                    super.dayRecords[super.campaignSide][super.stage][3] = seconds;
                    super.dayRecords[super.campaignSide][super.stage][0] = super.gameDate[0];
                    super.dayRecords[super.campaignSide][super.stage][1] = super.gameDate[1];
                    super.battleWon = true;
                    super.screenMode = 5;
                }
                // Side 0's loss is only checked when side 1 has not been beaten, and in campaign 1,
                // stage 7 it is also assumed once roundCount reaches 20. Campaign 1, stage 5 then
                // records its time and ends with screenMode 5 like a win. Every other case sets
                // screenMode 20 with a new lossBanner sprite.
                if (super.screenMode != 5) {
                    boolean playersDefeated = true;
                    for (int l1 = 0; l1 < 8; l1++)
                        if (super.formation[0][l1][1] > -1 && !super.units[0][super.formation[0][l1][1]].fallen) {
                            playersDefeated = false;
                            break;
                        }

                    if (super.campaignSide == 1 && super.stage == 7 && super.roundCount >= 20)
                        playersDefeated = true;
                    if (playersDefeated)
                        if (super.campaignSide == 1 && super.stage == 5) {
                            super.stageEndTime = System.currentTimeMillis();
                            long elapsed = (System.currentTimeMillis() - super.battleStartTime) / 1000L;
                            int minutes = (int) (elapsed / 60L);
                            int seconds = (int) (elapsed % 60L);
                            super.dayRecords[super.campaignSide][super.stage][2] = minutes;
                            super.dayRecords[super.campaignSide][super.stage][3] = seconds;
                            super.dayRecords[super.campaignSide][super.stage][0] = super.gameDate[0];
                            super.dayRecords[super.campaignSide][super.stage][1] = super.gameDate[1];
                            super.screenMode = 5;
                        } else {
                            super.screenMode = 20;
                            super.lossBanner = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                        }
                }
                // With the stage still running, selectedSlot of the non-acting side is set to -1 and
                // the acting side's cursor scans from slot 0. The scan ends only on a unit that
                // has not acted and is not fallen, so the acting side must hold at least one.
                // Side 1 slots count as filled when entry 0 is positive, side 0 slots only when it
                // equals 1.
                if (super.screenMode != 5 && super.screenMode != 20) {
                    super.isSpawning = false;
                    boolean found = false;
                    super.selectedSlot[otherSide] = -1;
                    if (super.enemyTurn) {
                        super.selectedSlot[1] = -1;
                        super.selectedSlot[1]++;
                        // advance to the next unit that has not acted yet, wrapping around
                        while (!found)
                            if (super.formation[1][super.selectedSlot[1]][0] > 0) {
                                if (!super.units[1][super.formation[1][super.selectedSlot[1]][1]].hasActed && !super.units[1][super.formation[1][super.selectedSlot[1]][1]].fallen) {
                                    found = true;
                                } else {
                                    super.selectedSlot[1]++;
                                    if (super.selectedSlot[1] > 7)
                                        super.selectedSlot[1] = 0;
                                }
                            } else {
                                super.selectedSlot[1]++;
                                if (super.selectedSlot[1] > 7)
                                    super.selectedSlot[1] = 0;
                            }

                        // chooseAiMove is called only after a side 1 unit has been picked, so
                        // selectedSlot[1] already points at a filled slot.
                        chooseAiMove();
                    } else {
                        super.selectedSlot[0] = -1;
                        super.selectedSlot[0]++;
                        while (!found)
                            if (super.formation[0][super.selectedSlot[0]][0] == 1) {
                                if (!super.units[0][super.formation[0][super.selectedSlot[0]][1]].hasActed && !super.units[0][super.formation[0][super.selectedSlot[0]][1]].fallen) {
                                    found = true;
                                } else {
                                    super.selectedSlot[0]++;
                                    if (super.selectedSlot[0] > 7)
                                        super.selectedSlot[0] = 0;
                                }
                            } else {
                                super.selectedSlot[0]++;
                                if (super.selectedSlot[0] > 7)
                                    super.selectedSlot[0] = 0;
                            }

                    }
                }
                // Clearing attackSettling here stops the per-call branch above and lets beginAction
                // start the next action.
                super.counterApplied = false;
                super.attackSettling = false;
                super.hitApplied = false;
                return;
            }
            // Counts calls spent showing the numbers; the settle branch above runs once this
            // reaches 10.
            super.settleFrames++;
        }
    }

    /**
     * Starts an action only once, because attackSettling stays set until finishAction clears it, so
     * repeated calls do nothing. It marks the unit at selectedSlot[side] as acted. The first time
     * counterApplied is off, it draws the numbers and subtracts counterDamage from that same unit's
     * health.
     */
    private void beginAction(Graphics g) {
        byte side;
        byte otherSide;
        if (super.enemyTurn) {
            side = 1;
            otherSide = 0;
        } else {
            side = 0;
            otherSide = 1;
        }
        if (!super.attackSettling) {
            super.attackSettling = true;
            super.units[side][super.formation[side][super.selectedSlot[side]][1]].hasActed = true;
            if (!super.counterApplied) {
                super.counterApplied = true;
                if (super.splashHit)
                    drawDamageNumber(g, super.splashDamage, super.units[otherSide][super.splashTarget[1]].screenX, super.units[otherSide][super.splashTarget[1]].screenY - super.units[otherSide][super.splashTarget[1]].spriteHeight, false);
                if (super.units[side][super.formation[side][super.selectedSlot[side]][1]].actionResult < 3)
                    drawDamageNumber(g, super.damageDealt, super.units[otherSide][super.formation[otherSide][super.selectedSlot[otherSide]][1]].screenX, super.units[otherSide][super.formation[otherSide][super.selectedSlot[otherSide]][1]].screenY - super.units[otherSide][super.formation[otherSide][super.selectedSlot[otherSide]][1]].spriteHeight, false);
                if (super.counterDamage > 0) {
                    // health is clamped at 0 and the unit marked fallen when it would go negative.
                    // For example, health 4 minus counterDamage 7 gives -3, which is stored as 0
                    // with fallen set. A result of exactly 0 leaves fallen unchanged.
                    super.units[side][super.formation[side][super.selectedSlot[side]][1]].health -= super.counterDamage;
                    if (super.units[side][super.formation[side][super.selectedSlot[side]][1]].health < 0) {
                        super.units[side][super.formation[side][super.selectedSlot[side]][1]].health = 0;
                        super.units[side][super.formation[side][super.selectedSlot[side]][1]].fallen = true;
                    }
                    if (super.units[side][super.formation[side][super.selectedSlot[side]][1]].actionResult < 3)
                        drawDamageNumber(g, super.counterDamage, super.units[side][super.formation[side][super.selectedSlot[side]][1]].screenX, super.units[side][super.formation[side][super.selectedSlot[side]][1]].screenY - super.units[side][super.formation[side][super.selectedSlot[side]][1]].spriteHeight, false);
                }
            }
        }
    }

    /**
     * Runs only while skillResolveMode is 0 and moves it to 1, so it acts once per action. Unlike
     * beginAction, it applies counterDamage to the acting unit at once and then zeroes counterDamage,
     * so the amount cannot be subtracted twice. Nothing is drawn here.
     */
    private void beginOffensiveSkill(Graphics g) {
        byte side;
        if (super.enemyTurn) {
            side = 1;
        } else {
            side = 0;
        }
        if (super.skillResolveMode == 0) {
            super.units[side][super.formation[side][super.selectedSlot[side]][1]].hasActed = true;
            super.skillResolveMode = 1;
            if (super.counterDamage > 0) {
                super.units[side][super.formation[side][super.selectedSlot[side]][1]].health -= super.counterDamage;
                super.counterDamage = 0;
                if (super.units[side][super.formation[side][super.selectedSlot[side]][1]].health < 0) {
                    super.units[side][super.formation[side][super.selectedSlot[side]][1]].health = 0;
                    super.units[side][super.formation[side][super.selectedSlot[side]][1]].fallen = true;
                }
            }
        }
    }

    /**
     * Settles an action begun by beginSupportSkill and waits on skillResolveMode 2. Each call draws
     * damageDealt, with the final flag true, when the acting unit's unitType is 2, and then
     * counts settleFrames. At 10 the action is settled much as in finishAction, and skillResolveMode goes
     * back to 0.
     */
    private void finishSupportSkill(Graphics g) {
        byte side;
        byte otherSide;
        if (super.enemyTurn) {
            side = 1;
            otherSide = 0;
        } else {
            otherSide = 1;
            side = 0;
        }
        if (super.skillResolveMode == 2) {
            // The unit drawn over, and healed below, comes from the acting side's own slots but is
            // indexed by selectedSlot[otherSide], not selectedSlot[side].
            if (super.units[side][super.formation[side][super.selectedSlot[side]][1]].unitType == 2)
                drawDamageNumber(g, super.damageDealt, super.units[side][super.formation[side][super.selectedSlot[otherSide]][1]].screenX, super.units[side][super.formation[side][super.selectedSlot[otherSide]][1]].screenY - super.units[side][super.formation[side][super.selectedSlot[otherSide]][1]].spriteHeight, true);
            if (super.settleFrames >= 10) {
                for (int l = 119; l < 147; l++)
                    sprites.releaseImage(l);

                sprites.clearImageCache();
                super.skillKind = 0;
                // screenMode is set to 4 first; the stage-end checks below may replace it with
                // 5 or 20.
                super.screenMode = 4;
                super.units[side][super.formation[side][super.selectedSlot[side]][1]].actionResult = 0;
                super.units[side][super.formation[side][super.selectedSlot[side]][1]].effectSprite = null;
                boolean allActed = true;
                // healing is capped at the unit's maximum
                if (super.damageDealt > 0 && super.units[side][super.formation[side][super.selectedSlot[side]][1]].unitType == 2) {
                    // For example, health 18 with damageDealt 5 and maxHealth 20 gives 23, which
                    // is clamped to 20.
                    super.units[side][super.formation[side][super.selectedSlot[otherSide]][1]].health += super.damageDealt;
                    if (super.units[side][super.formation[side][super.selectedSlot[otherSide]][1]].health > super.units[side][super.formation[side][super.selectedSlot[otherSide]][1]].maxHealth)
                        super.units[side][super.formation[side][super.selectedSlot[otherSide]][1]].health = super.units[side][super.formation[side][super.selectedSlot[otherSide]][1]].maxHealth;
                }
                super.counterApplied = false;
                super.splashHit = false;
                super.settleFrames = 0;
                super.battleStep = 0;
                super.damageDealt = 0;
                super.hitApplied = false;
                for (int i1 = 0; i1 < 8; i1++)
                    if (super.formation[side][i1][1] > -1 && !super.units[side][super.formation[side][i1][1]].hasActed && !super.units[side][super.formation[side][i1][1]].fallen && super.units[side][super.formation[side][i1][1]].unitType < 5) {
                        allActed = false;
                        break;
                    }

                if (allActed) {
                    for (int j1 = 0; j1 < 8; j1++)
                        if (super.formation[side][j1][1] > -1 && super.units[side][super.formation[side][j1][1]].unitType < 5)
                            super.units[side][super.formation[side][j1][1]].hasActed = false;

                    // Unlike finishAction, this hand-over does not raise isSpawning. roundCount still
                    // grows by one when side 1 ends its round.
                    if (super.enemyTurn) {
                        super.turnBanner = sprites.newSpriteWithSize(0, 0, 13, 17, 1, 0, -1, 0, 4);
                        super.roundCount++;
                        super.screenMode = 4;
                        super.enemyTurn = false;
                    } else {
                        super.turnBanner = sprites.newSpriteWithSize(0, 0, 13, 18, 1, 0, -1, 0, 4);
                        super.enemyTurn = true;
                    }
                    checkSidesCanAct();
                }
                super.selectedSlot[side] = 0;
                boolean enemiesDefeated = true;
                for (int k1 = 0; k1 < 8; k1++)
                    if (super.formation[1][k1][1] > -1 && !super.units[1][super.formation[1][k1][1]].fallen) {
                        enemiesDefeated = false;
                        break;
                    }

                if (enemiesDefeated) {
                    super.stageEndTime = System.currentTimeMillis();
                    long elapsed = (System.currentTimeMillis() - super.battleStartTime) / 1000L;
                    int minutes = (int) (elapsed / 60L);
                    int seconds = (int) (elapsed % 60L);
                    super.dayRecords[super.campaignSide][super.stage][2] = minutes;
                    super.dayRecords[super.campaignSide][super.stage][3] = seconds;
                    super.dayRecords[super.campaignSide][super.stage][0] = super.gameDate[0];
                    super.dayRecords[super.campaignSide][super.stage][1] = super.gameDate[1];
                    super.battleWon = true;
                    super.screenMode = 5;
                }
                if (super.screenMode != 5) {
                    boolean playersDefeated = true;
                    for (int l1 = 0; l1 < 8; l1++)
                        if (super.formation[0][l1][1] > -1 && !super.units[0][super.formation[0][l1][1]].fallen) {
                            playersDefeated = false;
                            break;
                        }

                    if (super.campaignSide == 1 && super.stage == 7 && super.roundCount >= 20)
                        playersDefeated = true;
                    if (playersDefeated)
                        if (super.campaignSide == 1 && super.stage == 5) {
                            super.stageEndTime = System.currentTimeMillis();
                            long elapsed = (System.currentTimeMillis() - super.battleStartTime) / 1000L;
                            int minutes = (int) (elapsed / 60L);
                            int seconds = (int) (elapsed % 60L);
                            super.dayRecords[super.campaignSide][super.stage][2] = minutes;
                            super.dayRecords[super.campaignSide][super.stage][3] = seconds;
                            super.dayRecords[super.campaignSide][super.stage][0] = super.gameDate[0];
                            super.dayRecords[super.campaignSide][super.stage][1] = super.gameDate[1];
                            super.screenMode = 5;
                        } else {
                            super.lossBanner = sprites.newSpriteWithSize(0, 0, 15, 3, 1, 0, -1, 0, 4);
                            super.screenMode = 20;
                        }
                }
                // skillKind and battleStep are cleared again before the next unit is chosen,
                // using the same wrapping scan as in finishAction.
                if (super.screenMode != 5 && super.screenMode != 20) {
                    boolean found = false;
                    super.selectedSlot[otherSide] = -1;
                    super.skillKind = 0;
                    super.battleStep = 0;
                    if (super.enemyTurn) {
                        super.selectedSlot[1] = -1;
                        super.selectedSlot[1]++;
                        // advance to the next unit that has not acted yet, wrapping around
                        while (!found)
                            if (super.formation[1][super.selectedSlot[1]][0] > 0) {
                                if (!super.units[1][super.formation[1][super.selectedSlot[1]][1]].hasActed && !super.units[1][super.formation[1][super.selectedSlot[1]][1]].fallen) {
                                    found = true;
                                } else {
                                    super.selectedSlot[1]++;
                                    if (super.selectedSlot[1] > 7)
                                        super.selectedSlot[1] = 0;
                                }
                            } else {
                                super.selectedSlot[1]++;
                                if (super.selectedSlot[1] > 7)
                                    super.selectedSlot[1] = 0;
                            }

                        chooseAiMove();
                    } else {
                        super.selectedSlot[0] = -1;
                        super.selectedSlot[0]++;
                        while (!found)
                            if (super.formation[0][super.selectedSlot[0]][0] == 1) {
                                if (!super.units[0][super.formation[0][super.selectedSlot[0]][1]].hasActed && !super.units[0][super.formation[0][super.selectedSlot[0]][1]].fallen) {
                                    found = true;
                                } else {
                                    super.selectedSlot[0]++;
                                    if (super.selectedSlot[0] > 7)
                                        super.selectedSlot[0] = 0;
                                }
                            } else {
                                super.selectedSlot[0]++;
                                if (super.selectedSlot[0] > 7)
                                    super.selectedSlot[0] = 0;
                            }

                    }
                    // Once the new unit is chosen, screenMode ends as 4. The exception is side
                    // 1's turn, where a value of 13 already present after chooseAiMove is kept.
                    if (super.enemyTurn) {
                        if (super.screenMode != 13)
                            super.screenMode = 4;
                    } else {
                        super.screenMode = 4;
                    }
                }
                // skillResolveMode returns to 0 only after settling, which lets beginOffensiveSkill or
                // beginSupportSkill begin the next action.
                super.skillResolveMode = 0;
                return;
            }
            super.settleFrames++;
        }
    }

    /**
     * Begins the two-step action settled by finishSupportSkill. When no action is running
     * (skillResolveMode 0), it marks the acting unit as acted and sets skillResolveMode to 2, the value
     * finishSupportSkill waits for. No health changes happen here.
     */
    private void beginSupportSkill(Graphics g) {
        byte side;
        if (super.enemyTurn) {
            side = 1;
        } else {
            side = 0;
        }
        if (super.skillResolveMode == 0) {
            super.units[side][super.formation[side][super.selectedSlot[side]][1]].hasActed = true;
            super.skillResolveMode = 2;
        }
    }

    /**
     * Draws the marker at gameTables.battlePromptStagePosition with argument 0 when campaignSide is
     * 0 and 2 for any other side. stage - 1 is passed as the last argument, so stage 1 passes 0.
     */
    public void paintTarget(Graphics g) {
        if (super.campaignSide == 0)
            sprites.drawIndexedElement(g, null, super.gameTables.battlePromptStagePosition[0], super.gameTables.battlePromptStagePosition[1], 5, 0, 2, super.stage - 1);
        else
            sprites.drawIndexedElement(g, null, super.gameTables.battlePromptStagePosition[0], super.gameTables.battlePromptStagePosition[1], 5, 2, 2, super.stage - 1);
    }

    /**
     * Draws two fixed frames, may clear mapBlinkOn for some stage and side pairs, and then draws
     * either the per-stage markers at gameTables.stagePreviewPositions or one full-screen banner
     * frame. This method only ever clears mapBlinkOn, so once it is false it stays false here.
     */
    public void drawMarkers(Graphics g)
    {
        // These two base frames are drawn at the origin on every call, before any stage check.
        sprites.drawIndexedElement(g, null, 0, 0, 5, 4, 0, 0);
        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
        // Stage 2 hides the banner for either side; side 0 also hides it at stage 5 and any other
        // side at stages 6 and 8. For example, side 1 at stage 6 clears mapBlinkOn and falls into
        // the marker branch below.
        if(stage == 2)
            mapBlinkOn = false;
        if(campaignSide == 0)
        {
            if(stage == 5)
                mapBlinkOn = false;
        } else
        if(stage == 6 || stage == 8)
            mapBlinkOn = false;
        // Marker branch: an overlay frame is drawn first, then each marker takes its x and y from
        // one row of stagePreviewPositions, with the last argument picking the frame. A stage
        // outside 1 to 8 draws only the overlay.
        if(!mapBlinkOn)
        {
            sprites.drawIndexedElement(g, null, 0, 0, 5, 4, 0, 2);
            if(campaignSide == 0)
            {
                // For side 0, stages 1 and 2 draw two markers, 3 and 4 three, 5 and 6 three with
                // the first at stagePreviewPositions[2], and 7 and 8 four, the last at
                // stagePreviewPositions[3].
                switch(stage)
                {
                case 1:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 1);
                    break;

                case 2:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 1);
                    break;

                case 3:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 2);
                    break;

                case 4:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 2);
                    break;

                case 5:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 5);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 2);
                    break;

                case 6:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 5);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 2);
                    break;

                case 7:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 2);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[3][0], gameTables.stagePreviewPositions[3][1], 5, 7, 0, 5);
                    break;

                case 8:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 2);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[3][0], gameTables.stagePreviewPositions[3][1], 5, 7, 0, 5);
                    break;
                }
            } else
            {
                // For the other side, stages 5 to 8 read stagePreviewPositions[3], so the table
                // must hold at least four rows whenever those stages are reached.
                switch(stage)
                {
                case 1:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 3);
                    break;

                case 2:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 1);
                    break;

                case 3:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 1);
                    break;

                case 4:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 3);
                    break;

                case 5:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[3][0], gameTables.stagePreviewPositions[3][1], 5, 7, 0, 5);
                    break;

                case 6:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[3][0], gameTables.stagePreviewPositions[3][1], 5, 7, 0, 5);
                    break;

                case 7:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[3][0], gameTables.stagePreviewPositions[3][1], 5, 7, 0, 5);
                    break;

                case 8:
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[0][0], gameTables.stagePreviewPositions[0][1], 5, 7, 0, 0);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[1][0], gameTables.stagePreviewPositions[1][1], 5, 7, 0, 3);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[2][0], gameTables.stagePreviewPositions[2][1], 5, 7, 0, 1);
                    sprites.drawIndexedElement(g, null, gameTables.stagePreviewPositions[3][0], gameTables.stagePreviewPositions[3][1], 5, 7, 0, 5);
                    break;
                }
            }
        } else
        {
            // Banner branch: at most one full-screen frame, chosen by stage and side. Stage 2
            // never gets here, because it always cleared mapBlinkOn above, and neither do the
            // other combinations that clear it.
            switch(stage)
            {
            // Side 0 uses the same frame, index 4, for stages 1, 3 and 4; the other side uses 0
            // for stage 1 and 1 for stages 3 and 4.
            case 1:
                if(campaignSide == 0)
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 0);
                break;
            case 3:
                if(campaignSide == 0)
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 1);
                break;
            case 4:
                if(campaignSide == 0)
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 4);
                else
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 1);
                break;
            // Only side 1 draws at stage 5, so a side value other than 0 or 1 draws nothing here.
            case 5:
                if(campaignSide == 1)
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 2);
                break;
            case 6:
                if(campaignSide == 0)
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 5);
                break;
            case 7:
                if(campaignSide == 0)
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 6);
                else
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 3);
                break;
            case 8:
                if(campaignSide == 0)
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 5, 6);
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
        // when a fallen unit is drawn.
        short Anim_frame[] = sprites.getElement(13, 1, 0, 0);
        sprites.mirrorImages = false;
        // stageBackgrounds is indexed with stage - 1, so stage must be at least 1; at stage 0 this
        // throws ArrayIndexOutOfBoundsException.
        sprites.drawAnimationFrame(g, null, 0, 0, 12, 0, stageBackgrounds[campaignSide][stage - 1]);
        sprites.mirrorImages = true;
        // A unit in row 0 is skipped if either unitType or formationSlot is negative.
        for(int counter = 0; counter < units[0].length; counter++)
        {
            if(units[0][counter].unitType <= -1 || units[0][counter].formationSlot <= -1)
                continue;
            // In phase 3 every unit takes this path and none reaches the fallen or hasActed checks
            // below.
            if(phase == 3)
            {
                // the selected unit is skipped; the others draw the effect of their linked unit
                if(counter != selectedSlot[0])
                {
                    sprites.mirrorImages = false;
                    // The effect comes from the linked unit formation[0][counter][1]: unitLevel
                    // 10 picks maxLevelSprite, any other value of 8 or more picks highLevelSprite, and
                    // values below 8 draw no effect. The offset adds bounceOffset and subtracts a
                    // third of each gameTables.levelUnderlaySize value; with size (30, 60),
                    // bounceOffset 5, screenX 100 and screenY 40 the effect lands at (95, 20).
                    if(units[0][formation[0][counter][1]].unitLevel == 10)
                        sprites.drawSpriteAt(g, units[0][formation[0][counter][1]].maxLevelSprite, units[0][formation[0][counter][1]].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[0][formation[0][counter][1]].screenY - gameTables.levelUnderlaySize[1] / 3);
                    else
                    if(units[0][formation[0][counter][1]].unitLevel >= 8)
                        sprites.drawSpriteAt(g, units[0][formation[0][counter][1]].highLevelSprite, units[0][formation[0][counter][1]].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[0][formation[0][counter][1]].screenY - gameTables.levelUnderlaySize[1] / 3);
                    sprites.mirrorImages = true;
                    // Mirroring uses the unit's own spriteOriginX and spriteWidth as origin and width, and
                    // both flags are cleared straight after this one draw so the next unit starts
                    // unmirrored.
                    sprites.flipped = true;
                    sprites.mirrored = true;
                    sprites.mirrorOrigin = units[0][counter].spriteOriginX;
                    sprites.mirrorWidth = units[0][counter].spriteWidth;
                    sprites.drawSpriteAt(g, units[0][counter].bodySprite, units[0][counter].screenX, units[0][counter].screenY);
                    sprites.mirrored = false;
                    sprites.flipped = false;
                }
                continue;
            }
            // A fallen unit is shown as a single frame from group 13 instead of its tiles,
            // lifted by Anim_frame[7] in the second coordinate.
            if(units[0][counter].fallen)
            {
                sprites.mirrorImages = false;
                sprites.drawAnimationFrame(g, null, units[0][counter].screenX, units[0][counter].screenY - Anim_frame[7], 13, 12, 0);
                sprites.mirrorImages = true;
                continue;
            }
            // A unit that has acted draws the same effect and mirrored frame as the normal path
            // below, using its own unitLevel rather than a linked unit's.
            if(units[0][counter].hasActed)
            {
                sprites.mirrorImages = false;
                if(units[0][counter].unitLevel == 10)
                    sprites.drawSpriteAt(g, units[0][counter].maxLevelSprite, units[0][counter].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[0][counter].screenY - gameTables.levelUnderlaySize[1] / 3);
                else
                if(units[0][counter].unitLevel >= 8)
                    sprites.drawSpriteAt(g, units[0][counter].highLevelSprite, units[0][counter].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[0][counter].screenY - gameTables.levelUnderlaySize[1] / 3);
                sprites.mirrorImages = true;
                sprites.mirrorImages = true;
                sprites.flipped = true;
                sprites.mirrored = true;
                sprites.mirrorOrigin = units[0][counter].spriteOriginX;
                sprites.mirrorWidth = units[0][counter].spriteWidth;
                sprites.drawSpriteAt(g, units[0][counter].bodySprite, units[0][counter].screenX, units[0][counter].screenY);
                sprites.mirrored = false;
                sprites.flipped = false;
                sprites.mirrorImages = false;
                continue;
            }
            // Normal path: effect tiles first with mirrorImages off, then the unit's frame mirrored
            // around spriteOriginX and spriteWidth.
            sprites.mirrorImages = false;
            if(units[0][counter].unitLevel == 10)
                sprites.drawSpriteAt(g, units[0][counter].maxLevelSprite, units[0][counter].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[0][counter].screenY - gameTables.levelUnderlaySize[1] / 3);
            else
            if(units[0][counter].unitLevel >= 8)
                sprites.drawSpriteAt(g, units[0][counter].highLevelSprite, units[0][counter].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[0][counter].screenY - gameTables.levelUnderlaySize[1] / 3);
            sprites.mirrorImages = true;
            sprites.mirrorImages = true;
            sprites.flipped = true;
            sprites.mirrored = true;
            sprites.mirrorOrigin = units[0][counter].spriteOriginX;
            sprites.mirrorWidth = units[0][counter].spriteWidth;
            sprites.drawSpriteAt(g, units[0][counter].bodySprite, units[0][counter].screenX, units[0][counter].screenY);
            sprites.mirrored = false;
            sprites.flipped = false;
        }

        // mirrorImages stays off for the whole second row; these units are never mirrored, and they
        // do not check formationSlot or phase.
        sprites.mirrorImages = false;
        for(int counter = 0; counter < units[1].length; counter++)
        {
            if(units[1][counter].unitType <= -1)
                continue;
            if(units[1][counter].fallen)
            {
                sprites.drawAnimationFrame(g, null, units[1][counter].screenX, units[1][counter].screenY - Anim_frame[7], 13, 12, 0);
                continue;
            }
            if(units[1][counter].hasActed)
            {
                // The effect choice and offset follow the same unitLevel rule as row 0.
                if(units[1][counter].unitLevel == 10)
                    sprites.drawSpriteAt(g, units[1][counter].maxLevelSprite, units[1][counter].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[1][counter].screenY - gameTables.levelUnderlaySize[1] / 3);
                else
                if(units[1][counter].unitLevel >= 8)
                    sprites.drawSpriteAt(g, units[1][counter].highLevelSprite, units[1][counter].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[1][counter].screenY - gameTables.levelUnderlaySize[1] / 3);
                // Row 1 frames are shifted by spriteOffsetX in the first coordinate, which row 0
                // frames are not.
                sprites.drawSpriteAt(g, units[1][counter].bodySprite, units[1][counter].screenX + units[1][counter].spriteOffsetX, units[1][counter].screenY);
                continue;
            }
            if(units[1][counter].unitLevel == 10)
                sprites.drawSpriteAt(g, units[1][counter].maxLevelSprite, units[1][counter].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[1][counter].screenY - gameTables.levelUnderlaySize[1] / 3);
            else
            if(units[1][counter].unitLevel >= 8)
                sprites.drawSpriteAt(g, units[1][counter].highLevelSprite, units[1][counter].screenX + bounceOffset - gameTables.levelUnderlaySize[0] / 3, units[1][counter].screenY - gameTables.levelUnderlaySize[1] / 3);
            sprites.drawSpriteAt(g, units[1][counter].bodySprite, units[1][counter].screenX + units[1][counter].spriteOffsetX, units[1][counter].screenY);
        }

    }

    /**
     * Writes nine 4-byte records from dayRecords[side], keyed "saberday" plus the index when side
     * is 0 and "venusday" plus the index otherwise, for example "saberday3". Each value is cast to
     * a byte, so 300 is stored as 44. recordBytes is reused, but all four bytes are overwritten
     * before each write. Unlike saveGame, nothing here catches an exception from writeBytes.
     */
    private void saveSaberVenusDays()
    {
        byte recordBytes[] = new byte[4];
        for(int counter = 0; counter < 9; counter++)
            if(campaignSide == 0)
            {
                for(int x = 0; x < 4; x++)
                    recordBytes[x] = (byte)dayRecords[campaignSide][counter][x];

                // String.valueOf yields the index's decimal digits, so the keys run "saberday0" to
                // "saberday8".
                recordStore.writeBytes("saberday".concat(String.valueOf(counter)), recordBytes);
            } else
            {
                for(int x = 0; x < 4; x++)
                    recordBytes[x] = (byte)dayRecords[campaignSide][counter][x];

                recordStore.writeBytes("venusday".concat(String.valueOf(counter)), recordBytes);
            }

    }

    /**
     * Same layout as saveSaberVenusDays under the "saberdayAll" and "venusdayAll" keys, still
     * taken from dayRecords[side]; loadAllDays reads these keys into allDayRecords.
     */
    private void saveAllDays()
    {
        byte recordBytes[] = new byte[4];
        for(int counter = 0; counter < 9; counter++)
            if(campaignSide == 0)
            {
                for(int x = 0; x < 4; x++)
                    recordBytes[x] = (byte)dayRecords[campaignSide][counter][x];

                recordStore.writeBytes("saberdayAll".concat(String.valueOf(counter)), recordBytes);
            } else
            {
                for(int x = 0; x < 4; x++)
                    recordBytes[x] = (byte)dayRecords[campaignSide][counter][x];

                recordStore.writeBytes("venusdayAll".concat(String.valueOf(counter)), recordBytes);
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
        short soldierRecords[][] = new short[8][20];
        for(int counter = 0; counter < units[0].length; counter++)
        {
            // Slot order in each record: 0 critChance, 1 abValue, 2 attack, 3 unitLevel, 4 skill, 5
            // aiState, 6 screenX, 7 screenY, 8 toughness, 9 spriteHeight, 10 spriteOffsetX, 11
            // spriteOffsetY, 12 defence, 13 spriteWidth, 14 health, 15 unitType, 16 attackUpgrades,
            // 17 critUpgrades, 18 skillUpgrades, 19 defenceUpgrades. Any reader must use the same
            // order.
            units[0][counter].savedCritChance = units[0][counter].critChance;
            soldierRecords[counter][0] = (short)units[0][counter].savedCritChance;
            units[0][counter].savedAbValue = units[0][counter].abValue;
            soldierRecords[counter][1] = (short)units[0][counter].abValue;
            units[0][counter].savedAttack = units[0][counter].attack;
            soldierRecords[counter][2] = (short)units[0][counter].attack;
            units[0][counter].savedUnitLevel = units[0][counter].unitLevel;
            soldierRecords[counter][3] = (short)units[0][counter].unitLevel;
            units[0][counter].savedSkill = units[0][counter].skill;
            soldierRecords[counter][4] = (short)units[0][counter].skill;
            units[0][counter].savedAiState = units[0][counter].aiState;
            soldierRecords[counter][5] = (short)units[0][counter].aiState;
            units[0][counter].savedScreenX = units[0][counter].screenX;
            soldierRecords[counter][6] = (short)units[0][counter].screenX;
            units[0][counter].savedScreenY = units[0][counter].screenY;
            soldierRecords[counter][7] = (short)units[0][counter].screenY;
            units[0][counter].savedToughness = units[0][counter].toughness;
            soldierRecords[counter][8] = (short)units[0][counter].toughness;
            units[0][counter].savedSpriteHeight = units[0][counter].spriteHeight;
            soldierRecords[counter][9] = (short)units[0][counter].spriteHeight;
            units[0][counter].savedSpriteOffsetX = units[0][counter].spriteOffsetX;
            soldierRecords[counter][10] = (short)units[0][counter].spriteOffsetX;
            units[0][counter].savedSpriteOffsetY = units[0][counter].spriteOffsetY;
            soldierRecords[counter][11] = (short)units[0][counter].spriteOffsetY;
            units[0][counter].savedDefence = units[0][counter].defence;
            soldierRecords[counter][12] = (short)units[0][counter].defence;
            units[0][counter].savedSpriteWidth = units[0][counter].spriteWidth;
            soldierRecords[counter][13] = (short)units[0][counter].spriteWidth;
            units[0][counter].savedHealth = units[0][counter].health;
            soldierRecords[counter][14] = (short)units[0][counter].health;
            units[0][counter].savedUnitType = units[0][counter].unitType;
            soldierRecords[counter][15] = (short)units[0][counter].unitType;
            units[0][counter].savedAttackUpgrades = units[0][counter].attackUpgrades;
            soldierRecords[counter][16] = (short)units[0][counter].attackUpgrades;
            units[0][counter].savedCritUpgrades = units[0][counter].critUpgrades;
            soldierRecords[counter][17] = (short)units[0][counter].critUpgrades;
            units[0][counter].savedSkillUpgrades = units[0][counter].skillUpgrades;
            soldierRecords[counter][18] = (short)units[0][counter].skillUpgrades;
            units[0][counter].savedDefenceUpgrades = units[0][counter].defenceUpgrades;
            soldierRecords[counter][19] = (short)units[0][counter].defenceUpgrades;
            // A failed write is ignored, and the remaining units and records are still written.
            try
            {
                recordStore.writeShorts("soldier".concat(String.valueOf(counter)), soldierRecords[counter]);
            }
            catch(Exception e) { }
        }

        // Money is padded to six digits and each digit byte has 48 subtracted, so 1234 becomes
        // "001234" and then {0,0,1,2,3,4}. A value of more than six digits gives a longer array,
        // since padding only adds digits.
        String s = "";
        savedMoney = money;
        // money is stored as six digits, one value per byte
        String moneyText = String.valueOf(s).concat(String.valueOf(money));
        for(int length = moneyText.length(); length < 6; length++)
            moneyText = "0".concat(String.valueOf(moneyText));

        // The string holds only ASCII digits here, so getBytes gives one byte per character.
        byte recordBytes[] = moneyText.getBytes();
        for(int x = 0; x < recordBytes.length; x++)
            recordBytes[x] -= 48;

        try
        {
            recordStore.writeBytes("money", recordBytes);
        }
        catch(Exception e) { }
        // gamedata layout: 0 itemCursor, 1 mapFrame, 2 stage, 3 campaignSide, 4 maxOpenStage, then
        // ownedItems[0] from index 5. The loop is bounded by savedOwnedItems[0].length, which must
        // be at most 20 to fit. Unused trailing bytes stay 0.
        recordBytes = new byte[25];
        savedItemCursor = itemCursor;
        recordBytes[0] = (byte)savedItemCursor;
        savedMapFrame = mapFrame;
        recordBytes[1] = (byte)savedMapFrame;
        savedStage = stage;
        recordBytes[2] = (byte)savedStage;
        savedCampaignSide = campaignSide;
        recordBytes[3] = (byte)campaignSide;
        savedMaxOpenStage = maxOpenStage;
        recordBytes[4] = (byte)maxOpenStage;
        for(int counter = 0; counter < savedOwnedItems[0].length; counter++)
        {
            savedOwnedItems[0][counter] = ownedItems[0][counter];
            recordBytes[counter + 5] = (byte)ownedItems[0][counter];
        }

        try
        {
            recordStore.writeBytes("gamedata", recordBytes);
        }
        catch(Exception e) { }
        // Eight bytes, so mapFlags may hold at most eight entries; each is truncated to a byte.
        recordBytes = new byte[8];
        for(int counter = 0; counter < mapFlags.length; counter++)
        {
            savedMapFlags[counter] = mapFlags[counter];
            recordBytes[counter] = (byte)mapFlags[counter];
        }

        try
        {
            recordStore.writeBytes("mapflag", recordBytes);
        }
        catch(Exception e) { }
        // Two-byte record with the first byte set to 1 and the second left 0, written after money,
        // gamedata and mapflag and before gamesavemap.
        recordBytes = new byte[2];
        recordBytes[0] = 1;
        try
        {
            recordStore.writeBytes("gamesave1", recordBytes);
        }
        catch(Exception e)
        {
        }
        // Nine bytes; the loop runs over savedStageCleared.length, so that length must not exceed 9
        // or stageCleared's length.
        recordBytes = new byte[9];
        for(int x = 0; x < savedStageCleared.length; x++)
        {
            recordBytes[x] = (byte)stageCleared[x];
            savedStageCleared[x] = stageCleared[x];
        }

        try
        {
            recordStore.writeBytes("gamesavemap", recordBytes);
        }
        catch(Exception e) { }
    }

    /**
     * Loads the current side's nine day records into dayRecords[0] or dayRecords[1]. A null record
     * leaves the old values in place, while a record shorter than four bytes throws. gameDate takes
     * bytes 0 and 1 from every record whose byte 1 is positive, so the last such index wins; if
     * records 0 to 3 qualify and 4 to 8 do not, gameDate comes from record 3.
     */
    private void loadSaberVenusDays()
    {
        if(campaignSide == 0)
        {
            for(int stageIndex = 0; stageIndex < 9; stageIndex++)
            {
                byte[] recordBytes = null;
                recordBytes = DeviceHelper.readBytes("saberday".concat(String.valueOf(stageIndex)));
                if(recordBytes != null)
                {
                    for(int x = 0; x < 4; x++)
                    {
                        dayRecords[0][stageIndex][x] = recordBytes[x];
                        if(x == 1 && recordBytes[x] > 0)
                        {
                            gameDate[0] = recordBytes[0];
                            gameDate[1] = recordBytes[1];
                        }
                    }

                }
            }

        } else
        {
            for(int stageIndex = 0; stageIndex < 9; stageIndex++)
            {
                byte[] recordBytes = null;
                recordBytes = DeviceHelper.readBytes("venusday".concat(String.valueOf(stageIndex)));
                if(recordBytes != null)
                {
                    for(int x = 0; x < 4; x++)
                    {
                        dayRecords[1][stageIndex][x] = recordBytes[x];
                        if(x == 1 && recordBytes[x] > 0)
                        {
                            gameDate[0] = recordBytes[0];
                            gameDate[1] = recordBytes[1];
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
        for(int stageIndex = 0; stageIndex < 9; stageIndex++)
        {
            byte[] recordBytes = null;
            recordBytes = DeviceHelper.readBytes("saberdayAll".concat(String.valueOf(stageIndex)));
            if(recordBytes != null)
            {
                for(int x = 0; x < 4; x++)
                    allDayRecords[0][stageIndex][x] = recordBytes[x];

            }
        }

        for(int stageIndex = 0; stageIndex < 9; stageIndex++)
        {
            byte[] recordBytes = null;
            recordBytes = DeviceHelper.readBytes("venusdayAll".concat(String.valueOf(stageIndex)));
            if(recordBytes != null)
            {
                for(int x = 0; x < 4; x++)
                    allDayRecords[1][stageIndex][x] = recordBytes[x];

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
        for(int stageIndex = 0; stageIndex < 9; stageIndex++)
        {
            byte[] recordBytes = null;
            recordBytes = DeviceHelper.readBytes("saberday".concat(String.valueOf(stageIndex)));
            if(recordBytes != null)
            {
                for(int x = 0; x < 4; x++)
                    allDayRecords[0][stageIndex][x] = recordBytes[x];

            }
        }

        for(int stageIndex = 0; stageIndex < 9; stageIndex++)
        {
            byte[] recordBytes = null;
            recordBytes = DeviceHelper.readBytes("venusday".concat(String.valueOf(stageIndex)));
            if(recordBytes != null)
            {
                for(int x = 0; x < 4; x++)
                    allDayRecords[1][stageIndex][x] = recordBytes[x];

            }
        }

    }

	/**
	 * Resets the live values to the snapshot written by loadGame, mirroring its pairs in the
	 * opposite direction; for example critChance takes savedCritChance, where loadGame set
	 * savedCritChance from the record and critChance from savedCritChance.
	 */
	private void copyState()
	{
		//------------------------------------------------ copy soldier props

		for( int i=0; i < units[0].length; i++)
		{
			// Only row 0 of units is restored, which matches the row loadGame fills.
			units[0][i].critChance = units[0][i].savedCritChance;
			units[0][i].abValue = units[0][i].savedAbValue;
			units[0][i].attack = units[0][i].savedAttack;
			units[0][i].unitLevel = units[0][i].savedUnitLevel;
			units[0][i].skill = units[0][i].savedSkill;
			units[0][i].aiState  = units[0][i].savedAiState;
			units[0][i].screenX = units[0][i].savedScreenX;
			units[0][i].screenY = units[0][i].savedScreenY;
			units[0][i].toughness = units[0][i].savedToughness;
			units[0][i].spriteHeight = units[0][i].savedSpriteHeight;
			units[0][i].spriteOffsetX = units[0][i].savedSpriteOffsetX;
			units[0][i].spriteOffsetY = units[0][i].savedSpriteOffsetY;
			units[0][i].defence = units[0][i].savedDefence;
			units[0][i].spriteWidth = units[0][i].savedSpriteWidth;
			units[0][i].health = units[0][i].savedHealth;
			units[0][i].unitType = units[0][i].savedUnitType;
			units[0][i].attackUpgrades = units[0][i].savedAttackUpgrades;
			units[0][i].critUpgrades = units[0][i].savedCritUpgrades;
			units[0][i].skillUpgrades = units[0][i].savedSkillUpgrades;
			units[0][i].defenceUpgrades = units[0][i].savedDefenceUpgrades;
		}

		//---------------------------------------------------------------(money)

		money = savedMoney;

		//------------------------------------------------------------ game data

		itemCursor = savedItemCursor;
		// itemCursor has just been set from savedItemCursor, so rewardItem also ends up equal to
		// savedItemCursor.
		rewardItem = itemCursor;
		mapFrame = savedMapFrame;
		stage = savedStage;
		maxOpenStage = savedMaxOpenStage;

		//---------------------------------------------------------- owned items

		for( int i=0; i < savedOwnedItems[0].length; i++)
			ownedItems[0][i] = savedOwnedItems[0][i];

		// savedCampaignSide holds the campaignSide value loaded from gamedata byte 3.
		campaignSide = savedCampaignSide;

		//------------------------------------------------------------ map flags

		for( int i=0; i < mapFlags.length; i++)
			 mapFlags[i] = savedMapFlags[i];

		//------------------------------------------------------------- map save

		for( int i=0; i < savedStageCleared.length; i++ )
			 stageCleared[i] = savedStageCleared[i];

	}

	/**
	 * Returns true only when the header record exists and its first byte is 1; the map-save record
	 * is still read whenever the header exists, even when the result is false.
	 */
	private boolean loadGame()
	{
		boolean loaded = false;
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
					soldierData[i] = recordStore.readShorts("soldier".concat(String.valueOf(i)));
					// Every value goes into both fields of its pair so that copyState can later
					// return to the loaded state.
					units[0][i].savedCritChance = soldierData[i][0];
					units[0][i].critChance = units[0][i].savedCritChance;
					units[0][i].abValue = soldierData[i][1];
					units[0][i].savedAbValue = units[0][i].abValue;
					units[0][i].attack = soldierData[i][2];
					units[0][i].savedAttack = units[0][i].attack;
					units[0][i].unitLevel = soldierData[i][3];
					units[0][i].savedUnitLevel = units[0][i].unitLevel;
					units[0][i].skill = soldierData[i][4];
					units[0][i].savedSkill = units[0][i].skill;
					units[0][i].aiState  = soldierData[i][5];
					units[0][i].savedAiState = units[0][i].aiState;
					units[0][i].screenX = soldierData[i][6];
					units[0][i].savedScreenX = units[0][i].screenX;
					units[0][i].screenY = soldierData[i][7];
					units[0][i].savedScreenY = units[0][i].screenY;
					units[0][i].toughness = soldierData[i][8];
					units[0][i].savedToughness = units[0][i].toughness;
					units[0][i].spriteHeight = soldierData[i][9];
					units[0][i].savedSpriteHeight = units[0][i].spriteHeight;
					units[0][i].spriteOffsetX = soldierData[i][10];
					units[0][i].savedSpriteOffsetX = units[0][i].spriteOffsetX;
					units[0][i].spriteOffsetY = soldierData[i][11];
					units[0][i].savedSpriteOffsetY = units[0][i].spriteOffsetY;
					units[0][i].defence = soldierData[i][12];
					units[0][i].savedDefence = units[0][i].defence;
					units[0][i].spriteWidth = soldierData[i][13];
					units[0][i].savedSpriteWidth = units[0][i].spriteWidth;
					units[0][i].health = soldierData[i][14];
					units[0][i].savedHealth = units[0][i].health;
					// 255 in the save stands for "none"
					if( soldierData[i][15] == 255 )
						units[0][i].unitType = -1;
					else
						units[0][i].unitType = soldierData[i][15];
					units[0][i].savedUnitType = units[0][i].unitType;
					units[0][i].attackUpgrades = soldierData[i][16];
					units[0][i].savedAttackUpgrades = units[0][i].attackUpgrades;
					units[0][i].critUpgrades = soldierData[i][17];
					units[0][i].savedCritUpgrades = units[0][i].critUpgrades;
					units[0][i].skillUpgrades = soldierData[i][18];
					units[0][i].savedSkillUpgrades = units[0][i].skillUpgrades;
					units[0][i].defenceUpgrades = soldierData[i][19];
					units[0][i].savedDefenceUpgrades = units[0][i].defenceUpgrades;
				}

				//------------------------------------------------- money

				int loadedMoney = 0;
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

					loadedMoney += moneyDigits[digit] * multiplier;
				}

				// Both fields get the same total, so copyState's money = savedMoney
				// restores the loaded money.
				money = loadedMoney;
				savedMoney = loadedMoney;

				//--------------------------------------------- game data

				byte gameData[] = DeviceHelper.readBytes("gamedata");
				// Bytes 0 to 4 are scalar values; the ownedItems bytes start at offset 5.
				itemCursor = gameData[0];
				rewardItem = itemCursor;
				savedItemCursor = itemCursor;
				mapFrame = gameData[1];
				savedMapFrame = mapFrame;
				stage = gameData[2];
				savedStage = stage;
				campaignSide = gameData[3];
				savedCampaignSide = campaignSide;
				maxOpenStage = gameData[4];
				savedMaxOpenStage = maxOpenStage;

				//------------------------------------------ owned items

				for( int k = 0; k < savedOwnedItems[0].length; k++ )
				{
					// The record must be at least 5 + savedOwnedItems[0].length bytes long.
					ownedItems[0][k] = gameData[k+5];
					savedOwnedItems[0][k] = ownedItems[0][k];
				}

				//-------------------------------------------- map flags

				gameData = DeviceHelper.readBytes("mapflag");
				// The loop bound comes from mapFlags, so the mapflag record must be at least that
				// long.
				for (flagIndex = 0; flagIndex < mapFlags.length; flagIndex++)
				{
					mapFlags[flagIndex] = gameData[flagIndex];
					savedMapFlags[flagIndex] = mapFlags[flagIndex];
				}

				loaded = true;
			}

			//--------------------------------------------- map save

			saveHeader = DeviceHelper.readBytes("gamesavemap");
			// The loop bound comes from the stored record, so stageCleared and savedStageCleared must
			// each be at least as long as the saved bytes.
			for( int i = 0; i < saveHeader.length; i++ )
			{
				stageCleared[i] = saveHeader[i];
				savedStageCleared[i] = stageCleared[i];
			}
		}

		return loaded;
	}

	/**
	 * boardSide selects both the background frame (0 or 1) and which allDayRecords table is
	 * shown.
	 */
	public void drawRankBoard(Graphics graphics)
	{
		graphics.setClip(0, 0, SCREEN_WIDTH, 360);
		// Every row and number is drawn at the same x, recordBoardArea[1]; per-character offsets
		// come from recordBoardDigitOffsets inside drawNumber.
		short columnX = gameTables.recordBoardArea[1];
		if(boardSide == 0)
			sprites.drawAnimationFrame(graphics, null, 0, 0, 18, 0, 0);
		else
			sprites.drawAnimationFrame(graphics, null, 0, 0, 18, 1, 0);
		sprites.setClip(gameTables.recordBoardArea[1], gameTables.recordBoardArea[2], gameTables.recordBoardArea[3], gameTables.recordBoardArea[4]);
		// Rows 1 to 8 read allDayRecords rows 1 to 8, and the label sprite uses row - 1 as its
		// index.
		for(int row = 1; row < 9; row++)
		{
			// Row y is recordBoardRowHeight*row + 16*row + boardScrollY, so rows are spaced
			// recordBoardRowHeight + 16 apart and all shift together as boardScrollY changes.
			sprites.drawIndexedElement(graphics, null, columnX, gameTables.recordBoardRowHeight * row + row * 16 + boardScrollY, 18, 3 + boardSide, 0, row - 1);
			sprites.drawAnimationFrame(graphics, null, columnX, gameTables.recordBoardRowHeight * row + row * 16 + boardScrollY, 18, 2, 1);
			// Slots 0, 2, 4 and 6 give each of the four columns two recordBoardDigitOffsets
			// entries, one for each character.
			drawNumber(graphics, allDayRecords[boardSide][row][0], columnX, gameTables.recordBoardRowHeight * row + row * 16 + boardScrollY, 0);
			drawNumber(graphics, allDayRecords[boardSide][row][1], columnX, gameTables.recordBoardRowHeight * row + row * 16 + boardScrollY, 2);
			drawNumber(graphics, allDayRecords[boardSide][row][2], columnX, gameTables.recordBoardRowHeight * row + row * 16 + boardScrollY, 4);
			drawNumber(graphics, allDayRecords[boardSide][row][3], columnX, gameTables.recordBoardRowHeight * row + row * 16 + boardScrollY, 6);
			// once the last row has scrolled out at the top, restart below
			if(row == 8 && gameTables.recordBoardRowHeight * row + row * 16 + gameTables.recordBoardRowHeight + boardScrollY < gameTables.recordBoardArea[2])
				boardScrollY = gameTables.recordBoardArea[2] + gameTables.recordBoardArea[4] - 60;
		}

		// Each call moves the table up by 2 pixels; the check at row 8 wraps it.
		boardScrollY -= 2;
		sprites.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Right-aligns the value in two character positions: 7 becomes "-7", and the '-' (byte 45)
	 * fails the >= 48 test, so it is not drawn but still takes position slot, while 7 is drawn at
	 * slot+1.
	 */
	private void drawNumber(Graphics graphics, int value, int x, int y, int slot)
	{
		String text = "";

		text = "".concat(String.valueOf(text)).concat(String.valueOf(value));
		// pad to two characters with '-'
		for(int length = text.length(); length < 2; length++)
			text = "-".concat(String.valueOf(text));

		byte digits[] = text.getBytes();
		for(int i = 0; i < digits.length; i++)
			if(digits[i] >= 48)
			{
				// Subtracting 48, the ASCII code of '0', turns the character into the digit index
				// for the sprite frame.
				digits[i] -= 48;
				sprites.drawIndexedElement(graphics, null, gameTables.recordBoardDigitOffsets[i + slot][0] + x, gameTables.recordBoardDigitOffsets[i + slot][1] + y, 8, 4, 0, digits[i]);
			}
	}

    int[] extraValues;

    /**
     * Called with the Graphics for the current frame, and its only result is what ends up on g
     * plus the shared state it changes. screenMode values 0 to 2 go through the switch and
     * values 3 to 21 go through the if chain below it. Any value with no branch, such as 14, a
     * negative number or anything above 21, leaves only the black fill. Every branch returns on
     * its own, so a single screen is drawn per call.
     */
    public void drawGame(Graphics g) {
        // Looked up once per frame, before any branch runs. Only its entry at index 7 is read
        // later: it is subtracted from a cell's screenY when the group 13 element of a fallen cell
        // whose blink is done is drawn in views 4 and 13. The lookup happens on every screen, so
        // the returned array must hold at least eight entries even when it is not used.
        short[] elementInfo = sprites.getElement(13, 1, 0, 0);
        // The clip on g is widened to the full area before the black fill, because a clip left
        // over from earlier drawing would otherwise limit the fill and leave parts of the old
        // image on screen.
        g.setClip(0, 0, SCREEN_WIDTH, 360);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, 360);
        // Every screen starts with mirrorImages off. Branches switch it on only around
        // particular sprite draws and normally switch it back, so a draw added anywhere gets
        // whatever value the previous statement left.
        sprites.mirrorImages = false;
        // Each case returns, so the if chain below is reached only for values 3 and up. Case 2 and
        // screenMode 3, 6, 17 and 18 all repeat the same layered map block, so any change to
        // the map layout has to be made in all five places.
        switch (screenMode) {
            case 0:
                // The base layer goes down first and the frame chosen by introFrame goes on top of
                // it. Swapping the two calls would hide the animated frame under the base.
                sprites.drawAnimationFrame(g, null, 0, 0, 3, 0, 0);
                sprites.drawAnimationFrame(g, null, 0, 0, 3, 1, introFrame);
                return;

            case 1:
                // A single full-screen element whose variant is campaignSide, so side 0 and side 1
                // each have their own version.
                sprites.drawAnimationFrame(g, null, 0, 0, 4, campaignSide, 0);
                return;

            case 2:
                // Map layers are drawn back to front. Elements 4 and 5 form the base, the nested
                // element chosen by mapFrame animates over them, and elements 2 and 3 come last so
                // they overlap the animation. Side 0 takes its pieces from variant 0 and its
                // animation from variant campaignSide + 1, which is 1. Side 1 takes them from
                // variants 2 and 3.
                if (campaignSide == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, campaignSide + 1, mapFrame);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                    sprites.drawAnimationFrame(g, null, 0, 0, 5, 3, mapFrame);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
                }
                // Each side adds one element of its own, index 18 for side 0 and 17 for side 1,
                // before the shared elements 9 and 16.
                if (campaignSide == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
                }
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
                // Draws one element for each mapFlags entry that is exactly 1. Any other value,
                // including 2 or -1, draws nothing. The entry's index i is also the sub-element
                // index, so the array must not be longer than the number of sub-elements in row 5.
                for (int i = 0; i < this.mapFlags.length; i++) {
                    if (this.mapFlags[i] == 1)
                        if (campaignSide == 0) {
                            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                        } else {
                            sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                        }
                }
                // The bottom bar is drawn before the stage marker so the marker stays visible over
                // it. The marker position comes from entries 1 and 2 of
                // stageMarkerElements[campaignSide][stage]; entry 0 is not read here.
                drawBottomBar(g);
                sprites.drawSpriteAt(g, stageMarkerSprite, this.gameTables.stageMarkerElements[campaignSide][stage][1], this.gameTables.stageMarkerElements[campaignSide][stage][2]);
                // The markers and the stage token are drawn only while stageCleared[stage] is 0.
                // The token's sub-element is stage - 1, so stage 3 draws sub-element 2 and the
                // lowest workable stage is 1. Unlike the map layers, the token is moved by
                // stagePreviewPositions[6] instead of being drawn at the origin.
                if (this.stageCleared[stage] == 0) {
                    drawMarkers(g);
                    if (campaignSide == 0) {
                        sprites.drawIndexedElement(g, null, this.gameTables.stagePreviewPositions[6][0], this.gameTables.stagePreviewPositions[6][1], 5, 0, 2, stage - 1);
                    } else {
                        sprites.drawIndexedElement(g, null, this.gameTables.stagePreviewPositions[6][0], this.gameTables.stagePreviewPositions[6][1], 5, 2, 2, stage - 1);
                    }
                }
                return;
        }
        // Dialog over the map. The map block is repeated; then, for each side and stage, a pair of
        // elements from groups 7 and 6 is chosen by dialogLine. The text always comes from group
        // 16 + campaignSide, row stage - 1, column dialogLine. For side 0, stage 4 and dialogLine
        // 1, the pair is (7, 2, 1) and (6, 1, 0); from dialogLine 2 on it becomes (7, 0, 0) and
        // (6, 0, 0).
        if (screenMode == 3) {
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawAnimationFrame(g, null, 0, 0, 5, campaignSide + 1, mapFrame);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawAnimationFrame(g, null, 0, 0, 5, 3, mapFrame);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.mapFlags.length; i++) {
                if (this.mapFlags[i] == 1)
                    if (campaignSide == 0) {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                    } else {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                    }
            }
            // The bottom bar goes on before the dialog, so the dialog pair and text overlap it.
            drawBottomBar(g);
            if (campaignSide == 0) {
                // On side 0, stages 1 to 3 and stage 5 use the default pair in the else branch.
                // Stages 4, 6, 7 and 8 choose a pair per line. A stage of 9 or more also passes
                // this test but matches none of the inner cases, so no dialog is drawn at all.
                if (stage >= 4 && stage != 5) {
                    if (stage == 4) {
                        if (dialogLine < 2) {
                            sprites.drawAnimationFrame(g, null, 0, 0, 7, 2, 1);
                            sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                        } else {
                            sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 0);
                            sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                        }
                        sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
                    } else if (stage == 6) {
                        sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 0);
                        sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                        sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
                    } else if (stage == 7) {
                        if (dialogLine >= 3 && dialogLine != 4) {
                            sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 1);
                            sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                        } else {
                            sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 0);
                            sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                        }
                        sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
                    } else if (stage == 8) {
                        if (dialogLine < 2 || dialogLine == 4 || dialogLine == 5 || dialogLine == 6 || dialogLine == 8 || dialogLine == 9 || dialogLine == 11 || dialogLine == 13) {
                            sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 0);
                            sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                        } else {
                            sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 1);
                            sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                        }
                        sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
                    }
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
                }
            } else if (stage < 3 || stage == 7) {
                // On side 1, stages 1, 2 and 7 always use (7, 1, 0) and (6, 1, 0). As on side 0, a
                // stage above 8 matches no case and draws no dialog.
                sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
            } else if (stage == 5) {
                if (dialogLine != 1 && dialogLine != 4) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 2, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
            } else if (stage == 3) {
                sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
            } else if (stage == 4) {
                if (dialogLine < 1) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 3, 1);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
            } else if (stage == 6) {
                if (dialogLine != 2 && dialogLine != 5) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 2, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
            } else if (stage == 8) {
                if (dialogLine == 0 || dialogLine == 3 || dialogLine == 5 || dialogLine == 6 || dialogLine == 8 || dialogLine == 9 || dialogLine == 11 || dialogLine == 13) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 1);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, stage - 1, dialogLine);
            }
        } else if (screenMode == 4) {
            // Animated battle view. While enemyTurn is set, battleStep is forced to 3 on every
            // frame. The HUD further down therefore always takes its resolution branch, and the
            // value stays in the shared field after the frame.
            if (enemyTurn) {
                battleStep = 3;
            }
            sprites.mirrorImages = false;
            // The background comes from stageBackgrounds[campaignSide][stage - 1], so stage must
            // be at least 1 and within that row.
            sprites.drawAnimationFrame(g, null, 0, 0, 12, 0, stageBackgrounds[campaignSide][stage - 1]);
            // The cursor under the selected side 0 cell appears only while battleStep is below 3
            // and enemyTurn is off. It sits 5 below the stored position.
            if (this.battleStep < 3 && !this.enemyTurn)
                sprites.drawSpriteAt(g, unitCursorSprite, this.gameTables.slotPositions[0][this.selectedSlot[0]][0], this.gameTables.slotPositions[0][this.selectedSlot[0]][1] + 5);
            sprites.mirrorImages = true;
            // Goes through side 0 cells in formation order. A slot is drawn only when
            // formation[0][i][0] is above 0, and formation[0][i][1] is its index into
            // units[0]. A slot with a count of 0 or less is skipped entirely, and its
            // animation counters do not advance.
            for (int i = 0; i < this.formation[0].length; i++) {
                if (this.formation[0][i][0] > 0) {
                    // bounceOffset is a shared field, reset for each cell so one cell's bounce never
                    // carries into the next. While hitShake[0] is 1, hitShake[1] flips every
                    // frame and hitShake[2] counts the returns. Starting from {1, 0, 0}, the
                    // offsets are -5, +5, -5. On the fourth frame hitShake[2] reaches 2, all
                    // three entries are cleared and bounceOffset is left at 0.
                    bounceOffset = 0;
                    if (this.units[0][this.formation[0][i][1]].hitShake[0] == 1) {
                        if (this.units[0][this.formation[0][i][1]].hitShake[1] == 0) {
                            this.units[0][this.formation[0][i][1]].hitShake[1] = 1;
                            bounceOffset -= 5;
                        } else {
                            this.units[0][this.formation[0][i][1]].hitShake[1] = 0;
                            this.units[0][this.formation[0][i][1]].hitShake[2] = this.units[0][this.formation[0][i][1]].hitShake[2] + 1;
                            bounceOffset += 5;
                        }
                        if (this.units[0][this.formation[0][i][1]].hitShake[2] >= 2) {
                            this.units[0][this.formation[0][i][1]].hitShake[2] = 0;
                            this.units[0][this.formation[0][i][1]].hitShake[0] = 0;
                            this.units[0][this.formation[0][i][1]].hitShake[1] = 0;
                            bounceOffset = 0;
                        }
                    }
                    // Fallen cells run a blink cycle driven by blinkTimer and blinkHidden. A cell
                    // that is not blinkHidden is drawn, and its timer counts down from 2. When the
                    // timer reaches 0 the cell becomes blinkHidden and is hidden for three frames,
                    // after which blinkCount goes up by one. Starting with timer 0, the cell is
                    // visible on frames 1, 5, 6 and 7. On frame 10 blinkCount reaches 2 and
                    // blinkDone is set, and from then on the fixed group 13 element replaces the
                    // cell.
                    if (this.units[0][this.formation[0][i][1]].fallen) {
                        if (this.units[0][this.formation[0][i][1]].blinkDone) {
                            sprites.mirrorImages = false;
                            sprites.mirrored = false;
                            // A dead cell takes its first coordinate from the positions table by
                            // slot, not from screenX, and its second coordinate is lifted by
                            // elementInfo[7]. Mirroring is switched off first so flags left by
                            // earlier cells do not apply.
                            sprites.drawAnimationFrame(g, null, this.gameTables.slotPositions[0][i][0], this.units[0][this.formation[0][i][1]].screenY - elementInfo[7], 13, 12, 0);
                        } else if (this.units[0][this.formation[0][i][1]].blinkHidden) {
                            if (this.units[0][this.formation[0][i][1]].blinkTimer == 0) {
                                this.units[0][this.formation[0][i][1]].blinkTimer = 2;
                                this.units[0][this.formation[0][i][1]].blinkHidden = false;
                                this.units[0][this.formation[0][i][1]].blinkCount += 1;
                                if (this.units[0][this.formation[0][i][1]].blinkCount >= 2)
                                    this.units[0][this.formation[0][i][1]].blinkDone = true;
                            } else {
                                this.units[0][this.formation[0][i][1]].blinkTimer -= 1;
                            }
                        } else {
                            if (this.units[0][this.formation[0][i][1]].blinkTimer == 0) {
                                this.units[0][this.formation[0][i][1]].blinkTimer = 2;
                                this.units[0][this.formation[0][i][1]].blinkHidden = true;
                            } else {
                                this.units[0][this.formation[0][i][1]].blinkTimer -= 1;
                            }
                            // Cells of unitLevel 10 get maxLevelSprite underneath, and levels 8, 9
                            // and 11 or higher get highLevelSprite. Levels below 8 get no underlay.
                            // The underlay is pulled back by a third of levelUnderlaySize in both
                            // coordinates; with levelUnderlaySize {30, 24} it sits 10 and 8 units
                            // before the body sprite.
                            if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                                sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                                sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            }
                            // The body sprite is drawn with mirrorImages and mirrored about the
                            // cell's own origin and width. Both flags are cleared right after,
                            // because the next slot may be a dead or hidden cell that expects them
                            // off.
                            sprites.mirrorImages = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                            sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY);
                            sprites.mirrored = false;
                            sprites.mirrorImages = false;
                        }
                    } else if (this.units[0][this.formation[0][i][1]].hasActed && this.units[0][this.formation[0][i][1]].unitType < 5) {
                        // Cells that have acted, with unitType below 5, draw like idle cells but
                        // flipped as well. They then add element 5 of row 8 above the cell, a third
                        // of its height up. Each statusEffects slot holding 0 or more adds overlay
                        // k, and -1 means no overlay. Only the first six slots are read, so
                        // statusEffects needs at least six entries.
                        if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        }
                        sprites.mirrorImages = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                        sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                        sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        sprites.mirrorImages = false;
                        sprites.drawIndexedElement(g, null, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY - this.units[0][this.formation[0][i][1]].spriteHeight / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.units[0][this.formation[0][i][1]].statusEffects[k] > -1) {
                                sprites.mirrorImages = false;
                                sprites.drawIndexedElement(g, null, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY - this.units[0][this.formation[0][i][1]].spriteHeight / 3, 13, 8, 0, k);
                            }
                        }
                    } else if (i != this.selectedSlot[0] || this.enemyTurn || this.actionChoice > 0 || (this.battleStep < 3 && this.formation[0][i][0] > 0)) {
                        // The outer test already requires formation[0][i][0] > 0, so the last term
                        // here reduces to battleStep < 3. The selected slot selectedSlot[0] is
                        // therefore skipped only when enemyTurn is off, actionChoice is 0 or less and
                        // battleStep is 3 or more. In that case the cell is left to the attack
                        // drawing further down.
                        if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        }
                        sprites.mirrorImages = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                        sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                        sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        for (int k = 0; k < 6; k++) {
                            if (this.units[0][this.formation[0][i][1]].statusEffects[k] > -1) {
                                sprites.mirrorImages = false;
                                sprites.drawIndexedElement(g, null, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY - this.units[0][this.formation[0][i][1]].spriteHeight / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // The side 1 loop follows the side 0 loop with three differences. Nothing is mirrored
            // or flipped. The underlay moves forward by levelUnderlaySize[0] / 8 instead of back by
            // a third. The body sprite is shifted by the cell's spriteOffsetX. A dead side 1 cell
            // also uses its own screenX instead of a positions table entry.
            sprites.mirrorImages = false;
            for (int j = 0; j < this.formation[1].length; j++) {
                if (this.formation[1][j][0] > 0) {
                    bounceOffset = 0;
                    if (this.units[1][this.formation[1][j][1]].hitShake[0] == 1) {
                        if (this.units[1][this.formation[1][j][1]].hitShake[1] == 0) {
                            this.units[1][this.formation[1][j][1]].hitShake[1] = 1;
                            bounceOffset -= 5;
                        } else {
                            this.units[1][this.formation[1][j][1]].hitShake[1] = 0;
                            this.units[1][this.formation[1][j][1]].hitShake[2] = this.units[1][this.formation[1][j][1]].hitShake[2] + 1;
                            bounceOffset += 5;
                        }
                        if (this.units[1][this.formation[1][j][1]].hitShake[2] >= 2) {
                            this.units[1][this.formation[1][j][1]].hitShake[2] = 0;
                            this.units[1][this.formation[1][j][1]].hitShake[0] = 0;
                            this.units[1][this.formation[1][j][1]].hitShake[1] = 0;
                            bounceOffset = 0;
                        }
                    }
                    if (this.units[1][this.formation[1][j][1]].fallen) {
                        if (this.units[1][this.formation[1][j][1]].blinkDone) {
                            sprites.mirrorImages = false;
                            sprites.drawAnimationFrame(g, null, this.units[1][this.formation[1][j][1]].screenX, this.units[1][this.formation[1][j][1]].screenY - elementInfo[7], 13, 12, 0);
                        } else if (this.units[1][this.formation[1][j][1]].blinkHidden) {
                            if (this.units[1][this.formation[1][j][1]].blinkTimer == 0) {
                                this.units[1][this.formation[1][j][1]].blinkTimer = 2;
                                this.units[1][this.formation[1][j][1]].blinkHidden = false;
                                this.units[1][this.formation[1][j][1]].blinkCount += 1;
                                if (this.units[1][this.formation[1][j][1]].blinkCount >= 2)
                                    this.units[1][this.formation[1][j][1]].blinkDone = true;
                            } else {
                                this.units[1][this.formation[1][j][1]].blinkTimer -= 1;
                            }
                        } else {
                            if (this.units[1][this.formation[1][j][1]].blinkTimer == 0) {
                                this.units[1][this.formation[1][j][1]].blinkTimer = 2;
                                this.units[1][this.formation[1][j][1]].blinkHidden = true;
                            } else {
                                this.units[1][this.formation[1][j][1]].blinkTimer -= 1;
                            }
                            if (this.units[1][this.formation[1][j][1]].unitLevel == 10) {
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].maxLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            } else if (this.units[1][this.formation[1][j][1]].unitLevel >= 8) {
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].highLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            }
                            // The side 1 body sprite is drawn after mirrorImages was switched off
                            // before the loop, so these sprites are never mirrored.
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].bodySprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY);
                        }
                    } else if (this.units[1][this.formation[1][j][1]].hasActed && this.units[1][this.formation[1][j][1]].unitType < 5) {
                        if (this.units[1][this.formation[1][j][1]].unitLevel == 10) {
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].maxLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        } else if (this.units[1][this.formation[1][j][1]].unitLevel >= 8) {
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].highLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].bodySprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY);
                        sprites.drawIndexedElement(g, null, this.units[1][this.formation[1][j][1]].screenX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY - this.units[1][this.formation[1][j][1]].spriteHeight / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.units[1][this.formation[1][j][1]].statusEffects[k] > -1) {
                                sprites.mirrorImages = false;
                                sprites.drawIndexedElement(g, null, this.units[1][this.formation[1][j][1]].screenX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY - this.units[1][this.formation[1][j][1]].spriteHeight / 3, 13, 8, 0, k);
                            }
                        }
                    } else if (j != this.selectedSlot[1] || !this.enemyTurn || (this.actionChoice > 0 && this.formation[1][j][0] > 0)) {
                        // The selected side 1 slot is hidden only when enemyTurn is on and actionChoice
                        // is 0 or less. With enemyTurn off, every occupied side 1 cell is drawn,
                        // including the selected one.
                        if (this.units[1][this.formation[1][j][1]].unitLevel == 10) {
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].maxLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        } else if (this.units[1][this.formation[1][j][1]].unitLevel >= 8) {
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].highLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].bodySprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY);
                        for (int k = 0; k < 6; k++) {
                            if (this.units[1][this.formation[1][j][1]].statusEffects[k] > -1) {
                                sprites.mirrorImages = false;
                                sprites.drawIndexedElement(g, null, this.units[1][this.formation[1][j][1]].screenX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY - this.units[1][this.formation[1][j][1]].spriteHeight / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // HUD over the selected cell, chosen by battleStep. With battleStep 0 it appears
            // only after turnBanner has finished, so it never overlaps that animation.
            if (this.battleStep == 0) {
                if (SpriteSheet.isFinished(this.turnBanner)) {
                    sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight, 13, 6, 0, 0);
                    // healthBarStep is stored in the shared tables as one tenth of the full bar
                    // width healthBarElement[6], and the lost width drops in whole tenths of hp.
                    // For example, with healthBarElement[6] = 50 and hp 73, healthBarStep is 5 and
                    // (100 - 73) / 10 is 2, so the lost width is 10 and the clip shows 40 of the
                    // 50. Because the division truncates, any hp from 91 to 100 shows a full bar.
                    this.gameTables.healthBarStep = this.gameTables.healthBarElement[6] / 10;
                    int j = (100 - this.units[0][this.formation[0][this.selectedSlot[0]][1]].health) / 10 * this.gameTables.healthBarStep;
                    // The fill element is clipped to the remaining width, and then the clip is
                    // reset so the cap and the digits are drawn whole. The frame (6, 0, 0) goes
                    // under the fill and the cap (6, 0, 1) over it.
                    sprites.setClip(this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight, this.gameTables.healthBarElement[6] - j, this.gameTables.healthBarElement[7]);
                    sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight, 13, 6, 1, 0);
                    sprites.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight, 13, 6, 0, 1);
                    // Both number helpers get the same anchor as the bar: the selected cell's
                    // position moved 5 back and lifted by the cell's height.
                    drawTwoDigits(g, this.units[0][this.formation[0][this.selectedSlot[0]][1]].unitLevel, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight);
                    drawThreeDigits(g, this.units[0][this.formation[0][this.selectedSlot[0]][1]].health, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight);
                }
            } else if (this.battleStep == 1) {
                // With battleStep 1, a three-part panel is added beside the selected side 0 cell,
                // placed width + 5 past it and pulled back by actionMenuOffset. The sub-element
                // index is actionChoice + 4, so actionChoice 1 shows sub-element 5. The nested
                // variant is unitType - 1, which requires unitType to be at least 1. The HP bar and
                // numbers follow as for battleStep 0, but without waiting for turnBanner.
                sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] + this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteWidth + 5 - this.gameTables.actionMenuOffset[0], this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight - this.gameTables.actionMenuOffset[1], 13, 3, 0, 0);
                sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] + this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteWidth + 5 - this.gameTables.actionMenuOffset[0], this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight - this.gameTables.actionMenuOffset[1], 13, 3, 0, this.actionChoice + 4);
                sprites.drawAnimationFrame(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] + this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteWidth + 5 - this.gameTables.actionMenuOffset[0], this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight - this.gameTables.actionMenuOffset[1], 13, 5, this.units[0][this.formation[0][this.selectedSlot[0]][1]].unitType - 1);
                sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight, 13, 6, 0, 0);
                this.gameTables.healthBarStep = this.gameTables.healthBarElement[6] / 10;
                int j = (100 - this.units[0][this.formation[0][this.selectedSlot[0]][1]].health) / 10 * this.gameTables.healthBarStep;
                sprites.setClip(this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight, this.gameTables.healthBarElement[6] - j, this.gameTables.healthBarElement[7]);
                sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight, 13, 6, 1, 0);
                sprites.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight, 13, 6, 0, 1);
                drawTwoDigits(g, this.units[0][this.formation[0][this.selectedSlot[0]][1]].unitLevel, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight);
                drawThreeDigits(g, this.units[0][this.formation[0][this.selectedSlot[0]][1]].health, this.gameTables.slotPositions[0][this.selectedSlot[0]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[0]][1] - this.units[0][this.formation[0][this.selectedSlot[0]][1]].spriteHeight);
            } else if (this.battleStep == 2) {
                // With battleStep 2 the HUD moves to the selected side 1 cell. The target cursor
                // sprite sits half of targetCursorSize[0] along and targetCursorSize[1] above the
                // cell, and the bar uses that cell's hp.
                sprites.drawSpriteAt(g, targetCursorSprite, this.gameTables.slotPositions[1][this.selectedSlot[1]][0] + this.gameTables.targetCursorSize[0] / 2, this.gameTables.slotPositions[1][this.selectedSlot[1]][1] - this.gameTables.targetCursorSize[1]);
                sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[1][this.selectedSlot[1]][0], this.gameTables.slotPositions[1][this.selectedSlot[1]][1] - this.units[1][this.formation[1][this.selectedSlot[1]][1]].spriteHeight, 13, 6, 0, 0);
                this.gameTables.healthBarStep = this.gameTables.healthBarElement[6] / 10;
                int j = (100 - this.units[1][this.formation[1][this.selectedSlot[1]][1]].health) / 10 * this.gameTables.healthBarStep;
                sprites.setClip(this.gameTables.slotPositions[1][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[1][this.selectedSlot[1]][1] - this.units[1][this.formation[1][this.selectedSlot[1]][1]].spriteHeight, this.gameTables.healthBarElement[6] - j, this.gameTables.healthBarElement[7]);
                sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[1][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[1][this.selectedSlot[1]][1] - this.units[1][this.formation[1][this.selectedSlot[1]][1]].spriteHeight, 13, 6, 1, 0);
                sprites.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[1][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[1][this.selectedSlot[1]][1] - this.units[1][this.formation[1][this.selectedSlot[1]][1]].spriteHeight, 13, 6, 0, 1);
                drawTwoDigits(g, this.units[1][this.formation[1][this.selectedSlot[1]][1]].unitLevel, this.gameTables.slotPositions[1][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[1][this.selectedSlot[1]][1] - this.units[1][this.formation[1][this.selectedSlot[1]][1]].spriteHeight);
                drawThreeDigits(g, this.units[1][this.formation[1][this.selectedSlot[1]][1]].health, this.gameTables.slotPositions[1][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[1][this.selectedSlot[1]][1] - this.units[1][this.formation[1][this.selectedSlot[1]][1]].spriteHeight);
            } else if (this.battleStep == 3) {
                // battleStep 3 resolves the attack. j is the attacking side and k the defending
                // side: with enemyTurn, side 1 attacks side 0; otherwise side 0 attacks side 1. Each
                // cell named below is units[side][formation[side][selectedSlot[side]][1]].
                int j, k;
                if (this.enemyTurn) {
                    j = 1;
                    k = 0;
                } else {
                    j = 0;
                    k = 1;
                }
                // With actionChoice 0 the attack plays in phases over several frames. attackSprite
                // runs on the attacker until it finishes, then strikeSprite runs on the defender.
                // Once both have finished, the attacker's clearTemporaryEffects() and beginAction
                // run on every frame.
                if (this.actionChoice == 0) {
                    if (SpriteSheet.isFinished(this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackSprite)) {
                        if (!SpriteSheet.isFinished(this.units[j][this.formation[j][this.selectedSlot[j]][1]].strikeSprite)) {
                            // mirrorImages is enabled only when side 0 attacks. The strike sprite
                            // sits half the defender's width past its screenX, on the side chosen
                            // by enemyTurn.
                            if (!this.enemyTurn)
                                sprites.mirrorImages = true;
                            if (this.enemyTurn) {
                                sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].strikeSprite, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX + this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteWidth / 2, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY);
                            } else {
                                sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].strikeSprite, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX - this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteWidth / 2, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY);
                            }
                            // mirrorAxisX and mirrorImages are cleared after the strike draw so
                            // they do not affect the next sprite.
                            sprites.mirrorAxisX = 0;
                            sprites.mirrorImages = false;
                            // l is taken from strikeSprite and its entry 6. A value of 1
                            // or more triggers the hit, and a value of 0 or more already lets most
                            // projectiles appear.
                            int l = sprites.getFrameOffset(this.units[j][this.formation[j][this.selectedSlot[j]][1]].strikeSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].strikeSprite[6]);
                            if (l >= 1) {
                                // hitApplied gates the damage. computeDamage and the splashHit
                                // check run only while hitApplied is false, and hitApplied is set
                                // further down on the same frame. As a result computeDamage runs
                                // only on the first frame that reaches l >= 1, until hitApplied is
                                // cleared again. The damage numbers still draw on the later frames.
                                if (!this.hitApplied) {
                                    this.splashHit = false;
                                    // splashHit is worked out on the damage frame. When the
                                    // attacker's unitType is 4 and the defender stands in slots 0
                                    // to 3, the slot four places on is also struck, provided its
                                    // count is exactly 1 and it has not fallen. For a defender in
                                    // slot 2 that is slot 6. Its side and cell are stored in
                                    // splashTarget, and its bounce is started through hitShake[0].
                                    if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType == 4 && this.selectedSlot[k] < 4) {
                                        if (this.formation[k][this.selectedSlot[k] + 4][0] == 1 && !this.units[k][this.formation[k][this.selectedSlot[k] + 4][1]].fallen) {
                                            this.splashHit = true;
                                            this.splashTarget[0] = k;
                                            this.splashTarget[1] = this.formation[k][this.selectedSlot[k] + 4][1];
                                            this.units[this.splashTarget[0]][this.splashTarget[1]].hitShake[0] = 1;
                                        }
                                    }
                                    // The last argument to computeDamage is 1 for any actionResult
                                    // above 0 and 0 otherwise. The attacker's side and cell index
                                    // come first, then the defender's.
                                    if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].actionResult > 0) {
                                        computeDamage(j, this.formation[j][this.selectedSlot[j]][1], k, this.formation[k][this.selectedSlot[k]][1], 1);
                                    } else {
                                        computeDamage(j, this.formation[j][this.selectedSlot[j]][1], k, this.formation[k][this.selectedSlot[k]][1], 0);
                                    }
                                }
                                // A defender of unitType 5 sets auraSkillBonus on its occupied
                                // neighbours: left and right within its group of four, and the
                                // slot four away in the other group. With health 80, skill 12 and
                                // itemSkillBonus 40, each neighbour gets (80 * 12 + 40) / 80 = 12.
                                // This runs on every frame with l of 1 or more, not only the damage
                                // frame, so it follows the defender's current hp.
                                if (this.units[k][this.formation[k][this.selectedSlot[k]][1]].unitType == 5) {
                                    if (this.selectedSlot[k] < 4) {
                                        // The bounds keep neighbours inside slots 0 to 3: slot 0
                                        // has no left neighbour and slot 3 no right one.
                                        if (this.selectedSlot[k] > 0) if (this.formation[k][this.selectedSlot[k] - 1][0] > 0)
                                            this.units[k][this.formation[k][this.selectedSlot[k] - 1][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus) / 80;
                                        if (this.selectedSlot[k] < 3) if (this.formation[k][this.selectedSlot[k] + 1][0] > 0)
                                            this.units[k][this.formation[k][this.selectedSlot[k] + 1][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus) / 80;
                                        if (this.formation[k][this.selectedSlot[k] + 4][0] > 0)
                                            this.units[k][this.formation[k][this.selectedSlot[k] + 4][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus) / 80;
                                    } else {
                                        // Slots 4 to 7 follow the same rule: slot 4 has no left
                                        // neighbour and slot 7 no right one. Slot minus 4 is
                                        // always in range for these slots.
                                        if (this.selectedSlot[k] > 4) if (this.formation[k][this.selectedSlot[k] - 1][0] > 0)
                                            this.units[k][this.formation[k][this.selectedSlot[k] - 1][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus) / 80;
                                        if (this.selectedSlot[k] < 7) if (this.formation[k][this.selectedSlot[k] + 1][0] > 0)
                                            this.units[k][this.formation[k][this.selectedSlot[k] + 1][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus) / 80;
                                        if (this.formation[k][this.selectedSlot[k] - 4][0] > 0)
                                            this.units[k][this.formation[k][this.selectedSlot[k] - 4][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus) / 80;
                                    }
                                }
                                // A defender of unitType 6 that has not fallen sets counterDamage
                                // from damageDealt and its defence. For example, damageDealt 45 and
                                // defence 4 give 45 * 4 / 30 = 6.
                                if (this.units[k][this.formation[k][this.selectedSlot[k]][1]].unitType == 6 &&
                                        !this.units[k][this.formation[k][this.selectedSlot[k]][1]].fallen) {
                                    this.counterDamage = this.damageDealt * this.units[k][this.formation[k][this.selectedSlot[k]][1]].defence / 30;
                                }
                                this.hitApplied = true;
                                // The damageDealt number is drawn over the defender only when
                                // actionResult is below 3. When splashHit holds, splashDamage is
                                // also drawn over the second struck cell.
                                if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].actionResult < 3)
                                    drawDamageNumber(g, this.damageDealt, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY - this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteHeight, false);
                                if (this.splashHit)
                                    drawDamageNumber(g, this.splashDamage, this.units[k][this.splashTarget[1]].screenX, this.units[k][this.splashTarget[1]].screenY - this.units[k][this.splashTarget[1]].spriteHeight, false);
                            }
                            // When the projectile appears depends on unitType. For any unitType
                            // other than 4 it is drawn from l of 0 on; for unitType 4, only from l
                            // of 1. With actionResult 1, group 13's element 10 is drawn above the
                            // defender first.
                            if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType != 4) {
                                if (l >= 0) {
                                    sprites.mirrorImages = false;
                                    if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].actionResult == 1)
                                        sprites.drawAnimationFrame(g, null, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY - this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteHeight, 13, 10, 0);
                                    // For unitType 1 attacks from side 0, the projectile is drawn
                                    // with mirrorImages and placed relative to the defender's
                                    // screenX minus its width. actionResult 2 goes 15 further back;
                                    // other results go 23 forward and 8 up in the second
                                    // coordinate. With screenX 150 and width 40 that gives 95 for
                                    // result 2 and 133 otherwise.
                                    if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType == 1) if (!this.enemyTurn) {
                                        sprites.mirrorImages = true;
                                        if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].actionResult == 2) {
                                            sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX - this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteWidth - 15, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY);
                                        } else {
                                            sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX - this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteWidth + 23, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY - 8);
                                        }
                                    } else if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].actionResult == 2) {
                                        // Other unit types, and side 1 attacks by unitType 1, use
                                        // screenX - width + 10 for actionResult 2 and the
                                        // defender's plain position for every other result.
                                        sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX - this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteWidth + 10, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY);
                                    } else {
                                        sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY);
                                    }
                                    sprites.mirrorImages = false;
                                }
                            } else if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType == 4) if (l >= 1) {
                                // unitType 4 waits until l reaches 1. It then places the projectile
                                // a third of the defender's width past screenX, on the side set by
                                // enemyTurn, and uses mirrorImages only for side 0 attacks.
                                sprites.mirrorImages = false;
                                if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].actionResult == 1)
                                    sprites.drawAnimationFrame(g, null, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY - this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteHeight, 13, 10, 0);
                                if (!this.enemyTurn) {
                                    sprites.mirrorImages = true;
                                    sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX + this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteWidth / 3, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY);
                                } else {
                                    sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX - this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteWidth / 3, this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY);
                                }
                                sprites.mirrorImages = false;
                            }
                        } else {
                            // With both attack sprites finished, the attacker's
                            // clearTemporaryEffects() and beginAction run on every frame.
                            this.units[j][this.formation[j][this.selectedSlot[j]][1]].clearTemporaryEffects();
                            beginAction(g);
                        }
                    } else {
                        // Until attackSprite finishes, it is drawn at the attacker's own position.
                        // mirrorAxisX and mirrorImages are reset afterwards, as in the strike
                        // phase.
                        if (!this.enemyTurn)
                            sprites.mirrorImages = true;
                        sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenX, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenY);
                        sprites.mirrorAxisX = 0;
                        sprites.mirrorImages = false;
                    }
                } else if (this.actionChoice == 1) {
                    // actionChoice 1 only raises statusEffects[2] on the attacker and leaves the
                    // rest to beginAction.
                    this.units[j][this.formation[j][this.selectedSlot[j]][1]].statusEffects[2] = 1;
                    beginAction(g);
                } else if (!SpriteSheet.isFinished(this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite)) {
                    // Any other actionChoice (2 and up, or below 0) first plays effectSprite on the
                    // attacker. When it finishes, the attacker's unitType decides what spreads
                    // across its own side.
                    sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenX,
                            this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenY);
                } else {
                    if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType == 1) {
                        // boost = (skill + skillBoost) * health / 100, raised to 1 when it
                        // truncates to 0 so a weak cell still has an effect. For example, skill 20,
                        // skillBoost 5 and health 60 give 15, while skill 1, skillBoost 0 and
                        // health 50 give 0, which becomes 1. A negative boost is kept as it is.
                        int boost = (this.units[j][this.formation[j][this.selectedSlot[j]][1]].skill + this.units[j][this.formation[j][this.selectedSlot[j]][1]].skillBoost) * this.units[j][this.formation[j][this.selectedSlot[j]][1]].health / 100;
                        if (boost == 0)
                            boost = 1;
                        // The attacker and each qualifying neighbour get statusEffects[1] set and
                        // attackBoost set to boost. A neighbour qualifies when it is occupied, its
                        // unitType is above 0 and it has not fallen.
                        this.units[j][this.formation[j][this.selectedSlot[j]][1]].statusEffects[1] = 1;
                        this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackBoost = boost;
                        // The slot four on exists only for slots 0 to 3, which is what the <= 7
                        // test allows.
                        if (this.selectedSlot[j] + 4 <= 7) if (
                                this.formation[j][this.selectedSlot[j] + 4][0] > 0 && this.units[j][this.formation[j][this.selectedSlot[j] + 4][1]].unitType > 0 && !this.units[j][this.formation[j][this.selectedSlot[j] + 4][1]].fallen) {
                            this.units[j][this.formation[j][this.selectedSlot[j] + 4][1]].statusEffects[1] = 1;
                            this.units[j][this.formation[j][this.selectedSlot[j] + 4][1]].attackBoost = boost;
                        }
                        // Right-hand neighbours: this test covers slots 0 to 2, and the next one
                        // covers slots 3 to 6.
                        if (this.selectedSlot[j] < 4 && this.selectedSlot[j] + 1 < 4 &&
                                this.formation[j][this.selectedSlot[j] + 1][0] > 0 && this.units[j][this.formation[j][this.selectedSlot[j] + 1][1]].unitType > 0 && !this.units[j][this.formation[j][this.selectedSlot[j] + 1][1]].fallen) {
                            this.units[j][this.formation[j][this.selectedSlot[j] + 1][1]].statusEffects[1] = 1;
                            this.units[j][this.formation[j][this.selectedSlot[j] + 1][1]].attackBoost = boost;
                        }
                        if (this.selectedSlot[j] > 2 && this.selectedSlot[j] + 1 < 8 &&
                                this.formation[j][this.selectedSlot[j] + 1][0] > 0 && this.units[j][this.formation[j][this.selectedSlot[j] + 1][1]].unitType > 0 && !this.units[j][this.formation[j][this.selectedSlot[j] + 1][1]].fallen) {
                            this.units[j][this.formation[j][this.selectedSlot[j] + 1][1]].statusEffects[1] = 1;
                            this.units[j][this.formation[j][this.selectedSlot[j] + 1][1]].attackBoost = boost;
                        }
                        // Left-hand neighbours: this test covers slots 1 to 3, and the next one
                        // covers slots 5 to 7.
                        if (this.selectedSlot[j] - 1 >= 0 && this.selectedSlot[j] < 4) if (
                                this.formation[j][this.selectedSlot[j] - 1][0] > 0 && this.units[j][this.formation[j][this.selectedSlot[j] - 1][1]].unitType > 0 && !this.units[j][this.formation[j][this.selectedSlot[j] - 1][1]].fallen) {
                            this.units[j][this.formation[j][this.selectedSlot[j] - 1][1]].statusEffects[1] = 1;
                            this.units[j][this.formation[j][this.selectedSlot[j] - 1][1]].attackBoost = boost;
                        }
                        if (this.selectedSlot[j] - 1 >= 4 && this.selectedSlot[j] > 3) if (
                                this.formation[j][this.selectedSlot[j] - 1][0] > 0 && this.units[j][this.formation[j][this.selectedSlot[j] - 1][1]].unitType > 0 && !this.units[j][this.formation[j][this.selectedSlot[j] - 1][1]].fallen) {
                            this.units[j][this.formation[j][this.selectedSlot[j] - 1][1]].statusEffects[1] = 1;
                            this.units[j][this.formation[j][this.selectedSlot[j] - 1][1]].attackBoost = boost;
                        }
                        // The slot four back is reached only when selectedSlot - 4 is above 0, which
                        // means slots 5 to 7.
                        if (this.selectedSlot[j] - 4 > 0 && this.formation[j][this.selectedSlot[j] - 4][0] > 0 && this.units[j][this.formation[j][this.selectedSlot[j] - 4][1]].unitType > 0 && !this.units[j][this.formation[j][this.selectedSlot[j] - 4][1]].fallen) {
                            this.units[j][this.formation[j][this.selectedSlot[j] - 4][1]].statusEffects[1] = 1;
                            this.units[j][this.formation[j][this.selectedSlot[j] - 4][1]].attackBoost = boost;
                        }
                    } else if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType == 4) {
                        // unitType 4 sets statusEffects[0] on the attacker and on the slot four on.
                        // Unlike the unitType 1 case, that cell must have fallen, as well as be
                        // occupied with a unitType above 0.
                        this.units[j][this.formation[j][this.selectedSlot[j]][1]].statusEffects[0] = 1;
                        if (this.selectedSlot[j] + 4 <= 7) if (
                                this.formation[j][this.selectedSlot[j] + 4][0] > 0 && this.units[j][this.formation[j][this.selectedSlot[j] + 4][1]].unitType > 0 && this.units[j][this.formation[j][this.selectedSlot[j] + 4][1]].fallen) {
                            this.units[j][this.formation[j][this.selectedSlot[j] + 4][1]].statusEffects[0] = 1;
                        }
                    }
                    // beginAction runs on every frame once the projectile has finished, whatever
                    // the unitType.
                    beginAction(g);
                }
            }
            // turnBanner is drawn over everything in this view until it finishes. finishAction
            // runs last on every frame, after all the state above has been updated.
            if (!SpriteSheet.isFinished(turnBanner)) {
                sprites.drawSprite(g, turnBanner);
            }
            finishAction(g);
            return;
        }
        if (screenMode == 5) {
            // Unit view, with group 15's first element drawn over the units.
            paintUnits(g);
            sprites.drawAnimationFrame(g, null, 0, 0, 15, 0, 0);
            return;
        }
        if (screenMode == 6) {
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                // mapFrame is clamped to 3, and the clamped value is kept in the shared field, so
                // on this screen the animation stops on frame 3; for example, mapFrame 5 becomes
                // 3. The clamp comes before the nested draw so a variant above 3 is never
                // requested.
                if (mapFrame >= 4)
                    mapFrame = 3;
                sprites.drawAnimationFrame(g, null, 0, 0, 5, campaignSide + 1, mapFrame);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                if (mapFrame >= 4)
                    mapFrame = 3;
                sprites.drawAnimationFrame(g, null, 0, 0, 5, 3, mapFrame);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.mapFlags.length; i++) {
                if (this.mapFlags[i] == 1)
                    if (campaignSide == 0) {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                    } else {
                        sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                    }
            }
            drawBottomBar(g);
            // After the map come a panel, the icon at rewardItemIconPosition chosen by rewardItem,
            // and the stage token at rewardStageLabelPosition for stage - 1. drawRewardMoney runs
            // last, so the reward money is on top.
            sprites.drawAnimationFrame(g, null, 0, 0, 5, 10, 1);
            sprites.drawIndexedElement(g, null, this.gameTables.rewardItemIconPosition[0], this.gameTables.rewardItemIconPosition[1], 11, 2, 0, rewardItem);
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, this.gameTables.rewardStageLabelPosition[0], this.gameTables.rewardStageLabelPosition[1], 5, 0, 2, stage - 1);
            } else {
                sprites.drawIndexedElement(g, null, this.gameTables.rewardStageLabelPosition[0], this.gameTables.rewardStageLabelPosition[1], 5, 2, 2, stage - 1);
            }
            drawRewardMoney(g);
            return;
        }
        if (screenMode == 7) {
            // Detail screen from group 8: a base, the stage picture for campaignSide + 1 and
            // stage, the sub-element chosen by menuChoice, the unit detail for selectedUnit, and a
            // top layer (8, 0, 3) over all of it.
            sprites.drawAnimationFrame(g, null, 0, 0, 8, 0, 2);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, campaignSide + 1, stage);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, menuChoice);
            drawUnitDetail(g, selectedUnit);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, 0, 3);
            return;
        }
        if (screenMode == 8) {
            // Same layout as screenMode 7, but taken from group 9 and using drawPieceStats for
            // selectedUnit. The stage picture still comes from group 8.
            sprites.drawAnimationFrame(g, null, 0, 0, 9, 0, 2);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, campaignSide + 1, stage);
            sprites.drawIndexedElement(g, null, 0, 0, 9, 0, 1, menuChoice);
            drawPieceStats(g, selectedUnit);
            sprites.drawAnimationFrame(g, null, 0, 0, 9, 0, 3);
            // A positive trainingStep adds a second layer: drawTrainingPrice, a sub-element chosen by
            // yesNoChoice and a group 9 row 3 element chosen by menuChoice. A trainingStep of zero
            // or below hides the layer.
            if (trainingStep > 0) {
                sprites.drawAnimationFrame(g, null, 0, 0, 9, 1, 2);
                drawTrainingPrice(g, selectedUnit);
                sprites.drawIndexedElement(g, null, 0, 0, 9, 1, 1, yesNoChoice);
                sprites.drawAnimationFrame(g, null, 0, 0, 9, 3, menuChoice);
            }
            // The notEnoughMoney overlay is drawn last, so it covers everything else on this
            // screen.
            if (this.notEnoughMoney) {
                sprites.drawAnimationFrame(g, null, 0, 0, 10, 4, 0);
            }
            return;
        }
        if (screenMode == 9) {
            // Same base as screenMode 7, then an overlay chosen by purchaseStatus.
            sprites.drawAnimationFrame(g, null, 0, 0, 8, 0, 2);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, campaignSide + 1, stage);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, menuChoice);
            drawUnitDetail(g, selectedUnit);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, 0, 3);
            if (this.purchaseStatus == 0) {
                // With purchaseStatus 0 the overlay depends on whether units[0][selectedUnit] has
                // a unitType above 0. Both variants show the price info and the yesNoChoice + 2
                // element, and the variant for unitType 0 or below also shows a sub-element chosen
                // by choiceIndex. purchaseStatus 1 shows one fixed element, and any other value
                // shows another.
                if (this.units[0][selectedUnit].unitType > 0) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 10, 0, 1);
                    drawPriceInfo(g, selectedUnit);
                    sprites.drawAnimationFrame(g, null, 0, 0, 10, 0, yesNoChoice + 2);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 10, 1, 1);
                    drawPriceInfo(g, selectedUnit);
                    sprites.drawAnimationFrame(g, null, 0, 0, 10, 0, yesNoChoice + 2);
                    sprites.drawIndexedElement(g, null, 0, 0, 10, 1, 2, choiceIndex);
                }
            } else if (this.purchaseStatus == 1) {
                sprites.drawAnimationFrame(g, null, 0, 0, 10, 2, 0);
            } else {
                sprites.drawAnimationFrame(g, null, 0, 0, 10, 4, 0);
            }
            return;
        }
        if (screenMode == 10) {
            // Same base again, with overlay (10, 5, 1), the price info and the yesNoChoice + 2
            // element, whatever purchaseStatus holds.
            sprites.drawAnimationFrame(g, null, 0, 0, 8, 0, 2);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, campaignSide + 1, stage);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 1, menuChoice);
            drawUnitDetail(g, selectedUnit);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, 0, 3);
            sprites.drawAnimationFrame(g, null, 0, 0, 10, 5, 1);
            drawPriceInfo(g, selectedUnit);
            sprites.drawAnimationFrame(g, null, 0, 0, 10, 0, yesNoChoice + 2);
            return;
        }
        if (screenMode == 11) {
            // Like screenMode 7, but without the menuChoice element and with the top layer
            // drawn as its sub-elements 5 and 6.
            sprites.drawAnimationFrame(g, null, 0, 0, 8, 0, 2);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, campaignSide + 1, stage);
            drawUnitDetail(g, selectedUnit);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 3, 5);
            sprites.drawIndexedElement(g, null, 0, 0, 8, 0, 3, 6);
            // Only cells with a unitType above 0 get a group 14 element. A formationSlot of -1
            // picks variant 0, and any slot from 0 up picks variants 3 and 5 together.
            if (this.units[0][selectedUnit].unitType > 0) {
                if (this.units[0][selectedUnit].formationSlot > -1) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 14, 0, 3);
                    sprites.drawAnimationFrame(g, null, 0, 0, 14, 0, 5);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 14, 0, 0);
                }
            }
            return;
        }
        if (screenMode == 12) {
            // Static battle view: cells are drawn without advancing any animation counter, so this
            // view can be painted repeatedly without changing the battle. Side 0 body sprites are
            // drawn with mirrorImages, mirrored and flipped; side 1 body sprites are only flipped.
            sprites.mirrorImages = false;
            sprites.drawAnimationFrame(g, null, 0, 0, 12, 0, stageBackgrounds[campaignSide][stage - 1]);
            // Unlike the animated views, this cursor ignores enemyTurn and is not moved down.
            if (this.battleStep < 3)
                sprites.drawSpriteAt(g, unitCursorSprite, this.gameTables.slotPositions[0][this.selectedSlot[0]][0], this.gameTables.slotPositions[0][this.selectedSlot[0]][1]);
            for (int i = 0; i < this.formation[0].length; i++) {
                // Only slots whose count is exactly 1 are drawn here, while the animated views
                // accept any count above 0.
                if (this.formation[0][i][0] == 1) {
                    sprites.mirrorImages = true;
                    sprites.flipped = true;
                    sprites.mirrored = true;
                    sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                    sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                    sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX, this.units[0][this.formation[0][i][1]].screenY);
                    sprites.mirrored = false;
                    sprites.mirrored = false;
                    sprites.flipped = false;
                }
            }
            for (int j = 0; j < this.formation[1].length; j++) {
                if (this.formation[1][j][0] == 1) {
                    sprites.mirrorImages = false;
                    sprites.flipped = true;
                    sprites.mirrored = false;
                    sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].bodySprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX, this.units[1][this.formation[1][j][1]].screenY);
                    sprites.flipped = false;
                }
            }
            // The side 0 cell at index selectedUnit is drawn once more after both loops, so it
            // sits on top of every other cell. selectedUnit indexes units[0] directly, not a
            // formation slot.
            sprites.mirrorImages = true;
            sprites.flipped = true;
            sprites.mirrored = true;
            sprites.mirrorOrigin = this.units[0][selectedUnit].spriteOriginX;
            sprites.mirrorWidth = this.units[0][selectedUnit].spriteWidth;
            sprites.drawSpriteAt(g, this.units[0][selectedUnit].bodySprite, this.units[0][selectedUnit].screenX, this.units[0][selectedUnit].screenY);
            sprites.mirrored = false;
            sprites.flipped = false;
            return;
        }
        if (screenMode == 13) {
            // Skill view. The cell loops match screenMode 4 and advance the same bounce and
            // blink counters, but idle cells of unitType 2 or 3 may show castSprite, and the
            // closing section runs a skill instead of an attack.
            sprites.mirrorImages = false;
            sprites.drawAnimationFrame(g, null, 0, 0, 12, 0, stageBackgrounds[campaignSide][stage - 1]);
            if (!this.enemyTurn && this.battleStep < 3)
                sprites.drawSpriteAt(g, unitCursorSprite, this.gameTables.slotPositions[0][this.selectedSlot[0]][0], this.gameTables.slotPositions[0][this.selectedSlot[0]][1] + 5);
            sprites.mirrorImages = true;
            for (int i = 0; i < this.formation[0].length; i++) {
                if (this.formation[0][i][0] > 0) {
                    bounceOffset = 0;
                    if (this.units[0][this.formation[0][i][1]].hitShake[0] == 1) {
                        if (this.units[0][this.formation[0][i][1]].hitShake[1] == 0) {
                            this.units[0][this.formation[0][i][1]].hitShake[1] = 1;
                            bounceOffset -= 5;
                        } else {
                            this.units[0][this.formation[0][i][1]].hitShake[1] = 0;
                            this.units[0][this.formation[0][i][1]].hitShake[2] = this.units[0][this.formation[0][i][1]].hitShake[2] + 1;
                            bounceOffset += 5;
                        }
                        if (this.units[0][this.formation[0][i][1]].hitShake[2] >= 2) {
                            this.units[0][this.formation[0][i][1]].hitShake[2] = 0;
                            this.units[0][this.formation[0][i][1]].hitShake[0] = 0;
                            this.units[0][this.formation[0][i][1]].hitShake[1] = 0;
                            bounceOffset = 0;
                        }
                    }
                    if (this.units[0][this.formation[0][i][1]].fallen) {
                        if (this.units[0][this.formation[0][i][1]].blinkDone) {
                            sprites.mirrorImages = false;
                            sprites.mirrored = false;
                            sprites.drawAnimationFrame(g, null, this.gameTables.slotPositions[0][i][0], this.units[0][this.formation[0][i][1]].screenY - elementInfo[7], 13, 12, 0);
                        } else if (this.units[0][this.formation[0][i][1]].blinkHidden) {
                            if (this.units[0][this.formation[0][i][1]].blinkTimer == 0) {
                                this.units[0][this.formation[0][i][1]].blinkTimer = 2;
                                this.units[0][this.formation[0][i][1]].blinkHidden = false;
                                this.units[0][this.formation[0][i][1]].blinkCount += 1;
                                if (this.units[0][this.formation[0][i][1]].blinkCount >= 2)
                                    this.units[0][this.formation[0][i][1]].blinkDone = true;
                            } else {
                                this.units[0][this.formation[0][i][1]].blinkTimer -= 1;
                            }
                        } else {
                            if (this.units[0][this.formation[0][i][1]].blinkTimer == 0) {
                                this.units[0][this.formation[0][i][1]].blinkTimer = 2;
                                this.units[0][this.formation[0][i][1]].blinkHidden = true;
                            } else {
                                this.units[0][this.formation[0][i][1]].blinkTimer -= 1;
                            }
                            // In this view mirrorImages is turned off before the underlay and on
                            // only for the mirrored body sprite; both flags are cleared afterwards.
                            sprites.mirrorImages = false;
                            if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                                sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                                sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            }
                            sprites.mirrorImages = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                            sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY);
                            sprites.mirrorImages = false;
                            sprites.mirrored = false;
                        }
                    } else if (this.units[0][this.formation[0][i][1]].hasActed && this.units[0][this.formation[0][i][1]].unitType < 5) {
                        sprites.mirrorImages = false;
                        if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        }
                        sprites.mirrorImages = true;
                        sprites.flipped = true;
                        sprites.mirrored = true;
                        sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                        sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                        sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY);
                        sprites.mirrored = false;
                        sprites.flipped = false;
                        sprites.mirrorImages = false;
                        sprites.drawIndexedElement(g, null, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY - this.units[0][this.formation[0][i][1]].spriteHeight / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.units[0][this.formation[0][i][1]].statusEffects[k] > -1) {
                                sprites.mirrorImages = false;
                                sprites.drawIndexedElement(g, null, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY - this.units[0][this.formation[0][i][1]].spriteHeight / 3, 13, 8, 0, k);
                            }
                        }
                    } else {
                        // For idle cells, unit types other than 2 and 3 draw the normal underlay
                        // and body sprite. The formation count check repeats the outer one, so it
                        // always passes here.
                        sprites.mirrorImages = true;
                        if (this.units[0][this.formation[0][i][1]].unitType != 2 && this.units[0][this.formation[0][i][1]].unitType != 3) {
                            if (this.formation[0][i][0] > 0) {
                                sprites.mirrorImages = false;
                                if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                                    sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                                    sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                }
                                sprites.mirrorImages = true;
                                sprites.flipped = true;
                                sprites.mirrored = true;
                                sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                                sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                                sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY);
                                sprites.mirrored = false;
                                sprites.flipped = false;
                            }
                        } else if (!this.enemyTurn && this.units[0][this.formation[0][i][1]].castSprite != null) {
                            // For unitType 2 or 3, with enemyTurn off and a castSprite present,
                            // skillKind 1 with battleStep above 0 shows castSprite in place of the
                            // body sprite, at the cell's plain position without the bounce offset.
                            // skillKind 1 with battleStep 0 falls back to the body sprite. Any
                            // other skillKind shows castSprite, with the underlay pulled back by
                            // half of levelUnderlaySize[0] instead of a third.
                            if (this.skillKind == 1) {
                                if (this.battleStep > 0) {
                                    sprites.mirrorImages = false;
                                    if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                                        sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                    } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                                        sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                    }
                                    sprites.mirrorImages = true;
                                    sprites.flipped = true;
                                    sprites.mirrored = true;
                                    sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                                    sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                                    sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].castSprite, this.units[0][this.formation[0][i][1]].screenX, this.units[0][this.formation[0][i][1]].screenY);
                                    sprites.mirrored = false;
                                    sprites.flipped = false;
                                } else if (this.formation[0][i][0] > 0) {
                                    sprites.mirrorImages = false;
                                    if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                                        sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                    } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                                        sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                    }
                                    sprites.mirrorImages = true;
                                    sprites.flipped = true;
                                    sprites.mirrored = true;
                                    sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                                    sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                                    sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY);
                                    sprites.mirrored = false;
                                    sprites.flipped = false;
                                }
                            } else {
                                sprites.mirrorImages = false;
                                if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                                    sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 2, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                                    sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 2, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                }
                                sprites.mirrorImages = true;
                                sprites.flipped = true;
                                sprites.mirrored = true;
                                sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                                sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                                sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].castSprite, this.units[0][this.formation[0][i][1]].screenX, this.units[0][this.formation[0][i][1]].screenY);
                                sprites.mirrored = false;
                                sprites.flipped = false;
                            }
                        } else {
                            // unitType 2 or 3 cells without a castSprite, or any such cell while
                            // enemyTurn is on, draw normally.
                            sprites.mirrorImages = false;
                            if (this.units[0][this.formation[0][i][1]].unitLevel == 10) {
                                sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].maxLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            } else if (this.units[0][this.formation[0][i][1]].unitLevel >= 8) {
                                sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].highLevelSprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset - this.gameTables.levelUnderlaySize[0] / 3, this.units[0][this.formation[0][i][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            }
                            sprites.mirrorImages = true;
                            sprites.flipped = true;
                            sprites.mirrored = true;
                            sprites.mirrorOrigin = this.units[0][this.formation[0][i][1]].spriteOriginX;
                            sprites.mirrorWidth = this.units[0][this.formation[0][i][1]].spriteWidth;
                            sprites.drawSpriteAt(g, this.units[0][this.formation[0][i][1]].bodySprite, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY);
                            sprites.mirrored = false;
                            sprites.flipped = false;
                        }
                        // Every idle side 0 cell gets its effect overlays, whichever sprite was
                        // chosen above.
                        for (int k = 0; k < 6; k++) {
                            if (this.units[0][this.formation[0][i][1]].statusEffects[k] > -1) {
                                sprites.mirrorImages = false;
                                sprites.drawIndexedElement(g, null, this.units[0][this.formation[0][i][1]].screenX + bounceOffset, this.units[0][this.formation[0][i][1]].screenY - this.units[0][this.formation[0][i][1]].spriteHeight / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            sprites.mirrorImages = false;
            // Side 1 follows this view's side 0 rules, using the side 1 offsets from screenMode
            // 4.
            for (int j = 0; j < this.formation[1].length; j++) {
                if (this.formation[1][j][0] > 0) {
                    bounceOffset = 0;
                    if (this.units[1][this.formation[1][j][1]].hitShake[0] == 1) {
                        if (this.units[1][this.formation[1][j][1]].hitShake[1] == 0) {
                            this.units[1][this.formation[1][j][1]].hitShake[1] = 1;
                            bounceOffset -= 5;
                        } else {
                            this.units[1][this.formation[1][j][1]].hitShake[1] = 0;
                            this.units[1][this.formation[1][j][1]].hitShake[2] = this.units[1][this.formation[1][j][1]].hitShake[2] + 1;
                            bounceOffset += 5;
                        }
                        if (this.units[1][this.formation[1][j][1]].hitShake[2] >= 2) {
                            this.units[1][this.formation[1][j][1]].hitShake[2] = 0;
                            this.units[1][this.formation[1][j][1]].hitShake[0] = 0;
                            this.units[1][this.formation[1][j][1]].hitShake[1] = 0;
                            bounceOffset = 0;
                        }
                    }
                    if (this.units[1][this.formation[1][j][1]].fallen) {
                        if (this.units[1][this.formation[1][j][1]].blinkDone) {
                            sprites.mirrorImages = false;
                            sprites.drawAnimationFrame(g, null, this.units[1][this.formation[1][j][1]].screenX, this.units[1][this.formation[1][j][1]].screenY - elementInfo[7], 13, 12, 0);
                        } else if (this.units[1][this.formation[1][j][1]].blinkHidden) {
                            if (this.units[1][this.formation[1][j][1]].blinkTimer == 0) {
                                this.units[1][this.formation[1][j][1]].blinkTimer = 2;
                                this.units[1][this.formation[1][j][1]].blinkHidden = false;
                                this.units[1][this.formation[1][j][1]].blinkCount += 1;
                                if (this.units[1][this.formation[1][j][1]].blinkCount >= 2)
                                    this.units[1][this.formation[1][j][1]].blinkDone = true;
                            } else {
                                this.units[1][this.formation[1][j][1]].blinkTimer -= 1;
                            }
                        } else {
                            if (this.units[1][this.formation[1][j][1]].blinkTimer == 0) {
                                this.units[1][this.formation[1][j][1]].blinkTimer = 2;
                                this.units[1][this.formation[1][j][1]].blinkHidden = true;
                            } else {
                                this.units[1][this.formation[1][j][1]].blinkTimer -= 1;
                            }
                            if (this.units[1][this.formation[1][j][1]].unitLevel == 10) {
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].maxLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            } else if (this.units[1][this.formation[1][j][1]].unitLevel >= 8) {
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].highLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].bodySprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY);
                        }
                    } else if (this.units[1][this.formation[1][j][1]].hasActed && this.units[1][this.formation[1][j][1]].unitType < 5) {
                        if (this.units[1][this.formation[1][j][1]].unitLevel == 10) {
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].maxLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        } else if (this.units[1][this.formation[1][j][1]].unitLevel >= 8) {
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].highLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                        }
                        sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].bodySprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY);
                        sprites.drawIndexedElement(g, null, this.units[1][this.formation[1][j][1]].screenX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY - this.units[1][this.formation[1][j][1]].spriteHeight / 3, 13, 8, 0, 5);
                        for (int k = 0; k < 6; k++) {
                            if (this.units[1][this.formation[1][j][1]].statusEffects[k] > -1) {
                                sprites.mirrorImages = false;
                                sprites.drawIndexedElement(g, null, this.units[1][this.formation[1][j][1]].screenX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY - this.units[1][this.formation[1][j][1]].spriteHeight / 3, 13, 8, 0, k);
                            }
                        }
                    } else {
                        if (this.units[1][this.formation[1][j][1]].unitType != 2 && this.units[1][this.formation[1][j][1]].unitType != 3) {
                            if (this.formation[1][j][0] > 0) {
                                if (this.units[1][this.formation[1][j][1]].unitLevel == 10) {
                                    sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].maxLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                } else if (this.units[1][this.formation[1][j][1]].unitLevel >= 8) {
                                    sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].highLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                                }
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].bodySprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY);
                            }
                        } else if (this.enemyTurn && this.units[1][this.formation[1][j][1]].castSprite != null) {
                            // Side 1 cells of unitType 2 or 3 show castSprite only while enemyTurn
                            // is on; it is shifted by spriteOffsetX but has no bounce. Without
                            // enemyTurn, these cells draw their body sprite as usual.
                            if (this.units[1][this.formation[1][j][1]].unitLevel == 10) {
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].maxLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            } else if (this.units[1][this.formation[1][j][1]].unitLevel >= 8) {
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].highLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].castSprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX, this.units[1][this.formation[1][j][1]].screenY);
                        } else if (this.formation[1][j][0] > 0) {
                            if (this.units[1][this.formation[1][j][1]].unitLevel == 10) {
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].maxLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            } else if (this.units[1][this.formation[1][j][1]].unitLevel >= 8) {
                                sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].highLevelSprite, this.units[1][this.formation[1][j][1]].screenX + bounceOffset + this.gameTables.levelUnderlaySize[0] / 8, this.units[1][this.formation[1][j][1]].screenY - this.gameTables.levelUnderlaySize[1] / 3);
                            }
                            sprites.drawSpriteAt(g, this.units[1][this.formation[1][j][1]].bodySprite, this.units[1][this.formation[1][j][1]].screenX + this.units[1][this.formation[1][j][1]].spriteOffsetX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY);
                        }
                        for (int k = 0; k < 6; k++) {
                            if (this.units[1][this.formation[1][j][1]].statusEffects[k] > -1) {
                                sprites.mirrorImages = false;
                                sprites.drawIndexedElement(g, null, this.units[1][this.formation[1][j][1]].screenX + bounceOffset, this.units[1][this.formation[1][j][1]].screenY - this.units[1][this.formation[1][j][1]].spriteHeight / 3, 13, 8, 0, k);
                            }
                        }
                    }
                }
            }
            // The skill runs only once turnBanner has finished; until then only turnBanner is
            // drawn. With enemyTurn, side 1 is the acting side j, and battleStep is forced to 3 and
            // stays 3, as in screenMode 4.
            if (SpriteSheet.isFinished(this.turnBanner)) {
                int j;
                int k;
                if (this.enemyTurn) {
                    j = 1;
                    k = 0;
                    this.battleStep = 3;
                } else {
                    j = 0;
                    k = 1;
                }
                // Only with battleStep 0 and skillKind 1 are the target cursor and the HP bar drawn
                // for the slot given by selectedSlot[1]. The bar width steps in tenths of hp exactly
                // as in the battle HUD.
                if (this.battleStep == 0 && this.skillKind == 1) {
                    sprites.drawSpriteAt(g, targetCursorSprite, this.gameTables.slotPositions[0][this.selectedSlot[1]][0], this.gameTables.slotPositions[0][this.selectedSlot[1]][1] - this.gameTables.targetCursorSize[1]);
                    sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[1]][1] - this.units[0][this.formation[0][this.selectedSlot[1]][1]].spriteHeight, 13, 6, 0, 0);
                    this.gameTables.healthBarStep = this.gameTables.healthBarElement[6] / 10;
                    int s = (100 - this.units[0][this.formation[0][this.selectedSlot[1]][1]].health) / 10 * this.gameTables.healthBarStep;
                    sprites.setClip(this.gameTables.slotPositions[0][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[1]][1] - this.units[0][this.formation[0][this.selectedSlot[1]][1]].spriteHeight, this.gameTables.healthBarElement[6] - s, this.gameTables.healthBarElement[7]);
                    sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[1]][1] - this.units[0][this.formation[0][this.selectedSlot[1]][1]].spriteHeight, 13, 6, 1, 0);
                    sprites.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    sprites.drawIndexedElement(g, null, this.gameTables.slotPositions[0][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[1]][1] - this.units[0][this.formation[0][this.selectedSlot[1]][1]].spriteHeight, 13, 6, 0, 1);
                    drawTwoDigits(g, this.units[0][this.formation[0][this.selectedSlot[1]][1]].unitLevel, this.gameTables.slotPositions[0][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[1]][1] - this.units[0][this.formation[0][this.selectedSlot[1]][1]].spriteHeight);
                    drawThreeDigits(g, this.units[0][this.formation[0][this.selectedSlot[1]][1]].health, this.gameTables.slotPositions[0][this.selectedSlot[1]][0] - 5, this.gameTables.slotPositions[0][this.selectedSlot[1]][1] - this.units[0][this.formation[0][this.selectedSlot[1]][1]].spriteHeight);
                }
                // skillKind 1 with a nonzero battleStep plays castSprite, then effectSprite, then
                // applies the effect. While castSprite is running, attackSprite is drawn 10 past
                // screenY. Its first coordinate is screenX minus a quarter of the width, plus 3 for
                // unit types other than 2 when side 0 acts, or screenX + 5 when side 1 acts.
                if (this.skillKind == 1 && this.battleStep != 0) {
                    if (!SpriteSheet.isFinished(this.units[j][this.formation[j][this.selectedSlot[j]][1]].castSprite)) {
                        if (!this.enemyTurn) {
                            if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType == 2) {
                                sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenX - this.units[j][this.formation[j][this.selectedSlot[j]][1]].spriteWidth / 4, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenY + 10);
                            } else {
                                sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenX - this.units[j][this.formation[j][this.selectedSlot[j]][1]].spriteWidth / 4 + 3, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenY + 10);
                            }
                        } else {
                            sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenX + 5,
                                    this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenY + 10);
                        }
                    } else if (!SpriteSheet.isFinished(this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite)) {
                        sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite,
                                this.units[j][this.formation[j][this.selectedSlot[k]][1]].screenX - this.units[j][this.formation[j][this.selectedSlot[j]][1]].spriteWidth / 2 - 5,
                                this.units[j][this.formation[j][this.selectedSlot[k]][1]].screenY + 10);
                    } else {
                        // For unitType 2, damageDealt is computed only while it is 0. The sum is an
                        // ImageLoader.random(8) term plus skill, skillBoost and auraSkillBonus,
                        // plus itemSkillBonus * health / 20; only itemSkillBonus is scaled. A
                        // negative sum becomes 1, and the result is capped so health + damageDealt
                        // never exceeds maxHealth. With a random 3, skill 10, skillBoost 2,
                        // auraSkillBonus 0, itemSkillBonus 4, health 50 and maxHealth 70, that is
                        // 3 + 12 + 10 = 25, capped to 20.
                        if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType == 2) {
                            if (this.damageDealt == 0) {
                                int s = ImageLoader.random(8) + this.units[j][this.formation[j][this.selectedSlot[k]][1]].skill + this.units[j][this.formation[j][this.selectedSlot[k]][1]].skillBoost + this.units[j][this.formation[j][this.selectedSlot[k]][1]].auraSkillBonus + this.units[j][this.formation[j][this.selectedSlot[k]][1]].itemSkillBonus * this.units[j][this.formation[j][this.selectedSlot[k]][1]].health / 20;
                                if (s < 0)
                                    s = 1;
                                if (this.units[j][this.formation[j][this.selectedSlot[k]][1]].health + s > this.units[j][this.formation[j][this.selectedSlot[k]][1]].maxHealth)
                                    s = this.units[j][this.formation[j][this.selectedSlot[k]][1]].maxHealth - this.units[j][this.formation[j][this.selectedSlot[k]][1]].health;
                                this.damageDealt = s;
                            }
                        } else if (this.units[j][this.formation[j][this.selectedSlot[k]][1]].statusEffects[4] == -1) {
                            // Other unit types add to the target's defenceBoost only once:
                            // statusEffects[4] == -1 marks the gain as not yet applied, and it is
                            // set to 1 right after. With skill 10, auraSkillBonus 0, itemSkillBonus
                            // 4, skillBoost 2 and health 50, the gain is 16 * 50 / 100 = 8.
                            this.units[j][this.formation[j][this.selectedSlot[k]][1]].defenceBoost += (this.units[j][this.formation[j][this.selectedSlot[j]][1]].skill + this.units[j][this.formation[j][this.selectedSlot[j]][1]].auraSkillBonus + this.units[j][this.formation[j][this.selectedSlot[j]][1]].itemSkillBonus + this.units[j][this.formation[j][this.selectedSlot[j]][1]].skillBoost) * this.units[j][this.formation[j][this.selectedSlot[j]][1]].health / 100;
                            this.units[j][this.formation[j][this.selectedSlot[k]][1]].statusEffects[4] = 1;
                        }
                        // beginSupportSkill runs on every frame after the projectile, once
                        // damageDealt or defenceBoost has been updated.
                        beginSupportSkill(g);
                    }
                } else if (this.skillKind == 3) {
                    // skillKind 3 uses the same charge phase, sends the projectile to the
                    // defender a third of its width past screenX, and then resolves the hit.
                    if (!SpriteSheet.isFinished(this.units[j][this.formation[j][this.selectedSlot[j]][1]].castSprite)) {
                        if (!this.enemyTurn) {
                            if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].unitType == 2) {
                                sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenX - this.units[j][this.formation[j][this.selectedSlot[j]][1]].spriteWidth / 4, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenY + 10);
                            } else {
                                sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenX - this.units[j][this.formation[j][this.selectedSlot[j]][1]].spriteWidth / 4 + 3,
                                        this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenY + 10);
                            }
                        } else {
                            sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].attackSprite, this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenX + 5,
                                    this.units[j][this.formation[j][this.selectedSlot[j]][1]].screenY + 10);
                        }
                    } else if (!SpriteSheet.isFinished(this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite)) {
                        sprites.drawSpriteAt(g, this.units[j][this.formation[j][this.selectedSlot[j]][1]].effectSprite,
                                this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenX + this.units[k][this.formation[k][this.selectedSlot[k]][1]].spriteWidth / 3,
                                this.units[k][this.formation[k][this.selectedSlot[k]][1]].screenY + 10);
                    } else {
                        // Resolution runs on every frame on which damageDealt is 0. It calls
                        // computeDamage as the battle view does, but without the hitApplied guard,
                        // and counterDamage and the neighbour auraSkillBonus follow.
                        if (this.damageDealt == 0) {
                            if (this.units[j][this.formation[j][this.selectedSlot[j]][1]].actionResult > 0) {
                                computeDamage(j, this.formation[j][this.selectedSlot[j]][1], k, this.formation[k][this.selectedSlot[k]][1], 1);
                            } else {
                                computeDamage(j, this.formation[j][this.selectedSlot[j]][1], k, this.formation[k][this.selectedSlot[k]][1], 0);
                            }
                            if (this.units[k][this.formation[k][this.selectedSlot[k]][1]].unitType == 6 &&
                                    !this.units[k][this.formation[k][this.selectedSlot[k]][1]].fallen) {
                                this.counterDamage = this.damageDealt * this.units[k][this.formation[k][this.selectedSlot[k]][1]].defence / 30;
                            }
                            // The neighbour bonus here also adds skillBoost. With health 80, skill
                            // 12, itemSkillBonus 40 and skillBoost 40, it is (960 + 40 + 40) / 80 =
                            // 13.
                            if (this.units[k][this.formation[k][this.selectedSlot[k]][1]].unitType == 5) {
                                if (this.selectedSlot[k] < 4) {
                                    if (this.selectedSlot[k] > 0) if (this.formation[k][this.selectedSlot[k] - 1][0] > 0)
                                        this.units[k][this.formation[k][this.selectedSlot[k] - 1][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus + this.units[k][this.formation[k][this.selectedSlot[k]][1]].skillBoost) / 80;
                                    if (this.selectedSlot[k] < 3) if (this.formation[k][this.selectedSlot[k] + 1][0] > 0)
                                        this.units[k][this.formation[k][this.selectedSlot[k] + 1][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus + this.units[k][this.formation[k][this.selectedSlot[k]][1]].skillBoost) / 80;
                                    if (this.formation[k][this.selectedSlot[k] + 4][0] > 0)
                                        this.units[k][this.formation[k][this.selectedSlot[k] + 4][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus + this.units[k][this.formation[k][this.selectedSlot[k]][1]].skillBoost) / 80;
                                } else {
                                    if (this.selectedSlot[k] > 4) if (this.formation[k][this.selectedSlot[k] - 1][0] > 0)
                                        this.units[k][this.formation[k][this.selectedSlot[k] - 1][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus + this.units[k][this.formation[k][this.selectedSlot[k]][1]].skillBoost) / 80;
                                    if (this.selectedSlot[k] < 7) if (this.formation[k][this.selectedSlot[k] + 1][0] > 0)
                                        this.units[k][this.formation[k][this.selectedSlot[k] + 1][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus + this.units[k][this.formation[k][this.selectedSlot[k]][1]].skillBoost) / 80;
                                    if (this.formation[k][this.selectedSlot[k] - 4][0] > 0)
                                        this.units[k][this.formation[k][this.selectedSlot[k] - 4][1]].auraSkillBonus = (this.units[k][this.formation[k][this.selectedSlot[k]][1]].health * this.units[k][this.formation[k][this.selectedSlot[k]][1]].skill + this.units[k][this.formation[k][this.selectedSlot[k]][1]].itemSkillBonus + this.units[k][this.formation[k][this.selectedSlot[k]][1]].skillBoost) / 80;
                                }
                            }
                        }
                        // beginOffensiveSkill runs on every frame after the projectile, whether or
                        // not resolution happened on that frame.
                        beginOffensiveSkill(g);
                    }
                }
            } else {
                sprites.mirrorImages = false;
                sprites.drawSprite(g, turnBanner);
            }
            // finishSupportSkill and finishOffensiveSkill run on every frame of this view,
            // including while turnBanner is playing. finishOffensiveSkill comes last, so it sees
            // all the state written above.
            finishSupportSkill(g);
            finishOffensiveSkill(g);
            return;
        }
        if (screenMode == 15) {
            // Panel from group 11 over the stage picture, with a sub-element chosen by
            // menuChoice and the top bar.
            sprites.drawAnimationFrame(g, null, 0, 0, 11, 0, 6);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, campaignSide + 1, stage);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 1, menuChoice);
            sprites.drawAnimationFrame(g, null, 0, 0, 11, 0, 7);
            drawTopBar(g);
            // The three itemCursor elements appear only when ownedItems[0][itemCursor] is exactly
            // 1, so itemCursor must be a valid index into that row.
            if (this.ownedItems[0][itemCursor] == 1) {
                sprites.drawIndexedElement(g, null, 0, 0, 11, 1, 0, itemCursor);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 2, 1, itemCursor);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 3, 0, itemCursor);
            }
            // Elements 8 and 9 are drawn last, over the optional itemCursor elements.
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 0, 8);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 0, 9);
            return;
        }
        if (screenMode == 16) {
            // Same base as screenMode 15. It adds an overlay, the itemCursor icon at
            // sellItemIconPosition, drawSellPrice and a variant chosen as yesNoChoice + 4, so
            // yesNoChoice 0 selects variant 4.
            sprites.drawAnimationFrame(g, null, 0, 0, 11, 0, 6);
            sprites.drawAnimationFrame(g, null, 0, 0, 8, campaignSide + 1, stage);
            sprites.drawIndexedElement(g, null, 0, 0, 11, 0, 1, menuChoice);
            sprites.drawAnimationFrame(g, null, 0, 0, 11, 0, 7);
            drawTopBar(g);
            if (this.ownedItems[0][itemCursor] == 1) {
                sprites.drawIndexedElement(g, null, 0, 0, 11, 1, 0, itemCursor);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 2, 1, itemCursor);
                sprites.drawIndexedElement(g, null, 0, 0, 11, 3, 0, itemCursor);
            }
            sprites.drawAnimationFrame(g, null, 0, 0, 11, 0, 3);
            sprites.drawIndexedElement(g, null, this.gameTables.sellItemIconPosition[0], this.gameTables.sellItemIconPosition[1], 11, 2, 0, itemCursor);
            drawSellPrice(g);
            sprites.drawAnimationFrame(g, null, 0, 0, 11, 0, yesNoChoice + 4);
            return;
        }
        if (screenMode == 17) {
            // Map screen with a panel from row 6 of group 5. choiceIndex 0 selects sub-element 0,
            // and any other value selects sub-element 1. paintTarget draws between the panel and
            // its sub-element 3, so that element ends up covering it.
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawAnimationFrame(g, null, 0, 0, 5, campaignSide + 1, mapFrame);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawAnimationFrame(g, null, 0, 0, 5, 3, mapFrame);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.mapFlags.length; i++) {
                if (this.mapFlags[i] == 1) if (campaignSide == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                }
            }
            drawBottomBar(g);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 0, 0);
            if (choiceIndex == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 1, 0);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 1, 1);
            }
            paintTarget(g);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 6, 0, 3);
            return;
        }
        // Map with the stage marker and a closing dialog. The text comes from group 16 +
        // campaignSide, in rows 8 to 10: row 8 for stage 5, row 10 for side 1 stage 8, and row 9
        // otherwise.
        if (screenMode == 18) {
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 5);
                sprites.drawAnimationFrame(g, null, 0, 0, 5, campaignSide + 1, mapFrame);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 3);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 4);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 5);
                sprites.drawAnimationFrame(g, null, 0, 0, 5, 3, mapFrame);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 2);
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 3);
            }
            if (campaignSide == 0) {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 18);
            } else {
                sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 0, 17);
            }
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 9);
            sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 0, 16);
            for (int i = 0; i < this.mapFlags.length; i++) {
                if (this.mapFlags[i] == 1) if (campaignSide == 0) {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 0, 5, i);
                } else {
                    sprites.drawIndexedElement(g, null, 0, 0, 5, 2, 5, i);
                }
            }
            drawBottomBar(g);
            sprites.drawSpriteAt(g, stageMarkerSprite, this.gameTables.stageMarkerElements[campaignSide][stage][1], this.gameTables.stageMarkerElements[campaignSide][stage][2]);
            if (campaignSide == 0) {
                if (stage == 5) {
                    if (dialogLine >= 2 && dialogLine != 4 && dialogLine != 5) {
                        sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 0);
                    } else {
                        sprites.drawAnimationFrame(g, null, 0, 0, 7, 5, 0);
                    }
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, 8, dialogLine);
                } else {
                    if (stage == 8) {
                        if (dialogLine == 3 || dialogLine == 5) {
                            sprites.drawAnimationFrame(g, null, 0, 0, 7, 3, 0);
                        } else {
                            sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 0);
                        }
                    }
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                    sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, 9, dialogLine);
                }
            } else if (stage == 5) {
                if (dialogLine < 2) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 2, 0);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                }
                sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, 8, dialogLine);
            } else if (stage == 6) {
                if (dialogLine == 2 || dialogLine == 4 || dialogLine == 5) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 4, 0);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                }
                sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, 9, dialogLine);
            } else if (stage == 8) {
                if (dialogLine == 0) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 7, 0, 1);
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 0, 0);
                } else {
                    if (dialogLine == 2 || dialogLine == 4) {
                        sprites.drawAnimationFrame(g, null, 0, 0, 7, 2, 0);
                    } else {
                        sprites.drawAnimationFrame(g, null, 0, 0, 7, 1, 0);
                    }
                    sprites.drawAnimationFrame(g, null, 0, 0, 6, 1, 0);
                }
                sprites.drawAnimationFrame(g, null, 0, 0, 16 + campaignSide, 10, dialogLine);
            }
            return;
        }
        if (screenMode == 19) {
            // Scrolling screen: the static element first, then the moving element clipped to start
            // at introScrollY. introScrollY drops by 3 on every call and is never reset here, so
            // starting from 300 it reaches 0 after 100 frames and keeps falling.
            sprites.drawAnimationFrame(g, null, 0, 0, 2, 0, 1);
            sprites.setClip(0, introScrollY, SCREEN_WIDTH, SCREEN_HEIGHT);
            sprites.drawAnimationFrame(g, null, 0, 0, 2, 0, 0);
            sprites.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            introScrollY -= 3;
            return;
        }
        if (screenMode == 20) {
            paintUnits(g);
            // lossBanner plays over the units. Once it has finished, a fixed element takes its
            // place: variant 0 for choiceIndex 0 and variant 1 otherwise.
            if (SpriteSheet.isFinished(lossBanner)) {
                if (choiceIndex == 0) {
                    sprites.drawAnimationFrame(g, null, 0, 0, 15, 1, 0);
                } else {
                    sprites.drawAnimationFrame(g, null, 0, 0, 15, 1, 1);
                }
            } else {
                sprites.drawSprite(g, lossBanner);
            }
            return;
        }
        // Only 21 is left. Every other value that reaches this point returns with just the black
        // fill.
        if (screenMode != 21)
            return;
        // The clip is reset to the full area again before the side's background is drawn.
        g.setClip(0, 0, SCREEN_WIDTH, 360);
        // Every row starts from recordBoardArea[1], the same value that starts the clip rectangle
        // below.
        // The short is widened to int in each call.
        short rowX = this.gameTables.recordBoardArea[1];
        if (campaignSide == 0) {
            sprites.drawAnimationFrame(g, null, 0, 0, 18, 0, 0);
        } else {
            sprites.drawAnimationFrame(g, null, 0, 0, 18, 1, 0);
        }
        // Rows are clipped to the rectangle given by recordBoardArea entries 1 to 4; entry 0 is not
        // read here.
        sprites.setClip(this.gameTables.recordBoardArea[1], this.gameTables.recordBoardArea[2], this.gameTables.recordBoardArea[3], this.gameTables.recordBoardArea[4]);
        // Eight rows, l from 1 to 8, so row 0 of allDayRecords[campaignSide] is never shown and
        // each side needs at least nine rows. Row l sits at recordBoardRowHeight * l + 16 * l +
        // recordListScrollY; with recordBoardRowHeight 20 and recordListScrollY 100, row 3 is at
        // 60 + 48 + 100 = 208. Its label is sub-element l - 1 of variant 3 + campaignSide.
        for (int l = 1; l < 9; l++) {
            sprites.drawIndexedElement(g, null, rowX, this.gameTables.recordBoardRowHeight * l + l * 16 + this.recordListScrollY, 18, 3 + campaignSide, 0, l - 1);
            sprites.drawAnimationFrame(g, null, rowX, this.gameTables.recordBoardRowHeight * l + l * 16 + this.recordListScrollY, 18, 2, 1);
            // A record's four values go into column slots 0, 2, 4 and 6 of the same row.
            drawNumber(g, this.allDayRecords[campaignSide][l][0], rowX, this.gameTables.recordBoardRowHeight * l + l * 16 + this.recordListScrollY, 0);
            drawNumber(g, this.allDayRecords[campaignSide][l][1], rowX, this.gameTables.recordBoardRowHeight * l + l * 16 + this.recordListScrollY, 2);
            drawNumber(g, this.allDayRecords[campaignSide][l][2], rowX, this.gameTables.recordBoardRowHeight * l + l * 16 + this.recordListScrollY, 4);
            drawNumber(g, this.allDayRecords[campaignSide][l][3], rowX, this.gameTables.recordBoardRowHeight * l + l * 16 + this.recordListScrollY, 6);
            // Once the last row has scrolled above the panel, restart the list from the bottom.
            if (l == 8 && this.gameTables.recordBoardRowHeight * l + l * 16 + this.gameTables.recordBoardRowHeight + this.recordListScrollY < this.gameTables.recordBoardArea[2])
                this.recordListScrollY = this.gameTables.recordBoardArea[2] + this.gameTables.recordBoardArea[4] - 60;
        }
        // recordListScrollY falls by 2 after the wrap test, so a reset value is already reduced by
        // 2 before the next frame draws. With recordBoardRowHeight 20, recordBoardArea[2] = 40 and
        // recordBoardArea[4] = 200, the last row's lower edge, 160 + 128 + 20 + recordListScrollY,
        // drops below 40 once recordListScrollY is under -268. recordListScrollY is then set to
        // 180 and becomes 178 here.
        this.recordListScrollY -= 2;
        // The clip is restored so later drawing is not confined to the panel.
        sprites.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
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
                // report progress. The order matters: sprites from step 0 feed loadScreenLayout at
                // 40, which sets the textPageBox that steps 80 and 90 use, and step 90 measures the
                // lines wrapped at 80.
                setLoadPercent(i);
                if (i == 0) {
                    this.sprites = new SpriteSheet(this);
                    this.sprites.loadResource("/png/240x320.jAni");
                } else if (i == 10) {
                    MainGame.sharedResources.loadSounds(SOUND_FILES);
                } else if (i == 20) {
                    this.recordStore = getDeviceHelper();
                    // The master volume is set before the first applySoundSetting call, so that call
                    // already uses it.
                    MainGame.sharedResources.setMasterVolume(MainGame.masterVolumeLevel);
                    MainGame.sharedResources.applySoundSetting(this.recordStore.readFlag(SOUND_PREFIX, true));
                    GameLoopCanvas.vibrationEnabled = this.recordStore.readFlag(VAB_PREFIX, true);
                } else if (i == 40) {
                    loadScreenLayout();
                } else if (i == 80) {
                    // Replaces textLines[2] in place with lines no wider than textPageBox[3]
                    // pixels. It reads this.font, which only drawFrame assigns. If no frame has
                    // been drawn yet, the call fails and the catch ends initGame without the later
                    // steps.
                    this.sprites.textLines[2] = wrapText(this.font, this.sprites.textLines[2], super.gameTables.textPageBox[3]);
                } else if (i == 90) {
                    // Scroll state for the wrapped lines inside a textPageBox[3] by textPageBox[4]
                    // area.
                    this.textPageLayout = computeTextLayout(this.font, this.sprites.textLines[2], super.gameTables.textPageBox[3], super.gameTables.textPageBox[4]);
                }
            }

            // Wait until 3 seconds have passed since loading began
            while (endTime > System.currentTimeMillis()) {
            }

            // Release the splash image
            this.splashImage = null;

            setFrameDelay(MainGame.frameDelayMs);
            // Two sets of eight PlayerState objects, each given its own pair of sprite elements.
            super.units = new PlayerState[2][8];
            for (int set = 0; set < super.units.length; set++) {
                for (int slot = 0; slot < super.units[set].length; slot++) {
                    super.units[set][slot] = new PlayerState();
                    super.units[set][slot].highLevelSprite = this.sprites.newSpriteWithSize(0, 0, 13, 13, 2, 0, -1, 0, 4);
                    super.units[set][slot].maxLevelSprite = this.sprites.newSpriteWithSize(0, 0, 13, 14, 2, 0, -1, 0, 4);
                }
            }
            super.stageMarkerSprite = this.sprites.newSpriteWithSize(0, 0, 5, 8, 2, 0, -1, 0, 4);
            super.unitCursorSprite = this.sprites.newSpriteWithSize(0, 0, 13, 1, 2, 0, -1, 0, 4);
            super.targetCursorSprite = this.sprites.newSpriteWithSize(0, 0, 13, 2, 2, 0, -1, 0, 4);
            super.campaignState = 0;
            // Runs last, after the frame delay, player cells and shared sprite elements are in
            // place.
            buildMainMenu();
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    public void suspendGame() {
        // Stops playback but leaves trackHandled as it is, so updateFrame will not restart the same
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
            if (this.state == 1) {
                updateMenu();
            } else if (this.state == 5) {
                updateGame();
                flushGraphics();
            } else if (this.state == 2) {
                updateGuide();
            } else if (this.state == 3) {
                updateTextPage();
            } else if (this.state == 6) {
                updateHelp();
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
                if (this.pendingTrack == -1) {
                    if (!this.trackHandled) {
                        MainGame.sharedResources.stopAll();
                    }
                    this.trackHandled = true;
                } else {
                    if (!this.trackHandled) {
                        MainGame.sharedResources.stopAll();
                        // The loop flag chooses between the three-argument playTrack, called with
                        // 0 and true, and the single-argument form.
                        if (this.pendingLoop) {
                            MainGame.sharedResources.playTrack(this.pendingTrack, 0, true);
                        } else {
                            MainGame.sharedResources.playTrack(this.pendingTrack);
                        }
                    }
                    this.trackHandled = true;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Records a track request and marks it unhandled only when the track or the loop flag differs
     * from the stored one. Example: calling (0, true) twice leaves trackHandled true after the first
     * handling, while (1, true) clears it and makes the next ready frame switch tracks. The second
     * argument is stored as the loop flag.
     */
    public void setPendingTrack(int track, boolean loop) {
        if (track != this.pendingTrack || this.pendingLoop != loop) {
            this.pendingTrack = track;
            this.pendingLoop = loop;
            this.trackHandled = false;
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

            if (this.state == 0) {
                drawLoadingBar(g);
            } else if (this.state == 1) {
                drawMainMenu(g);
            } else if (this.state == 5) {
                drawGame(g);
            } else if (this.state == 15) {
                paintOverlay(g);
            } else if (this.state == 18) {
                drawRankBoard(g);
            } else if (this.state == 2) {
                drawGuide(g);
            } else if (this.state == 6) {
                drawHelp(g);
            } else if (this.state == 3) {
                drawTextPage(g);
            } else if (this.state == 13) {
                renderBlank(g);
            } else if (this.state == 14) {
                // States 1 and 14 share the same drawing code.
                drawMainMenu(g);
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
        if (keyCode == Canvas.KEY_STAR) {
            // 42 and 35 are the MIDP key codes for * and #.
            keyCode = leftSoftKey;
        }
        if (keyCode == Canvas.KEY_POUND) {
            keyCode = rightSoftKey;
        }

        if (keyCode == leftSoftKey || keyCode == rightSoftKey) {
            // Nothing to do
        }

        if (this.state == 1) {
            handleMenuKey(keyCode, keyAction);
        } else if (this.state == 2) {
            handleGuideKey(keyCode, keyAction);
        } else if (this.state == 3) {
            handleTextPageKey(keyCode, keyAction);
        } else if (this.state == 6) {
            handleHelpKey(keyCode, keyAction);
        } else if (this.state == 5) {
            handleGameKey(keyCode, keyAction);
        } else if (this.state == 18) {
            handleRankKey(keyCode, keyAction);
        } else if (this.state == 13) {
            handleBlankScreenKey(keyCode, keyAction);
        } else if (this.state == 14) {
            handleStageListKey(keyCode, keyAction);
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
            handleGameKeyRelease(keyCode, keyAction);
        }
    }

    /**
     * Moves sprite state s to (x, y) unless either coordinate is -999, then stores its hit box as
     * left s[15], right s[16], top s[17] and bottom s[18]. Example: s[0]=10 with element offsets 2
     * and width 5 gives s[15]=12 and s[16]=17. Returns whether a box was found.
     */
    public boolean updateSpriteBounds(short[] s, int elementOffset, int x, int y, int frameIndex) {
        if (x != -999 && y != -999) {
            s[0] = (short) x;
            s[1] = (short) y;
        }
        // The frame comes from frameIndex when it is given, or else from the range starting at
        // rangeStart[s[6]]; with both set to -1 there is no frame to read.
        if (s[6] != -1 || frameIndex != -1) {
            short[] element;
            if (frameIndex != -1) {
                element = this.sprites.getElement(s[2], s[3], frameIndex, elementOffset);
            } else {
                element = this.sprites.elements[this.sprites.rangeStart[s[6]] + elementOffset];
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

    public void drawTextLines(Graphics g, String[] lines, int[] data, boolean isNavigate, int x, int y, int maxHeight, int color) {
        // The clip is reset to the whole 240 by 320 screen before drawing.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(color);
        int lineY = y;
        // Draws at most data[10] lines, starting at scroll offset data[11] and spaced data[5]
        // apart. maxHeight is the height limit below y.
        for (int line = 0; line < data[10] && line + data[11] < lines.length; line++) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString(lines[line + data[11]], x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += data[5];
            // The check comes after the increment, so drawing stops once the next line would start
            // below y + maxHeight.
            if (lineY > y + maxHeight) {
                break;
            }
        }
    }

    /**
     * Adds the character for a digit key code to typedCode and keeps it only while it remains a
     * substring of "1468", "1479" or "1470". Example: after "14", key 55 gives "147", which is
     * kept, while key 50 gives typedChar = 0, and the zero character matches nothing, so the text
     * is cleared.
     */
    public void appendDigitCode(int keyCode) {
        int typedChar = 0;
        String cheatCode = "1468";
        String m2 = "1479";
        String m3 = "1470";
        switch (keyCode) {
            case Canvas.KEY_NUM0:
                typedChar = 48;
                break;
            case Canvas.KEY_NUM1:
                typedChar = 49;
                break;
            case Canvas.KEY_NUM4:
                typedChar = 52;
                break;
            case Canvas.KEY_NUM6:
                typedChar = 54;
                break;
            case Canvas.KEY_NUM7:
                typedChar = 55;
                break;
            case Canvas.KEY_NUM8:
                typedChar = 56;
                break;
            case Canvas.KEY_NUM9:
                typedChar = 57;
                break;
        }
        // Appends only while typedCode does not yet contain all three sequences.
        if (super.typedCode.indexOf("1468") == -1 || super.typedCode.indexOf("1479") == -1 || super.typedCode.indexOf("1470") == -1) {
            super.typedCode = super.typedCode + ((char) typedChar);
            if (cheatCode.indexOf(super.typedCode) == -1 && m2.indexOf(super.typedCode) == -1 && m3.indexOf(super.typedCode) == -1) {
                super.typedCode = "";
            }
        }
    }

    public void onPointerUnused(int keyAction) {
        // Nothing to do
    }

    /**
     * Copies anchor coordinates out of sprite elements into gameTables. For most elements, index 2
     * is taken as x and index 3 as y. It needs the sprites loaded at step 0 and runs before the
     * text steps that read textPageBox.
     */
    private void loadScreenLayout() {
        // Loading level specific data from sprites.
        for (int stageIndex = 0; stageIndex < 9; stageIndex++) {
            super.gameTables.stageMarkerElements[0][stageIndex] = this.sprites.getElement(5, 0, 3, stageIndex);
        }
        for (int stageIndex = 0; stageIndex < 9; stageIndex++) {
            super.gameTables.stageMarkerElements[1][stageIndex] = this.sprites.getElement(5, 2, 3, stageIndex);
        }
        short[] playerSlot0 = this.sprites.getElement(13, 0, 0, 0);
        // Row spacing is the y difference between frames 0 and 1. Example: y values 50 and 70 give
        // 20, so the four rows sit at 50, 70, 90 and 110, and the second column starts at frame 2
        // with the same spacing.
        int playerRowStep = this.sprites.getElement(13, 0, 0, 1)[3] - playerSlot0[3];
        for (int row = 0; row < 4; row++) {
            super.gameTables.slotPositions[0][row][0] = playerSlot0[2];
            super.gameTables.slotPositions[0][row][1] = playerSlot0[3] + (playerRowStep * row);
        }
        short[] playerSlot4 = this.sprites.getElement(13, 0, 0, 2);
        for (int i = 0; i < 4; i++) {
            super.gameTables.slotPositions[0][4 + i][0] = playerSlot4[2];
            super.gameTables.slotPositions[0][4 + i][1] = playerSlot4[3] + (playerRowStep * i);
        }
        short[] enemySlot0 = this.sprites.getElement(13, 0, 0, 5);
        // For set 1 the spacing is frame 4 y minus frame 5 y, and the columns start at frames 5
        // and 3.
        int enemyRowStep = this.sprites.getElement(13, 0, 0, 4)[3] - enemySlot0[3];
        for (int idx = 0; idx < 4; idx++) {
            super.gameTables.slotPositions[1][idx][0] = enemySlot0[2];
            super.gameTables.slotPositions[1][idx][1] = enemySlot0[3] + (enemyRowStep * idx);
        }
        short[] enemySlot4 = this.sprites.getElement(13, 0, 0, 3);
        for (int idx = 0; idx < 4; idx++) {
            super.gameTables.slotPositions[1][4 + idx][0] = enemySlot4[2];
            super.gameTables.slotPositions[1][4 + idx][1] = enemySlot4[3] + (enemyRowStep * idx);
        }
        short[] levelTensDigit = this.sprites.getElement(13, 6, 0, 2);
        super.gameTables.hudLevelDigitOffsets[0][0] = levelTensDigit[2];
        super.gameTables.hudLevelDigitOffsets[0][1] = levelTensDigit[3];
        short[] levelOnesDigit = this.sprites.getElement(13, 6, 0, 3);
        super.gameTables.hudLevelDigitOffsets[1][0] = levelOnesDigit[2];
        super.gameTables.hudLevelDigitOffsets[1][1] = levelOnesDigit[3];
        for (int idx = 0; idx < 3; idx++) {
            short[] hudHealthDigit = this.sprites.getElement(13, 6, 0, 4 + idx);
            super.gameTables.hudHealthDigitOffsets[idx][0] = hudHealthDigit[2];
            super.gameTables.hudHealthDigitOffsets[idx][1] = hudHealthDigit[3];
        }
        short[] actionMenuAnchor = this.sprites.getElement(13, 3, 0, 0);
        super.gameTables.actionMenuOffset[0] = actionMenuAnchor[2];
        super.gameTables.actionMenuOffset[1] = actionMenuAnchor[3];
        short[] targetCursorElement = this.sprites.getElement(13, 2, 0, 0);
        // This one reads indices 6 and 7 of the element instead of 2 and 3.
        super.gameTables.targetCursorSize[0] = targetCursorElement[6];
        super.gameTables.targetCursorSize[1] = targetCursorElement[7];
        for (int idx = 0; idx < 3; idx++) {
            short[] damageNumberPart = this.sprites.getElement(13, 9, 0, 1 + idx);
            super.gameTables.damageNumberOffsets[idx][0] = damageNumberPart[2];
            super.gameTables.damageNumberOffsets[idx][1] = damageNumberPart[3];
        }
        short[] statusIconBase = this.sprites.getElement(13, 8, 0, 0);
        for (int idx = 0; idx < 6; idx++) {
            short[] statusIcon = this.sprites.getElement(13, 8, 0, idx);
            super.gameTables.statusIconPositions[idx][0] = statusIcon[2];
            // Every status icon y is shifted up by index 7 of frame 0, including frame 0's own
            // point.
            super.gameTables.statusIconPositions[idx][1] = statusIcon[3] - statusIconBase[7];
        }
        for (int idx = 0; idx < 6; idx++) {
            short[] moneyDigit = this.sprites.getElement(8, 0, 0, 45 + idx);
            super.gameTables.moneyDigitPositions[idx][0] = moneyDigit[2];
            super.gameTables.moneyDigitPositions[idx][1] = moneyDigit[3];
        }
        for (int idx = 0; idx < 3; idx++) {
            short[] partyHealthDigit = this.sprites.getElement(8, 0, 0, 42 + idx);
            super.gameTables.partyHealthDigitPositions[idx][0] = partyHealthDigit[2];
            super.gameTables.partyHealthDigitPositions[idx][1] = partyHealthDigit[3];
        }
        short[] unitNumber = this.sprites.getElement(8, 0, 0, 39);
        super.gameTables.unitNumberPosition[0] = unitNumber[2];
        super.gameTables.unitNumberPosition[1] = unitNumber[3];
        for (int idx = 0; idx < 3; idx++) {
            short[] healthDigit = this.sprites.getElement(8, 0, 0, 36 + idx);
            super.gameTables.healthDigitPositions[idx][0] = healthDigit[2];
            super.gameTables.healthDigitPositions[idx][1] = healthDigit[3];
        }
        for (int idx = 0; idx < 3; idx++) {
            short[] toughnessDigit = this.sprites.getElement(8, 0, 0, 33 + idx);
            super.gameTables.toughnessDigitPositions[idx][0] = toughnessDigit[2];
            super.gameTables.toughnessDigitPositions[idx][1] = toughnessDigit[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] levelDigit = this.sprites.getElement(8, 0, 0, 31 + idx);
            super.gameTables.levelDigitPositions[idx][0] = levelDigit[2];
            super.gameTables.levelDigitPositions[idx][1] = levelDigit[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] attackDigit = this.sprites.getElement(8, 0, 0, 29 + idx);
            super.gameTables.attackDigitPositions[idx][0] = attackDigit[2];
            super.gameTables.attackDigitPositions[idx][1] = attackDigit[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] skillDigit = this.sprites.getElement(8, 0, 0, 27 + idx);
            super.gameTables.skillDigitPositions[idx][0] = skillDigit[2];
            super.gameTables.skillDigitPositions[idx][1] = skillDigit[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] critChanceDigit = this.sprites.getElement(8, 0, 0, 25 + idx);
            super.gameTables.critChanceDigitPositions[idx][0] = critChanceDigit[2];
            super.gameTables.critChanceDigitPositions[idx][1] = critChanceDigit[3];
        }
        for (int idx = 0; idx < 2; idx++) {
            short[] defenceDigit = this.sprites.getElement(8, 0, 0, 23 + idx);
            super.gameTables.defenceDigitPositions[idx][0] = defenceDigit[2];
            super.gameTables.defenceDigitPositions[idx][1] = defenceDigit[3];
        }
        short[] unitTypeIcon = this.sprites.getElement(8, 0, 0, 11);
        super.gameTables.unitTypeIconPosition[0] = unitTypeIcon[2];
        super.gameTables.unitTypeIconPosition[1] = unitTypeIcon[3];
        short[] point18 = this.sprites.getElement(8, 0, 0, 51);
        super.gameTables.pageNum[0] = point18[2];
        super.gameTables.pageNum[1] = point18[3];
        short[] point19 = this.sprites.getElement(8, 0, 0, 12);
        super.gameTables.tap[0] = point19[2];
        super.gameTables.tap[1] = point19[3];
        // Reads eight consecutive frames, 20 to 27, filling two digits for each of four stats.
        int digitElement = 20;
        for (int statIndex = 0; statIndex < 4; statIndex++) {
            for (int digitIndex = 0; digitIndex < 2; digitIndex++) {
                short[] trainingStatDigit = this.sprites.getElement(9, 0, 0, digitElement);
                super.gameTables.trainingStatDigitPositions[statIndex][digitIndex][0] = trainingStatDigit[2];
                super.gameTables.trainingStatDigitPositions[statIndex][digitIndex][1] = trainingStatDigit[3];
                digitElement++;
            }
        }
        short[] trainingTypeIcon = this.sprites.getElement(9, 1, 0, 2);
        super.gameTables.trainingTypeIconPosition[0] = trainingTypeIcon[2];
        super.gameTables.trainingTypeIconPosition[1] = trainingTypeIcon[3];
        // Loops sized by the target table read as many consecutive frames as that table holds.
        for (int idx = 0; idx < super.gameTables.trainingPriceDigitPositions.length; idx++) {
            short[] trainingPriceDigit = this.sprites.getElement(9, 1, 0, 7 + idx);
            super.gameTables.trainingPriceDigitPositions[idx][0] = trainingPriceDigit[2];
            super.gameTables.trainingPriceDigitPositions[idx][1] = trainingPriceDigit[3];
        }
        for (int idx = 0; idx < super.gameTables.nextLevelDigitPositions.length; idx++) {
            short[] nextLevelDigit = this.sprites.getElement(9, 1, 0, 12 + idx);
            super.gameTables.nextLevelDigitPositions[idx][0] = nextLevelDigit[2];
            super.gameTables.nextLevelDigitPositions[idx][1] = nextLevelDigit[3];
        }
        for (int idx = 0; idx < super.gameTables.confirmLevelDigitPositions.length; idx++) {
            short[] confirmLevelDigit = this.sprites.getElement(10, 0, 0, 11 + idx);
            super.gameTables.confirmLevelDigitPositions[idx][0] = confirmLevelDigit[2];
            super.gameTables.confirmLevelDigitPositions[idx][1] = confirmLevelDigit[3];
        }
        for (int idx = 0; idx < super.gameTables.confirmPriceDigitPositions.length; idx++) {
            short[] confirmPriceDigit = this.sprites.getElement(10, 0, 0, 6 + idx);
            super.gameTables.confirmPriceDigitPositions[idx][0] = confirmPriceDigit[2];
            super.gameTables.confirmPriceDigitPositions[idx][1] = confirmPriceDigit[3];
        }
        for (int idx = 0; idx < super.gameTables.confirmHealthDigitPositions.length; idx++) {
            short[] confirmHealthDigit = this.sprites.getElement(10, 0, 0, 13 + idx);
            super.gameTables.confirmHealthDigitPositions[idx][0] = confirmHealthDigit[2];
            super.gameTables.confirmHealthDigitPositions[idx][1] = confirmHealthDigit[3];
        }
        short[] confirmTypeIcon = this.sprites.getElement(10, 0, 0, 2);
        super.gameTables.confirmTypeIconPosition[0] = confirmTypeIcon[2];
        super.gameTables.confirmTypeIconPosition[1] = confirmTypeIcon[3];
        for (int idx = 0; idx < super.gameTables.recruitTypeIconPositions.length; idx++) {
            short[] recruitTypeIcon = this.sprites.getElement(10, 1, 0, 3 + idx);
            super.gameTables.recruitTypeIconPositions[idx][0] = recruitTypeIcon[2];
            super.gameTables.recruitTypeIconPositions[idx][1] = recruitTypeIcon[3];
        }
        short[] rewardItemIcon = this.sprites.getElement(5, 10, 0, 8);
        super.gameTables.rewardItemIconPosition[0] = rewardItemIcon[2];
        super.gameTables.rewardItemIconPosition[1] = rewardItemIcon[3];
        short[] rewardStageLabel = this.sprites.getElement(5, 10, 0, 10);
        super.gameTables.rewardStageLabelPosition[0] = rewardStageLabel[2];
        super.gameTables.rewardStageLabelPosition[1] = rewardStageLabel[3];
        for (int idx = 0; idx < super.gameTables.rewardMoneyDigitPositions.length; idx++) {
            short[] rewardMoneyDigit = this.sprites.getElement(5, 10, 0, 3 + idx);
            super.gameTables.rewardMoneyDigitPositions[idx][0] = rewardMoneyDigit[2];
            super.gameTables.rewardMoneyDigitPositions[idx][1] = rewardMoneyDigit[3];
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
        short[] sellItemIcon = this.sprites.getElement(11, 0, 2, 8);
        super.gameTables.sellItemIconPosition[0] = sellItemIcon[2];
        super.gameTables.sellItemIconPosition[1] = sellItemIcon[3];
        for (int idx = 0; idx < super.gameTables.sellPriceDigitPositions.length; idx++) {
            short[] sellPriceDigit = this.sprites.getElement(11, 0, 2, 3 + idx);
            super.gameTables.sellPriceDigitPositions[idx][0] = sellPriceDigit[2];
            super.gameTables.sellPriceDigitPositions[idx][1] = sellPriceDigit[3];
        }
        for (int idx = 0; idx < 6; idx++) {
            short[] previewIcon = this.sprites.getElement(5, 4, 0, 3 + idx);
            super.gameTables.stagePreviewPositions[idx][0] = previewIcon[2];
            super.gameTables.stagePreviewPositions[idx][1] = previewIcon[3];
        }
        short[] mapStageLabel = this.sprites.getElement(5, 4, 0, 1);
        super.gameTables.stagePreviewPositions[6][0] = mapStageLabel[2];
        super.gameTables.stagePreviewPositions[6][1] = mapStageLabel[3];
        short[] battlePromptStageLabel = this.sprites.getElement(5, 6, 0, 2);
        super.gameTables.battlePromptStagePosition[0] = battlePromptStageLabel[2];
        super.gameTables.battlePromptStagePosition[1] = battlePromptStageLabel[3];
        short[] top = this.sprites.getElement(13, 0, 1, 0);
        // Integer division: a top[6] of 30 gives 3, a value above 100 gives 0, and 0 throws, which
        // the initGame catch absorbs.
        super.gameTables.index = 100 / top[6];
        super.gameTables.healthBarElement = this.sprites.getElement(13, 6, 1, 0);
        for (int idx = 0; idx < 3; idx++) {
            short[] menuPicturePart = this.sprites.getElement(1, 0, 0, 2 + idx);
            super.gameTables.menuPicturePositions[idx][0] = menuPicturePart[2];
            super.gameTables.menuPicturePositions[idx][1] = menuPicturePart[3];
        }
        for (int idx = 0; idx < super.gameTables.mapMoneyDigitPositions.length; idx++) {
            short[] mapMoneyDigit = this.sprites.getElement(5, 0, 0, 10 + idx);
            super.gameTables.mapMoneyDigitPositions[idx][0] = mapMoneyDigit[2];
            super.gameTables.mapMoneyDigitPositions[idx][1] = mapMoneyDigit[3];
        }
        for (int idx = 0; idx < super.gameTables.mapPartyHealthDigitPositions.length; idx++) {
            short[] mapPartyHealthDigit = this.sprites.getElement(5, 0, 0, 6 + idx);
            super.gameTables.mapPartyHealthDigitPositions[idx][0] = mapPartyHealthDigit[2];
            super.gameTables.mapPartyHealthDigitPositions[idx][1] = mapPartyHealthDigit[3];
        }
        for (int idx = 0; idx < 8; idx++) {
            short[] recordDigit = this.sprites.getElement(18, 2, 0, 3 + idx);
            super.gameTables.recordBoardDigitOffsets[idx][0] = recordDigit[2];
            super.gameTables.recordBoardDigitOffsets[idx][1] = recordDigit[3];
        }
        super.gameTables.recordBoardArea = this.sprites.getElement(18, 0, 0, 5);
        short[] lastRecordDigit = this.sprites.getElement(18, 2, 0, 10);
        // Row height is the y anchor plus index 7 of the same element.
        super.gameTables.recordBoardRowHeight = lastRecordDigit[3] + lastRecordDigit[7];
        // textPageBox supplies the wrap width [3] and area height [4] used later in initGame.
        super.gameTables.textPageBox = this.sprites.getElement(19, 0, 0, 4);
        short[] levelUnderlayElement = this.sprites.getElement(13, 13, 0, 0);
        super.gameTables.levelUnderlaySize[0] = levelUnderlayElement[6];
        super.gameTables.levelUnderlaySize[1] = levelUnderlayElement[7];
    }

    public void unloadScreenLayout() {
    }

    /**
     * Greedy wrap by character: each output line takes characters while their summed charWidth
     * stays within maxWidth, and lines from every input string are concatenated into one array.
     * Example: maxWidth 20 with 6-pixel characters gives three characters per line.
     */
    public String[] wrapText(Font f, String[] texts, int maxWidth) {
        String[] wrapped = null;
        Vector chunks = new Vector();
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            int charPos = 0;
            // An empty input string adds no line at all.
            while (charPos < text.length()) {
                int lineWidth = 0;
                String chunk = "";
                while (charPos < text.length() && lineWidth + f.charWidth(text.charAt(charPos)) <= maxWidth) {
                    lineWidth += f.charWidth(text.charAt(charPos));
                    chunk = chunk + text.charAt(charPos);
                    charPos++;
                }
                chunks.addElement(chunk);
            }
        }
        wrapped = new String[chunks.size()];
        for (int j = 0; j < wrapped.length; j++) {
            wrapped[j] = (String) chunks.elementAt(j);
        }
        return wrapped;
    }

    /**
     * Returns a 12-int layout: [0] cursor row, [1] minimum scroll, [2] maximum scroll, [3] widest
     * line, [4] visible text height, [5] line height, [6] and [7] centring offsets, [8] line
     * count, [9] page count, [10] visible rows, [11] scroll offset.
     */
    public int[] computeTextLayout(Font f, String[] lines, int areaWidth, int areaHeight) {
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            int rowWidth = f.stringWidth(lines[i]);
            if (rowWidth > width) {
                width = rowWidth;
            }
        }
        int lineCount = lines.length;
        // Example: a 15-pixel font in 100 pixels gives 6 rows, 90 pixels of text and a vertical
        // offset of 5. If areaHeight is below the font height, rows is 0 and the page count
        // division throws.
        int maxRow = areaHeight / f.getHeight();
        int textHeight = maxRow * f.getHeight();
        int[] layout = new int[12];
        layout[0] = 0;
        layout[11] = 0;
        layout[1] = 0;
        // Becomes negative when all lines fit, which stops scrollDown and pageDown from scrolling.
        layout[2] = lineCount - maxRow;
        layout[8] = lineCount;
        layout[3] = width;
        layout[4] = textHeight;
        layout[6] = (areaWidth - width) / 2;
        layout[7] = (areaHeight - textHeight) / 2;
        // Ceiling division: 14 lines over 6 rows gives 13 / 6 + 1 = 3 pages.
        layout[9] = ((lineCount - 1) / maxRow) + 1;
        layout[10] = maxRow;
        layout[5] = f.getHeight();
        return layout;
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

    public String labelWithValue(String label, boolean enabled) {
        // The suffix is textLines[0][6] when enabled is true and textLines[0][7] otherwise, joined
        // by a space.
        return label + " " + (enabled ? this.sprites.textLines[0][6] : this.sprites.textLines[0][7]);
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
