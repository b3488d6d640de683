package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet implements Loadable {
    public Frame[] groups;
    byte clipSetCount;
    int groupCount;
    Image[] images;
    DataReader reader;
    ClipRect[][] clipSets;
    Rect2 outPoint,tmpPoint;

    public SpriteSheet() {
        reader = new DataReader();
        outPoint = new Rect2();
        tmpPoint = new Rect2();
    }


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
        int numGroups = groupCount;
        int m = 0;
        int n = 0;

        if (groups != null) {
            for (m = 0; m < numGroups; m++) {
                int numElems = groups[m].originX;
                for (n = 0; n < numElems; n++) {
                    if (groups[m].cells[n].rects != null) {
                        groups[m].cells[n].rects = null;
                    }
                }
                groups[m].originX = 0;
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


    public void loadData(int dataIndex) {
        ImageLoader.load(dataIndex);
        clipSetCount = reader.readByte();
        clipSets = new ClipRect[clipSetCount][];
        for (int i = 0; i < clipSetCount; i++) {
            short clipCount = reader.readShort();
            clipSets[i] = new ClipRect[clipCount];
            short[] srcClip = new short[4];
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
            short numElems = reader.readShort();
            short width = reader.readShort();
            short height = reader.readShort();
            groups[i] = new Frame();
            groups[i].originX = numElems;
            groups[i].originY = width;
            groups[i].count = height;
            Cell[] anims = new Cell[numElems];
            groups[i].cells = anims;
            for (int j = 0; j < numElems; j++) {
                short numCells = reader.readShort();
                short left = reader.readShort();
                short top = reader.readShort();
                short right = reader.readShort();
                short bottom = reader.readShort();
                groups[i].cells[j] = new Cell();
                groups[i].cells[j].rectCount = numCells;
                groups[i].cells[j].width = left;
                groups[i].cells[j].x = top;
                groups[i].cells[j].y = right;
                groups[i].cells[j].type = bottom;
                Rect[] rects = new Rect[numCells];
                groups[i].cells[j].rects = rects;
                for (int k = 0; k < numCells; k++) {
                    Cell cell = groups[i].cells[j];
                    Rect rect = new Rect();
                    rect.left = reader.readShort();
                    rect.top = reader.readShort();
                    rect.width = reader.readShort();
                    rect.visible = reader.readBoolean();
                    rect.flags = reader.readByte();
                    cell.rects[k] = rect;
                }
            }
        }
    }


    public void draw(Graphics g, Renderer renderer, boolean useOriginAsPivot, int index, int i, int rx, int ry, int orientations) {
        Cell cell=null;
        int elementCount = 0;
        int j = 0;
        int clipIdx = 0;
        int imageType = 0;
        int crw = 0;
        int rw = 0;

        if (groups == null) return;

        if ((index >= 0 && i < groups[index].originX)) {
            elementCount = groups[index].cells[i].rectCount;
            for (j = 0; j < elementCount; j++) {
                cell = groups[index].cells[i];
                rw = cell.rects[j].left;
                int drawY = cell.rects[j].top + ry;
                clipIdx = cell.rects[j].width;
                imageType = cell.rects[j].flags;
                int mirY = cell.width;
                boolean needToWritetoImage = useOriginAsPivot;
                ClipRect rrr = clipSets[imageType][clipIdx];

                // Mirrored parts are placed from the opposite side of the cell
                if (useOriginAsPivot)
                    crw = rx + (mirY - rw - rrr.width);
                else
                    crw = rw + rx;

                if (cell.rects[j].visible) {
                    needToWritetoImage = !useOriginAsPivot;
                }

                drawClip(g, renderer, images[imageType], needToWritetoImage, crw, drawY, rrr.srcX, rrr.srcY, rrr.width, rrr.height, orientations);
            }
        }
    }


    public void drawClip(Graphics g, Renderer renderer, Image image, boolean opaque, int x, int y, int srcX, int srcY, int width, int height, int orientation) {
        if (!opaque)
            renderer.drawRegion(g, image, x, y, srcX, srcY, width, height, 0, orientation);
        else if (opaque) {
            renderer.drawRegion(g, image, x, y, srcX, srcY, width, height, 2, orientation);
        }
    }


    public Rect2 getBounds(int index, int i, int k) {
        if ((index < groupCount)) {
            if (i < groups[index].originX) {
                if (k < groups[index].cells[i].rectCount) {
                    Cell cell = groups[index].cells[i];
                    int clipping = cell.rects[k].width;
                    int cint = cell.rects[k].flags;
                    outPoint.x = cell.rects[k].left;
                    outPoint.y = cell.rects[k].top;
                    outPoint.width = clipSets[cint][clipping].width;
                    outPoint.height = clipSets[cint][clipping].height;
                }
            }
        }
        return outPoint;
    }
}
