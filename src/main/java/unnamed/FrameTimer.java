package unnamed;

/**
 * Measures the time spent on the current frame.
 */
public class FrameTimer {

    private long start = System.currentTimeMillis();

    /** Marks the start of a frame. */
    public void tick() {
        start = System.currentTimeMillis();
    }

    /** Milliseconds since the last {@link #tick()}. */
    public int elapsed() {
        return (int) (System.currentTimeMillis() - start);
    }
}
