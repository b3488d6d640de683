package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources from /res: images (id.png), data (id.bin)
 * and glyph sets.
 */
public class ImageLoader {

    /** Data file loaded by {@link #load(int)}, read by {@link DataReader}. */
    static byte[] data;
    static int pos;

    /** Image {@code id}, or a transparent pixel when it is missing. */
    public static Image getImage(int id) {
        try {
            return Image.createImage("/res/" + id + ".png");
        } catch (Exception e) {
            return Image.createRGBImage(new int[1], 1, 1, true);
        }
    }

    /** Loads data file {@code id} for reading. */
    public static void load(int id) {
        data = read("/res/" + id + ".bin");
        pos = 0;
    }

    public static void flush() {
        data = null;
    }

    /**
     * Glyph set {@code id}: its image, and a data file holding the count,
     * height, baseline, advance of a missing char and style, then per glyph
     * its char, source x and y, width, height, x and y offsets and advance.
     * Null when the set is missing.
     */
    public static Glyph[] loadGlyphs(int id) {
        load(id);
        if (data == null) {
            return null;
        }
        DataReader reader = new DataReader();
        Glyph[] glyphs = new Glyph[reader.readShort()];
        short[] header = new short[7];
        header[0] = reader.readShort();
        header[1] = reader.readShort();
        header[2] = reader.readShort();
        header[6] = reader.readShort();
        Image image = getImage(id);
        for (int i = 0; i < glyphs.length; i++) {
            Glyph glyph = new Glyph();
            glyph.image = image;
            if (i < header.length) {
                glyph.metric = header[i];
            }
            glyph.code = reader.readShort();
            glyph.srcX = reader.readShort();
            glyph.srcY = reader.readShort();
            glyph.width = reader.readByte();
            glyph.height = reader.readByte();
            glyph.offsetX = reader.readByte();
            glyph.offsetY = reader.readByte();
            glyph.advance = reader.readByte();
            glyphs[i] = glyph;
        }
        flush();
        return glyphs;
    }

    /** The bytes of resource {@code name}, or null when it is missing. */
    static byte[] read(String name) {
        try {
            InputStream in = ImageLoader.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                out.write(chunk, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
