package unnamed;

/**
 * One frame of a sprite group: its parts and the width they mirror around.
 */
public class Cell {
    /**
     * The count of the frame's parts held in rects.
     */
    public int rectCount;
    public int mirrorWidth;
    public int x;
    public int y;
    public int type;
    public Rect[] rects;
}
