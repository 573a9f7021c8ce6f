package ex;

/**
 * The pool game's thread: runs the engine's tick until a quit is requested. The tick runs holding
 * the engine's lock, which its pause wait needs.
 */
public final class GameLoop implements Runnable {
    private final GameEngine engine;

    public GameLoop(GameEngine engine) {
        this.engine = engine;
    }

    public void run() {
        // The lock is taken per tick and dropped before the yield, so other threads can get the
        // engine between ticks.
        while (!GameEngine.quitRequested) {
            synchronized (engine) {
                engine.tick();
            }
            Thread.yield();
        }
    }
}
