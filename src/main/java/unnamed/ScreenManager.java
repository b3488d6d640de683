package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the registered game screens and drives the current one: it passes
 * on paint and key events and switches between screens.
 *
 * @see GameState
 */
public class ScreenManager {

    GameState[] states;
    int current = -1;
    boolean paused;

    /**
     * Makes room for {@code capacity} screens and shares {@code context}
     * with every screen.
     */
    public void attach(int capacity, GameContext context) {
        states = new GameState[capacity];
        GameState.sharedData = context;
        GameState.screenManager = this;
    }

    public void register(int index, GameState state, FrameConfig config) {
        states[index] = state;
        state.stateIndex = index;
        if (config != null) {
            state.timing.copyFrom(config);
        }
        state.onStart();
    }

    /**
     * Makes screen {@code index} the current one. With {@code reset} the
     * screen is entered afresh, otherwise it resumes.
     */
    public void activate(int index, boolean reset) {
        if (current >= 0) {
            states[current].active = false;
            states[current].onFocus(false);
        }
        states[index].lastIndex = current;
        current = index;
        states[index].counter = 0;
        states[index].active = true;
        states[index].onVisibility(!reset);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        states[current].onVisibility(true);
    }

    public int getIndex() {
        return current;
    }

    public void paint(Graphics g) {
        if (!paused && current >= 0) {
            GameState state = states[current];
            state.onPaint(g);
            state.paintOverlay(g);
            state.counter++;
        }
    }

    public void keyPressed(int key) {
        if (current >= 0) {
            states[current].onKeyDown(key);
        }
    }

    public void keyReleased(int key) {
        if (current >= 0) {
            states[current].onKeyUp(key);
        }
    }
}
