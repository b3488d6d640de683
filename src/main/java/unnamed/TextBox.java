package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text wrapped to a width, drawn line by line.
 */
public class TextBox {

    MainGameCanvas canvas;
    FontRenderer font;
    Vector lines = new Vector();
    int width;

    public TextBox(MainGameCanvas canvas) {
        this.canvas = canvas;
    }

    /** Breaks {@code text} into lines at spaces and newlines to fit {@code width}. */
    public void wrap(FontRenderer font, String text, int width) {
        this.font = font;
        this.width = width;
        lines.removeAllElements();
        int start = 0;
        while (start <= text.length()) {
            int newline = text.indexOf('\n', start);
            int end = newline < 0 ? text.length() : newline;
            int fit = end;
            while (font.stringWidth(text.substring(start, fit)) > width && text.lastIndexOf(' ', fit - 1) > start) {
                fit = text.lastIndexOf(' ', fit - 1);
            }
            lines.addElement(text.substring(start, fit));
            start = fit + 1;
        }
    }

    public int getHeight() {
        return lines.size() * font.getHeight();
    }

    /**
     * Draws the lines below each other, each with {@code anchor} at the
     * middle of the wrap width that starts at {@code x}.
     */
    public void draw(Graphics g, int x, int y, int anchor) {
        draw(g, x, y, anchor, 0, lines.size());
    }

    void draw(Graphics g, int x, int y, int anchor, int first, int count) {
        for (int i = first; i < first + count && i < lines.size(); i++) {
            font.drawString(g, (String) lines.elementAt(i), x + (width >> 1), y + (i - first) * font.getHeight(), anchor);
        }
    }
}
