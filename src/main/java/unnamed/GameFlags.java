package unnamed;

/**
 * Settings of the frame loop.
 */
public class GameFlags {

    /** Frame loop period in milliseconds. */
    public static long frameInterval = 70L;

    /** Whether the frame loop repaints the canvas. */
    public static boolean repaintEnabled = true;

    /** Set once the play screen exists. */
    public static boolean inGame;
}
