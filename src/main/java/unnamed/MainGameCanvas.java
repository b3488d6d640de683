package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.PoppingManiaMIDlet;

/**
 * Main game canvas.
 *
 * <p>While {@link #loading} is set, resources are created one step per frame
 * (driven by {@link GameContext#loadStep}) behind a progress bar. Afterwards
 * painting and key input are forwarded to the {@link ScreenManager}.</p>
 *
 * @see Draw
 * @see GameContext
 * @see GameState
 */
public class MainGameCanvas extends Draw {

    /** The sound player, loaded by {@link #loadSounds()}. */
    private MenuOverlay soundPlayer;
    /** Font renderer for all the game's text, in the glyph set last given to setGlyphs. */
    public FontRenderer font;
    /** Holds and drives the registered game screens. */
    public ScreenManager screenManager;
    public GameContext context;
    private boolean running;
    private boolean ready;
    private boolean screensCreated;
    public static boolean paused;
    public static boolean pendingResume;
    public static Glyph[] styleTitle;
    public static Glyph[] styleDefault;
    public static Glyph[] styleCounter;
    public static Strings texts = new Strings();
    public static TextBox textBox;
    /** Loading progress percentage (0-100) for the progress bar. */
    int loadPercent;
    /** True while resources are still being loaded. */
    boolean loading;
    /** Singleton instance of this canvas. */
    public static MainGameCanvas instance;
    /** Gates {@link #playSound(byte)}. */
    public static boolean soundEnabled;
    public GameView gameView;
    static public boolean stageCleared;
    static public boolean levelLost;
    public static int frameSleep = 0;
    /** Duration of the last frame as reported by the frame timer. */
    int frameTime;
    public PlayScreen playScreen;
    FrameConfig timing;
    public static byte state;
    public static Image image;
    public static Image loadingBackground;
    public static Image loadingCap;
    int frameCount;
    long lastTime;
    long startTime;
    int maxLag;
    int lastSound;

    /**
     * Creates the game canvas and stores the singleton instance.
     *
     * @param midlet the parent MIDlet, passed to the {@link Draw} superclass
     */
    public MainGameCanvas(MIDlet midlet) {
        super(midlet);
        frameCount = 0;
        lastTime = 0L;
        startTime = 0L;
        maxLag = 5;

        instance = this;
        loading = true;
        pendingResume = false;
        GameContext.loadStep = 0;
        state = 1;
    }

    /**
     * Handles canvas lifecycle events, then passes them on to the base class.
     *
     * @param event the event type (1 = hide, 2 = show, 5 = turn sound back on)
     */
    public void handleEvent(int event) {

        // Every event, including unlisted ones, still reaches the base class after this switch.
        switch (event) {
            case 0:
                break;
            case 1:
                if (soundPlayer != null) {
                    // The argument -1 is also used by stopSounds to stop the player before
                    // disabling it.
                    soundPlayer.stop(-1);
                    soundPlayer.setEnabled(false);
                }
                // Screens are paused only after loading and only in the default layout.
                if (!loading && !GameContext.alternateLayout)
                    screenManager.pause();
                // The pause screen is armed only once the screens exist; screen index 2 is exempt
                // and keeps running.
                if (screensCreated && !loading && !GameContext.alternateLayout) {
                    paused = true;
                    if (screenManager.getIndex() == 2)
                        paused = false;
                }
                // A hide during loading is only recorded here, since no screens exist yet to
                // pause.
                if (loading)
                    pendingResume = true;
                break;
            case 2:
                onShown();
                // Screens resume on show only if no pause screen is up; otherwise the next key
                // press in dispatchKeyDown resumes them.
                if (!paused && !loading && !GameContext.alternateLayout)
                    screenManager.resume();
                break;
            case 5:
                if (soundPlayer != null)
                    soundPlayer.setEnabled(true);
                break;
        }

        super.handleEvent(event);
    }

    /**
     * Resets the stage state flags and, when running at a width of 352,
     * applies the layout matching {@link GameContext#alternateLayout}.
     */
    public void resetLayout() {
        int width = getWidth();

        stageCleared = false;
        levelLost = false;

        // The layout is applied only after loading step 11 has set running, and only at a width of
        // 352.
        if (running && width == 352) {
            if (!GameContext.alternateLayout) {
                applyDefaultLayout();
                dispatchKeyDown();
                dispatchKeyUp();
            } else {
                applyAlternateLayout();
            }
        }
    }

    /**
     * Performs the loading step selected by {@link GameContext#loadStep}.
     * Called once per frame while {@link #loading} is set.
     */
    public void initialize() {
        // Overwritten on every loading step, so the loading screen always lays out for 352 x 416.
        GameContext.width = 352;
        GameContext.height = 416;

        if(loading) {
         // drawLoading uses both images without a null check, so they must be fetched here before
         // the first drawLoading call.
         if (loadingBackground == null) loadingBackground=ImageLoader.getImage(28672);
            if (loadingCap == null) loadingCap =ImageLoader.getImage(28673);
        }

        // render calls this before drawLoading increments loadStep, so step n runs on the (n+1)th
        // frame. Steps depend on earlier ones: context (4) before initLayout (7), glyphs (5)
        // before the font (6), timing (8) before register (9), screens (9) before activate (11).
        if (GameContext.loadStep == 4) {
            screensCreated = true;
            paused = false;
            context = new GameContext();
            screenManager = new ScreenManager();
            screenManager.attach(6, context);
        }

        if (GameContext.loadStep == 5) {
            styleDefault = ImageLoader.loadGlyphs(12289);
            styleTitle = ImageLoader.loadGlyphs(13312);
            styleCounter = ImageLoader.loadGlyphs(12288);
        }

        if (GameContext.loadStep == 6) {
            font = new FontRenderer();
            font.setGlyphs(styleDefault);
            // getHeight is read after setGlyphs because the height depends on the current glyph
            // set; the font is left set to styleTitle.
            GameContext.baseFontHeight = (byte)font.getHeight();
            font.setGlyphs(styleDefault);
            font.setGlyphs(styleTitle);
            GameContext.textFontHeight = (byte)font.getHeight();
        }

        if (GameContext.loadStep == 7) {
            textBox = new TextBox(this);
            context.initLayout();
            gameView = new GameView(this);
        }

        if (GameContext.loadStep == 8) {
            loadSounds();
            // Only screen 0 gets this configuration; screens 1 and 2 are registered with null.
            timing = new FrameConfig();
            timing.fixedStep = true;
            timing.paused = true;
            timing.interval = 70L;
        }

        if (GameContext.loadStep == 9) {
            screenManager.register(0, new StartScreen(), timing);
            screenManager.register(1, new GameScreen(), null);
            playScreen = new PlayScreen();
            screenManager.register(2, playScreen, null);
        }

        if (GameContext.loadStep == 11) {
            screenManager.activate(0, true);
            GameContext.tickCount = 0;
            ready = false;
            // render paints the screens only once this is set.
            running = true;
        }
    }


    // Rendering
    // ----------------------------------------------------------------

    /**
     * Renders one frame.
     *
     * <p>While loading, performs the next loading step and draws the loading
     * screen. When paused, draws the pause text. Otherwise the screen manager
     * paints, and a frame shorter than 100 ms is padded by sleeping.</p>
     *
     * @param graphics the graphics context
     */
    public void render(Graphics graphics) {
        if (!loading) {
            if (paused) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GameContext.width, GameContext.height);

                font.setGlyphs(styleDefault);
                // The subtraction binds before the shift, so y = (height - textFontHeight) / 2;
                // for a font height of 16 that is (416 - 16) >> 1 = 200.
                font.drawString(
                    graphics, texts.get(8), GameContext.width >> 1,
                    GameContext.height - GameContext.textFontHeight >> 1, Graphics.HCENTER | Graphics.TOP);
                return;
            }

            if (running) {
                screenManager.paint(graphics);
                frameTime = GameContext.frameTimer.elapsed();
                // Pads each frame to 100 ms, for example 30 ms of work sleeps 70 ms. Frames of 0
                // ms or 100 ms and above are not padded.
                if (frameTime > 0 && frameTime < 100) {
                    frameSleep = 100 - frameTime;
                    try {
                        Thread.sleep(frameSleep);
                    } catch (Exception exception) {}
                }
            }
        } else {
            initialize();
            drawLoading(graphics);
        }
    }

    /**
     * Renders the loading screen with a progress bar and advances
     * {@link GameContext#loadStep}. Loading ends once it reaches 25.
     *
     * @param graphics the graphics context
     */
    public void drawLoading(Graphics graphics) {
        graphics.setColor(16315532);
        graphics.fillRect(0, 0, GameContext.width, GameContext.height);
        if (GameContext.loadStep < 100)
            GameContext.loadStep++;
        // For example step 5 gives 5 * 100 / 25 = 20 percent. Step 25 gives 100 and ends loading
        // below.
        loadPercent = MathUtil.abs(GameContext.loadStep * 100 / 25);
        if (loadPercent >= 100)
            loadPercent = 100;
        graphics.setColor(16777215);
        byte barInset = 50;
        // The integer division truncates the width to whole hundreds. At width 352: 300 - 50 =
        // 250.
        int barSpan = GameContext.width / 100 * 100 - barInset;
        byte barHeight = 11;
        byte capRise = 15;
        int barRise = 191;
        int barY = GameContext.height - barRise;
        // The subtraction binds before the shift. At width 352: ((352 - 250) >> 1) + 50 = 101.
        int barX = (GameContext.width - barSpan >> 1) + barInset;
        int barColor = 203055;
        // Aligns the image's bottom edge with the screen's bottom, so a taller image is cut off at
        // the top.
        graphics.drawImage(loadingBackground, 0, -(loadingBackground.getHeight() - GameContext.height), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(barColor);
        // barSpan / 100 truncates 250 to 2, so the bar is loadPercent * 2 + 50 wide, which is 250
        // at 100 percent.
        Draw.fillRoundRect(
            graphics, barX, barY, loadPercent * (barSpan / 100) + barInset, barHeight,
            barHeight, barHeight);
        graphics.drawImage(
            loadingCap, loadPercent * (barSpan / 100) + 125, barY - capRise - 1, Graphics.TOP | Graphics.LEFT);
        if (GameContext.loadStep >= 25)
            loading = false;
    }

    // ----------------------------------------------------------------
    // Input dispatching
    // ----------------------------------------------------------------

    /**
     * Polls the pressed keys and forwards the last matching one to the
     * screen manager. Any call while paused ends the pause.
     */
    public void dispatchKeyDown() {
        int keyChar = -1;

        // Later checks overwrite earlier ones, so when several keys are down only the last in this
        // list is sent; 26 has the highest priority.
        if (!loading && !paused) {
            if(isKeyPressed((byte)27))           keyChar = 27;
            if(isKeyPressed((byte)29))           keyChar = 29;
            if(isKeyPressed((byte)1))            keyChar = 1;
            if(isKeyPressed((byte)6))            keyChar = 6;
            if(isKeyPressed((byte)2))            keyChar = 2;
            if(isKeyPressed((byte)5))            keyChar = 5;
            if(isKeyPressed((byte)16))           keyChar = 16;
            if(isKeyPressed((byte)17))           keyChar = 17;
            if(isKeyPressed((byte)18))           keyChar = 18;
            if(isKeyPressed((byte)19))           keyChar = 19;
            if(isKeyPressed((byte)20))           keyChar = 20;
            // Keys 21 and 8 both arrive as 21.
            if(isKeyPressed((byte)21) || isKeyPressed((byte)8))  keyChar = 21;
            if(isKeyPressed((byte)22))           keyChar = 22;
            if(isKeyPressed((byte)23))           keyChar = 23;
            if(isKeyPressed((byte)24))           keyChar = 24;
            if(isKeyPressed((byte)25))           keyChar = 25;
            if(isKeyPressed((byte)3))            keyChar = 3;
            if(isKeyPressed((byte)10))           keyChar = 10;
            if(isKeyPressed((byte)4))            keyChar = 4;
            if(isKeyPressed((byte)26))           keyChar = 26;
        }
        // keyChar stays -1 while loading or paused, so nothing is forwarded then.
        if (keyChar != -1) {
            screenManager.keyPressed(keyChar);
            context.keyHeld = true;
            GameContext.heldKey = keyChar;
            // Key 26 also raises event 3 through sendEvent, besides the normal key press.
            if (keyChar == 26)
                sendEvent(3);
        }

        // While paused, any call resumes even though no key was forwarded.
        if (paused) {
            paused = false;
            screenManager.resume();
        }

    }

    /**
     * Polls the released keys and forwards the last matching one to the
     * screen manager.
     */
    public void dispatchKeyUp() {
        int keyChar = -1;
        // Unlike dispatchKeyDown, there is no loading or pause check, and keys 3, 10, 4 and 26 are
        // never reported as released.
        if(isKeyReleased((byte)27))        keyChar = 27;
        if(isKeyReleased((byte)29))        keyChar = 29;
        if(isKeyReleased((byte)1))         keyChar = 1;
        if(isKeyReleased((byte)6))         keyChar = 6;
        if(isKeyReleased((byte)2))         keyChar = 2;
        if(isKeyReleased((byte)5))         keyChar = 5;
        if(isKeyReleased((byte)16))        keyChar = 16;
        if(isKeyReleased((byte)17))        keyChar = 17;
        if(isKeyReleased((byte)18))        keyChar = 18;
        if(isKeyReleased((byte)19))        keyChar = 19;
        if(isKeyReleased((byte)20))        keyChar = 20;
        if(isKeyReleased((byte)21) || isKeyReleased((byte)8)) keyChar = 21;
        if (isKeyReleased((byte) 22)) keyChar = 22;
        if (isKeyReleased((byte) 23)) keyChar = 23;
        if (isKeyReleased((byte) 24)) keyChar = 24;
        if (isKeyReleased((byte) 25)) keyChar = 25;

        if (keyChar != -1)
        { context.keyHeld = false;
            GameContext.heldKey = -1;
            screenManager.keyReleased(keyChar);
        }
    }

    /**
     * Terminates the MIDlet.
     */
    public static void destroy() {
        // Requires PoppingManiaMIDlet.instance to be set.
        PoppingManiaMIDlet.instance.destroyApp(false);

    }

    /**
     * Creates the sound player if needed and loads the five sounds.
     */
    public void loadSounds() {
        if (soundPlayer == null)
            soundPlayer = new MenuOverlay(this, 7);

        // Each slot is loaded only if it is not loaded yet, so calling this again is cheap.
        if (!soundPlayer.isLoaded(0))
            soundPlayer.load(0, 26626, 1, 1);
        if (!soundPlayer.isLoaded(1))
            soundPlayer.load(1, 26625, 1, 1);
        if (!soundPlayer.isLoaded(2))
            soundPlayer.load(2, 26627, 1, 1);
        if (!soundPlayer.isLoaded(3))
            soundPlayer.load(3, 26628, 1, 1);
        if (!soundPlayer.isLoaded(4))
            soundPlayer.load(4, 26624, 1, 1);
        ImageLoader.flush();
    }

    // ----------------------------------------------------------------

    /**
     * Plays sound {@code sound} on channel 0 if sound is on and that channel
     * is idle.
     *
     * @param sound the sound to play
     */
    public void playSound(byte sound) {
        if (!soundEnabled)
            return;
        if (soundPlayer == null)
            loadSounds();
        // While channel 0 is busy the request is dropped, not queued, and lastSound keeps the
        // previous value.
        if (!soundPlayer.isPlaying(0)) {
            soundPlayer.setEnabled(true);
            soundPlayer.play(0, sound);
            lastSound = sound;
        }
    }

    /**
     * Stops and disables the sound player, if it exists.
     */
    public void stopSounds() {
        if (soundPlayer == null)
            return;
        soundPlayer.stop(-1);
        soundPlayer.setEnabled(false);
    }

}
