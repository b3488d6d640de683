package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 0, shown when loading ends: it turns sound on and hands on to the
 * menus.
 */
public class StartScreen extends GameState {

    protected void onPaint(Graphics graphics) {
        // Sound and its menu label are turned on before switching to screen 1.
        MainGameCanvas.soundEnabled = true;
        GameContext.soundLabel = 10;
        switchScreen(1, true);
    }
}
