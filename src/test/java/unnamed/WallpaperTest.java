/*
 * Checks wallpaper unlocking and the wallpaper gallery. The test sets a colour at one sampled
 * pixel, (60, 100), and looks for it on screens painted onto offscreen images. One test unlocks a
 * wallpaper by playing through level 2. The other sets GameContext.unlockedWallpapers directly and
 * browses the gallery from the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static unnamed.Game.DOWN;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT;
import static unnamed.Game.RIGHT;
import static unnamed.Game.RIGHT_SOFT;
import static unnamed.Game.press;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class WallpaperTest {

    /**
     * The colour expected at the sampled pixel whenever wallpaper 1 is drawn.
     */
    private static final int WALLPAPER_ONE = 0xFFC0C0;

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    @Test
    public void clearingLevelTwoUnlocksAndShowsTheFirstWallpaperAndSavesTheCount() throws Exception {
        Game.start();
        Game.enterGame(0);
        Graphics g = Game.holdLoop().getGraphics();
        PlayScreen play = Game.play();
        Game.clearLevel(g);
        // Clearing level 1 unlocks nothing. Winning level 2 moves to state 9 and raises the count
        // to 1.
        assertEquals(0, GameContext.unlockedWallpapers);
        Game.winLevel(g);
        assertEquals("level 2 complete", 9, GameContext.state);
        assertEquals(1, GameContext.unlockedWallpapers);
        Game.openSaved();
        // The first three saved ints are skipped, the first two being the level and the total
        // score, as SaveTest reads them. The fourth holds the wallpaper count.
        Draw.readInt();
        Draw.readInt();
        Draw.readInt();
        assertEquals("saved count", 1, Draw.readInt());
        // Key 21 goes straight to the play screen. From state 9 it shows the new wallpaper in
        // state 23, and a second 21 moves on to the score summary in state 19.
        play.onKeyDown(21);
        assertEquals("the new wallpaper", 23, GameContext.state);
        // A 352 by 416 image acts as the screen, so painting state 23 must put the wallpaper
        // colour at the sampled pixel.
        Image screen = Image.createImage(352, 416);
        play.onPaint(screen.getGraphics());
        assertEquals(WALLPAPER_ONE, pixel(screen));
        play.onKeyDown(21);
        assertEquals("score summary", 19, GameContext.state);
    }

    @Test
    public void theGalleryShowsUnlockedWallpapersAndLocksTheOthers() throws Exception {
        Game.start();
        GameContext.unlockedWallpapers = 1;
        // Two DOWNs and FIRE open Wallpapers, the third main-menu entry, in state 12.
        press(DOWN, DOWN, FIRE);
        assertEquals(12, GameScreen.currentState);
        Image screen = Game.holdLoop();
        Game.menus().onPaint(screen.getGraphics());
        assertEquals("wallpaper 1 is drawn", WALLPAPER_ONE, pixel(screen));
        press(RIGHT);
        assertEquals(2, GameScreen.wallpaperIndex);
        Game.menus().onPaint(screen.getGraphics());
        assertNotEquals("wallpaper 2 is locked", WALLPAPER_ONE, pixel(screen));
        // From index 2, one LEFT reaches 1 and the next wraps round to 5.
        press(LEFT, LEFT);
        assertEquals(5, GameScreen.wallpaperIndex);
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.currentState);
    }

    /**
     * Reads the single pixel at x 60, y 100 and masks off the alpha byte so that it compares with
     * the 24-bit constant.
     */
    private static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 60, 100, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
