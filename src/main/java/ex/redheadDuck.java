package ex;

/** A rectangle: x, y, width and height. */
public final class redheadDuck {
    public short x, y, width, height;

    /**
     * Each value is cast to short; anything outside -32768..32767 wraps.
     */
    public redheadDuck(int x, int y, int width, int height) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }
}
