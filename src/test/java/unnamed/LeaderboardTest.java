/*
 * Tests the online leaderboard against a score server run as a separate Java process on a free
 * local port. A submitted score must show up ranked between two seeded scores, and the list must
 * be fetched again from the scores menu. With nothing listening, the error answer is shown and the
 * list stays empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.DOWN;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT_SOFT;
import static unnamed.Game.RIGHT_SOFT;
import static unnamed.Game.UP;
import static unnamed.Game.press;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

public class LeaderboardTest {

    private Process server;

    @After
    public void stop() throws Exception {
        Game.stop();
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket so the server process
     * can take it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The leaderboard list as "name score" lines. */
    private static String list() {
        ScoreTable table = Game.canvas.context.leaderboardScores;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < table.entryCount; i++) {
            list.append(table.scores[i].name).append(' ').append(table.scores[i].score).append('\n');
        }
        return list.toString();
    }

    /** From the main menu: High Scores, Leaderboard, and the answer. */
    private static void openLeaderboard() throws Exception {
        // Up twice from the first entry wraps round to High Scores, state 8; Down and select open
        // the leaderboard, state 6.
        press(UP, UP, FIRE);
        assertEquals("scores menu", 8, GameScreen.currentState);
        press(DOWN, FIRE);
        assertEquals(6, GameScreen.currentState);
        Game.await("the answer", () -> Game.menus().leaderboard.finished);
    }

    @Test
    public void aSubmittedScoreAppearsInTheListInItsPlace() throws Exception {
        int port = freePort();
        String address = "http://localhost:" + port + "/scores";
        // Runs the stub server from source with the running JDK's java launcher; reading one line
        // of its output waits until it has printed something.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/LeaderboardServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Seeds a top score and a bottom score with plain requests, so the game's submission has
        // to land between them.
        new URL(address + "?name=TOP&score=1000000").openStream().close();
        new URL(address + "?name=LAST&score=1").openStream().close();

        Game.start("Leaderboard-URL: " + address);
        Game.enterGame(0);
        Game.reachNameEntry();
        int score = Game.canvas.context.scoreBoard.score;
        // Types AD by multi-tap, 2 then 3, and confirms; state 16 asks whether to submit.
        press('2', '3', FIRE);
        assertEquals("submit?", 16, GameContext.state);
        // Yes submits; state 17 shows the list the server sent back, and Strings.answer holds YES.
        press(LEFT_SOFT);
        Game.await("the submitted list", () -> GameContext.state == 17);
        assertEquals("YES", Strings.answer);
        String expected = "TOP 1000000\nAD " + score + "\nLAST 1\n";
        assertEquals(expected, list());

        press(RIGHT_SOFT);
        assertEquals(1, Game.screen());
        // Empties the list held in memory, so the next check shows that it was fetched again.
        Game.canvas.context.leaderboardScores.entryCount = 0;
        openLeaderboard();
        assertEquals(expected, list());
        press(RIGHT_SOFT);
        assertEquals(8, GameScreen.currentState);
    }

    @Test
    public void withoutTheServerTheErrorIsShown() throws Exception {
        // Points at a free port with no server behind it.
        Game.start("Leaderboard-URL: http://localhost:" + freePort() + "/scores");
        openLeaderboard();
        assertEquals("Cannot reach the leaderboard", Strings.answer);
        assertEquals(0, Game.canvas.context.leaderboardScores.entryCount);
    }
}
