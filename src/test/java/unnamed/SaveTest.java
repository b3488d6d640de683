/*
 * Checks that progress survives a restart of the MIDlet. clearLevelOneAndRestart starts with
 * startStored, clears arcade level 1, keeps the total score and restarts, and each test then takes
 * a different menu path. The saved record is read with Game.openSaved and then Draw.readInt calls,
 * and the first two ints hold the level and the total score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.DOWN;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT_SOFT;
import static unnamed.Game.RIGHT_SOFT;
import static unnamed.Game.press;

import org.junit.After;
import org.junit.Test;

public class SaveTest {

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    /** Clears arcade level 1, then restarts the MIDlet; answers the total saved. */
    private static int clearLevelOneAndRestart() throws Exception {
        Game.startStored();
        Game.enterGame(0);
        Game.clearLevel(Game.holdLoop().getGraphics());
        int total = GameContext.totalScore;
        // A positive total means that equality after the restart shows a restored score and not a
        // default zero.
        assertTrue(total > 0);
        Game.restart();
        return total;
    }

    @Test
    public void continueResumesTheSavedLevelAndScoreAfterARestart() throws Exception {
        int total = clearLevelOneAndRestart();
        press(FIRE, FIRE);
        assertEquals("continue?", 10, GameScreen.currentState);
        // The level resumes at 2, one past the level that was cleared.
        Game.enterGame(-1);
        assertEquals(2, GameContext.level);
        assertEquals(total, GameContext.totalScore);
    }

    @Test
    public void decliningToContinueStartsANewGameAndSavesIt() throws Exception {
        clearLevelOneAndRestart();
        // RIGHT_SOFT at the continue prompt declines, and the record then holds level 1 and score
        // 0, so the new game was saved.
        press(FIRE, FIRE, RIGHT_SOFT);
        Game.await("the title", () -> GameContext.state == 14);
        assertEquals(1, GameContext.level);
        assertEquals(0, GameContext.totalScore);
        Game.openSaved();
        assertEquals(1, Draw.readInt());
        assertEquals(0, Draw.readInt());
    }

    @Test
    public void resetAfterARestartEmptiesTheRecord() throws Exception {
        clearLevelOneAndRestart();
        // Three DOWNs reach Options, the fourth main-menu entry in StartTest, and one more DOWN
        // selects 12, the reset item.
        press(DOWN, DOWN, DOWN, FIRE, DOWN);
        assertEquals("reset is offered for the saved game", 12, Game.selected());
        press(FIRE, LEFT_SOFT);
        // After the reset and a second restart, FIRE FIRE leads straight to a new game's title,
        // with no continue prompt.
        Game.restart();
        press(FIRE, FIRE);
        Game.await("a new game's title", () -> GameContext.state == 14);
        assertEquals(1, GameContext.level);
        assertEquals(0, GameContext.totalScore);
    }
}
