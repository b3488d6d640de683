/*
 * Lays out, navigates and draws list menus for the game screens. init builds a pool of items and
 * groups plus eight slots: visibleIndices maps each on-screen slot to an item index, and
 * itemPositions holds that slot's screen position. A menu is prepared by setGroupData (texts and
 * targets into items, settings into a group), computeLayout (the layout box) and updateGroup (slot
 * positions from that box), with updateGroup coming after the other two. moveNext and movePrev
 * then change the group's selection and scroll the slot window. drawMenu and drawGroup read this
 * state plus static screen data, and getTarget turns the selection into a next-screen value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PoppingManiaMIDlet;

public class MenuView {

    /**
     * Top of the layout box for groups 2 and 3; drawMenu and drawGroup copy it into layout.y.
     */
    public short bottomY = (short) 70;

    public MenuItem[] items;
    public MenuGroup[] groups;
    /**
     * Slot capacity, at most 8 because init sizes the slot arrays to 8. visibleItems is the number
     * of slots updateGroup actually positioned.
     */
    public int visibleCount;
    public int[] visibleIndices;
    public Position[] itemPositions;
    public int layoutMode;
    public int itemCount;
    public int groupCount;
    public int visibleItems;
    public Layout layout;
    /**
     * Right shift applied to the row height to get the gap between rows: 1 (half a row) on screens
     * taller than 205 pixels, 2 (a quarter) otherwise.
     */
    public int shiftAmount;
    GameData host;
    MainGameCanvas canvas;
    /**
     * Shared y position of the text box drawn for groups 1, 3 and 4.
     */
    public static int textY;
    public static int textHeight;
    public static int gap;
    /**
     * Set by moveNext and movePrev, respectively, when the selection steps without wrapping.
     */
    boolean dirty;
    boolean scrolledUp;
    /**
     * Blink counter, advanced once per drawMenu call while blinking is enabled.
     */
    int animFrame;
    int pulseCounter;

    /**
     * reset runs here before any arrays exist, so it only zeroes visibleItems; init must be called
     * before the menu can be used.
     */
    public MenuView(GameData host) {
        this.animFrame = 0;
        this.pulseCounter = 0;
        this.canvas = MainGameCanvas.instance;
        this.host = host;
        this.groups = null;
        this.visibleIndices = null;
        this.itemPositions = null;
        this.layoutMode = 0;
        this.visibleCount = 8;
        if (GameData.height > 205) {
            this.shiftAmount = 1;
        } else {
            this.shiftAmount = 2;
        }
        reset();
        gap = 5;
    }

    /**
     * Drops every array and element reference so init can allocate fresh ones. The counts are left
     * as they were.
     */
    public void destroy() {
        if (this.visibleIndices != null) {
            this.visibleIndices = null;
        }
        if (this.itemPositions != null) {
            int i;
            for (i = this.visibleCount - 1; i >= 0; i--) {
                this.itemPositions[i] = null;
            }
            this.itemPositions = null;
        }
        if (this.items != null) {
            for (int i2 = this.itemCount - 1; i2 >= 0; i2--) {
                if (this.items[i2] != null) {
                    this.items[i2] = null;
                }
            }
            this.items = null;
        }
        if (this.groups != null) {
            for (int i3 = this.groupCount - 1; i3 >= 0; i3--) {
                if (this.groups[i3] != null) {
                    this.groups[i3] = null;
                }
            }
            this.groups = null;
        }
    }

    /**
     * Empties every slot and then resets each item and group. Each step is skipped while its array
     * is still null, as happens when the constructor calls this.
     */
    public void reset() {
        if (this.visibleIndices != null) {
            clearSlots();
        }
        this.visibleItems = 0;
        if (this.items != null) {
            for (int i = this.itemCount - 1; i >= 0; i--) {
                this.items[i].reset();
            }
        }
        if (this.groups != null) {
            for (int i2 = this.groupCount - 1; i2 >= 0; i2--) {
                this.groups[i2].reset();
            }
        }
    }

    /**
     * -1 marks an empty slot, and the draw loops stop at the first one. Needs both slot arrays
     * allocated.
     */
    void clearSlots() {
        int i;
        for (i = this.visibleCount - 1; i >= 0; i--) {
            this.visibleIndices[i] = -1;
            this.itemPositions[i].set(-1, -1);
        }
        this.visibleItems = 0;
    }

    /**
     * Points the first slots at items 0, 1, 2 and so on, up to the smaller of visibleCount and
     * itemCount. Later slots keep their old values.
     */
    void fillIndices() {
        int i;
        for (i = 0; i < this.visibleCount && i < this.itemCount; i++) {
            this.visibleIndices[i] = i;
        }
    }

    /**
     * The argument is only clamped and used for sizing, never stored. Height is one extra row plus
     * visibleItems rows plus the gaps between them. It is capped at the screen height minus two
     * margins, made even and centred vertically.
     */
    public void computeLayout(int visibleItems) {
        this.layout.reset();
        if (visibleItems > this.visibleCount) {
            visibleItems = this.visibleCount;
        }
        int itemH = GameData.lineHeight;
        if (itemH % 2 != 0) {
            itemH++;
        }
        int itemGap = itemH >> this.shiftAmount;
        int margin = GameData.lineHeight;
        if (margin % 2 != 0) {
            margin--;
        }
        int doubleMargin = margin * 2;
        if (doubleMargin % 2 != 0) {
            doubleMargin -= 1;
        }
        this.layout.x = 2;
        this.layout.width = GameData.width;
        // E.g. lineHeight 15 gives itemH 16, a gap of 8 on a tall screen and a margin of 14. Three
        // items give 16 + 48 + 16 = 80, so on a 220-pixel screen y = (220 - 80) >> 1 = 70.
        this.layout.height = (itemH + (visibleItems * itemH)) + ((visibleItems - 1) * itemGap);
        if (this.layout.height > GameData.height - doubleMargin) {
            this.layout.height = GameData.height - doubleMargin;
        }
        if (this.layout.height % 2 != 0) {
            this.layout.height--;
        }
        this.layout.y = (GameData.height - this.layout.height) >> 1;
    }

    /**
     * Reads layout.x and layout.y, so computeLayout must run first. It also resets the slot
     * mapping to the first items.
     */
    public void updateGroup(int groupIndex, int[] labels, int count) {
        int i;
        fillIndices();
        // The group count first takes the unclamped count, then loses the -1 labels found among
        // the first clamped entries. visibleItems uses the clamped figure.
        this.groups[groupIndex].count = count;
        if (count > this.visibleCount) {
            count = this.visibleCount;
        }
        if (groupIndex >= 0 && groupIndex < this.groupCount && count > 0 && count <= this.itemCount) {
            int rowHeight = GameData.lineHeight;
            if (rowHeight % 2 != 0) {
                rowHeight++;
            }
            int countInvalid = 0;
            if (labels != null) {
                for (i = 0; i < count; i++) {
                    if (labels[i] == -1) {
                        countInvalid++;
                    }
                }
            }
            int validCount = count - countInvalid;
            this.groups[groupIndex].count -= countInvalid;
            switch (this.layoutMode) {
                case 0: {
                    this.visibleItems = validCount;
                    // Mode 0 stacks items in one column, starting 30 pixels left of the screen
                    // width plus layout.x. The column starts 20 pixels lower in states 21 and 1,
                    // and rows sit one and a half rows apart (24 pixels for a rowHeight of 16).
                    // Any other mode leaves positions unchanged.
                    int x = (GameData.width - 30) + this.layout.x;
                    int offset = 0;
                    if (GameData.state == 21 || GameData.state == 1) {
                        offset = 20;
                    }
                    int y = offset + this.layout.y;
                    for (i = 0; i < validCount; i++) {
                        this.items[i].posX = x;
                        this.items[i].posY = y;
                        this.itemPositions[i].x = this.items[i].posX;
                        this.itemPositions[i].y = this.items[i].posY;
                        y += rowHeight + (rowHeight >> 1);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Packs the labels into items from index 0, skipping -1 entries, while targets stay matched to
     * the original label index. E.g. labels {3, -1, 5} with targets {10, 11, 12} give items 0 and
     * 1 the texts 3 and 5 with targets 10 and 12, and a count of 2. All slots are cleared, so
     * updateGroup has to run before anything is drawn.
     */
    public void setGroupData(int groupIndex, int[] labels, int[] targets, int titleId, int style, int count, int selectTarget, int backTarget, int leftSoftkey, int rightSoftkey) {
        if (groupIndex >= 0 && groupIndex < this.groupCount) {
            clearSlots();
            for (int i = 0; i < this.itemCount; i++) {
                this.items[i].reset();
            }
            int idx = 0;
            int countInvalid = 0;
            this.groups[groupIndex].titleId = titleId;
            this.groups[groupIndex].style = style;
            this.groups[groupIndex].leftSoftkey = leftSoftkey;
            this.groups[groupIndex].rightSoftkey = rightSoftkey;
            if (labels != null) {
                for (int i2 = 0; i2 < count; i2++) {
                    if (labels[i2] != -1) {
                        this.items[idx].textId = labels[i2];
                        if (targets != null && i2 < targets.length) {
                            this.items[idx].target = targets[i2];
                        }
                        idx++;
                        // Once the pool is full, idx stays on the last item, so any extra labels
                        // overwrite it.
                        if (idx >= this.items.length) {
                            idx = this.items.length - 1;
                        }
                    } else {
                        countInvalid++;
                    }
                }
            } else {
                for (int i3 = this.itemCount - 1; i3 >= 0; i3--) {
                    // -2 marks the pool as holding no labels at all; both draw methods then show
                    // no items.
                    this.items[i3].textId = -2;
                }
            }
            if (labels != null) {
                this.groups[groupIndex].count = count - countInvalid;
            } else {
                this.groups[groupIndex].count = 0;
            }
            // Keeps the previous selection when it still fits the new count; otherwise the first
            // item is selected.
            if (this.groups[groupIndex].selected < 0 || this.groups[groupIndex].selected >= this.groups[groupIndex].count) {
                this.groups[groupIndex].selected = 0;
            }
            this.groups[groupIndex].selectTarget = selectTarget;
            this.groups[groupIndex].backTarget = backTarget;
        }
    }

    /**
     * Group 1 moves only while GameData.saved is set, and only layout mode 0 navigates.
     */
    public void moveNext(int groupIndex) {
        if (groupIndex != 1 || GameData.saved) {
            int first;
            int slot;
            if (this.layoutMode == 0) {
                if (this.groups[groupIndex].selected < this.groups[groupIndex].count - 1) {
                    this.groups[groupIndex].selected++;
                    // Scrolls when the new selection passes the last visible slot so that it
                    // becomes the bottom one. E.g. with 4 visible items, moving to item 4 makes
                    // slot 0 show item 1. Slots past the group count get -1.
                    if (this.groups[groupIndex].selected > this.visibleIndices[this.visibleItems - 1]) {
                        first = this.groups[groupIndex].selected - (this.visibleItems - 1);
                        for (slot = 0; slot < this.visibleCount; slot++) {
                            if (first + slot < this.groups[groupIndex].count) {
                                this.visibleIndices[slot] = first + slot;
                            } else {
                                this.visibleIndices[slot] = -1;
                            }
                        }
                    }
                    this.dirty = true;
                    return;
                }
                // Wrap around to the first item
                this.groups[groupIndex].selected = 0;
                // An empty group keeps its old slot mapping.
                if (this.groups[groupIndex].count > 0) {
                    fillIndices();
                }
            }
        }
    }

    /**
     * Same gate as moveNext. With a single item, stepping back does nothing.
     */
    public void movePrev(int groupIndex) {
        int j;
        int i;
        if (groupIndex != 1 || GameData.saved) {
            int firstVisibleIndex;
            if (this.layoutMode == 0) {
                if (this.groups[groupIndex].selected > 0) {
                    this.groups[groupIndex].selected--;
                    // Scrolls when the selection moves above slot 0, making it the new top slot.
                    if (this.groups[groupIndex].selected < this.visibleIndices[0]) {
                        firstVisibleIndex = this.groups[groupIndex].selected;
                        for (j = 0; j < this.visibleCount; j++) {
                            if (firstVisibleIndex + j < this.groups[groupIndex].count) {
                                this.visibleIndices[j] = firstVisibleIndex + j;
                            } else {
                                this.visibleIndices[j] = -1;
                            }
                        }
                    }
                    this.scrolledUp = true;
                    return;
                } else if (this.groups[groupIndex].count > 1) {
                    // Wrap around to the last item
                    this.groups[groupIndex].selected = this.groups[groupIndex].count - 1;
                    // When the last item lies beyond the window, the slots are filled backwards so
                    // that it lands in the last slot. E.g. with a count of 10 and 8 slots, slots 0
                    // to 7 show items 2 to 9.
                    if (this.groups[groupIndex].selected > this.visibleItems - 1) {
                        firstVisibleIndex = this.groups[groupIndex].selected;
                        for (i = this.visibleCount - 1; i >= 0; i--) {
                            this.visibleIndices[i] = firstVisibleIndex;
                            firstVisibleIndex--;
                        }
                    }
                }
            }
        }
    }

    /**
     * The selection has a target if the selected item or its group has one; -1 means none at both
     * levels.
     */
    public boolean hasTarget(int groupIndex) {
        if (this.items[this.groups[groupIndex].selected].target == -1 && this.groups[groupIndex].selectTarget == -1) {
            return false;
        }
        return true;
    }

    public boolean hasBackTarget(int groupIndex) {
        if (this.groups[groupIndex].backTarget == -1) {
            return false;
        }
        return true;
    }

    /**
     * The selected item's own target wins over the group's selectTarget; the result is -1 when
     * neither is set.
     */
    public int getTarget(int groupIndex) {
        if (this.items[this.groups[groupIndex].selected].target != -1) {
            return this.items[this.groups[groupIndex].selected].target;
        }
        if (this.groups[groupIndex].selectTarget != -1) {
            return this.groups[groupIndex].selectTarget;
        }
        return -1;
    }

    public int getBackTarget(int groupIndex) {
        if (this.groups[groupIndex].backTarget != -1) {
            return this.groups[groupIndex].backTarget;
        }
        return -1;
    }

    /**
     * Draws a group in one of three forms: group 2 as a title over a panel at bottomY, groups 1
     * and 3 as the shared text box, and any other group as its list of visible items. Passing -1
     * draws nothing.
     */
    public void drawGroup(Graphics g, int groupIndex) {
        if (groupIndex != -1) {
            int pos;
            int i;
            if (groupIndex == 2) {
                // Moves the shared layout box, so later positions based on layout.y see bottomY.
                this.layout.y = this.bottomY;
                if (this.groups[groupIndex].titleId != -1) {
                    this.canvas.font.setGlyphs(MainGameCanvas.styleDefault);
                    // The title is centred using its measured width and sits 2 pixels above the
                    // box.
                    this.canvas.font.drawString(g, MainGameCanvas.texts.get(this.groups[groupIndex].titleId), (GameData.width - this.canvas.font.stringWidth(MainGameCanvas.texts.get(this.groups[groupIndex].titleId))) >> 1, this.layout.y - 2, Graphics.TOP | Graphics.LEFT);
                }
                this.canvas.gameView.drawPanel(g, this.layout.y + (GameData.lineHeight << 1), true);
                g.setClip(0, 0, GameData.width, GameData.height);
            } else if (groupIndex == 1 || groupIndex == 3) {
                this.canvas.font.setGlyphs(MainGameCanvas.styleDefault);
                MainGameCanvas.textBox.draw(g, GameData.width >> 4, textY, Graphics.HCENTER | Graphics.TOP);
            } else {
                this.canvas.font.setGlyphs(MainGameCanvas.styleDefault);
                // The list form publishes the current selection to PlayScreen.
                PlayScreen.pauseSelection = this.groups[groupIndex].selected;
                int shown = this.visibleItems;
                if (this.items[0].textId == -2) {
                    shown = 0;
                }

                i = 0;
                // Draws slots in order and stops at the first empty slot or at an item whose text
                // id is -1. The selected item goes through drawText; the others are centred.
                while (i < shown && this.visibleIndices[i] != -1 && this.items[this.visibleIndices[i]].textId != -1) {
                    pos = this.visibleIndices[i];
                    this.canvas.font.setGlyphs(MainGameCanvas.styleTitle);
                    if (this.items[pos].textId != -1 && this.items[pos].textId != -2) {
                        String value = MainGameCanvas.texts.get(this.items[pos].textId);
                        if (this.groups[groupIndex].selected == pos) {
                            this.canvas.font.setGlyphs(MainGameCanvas.styleTitle);
                            drawText(g, value, (GameData.width >> 1) - (this.canvas.font.stringWidth(value) >> 1), this.itemPositions[i].y);
                        } else {
                            this.canvas.font.drawString(g, value, GameData.width >> 1, this.itemPositions[i].y, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    i++;
                }
            }
            // Only group 2 passes false as the last softkey argument.
            if (groupIndex == 2) {
                this.host.drawCommands(this.groups[groupIndex].leftSoftkey, this.groups[groupIndex].rightSoftkey, g, false);
            } else {
                this.host.drawCommands(this.groups[groupIndex].leftSoftkey, this.groups[groupIndex].rightSoftkey, g, true);
            }
            g.setClip(0, 0, GameData.width, GameData.height);
        }
    }

    // Draws the text one character at a time with a random vertical jitter
    public void drawText(Graphics g, String value, int x, int y) {
        int jump = 0;
        char ch;
        for (int j = 0; j < value.length(); j++) {
            ch = value.charAt(j);
            String letter = String.valueOf(ch);
            // A fresh choice is made for each letter: a result of 1 keeps the letter on the line,
            // and anything else drops it by 2 pixels.
            int ran = PlayScreen.randomInt(2);
            if (ran == 1) {
                jump = 0;
            } else {
                jump = 2;
            }
            this.canvas.font.drawString(g, letter, x, y + jump, Graphics.TOP | Graphics.LEFT);
            // Advancing by charWidth matches the pen step drawChars uses, so the jittered word
            // covers the same width that stringWidth measured for centring.
            x += this.canvas.font.charWidth(ch);
        }
    }

    /**
     * Picks its drawing by group index: a title for groups 7, 8 and 1; a titled panel at bottomY
     * for groups 2 and 3; the text box for group 4. It then draws a panel (groups 9, 10, 11, 13),
     * the wallpaper viewer (group 12 when wallpapers are enabled) or, for every other group, the
     * item list. Passing -1 draws nothing.
     */
    public void drawMenu(Graphics g, int groupIndex) {
        if (groupIndex != -1) {
            int pos;
            String value;
            int shown;
            int i;
            if ((groupIndex == 7 || groupIndex == 8 || groupIndex == 1) && this.groups[groupIndex].titleId != -1) {
                this.canvas.font.setGlyphs(MainGameCanvas.styleTitle);
                String title = MainGameCanvas.texts.get(this.groups[groupIndex].titleId);
                // The title sits one and a half font heights above the layout box.
                this.canvas.font.drawString(g, title, (GameData.width - this.canvas.font.stringWidth(MainGameCanvas.texts.get(this.groups[groupIndex].titleId))) >> 1, this.layout.y - ((this.canvas.font.getHeight() >> 1) + this.canvas.font.getHeight()), Graphics.TOP | Graphics.LEFT);
            }
            if (groupIndex == 2 || groupIndex == 3) {
                this.layout.y = this.bottomY;
                if (this.groups[groupIndex].titleId != -1) {
                    this.canvas.font.setGlyphs(MainGameCanvas.styleDefault);
                    this.canvas.font.drawString(g, MainGameCanvas.texts.get(this.groups[groupIndex].titleId), (GameData.width - this.canvas.font.stringWidth(MainGameCanvas.texts.get(this.groups[groupIndex].titleId))) >> 1, this.layout.y - 2, Graphics.TOP | Graphics.LEFT);
                }
                this.canvas.gameView.drawPanel(g, this.layout.y + GameData.lineHeight, true);
                g.setClip(0, 0, GameData.width, GameData.height);
            } else if (groupIndex == 4) {
                MainGameCanvas.textBox.draw(g, 15, textY, Graphics.HCENTER | Graphics.TOP);
            }
            if (groupIndex == 9 || groupIndex == 13 || groupIndex == 10) {
                this.canvas.font.setGlyphs(MainGameCanvas.styleDefault);
                // The panel top sits one and a half font heights above the screen centre; group 11
                // uses two font heights.
                this.canvas.gameView.drawPanel(g, (GameData.height >> 1) - (this.canvas.font.getHeight() + (this.canvas.font.getHeight() >> 1)), true);
            } else if (groupIndex == 11) {
                this.canvas.font.setGlyphs(MainGameCanvas.styleDefault);
                this.canvas.gameView.drawPanel(g, (GameData.height >> 1) - (this.canvas.font.getHeight() << 1), true);
            } else if (PoppingManiaMIDlet.wallpapersEnabled && groupIndex == 12) {
                // Shows the wallpaper with its strip and logo when its index is unlocked;
                // otherwise a text label is drawn.
                if (GameScreen.wallpaperIndex <= GameData.unlockedWallpapers) {
                    g.drawImage(GameData.wallpaper, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(GameData.wallpaperStrip, 0, GameData.height - GameData.wallpaperStrip.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(GameData.wallpaperLogo, GameData.width - GameData.wallpaperLogo.getWidth() - 5, 5, Graphics.TOP | Graphics.LEFT);
                } else {
                    value = new StringBuffer("WallPaper ").append(Integer.toString(GameScreen.wallpaperIndex)).toString();
                    if (GameScreen.wallpaperIndex > GameData.unlockedWallpapers) {
                        value = new StringBuffer(String.valueOf(value)).append(" Locked").toString();
                    }
                    // Subtraction binds before the shift, so y is (height - font height) / 2; e.g.
                    // 220 and 16 give 102.
                    this.canvas.font.drawString(g, value, GameData.width >> 1, GameData.height - this.canvas.font.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                }
                // The arrows sit 25 pixels on either side of the centre, two arrow heights above
                // the bottom edge, and both use the left arrow's height.
                g.drawImage(GameData.arrowLeft, (GameData.width >> 1) - 25, GameData.height - (GameData.arrowLeft.getHeight() << 1), Graphics.TOP | Graphics.RIGHT);
                g.drawImage(GameData.arrowRight, (GameData.width >> 1) + 25, GameData.height - (GameData.arrowLeft.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
            } else {
                // Publishes the selection to GameData.menuSelection.
                GameData.menuSelection = this.groups[groupIndex].selected;
                shown = this.visibleItems;
                if (this.items[0].textId == -2) {
                    shown = 0;
                }

                i = 0;
                while (i < shown && this.visibleIndices[i] != -1 && this.items[this.visibleIndices[i]].textId != -1) {
                    pos = this.visibleIndices[i];
                    this.canvas.font.setGlyphs(MainGameCanvas.styleTitle);
                    if (this.items[pos].textId != -1 && this.items[pos].textId != -2) {
                        value = MainGameCanvas.texts.get(this.items[pos].textId);

                        if (this.groups[groupIndex].selected == pos) {
                            this.canvas.font.setGlyphs(MainGameCanvas.styleTitle);
                            drawText(g, value, (GameData.width >> 1) - (this.canvas.font.stringWidth(value) >> 1), this.itemPositions[i].y);
                        } else if (PoppingManiaMIDlet.blinkEnabled && (value.equals(MainGameCanvas.texts.get(19)) || value.equals(MainGameCanvas.texts.get(116)) || value.equals(MainGameCanvas.texts.get(117)))) {
                            // These entries blink: visible for 7 frames, hidden for 7
                            if (this.animFrame < 7) {
                                this.canvas.font.drawString(g, value, GameData.width >> 1, this.itemPositions[i].y, Graphics.HCENTER | Graphics.TOP);
                            } else if (this.animFrame >= 14) {
                                this.animFrame = 0;
                            }
                        } else {
                            this.canvas.font.drawString(g, value, GameData.width >> 1, this.itemPositions[i].y, Graphics.HCENTER | Graphics.TOP);
                        }
                        if (groupIndex == 1) {
                            byte halfLine = (byte) (this.canvas.font.getHeight() >> 1);
                            // The strike line starts where text 12 would start if centred, and
                            // spans the width of this entry's own text.
                            int lineX = (GameData.width - this.canvas.font.stringWidth(MainGameCanvas.texts.get(12))) >> 1;

                            // Strike through the second entry while it is unavailable
                            if (pos == 1 && !GameData.saved) {
                                g.setColor(-9496821);
                                Draw.fillRect(g, lineX, this.itemPositions[i].y + halfLine, this.canvas.font.stringWidth(value), 1);
                            }
                        }

                    }
                    i++;
                }
                // Advanced once per call after all entries are drawn, so every blinking entry in a
                // frame sees the same value.
                if (PoppingManiaMIDlet.blinkEnabled) {
                    this.animFrame++;
                }
            }
            g.setClip(0, 0, GameData.width, GameData.height);
            this.host.drawCommands(this.groups[groupIndex].leftSoftkey, this.groups[groupIndex].rightSoftkey, g, false);
        }
    }

    /**
     * Ignores values above 8, the size of the slot arrays. init sets the count back to 8, so this
     * must be called after init.
     */
    public void setVisibleCount(int count) {
        if (count <= 8) {
            this.visibleCount = count;
        }
    }

    /**
     * Accepts only 0 and 1; only mode 0 positions items and navigates.
     */
    public void setLayoutMode(int mode) {
        if (mode < 2
                && mode >= 0) {
            this.layoutMode = mode;
        }
    }

    /**
     * Does nothing when either count is 0. Otherwise it frees the old pool and allocates 8 slots,
     * menuItemCount items and menuCount groups, each item and group holding a reference to this
     * view. reset then marks all slots empty.
     */
    public void init(int menuItemCount, int menuCount) {
        if (menuItemCount != 0 && menuCount != 0) {
            int i;
            destroy();
            this.layout = new Layout();
            this.visibleCount = 8;
            this.visibleIndices = new int[this.visibleCount];
            this.itemPositions = new Position[this.visibleCount];
            for (i = this.visibleCount - 1; i >= 0; i--) {
                this.itemPositions[i] = new Position();
            }
            this.itemCount = menuItemCount;
            this.items = new MenuItem[this.itemCount];
            for (i = this.itemCount - 1; i >= 0; i--) {
                this.items[i] = new MenuItem(this);
            }
            this.groupCount = menuCount;
            this.groups = new MenuGroup[this.groupCount];
            for (i = this.groupCount - 1; i >= 0; i--) {
                this.groups[i] = new MenuGroup(this);
            }
            reset();
        }
    }
}
