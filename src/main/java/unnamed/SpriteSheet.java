/*
 * Holds sprite frames read by loadData: clip sets of source rectangles, and groups of frames in
 * which every part names a clip and an image index. draw looks each part up in
 * clipSets[imageIndex] and draws from images[imageIndex], so loadImages must supply an image for
 * every image index the data uses. Whole frames can be mirrored horizontally, and single parts can
 * reverse that flip. getBounds reports one part's box in a single shared Rect2 that each call
 * overwrites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteSheet implements Loadable {
    public Frame[] groups;
    byte clipSetCount;
    int groupCount;
    Image[] images;
    DataReader reader;
    ClipRect[][] clipSets;
    Rect2 bounds;

    public SpriteSheet() {
        reader = new DataReader();
        bounds = new Rect2();
    }


    /**
     * images[i] holds the image for indexes[i], so the order of the indexes defines the image
     * indexes used in the data.
     */
    public void loadImages(int[] indexes) {
        images = new Image[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            images[i] = ImageLoader.getImage(indexes[i]);
        }
    }


    public void releaseImages() {
        if (images != null) {
            for (byte i = 0; i < images.length; i++) {
                if (images[i] != null) {
                    images[i] = null;
                }
            }
            if (images != null) {
                images = null;
            }
        }

    }


    public void releaseData() {
        // Loop bounds come from groupCount, which stays in step with groups because loadData sets
        // both.
        int numGroups = groupCount;
        int m = 0;
        int n = 0;

        if (groups != null) {
            for (m = 0; m < numGroups; m++) {
                int frameCount = groups[m].frameCount;
                for (n = 0; n < frameCount; n++) {
                    if (groups[m].cells[n].rects != null) {
                        groups[m].cells[n].rects = null;
                    }
                }
                groups[m].frameCount = 0;
                if (groups[m].cells != null) {
                    groups[m].cells = null;
                }
            }
            groups = null;
        }
        if (clipSets != null) {
            for (m = 0; m < clipSets.length; m++) {
                if (clipSets[m] != null) {
                    clipSets[m] = null;
                }
            }
            clipSets = null;
        }
        groupCount = 0;
    }


    /**
     * The stream is read in a fixed order. First come a byte with the clip set count, then each
     * set's short count and its clips. A short group count follows, with frameCount, width and
     * height per group. Each frame then has rectCount, mirrorWidth, x, y and type, and each part
     * has left, top, clipIndex, a mirrored flag and a byte image index.
     */
    public void loadData(int dataIndex) {
        ImageLoader.load(dataIndex);
        clipSetCount = reader.readByte();
        clipSets = new ClipRect[clipSetCount][];
        for (int i = 0; i < clipSetCount; i++) {
            short clipCount = reader.readShort();
            clipSets[i] = new ClipRect[clipCount];
            short[] srcClip = new short[4];
            // Only clipCount >> 3 clips are read, four shorts each. Example: a count of 32 reads 8
            // clips into an array of 32, and the rest stay null.
            for (int j = 0; j < clipCount >> 3; j++) {
                for (int k = 0; k < srcClip.length; k++) {
                    srcClip[k] = reader.readShort();
                }
                clipSets[i][j] = new ClipRect(srcClip[0], srcClip[1], srcClip[2], srcClip[3]);
            }
        }
        short gcount = reader.readShort();
        groupCount = gcount;
        groups = new Frame[gcount];
        for (int i = 0; i < gcount; i++) {
            short frameCount = reader.readShort();
            short width = reader.readShort();
            short height = reader.readShort();
            groups[i] = new Frame();
            groups[i].frameCount = frameCount;
            groups[i].width = width;
            groups[i].height = height;
            Cell[] cells = new Cell[frameCount];
            groups[i].cells = cells;
            for (int j = 0; j < frameCount; j++) {
                short rectCount = reader.readShort();
                short mirrorWidth = reader.readShort();
                short x = reader.readShort();
                short y = reader.readShort();
                short type = reader.readShort();
                groups[i].cells[j] = new Cell();
                groups[i].cells[j].rectCount = rectCount;
                groups[i].cells[j].mirrorWidth = mirrorWidth;
                groups[i].cells[j].x = x;
                groups[i].cells[j].y = y;
                groups[i].cells[j].type = type;
                Rect[] rects = new Rect[rectCount];
                groups[i].cells[j].rects = rects;
                for (int k = 0; k < rectCount; k++) {
                    Cell cell = groups[i].cells[j];
                    Rect rect = new Rect();
                    rect.left = reader.readShort();
                    rect.top = reader.readShort();
                    rect.clipIndex = reader.readShort();
                    rect.mirrored = reader.readBoolean();
                    rect.imageIndex = reader.readByte();
                    cell.rects[k] = rect;
                }
            }
        }
    }


    /**
     * Draws every part of one frame at (x, y). Nothing is drawn without loaded data, and group
     * must be non-negative with frame below its frameCount.
     */
    public void draw(Graphics g, Renderer renderer, boolean flipped, int group, int frame, int x, int y, int anchor) {
        Cell cell=null;
        int rectCount = 0;
        int j = 0;
        int clipIndex = 0;
        int imageIndex = 0;
        int drawX = 0;
        int left = 0;

        if (groups == null) return;

        if ((group >= 0 && frame < groups[group].frameCount)) {
            rectCount = groups[group].cells[frame].rectCount;
            for (j = 0; j < rectCount; j++) {
                cell = groups[group].cells[frame];
                left = cell.rects[j].left;
                int drawY = cell.rects[j].top + y;
                clipIndex = cell.rects[j].clipIndex;
                imageIndex = cell.rects[j].imageIndex;
                int mirrorWidth = cell.mirrorWidth;
                boolean mirror = flipped;
                ClipRect clip = clipSets[imageIndex][clipIndex];

                // Mirrored parts are placed from the opposite side of the cell
                if (flipped)
                    drawX = x + (mirrorWidth - left - clip.width);
                else
                    drawX = left + x;

                // A part's own mirrored flag reverses the frame flip, so such a part in a flipped
                // frame is drawn unmirrored.
                if (cell.rects[j].mirrored) {
                    mirror = !flipped;
                }

                drawClip(g, renderer, images[imageIndex], mirror, drawX, drawY, clip.srcX, clip.srcY, clip.width, clip.height, anchor);
            }
        }
    }


    /**
     * Mirroring uses Sprite.TRANS_MIRROR, a horizontal flip of the source region.
     */
    public void drawClip(Graphics g, Renderer renderer, Image image, boolean mirrored, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        if (!mirrored)
            renderer.drawRegion(g, image, x, y, srcX, srcY, width, height, Sprite.TRANS_NONE, anchor);
        else if (mirrored) {
            renderer.drawRegion(g, image, x, y, srcX, srcY, width, height, Sprite.TRANS_MIRROR, anchor);
        }
    }


    /**
     * Returns the shared bounds object. If any index is out of range, the previous call's values
     * come back unchanged, so callers should copy the values before calling again.
     */
    public Rect2 getBounds(int group, int frame, int rect) {
        if ((group < groupCount)) {
            if (frame < groups[group].frameCount) {
                if (rect < groups[group].cells[frame].rectCount) {
                    Cell cell = groups[group].cells[frame];
                    int clipIndex = cell.rects[rect].clipIndex;
                    int imageIndex = cell.rects[rect].imageIndex;
                    bounds.x = cell.rects[rect].left;
                    bounds.y = cell.rects[rect].top;
                    bounds.width = clipSets[imageIndex][clipIndex].width;
                    bounds.height = clipSets[imageIndex][clipIndex].height;
                }
            }
        }
        return bounds;
    }
}
