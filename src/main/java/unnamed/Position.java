/*
 * Holds an x, y pair that set() overwrites in one call.
 */
package unnamed;

public class Position {
    public int x;
    public int y;

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
