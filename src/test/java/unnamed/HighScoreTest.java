/*
 * Tests the local high score table. A name is typed on the keypad by multi-tap and saved with the
 * score, an empty name is refused, and the table keeps the ten best in order and reads them back
 * after a restart. The table is read by reflection on the board's private entries field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.CLEAR;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT_SOFT;
import static unnamed.Game.press;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

public class HighScoreTest {

    /**
     * A setting line added to the JAD so the game runs with the leaderboard off.
     */
    private static final String NO_LEADERBOARD = "Leaderboard-Enabled: false";

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    /** The local score table, as "name score" lines, best first. */
    private static String table() throws Exception {
        Field field = HighScoreScreen.class.getDeclaredField("entries");
        field.setAccessible(true);
        StringBuilder table = new StringBuilder();
        // Row 0 of the entries array is the table read here; null slots are skipped.
        for (ScoreEntry entry : ((ScoreEntry[][]) field.get(Game.canvas.context.scoreBoard))[0]) {
            if (entry != null) {
                table.append(entry.name).append(' ').append(entry.score).append('\n');
            }
        }
        return table.toString();
    }

    @Test
    public void aNameTypedByMultiTapIsAddedWithTheScoreAndAnEmptyNameIsRefused() throws Exception {
        Game.start(NO_LEADERBOARD);
        Game.enterGame(0);
        Game.reachNameEntry();
        HighScoreScreen board = Game.canvas.context.scoreBoard;
        int score = board.score;
        assertTrue(score > 0);

        press(LEFT_SOFT);
        assertEquals("an empty name is refused", 15, GameContext.state);
        assertEquals("", table());

        // Two presses of 2 within a frame cycle to B; after a 900 ms pause the next 2 starts a new
        // letter, so 2, 666 and 3 add A, O and D.
        press('2', '2');
        assertEquals("B", board.name);
        Thread.sleep(900);
        press('2', '6', '6', '6', '3');
        assertEquals("BAOD", board.name);
        // Clear is held across a frame between press and release, and still only one letter goes.
        Game.canvas.keyPressed(CLEAR);
        Game.frame();
        Game.canvas.keyReleased(CLEAR);
        Game.frame();
        assertEquals("one press of Clear held over a frame deletes one letter", "BAO", board.name);
        // 8 gives T, 9999 cycles on to Z, and the 4 adds nothing since five letters is the most.
        press('8', '9', '9', '9', '9', '4');
        assertEquals("at most five letters", "BAOTZ", board.name);
        // The star key also deletes the last letter.
        press('*');
        assertEquals("BAOT", board.name);
        press(FIRE);
        Game.await("the score table", () -> Game.screen() == 1 && GameScreen.currentState == 5);
        assertEquals("BAOT " + score + "\n", table());
    }

    @Test
    public void theTableKeepsTheTenBestInOrderAndSurvivesARestart() throws Exception {
        Game.startStored();
        HighScoreScreen board = Game.canvas.context.scoreBoard;
        // After ten scores fill the table, NEW at 550 goes between 600 and 500 and pushes P1 out,
        // while LOW at 50 falls below all ten and is dropped.
        board.startEntry(0);
        for (int i = 1; i <= 10; i++) {
            board.addScore("P" + i, i * 100, 0);
        }
        board.addScore("NEW", 550, 0);
        board.addScore("LOW", 50, 0);
        String best = "P10 1000\nP9 900\nP8 800\nP7 700\nP6 600\nNEW 550\nP5 500\nP4 400\nP3 300\nP2 200\n";
        assertEquals(best, table());
        Game.restart();
        assertEquals(best, table());
    }
}
