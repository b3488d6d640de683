package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainGameCanvas;

/**
 * The MIDlet that starts Popping Mania.
 *
 * <p>On the first {@link #startApp()} it reads its settings from the JAD
 * properties, creates the {@link MainGameCanvas}, shows it and starts its
 * frame loop. A missing property turns its feature off. Pausing the MIDlet
 * hides the canvas; starting it again shows it and turns sound back on.</p>
 */
public class PoppingManiaMIDlet extends MIDlet {

    public static PoppingManiaMIDlet instance;
    /** MIDlet-Name, shown on the about page. */
    public static String appTitle;
    /** "More games" entry: Upsell-Enabled, Upsell-Label, Upsell-URL, Upsell-Blink. */
    public static boolean moreGamesEnabled;
    public static String moreGamesLabel;
    public static String moreGamesUrl;
    public static boolean blinkEnabled;
    /** Unlockable wallpapers: Wallpapers-Enabled. */
    public static boolean wallpapersEnabled;
    /** Online leaderboard: Leaderboard-Enabled ("true") and Leaderboard-URL. */
    public static String leaderboardEnabled;
    public static String leaderboardUrl;
    /** Game variant codes; Variant selects one, which picks the title image. */
    public static int[] variants = {100, 101, 102, 103, 104, 105};
    public static int variantIndex;

    private MainGameCanvas canvas;

    public PoppingManiaMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // On a restart the canvas already exists, so the JAD settings are not read again. Only the
        // show (2) and resume (5) events are queued, in that order.
        if (canvas != null) {
            canvas.sendEvent(2);
            canvas.sendEvent(5);
            return;
        }
        appTitle = setting("MIDlet-Name", "");
        moreGamesEnabled = setting("Upsell-Enabled", "").equals("true");
        moreGamesLabel = setting("Upsell-Label", "");
        moreGamesUrl = setting("Upsell-URL", "");
        blinkEnabled = setting("Upsell-Blink", "").equals("true");
        wallpapersEnabled = setting("Wallpapers-Enabled", "").equals("true");
        // This stays a string, not a boolean. It is "false" when the property is absent.
        leaderboardEnabled = setting("Leaderboard-Enabled", "false");
        // There is no default here, so the value stays null when the JAD has no Leaderboard-URL.
        leaderboardUrl = getAppProperty("Leaderboard-URL");
        // If Variant is missing or matches no code, the index stays 0, which is code 100. The
        // match compares strings, so "101" selects index 1.
        variantIndex = 0;
        for (int i = 0; i < variants.length; i++) {
            if (setting("Variant", "").equals(String.valueOf(variants[i]))) {
                variantIndex = i;
            }
        }
        canvas = new MainGameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    /**
     * Returns the named JAD property, or missing when it is absent.
     */
    private String setting(String name, String missing) {
        String value = getAppProperty(name);
        return value != null ? value : missing;
    }

    protected void pauseApp() {
        if (canvas != null) {
            canvas.sendEvent(1);
        }
    }

    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
        // This runs even when startApp never created a canvas.
        notifyDestroyed();
    }
}
