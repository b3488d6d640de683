/*
 * Walks the main menu by key presses: wrapping selection, scrolling help, the about text, the
 * sound toggle, reset of saved data, the exit and more-games questions, the play submenu with
 * challenge locked, and the soft key labels. Menus are checked as GameScreen.currentState values
 * and entries by their label ids, read through Game.entries and Game.selected.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.DOWN;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT_SOFT;
import static unnamed.Game.RIGHT_SOFT;
import static unnamed.Game.UP;
import static unnamed.Game.press;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import main.PoppingManiaMIDlet;

public class MenuTest {

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    @Test
    public void entriesWrapAroundAndHelpScrollsAndGoesBack() throws Exception {
        Game.start();
        // Up from the first entry wraps to the last, label 20, and Down wraps back to the first,
        // label 14.
        press(UP);
        assertEquals(20, Game.selected());
        press(DOWN);
        assertEquals(14, Game.selected());
        // Four more Downs and select open Help, state 2.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(2, GameScreen.currentState);
        GameView help = Game.canvas.gameView;
        // Help has more lines than rows, so it scrolls: each Down moves the top line on by one and
        // Up moves it back.
        assertTrue(help.lines.size() > help.rows);
        press(DOWN, DOWN);
        assertEquals(2, help.top);
        press(UP);
        assertEquals(1, help.top);
        // Back returns to the main menu with the Help entry, label 16, still selected.
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.currentState);
        assertEquals(16, Game.selected());
    }

    @Test
    public void aboutShowsTheTitleAndVersion() throws Exception {
        Game.start();
        // Up three times from the first entry reaches About, whose first two lines are the title
        // and the version.
        press(UP, UP, UP, FIRE);
        assertEquals(3, GameScreen.currentState);
        assertEquals("Popping Mania", Game.canvas.gameView.lines.elementAt(0));
        assertEquals("Version 1.0.0", Game.canvas.gameView.lines.elementAt(1));
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.currentState);
    }

    @Test
    public void soundEntrySwitchesSoundOffAndOn() throws Exception {
        Game.start();
        // Three Downs and select open the sound menu, state 1. Select turns sound off and relabels
        // the entry 11; the left soft key turns it on again, back to label 10.
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, GameScreen.currentState);
        assertArrayEquals(new int[] {10, 12}, Game.entries());
        press(FIRE);
        assertArrayEquals(new int[] {11, 12}, Game.entries());
        assertFalse(MainGameCanvas.soundEnabled);
        press(LEFT_SOFT);
        assertEquals(10, Game.selected());
        assertTrue(MainGameCanvas.soundEnabled);
    }

    @Test
    public void resetIsRefusedWithoutSavedDataAndErasesWhatIsSaved() throws Exception {
        Game.start();
        // With nothing saved, Down skips the struck-through reset entry and stays on label 10.
        press(DOWN, DOWN, DOWN, FIRE, DOWN);
        assertEquals("the struck-through reset entry can't be chosen", 10, Game.selected());

        // Level 3 and one score give something to reset, so after reopening the menu Down reaches
        // entry 12.
        GameContext.level = 3;
        Game.canvas.context.scoreBoard.addScore("ACE", 500, 0);
        press(RIGHT_SOFT, FIRE, DOWN);
        assertEquals(12, Game.selected());
        // Reset asks first, state 9; Back declines, and the saved level stays 3.
        press(FIRE);
        assertEquals(9, GameScreen.currentState);
        press(RIGHT_SOFT);
        assertEquals(1, GameScreen.currentState);
        assertEquals(3, GameContext.savedLevel);

        // Confirming with the left soft key sets the saved level to 1, clears the saved flag and
        // rewrites record 1.
        press(FIRE, LEFT_SOFT);
        assertEquals(1, GameScreen.currentState);
        assertEquals(1, GameContext.savedLevel);
        assertFalse(GameContext.saved);
        // Record 1 reads back as level, score, challenge stage (-1 while locked), a value skipped
        // here, the saved flag, then the first high score's name.
        Game.openSaved();
        assertEquals("saved level", 1, Draw.readInt());
        assertEquals("saved score", 0, Draw.readInt());
        assertEquals("challenge locked", -1, Draw.readInt());
        Draw.readInt();
        assertFalse("saved flag", Draw.readBoolean());
        assertEquals("first high score", "", Draw.readString());
    }

    @Test
    public void exitAsksThenNoReturnsAndYesEndsTheMidlet() throws Exception {
        Game.start();
        // Up once reaches Exit, state 4; Back returns to the menu, and Yes ends the MIDlet so that
        // its context is gone.
        press(UP, FIRE);
        assertEquals(4, GameScreen.currentState);
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.currentState);
        press(FIRE, LEFT_SOFT);
        assertNull(MIDletBridge.getMIDletContext(PoppingManiaMIDlet.instance));
    }

    @Test
    public void playOffersTheModesAndChallengeIsLockedAtFirst() throws Exception {
        Game.start();
        // Play lists the two modes, labels 94 and 95; Challenge on a fresh start shows the locked
        // notice, state 13.
        press(FIRE);
        assertEquals(7, GameScreen.currentState);
        assertArrayEquals(new int[] {94, 95}, Game.entries());
        press(DOWN, FIRE);
        assertEquals(13, GameScreen.currentState);
        press(RIGHT_SOFT);
        assertEquals(7, GameScreen.currentState);
        press(RIGHT_SOFT);

        // With a saved level of 3, Arcade asks whether to continue, state 10.
        GameContext.savedLevel = 3;
        press(FIRE, FIRE);
        assertEquals("a saved arcade game asks to continue", 10, GameScreen.currentState);
    }

    @Test
    public void moreGamesAsksThenHandsTheAddressToTheHostAndEnds() throws Exception {
        // Collects the emulator's messages as title plus text, so the handed-on address can be
        // found in them.
        final List<String> messages = java.util.Collections.synchronizedList(new ArrayList<String>());
        Message.addListener((level, title, text, throwable) -> messages.add(title + text));
        Game.start();
        press(DOWN, FIRE);
        assertEquals(11, GameScreen.currentState);
        press(RIGHT_SOFT);
        assertEquals(0, GameScreen.currentState);
        // Yes ends the MIDlet, and the address given to the host must appear in one of the
        // collected messages.
        press(FIRE, LEFT_SOFT);
        Game.await("the MIDlet to end", () -> MIDletBridge.getMIDletContext(PoppingManiaMIDlet.instance) == null);
        Game.await("the address to reach the host", () -> messages.toString().contains("http://localhost:8765/games"));
    }

    @Test
    public void softKeyLabelsAreDrawnInBothCorners() throws Exception {
        Game.start();
        press(DOWN, DOWN, DOWN, FIRE);
        // Paints the menu once onto a fresh 352 by 416 image, with the frame loop held.
        Image screen = Game.holdLoop();
        Game.menus().onPaint(screen.getGraphics());
        // Looks for any black pixel in the 62 by 26 blocks at the lower left and lower right.
        assertTrue("Select", blackPixels(screen, 0, 390) > 0);
        assertTrue("Back", blackPixels(screen, 290, 390) > 0);
    }

    /**
     * Reads a 62 by 26 block at (x, y) with a scan length of 62 and counts the pixels whose RGB is
     * 0, ignoring alpha. For x 290 and y 390, the block ends at 352 across and 416 down, the
     * image's edges.
     */
    private static int blackPixels(Image image, int x, int y) {
        int[] pixels = new int[62 * 26];
        image.getRGB(pixels, 0, 62, x, y, 62, 26);
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == 0) {
                count++;
            }
        }
        return count;
    }
}
