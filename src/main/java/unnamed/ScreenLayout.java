package unnamed;

/**
 * Positions on the play field of the 352x416 screen.
 */
public class ScreenLayout {
    /** Height at which balloons are released. */
    public static final int balloonStartY = 300;
    /** X of the thrower's line. */
    public static final int gaugeX = 21;
    /** Counters of darts left and balloons popped, in the top strip. */
    public static final int counterX = 300;
    public static final int shotsY = 2;
    public static final int poppedY = 20;
}
