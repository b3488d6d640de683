package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text panel of a few rows that scrolls up and down through its text.
 */
public class GameView extends TextBox {

    int rows;
    int top;

    public GameView(MainGameCanvas canvas) {
        super(canvas);
    }

    public void setText(String text, int rows) {
        // Wraps to seven eighths of the screen width, so 176 px gives 154. Scrolling restarts at
        // the first line.
        wrap(canvas.font, text, GameContext.width - (GameContext.width >> 3));
        this.rows = rows;
        top = 0;
    }

    public void scroll(boolean up) {
        if (up && top > 0) {
            top--;
        } else if (!up && top + rows < lines.size()) {
            top++;
        }
    }

    /** Draws the visible rows from {@code y} down, centred. */
    public void drawPanel(Graphics g, int y, boolean centred) {
        draw(g, GameContext.width >> 4, y, Graphics.HCENTER | Graphics.TOP, top, rows);
    }
}
