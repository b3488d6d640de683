/*
 * Holds the source corner and size of one rectangular region of a sprite image.
 */
package unnamed;

/**
 * A region of a sprite image.
 */
public class ClipRect {
    public int srcX;
    public int srcY;
    public int width;
    public int height;

    public ClipRect(int srcX, int srcY, int width, int height) {
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
    }
}
