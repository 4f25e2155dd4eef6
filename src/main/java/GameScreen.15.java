/*
 * Drives one game canvas through a numeric state. initGame loads sprite, sound and text resources
 * in a fixed order and fills the shared gameTables with anchor coordinates. After that,
 * updateFrame, drawFrame, keyPressed and keyReleased each switch on state to pick the handler for
 * the current screen. Music requests go through setPendingTrack, and updateFrame acts on them only
 * once the sound system reports ready, with redrawFlag making sure each request is handled once.
 * Helpers compute sprite bounding boxes and their overlap, wrap text to a pixel width, and build
 * and scroll an int layout array that drawTextLines reads. Each frame, draw and init path swallows
 * every Throwable, so a failure silently skips the rest of that pass.
 */
import game.engine.DeviceHelper;
import game.engine.ImageLoader;
import game.ui.GameLoopCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: resource loading, per-frame update, drawing and key dispatch by screen state.
public class GameScreen extends MainGame implements GameConstants {
    /**
     * Passed as a whole to loadSounds during the step-10 pass of initGame.
     */
    public static final String[] SOUND_FILES = {"/snd/00", "/snd/01", "/snd/02", "/snd/03"};

    /**
     * Screen selector read by updateFrame, drawFrame, keyPressed and keyReleased. initGame sets it
     * to 0, which drawFrame draws as the loading bar and updateFrame treats with its default
     * flush.
     */
    int state = 0;
    /**
     * Created in the first initGame step; every later step and loadLevelData read from it, so it
     * must exist before them.
     */
    SpriteSheet sprites;
    /**
     * Obtained at step 20 through getDeviceHelper; its loadAsset results for "snd" and "vab"
     * decide sound playback and the global vibration switch.
     */
    DeviceHelper imageLoader;
    /**
     * Stays null until the first drawFrame copies the font of its Graphics; the text steps at 80
     * and 90 of initGame read it.
     */
    Font font;
    /**
     * Held only while initGame runs and released after the minimum loading time.
     */
    Image splashImage;
    /**
     * Layout array built by computeTextLayout for the wrapped textLines[2]; index meanings are
     * described at that method.
     */
    int[] progressBarData;
    /**
     * Loop flag of the current track request; setPendingTrack compares it to detect a changed
     * request.
     */
    boolean pendingLoop;
    /**
     * False means the current track request has not been acted on yet. updateFrame sets it true
     * after stopping or starting playback, so each request triggers playback once.
     */
    boolean redrawFlag;
    /**
     * Requested track index, where -1 requests silence; changed only through setPendingTrack.
     */
    int lastKeyAction = -1;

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
        } catch (Throwable ignored) {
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
