package unnamed;

/**
 * One menu: its selection, title, soft keys and where select and back lead.
 */
public class MenuGroup {
    public int count;
    public int selected;
    public int titleId;
    public int style;
    public int leftSoftkey;
    public int rightSoftkey;
    /** Menu to go to on select when the item names none, or -1. */
    public int selectTarget;
    /** Menu that back returns to, or -1. */
    public int backTarget;

    public MenuGroup(MenuView view) {
        reset();
    }

    public void reset() {
        selected = 0;
        count = 0;
        // -1 means no title, style, soft key or target. An emptied menu selects its first item.
        titleId = style = leftSoftkey = rightSoftkey = selectTarget = backTarget = -1;
    }
}
