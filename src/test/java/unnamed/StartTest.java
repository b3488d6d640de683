/*
 * Checks the state just after Game.start: loading has finished at step 25, screen 1 is shown in
 * state 0, and the eight main-menu entry ids appear in the order named by the comment.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

public class StartTest {

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    @Test
    public void loadsThenShowsTheMainMenuWithItsItems() throws Exception {
        Game.start();
        assertFalse(Game.canvas.loading);
        assertEquals(25, GameContext.loadStep);
        assertEquals(1, Game.screen());
        assertEquals(0, GameScreen.currentState);
        // Play, GET MORE GAMES, Wallpapers, Options, Help, About, High Scores, Exit
        assertArrayEquals(new int[] {14, 117, 24, 15, 16, 17, 18, 20}, Game.entries());
    }
}
