/*
 * Gives an int's absolute value by negating it when below zero.
 */
package unnamed;

public class MathUtil {

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }
}
