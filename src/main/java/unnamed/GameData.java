package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Values that the menus share with the screens, and the soft-key labels.
 *
 * @see GameContext
 */
public class GameData {

    /** Screen size. */
    public static short width;
    public static short height;
    /** Height of a text line. */
    public static int lineHeight;
    /** Sub-state of the play screen. */
    public static int state;
    /** True while saved progress exists. */
    public static boolean saved;
    /** Number of wallpapers unlocked, 0 to 5. */
    public static int unlockedWallpapers;
    /** Arrows of the wallpaper gallery. */
    public static Image arrowLeft;
    public static Image arrowRight;
    /** The wallpaper that {@link GameContext#selectWallpaper(int)} loaded, with its strip and logo. */
    public static Image wallpaper;
    public static Image wallpaperStrip;
    public static Image wallpaperLogo;
    /** Menu selection to restore when the menus are shown again. */
    public static int menuSelection;

    /**
     * Draws the labels of the left and right soft keys, given as string ids
     * (-1 for none), in the bottom corners.
     */
    public void drawCommands(int leftId, int rightId, Graphics g, boolean overField) {
        // Uses the canvas's single font and switches it to the default style. That style stays set
        // for later drawing.
        FontRenderer font = MainGameCanvas.instance.font;
        font.setGlyphs(MainGameCanvas.styleDefault);
        if (leftId != -1) {
            // Each label is anchored by its bottom edge, 2 px in from its corner.
            font.drawString(g, MainGameCanvas.texts.get(leftId), 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightId != -1) {
            font.drawString(g, MainGameCanvas.texts.get(rightId), width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
