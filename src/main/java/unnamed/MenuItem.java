package unnamed;

/**
 * An entry of the current menu list.
 */
public class MenuItem {
    /** Label string id; -1 for an empty slot, -2 when the menu has no list. */
    public int textId;
    /** Menu to go to when chosen, or -1. */
    public int target;
    public int posX;
    public int posY;

    public MenuItem(MenuView view) {
        reset();
    }

    public void reset() {
        // An empty slot with no target, placed at 0,0.
        textId = -1;
        target = -1;
        posX = 0;
        posY = 0;
    }
}
