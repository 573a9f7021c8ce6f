/*
 * Runs the game on threads built on GameSession: the constructor registers the singleton and
 * fetches the display, startThread runs run() on a new thread, and run() calls the subclass
 * init(), prepares greenFrog and starts a further thread on a GameLoop wrapping this engine.
 * tick() is one frame: it handles the suspended and hidden states, turns wall-clock time into a
 * smoothed, clamped frameDelta, then updates the screen, MusicPlayer and the subclass's
 * updateFrame in that order. Timing, flags and the instance are static, so other classes read them
 * through GameEngine.
 */
package ex;

import com.game.GameMidlet;
import com.game.GameSession;

import javax.microedition.lcdui.Display;

public abstract class GameEngine extends GameSession implements Runnable {

    // live singleton
    public static GameEngine instance      = null;
    public static Display    display       = null;
    public static boolean    running       = false;

    // state flags
    public static boolean suspended       = false;
    public static boolean resetTimer      = false;
    public static boolean shuttingDown    = false;

    // memory tracking
    public static long initialMemory = Runtime.getRuntime().freeMemory();

    /** Current color scheme; can only be set while still 0. */
    public static int colorScheme = 0;

    // frame timing state
    public static long    lastSleepTime;
    /**
     * Ring of the last five frame timestamps; frameIndex of -1 means the ring has not been seeded
     * yet.
     */
    private static long[] frameTimes     = new long[5];
    private static int    frameIndex     = -1;

    // delta time (ms between frames)
    public static long lastFrameMillis = System.currentTimeMillis(); // tracks timestamp of last frame
    public static int frameDelta = 20; // elapsed ms since last frame (smoothed)
    public static int frameCost  = 0;

    // game thread
    public Thread   gameThread;
    public static boolean quitRequested = false;

    // lifecycle hooks implemented by subclasses
    public abstract void init();
    public abstract void updateFrame();
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onDestroy();

    public GameEngine() {
        instance = this;
        GameEngine e = this;
        Object hideHashtable = null;
        Object screenTransitions = null;
        display = GameMidlet.instance.getDisplay();
        GameEngine.logMemory();
    }

    // memory

    public static void logMemory() {
        // Garbage is collected first, and used memory is measured against the free memory seen
        // when the class loaded, e.g. 800000 then and 500000 now prints 300000 / 800000 [500000
        // free].
        collectGarbage();
        long afterFree = Runtime.getRuntime().freeMemory();
        long usedEstimate = initialMemory - afterFree;
        System.out.println("Memory Status: " + usedEstimate + " / " + initialMemory
            + " [" + afterFree + " free]");
    }

    // timing

    public static void throttleFrame() {
        // Sleeps whatever remains of a 2500 ms period counted from the previous return, e.g. 1600
        // ms when 900 ms have passed, and not at all once the period is over.
        long framePeriod = 2500L;
        long elapsed = System.currentTimeMillis() - lastSleepTime;
        long waitMs = framePeriod - elapsed;
        if (waitMs > 0) {
            try { Thread.sleep(waitMs); } catch (Exception ex) { }
        }
        lastSleepTime = System.currentTimeMillis();
    }

    public static void setColorScheme(int scheme) {
        // Only the first non-zero scheme sticks; passing 0 leaves the field at 0 so a later call
        // can still set it. Schemes 1 to 3 have their own highlight colour, any other value the
        // default.
        if (colorScheme != 0) return;
        colorScheme = scheme;
        int color;
        switch (scheme) {
            case 1:  color = 0xFF0000; break;
            case 2:  color = 0xFF00FF; break;
            case 3:  color = 0xFFFF00; break;
            default: color = 0xFF7F7F; break;
        }
        ((MenuBase) MenuBase.instance).highlightColor = color;
    }

    //lifecycle

    public final void startThread() {
        try {
            Thread t = new Thread(this);
            t.start();
        } catch (Error e) {
            shutdown();
        }
    }

    public static void pauseGame() {
        if (shuttingDown) return;
        // Makes the next tick restart its timing from the current time, so the pause does not
        // count as one long frame.
        resetTimer = true;
        try { Thread.sleep(50); } catch (Exception ex) { }
        greenFrog.refresh();
        try { Thread.sleep(50); } catch (Exception ex) { }
    }

    public final void run() {
        init();
        greenFrog.prepare();
        running = true;
        lastFrameMillis = System.currentTimeMillis();
        try {
            gameThread = new Thread(new GameLoop(this));
            gameThread.start();
        } catch (Error e) {
            requestQuit(false);
            exitApp();
        }
    }

    // one step of the game loop

    public final void tick() {
        // check state
        if (greenFrog.visibility > 0 && suspended) onResume();
        if (suspended) {
            // While suspended the clock is moved to now on each call, so the first frame after
            // resuming does not see the suspended time as elapsed.
            try { wait(50); } catch (Exception ex) { }
            lastFrameMillis = System.currentTimeMillis();
            return;
        }
        if (greenFrog.visibility == 0) {
            onPause();
            return;
        }

        // timing ---
        try { Thread.sleep(5); } catch (Exception ex) { }
        long now = System.currentTimeMillis();
        if (resetTimer) {
            resetTimer = false;
            lastFrameMillis = now;
        }
        // A gap over 4 seconds restarts the clock and runs onPause instead of a frame, leaving the
        // ring untouched.
        if (now - lastFrameMillis > 4000) {
            lastFrameMillis = now;
            onPause();
            return;
        }
        frameDelta = (int)(now - lastFrameMillis);
        lastFrameMillis = now;
        if (frameIndex == -1) {
            // Older entries are seeded 32 ms apart: the first tick reads its own entry and gets 0,
            // clamped up to 10, while a tick 20 ms later reads the entry 32 ms before the first
            // and gets (20 + 32) / 5 = 10.
            for (int i = 0; i < 5; i++) frameTimes[i] = lastFrameMillis - (i * 32);
            frameIndex = 0;
        }
        frameDelta = (int)(lastFrameMillis - frameTimes[frameIndex]) / 5;
        frameTimes[frameIndex++] = lastFrameMillis;
        if (frameIndex >= 5) frameIndex = 0;
        // Held within 10 to 100 ms; frameCost is 66 times the delta, 1320 for 20 ms.
        frameDelta = frameDelta < 10 ? 10 : frameDelta > 100 ? 100 : frameDelta;
        frameCost = frameDelta * 2 * 33;
        if (greenFrog.frozen) { frameDelta = 0; frameCost = 0; }

        // pipeline
        greenFrog.updateScreen();
        MusicPlayer.update();
        try { updateFrame(); } catch (Exception ex) { ex.printStackTrace(); }
    }

    // teardown

    public void requestQuit(boolean immediate) {
        try {
            GameEngine.quitRequested = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void shutdown() {
        try {
            instance.requestQuit(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        instance.exitApp();
        instance = null;
    }

    // utility

    public static final void collectGarbage() {
        System.gc();
    }

    /** Lets go of the images nothing holds any more. */
    public static final void flushImages() {
        collectGarbage();
    }

    /** Stops the music, so that the next track starts afresh. */
    public static final void resetAudio() {
        MusicPlayer.stop();
    }

    public static final String formatNumber(int value, int padLength, char padChar) {
        // A pad is added for each leading place where value / divisor is below 10, so 5 with
        // length 3 and '0' gives "005", 45 gives "045" and 123 gives "123".
        String result = "";
        int divisor = 1;
        for (int i = 1; i < padLength; i++) {
            if (value / divisor < 10) result += padChar;
            divisor *= 10;
        }
        // Zero has already gained padLength - 1 pads, so the pad character takes the place of the
        // last digit: length 3 and '0' give "000".
        if (value == 0) return result + padChar;
        return result + value;
    }
}
