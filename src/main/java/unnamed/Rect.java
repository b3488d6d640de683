package unnamed;

public class Rect {

    int left;
    int top;
    int width;
    boolean visible;
    byte flags;
}
