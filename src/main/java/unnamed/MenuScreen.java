package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import main.PoppingManiaMIDlet;

/**
 * The online leaderboard client. {@link #start()} asks the server at the
 * Leaderboard-URL for its list on a thread of its own; called from the
 * submit screen (state 18) it first sends the entered name and score.
 *
 * <p>The server answers in text: "YES", then one "name,score" line per
 * entry, best first; any other answer is a message to show.</p>
 */
public class MenuScreen implements Runnable {

    /** The screen that started the request; 18 submits a score. */
    public static int screenState;
    /** True once the answer is in. */
    public boolean finished;
    /** The server's raw answer. */
    public Object data;
    GameContext context;

    public MenuScreen(GameContext context) {
        this.context = context;
    }

    public void start() {
        finished = false;
        data = null;
        // Cleared before the thread starts, so the screen never shows the previous request's
        // answer.
        Strings.answer = "";
        GameContext.requestState = 0;
        new Thread(this).start();
    }

    public void run() {
        String url = PoppingManiaMIDlet.leaderboardUrl;
        // Only a submit adds name and score. The query is joined with "&" when the URL already has
        // "?". For example, ".../top?g=1" becomes ".../top?g=1&name=Player+One&score=500".
        if (screenState == 18) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + "name=" + context.scoreBoard.name.replace(' ', '+') + "&score=" + context.scoreBoard.score;
        }
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            in = connection.openInputStream();
            StringBuffer answer = new StringBuffer();
            // Reads to the end of the stream. Each byte becomes one char.
            for (int c = in.read(); c != -1; c = in.read()) {
                answer.append((char) c);
            }
            in.close();
            connection.close();
            data = answer.toString();
            readAnswer(answer.toString());
        } catch (Exception e) {
            Strings.answer = MainGameCanvas.texts.get(9);
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception closeError) {
            }
        }
        // Set in every case. After a submit, the play screen moves to state 17 even when the
        // request failed.
        finished = true;
        if (screenState == 18) {
            GameContext.state = 17;
        }
    }

    private void readAnswer(String answer) {
        int end = answer.indexOf('\n');
        // The first line, trimmed, is the status. Anything other than YES leaves the table
        // unchanged and is shown as the message.
        Strings.answer = (end < 0 ? answer : answer.substring(0, end)).trim();
        if (!Strings.answer.equals("YES")) {
            return;
        }
        ScoreTable table = context.leaderboardScores;
        // The table is refilled from zero, and lines beyond its capacity are dropped.
        table.entryCount = 0;
        while (end >= 0 && table.entryCount < table.scores.length) {
            int start = end + 1;
            end = answer.indexOf('\n', start);
            String line = (end < 0 ? answer.substring(start) : answer.substring(start, end)).trim();
            // Splits at the last comma, so a name may contain commas: "Blue, Red,1200" gives name
            // "Blue, Red" and score 1200. A line with no comma, or a comma first, is skipped.
            int comma = line.lastIndexOf(',');
            if (comma > 0) {
                ScoreEntry entry = new ScoreEntry();
                entry.name = line.substring(0, comma);
                entry.score = Integer.parseInt(line.substring(comma + 1).trim());
                table.scores[table.entryCount++] = entry;
            }
        }
    }

    /** The progress screen shown while the request runs. */
    public void paint(Graphics g) {
        MainGameCanvas.instance.playScreen.drawLoadingProgress(g);
    }
}
