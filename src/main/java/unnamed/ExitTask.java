package unnamed;

import main.PoppingManiaMIDlet;

/**
 * Hands the "more games" address to the host, then ends the MIDlet.
 */
public class ExitTask implements Runnable {

    public ExitTask(GameScreen screen) {
    }

    public void run() {
        try {
            PoppingManiaMIDlet.instance.platformRequest(PoppingManiaMIDlet.moreGamesUrl);
        } catch (Throwable t) {
        }
        MainGameCanvas.destroy();
    }
}
