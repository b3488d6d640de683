package unnamed;

public class Frame {
    public int originX;
    public int originY;
    public int count;
    public Cell[] cells;
}
