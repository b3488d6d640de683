package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One character of a bitmap font. The {@code metric} of the first glyphs
 * of a set holds the set's header: 0 height, 1 baseline, 2 advance of a
 * missing char, 3 255 while the set is still encoded, 6 style.
 */
public class Glyph {
    public short metric;
    public short offsetX;
    public short offsetY;
    public short code;
    public short storedOffsetY;
    public short advance;
    public short width;
    public short height;
    Image image;
    short srcX;
    short srcY;

    public void draw(Graphics g, int x, int y, int transform) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
    }
}
