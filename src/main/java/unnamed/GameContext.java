package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The game's state, shared by all screens: the statics below and, per
 * canvas, the score board and the online leaderboard.
 */
public class GameContext extends GameData {

    /** Game mode: 0 arcade, 1 challenge. */
    public static int mode;
    /** Arcade level being played, and the level saved. */
    public static int level = 1;
    public static int savedLevel = 1;
    /** Challenge stage, played and saved; -1 while challenge is locked. */
    public static int stage = -1;
    /** Running total, saved total, total when the level began, last level's score. */
    public static int totalScore;
    public static int score;
    public static int previousScore;
    public static int levelScore;
    public static boolean allUnlocked;
    /** Row of the local score table. */
    public static int selectedIndex;
    /** Sound menu label: 10 when sound is on, 11 when off. */
    public static int soundLabel = 11;
    /** Soft-key band at the bottom, and the gap below a title. */
    public static int margin;
    public static int padding;
    public static byte baseFontHeight;
    public static byte textFontHeight;
    public static boolean alternateLayout;
    public static boolean textMode;
    /** True while the play screen loads its images. */
    public static boolean loading;
    public static int loadStep;
    /** Key held down, or -1. */
    public static int heldKey = -1;
    public static Image softKeyImage;
    public static Renderer spriteRenderer = new Renderer();
    public static FrameTimer frameTimer = new FrameTimer();
    public static int tickCount;
    public static int screenTimer;
    public static int gamePhase;
    public static int targetScreen;
    public static int round;
    public static int requestState;
    public static boolean resetMenu;
    public static boolean showNotice;

    public boolean keyHeld;
    public MainGameCanvas canvas;
    public HighScoreScreen scoreBoard;
    public ScoreTable leaderboardScores;

    /** Creates the score board, which reads the saved progress. */
    public GameContext() {
        // MainGameCanvas.instance must be set before a GameContext is built.
        canvas = MainGameCanvas.instance;
        leaderboardScores = new ScoreTable();
        // Created last, after canvas and leaderboardScores are set, because it receives this
        // context.
        scoreBoard = new HighScoreScreen(canvas, this);
    }

    /** Sets the layout metrics from the font heights. */
    public void initLayout() {
        // Uses the taller font, plus 4 px for margin and padding. With fonts of 12 and 14,
        // lineHeight is 14 and both margin and padding are 18.
        lineHeight = Math.max(baseFontHeight, textFontHeight);
        margin = lineHeight + 4;
        padding = lineHeight + 4;
        // The soft-key image is fetched again on every call.
        softKeyImage = ImageLoader.getImage(12290);
    }

    /** Loads wallpaper {@code n} (1 to 5) with its strip and logo. */
    public static void selectWallpaper(int n) {
        // Wallpaper n is image 22529 + n, so wallpapers 1 to 5 are 22530 to 22534. The strip
        // (22535) and logo (22536) are the same for all wallpapers.
        wallpaper = ImageLoader.getImage(22529 + n);
        wallpaperStrip = ImageLoader.getImage(22535);
        wallpaperLogo = ImageLoader.getImage(22536);
    }
}
