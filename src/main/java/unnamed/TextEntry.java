/*
 * Edits a short name: buffer holds the text being typed and committed holds the final result,
 * while T9Input turns key presses into characters. beginEdit opens an edit, and handleKeys runs
 * each frame to append or remove characters. Editing ends when key 8 or 27 is pressed, or when a
 * delete arrives with an empty buffer. filterKey passes key codes through T9Input and can end or
 * reopen editing, including once the name reaches HighScoreScreen.maxNameLength.
 */
package unnamed;

public class TextEntry {
    public Draw owner;
    public T9Input keys;
    private boolean editing;
    private String committed;
    private String buffer;
    public static final String[] CASE_MODES = {"abc", "Abc", "ABC"};
    public boolean cursorVisible,deleteRequested=false,skipBack=false;

    public TextEntry(Draw main) {
        owner = main;
        keys = new T9Input();
    }


    public void beginEdit(String initial) {
        editing = true;
        committed = initial;
        buffer = initial;
        keys.setActive(true);
    }


    public void endEdit(boolean commit) {
        editing = false;
        keys.setActive(commit);
        cursorVisible = true;
    }

    public boolean isEditing() {
        return editing;
    }

    public String getCommitted() {
        return committed;
    }


    public String getBuffer() {
        return buffer;
    }


    /**
     * While editing, the code is passed through T9Input. Once buffer reaches the length limit,
     * editing ends when the key timeout runs out or the next change is flagged. Outside editing,
     * key 4 or a pending delete reopens editing with the current buffer.
     */
    public int filterKey(int keyCode) {
        if (editing) {
            keyCode = keys.handleKey(keyCode);
            if(buffer.length()>=HighScoreScreen.maxNameLength) {
                if (keys.timeout <= 0) {
                    endEdit(false);
                } else if (keys.changed) {
                    keys.changed =false;
                    endEdit(false);
                }
            }
        } else {
            if (owner.isKeyDown((byte) 4)||deleteRequested) {
                beginEdit(buffer);
            }
        }
        if (owner.isKeyDown((byte) 8)||owner.isKeyDown((byte) 27)) {
            // Keys 8 and 27 clear text mode and reopen editing; handleKeys then sees the same keys
            // and commits the buffer.
            GameContext.textMode =false;
            beginEdit(buffer);
        }
        return keyCode;
    }

    /**
     * Returns true whenever editing was active at the start of the call, including the call that
     * ends it.
     */
    public boolean handleKeys() {
        boolean consumed = false;

        if (editing) {
            keys.tick(owner.elapsedMillis());

            char ch = keys.getCommittedChar();
            // Keys 8 and 27 finish the entry
            if(owner.isKeyDown((byte) 8)||owner.isKeyDown((byte) 27) ){
                skipBack=false;
                committed = buffer;
                editing = false;
                keys.setActive(false);
            }
            // Backspace, delete or key 4 removes the last character
            else if ((ch == '\b'||ch == '\u007f')||owner.isKeyDown((byte) 4)||deleteRequested) {
                deleteRequested=false;
                if (buffer.length() > 0) {
                    buffer = buffer.substring(0, buffer.length() - 1);
                } else {
                    committed = buffer;
                    editing = false;
                    keys.setActive(false);
                }
            } else if ((ch != ' ')&& (ch > ' ')) {
                // A repeated press of the same key replaces the last character instead of adding
                // one.
                if (keys.isCommittedRepeat()&&(buffer.length() > 0)) {
                    buffer = buffer.substring(0, buffer.length() - 1);
                }
                buffer += ch;
            }
            consumed = true;
        }
        return consumed;
    }

}
