package unnamed;

public class T9Input {
    /**
     * Indexed by digit minus '0'. Repeated taps of a digit step through its string in order and
     * then wrap around.
     */
    private static final String[] keyMap = {
            "0",
            "111",
            "abc2",     // 2 → a b c 2
            "def3",     // 3 → d e f 3
            "ghi4",     // 4 → g h i 4
            "jkl5",     // 5 → j k l 5
            "mno6",     // 6 → m n o 6
            "pqrs7",    // 7 → p q r s 7
            "tuv8",     // 8 → t u v 8
            "wxyz9"     // 9 → w x y z 9
    };
    private volatile boolean active = false;
    private boolean multiTapPending;
    private int lastKey, tapIndex, prevKey;
    // Remaining multi-tap time in milliseconds
    public int timeout;
    private int caseMode;
    private char pendingChar;
    private boolean repeatFlag;
    // Results copied by tick()
    private int lastCaseMode;
    public boolean changed = false; // set when a new key starts a multi-tap sequence
    private char committedChar;
    private boolean committedRepeat;

    public void setActive(boolean active) {
        this.active = active;
        reset();
    }

    public void reset() {
        multiTapPending = false;
        changed = false;
        lastKey = tapIndex = prevKey = 0;
        caseMode = 1;
        pendingChar = 0;
        repeatFlag = false;
        lastCaseMode = 1;
        committedChar = 0;
        committedRepeat = false;
    }

    /**
     * Get the character committed by the last tick().
     */
    public char getCommittedChar() {
        return committedChar;
    }

    /**
     * True if the last committed char was from a repeated key press.
     */
    public boolean isCommittedRepeat() {
        return committedRepeat;
    }

    /**
     * Called once per cycle. It commits the last key typed since the previous tick, or char 0 if
     * no key was typed, and the timeout may go below zero.
     */
    public void tick(int time) {
        if (!active) return;

        // Decrement timeout and commit the pending character
        if (timeout > 0) timeout -= time;

        lastCaseMode = caseMode;
        committedChar = pendingChar;
        pendingChar = 0;
        committedRepeat = repeatFlag;
        repeatFlag = false;
        changed = false;
        prevKey = lastKey;
    }

    public int handleKey(int key) {
        // Key 0 and every key while inactive are returned unchanged.
        if (key == 0 || !active) return key;
        key = mapKey(key);
        // Printable characters, backspace (8) and enter (10) are consumed
        if ((key >= 32 && key <= 127) || key == 8 || key == 10) {
            pendingChar = (char) key;
            if (pendingChar >= 'a' && pendingChar <= 'z' && caseMode == 1) {
                // Letters are uppercased when caseMode is 1, for example 'a' (97) becomes 'A'
                // (65).
                pendingChar -= 32;
            }
            if (timeout <= 0) {
                multiTapPending = false;
            }
            key = 0;
        }
        return key;
    }

    // ── Key mapping ──

    private int mapKey(int key) {
        if (key == 42) {                // '*' → cycle case
            cycleCase();
            key = 0; tapIndex = 0; timeout = 0;  // break multi-tap
        } else if (key == 35) {         // '#' → space
            key = 32; tapIndex = 0; timeout = 0; // break multi-tap
        } else if (key >= 48 && key <= 57) { // digits 0-9 → multi-tap
            String s = keyMap[key - 48];
            // The same digit within 750 ms advances the tap; for "abc2" the fifth tap wraps back
            // to 'a'.
            if (key == lastKey && timeout > 0) {
                tapIndex++;
                if (tapIndex >= s.length()) tapIndex = 0;
                // Marked as a repeat only if the key was also the last key at the previous tick.
                if (prevKey == key) repeatFlag = true;
            } else {
                lastKey = key; tapIndex = 0; changed = true;
            }
            key = s.charAt(tapIndex);
            timeout = 750;
        } else {
            tapIndex = 0; timeout = 0;
        }
        return key;
    }

    // ── Case handling ──

    private void cycleCase() {
        caseMode++;
        // caseMode never ends above 1 here, so from its reset value of 1 it stays 1.
        if (caseMode > 0) caseMode = 1;
        multiTapPending = false;
    }
}
