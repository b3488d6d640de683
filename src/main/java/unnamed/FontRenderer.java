package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class FontRenderer
{
    private static char[] textBuffer;

    private Font font = Font.getFont(0, 0, 0);
    private int scale = 1;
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
                s += (gl.offsetX << 8) + (gl.offsetY & 0xFF);
                gl.offsetX = gl.code;
                gl.offsetY = gl.storedOffsetY;
                gl.code = s;
            }
        }
    }

    public Glyph findGlyph(char c)
    {
        Glyph g = null;
        if (glyphs != null)
        {
            int i = 0;
            for (int j = glyphs.length - 1; i <= j; )
            {
                int k = i + j >> 1;
                char c1 = (char) glyphs[k].code;
                if (c1 < c)
                {
                    i = k + 1;
                }
                else if (c1 > c)
                {
                    j = k - 1;
                }
                else
                {
                    return glyphs[k];
                }
            }

        }
        return g;
    }

    public int getBaselinePosition()
    {
        int i = 0;
        if (glyphs != null)
        {
            i = glyphs[1].metric;
        }
        else if (font != null)
        {
            i = font.getBaselinePosition();
        }
        return i;
    }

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
        int i = 0;
        if (glyphs != null)
        {
            i = glyphs[0].metric;
        }
        else if (font != null)
        {
            i = font.getHeight();
        }
        return i;
    }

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

    public int stringWidth(String s, int i, int j)
    {
        copyToBuffer(s, i, j);
        return charsWidth(textBuffer, 0, j);
    }

    public int charsWidth(char[] ac, int i, int j)
    {
        int k = 0;
        if (glyphs != null)
        {
            j += i;
            for (; i < j; i++)
            {
                Glyph gl = findGlyph(ac[i]);
                k += ((gl != null) ? gl.advance : glyphs[2].metric);
            }

        }
        else
        {
            if ((j == 0) || (font == null))
            {
                return k;
            }
            k = font.charsWidth(ac, i, j);
        }
        return k;
    }

    private int kerningAt(char[] ac, int i)
    {
        short kerning = 0;
        if ((glyphs != null) && (i < ac.length))
        {
            Glyph gl = findGlyph(ac[i]);
            if (gl != null)
            {
                kerning = gl.offsetX;
            }
        }
        return kerning;
    }

    private int kernedWidth(char[] ac, int i, int j, int k)
    {
        if (glyphs != null)
        {
            j += i;
            int l = 0;
            int i1 = 0;
            for (; i < j; i++)
            {
                Glyph gl = findGlyph(ac[i]);
                if (gl != null)
                {
                    l = i1 + (gl.offsetX + gl.width);
                    i1 += gl.advance;
                    continue;
                }
                i1 += glyphs[2].metric;
            }

            if (k < 0)
            {
                l -= k;
            }
            return l;
        }
        return charsWidth(ac, i, j);
    }

    public int stringHeight(String s)
    {
        return stringHeight(s, 0, s.length());
    }

    public int stringHeight(String s, int i, int j)
    {
        copyToBuffer(s, i, j);
        return charsHeight(textBuffer, 0, j);
    }

    public int charsHeight(char[] ac, int i, int j)
    {
        return maxGlyphHeight(ac, i, j, 0);
    }

    private int maxGlyphHeight(char[] ac, int i, int j, int k)
    {
        int l = 0;
        if (glyphs != null)
        {
            int i1 = 0;
            for (int m = i; m < i + j; m++)
            {
                Glyph gl = findGlyph(ac[m]);
                if (gl != null)
                {
                    int h = gl.offsetY + gl.height;
                    if (i1 < h)
                    {
                        i1 = h;
                    }
                }
            }

            l = i1 - k;
        }
        else if (font != null)
        {
            l = font.getHeight();
        }
        return l;
    }

    public void drawString(Graphics g, String s, int i, int j, int k, int l, int i1)
    {
        copyToBuffer(s, i, j);
        drawChars(g, textBuffer, 0, j, k, l, i1);
    }

    public void drawString(Graphics g, String s, int i, int j, int k)
    {
        int l = s.length();
        copyToBuffer(s, 0, l);
        drawChars(g, textBuffer, 0, l, i, j, k);
    }

    public void drawChars(Graphics g, char[] ac, int i, int j, int k, int l, int i1)
    {
        if ((i1 & 0x40) != 0)
        {
            l -= getBaselinePosition();
        }
        else if ((i1 & 0x20) != 0)
        {
            l -= getHeight();
        }
        if ((i1 & 9) != 0)
        {
            int j1 = kerningAt(ac, i);
            k -= (usesKerning() ? charsWidth(ac, i, j) : kernedWidth(ac, i, j, j1)) >> (i1 & 1);
        }
        if (glyphs != null)
        {
            for (j += i; i < j; i++)
            {
                Glyph gl = findGlyph(ac[i]);
                if (gl != null)
                {
                    gl.draw(g, k, l, 0);
                    k += gl.advance;
                }
                else
                {
                    k += glyphs[2].metric;
                }
            }

        }
        else
        {
            if ((j == 0) || (font == null))
            {
                return;
            }
            if (g.getFont() != font)
            {
                g.setFont(font);
            }
            // Without glyph art the text is drawn in black
            g.setColor(0);
            g.drawChars(ac, i, j, k, l, 20);
        }
    }

    private void ensureBuffer(int i)
    {
        if ((textBuffer == null) || (textBuffer.length < i))
        {
            textBuffer = new char[i];
        }
    }

    private void copyToBuffer(String s, int i, int j)
    {
        ensureBuffer(j);
        s.getChars(i, i + j, textBuffer, 0);
    }
}
