package unnamed;

public class Balloon {
    public short x;
    public short y;
    public short type;
    /** X of the balloon's colour in the balloon sheet. */
    public short frameOffset;
    /** Rise after which the menu releases the next balloon. */
    public int spawnGap;
    /** Height at which the game releases the next balloon. */
    public int spawnTriggerY;
    public boolean active;
    public boolean skipDraw;
}
