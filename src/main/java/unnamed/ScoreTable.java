package unnamed;

/**
 * The online leaderboard as the server last returned it.
 */
public class ScoreTable {
    public ScoreEntry[] scores = new ScoreEntry[10];
    public int entryCount;
}
