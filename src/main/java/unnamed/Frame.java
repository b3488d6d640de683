/*
 * Plain data holder: a frame count, a width and height, and cells.
 */
package unnamed;

public class Frame {
    public int frameCount;
    public int width;
    public int height;
    public Cell[] cells;
}
