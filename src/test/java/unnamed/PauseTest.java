/*
 * Drives the game with key presses and checks static fields on GameContext, PlayScreen, GameScreen
 * and MainGameCanvas to test three pause paths: the pause menu opened from play, its sound, help
 * and quit items, and pausing the MIDlet or hiding the canvas. Each test starts a game with
 * Game.start, enterGame(0) and startLevel, and the @After method calls Game.stop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.DOWN;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT_SOFT;
import static unnamed.Game.RIGHT_SOFT;
import static unnamed.Game.press;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import main.PoppingManiaMIDlet;

public class PauseTest {

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    @Test
    public void resumingAfterAPauseKeepsTheLevelScoreAndDarts() throws Exception {
        Game.start();
        Game.enterGame(0);
        Game.startLevel();
        press(FIRE);
        press(LEFT_SOFT);
        // A FIRE and then LEFT_SOFT during play gives state 1, which the assertion message names
        // as the pause menu.
        assertEquals("pause menu", 1, GameContext.state);
        PlayScreen play = Game.play();
        // These values are captured while paused so that they can be compared after resuming. The
        // test fixes the dart count at 17 at this point.
        int darts = play.shotsLeft;
        int score = play.score;
        int popped = play.poppedCount;
        // A frame runs while paused, so the later checks also show that a paused frame leaves the
        // darts, score and popped count unchanged.
        Game.frame();
        press(FIRE);
        assertEquals(3, GameContext.state);
        assertEquals(1, GameContext.level);
        assertEquals(17, darts);
        assertEquals(darts, play.shotsLeft);
        assertEquals(score, play.score);
        assertEquals(popped, play.poppedCount);
    }

    @Test
    public void pauseMenuSwitchesSoundShowsHelpAndQuitsToTheMainMenu() throws Exception {
        Game.start();
        Game.enterGame(0);
        Game.startLevel();
        // LEFT_SOFT opens the pause menu, DOWN moves to the second item, and FIRE turns sound off,
        // which also switches the label to 11.
        press(LEFT_SOFT, DOWN, FIRE);
        assertFalse(MainGameCanvas.soundEnabled);
        assertEquals(11, GameContext.soundLabel);
        press(DOWN, FIRE);
        assertEquals("help", 2, PlayScreen.currentScreen);
        press(RIGHT_SOFT);
        assertEquals(0, PlayScreen.currentScreen);
        // The next item down asks for confirmation on screen 3, and RIGHT_SOFT backs out of it to
        // screen 0.
        press(DOWN, FIRE);
        assertEquals("quit?", 3, PlayScreen.currentScreen);
        press(RIGHT_SOFT);
        assertEquals(0, PlayScreen.currentScreen);
        // FIRE on the still-selected quit item and then LEFT_SOFT confirm, which ends on screen 1
        // in state 0, the values StartTest expects for the main menu.
        press(FIRE, LEFT_SOFT);
        assertEquals(1, Game.screen());
        assertEquals(0, GameScreen.currentState);
    }

    @Test
    public void hidingDuringPlayComesBackInThePauseMenuAndOnMenusInThePausedScreen() throws Exception {
        Game.start();
        Game.enterGame(0);
        Game.startLevel();
        // MicroEmulator's bridge gives access to the MIDlet host, so pauseApp and startApp are
        // called from outside the game.
        MIDletAccess host = MIDletBridge.getMIDletAccess(PoppingManiaMIDlet.instance);
        host.pauseApp();
        Game.await("the screens to pause", () -> Game.canvas.screenManager.paused);
        assertFalse("play has its own pause menu", MainGameCanvas.paused);
        host.startApp();
        Game.await("the pause menu", () -> GameContext.state == 1 && !Game.canvas.screenManager.paused);

        // Three DOWNs and FIRE reach quit, and LEFT_SOFT confirms it, which returns to the main
        // menu.
        press(DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        assertEquals(1, Game.screen());
        Game.canvas.hideNotify();
        Game.await("the paused screen", () -> MainGameCanvas.paused);
        // After showNotify and a full frame the flag is still set, so only a key press ends this
        // pause.
        Game.canvas.showNotify();
        Game.frame();
        assertTrue(MainGameCanvas.paused);
        press(DOWN);
        assertFalse(MainGameCanvas.paused);
        assertFalse(Game.canvas.screenManager.paused);
        assertEquals(0, GameScreen.currentState);
        // DOWN clears the pause without moving the selection, which stays on 14, the first
        // main-menu entry listed in StartTest.
        assertEquals("the key only ends the pause", 14, Game.selected());
    }
}
