package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas with the frame loop, the key bytes, the record store
 * helpers and a few draw helpers.
 *
 * <p>Key presses and releases only queue their key byte; each frame hands
 * them to {@link #dispatchKeyDown()} and {@link #dispatchKeyUp()} one at a
 * time, then calls {@link #render(Graphics)}.</p>
 */
public abstract class Draw extends Canvas implements Runnable {

    /** Raw key codes and the key bytes they stand for. */
    private static final int[] KEY_CODES = {-1, -2, -3, -4, -5, -6, -7, -8, 42, 35};
    /**
     * Each entry pairs by index with KEY_CODES, so both arrays must keep the same length. Every
     * key byte must stay below 32, because key bytes index the 32-entry flag arrays.
     */
    private static final int[] KEY_BYTES = {1, 6, 2, 5, 8, 27, 29, 4, 3, 10};

    /** Record being read, buffer being written, and their cursors. */
    public static byte[] record, buffer;
    public static int readPos, writePos;

    private boolean alive;
    private final Vector keyQueue = new Vector();
    private final Vector events = new Vector();
    /**
     * These arrays are indexed by key byte. The table's largest byte is 29, and digits give 16 to
     * 25.
     */
    private final boolean[] pressed = new boolean[32];
    private final boolean[] released = new boolean[32];
    private final boolean[] down = new boolean[32];
    /**
     * Base time for elapsedMillis. onShown resets it, so time spent hidden is not counted.
     */
    private long lastElapsedCall = System.currentTimeMillis();

    protected Draw(MIDlet midlet) {
        setFullScreenMode(true);
    }

    public abstract void render(Graphics g);

    public void dispatchKeyDown() {
    }

    public void dispatchKeyUp() {
    }

    public void resetLayout() {
    }

    public void applyDefaultLayout() {
    }

    public void applyAlternateLayout() {
    }

    /** Handles a queued canvas event; see {@link #sendEvent(int)}. */
    public void handleEvent(int event) {
    }

    /** Queues an event for the frame loop: 1 hide, 2 show, 5 resume. */
    public void sendEvent(int event) {
        // Vector methods are synchronized, so hideNotify and showNotify can queue from the system
        // thread while the loop drains the queue.
        events.addElement(new Integer(event));
    }

    /** Starts the frame loop. */
    public void start() {
        alive = true;
        new Thread(this).start();
    }

    /** Ends the frame loop. */
    public void stop() {
        // The loop checks this flag at the top of each pass, so the frame in progress still
        // finishes.
        alive = false;
    }

    public void run() {
        while (alive) {
            long begin = System.currentTimeMillis();
            // Events are handled in the order sent, and all of them run before this frame's
            // repaint.
            while (!events.isEmpty()) {
                int event = ((Integer) events.firstElement()).intValue();
                events.removeElementAt(0);
                handleEvent(event);
            }
            if (GameFlags.repaintEnabled) {
                repaint();
                // serviceRepaints waits until paint has run, so key dispatch and render finish
                // inside this frame, before the sleep.
                serviceRepaints();
            }
            try {
                // Sleeps for the rest of the period, but never less than 1 ms. With the 70 ms
                // interval, a 50 ms frame sleeps 20 ms and a 90 ms frame sleeps 1 ms.
                Thread.sleep(Math.max(1, GameFlags.frameInterval - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        try {
            // Keys are dispatched on the paint thread, one per call, before render. A negative
            // entry marks a release.
            while (!keyQueue.isEmpty()) {
                int key = ((Integer) keyQueue.firstElement()).intValue();
                keyQueue.removeElementAt(0);
                if (key < 0) {
                    key = -key;
                    released[key] = true;
                    dispatchKeyUp();
                    // The flag is cleared right after the call, so isKeyReleased and isKeyPressed
                    // are true only during that key's dispatch.
                    released[key] = false;
                } else {
                    down[key] = true;
                    pressed[key] = true;
                    dispatchKeyDown();
                    pressed[key] = false;
                }
            }
            render(g);
            // down is cleared only after render, so it stays true for the whole frame in which the
            // press was dispatched.
            for (int i = 0; i < down.length; i++) {
                down[i] = false;
            }
        } catch (Throwable t) {
            // A failing frame is printed, and the loop keeps running.
            t.printStackTrace();
        }
    }

    protected void keyPressed(int keyCode) {
        int key = keyByte(keyCode);
        // Unmapped keys give 0 and are dropped. A release is queued as the negated key byte.
        if (key > 0) {
            keyQueue.addElement(new Integer(key));
        }
    }

    protected void keyReleased(int keyCode) {
        int key = keyByte(keyCode);
        if (key > 0) {
            keyQueue.addElement(new Integer(-key));
        }
    }

    private static int keyByte(int keyCode) {
        // Digit keys '0' to '9' (48 to 57) map to 16 to 25. For example, '5' (53) becomes 21.
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode - 32;
        }
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                return KEY_BYTES[i];
            }
        }
        return 0;
    }

    protected void hideNotify() {
        sendEvent(1);
    }

    protected void showNotify() {
        sendEvent(2);
    }

    protected void sizeChanged(int w, int h) {
        resetLayout();
    }

    /** Called when the canvas is shown again. */
    public void onShown() {
        setFullScreenMode(true);
        // Restarts the elapsed-time base, so the first elapsedMillis after showing does not
        // include the hidden time.
        lastElapsedCall = System.currentTimeMillis();
    }

    /** True only while that key's press is being dispatched. */
    public boolean isKeyPressed(byte key) {
        return pressed[key];
    }

    /** True only while that key's release is being dispatched. */
    public boolean isKeyReleased(byte key) {
        return released[key];
    }

    /** True only in the frame in which that key's press is dispatched. */
    public boolean isKeyDown(byte key) {
        return down[key];
    }

    /** Milliseconds since the previous call. */
    public int elapsedMillis() {
        long now = System.currentTimeMillis();
        // The first call counts from construction or from the last onShown.
        int elapsed = (int) (now - lastElapsedCall);
        lastElapsedCall = now;
        return elapsed;
    }

    public String getText(int id) {
        return MainGameCanvas.texts.get(id);
    }

    /** Record {@code id} of the game's record store, or null. */
    public byte[] openRecord(int id) {
        try {
            // Passing false means the store is not created. A missing store or record returns
            // null.
            RecordStore store = RecordStore.openRecordStore("PoppingMania", false);
            try {
                return store.getRecord(id);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void saveRecord(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("PoppingMania", true);
            try {
                // setRecord needs an id that already exists, so copies of data are added until id
                // is assigned. On an empty store with id 3, records 1, 2 and 3 are added, then 3
                // is set.
                while (store.getNextRecordID() <= id) {
                    store.addRecord(data, 0, data.length);
                }
                store.setRecord(id, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int readByte() {
        // Past the end, or with no record, this yields 0 instead of throwing, so a short record
        // reads as zeros.
        if (record == null || readPos >= record.length) {
            return 0;
        }
        return record[readPos++] & 0xFF;
    }

    public static int readInt() {
        // Big-endian: bytes 00 00 01 2C read as 300. Java evaluates the operands left to right, so
        // the bytes are read in order.
        return readByte() << 24 | readByte() << 16 | readByte() << 8 | readByte();
    }

    public static boolean readBoolean() {
        return readByte() != 0;
    }

    /** Reads a string stored as its byte length (two bytes) and UTF-8. */
    public static String readString() {
        // Two-byte big-endian length. If the string would run past the record, the result is ""
        // and readPos stays just after the length.
        int length = readByte() << 8 | readByte();
        if (readPos + length > record.length) {
            return "";
        }
        try {
            readPos += length;
            return new String(record, readPos - length, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void writeByte(int b) {
        // There is no bounds check. buffer must be large enough for every write, or this throws.
        buffer[writePos++] = (byte) b;
    }

    public static void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            // Writes the high byte first, matching readInt. The cast keeps only the low 8 bits of
            // each shift.
            writeByte(value >> shift);
        }
    }

    public static void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public static void writeString(String value) {
        try {
            byte[] bytes = value.getBytes("UTF-8");
            // The two length bytes hold at most 65535. If encoding fails, nothing is written.
            writeByte(bytes.length >> 8);
            writeByte(bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                writeByte(bytes[i]);
            }
        } catch (Exception e) {
        }
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }
}
