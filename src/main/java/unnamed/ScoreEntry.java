/*
 * Holds one leaderboard name and score; clear restores both initial values.
 */
package unnamed;

public class ScoreEntry {
    public String name = "";
    public int score;

    public void clear() {
        name = "";
        score = 0;
    }
}
