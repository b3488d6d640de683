/*
 * Measures and draws text, either with a bitmap glyph set or, when none is assigned, with the
 * platform's plain medium system font. Glyphs are found by a binary search on character code. The
 * first entries of the glyph array double as a header holding the line height, baseline, fallback
 * advance, a one-time conversion flag and a style value. The String entry points copy their
 * characters into one static buffer shared by every instance, then call the char-array methods
 * that do the work. drawChars turns the anchor into a top-left origin before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class FontRenderer
{
    /**
     * Shared by all instances and grown only when a longer string arrives. Every String-based call
     * and charWidth overwrite it, so its contents hold only until the next such call.
     */
    private static char[] textBuffer;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int scale = 1;
    /**
     * Null selects the system font path. When set, entries 0, 1, 2, 3 and 6 are read as header
     * values (height, baseline, fallback advance, conversion flag, style), and findGlyph needs the
     * array in ascending code order.
     */
    private Glyph[] glyphs;

    public boolean hasGlyphs()
    {
        if (glyphs != null)
        {
            return true;
        }
        return false;
    }

    public Glyph[] getGlyphs()
    {
        return glyphs;
    }

    /**
     * Stores the array even when it is null. The conversion below runs only while entry 3's metric
     * is 255 and then clears it, so assigning the same array again leaves it untouched.
     */
    public void setGlyphs(Glyph[] glyphs)
    {
        this.glyphs = glyphs;
        // On first use, turn the stored code deltas into char codes and move the offsets into place
        if ((this.glyphs != null) && (glyphs[3].metric == 255))
        {
            int k;
            glyphs[3].metric = 0;
            short s = 0;
            for (k = 0; k < glyphs.length; k++)
            {
                Glyph gl = glyphs[k];
                // Each glyph adds a 16-bit delta built from offsetX as the high byte and offsetY
                // as the low byte; e.g. deltas (0,65) then (0,1) give codes 65 and 66. s is a
                // short, so totals past 32767 wrap negative, and findGlyph's char cast reads them
                // back as 32768 and up.
                s += (gl.offsetX << 8) + (gl.offsetY & 0xFF);
                // The fields are reused in place: code and storedOffsetY held the real x and y
                // offsets until now, so these assignments must come after the line that reads
                // offsetX and offsetY.
                gl.offsetX = gl.code;
                gl.offsetY = gl.storedOffsetY;
                gl.code = s;
            }
        }
    }

    /**
     * Binary search over the whole array, header entries included, so it finds a glyph only when
     * codes ascend. Returns null when nothing matches or no glyph set is loaded.
     */
    public Glyph findGlyph(char c)
    {
        Glyph g = null;
        if (glyphs != null)
        {
            int low = 0;
            for (int high = glyphs.length - 1; low <= high; )
            {
                // + binds tighter than >>, so this is (low + high) / 2.
                int mid = low + high >> 1;
                char code = (char) glyphs[mid].code;
                if (code < c)
                {
                    low = mid + 1;
                }
                else if (code > c)
                {
                    high = mid - 1;
                }
                else
                {
                    return glyphs[mid];
                }
            }

        }
        return g;
    }

    public int getBaselinePosition()
    {
        int baseline = 0;
        if (glyphs != null)
        {
            // Header entry 1 holds the baseline for a glyph set; otherwise the system font
            // supplies it.
            baseline = glyphs[1].metric;
        }
        else if (font != null)
        {
            baseline = font.getBaselinePosition();
        }
        return baseline;
    }

    /**
     * True when the header style value (entry 6) is non-zero. drawChars then aligns by plain
     * advance sums instead of kernedWidth.
     */
    public boolean usesKerning()
    {
        if (getStyle() != 0)
        {
            return true;
        }
        return false;
    }

    private int getStyle()
    {
        short style = 0;
        if (glyphs != null)
        {
            style = glyphs[6].metric;
        }
        return style;
    }

    public int getHeight()
    {
        int height = 0;
        if (glyphs != null)
        {
            height = glyphs[0].metric;
        }
        else if (font != null)
        {
            height = font.getHeight();
        }
        return height;
    }

    /**
     * Goes through the shared buffer, so it overwrites whatever a previous String call left there.
     */
    public int charWidth(char c)
    {
        ensureBuffer(1);
        textBuffer[0] = c;
        return charsWidth(textBuffer, 0, 1);
    }

    public int stringWidth(String s)
    {
        return stringWidth(s, 0, s.length());
    }

    /**
     * offset indexes s, while the copy always lands at buffer index 0; getChars throws when the
     * range runs past the string.
     */
    public int stringWidth(String s, int offset, int length)
    {
        copyToBuffer(s, offset, length);
        return charsWidth(textBuffer, 0, length);
    }

    /**
     * With glyphs, sums each character's advance and uses header entry 2 for characters that have
     * no glyph; e.g. advances 5 and 6 give 11. Without glyphs it defers to the system font,
     * returning 0 for empty text or no font.
     */
    public int charsWidth(char[] chars, int offset, int length)
    {
        int width = 0;
        if (glyphs != null)
        {
            length += offset;
            for (; offset < length; offset++)
            {
                Glyph gl = findGlyph(chars[offset]);
                width += ((gl != null) ? gl.advance : glyphs[2].metric);
            }

        }
        else
        {
            if ((length == 0) || (font == null))
            {
                return width;
            }
            width = font.charsWidth(chars, offset, length);
        }
        return width;
    }

    /**
     * Returns the x offset of the glyph at index. Returns 0 when there is no glyph set, the index
     * is past the array, or the character has no glyph.
     */
    private int kerningAt(char[] chars, int index)
    {
        short kerning = 0;
        if ((glyphs != null) && (index < chars.length))
        {
            Glyph gl = findGlyph(chars[index]);
            if (gl != null)
            {
                kerning = gl.offsetX;
            }
        }
        return kerning;
    }

    /**
     * Measures to the right edge of the last found glyph instead of summing advances: that glyph's
     * start (the advances before it) plus its offsetX and width. E.g. an advance of 5 then a glyph
     * with offsetX 1 and width 4 gives 10, and a kerning of -2 adds 2 for 12. Trailing characters
     * without glyphs add to advance but not to width.
     */
    private int kernedWidth(char[] chars, int offset, int length, int kerning)
    {
        if (glyphs != null)
        {
            length += offset;
            int width = 0;
            int advance = 0;
            for (; offset < length; offset++)
            {
                Glyph gl = findGlyph(chars[offset]);
                if (gl != null)
                {
                    width = advance + (gl.offsetX + gl.width);
                    advance += gl.advance;
                    continue;
                }
                advance += glyphs[2].metric;
            }

            if (kerning < 0)
            {
                width -= kerning;
            }
            return width;
        }
        return charsWidth(chars, offset, length);
    }

    public int stringHeight(String s)
    {
        return stringHeight(s, 0, s.length());
    }

    public int stringHeight(String s, int offset, int length)
    {
        copyToBuffer(s, offset, length);
        return charsHeight(textBuffer, 0, length);
    }

    public int charsHeight(char[] chars, int offset, int length)
    {
        return maxGlyphHeight(chars, offset, length, 0);
    }

    /**
     * Finds the lowest glyph bottom edge (offsetY + height) and subtracts top, which charsHeight
     * passes as 0. Empty text, or text with no matching glyphs, yields 0 when a glyph set is
     * loaded; without one the font's line height is returned.
     */
    private int maxGlyphHeight(char[] chars, int offset, int length, int top)
    {
        int height = 0;
        if (glyphs != null)
        {
            int bottom = 0;
            for (int index = offset; index < offset + length; index++)
            {
                Glyph gl = findGlyph(chars[index]);
                if (gl != null)
                {
                    int h = gl.offsetY + gl.height;
                    if (bottom < h)
                    {
                        bottom = h;
                    }
                }
            }

            height = bottom - top;
        }
        else if (font != null)
        {
            height = font.getHeight();
        }
        return height;
    }

    public void drawString(Graphics g, String s, int offset, int length, int x, int y, int anchor)
    {
        copyToBuffer(s, offset, length);
        drawChars(g, textBuffer, 0, length, x, y, anchor);
    }

    /**
     * Same as the ranged overload, over the whole string.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        int length = s.length();
        copyToBuffer(s, 0, length);
        drawChars(g, textBuffer, 0, length, x, y, anchor);
    }

    /**
     * Converts the anchor to a top-left origin first: BASELINE moves y up by the baseline, BOTTOM
     * moves it up by the line height, and any other vertical anchor leaves y as given.
     */
    public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor)
    {
        if ((anchor & Graphics.BASELINE) != 0)
        {
            y -= getBaselinePosition();
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            y -= getHeight();
        }
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0)
        {
            int kerning = kerningAt(chars, offset);
            // Graphics.HCENTER is 1 and RIGHT leaves that bit clear, so the shift halves the width
            // for centring and keeps it whole for right alignment. E.g. a width of 40 at x 100
            // starts drawing at 80 when centred and at 60 when right-aligned.
            x -= (usesKerning() ? charsWidth(chars, offset, length) : kernedWidth(chars, offset, length, kerning)) >> (anchor & Graphics.HCENTER);
        }
        if (glyphs != null)
        {
            // Each glyph draws itself at the pen position and the pen then moves by its advance.
            // Characters without a glyph only move the pen by the header's fallback advance.
            for (length += offset; offset < length; offset++)
            {
                Glyph gl = findGlyph(chars[offset]);
                if (gl != null)
                {
                    gl.draw(g, x, y, 0);
                    x += gl.advance;
                }
                else
                {
                    x += glyphs[2].metric;
                }
            }

        }
        else
        {
            if ((length == 0) || (font == null))
            {
                return;
            }
            // Sets the font only when the Graphics holds a different one.
            if (g.getFont() != font)
            {
                g.setFont(font);
            }
            // Without glyph art the text is drawn in black
            g.setColor(0);
            // TOP|LEFT because x and y were already moved to the top-left corner above.
            g.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Only ever grows; a shorter request keeps the existing larger array.
     */
    private void ensureBuffer(int size)
    {
        if ((textBuffer == null) || (textBuffer.length < size))
        {
            textBuffer = new char[size];
        }
    }

    private void copyToBuffer(String s, int offset, int length)
    {
        ensureBuffer(length);
        s.getChars(offset, offset + length, textBuffer, 0);
    }
}
