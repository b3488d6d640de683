package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import main.PoppingManiaMIDlet;

/**
 * Runs the real MIDlet headless in MicroEmulator and presses its keys.
 */
class Game {

    /**
     * Key codes as the canvas receives them. The negative ones are the arrows, fire, the soft keys
     * and clear; digit and star keys are passed as their characters, as '2'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    /**
     * Canvas of the running MIDlet. It is set by start once the main menu shows, and every helper
     * below reads it.
     */
    static MainGameCanvas canvas;

    /**
     * Starts the MIDlet on PoppingMania.jad, with {@code settings} lines
     * ("Name: value") added, and waits for the main menu. A memory record
     * store starts empty; with {@code fileStore} the store in user.home is
     * kept between runs.
     */
    static void start(boolean fileStore, String... settings) throws Exception {
        // A temporary copy, so settings can be appended without touching PoppingMania.jad itself.
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write(new String(Files.readAllBytes(Paths.get("PoppingMania.jad")), "UTF-8"));
        for (String setting : settings) {
            // Each setting ends in a newline so that the next one starts a line of its own.
            out.write(setting + "\n");
        }
        out.close();
        // These statics outlive the MIDlet in this JVM, so they are reset here; otherwise a start
        // would begin on the menu state the last test left.
        GameScreen.currentState = 0;
        GameContext.menuSelection = 0;
        GameFlags.repaintEnabled = true;
        // Cleared so that the wait below can only be met by the new MIDlet's canvas, not by the
        // last run's.
        MainGameCanvas.instance = null;
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", fileStore ? "file" : "memory",
                "--propertiesjad", jad.getPath(), "main.PoppingManiaMIDlet"});
        // Screen 1 is the menus; a counter above 0 means the menu screen has run at least one
        // frame.
        await("the main menu", () -> MainGameCanvas.instance != null && MainGameCanvas.instance.screenManager != null
                && MainGameCanvas.instance.screenManager.getIndex() == 1 && MainGameCanvas.instance.screenManager.states[1].counter > 0);
        canvas = MainGameCanvas.instance;
    }

    /** Starts on an empty memory store, as a fresh install. */
    static void start(String... settings) throws Exception {
        start(false, settings);
        // The memory store is empty, but the score table held in memory may still have the last
        // run's scores.
        canvas.context.scoreBoard.resetScores();
    }

    /** Starts as a fresh install whose record store is kept for {@link #restart()}. */
    static void startStored() throws Exception {
        File store = new File(System.getProperty("user.home"), ".microemulator");
        if (store.exists()) {
            // Reverse order puts every file before its folder, so each folder is already empty
            // when it is deleted.
            Files.walk(store.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        start(true);
        canvas.context.scoreBoard.resetScores();
    }

    /**
     * Ends the MIDlet and starts it again on the same record store. What the
     * game keeps in memory is reset first, as a new start of the phone's
     * Java would, so that only the record store can bring it back.
     */
    static void restart() throws Exception {
        stop();
        // Between stop and start, so that the ended MIDlet can't refill the table and the new one
        // can fill it only from the record store.
        canvas.context.scoreBoard.resetScores();
        start(true);
    }

    /** Lets the frame loop finish its frame, then ends the MIDlet unless it has ended. */
    static void stop() throws InterruptedException {
        GameFlags.repaintEnabled = false;
        // Gives the frame in progress time to end before destroyApp.
        Thread.sleep(300);
        // The MIDlet may already have ended itself, as Exit does; then it has no context and is
        // not destroyed twice.
        if (MIDletBridge.getMIDletContext(PoppingManiaMIDlet.instance) != null) {
            PoppingManiaMIDlet.instance.destroyApp(true);
        }
        Thread.sleep(100);
    }

    /**
     * Lets the canvas paint at least one whole frame. A canvas that is no
     * longer shown never paints, so each wait gives up after a while.
     */
    static void frame() {
        // Two rounds, since a repaint asked for during a paint may be merged into it; the second
        // round then covers a frame started after the call.
        for (int i = 0; i < 2; i++) {
            // serviceRepaints blocks until the paint is done and never returns for a hidden
            // canvas. So it runs on a daemon thread that is joined for at most 3 s and can't keep
            // the JVM alive.
            Thread paint = new Thread(() -> {
                canvas.repaint();
                canvas.serviceRepaints();
            });
            paint.setDaemon(true);
            paint.start();
            try {
                paint.join(3000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses and releases each key within one frame. */
    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            canvas.keyPressed(keyCode);
            canvas.keyReleased(keyCode);
            // A frame after each key, so the game handles one press and release before the next
            // key.
            frame();
        }
    }

    static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 20 s.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    static GameScreen menus() {
        return (GameScreen) canvas.screenManager.states[1];
    }

    static PlayScreen play() {
        return canvas.playScreen;
    }

    static int screen() {
        return canvas.screenManager.getIndex();
    }

    /** Label ids of the current menu's entries. */
    static int[] entries() {
        MenuView view = menus().menuController;
        int[] ids = new int[view.groups[GameScreen.currentState].count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = view.items[i].textId;
        }
        return ids;
    }

    /** Id of the selected entry of the current menu. */
    static int selected() {
        MenuView view = menus().menuController;
        return view.items[view.groups[GameScreen.currentState].selected].textId;
    }

    /**
     * Stops the frame loop, so that a test can run the play screen's own
     * frames without the canvas's frame pacing.
     */
    static Image holdLoop() {
        // With the loop off, only the test's own onPaint calls run frames. The 352 by 416 image is
        // the off-screen target they draw into.
        GameFlags.repaintEnabled = false;
        frame();
        return Image.createImage(352, 416);
    }

    /**
     * From the main menu, Play and the mode at {@code modeIndex} (or, for
     * -1, from the mode's continue question), yes to continue: waits for
     * the level's (or stage's) intro.
     */
    static void enterGame(int modeIndex) throws InterruptedException {
        if (modeIndex >= 0) {
            press(FIRE);
            for (int i = 0; i < modeIndex; i++) {
                press(DOWN);
            }
            press(FIRE);
        }
        // State 10 is the continue question, and the left soft key answers yes.
        if (screen() == 1 && GameScreen.currentState == 10) {
            press(LEFT_SOFT);
        }
        // Only mode 0 shows a title that needs fire before its intro.
        if (GameContext.mode == 0) {
            await("the title", () -> screen() == 2 && GameContext.state == 14);
            press(FIRE);
        }
        await("the intro", () -> GameContext.state == 4 && !GameContext.loading);
    }

    /** From an intro: starts the level and waits until play has loaded. */
    static void startLevel() throws InterruptedException {
        press(FIRE);
        await("play", () -> GameContext.state == 3 && !GameContext.loading);
    }

    /**
     * One frame of a player who keeps the thrower at mid height and throws
     * when a balloon will be at the dart's height as the dart reaches it.
     */
    static void aimAndThrow(Graphics g) {
        PlayScreen play = play();
        // Keys 1 and 6 move the thrower up and down, one step per frame, until it stands at height
        // 120.
        if (play.throwerY > 120) {
            play.onKeyDown(1);
        } else if (play.throwerY < 120) {
            play.onKeyDown(6);
        } else if (!play.launching) {
            for (Balloon balloon : play.balloons) {
                // Assumes the dart covers 20 px a frame from x 20 while the balloon rises
                // balloonSpeed px a frame. For example, x 100 and speed 3 give 4 frames and
                // arrival = y - 12; Math.max keeps at least one frame for balloons nearer than x
                // 40.
                int arrival = balloon.y - play.balloonSpeed * Math.max(1, (balloon.x - 20) / 20);
                // Outside mode 0 only balloons of the stage's colour count; stage is 1-based.
                boolean counts = GameContext.mode == 0 || balloon.type == play.stageColors[GameContext.stage - 1];
                // Throws only if the balloon's 40 px span at arrival reaches from above 112 to
                // below 122.
                if (balloon.active && counts && arrival < 112 && arrival + 40 > 122) {
                    play.onKeyDown(21);
                    // Releases the key so that the next throw is seen as a new press.
                    play.context.keyHeld = false;
                    break;
                }
            }
        }
        // Painting is what advances the play screen by one frame.
        play.onPaint(g);
    }

    /**
     * Plays the level or stage of the intro being shown, retrying it when it
     * is lost, until it is cleared.
     */
    static void winLevel(Graphics g) {
        PlayScreen play = play();
        while (true) {
            play.onKeyDown(21);
            playUntil(g, "play", () -> !GameContext.loading);
            for (int i = 0; GameContext.state == 3; i++) {
                if (i > 20000) {
                    throw new AssertionError("level not over after 20000 frames");
                }
                aimAndThrow(g);
            }
            // State 8 is a lost level; any other state after play means it was won.
            if (GameContext.state != 8) {
                return;
            }
            // Fire on the lost screen goes back to the intro, and the loop then starts the level
            // again.
            play.onKeyDown(21);
            playUntil(g, "the intro", () -> !GameContext.loading);
        }
    }

    /** Wins the level or stage of the intro being shown and goes on to the next intro. */
    static void clearLevel(Graphics g) {
        winLevel(g);
        playUntil(g, "the result", () -> !GameContext.loading);
        // No frames run here; key handling alone moves the result screens on to the next intro.
        while (GameContext.state != 4) {
            play().onKeyDown(21);
        }
    }

    /**
     * From an arcade intro: pops balloons until there is a score, throws the
     * other darts over the balloons, quits the lost level and waits for the
     * name entry, with the frame loop running again.
     */
    static void reachNameEntry() throws InterruptedException {
        startLevel();
        Graphics g = holdLoop().getGraphics();
        PlayScreen play = play();
        for (int i = 0; play.score <= 0; i++) {
            if (i > 20000) {
                throw new AssertionError("nothing popped after 20000 frames");
            }
            aimAndThrow(g);
        }
        throwOverBalloons(g);
        // The loop is turned back on, so the canvas handles the soft key and the name entry.
        GameFlags.repaintEnabled = true;
        press(RIGHT_SOFT);
        await("the name entry", () -> GameContext.state == 15);
    }

    /** Moves the thrower up and throws every dart over the balloons, until the game is over. */
    static void throwOverBalloons(Graphics g) {
        PlayScreen play = play();
        // Height 30 is above the balloons, so the darts thrown from there miss.
        while (play.throwerY > 30) {
            play.onKeyDown(1);
        }
        playUntil(g, "game over", () -> {
            // Fire is pressed only while still in play, once per frame, until the darts run out.
            if (GameContext.state == 3) {
                play.onKeyDown(21);
            }
            return GameContext.state != 3;
        });
    }

    /**
     * Makes a balloon of {@code type} the only one on screen and lets a dart
     * meet it {@code depth} pixels below its top; answers the pops counted.
     */
    static int hitBalloon(int type, int depth) {
        PlayScreen play = play();
        for (Balloon balloon : play.balloons) {
            balloon.active = false;
        }
        play.balloons[0].active = true;
        play.balloons[0].type = (short) type;
        play.balloons[0].x = 100;
        play.balloons[0].y = 100;
        // The dart's 24 by 8 box starts at x 110, inside the balloon at x 100, and depth px below
        // its top. For example, depth 10 puts the box top at y 110.
        play.hitBox.setBounds(110, 100 + depth, 24, 8);
        int before = play.poppedCount;
        play.checkBalloonHits();
        return play.poppedCount - before;
    }

    /** Opens the saved progress, record 1, for Draw's readers. */
    static void openSaved() {
        Draw.record = canvas.openRecord(1);
        // Readers start at the beginning of the record.
        Draw.readPos = 0;
    }

    /** Runs play screen frames until {@code condition} holds. */
    static void playUntil(Graphics g, String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 20000) {
                throw new AssertionError("no " + what + " after 20000 frames");
            }
            play().onPaint(g);
        }
    }
}
