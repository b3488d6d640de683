package unnamed;

/**
 * Bounds of the menu list.
 */
public class Layout extends Rect2 {
}
