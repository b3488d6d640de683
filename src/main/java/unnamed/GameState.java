package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for the game screens managed by the {@link ScreenManager}.
 * Subclasses override the key, visibility and paint callbacks; the default
 * implementations do nothing.
 *
 * @see ScreenManager
 */
public class GameState {

    // Timing configuration of this screen
    protected FrameConfig timing;

    /**
     * The {@link ScreenManager} that screens forward flag changes to.
     */
    static ScreenManager screenManager;

    /** Object shared between screens. */
    public static Object sharedData;
    int stateIndex = 0;
    int lastIndex = -1;
       boolean active = true;
    int counter = 0;
    /**
     * Returns the shared data object.
     */
    protected Object getSharedData() {
        return sharedData;
    }
    /**
     * Each screen gets its own FrameConfig with default values.
     */
    public GameState() {
        timing = new FrameConfig();
    }
    /**
     * Frees screen-specific resources. Default implementation is a no-op.
     */
    public void destroy() {
    }


    protected void onStart() {
    }

    /**
     * Handles a key-press event for this screen.
     */
    protected void onKeyDown(int key) {
    }

    /**
     * Handles a key-release event for this screen.
     */
    protected void onKeyUp(int key) {
    }

    protected void onFocus(boolean hasFocus) {
    }


    protected void onVisibility(boolean resumed) {
    }

    protected void onPaint(Graphics graphics) {
    }

    protected void paintOverlay(Graphics graphics) {
    }

        /**
         * Does nothing until the static screenManager has been set; after that it passes both
         * arguments to activate unchanged.
         */
        public void switchScreen(int index, boolean reset) {
        if (screenManager != null) {
            screenManager.activate(index, reset);
        }
    }

}
