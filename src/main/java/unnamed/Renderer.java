package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a region of an image with a Sprite transform; anchor 0 is top left.
 */
public class Renderer {

    public void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform, int anchor) {
        // Anchor 0 is passed on as TOP | LEFT. Any other anchor goes through unchanged.
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
