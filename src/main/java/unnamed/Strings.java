package unnamed;

/**
 * The string table, one text per line of /res/strings.txt; line n holds
 * string id n.
 */
public class Strings {

    /** The online leaderboard's last answer: "YES", or a message. */
    public static String answer = "";

    private String[] texts;

    public Strings() {
        String all = "";
        try {
            all = new String(ImageLoader.read("/res/strings.txt"), "UTF-8");
        } catch (Exception e) {
        }
        int count = 1;
        for (int i = all.indexOf('\n'); i >= 0; i = all.indexOf('\n', i + 1)) {
            count++;
        }
        texts = new String[count];
        int start = 0;
        for (int id = 0; id < count; id++) {
            int end = all.indexOf('\n', start);
            texts[id] = end < 0 ? all.substring(start) : all.substring(start, end);
            start = end + 1;
        }
    }

    public String get(int id) {
        return id >= 0 && id < texts.length ? texts[id] : "";
    }
}
