/*
 * Runs a frame loop for a full-screen GameCanvas on its own thread and hands the game-specific
 * work to subclass hooks. showNotify starts the thread when keepRunning is false; run calls
 * initGame on the first start and resumeGame on later ones, then repeats updateFrame, an fps
 * measurement and a sleep of frameDelay until keepRunning is cleared. After requestExit the thread
 * runs shutdownApp, which calls onShutdown, closes the device helper and tells the MIDlet it is
 * destroyed. The loop flags, MIDlet and helper are static, so every instance shares them.
 */
package game.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoopCanvas extends GameCanvas implements Runnable {
    public static final int SCREEN_HEIGHT = 320;

    public static final int SCREEN_WIDTH = 240;
    public int lastKeyCode;
    public int fireKeyCode;
    public int menuKeyCode;
    public int leftSoftKey = -6;
    public int rightSoftKey = -7;
    public static final String VENDOR_NAME = "NOKIA";
    public static final String MODEL_NAME = "N6280";
    private static final int targetFps = 25;
    public static final String MIDI_EXTENSION = ".mid";
    public static final boolean DEBUG_MODE = false;
    public static final boolean SUPPORTS_BACKLIGHT = true;

    public static final boolean SUPPORTS_SOUND = true;

    public static final boolean SUPPORTS_VIBRATION = true;
    private static boolean gameInitialized;
    private static boolean exitRequested;
    private static boolean loopRunning;
    private static boolean keepRunning;
    private static Thread gameThread;
    public long currentFps;
    private static MIDlet midletInstance;

    private static game.engine.DeviceHelper platformHelper;
    private long lastFrameTime;
    public static boolean vibrationEnabled=true;

    private static int frameDelay;

    static {
        loopRunning = false;
        gameInitialized = false;
        exitRequested = false;
        // default pause between frames, in milliseconds
        frameDelay = 100;
    }

    public GameLoopCanvas(MIDlet midlet) {
        // Passing false keeps key events delivered to the key callbacks instead of suppressing
        // them.
        super(false);
        menuKeyCode = 23;
        fireKeyCode = -10;
        lastKeyCode = -99;
        currentFps = 0L;
        lastFrameTime = 0L;
        setFullScreenMode(true);
        midletInstance = midlet;
    }   

    public abstract void suspendGame();

    public abstract void onShutdown();

    /**
     * Exceptions from closing the helper are swallowed, so notifyDestroyed still runs after
     * onShutdown.
     */
    private void shutdownApp() {
        onShutdown();
        try {
            if (platformHelper != null)
                platformHelper.close(true);
        } catch (Exception _ex) {
        }
        midletInstance.notifyDestroyed();
    }

    public void requestExit() {
        // While the loop runs, only keepRunning is cleared. The loop then exits and shuts
        // down itself, so shutdown never overlaps a frame.
        exitRequested = true;
        if (loopRunning)
            keepRunning = false;
        else
            shutdownApp();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void handleExitRequest() {
        requestExit();
    }

    public void flashBacklight(int durationMs) {
        // Display.flashBacklight throws IllegalArgumentException on a negative duration, so
        // negatives are clamped to 0.
        if (durationMs < 0)
            durationMs = 0;
        getDisplay().flashBacklight(durationMs);
    }

    public void flushGraphics() {
        // Instead of copying an offscreen buffer, this queues a repaint, and serviceRepaints
        // blocks until paint, and so drawFrame, has finished.
        repaint();
        serviceRepaints();
    }

    public abstract void updateFrame();

    public Display getDisplay() {
        return Display.getDisplay(midletInstance);
    }

    public MIDlet getMidlet() {
        return midletInstance;
    }

    public game.engine.DeviceHelper getDeviceHelper() {
        // Created on first use; if create throws, null is returned and the next call tries again.
        if (platformHelper == null) {
            try {
                platformHelper = game.engine.DeviceHelper.create(midletInstance);
            } catch (Exception _ex) {
            }
        }
        return platformHelper;
    }

    public abstract void resumeGame();

    public void hideNotify() {
        // keepRunning stays true here, so the loop thread keeps running after suspendGame.
        if (keepRunning) suspendGame();
    }

    public abstract void initGame();

    public void paint(Graphics graphics) {
        drawFrame(graphics);
    }

    public abstract void drawFrame(Graphics graphics);

    public void run() {
        loopRunning = true;
        // gameInitialized is static and never cleared, so a restarted thread calls resumeGame
        // instead of initGame.
        if (!gameInitialized) {
            initGame();
            gameInitialized = true;
        } else {
            resumeGame();
        }
        while (keepRunning) {
            updateFrame();
            long currentTimeMillis = System.currentTimeMillis();
            // avoid a division by zero when two frames share a timestamp
            if (lastFrameTime == currentTimeMillis)
                lastFrameTime = currentTimeMillis - 1L;
            // Example: frames 40 ms apart give 1000 / 40 = 25.
            currentFps = 1000L / (currentTimeMillis - lastFrameTime);
            lastFrameTime = currentTimeMillis;
            try {
                // A delay of 0 or 1 skips the sleep, so the loop runs as fast as updateFrame
                // allows.
                if (frameDelay > 1)
                    Thread.sleep(frameDelay);
            } catch (Exception _ex) {
            }
        }
        // Cleared before the shutdown check, so a requestExit arriving now shuts down directly
        // rather than waiting on a loop that has ended.
        loopRunning = false;
        if (exitRequested) {
            shutdownApp();
        }
    }

    public void setFrameDelay(int delayMs) {
        frameDelay = delayMs;
    }

    public void showMessage(String message) {
    }

    public void onStringEvent(String message) {
    }

    public void showNotify() {
        // A second showNotify while the loop runs only calls resumeGame on the caller's thread
        // rather than starting another loop.
        if (!keepRunning)  {
            keepRunning = true;
            new Thread(this).start();
        } else {
            resumeGame();
        }
    }

    public void vibrateDevice(int durationMs) {
        if (!vibrationEnabled) return;
        // Display.vibrate also rejects negative durations, hence the clamp.
        if (durationMs < 0)
            durationMs = 0;
        getDisplay().vibrate(durationMs);
    }
}
