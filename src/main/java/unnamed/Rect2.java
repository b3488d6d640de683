package unnamed;

/**
 * Simple holder for integer rectangle bounds.
 */
public class Rect2 {

    /**
     * The X coordinate of the rectangle.
     */
    public int x = 0;

    /**
     * The Y coordinate of the rectangle.
     */
    public int y = 0;

    public int width = 0;

    public int height = 0;

    /**
     * Construct a Rect2 initialized to all zeros.
     */
    public Rect2() {
        // All four fields are assigned in setBounds alone.
        reset();
    }

    /**
     * Reset all bounds to 0.
     */
    public void reset() {
        setBounds(0, 0, 0, 0);
    }


    /**
     * Set all bounds in one operation.
     *
     * @param _x    X coordinate
     * @param _y    Y coordinate
     * @param _w    width
     * @param _h    height
     */
    public void setBounds(int _x, int _y, int _w, int _h) {
        // The values are stored as given, with no check that width or height are positive.
        x = _x;
        y = _y;
        width = _w;
        height = _h;
    }
}
