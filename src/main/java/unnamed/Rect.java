/*
 * Plain holder for a left/top position, a clip index, a mirror flag and an image index.
 */
package unnamed;

public class Rect {

    int left;
    int top;
    int clipIndex;
    boolean mirrored;
    byte imageIndex;
}
