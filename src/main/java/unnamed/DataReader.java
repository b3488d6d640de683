package unnamed;

/**
 * Reads the data file that {@link ImageLoader#load(int)} loaded, big-endian.
 */
public class DataReader {

    public byte readByte() {
        return ImageLoader.data[ImageLoader.pos++];
    }

    public short readShort() {
        return (short) (readByte() << 8 | readByte() & 0xFF);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }
}
