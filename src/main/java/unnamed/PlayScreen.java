/*
 * Runs the balloon-popping game screen as a state machine keyed on GameContext.state. While
 * GameContext.loading is set, onPaint draws loading dots and streams images in one step per frame;
 * otherwise it ticks the timer, runs updateScreen and then paint. onKeyDown moves between the
 * pause menu, level intro, play, fail, clear, score entry, wallpaper and summary states. During
 * play, updateGame moves the thrower and balloons and checks for level end, but much of the game
 * logic also runs inside painting: paintField steps the mascot and the burst effect, and
 * paintDarts advances up to three darts, tests the shared hitBox against rows and balloons and
 * drives the streak banner. init must run before play, and mode 0 plays ten levels while mode 1
 * plays ten stages where one balloon type counts.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.PoppingManiaMIDlet;

/**
 * Per-level play state lives in instance fields, while GameContext carries the cross-screen values
 * (state, mode, level, stage, scores, loadStep). The static hit flags, Random and colour stock are
 * shared through class fields. Screen states are plain integers compared in onPaint, paint and
 * onKeyDown, so a new state needs a case in each of them that applies.
 */
public class PlayScreen extends GameState {
    /**
     * Index of the next entry in the stage spawn pattern; spawnBalloon stops handing out balloons
     * once it reaches 12, matching the 12 balloons a stage starts with in init.
     */
    short spawnCount = 0;
    /**
     * Indexed by stage - 1. In mode 1 it sets both the pop target and the starting shots. Half of
     * it, by integer division, is the pop count that earns one extra shot in paintDarts: stage 3
     * has 5, so the bonus shot comes with the second target pop.
     */
    byte[] stageTargets = {
        4, 3, 5, 4, 5, 6, 4, 3, 5, 3
    };
    /**
     * Indexed by stage - 1: the balloon type that counts toward poppedCount in mode 1.
     * checkBalloonHits compares it with the hit balloon's type, and spawnBalloon keeps non-target
     * pattern slots away from it.
     */
    byte[] stageColors = {
        8, 1, 6, 10, 2, 1, 0, 10, 8, 0
    };
    /**
     * Shots per level in mode 0, indexed by level - 1. computeLevelScore reads it again to work
     * out how many shots were used, so it must be read before GameContext.level is incremented.
     */
    byte[] levelShots = {
        18, 18, 20, 20, 20, 20, 25, 25, 28, 28
    };
    int floorY;
    /**
     * Vertical position of the thrower; new darts launch at throwerY - 5. Key handling only steps
     * it by 5 while it is above 30 or below 182, so from the start value of 120 it stays between
     * 30 and 185.
     */
    int throwerY;
    int throwerX;
    /**
     * Top-left of the burst animation, copied from the balloon that was hit; paintField draws the
     * burst there.
     */
    int effectX;
    int effectY;
    /**
     * Points earned in the current level only; computeLevelScore adds the bonuses and folds the
     * result into GameContext.totalScore.
     */
    int score;
    /**
     * Length of the 1-pixel gauge line drawn down from y = 44. moveThrower changes it together
     * with throwerY, so its bottom end starts at 122 and stays two pixels below the thrower.
     */
    int gaugeHeight;
    /**
     * Vertical source offset into the balloon or bunch image for the burst frames, chosen per
     * balloon type by applyBalloonEffect.
     */
    int effectSrcY;
    int levelBonus;
    int perfectBonus;
    int auxCounter;
    /**
     * Indexed by balloon type: the horizontal offset into the balloon or bunch strip that
     * paintBalloons subtracts from x, so the clip window shows that type's picture.
     * checkBalloonHits also uses entries 1 and 9 when a bunch loses part of its balloons and
     * becomes a smaller type.
     */
    public static final int[] balloonOffsets = {168, 144, 120, 96, 72, 48, 24, 0, 1, 50, 0, 36};
    /**
     * Value of balloonsRemaining at which mode 0 adds one to balloonSpeed. configureLevel sets it
     * to a fifth of the level's balloons, so level 1 (15 balloons) speeds up on the spawn that
     * leaves 3 remaining.
     */
    byte speedUpAt;
    public static Random random;
    /**
     * Remaining stock for six balloon categories, refilled by initBalloonCounts and spent by
     * pickBalloonType: index 0 covers types 1 to 6, 1 is type 9, 2 is type 10, 3 is type 7, 4 is
     * type 8 and 5 is type 0.
     */
    public static int[] colorCounts;
    /**
     * Balloons still to be spawned, not those already on screen; spawnBalloon decrements it, and
     * moveBalloons and checkBalloonHits only spawn while it is positive.
     */
    int balloonsRemaining;
    int targetBalloons;
    /**
     * Slow-down countdown started by a type 7 balloon in mode 0. applyBalloonEffect lowers
     * balloonSpeed and sets pendingDrop, then each spawn increments dropTicks while it is at most
     * 6. The eighth spawn finds 7, clears pendingDrop and gives the speed back.
     */
    public int dropTicks;
    public boolean pendingDrop;
    /**
     * Pixels each active balloon rises per moveBalloons call; starts at 2. Type 0 raises it by 2
     * but caps it at 5, and type 7 lowers it by 1 but not below 1.
     */
    int balloonSpeed;
    int effectFrame;
    /**
     * Counts frames the mascot stands still; at 25 paintField clears hasDrawn so the next frame
     * takes a new step.
     */
    byte blinkTimer;
    /**
     * Set by checkBalloonHits when a bunch is hit: right when a whole type 10 bunch bursts, left
     * when two burst, centre when one bursts. Any of them makes the burst use bunchImage, and
     * paintField clears all three when the burst ends.
     */
    public static boolean leftHit;
    public static boolean rightHit;
    public static boolean centerHit;
    /**
     * False means paintField should move the mascot one step this frame. It is set again right
     * after the step, and paint forces it true in the pause menu and result states so the mascot
     * stays put there.
     */
    boolean hasDrawn;
    /**
     * Left edge of the mascot. New balloons are released just beside it, and pickMascotStep keeps
     * it above 0 and its right edge 80 pixels short of the screen width.
     */
    int mascotX;
    /**
     * Pops counted toward targetBalloons. In mode 0 every balloon touched counts, with extra pops
     * for bunches, while mode 1 counts only the stage's colour.
     */
    int poppedCount;
    int shotsLeft;
    int tickCount;
    /**
     * Frame of the thrower's throwing animation. paintDarts advances it while launching is true
     * and ends the throw when it reaches the sprite's frame count, so a new dart cannot start
     * before the previous throw finishes.
     */
    int launchTicks;
    /**
     * Total darts thrown this level; launchCount % 3 picks the slot for the next dart, so the
     * fourth dart reuses slot 0.
     */
    int launchCount = 0;
    boolean launching;
    /**
     * Per-slot dart state for the three slots: whether it flies, its animation frame, its vertical
     * offset taken from the thrower at launch, and whether it has hit a balloon during this
     * flight.
     */
    boolean[] launchActive;
    short[] launchFrames;
    int[] launchOffsets;
    boolean[] launchHit;
    /**
     * Top edges of the obstacle rows drawn at x = 230, set by loadLevelRows. Only levels or stages
     * 3 to 10 have rows, and the code that reads it checks for that first.
     */
    int[] rowYs;
    int dotsX;
    /**
     * Pause-menu page ids: 0 is the item list, 2 shows a scrolling text, and from page 3 key 27
     * leaves the game.
     */
    int previousScreen;
    public static int currentScreen;
    public static int pauseSelection = 0;
    MenuView menuController;
    int selection = 0;
    int selectionOffset = 0;
    String statusText = "";
    /**
     * Horizontal position of the sliding banner. messageDir is its speed of plus or minus 10
     * pixels per frame, messageDelay counts frames spent past the centre, and messageShowing keeps
     * it on screen and blocks a new banner.
     */
    int messageX = 0;
    byte messageDir;
    boolean messageShowing;
    int messageDelay;
    /**
     * Background chosen by init, 0 to 2, and read by loadScreenImages when the play images load.
     * The constructor sets -1 so the first draw may pick any value; later draws always differ from
     * the previous one.
     */
    byte lastRandom = 0;
    /**
     * Counter behind the balloon sway in moveBalloons; it is reset to 0 at 8 and again at 3, so it
     * stays small.
     */
    public byte frameCounter = 0;
    boolean effectActive;
    public boolean driftDirection;
    public boolean driftEnabled = true;
    boolean mascotFlipped;
    /**
     * True while the pause menu is open over play: darts stop advancing their frames and the
     * banner stops moving, so play resumes where it left off.
     */
    boolean suppressMessage;
    /**
     * Consecutive misses and hits, counted as darts finish their flight; three in a row triggers a
     * banner. comboCount counts extra pops (one dart hitting several balloons, bunch pops, type 8
     * bonuses) and is added to the shots used in the perfect-bonus test, so extra pops do not earn
     * it on their own.
     */
    byte missStreak;
    byte hitStreak;
    byte comboCount;
    /**
     * x of the text that scrolls across the wallpaper screen; reset to the screen width whenever
     * that screen opens.
     */
    short scrollX;
    /**
     * Screen-space bounds of the dart being processed. paintDarts rebuilds it for each slot, and
     * findRowHit, checkBalloonHits and paintMarker all read it, so those calls must come after it
     * is set for the same slot.
     */
    Rect2 hitBox;
    Image backgroundImage;
    Image topImage;
    Image bunchImage;
    Image balloonImage;
    Image bannerImage;
    Image bannerSide;
    Image mascotMovingImage;
    Image mascotImage;
    Image titleImage;
    public Image overlayImage;
    Image panelImage;
    Image resultImage;
    Image skyImage;
    Image mascotEmptyImage;
    Image rowImage;
    Image markerImage;
    SpriteSheet throwerSprite;
    /**
     * One entry per dart slot; loadScreenImages makes all three refer to the first sheet.
     */
    SpriteSheet[] dartSprites;
    String messageText;
    GameContext context;
    MenuScreen leaderboard;
    MainGameCanvas canvas;
    /**
     * The four on-screen balloon slots; slots are reused, and active marks which ones are in play.
     */
    Balloon[] balloons;
    /**
     * Loading dots: dotsLit is how many are drawn dark, cycling 0 to dotCount; dotSize is computed
     * on first use from the screen width.
     */
    int dotsLit = 0;
    long frameStartMs = 0L;
    long frameNowMs = 0L;
    int dotCount = 5;
    int dotSize;


    /**
     * Reads the shared GameContext and enters the play state with the level and running total
     * restored from their saved values. The static Random is created only the first time, so later
     * instances share it.
     */
    public PlayScreen() {
        context = (GameContext)getSharedData();
        GameContext.state = 3;
        GameFlags.inGame = true;
        leaderboard = new MenuScreen(context);
        GameContext.level = GameContext.savedLevel;
        GameContext.totalScore = GameContext.score;
        canvas = MainGameCanvas.instance;
        if(random == null) {
            random = new Random();
        }
        lastRandom = -1;
    }

    /**
     * Resets everything for the current level or stage; callers run it before the intro state (4).
     * Mode 1 takes 12 balloons and its shots and target from stageTargets, while mode 0 takes
     * shots from levelShots and counts from configureLevel. initBalloonCounts must follow, since
     * it splits balloonsRemaining into colour stock, and the first spawnBalloon must follow that,
     * because picking a type spends stock.
     */
    public void init() {
        tickCount = 0;
        launchTicks = 0;
        launchCount = 0;
        launching = false;
        launchActive = new boolean[3];
        launchFrames = new short[3];
        launchHit = new boolean[3];
        launchOffsets = new int[3];
        for(int k = 0; k < 3; k++) {
            launchActive[k] = false;
            launchHit[k] = false;
            launchFrames[k] = 0;
        }

        mascotFlipped = true;
        throwerY = 120;
        throwerX = -20;
        effectFrame = 0;
        effectActive = false;
        effectY = 0;
        effectX = 0;
        if(hitBox == null) {
            hitBox = new Rect2();
        }
        mascotX = 5;
        floorY = ScreenLayout.balloonStartY;
        gaugeHeight = 78;
        auxCounter = 0;
        score = 0;
        perfectBonus = 0;
        // The four balloon objects are created once and reset here on every later init.
        if(balloons == null) {
            balloons = new Balloon[4];
        }
        for(int k = 0; k < 4; k++) {
            if(balloons[k] == null) {
                balloons[k] = new Balloon();
            }
            balloons[k].spawnTriggerY = 0;
            balloons[k].active = false;
            balloons[k].frameOffset = 0;
            balloons[k].x = 0;
            balloons[k].y = 0;
            balloons[k].type = 0;
            balloons[k].skipDraw = false;
        }

        colorCounts = new int[6];
        missStreak = 0;
        hitStreak = 0;
        suppressMessage = false;
        if(GameContext.mode != 0) {
            spawnCount = 0;
            balloonsRemaining = 12;
            targetBalloons = stageTargets[GameContext.stage - 1];
            shotsLeft = stageTargets[GameContext.stage - 1];
            poppedCount = 0;
            balloonSpeed = 2;
            loadLevelRows(GameContext.stage);
        } else {
            shotsLeft = levelShots[GameContext.level - 1];
            configureLevel();
            // Obstacle rows start at level 3, matching the level > 2 checks in paintField and
            // paintDarts.
            if(GameContext.level > 2) {
                loadLevelRows(GameContext.level);
            }
        }
        initBalloonCounts();
        spawnBalloon(0);
        leftHit = false;
        rightHit = false;
        frameCounter = 0;
        blinkTimer = 0;
        dropTicks = 0;
        pendingDrop = false;
        messageShowing = false;
        comboCount = 0;
        // Picks a background index 0 to 2 that differs from the last one; with lastRandom at -1
        // the first pass always succeeds.
        int nextInt;
        do {
            nextInt = random.nextInt(3);
        } while(nextInt == lastRandom);
        lastRandom = (byte)nextInt;
    }

    /**
     * Returns a value in 0 to bound - 1 from the shared Random, taking the absolute value first
     * because nextInt() can be negative; a bound of 0 would throw ArithmeticException.
     */
    public static int randomInt(int bound) {
        return MathUtil.abs(random.nextInt()) % bound;
    }

    /**
     * Copies the row heights for one level or stage into a new rowYs array. Levels 3 to 10 each
     * have their own list, and any other value leaves rowYs null. The same table serves both
     * modes, so stage 5 gets the rows of level 5.
     */
    void loadLevelRows(int level) {
        if(rowYs != null) {
            rowYs = null;
        }
        switch(level) {
            case 3:
                int[] rows = {
                    80, 139, 159
                };
                rowYs = new int[rows.length];
                for(int k = 0; k < rows.length; k++) {
                    rowYs[k] = rows[k];
                }
                return;

            case 4:
                int[] rows1 = {
                    59, 78, 144, 163, 220
                };
                rowYs = new int[rows1.length];
                for(int k = 0; k < rows1.length; k++) {
                    rowYs[k] = rows1[k];
                }
                return;

            case 5:
                int[] rows2 = {
                    49, 128, 147, 203
                };
                rowYs = new int[rows2.length];
                for(int k = 0; k < rows2.length; k++) {
                    rowYs[k] = rows2[k];
                }
                return;

            case 6:
                int[] rows3 = {
                    113, 132, 193, 212, 231
                };
                rowYs = new int[rows3.length];
                for(int k = 0; k < rows3.length; k++) {
                    rowYs[k] = rows3[k];
                }
                return;

            case 7:
                int[] rows4 = {
                    107, 166, 219, 238
                };
                rowYs = new int[rows4.length];
                for(int k = 0; k < rows4.length; k++) {
                    rowYs[k] = rows4[k];
                }
                return;

            case 8:
                int[] rows5 = {
                    47, 104, 123, 142, 203, 222
                };
                rowYs = new int[rows5.length];
                for(int k = 0; k < rows5.length; k++) {
                    rowYs[k] = rows5[k];
                }
                return;

            case 9:
                int[] rows6 = {
                    98, 117, 174, 193, 212, 231
                };
                rowYs = new int[rows6.length];
                for(int k = 0; k < rows6.length; k++) {
                    rowYs[k] = rows6[k];
                }
                return;

            case 10:
                int[] rows7 = {
                    41, 60, 105, 124, 174, 193, 212
                };
                rowYs = new int[rows7.length];
                for(int k = 0; k < rows7.length; k++) {
                    rowYs[k] = rows7[k];
                }
                return;
        }
    }

    /**
     * Fills slot index with a new balloon: in mode 1 the type comes from the stage pattern at
     * spawnCount, in mode 0 from pickBalloonType. It appears near the start line, 40 to 59 pixels
     * right of mascotX when mascotFlipped is set, 0 to 19 otherwise, and each call uses up one of
     * balloonsRemaining.
     */
    public void spawnBalloon(int index) {
        // Per-stage spawn pattern for challenge mode; -1 means any non-target type
        byte[][] table = {
            {-1, -1, 8, -1, -1, 8, 8, -1, 8, -1, -1, -1},
            {1, -1, -1, -1, 1, -1, -1, -1, -1, -1, 1, -1},
            {6, -1, -1, 6, 6, -1, -1, 6, -1, 6, -1, -1},
            {-1, 10, -1, 10, -1, -1, -1, 10, -1, -1, -1, 10},
            {-1, 2, 2, -1, -1, 2, -1, 2, -1, -1, 2, -1},
            {1, -1, 1, -1, -1, 1, 1, -1, 1, -1, -1, 1},
            {-1, 0, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1},
            {10, -1, 10, -1, -1, -1, -1, -1, 10, -1, -1, -1},
            {-1, 8, -1, 8, -1, -1, -1, 8, 8, -1, -1, 8},
            {-1, -1, -1, -1, 0, -1, -1, 0, -1, -1, 0, -1}
        };
        if(GameContext.mode == 1) {
            if(spawnCount >= 12) {
                return;
            }
            // A pattern entry other than the stage colour is replaced by a random type, drawn
            // again until it differs from the stage colour, so target balloons appear only where
            // the pattern puts them.
            if(table[GameContext.stage - 1][spawnCount] != stageColors[GameContext.stage - 1]) {
                short r;
                do {
                    r = pickBalloonType();
                } while(r == stageColors[GameContext.stage - 1]);
                table[GameContext.stage - 1][spawnCount] = (byte)r;
            }
            balloons[index].type = table[GameContext.stage - 1][spawnCount];
            spawnCount++;
        } else
        if(GameContext.mode == 0) {
            balloons[index].type = pickBalloonType();
        }
        if(mascotFlipped) {
            balloons[index].x = (short)(mascotX + 40 + randomInt(20));
        } else {
            balloons[index].x = (short)(mascotX + randomInt(20));
        }
        balloons[index].y = (short)(ScreenLayout.balloonStartY + randomInt(6));
        balloons[index].frameOffset = (short)balloonOffsets[balloons[index].type];
        balloons[index].active = true;
        balloonsRemaining--;
        // Speed changes tied to spawns apply only in mode 0: the type 7 slow-down countdown and
        // the single speed-up when balloonsRemaining reaches speedUpAt.
        if(GameContext.mode != 1) {
            if(pendingDrop) {
                if(dropTicks <= 6) {
                    dropTicks++;
                } else {
                    pendingDrop = false;
                    balloonSpeed++;
                }
            }
            if(speedUpAt == balloonsRemaining) {
                balloonSpeed++;
            }
        }
    }

    /**
     * Draws one loading frame: a light background with dotCount grey squares in a row just above
     * mid-height, the first dotsLit of them dark. Each square takes 2 * dotSize of row width; at a
     * width of 240, dotSize is 9 (4 percent, rounded down), dotsX is (240 - 90) / 2 = 75 and the
     * first square starts at 84.
     */
    public void drawLoadingProgress(Graphics graphics) {
        frameNowMs = System.currentTimeMillis();
        if(dotSize == 0) {
            dotSize = (GameContext.width * 4) / 100;
        }
        graphics.setColor(0xf8f48c);
        graphics.fillRect(0, 0, GameContext.width, GameContext.height);
        dotsX = (GameContext.width - ((dotSize << 1) * dotCount)) >> 1;
        for(int k = 0; k < dotCount; k++) {
            graphics.setColor(0x999999);
            graphics.fillRect(dotsX + dotSize + ((dotSize << 1) * k), (GameContext.height >> 1) - dotSize, dotSize, dotSize);
        }

        for(int k = 0; k < dotsLit; k++) {
            graphics.setColor(0x03192f);
            graphics.fillRect(dotsX + dotSize + ((dotSize << 1) * k), (GameContext.height >> 1) - dotSize, dotSize, dotSize);
        }

        // Busy-waits against a fixed zero start time
        while(frameNowMs - 0L < 200L) {
            frameNowMs = System.currentTimeMillis();
        }
        // dotsLit runs from 0 to dotCount and then wraps, so each cycle ends on a frame with every
        // dot dark before the row clears.
        dotsLit++;
        if(dotsLit == dotCount + 1) {
            dotsLit = 0;
        }
    }

    public void drawLoading(Graphics g) {
        drawLoadingProgress(g);
    }

    /**
     * Paint callback. Outside loading it runs game logic before drawing. While GameContext.loading
     * is set it draws the loading dots, performs one load step for the state being entered and
     * advances loadStep, turning loading off once loadStep passes 10.
     */
    public void onPaint(Graphics graphics) {
        if(!GameContext.loading) {
            GameContext.frameTimer.tick();
            updateScreen();
            paint(graphics);
            return;
        }
        drawLoading(graphics);
        // Entering the intro (4) swaps out the title images. Entering play (3) drops the intro
        // images and loads the play images in five groups keyed by loadStep, one group per frame.
        if(GameContext.state == 4) {
            releaseScreenImages(14);
            loadScreenImages(4, GameContext.loadStep);
        } else
        if(GameContext.state == 3) {
            releaseScreenImages(4);
            loadScreenImages(3, GameContext.loadStep);
        } else
        if(GameContext.state == 9) {
            if(GameContext.loadStep == 6) {
                GameContext.saved = true;
                context.scoreBoard.saveScores();
            }
        } else
        if(GameContext.state != 24 && GameContext.state != 25) {
            releaseScreenImages(3);
        }
        GameContext.loadStep++;
        if(GameContext.loadStep > 10) {
            GameContext.loading = false;
            GameContext.loadStep = 0;
            // Mode 1 plays the clear sound here, when loading for its result screen ends; mode 0
            // plays it in checkLevelEnd, because that path does not go through loading.
            if(GameContext.mode == 1 && GameContext.state == 9) {
                canvas.playSound((byte)3);
            }
        }
    }

    /**
     * When resumed is false, builds the pause menu and starts either the mode 1 intro, after init,
     * or the title screen. When true, the intro reloads its images, and a game in progress opens
     * the pause menu instead of carrying on.
     */
    public void onVisibility(boolean resumed) {
        if(!resumed) {
            menuController = new MenuView(context);
            menuController.init(8, 4);
            setScreen(0, true);
            pauseSelection = 0;
            if(GameContext.mode == 1) {
                init();
                loadScreenImages(4, GameContext.loadStep);
                GameContext.state = 4;
            } else {
                loadScreenImages(14, GameContext.loadStep);
                GameContext.state = 14;
            }
            return;
        }
        if(GameContext.state == 4) {
            GameContext.state = 4;
            loadScreenImages(GameContext.state, GameContext.loadStep);
            return;
        }
        if(GameContext.state == 3) {
            suppressMessage = true;
            // 21 is only passed on so the pause images load; the state then becomes the pause-menu
            // state 1.
            GameContext.state = 21;
            loadScreenImages(GameContext.state, GameContext.loadStep);
            setScreen(0, true);
            GameContext.state = 1;
        }
    }

    /**
     * On losing focus, drops this screen's references to the play and menu images; titleImage and
     * the sprite sheets are kept.
     */
    public void onFocus(boolean focused) {
        if(!focused) {
            if(mascotEmptyImage != null) {
                mascotEmptyImage = null;
            }
            if(backgroundImage != null) {
                backgroundImage = null;
            }
            if(topImage != null) {
                topImage = null;
            }
            if(balloonImage != null) {
                balloonImage = null;
            }
            if(resultImage != null) {
                resultImage = null;
            }
            if(bannerImage != null) {
                bannerImage = null;
            }
            if(bannerSide != null) {
                bannerSide = null;
            }
            if(bunchImage != null) {
                bunchImage = null;
            }
            if(mascotImage != null) {
                mascotImage = null;
            }
            if(mascotMovingImage != null) {
                mascotMovingImage = null;
            }
            if(rowImage != null) {
                rowImage = null;
            }
            if(markerImage != null) {
                markerImage = null;
            }
            if(skyImage != null) {
                skyImage = null;
            }
            if(panelImage != null) {
                panelImage = null;
            }
            if(overlayImage != null) {
                overlayImage = null;
            }
        }
    }

    /**
     * Acts on a confirm key in the pause menu. On page 0 the selected item's textId decides: 10
     * and 11 switch sound and swap the label between them, and 21 resumes play and marks the key
     * as handled. Unless handled, the item's target page is then shown, with that page's selection
     * reset only when the page changes.
     */
    public void selectMenuItem(int keyCode) {
        int handled = 0;
        switch(currentScreen) {
            case 0:
                if(menuController.items[menuController.groups[currentScreen].selected].textId != -1 && menuController.items[menuController.groups[currentScreen].selected].textId != -2) {
                    switch(menuController.items[menuController.groups[currentScreen].selected].textId) {
                        case 10:
                            GameContext.soundLabel = 11;
                            MainGameCanvas.soundEnabled = false;
                            canvas.stopSounds();
                            break;
                        case 11:
                            GameContext.soundLabel = 10;
                            MainGameCanvas.soundEnabled = true;
                            canvas.stopSounds();
                            canvas.playSound((byte)2);
                            break;
                        case 21:
                            handled = 1;
                            suppressMessage = false;
                            GameContext.frameTimer.tick();
                            releaseScreenImages(21);
                            GameContext.state = 3;
                            break;
                    }
                }
                break;

            case 3:
                // On page 3 only key 27 leaves for the main menu, releasing the pause and play
                // images; keys 8 and 21 return without acting.
                if(keyCode != 8 && keyCode != 21) {
                    GameScreen.currentState = 0;
                    GameContext.menuSelection = 0;
                    switchScreen(1, true);
                    releaseScreenImages(21);
                    releaseScreenImages(3);
                    GameContext.state = -1;
                    break;
                }
                return;
        }
        // For the sound item the target is page 0 itself, so setScreen rebuilds page 0 without a
        // reset: the new label from soundLabel appears and the selection stays on the same item.
        if(handled == 0 && menuController.hasTarget(currentScreen)) {
            int next = menuController.getTarget(currentScreen);
            boolean reset;
            if(next != currentScreen) {
                reset = true;
            } else {
                reset = false;
            }
            setScreen(next, reset);
        }
    }

    /**
     * Shows pause-menu page screen, with -1 treated as page 0 and a forced reset. It records the
     * previous page and applies the common layout, then fills the page: page 0 builds its four
     * items with their target pages, page 2 sets a scrolling text sized to the layout, and page 3
     * wraps a message to seven eighths of the width.
     */
    public void setScreen(int screen, boolean reset) {
        canvas.font.setGlyphs(MainGameCanvas.styleDefault);
        if(screen == -1) {
            previousScreen = 0;
            screen = 0;
            currentScreen = 0;
            reset = true;
        }
        previousScreen = currentScreen;
        currentScreen = screen;
        menuController.setVisibleCount(8);
        menuController.setLayoutMode(0);
        if(reset) {
            menuController.groups[screen].reset();
        }
        menuController.computeLayout(5);
        switch(screen) {
            case 0: {
                // Item targets are -1 for resume (handled in selectMenuItem), 0 for the sound
                // toggle, and pages 2 and 3 for the others. soundLabel is read here, so the
                // toggle's label changes only when the page is rebuilt.
                int[] labels = {21, GameContext.soundLabel, 16, 22};
                int[] targets = {-1, 0, 2, 3};
                int length = labels.length;
                menuController.setGroupData(screen, labels, targets, -1, -1, length, -1, -1, 0, -1);
                menuController.updateGroup(screen, labels, length);
                return;
            }

            case 2: {
                // Number of text lines that fit between the margins: a 200-pixel layout with a
                // margin of 10 and 15-pixel lines gives (200 - 20) / 15 = 12, and the view is
                // given 13.
                int lines = MathUtil.abs((menuController.layout.height - (GameContext.margin << 1)) / GameContext.lineHeight);
                String s = MainGameCanvas.texts.get(25) + "\n" + "\n" + MainGameCanvas.texts.get(26);
                canvas.gameView.setText(s, lines + 1);
                menuController.setGroupData(screen, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }

            case 3: {
                MainGameCanvas.textBox.wrap(canvas.font, MainGameCanvas.texts.get(44), GameContext.width - (GameContext.width >> 3));
                MenuView.textHeight = MainGameCanvas.textBox.getHeight();
                // Shift binds after subtraction, so the whole of height - margin - textHeight is
                // halved to centre the text vertically.
                MenuView.textY = GameContext.height - GameContext.margin - MenuView.textHeight >> 1;
                menuController.setGroupData(screen, null, null, -1, -1, 0, -1, 0, 2, 3);
                return;
            }
        }
    }

    /**
     * Moves the thrower and the gauge end by the same amount; it checks no range, and its callers
     * stop at 30 and 182 first.
     */
    public void moveThrower(int delta) {
        throwerY += delta;
        gaugeHeight += delta;
    }

    /**
     * Shows the current page's back target, if it has one, keeping that page's selection.
     */
    void goBack() {
        if(menuController.hasBackTarget(currentScreen)) {
            setScreen(menuController.getBackTarget(currentScreen), false);
        }
    }

    /**
     * Routes a key by GameContext.state. Keys 1/18 and 6/24 move up and down, 8/21/27 confirm or
     * fire, and 29 goes back. During play 27 also opens the pause menu, and in score entry (15)
     * the number keys become digits instead.
     */
    public void onKeyDown(int keyCode) {
        switch(GameContext.state) {
            case 1:
                switch(keyCode) {
                    case 1:
                    case 18:
                        if(currentScreen == 2) {
                            canvas.gameView.scroll(true);
                            return;
                        }
                        menuController.movePrev(currentScreen);
                        return;
                    case 6:
                    case 24:
                        if(currentScreen == 2) {
                            canvas.gameView.scroll(false);
                            return;
                        }
                        menuController.moveNext(currentScreen);
                        break;
                    case 8:
                    case 21:
                    case 27:
                        selectMenuItem(keyCode);
                        return;
                    case 29:
                        goBack();
                        return;
                }
                return;

            // Play: up and down step the thrower by 5 within the range noted on throwerY; a held
            // key keeps moving it through heldKey in updateGame.
            case 3:
                switch(keyCode) {
                    case 1:
                    case 18:
                        if(throwerY > 30) {
                            moveThrower(-5);
                            return;
                        }
                        return;
                    case 6:
                    case 24:
                        if(throwerY < 182) {
                            moveThrower(5);
                            break;
                        }
                        return;
                    case 8:
                    case 21:
                        // A throw needs a shot left and no throw in progress. Setting keyHeld with
                        // heldKey 21 lets paintDarts fire again by itself when this throw ends and
                        // the key is still down. The shot is spent at launch, not on a hit.
                        if(shotsLeft > 0) {
                            context.keyHeld = true;
                            GameContext.heldKey = 21;
                            if(!launching) {
                                launching = true;
                                launchTicks = 0;
                                launchActive[launchCount % 3] = true;
                                launchFrames[launchCount % 3] = 0;
                                launchOffsets[launchCount % 3] = throwerY - 5;
                                launchCount++;
                                shotsLeft--;
                                return;
                            }
                        }
                        return;
                    // Pause: loads the pause images, opens page 0 in state 1 and freezes darts and
                    // banner through suppressMessage.
                    case 27:
                        loadScreenImages(21, GameContext.loadStep);
                        GameContext.state = 21;
                        setScreen(0, true);
                        GameContext.state = 1;
                        suppressMessage = true;
                        return;
                }
                return;

            // Intro: any confirm key starts play with loading from step 0, so onPaint loads the
            // play images first.
            case 4:
                switch(keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        GameContext.state = 3;
                        GameContext.loadStep = 0;
                        GameContext.loading = true;
                        break;
                }
                return;

            // After a failed level, confirm retries through init and the intro. Back leaves for
            // the menu in mode 1 or when no points were scored at all. Otherwise the level score
            // is added, with no bonuses because the state is 8, and name entry starts with the
            // running total.
            case 8:
                switch(keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        init();
                        releaseScreenImages(GameContext.state);
                        GameContext.state = 4;
                        GameContext.loading = true;
                        return;
                    case 29:
                        if(GameContext.mode == 1) {
                            GameScreen.currentState = 0;
                            GameContext.menuSelection = 0;
                            switchScreen(1, true);
                            releaseScreenImages(8);
                            return;
                        }
                        releaseScreenImages(GameContext.state);
                        if(GameContext.totalScore <= 0 && score <= 0) {
                            GameScreen.currentState = 0;
                            GameContext.menuSelection = 0;
                            switchScreen(1, true);
                            return;
                        }
                        computeLevelScore();
                        context.scoreBoard.startEntry(GameContext.totalScore);
                        GameContext.state = 15;
                        loadScreenImages(GameContext.state, GameContext.loadStep);
                        break;
                }
                return;

            // After a cleared level or stage. Mode 0 has already incremented the level, so (level
            // - 1) % 2 == 0 holds after clearing levels 2, 4, 6 and 8. Those show a wallpaper when
            // wallpapers are enabled, unlocking level / 2 of them (1 after level 2), and the rest
            // go to the score summary. Mode 1 goes straight to the next stage's intro.
            case 9:
                switch(keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        releaseScreenImages(3);
                        releaseScreenImages(GameContext.state);
                        if(GameContext.mode == 0) {
                            if(PoppingManiaMIDlet.wallpapersEnabled && (GameContext.level - 1) % 2 == 0) {
                                scrollX = GameContext.width;
                                GameContext.state = 23;
                                if(!GameContext.allUnlocked) {
                                    GameContext.unlockedWallpapers = (byte)(GameContext.level / 2);
                                }
                                GameContext.selectWallpaper(GameContext.unlockedWallpapers);
                            } else {
                                GameContext.state = 19;
                            }
                            loadScreenImages(GameContext.state, GameContext.loadStep);
                            return;
                        }
                        init();
                        GameContext.state = 4;
                        loadScreenImages(4, GameContext.loadStep);
                        break;
                }
                return;

            case 12:
                switch(keyCode) {
                    case 29:
                        return;
                    default:
                        return;
                }

            case 14:
                if(keyCode != 27 && keyCode != 21 && keyCode != 8) {
                    break;
                }
                init();
                GameContext.state = 4;
                GameContext.loading = true;
                return;

            // Name entry: key 3 asks the score board to delete. Back leaves for the menu, first
            // clearing and saving the total when the whole game was finished, then restoring
            // previousScore. Other keys go to the board as typed characters.
            case 15:
                switch(keyCode) {
                    case 3:
                        context.scoreBoard.deleteRequested = true;
                        context.scoreBoard.filterKey(keyCode);
                        return;
                    case 29:
                        GameScreen.currentState = 0;
                        GameContext.menuSelection = 0;
                        switchScreen(1, true);
                        if(GameContext.level > 10) {
                            GameContext.totalScore = 0;
                            context.scoreBoard.saveScores();
                        }
                        GameContext.totalScore = GameContext.previousScore;
                        releaseScreenImages(15);
                        return;
                    default:
                        // Map number keys to character codes '0'..'9'
                        if(keyCode == 16) {
                            keyCode = 48;
                        }
                        if(keyCode == 17) {
                            keyCode = 49;
                        }
                        if(keyCode == 18) {
                            keyCode = 50;
                        }
                        if(keyCode == 19) {
                            keyCode = 51;
                        }
                        if(keyCode == 20) {
                            keyCode = 52;
                        }
                        if(keyCode == 21) {
                            keyCode = 53;
                        }
                        if(keyCode == 22) {
                            keyCode = 54;
                        }
                        if(keyCode == 23) {
                            keyCode = 55;
                        }
                        if(keyCode == 24) {
                            keyCode = 56;
                        }
                        if(keyCode == 25) {
                            keyCode = 57;
                        }
                        // Keys outside 16 to 25 reach filterKey unchanged.
                        context.scoreBoard.filterKey(keyCode);
                        return;
                }

            // Message screen: 27 opens the leaderboard in state 18, and back returns to the main
            // menu.
            case 16:
                switch(keyCode) {
                    case 27:
                        GameContext.state = 18;
                        MenuScreen.screenState = 18;
                        leaderboard.start();
                        break;
                    case 29:
                        GameScreen.currentState = 0;
                        GameContext.menuSelection = 0;
                        switchScreen(1, true);
                        releaseScreenImages(21);
                        return;
                }
                return;

            // Back from either leaderboard view clears its loaded data and finished flag and asks
            // for a menu reset before leaving.
            case 17:
                switch(keyCode) {
                    case 29:
                        GameContext.requestState = 0;
                        leaderboard.finished = false;
                        leaderboard.data = null;
                        GameContext.resetMenu = true;
                        GameScreen.currentState = 0;
                        GameContext.menuSelection = 0;
                        switchScreen(1, true);
                        releaseScreenImages(21);
                        break;
                }
                return;

            case 18:
                switch(keyCode) {
                    case 29:
                        GameContext.requestState = 0;
                        leaderboard.finished = false;
                        leaderboard.data = null;
                        GameContext.resetMenu = true;
                        GameScreen.currentState = 0;
                        GameContext.menuSelection = 0;
                        switchScreen(1, true);
                        releaseScreenImages(21);
                        return;
                    default:
                        return;
                }

            // Score summary: after the last level (level above 10) it moves on to name entry;
            // otherwise it drops the pause images, shows the next level's intro and calls init for
            // it.
            case 19:
                switch(keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        if(GameContext.level > 10) {
                            context.scoreBoard.startEntry(GameContext.totalScore);
                            GameContext.state = 15;
                            return;
                        }
                        releaseScreenImages(21);
                        GameContext.state = 4;
                        loadScreenImages(GameContext.state, GameContext.loadStep);
                        init();
                        break;
                }
                return;

            // Wallpaper view: confirm moves on to the score summary.
            case 23:
                if(PoppingManiaMIDlet.wallpapersEnabled) {
                    switch(keyCode) {
                        case 8:
                        case 21:
                        case 27:
                            releaseScreenImages(GameContext.state);
                            GameContext.state = 19;
                            loadScreenImages(GameContext.state, GameContext.loadStep);
                            break;
                    }
                }
                break;

            // After the last stage: stage mode restarts from stage 1, the scores are saved and the
            // main menu opens.
            case 24:
                switch(keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        GameScreen.currentState = 0;
                        GameContext.stage = 1;
                        GameContext.saved = true;
                        context.scoreBoard.saveScores();
                        GameContext.menuSelection = 0;
                        releaseScreenImages(3);
                        switchScreen(1, true);
                        break;
                }
                return;

            // After the last level: the same wallpaper choice as state 9, except the unlock count
            // is raised only while fewer than 5 are unlocked. Level is 11 here, so (11 - 1) % 2 ==
            // 0 passes and the unlock count becomes 5.
            case 25:
                switch(keyCode) {
                    case 8:
                    case 21:
                    case 27:
                        releaseScreenImages(3);
                        if(PoppingManiaMIDlet.wallpapersEnabled && (GameContext.level - 1) % 2 == 0) {
                            scrollX = GameContext.width;
                            GameContext.state = 23;
                            if(GameContext.unlockedWallpapers < 5) {
                                GameContext.unlockedWallpapers = (byte)(GameContext.level / 2);
                            }
                            GameContext.selectWallpaper(GameContext.unlockedWallpapers);
                        } else {
                            GameContext.state = 19;
                        }
                        loadScreenImages(GameContext.state, GameContext.loadStep);
                        break;
                }
                return;

            // Notice screen: 27 clears the notice and returns to name entry.
            case 26:
                switch(keyCode) {
                    case 27:
                        GameContext.showNotice = false;
                        GameContext.state = 15;
                        break;
                }
                return;
        }
    }

    public void onKeyUp(int keyCode) {
    }

    /**
     * Draws the background, the overlay (loaded on first use), text 6 just above the centre, and
     * then the soft-key labels 2 and 3.
     */
    void paintMessageScreen(Graphics graphics) {
        graphics.drawImage(skyImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        if(overlayImage == null) {
            overlayImage = ImageLoader.getImage(4096);
        }
        graphics.drawImage(overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        canvas.font.drawString(graphics, MainGameCanvas.texts.get(6), GameContext.width >> 1, (GameContext.height >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
        graphics.setClip(0, 0, GameContext.width, GameContext.height);
        context.drawCommands(2, 3, graphics, false);
    }

    /**
     * Draws the current state. The play state and the states shown over it call paintField, which
     * also advances the mascot, the burst, the darts and hit detection, so those paths change game
     * state while drawing.
     */
    public void paint(Graphics graphics) {
        switch(GameContext.state) {
            case 1:
                // Setting hasDrawn before paintField keeps the mascot from stepping while the
                // pause menu is open.
                hasDrawn = true;
                paintField(graphics);
                paintCounters(graphics);
                graphics.setClip(0, 0, GameContext.width, GameContext.height);
                if(currentScreen == 3) {
                    graphics.drawImage(panelImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.drawImage(overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                menuController.drawGroup(graphics, currentScreen);
                return;

            case 2:
                return;

            case 3:
                paintField(graphics);
                paintCounters(graphics);
                graphics.setClip(1, GameContext.height - GameContext.softKeyImage.getHeight() - 1, GameContext.softKeyImage.getWidth(), GameContext.softKeyImage.getHeight());
                graphics.drawImage(GameContext.softKeyImage, 1 - GameContext.softKeyImage.getWidth() >> 1, GameContext.height - 1, Graphics.BOTTOM | Graphics.LEFT);
                return;

            case 4:
                paintLevelIntro(graphics);
                return;

            case 8:
                // The right soft-key label follows the same test onKeyDown uses for back: 34 when
                // back leads to name entry, 7 when it leads to the menu.
                if(GameContext.mode == 1) {
                    paintResult(graphics, 2, 7);
                    return;
                }
                if(score <= 0 && GameContext.totalScore <= 0) {
                    paintResult(graphics, 2, 7);
                    return;
                }
                paintResult(graphics, 2, 34);
                return;

            case 9:
            case 24:
            case 25:
                hasDrawn = true;
                // The field stays visible behind the result in the final states and in mode 1; the
                // result panel is drawn only once loading has finished.
                if(GameContext.state == 24 || GameContext.state == 25 || GameContext.mode == 1) {
                    paintField(graphics);
                    paintCounters(graphics);
                }
                if(!GameContext.loading) {
                    paintResult(graphics, 38, -1);
                    return;
                }
                break;

            case 14:
                graphics.setColor(0xffaa06);
                graphics.drawImage(skyImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(titleImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                context.drawCommands(38, -1, graphics, false);
                return;

            case 15:
                graphics.drawImage(skyImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                context.scoreBoard.updateInput();
                context.scoreBoard.paint(graphics);
                return;

            case 16:
                paintMessageScreen(graphics);
                return;

            case 17:
                graphics.drawImage(skyImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                context.scoreBoard.drawTable(graphics, GameContext.state);
                return;

            case 18:
                graphics.drawImage(skyImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                leaderboard.paint(graphics);
                return;

            case 19:
                paintScoreSummary(graphics);
                return;

            // Wallpaper view: the unlock text scrolls left 2 pixels per frame and restarts from
            // the right edge once its whole width has left the screen; it is hidden when
            // everything is unlocked.
            case 23: {
                int textY = GameContext.height - canvas.font.getHeight();
                graphics.drawImage(GameContext.wallpaper, 0, 0, Graphics.TOP | Graphics.LEFT);
                if(!GameContext.allUnlocked) {
                    canvas.font.drawString(graphics, canvas.getText(91), scrollX, textY, Graphics.BOTTOM | Graphics.LEFT);
                }
                graphics.drawImage(GameContext.wallpaperStrip, 0, GameContext.height, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(GameContext.wallpaperLogo, GameContext.width - GameContext.wallpaperLogo.getWidth() - 5, 5, Graphics.TOP | Graphics.LEFT);
                context.drawCommands(38, -1, graphics, false);
                scrollX -= 2;
                if(scrollX < -canvas.font.stringWidth(canvas.getText(91))) {
                    scrollX = GameContext.width;
                }
                break;
            }

            // Notice screen: text 99 is wrapped to three quarters of the width and drawn around
            // mid-height.
            case 26: {
                graphics.drawImage(skyImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                if(overlayImage == null) {
                    overlayImage = ImageLoader.getImage(4096);
                }
                graphics.drawImage(overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                MainGameCanvas.textBox.wrap(canvas.font, MainGameCanvas.texts.get(99), GameContext.width - (GameContext.width >> 2));
                MainGameCanvas.textBox.draw(graphics, GameContext.width >> 3, GameContext.height - (canvas.font.getHeight() << 1) >> 1, Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, 0, GameContext.width, GameContext.height);
                context.drawCommands(38, -1, graphics, false);
                return;
            }
        }
    }

    /**
     * Only play (state 3) has per-frame logic outside painting.
     */
    public void updateScreen() {
        switch(GameContext.state) {
            case 3:
                updateGame();
                break;
        }
    }

    /**
     * Held-key movement repeats on each call with the same limits as key presses. The level-end
     * check is skipped while a burst or banner is on screen, so a level never ends mid-animation;
     * balloons move on every call regardless.
     */
    public void updateGame() {
        if(GameContext.state == 3) {
            if(context.keyHeld && (GameContext.heldKey == 1 || GameContext.heldKey == 18) && throwerY > 30) {
                moveThrower(-5);
            } else
            if(context.keyHeld && (GameContext.heldKey == 6 || GameContext.heldKey == 24) && throwerY < 182) {
                moveThrower(5);
            }
            if(!effectActive && !messageShowing) {
                checkLevelEnd();
            }
            moveBalloons();
        }
    }

    /**
     * Returns a balloon type 0 to 10 and spends one unit of its category's stock (mapping on
     * colorCounts). Draws combine the clock with the shared Random, and a type whose category is
     * empty is drawn again, so the loop returns only when it hits a category with stock.
     */
    public short pickBalloonType() {
        while(true) {
            // Near the end of a level, hand out the first type that still has stock
            if(GameContext.mode == 0 && balloonsRemaining < 4) {
                short index;
                for(index = 0; index < colorCounts.length && colorCounts[index] == 0; index++) {
                }
                // This branch spends no stock; with every category empty the scan ends at 6, which
                // the default case returns as type 6.
                switch(index) {
                    case 0:
                        return 4;
                    case 1:
                        return 9;
                    case 2:
                        return 10;
                    case 3:
                        return 7;
                    case 4:
                        return 8;
                    case 5:
                        return 0;
                    default:
                        return index;
                }
            }
            // ((t + r) % 11 + 1) % 11 gives 0 to 10. Types 1 to 6 share category 0, so that stock
            // is chosen by six of the eleven values while it lasts.
            short type = (short)(((System.currentTimeMillis() + randomInt(12)) % 11L + 1L) % 11);
            switch(type) {
                case 0:
                    if(colorCounts[5] != 0) {
                        colorCounts[5]--;
                        return type;
                    }
                    continue;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    if(colorCounts[0] != 0) {
                        colorCounts[0]--;
                        return type;
                    }
                    continue;
                case 7:
                    if(colorCounts[3] != 0) {
                        colorCounts[3]--;
                        return type;
                    }
                    continue;
                case 8:
                    if(colorCounts[4] != 0) {
                        colorCounts[4]--;
                        return type;
                    }
                    continue;
                case 9:
                    if(colorCounts[1] != 0) {
                        colorCounts[1]--;
                        return type;
                    }
                    continue;
                case 10:
                    if(colorCounts[2] != 0) {
                        colorCounts[2]--;
                        return type;
                    }
                    continue;
                default:
                    continue;
            }
        }
    }

    /**
     * Moves every active balloon up by balloonSpeed with a sideways sway, releases further
     * balloons as earlier ones rise, and retires balloons that pass the top. The drift direction
     * flips for each active balloon in turn, so neighbouring balloons sway opposite ways.
     */
    public void moveBalloons() {
        boolean drift = this.driftDirection;
        frameCounter++;
        for(int k = 0; k < balloons.length; k++) {
            if(balloons[k].active) {
                balloons[k].y -= balloonSpeed;
                if(driftEnabled && frameCounter % 2 == 0) {
                    if(drift) {
                        balloons[k].x--;
                    } else {
                        balloons[k].x++;
                    }
                }
                // spawnTriggerY 0 means no release height chosen yet, and -1 means this balloon
                // has already released one. The height is redrawn until it lies between height / 2
                // - height / 16 and 16 above the start line; with a 320-pixel screen the lower
                // bound is 140.
                if(balloons[k].spawnTriggerY == 0) {
                    do {
                        balloons[k].spawnTriggerY = random.nextInt(GameContext.height);
                    } while(balloons[k].spawnTriggerY < (GameContext.height >> 1) - (GameContext.height >> 4) || balloons[k].spawnTriggerY > ScreenLayout.balloonStartY - 16);
                }
                // Once a balloon rises past its trigger height, release another one
                if(balloons[k].spawnTriggerY > 0 && balloons[k].y <= balloons[k].spawnTriggerY && balloonsRemaining > 0) {
                    int free;
                    for(free = 0; free < 4 && balloons[free].active; free++) {
                    }
                    // With no free slot the trigger stays armed and is retried on the next call.
                    if(free < 4) {
                        spawnBalloon(free);
                        balloons[k].spawnTriggerY = -1;
                    }
                }
                // Past y = -70 the slot is freed (active was true here, so the toggle clears it)
                // and its position and trigger are reset for the next balloon.
                if(balloons[k].y < -70) {
                    balloons[k].active = !balloons[k].active;
                    balloons[k].y = 0;
                    balloons[k].spawnTriggerY = 0;
                    // No balloon left on screen: launch the next one right away
                    int firstActive;
                    for(firstActive = 0; firstActive < 4 && !balloons[firstActive].active; firstActive++) {
                    }
                    if(firstActive == 4 && balloonsRemaining > 0) {
                        spawnBalloon(k);
                    }
                }
                drift = !drift;
            }
        }

        // Sway timing: while driftEnabled is set, balloons move 1 pixel on every second frame, 4
        // pixels over 8 frames. At frame 8 the direction flips and drift pauses, and after 3 more
        // frames it resumes the other way.
        if(frameCounter % 8 == 0) {
            frameCounter = 0;
            this.driftDirection = !this.driftDirection;
            driftEnabled = false;
        }
        if(frameCounter == 3 && !driftEnabled) {
            driftEnabled = true;
            frameCounter = 0;
        }
    }

    /**
     * Adds this level's points to the running total. Outside the fail state (8) it adds 100 to
     * score, 10 per unused shot as levelBonus, and 1000 as perfectBonus when poppedCount is at
     * least the shots used plus comboCount and at least one shot was used. Level 1 (18 shots)
     * ending with 10 shots left and comboCount 2 needs 10 pops for the perfect bonus, and
     * levelBonus is 100.
     */
    public void computeLevelScore() {
        perfectBonus = 0;
        levelBonus = 0;
        if(GameContext.state != 8) {
            score += 100;
            levelBonus = shotsLeft * 10;
            if(poppedCount >= levelShots[GameContext.level - 1] - shotsLeft + comboCount) {
                if(levelShots[GameContext.level - 1] != shotsLeft) {
                    perfectBonus = 1000;
                }
            } else {
                perfectBonus = 0;
            }
        }
        GameContext.levelScore = score + levelBonus + perfectBonus;
        GameContext.totalScore += GameContext.levelScore;
    }

    /**
     * Returns a step of 20 to 49 pixels, negative for left, redrawn until it keeps the mascot's
     * left edge above 0 and its right edge 80 pixels short of the screen width; mascotImage must
     * be loaded for its width.
     */
    public int pickMascotStep() {
        while(true) {
            int step = 0;
            int direction = randomInt(2);
            // randomInt(50) is retried until it reaches at least 20.
            for(; step < 20; step = randomInt(50)) {
            }
            if(direction == 0) {
                if(mascotX - step > 0) {
                    return -step;
                }
            } else
            if(mascotX + step + mascotImage.getWidth() < GameContext.width - 80) {
                return step;
            }
        }
    }

    /**
     * Draws the play field: background and top strip anchored to the right edge, the mascot, the
     * burst, the rows, then darts and balloons, with balloons last so they cover the darts.
     * paintDarts runs hit detection before balloons are drawn, so a balloon hit this frame is
     * already marked skipDraw.
     */
    public void paintField(Graphics graphics) {
        graphics.drawImage(backgroundImage, GameContext.width, GameContext.height, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawImage(topImage, GameContext.width, 0, Graphics.TOP | Graphics.RIGHT);
        // A step is taken only when the idle timer has run out and page 3 is not showing. Moving
        // left clears mascotFlipped and draws the moving pose unmirrored; moving right sets it and
        // draws the pose mirrored, so mascotFlipped means the last step went right.
        if(!hasDrawn && currentScreen != 3) {
            int value = pickMascotStep();
            if(value < 0) {
                if(mascotFlipped) {
                    mascotFlipped = !mascotFlipped;
                    GameContext.spriteRenderer.drawRegion(graphics, mascotMovingImage, mascotX, GameContext.height - 65, 0, 0, mascotMovingImage.getWidth(), mascotMovingImage.getHeight(), Sprite.TRANS_NONE, 0);
                } else {
                    GameContext.spriteRenderer.drawRegion(graphics, mascotMovingImage, mascotX, GameContext.height - 65, 0, 0, mascotMovingImage.getWidth(), mascotMovingImage.getHeight(), Sprite.TRANS_NONE, 0);
                }
                mascotX += value;
            } else {
                if(!mascotFlipped) {
                    GameContext.spriteRenderer.drawRegion(graphics, mascotMovingImage, mascotX, GameContext.height - 65, 0, 0, mascotMovingImage.getWidth(), mascotMovingImage.getHeight(), Sprite.TRANS_MIRROR, 0);
                    mascotFlipped = !mascotFlipped;
                } else {
                    GameContext.spriteRenderer.drawRegion(graphics, mascotMovingImage, mascotX, GameContext.height - 65, 0, 0, mascotMovingImage.getWidth(), mascotMovingImage.getHeight(), Sprite.TRANS_MIRROR, 0);
                }
                mascotX += value;
            }
            hasDrawn = true;
        } else {
            // Idle pose: once no balloons remain to spawn the mascot is drawn empty-handed at
            // another height; otherwise it faces the way of its last step.
            if(balloonsRemaining <= 0) {
                graphics.drawImage(mascotEmptyImage, mascotX, GameContext.height - 92, Graphics.TOP | Graphics.LEFT);
            } else
            if(mascotFlipped) {
                GameContext.spriteRenderer.drawRegion(graphics, mascotImage, mascotX, GameContext.height - 159, 0, 0, mascotImage.getWidth(), mascotImage.getHeight(), Sprite.TRANS_MIRROR, 0);
            } else {
                GameContext.spriteRenderer.drawRegion(graphics, mascotImage, mascotX, GameContext.height - 159, 0, 0, mascotImage.getWidth(), mascotImage.getHeight(), Sprite.TRANS_NONE, 0);
            }
            blinkTimer++;
            if(blinkTimer >= 25) {
                blinkTimer = 0;
                hasDrawn = false;
            }
        }
        // Burst: a clip window plus a shifted draw shows one frame cut from the balloon or bunch
        // image, at column frameX and row effectSrcY (plus 2 on the first frame). Only frames 0
        // and 1 are reached before the reset below, so a burst lasts two painted frames.
        if(effectActive) {
            int[] frameX = {62, 0, 124};
            int[] frameY = {effectSrcY + 2, effectSrcY, effectSrcY};
            int[] clipW = {56, 62, 68};
            int[] clipH = {50, 56, 68};
            if(!leftHit && !rightHit && !centerHit) {
                graphics.setClip(effectX - 12, effectY, clipW[effectFrame], clipH[effectFrame]);
                graphics.drawImage(balloonImage, effectX - (frameX[effectFrame] + 12), effectY - frameY[effectFrame], Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setClip(effectX - 25, effectY, clipW[effectFrame], clipH[effectFrame]);
                graphics.drawImage(bunchImage, effectX - (frameX[effectFrame] + 25), effectY - frameY[effectFrame], Graphics.TOP | Graphics.LEFT);
            }
            effectFrame++;
        }
        graphics.setClip(0, 0, GameContext.width, GameContext.height);
        if(effectFrame >= 2) {
            effectActive = false;
            effectFrame = 0;
            centerHit = false;
            leftHit = false;
            rightHit = false;
        }
        // Rows exist from level or stage 3. In state 9 of mode 1 the stage has already been
        // incremented, so the test becomes stage > 3 to keep matching the stage just played.
        if(GameContext.mode == 0 && GameContext.level > 2) {
            paintRows(graphics);
        } else
        if(GameContext.mode == 1 && (GameContext.state == 9 && GameContext.stage > 3 || GameContext.state != 9 && GameContext.stage > 2)) {
            paintRows(graphics);
        }
        paintDarts(graphics);
        paintBalloons(graphics, balloons);
    }

    /**
     * All rows share one image at x = 230, the same x that findRowHit tests.
     */
    void paintRows(Graphics graphics) {
        graphics.setClip(0, 0, GameContext.width, GameContext.height);
        for(int k = 0; k < rowYs.length; k++) {
            graphics.drawImage(rowImage, 230, rowYs[k], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Marks where a dart hit a row, at the dart's x and the hit height; -1 means no hit and draws
     * nothing.
     */
    void paintMarker(Graphics graphics, int y) {
        if(y != -1) {
            graphics.drawImage(markerImage, hitBox.x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Each balloon is drawn as a picture and a string, each cut out of a shared image by a clip
     * rectangle and an image shifted so the wanted region falls inside it. Bunches (9, 10) use a
     * 50x75 window into bunchImage at frameOffset, type 8 a fixed region of balloonImage, and
     * other types a 24x32 window. Strings are a 3x38 strip taken from column 120, row 33 of
     * balloonImage.
     */
    public void paintBalloons(Graphics graphics, Balloon[] list) {
        for(int k = 0; k < list.length; k++) {
            if(list[k].active && !list[k].skipDraw) {
                if(list[k].type == 10) {
                    graphics.setClip(list[k].x, list[k].y, 50, 75);
                    graphics.drawImage(bunchImage, list[k].x - list[k].frameOffset, list[k].y, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(list[k].x + 25, list[k].y + 75, 3, 38);
                    graphics.drawImage(balloonImage, list[k].x + 25 - 120, list[k].y + 75 - 33, Graphics.TOP | Graphics.LEFT);
                } else
                if(list[k].type == 9) {
                    graphics.setClip(list[k].x, list[k].y, 50, 75);
                    graphics.drawImage(bunchImage, list[k].x - list[k].frameOffset, list[k].y, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(list[k].x + 25 - 7, list[k].y + 37 + 10, 3, 38);
                    graphics.drawImage(balloonImage, list[k].x + 25 - 120 - 7, list[k].y + 10 + 37 - 33, Graphics.TOP | Graphics.LEFT);
                } else
                if(list[k].type == 8) {
                    graphics.setClip(list[k].x, list[k].y, 50, 75);
                    graphics.drawImage(balloonImage, list[k].x - 0, list[k].y - 638, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(list[k].x + 25, list[k].y + 75 - 35, 3, 38);
                    graphics.drawImage(balloonImage, list[k].x + 25 - 120, list[k].y + 75 - 33 - 35, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(list[k].x, list[k].y, 24, 32);
                    graphics.drawImage(balloonImage, list[k].x - list[k].frameOffset, list[k].y, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(list[k].x + 12, list[k].y + 32, 3, 38);
                    graphics.drawImage(balloonImage, list[k].x + 12 - 120, list[k].y + 32 - 33, Graphics.TOP | Graphics.LEFT);
                }
            }
            // skipDraw is cleared for every slot after drawing, so a hit balloon is hidden only
            // for the frame of the hit.
            list[k].skipDraw = false;
        }
    }

    /**
     * Overlap test. Horizontally, boxes that only touch do not overlap, but vertically the first
     * box's bottom touching the second's top counts: first at y 0 with height 10 against second at
     * y 10 passes, since 10 >= 10.
     */
    boolean intersects(Rect2 first, Rect2 second) {
        if(first.x + first.width > second.x && first.x < second.x + second.width) {
            if(first.y + first.height >= second.y && first.y < second.y + second.height) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Runs the dart and banner logic for one frame and draws them, the thrower and the gauge.
     * Order matters: a finished throw is closed (and auto-fire started) first, then each flying
     * dart's hitBox is rebuilt before it is tested against rows and balloons, and streak counts
     * change when a dart's flight ends.
     */
    public void paintDarts(Graphics graphics) {
        if(launchTicks >= throwerSprite.groups[0].frameCount) {
            launchTicks = 0;
            launching = false;
            // Auto-fire while the fire key is held
            if(context.keyHeld && GameContext.heldKey == 21 && shotsLeft > 0) {
                launching = true;
                launchActive[launchCount % 3] = true;
                launchFrames[launchCount % 3] = 0;
                launchOffsets[launchCount % 3] = throwerY - 5;
                launchCount++;
                shotsLeft--;
            }
        }
        if(messageShowing) {
            graphics.drawImage(bannerImage, messageX, 30, Graphics.TOP | Graphics.LEFT);
            canvas.font.setGlyphs(MainGameCanvas.styleDefault);
            if(hitStreak >= 3) {
                canvas.font.drawString(graphics, messageText, messageX + (bannerImage.getWidth() - canvas.font.stringWidth(messageText) >> 1),
                        bannerImage.getHeight() + (canvas.font.getHeight() >> 1) + 30 >> 1, Graphics.TOP | Graphics.LEFT);
                if(messageDir > 0) {
                    graphics.setClip(messageX - 45, 0, 114, 116);
                    graphics.drawImage(bannerSide, messageX - 114 - 45, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(messageX + bannerImage.getWidth() - 114 + 45, 0, 114, 116);
                    graphics.drawImage(bannerSide, messageX + bannerImage.getWidth() - 228 + 45, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else
            if(missStreak >= 3) {
                canvas.font.drawString(graphics, messageText, messageX + (bannerImage.getWidth() - canvas.font.stringWidth(messageText) >> 1) + 5,
                        bannerImage.getHeight() + (canvas.font.getHeight() >> 1) + 30 >> 1, Graphics.TOP | Graphics.LEFT);
                if(messageDir > 0) {
                    graphics.setClip(messageX - 45, 0, 114, 116);
                    graphics.drawImage(bannerSide, messageX - 45, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(messageX + bannerImage.getWidth() - 57, 0, 114, 116);
                    graphics.drawImage(bannerSide, messageX + bannerImage.getWidth() - 57, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if(messageDir > 0) {
                    canvas.font.drawString(graphics, messageText, messageX + 3 + (bannerImage.getWidth() - canvas.font.stringWidth(messageText) >> 1),
                            bannerImage.getHeight() + (canvas.font.getHeight() >> 1) + 30 >> 1, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(messageX - 57, 0, 228, 116);
                    graphics.drawImage(bannerSide, messageX - 228 - 57, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    canvas.font.drawString(graphics, messageText, -3 + messageX + (bannerImage.getWidth() - canvas.font.stringWidth(messageText) >> 1),
                            bannerImage.getHeight() + (canvas.font.getHeight() >> 1) + 30 >> 1, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(messageX + 228 - 80, 0, 142, 116);
                    graphics.drawImage(bannerSide, messageX - 80, 0, Graphics.TOP | Graphics.LEFT);
                }
            }
            graphics.setClip(0, 0, GameContext.width, GameContext.height);
            if(!suppressMessage) {
                // Banner pauses briefly once it passes the screen centre
                if(GameContext.width - bannerImage.getWidth() >> 1 < messageX && messageDir > 0 || GameContext.width - bannerImage.getWidth() >> 1 > messageX && messageDir < 0) {
                    messageDelay++;
                    if(messageDelay >= 10) {
                        messageX += messageDir;
                    }
                } else {
                    messageX += messageDir;
                }
                // Once the banner is 114 pixels past either edge it is hidden and both streaks
                // restart from 0.
                if(messageX >= GameContext.width + 114 || messageX <= -(bannerImage.getWidth() + 114)) {
                    hitStreak = 0;
                    missStreak = 0;
                    messageDir = 0;
                    messageX = 0;
                    messageShowing = false;
                }
            }
        }
        for(int k = 0; k < 3; k++) {
            if(launchActive[k]) {
                // Frame 0 is not drawn; a dart appears from frame 1.
                if(launchFrames[k] != 0) {
                    dartSprites[k].draw(graphics, GameContext.spriteRenderer, false, 0, launchFrames[k], -80, launchOffsets[k], 0);
                }
                // While paused the frame does not advance, so the dart holds still.
                if(!suppressMessage) {
                    launchFrames[k]++;
                }
                // Sprite bounds are relative to the sprite origin; shifting by -80 and the launch
                // offset matches where the dart is drawn. After the last frame the box moves to x
                // = width so it can no longer hit anything.
                hitBox = dartSprites[k].getBounds(0, launchFrames[k], 0);
                hitBox.x -= 80;
                hitBox.y += launchOffsets[k];
                if(launchFrames[k] >= dartSprites[k].groups[0].frameCount) {
                    hitBox.x = GameContext.width;
                }
                // Rows are tested only where they exist (level or stage 3 and up). A dart touching
                // a row is stopped there, marked and counted as a miss.
                int rowHit = -1;
                if(GameContext.mode != 1) {
                    if(GameContext.level > 2) {
                        rowHit = findRowHit();
                    }
                } else
                if(GameContext.stage > 2) {
                    rowHit = findRowHit();
                }
                if(rowHit != -1) {
                    if(launchFrames[k] == 5) {
                        hitBox.x += 10;
                    }
                    paintMarker(graphics, rowHit);
                    launchFrames[k] = 0;
                    launchActive[k] = false;
                    launchHit[k] = false;
                    hitStreak = 0;
                    missStreak++;
                }
                boolean hit = checkBalloonHits();
                if(GameContext.mode == 1 && hit && stageTargets[GameContext.stage - 1] / 2 == poppedCount) {
                    shotsLeft++;
                }
                // launchHit latches the first hit of this flight; a further hit by the same dart
                // adds to comboCount.
                if(launchHit[k] && hit) {
                    comboCount++;
                }
                if(!launchHit[k]) {
                    launchHit[k] = hit;
                }
                // When a flight ends, a hit or miss extends the matching streak, unless a banner
                // is already showing.
                if(launchFrames[k] >= dartSprites[k].groups[0].frameCount) {
                    if(!messageShowing) {
                        if(launchHit[k]) {
                            hitStreak++;
                            missStreak = 0;
                        } else {
                            missStreak++;
                            hitStreak = 0;
                        }
                    }
                    launchFrames[k] = 0;
                    launchActive[k] = false;
                    launchHit[k] = false;
                }
            }
            // A banner is considered on three hits or misses in a row, or when exactly 3 balloons
            // remain to spawn. A streak banner is shown only while more than 6 remain, and the
            // remaining-balloon one resets both streaks. One time in three it enters from the left
            // moving right, otherwise from the right moving left. The text is one of five hit or
            // five miss texts, or text 82.
            if((hitStreak >= 3 || missStreak >= 3 || balloonsRemaining == 3) && !messageShowing) {
                if(balloonsRemaining == 3) {
                    messageShowing = true;
                    hitStreak = 0;
                    missStreak = 0;
                } else
                if(balloonsRemaining > 6) {
                    messageShowing = true;
                }
                int side = randomInt(3);
                messageDelay = 0;
                if(side > 1) {
                    messageX = -bannerSide.getWidth() + 1;
                    messageDir = 10;
                } else {
                    messageX = GameContext.width;
                    messageDir = -10;
                }
                if(balloonsRemaining == 3) {
                    messageText = MainGameCanvas.texts.get(82);
                } else
                if(hitStreak >= 3) {
                    messageText = MainGameCanvas.texts.get(72 + randomInt(5));
                } else {
                    messageText = MainGameCanvas.texts.get(77 + randomInt(5));
                }
            }
        }

        // The thrower is drawn at its throw frame; launchTicks advances only during a throw and is
        // reset to 0 when it ends.
        throwerSprite.draw(graphics, GameContext.spriteRenderer, false, 0, launchTicks, -20, throwerY, 0);
        if(launching) {
            launchTicks++;
        }
        graphics.setClip(0, 0, GameContext.width, GameContext.height);
        graphics.setColor(0);
        // Gauge line from y = 44 down by gaugeHeight, following the thrower.
        graphics.fillRect(ScreenLayout.gaugeX, 44, 1, gaugeHeight);
    }

    /**
     * Draws shots left and pops so far in the counter glyph style, which replaces the shared
     * font's glyph set.
     */
    public void paintCounters(Graphics graphics) {
        canvas.font.setGlyphs(MainGameCanvas.styleCounter);
        graphics.setClip(0, 0, GameContext.width, GameContext.height);
        String shots = Integer.toString(shotsLeft);
        context.canvas.font.drawString(graphics, shots, ScreenLayout.counterX, ScreenLayout.shotsY, Graphics.TOP | Graphics.LEFT);
        String popped = Integer.toString(poppedCount);
        context.canvas.font.drawString(graphics, popped, ScreenLayout.counterX, ScreenLayout.poppedY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Loads a screen's images if they are not already held, so repeated calls load nothing twice.
     * Play images (screen 3) come in five groups chosen by step, one per loading frame; other
     * screens load everything in one call and ignore step.
     */
    public void loadScreenImages(int screen, int step) {
        switch(screen) {
            case 3:
                switch(step) {
                    case 1:
                        if(mascotEmptyImage == null) {
                            mascotEmptyImage = ImageLoader.getImage(10246);
                        }
                        if(throwerSprite == null) {
                            throwerSprite = new SpriteSheet();
                            int[] ids = {10245};
                            throwerSprite.loadImages(ids);
                            throwerSprite.loadData(10241);
                        }
                        // The dart sheet is loaded once and all three slots refer to it.
                        if(dartSprites == null) {
                            dartSprites = new SpriteSheet[3];
                            dartSprites[0] = new SpriteSheet();
                            int[] ids = {10243};
                            dartSprites[0].loadImages(ids);
                            dartSprites[0].loadData(10240);
                            for(int k = 1; k < 3; k++) {
                                dartSprites[k] = new SpriteSheet();
                                dartSprites[k] = dartSprites[0];
                            }
                            return;
                        }
                        break;
                    case 2:
                        if(backgroundImage == null) {
                            // The background is chosen by lastRandom from init, so init must run
                            // before this step.
                            switch(lastRandom) {
                                case 0:
                                    backgroundImage = ImageLoader.getImage(7169);
                                    break;
                                case 1:
                                    backgroundImage = ImageLoader.getImage(15361);
                                    break;
                                case 2:
                                    backgroundImage = ImageLoader.getImage(16384);
                                    break;
                            }
                            if(topImage == null) {
                                topImage = ImageLoader.getImage(15360);
                                return;
                            }
                        }
                        break;
                    case 3:
                        if(bunchImage == null) {
                            bunchImage = ImageLoader.getImage(10249);
                        }
                        if(balloonImage == null) {
                            balloonImage = ImageLoader.getImage(7168);
                        }
                        if(bannerImage == null) {
                            bannerImage = ImageLoader.getImage(10247);
                            return;
                        }
                        break;
                    case 4:
                        if(bannerSide == null) {
                            bannerSide = ImageLoader.getImage(10244);
                        }
                        if(mascotMovingImage == null) {
                            mascotMovingImage = ImageLoader.getImage(11265);
                        }
                        if(mascotImage == null) {
                            mascotImage = ImageLoader.getImage(11264);
                            return;
                        }
                        break;
                    case 5:
                        if(rowImage == null) {
                            rowImage = ImageLoader.getImage(10242);
                        }
                        if(markerImage == null) {
                            markerImage = ImageLoader.getImage(10248);
                        }
                        break;
                }
                break;

            case 4:
                if(skyImage == null) {
                    skyImage = ImageLoader.getImage(4096);
                }
                if(panelImage == null) {
                    panelImage = ImageLoader.getImage(12292);
                    return;
                }
                break;

            case 8:
                if(resultImage == null) {
                    resultImage = ImageLoader.getImage(9216);
                }
                if(bannerImage == null) {
                    bannerImage = ImageLoader.getImage(10247);
                    return;
                }
                break;

            case 9:
                if(GameContext.mode == 0) {
                    resultImage = ImageLoader.getImage(9217);
                    if(bannerImage == null) {
                        bannerImage = ImageLoader.getImage(10247);
                        return;
                    }
                    break;
                }
                resultImage = ImageLoader.getImage(14342);
                return;

            case 14:
                if(titleImage == null) {
                    // Title image chosen by the build's variant code.
                    if(PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 100) {
                        titleImage = ImageLoader.getImage(14337);
                    } else
                    if(PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 101) {
                        titleImage = ImageLoader.getImage(14339);
                    } else
                    if(PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 104) {
                        titleImage = ImageLoader.getImage(14338);
                    } else
                    if(PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 103) {
                        titleImage = ImageLoader.getImage(14336);
                    } else
                    if(PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 102) {
                        titleImage = ImageLoader.getImage(14340);
                    } else
                    if(PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 105) {
                        titleImage = ImageLoader.getImage(14341);
                    }
                }
                if(skyImage == null) {
                    skyImage = ImageLoader.getImage(4096);
                    return;
                }
                break;

            case 15:
                if(skyImage == null) {
                    skyImage = ImageLoader.getImage(4096);
                }
                if(overlayImage == null) {
                    overlayImage = ImageLoader.getImage(14342);
                    return;
                }
                break;

            case 19:
                if(overlayImage == null) {
                    overlayImage = ImageLoader.getImage(14342);
                }
                if(skyImage == null) {
                    skyImage = ImageLoader.getImage(4096);
                    return;
                }
                break;

            case 21:
                if(overlayImage == null) {
                    overlayImage = ImageLoader.getImage(14342);
                }
                if(panelImage == null) {
                    panelImage = ImageLoader.getImage(12292);
                    return;
                }
                break;

            case 24:
                resultImage = ImageLoader.getImage(12292);
                return;

            case 25:
                if(resultImage == null) {
                    resultImage = ImageLoader.getImage(12292);
                    return;
                }
                break;
        }
    }

    /**
     * Drops this screen's references to a group's images; the play group (3) also releases the
     * sprite sheets' images and data. Images shared between groups, such as the overlay and panel,
     * are dropped by whichever group is released, and loadScreenImages loads them again on their
     * null check.
     */
    public void releaseScreenImages(int screen) {
        switch(screen) {
            case 3:
                if(mascotEmptyImage != null) {
                    mascotEmptyImage = null;
                }
                if(backgroundImage != null) {
                    backgroundImage = null;
                }
                if(topImage != null) {
                    topImage = null;
                }
                if(balloonImage != null) {
                    balloonImage = null;
                }
                if(overlayImage != null) {
                    overlayImage = null;
                }
                if(resultImage != null) {
                    resultImage = null;
                }
                if(bannerImage != null) {
                    bannerImage = null;
                }
                if(bannerSide != null) {
                    bannerSide = null;
                }
                if(panelImage != null) {
                    panelImage = null;
                }
                if(bunchImage != null) {
                    bunchImage = null;
                }
                if(mascotImage != null) {
                    mascotImage = null;
                }
                if(mascotMovingImage != null) {
                    mascotMovingImage = null;
                }
                if(rowImage != null) {
                    rowImage = null;
                }
                if(markerImage != null) {
                    markerImage = null;
                }
                if(throwerSprite != null) {
                    throwerSprite.releaseImages();
                    throwerSprite.releaseData();
                    throwerSprite = null;
                }
                if(dartSprites != null) {
                    for(int k = 0; k < 3; k++) {
                        if(dartSprites[k] != null) {
                            dartSprites[k].releaseImages();
                            dartSprites[k].releaseData();
                            dartSprites[k] = null;
                        }
                    }
                    dartSprites = null;
                }
                break;

            case 4:
                if(skyImage != null) {
                    skyImage = null;
                }
                if(panelImage != null) {
                    panelImage = null;
                    return;
                }
                break;

            case 8:
            case 9:
                resultImage = null;
                skyImage = null;
                bannerImage = null;
                return;

            case 14:
                if(titleImage != null) {
                    titleImage = null;
                    return;
                }
                break;

            case 15:
                if(skyImage != null) {
                    skyImage = null;
                }
                if(overlayImage != null) {
                    overlayImage = null;
                    return;
                }
                break;

            case 21:
                if(overlayImage != null) {
                    overlayImage = null;
                }
                if(panelImage != null) {
                    panelImage = null;
                    return;
                }
                break;

            case 23:
                if(PoppingManiaMIDlet.wallpapersEnabled) {
                    return;
                }
                break;
        }
    }

    /**
     * Returns the dart's top y if hitBox overlaps any row, else -1. Row boxes sit at x = 230 and
     * leave out the bottom 2 pixels of the row image, and the first overlapping row in rowYs order
     * decides.
     */
    public int findRowHit() {
        Rect2 row = new Rect2();
        int width = rowImage.getWidth();
        int height = rowImage.getHeight() - 2;
        for(int k = 0; k < rowYs.length; k++) {
            row.setBounds(230, rowYs[k], width, height);
            if(intersects(hitBox, row)) {
                return hitBox.y;
            }
        }
        return -1;
    }

    /**
     * Tests the current hitBox against every active balloon using a fixed 35x51 box, applies each
     * hit balloon's effect, starts the burst and sound, and returns whether a counted pop
     * happened. Several balloons hit in one call add hitCount - 1 to comboCount.
     */
    public boolean checkBalloonHits() {
        Rect2 box = new Rect2();
        int nextType = 0;
        boolean hit = false;
        int hitCount = 0;
        for(int k = 0; k < balloons.length; k++) {
            if(balloons[k].active) {
                box.setBounds(balloons[k].x, balloons[k].y, 35, 51);
                if(intersects(box, hitBox)) {
                    // Mode 1: any balloon touched is removed and its effect applied, but only the
                    // stage colour counts as a pop and as a hit.
                    if(GameContext.mode == 1) {
                        if(stageColors[GameContext.stage - 1] == balloons[k].type) {
                            poppedCount++;
                            hit = true;
                        }
                        applyBalloonEffect(balloons[k].type);
                        if(balloons[k].type == 10) {
                            rightHit = true;
                        } else
                        if(balloons[k].type == 9) {
                            leftHit = true;
                        }
                        balloons[k].active = false;
                        balloons[k].spawnTriggerY = 0;
                    } else {
                        // Balloon bunches burst partially depending on where the dart hits
                        if(balloons[k].type == 10) {
                            // For a three-balloon bunch (type 10), a dart more than 48 below its
                            // top pops all three (140 points, 3 pops with the one added below).
                            // Between 25 and 48 below it pops two and leaves a single balloon
                            // (type 1); higher up it pops one and leaves a pair (type 9).
                            if(hitBox.y > balloons[k].y + 24) {
                                if(hitBox.y > balloons[k].y + 48) {
                                    rightHit = true;
                                    score += 140;
                                    poppedCount += 2;
                                    comboCount += 2;
                                    System.out.println("Three balloons burst.");
                                } else {
                                    leftHit = true;
                                    score += 90;
                                    nextType = 1;
                                    balloons[k].frameOffset = (short)balloonOffsets[1];
                                    poppedCount++;
                                    comboCount++;
                                    System.out.println("Two balloons burst.");
                                }
                            } else {
                                centerHit = true;
                                balloons[k].frameOffset = (short)balloonOffsets[9];
                                nextType = 9;
                                System.out.println("Single balloon burst.");
                            }
                        } else
                        if(balloons[k].type == 9) {
                            // For a pair (type 9), a dart more than 12 below its top pops both (90
                            // points, 2 pops); otherwise one pops and a single balloon (type 1) is
                            // left.
                            if(hitBox.y > balloons[k].y + 12) {
                                leftHit = true;
                                poppedCount++;
                                comboCount++;
                                score += 90;
                            } else {
                                centerHit = true;
                                nextType = 1;
                                balloons[k].frameOffset = (short)balloonOffsets[1];
                            }
                        }
                        // A bunch that lost only part of its balloons stays in play as its smaller
                        // type, and everything else is removed. Either way the effect of the type
                        // that was hit is applied first, and the hit counts as a pop.
                        if(balloons[k].type == 10 && !rightHit || balloons[k].type == 9 && !leftHit) {
                            balloons[k].active = true;
                            applyBalloonEffect(balloons[k].type);
                            balloons[k].type = (short)nextType;
                        } else {
                            applyBalloonEffect(balloons[k].type);
                            balloons[k].active = false;
                            balloons[k].spawnTriggerY = 0;
                        }
                        poppedCount++;
                        hit = true;
                    }
                    effectX = balloons[k].x;
                    effectY = balloons[k].y;
                    effectActive = true;
                    int firstActive;
                    for(firstActive = 0; firstActive < 4 && !balloons[firstActive].active; firstActive++) {
                    }
                    // No balloon left on screen: launch the next one right away
                    if(firstActive == 4) {
                        for(int m = 0; m < 4; m++) {
                            if(!balloons[m].active && balloonsRemaining > 0) {
                                spawnBalloon(m);
                                // moveBalloons runs at once so the new balloon moves this frame; m
                                // = 4 ends the loop after one spawn.
                                moveBalloons();
                                m = 4;
                            }
                        }
                    }
                    // The hit balloon is not drawn this frame, and effectFrame 0 restarts the
                    // burst even if one was running.
                    balloons[k].skipDraw = true;
                    effectFrame = 0;
                    hitCount++;
                    canvas.playSound((byte)1);
                }
            }
        }

        if(hitCount > 1) {
            comboCount += hitCount - 1;
        }
        return hit;
    }

    /**
     * Splits balloonsRemaining into stock for mode 0: 60 percent for category 0, 10 percent each
     * for 1, 2 and 5, and 5 percent each for 3 and 4, rounded down, with the remainder added to
     * category 0. Level 1 (15 balloons) gets 9 + 3 = 12 in category 0, 1 each in 1, 2 and 5, and
     * none in 3 and 4. Mode 1 gives every category 6.
     */
    public void initBalloonCounts() {
        int total = 0;
        if(GameContext.mode == 0) {
            for(int k = 0; k < 6; k++) {
                switch(k) {
                    case 0:
                        colorCounts[k] = MathUtil.abs(60 * balloonsRemaining / 100);
                        break;
                    case 1:
                    case 2:
                    case 5:
                        colorCounts[k] = MathUtil.abs(10 * balloonsRemaining / 100);
                        break;
                    case 3:
                    case 4:
                        colorCounts[k] = MathUtil.abs(5 * balloonsRemaining / 100);
                        break;
                }
                total += colorCounts[k];
            }

            if(total < balloonsRemaining) {
                colorCounts[0] += balloonsRemaining - total;
                return;
            }
            return;
        }
        for(int k = 0; k < 6; k++) {
            colorCounts[k] = 6;
        }
    }

    /**
     * Sets the balloon count and pop target for GameContext.level in mode 0, resets pops and
     * speed, and derives speedUpAt as a fifth of the balloons (level 9: 28 / 5 = 5). Level 4 also
     * saves the scores, first setting stage to 1 when it is -1.
     */
    public void configureLevel() {
        balloonSpeed = 2;
        switch(GameContext.level) {
            case 1:
                balloonsRemaining = 15;
                targetBalloons = 8;
                break;
            case 2:
                balloonsRemaining = 15;
                targetBalloons = 10;
                break;
            case 3:
                balloonsRemaining = 18;
                targetBalloons = 10;
                break;
            case 4:
                if(GameContext.stage == -1) {
                    GameContext.stage = 1;
                }
                GameContext.saved = true;
                context.scoreBoard.saveScores();
                balloonsRemaining = 18;
                targetBalloons = 12;
                break;
            case 5:
                balloonsRemaining = 20;
                targetBalloons = 12;
                break;
            case 6:
                balloonsRemaining = 20;
                targetBalloons = 15;
                break;
            case 7:
                balloonsRemaining = 25;
                targetBalloons = 18;
                break;
            case 8:
                balloonsRemaining = 25;
                targetBalloons = 20;
                break;
            case 9:
                balloonsRemaining = 28;
                targetBalloons = 22;
                break;
            case 10:
                balloonsRemaining = 28;
                targetBalloons = 24;
                break;
        }
        poppedCount = 0;
        speedUpAt = (byte)MathUtil.abs(balloonsRemaining / 5);
    }

    /**
     * Decides whether the level or stage is won or lost. The scans leave firstActive equal to the
     * slot count when no balloon is on screen, and firstDart equal to 3 when no dart flies. A win
     * needs the target reached and either no shots left with no dart in flight, or no balloon on
     * screen. The win test runs first, so a loss means the target was missed with shots gone and
     * no dart in flight, or with nothing left to spawn and nothing on screen.
     */
    public void checkLevelEnd() {
        int firstActive;
        for(firstActive = 0; firstActive < balloons.length && !balloons[firstActive].active; firstActive++) {
        }
        int firstDart;
        for(firstDart = 0; firstDart < launchActive.length && !launchActive[firstDart]; firstDart++) {
        }
        if(GameContext.mode == 0) {
            if(shotsLeft == 0 && poppedCount >= targetBalloons && firstDart == launchActive.length || poppedCount >= targetBalloons && balloons.length == firstActive) {
                // Score is computed before the level is incremented, since computeLevelScore
                // indexes levelShots by level - 1. Clearing level 10 moves level to 11 and the
                // final state 25; other levels go to result state 9 and save.
                computeLevelScore();
                if(GameContext.unlockedWallpapers < 5) {
                    GameContext.unlockedWallpapers = (byte)(GameContext.level / 2);
                }
                GameContext.level++;
                if(GameContext.level > 10) {
                    GameContext.state = 25;
                    canvas.playSound((byte)3);
                } else {
                    GameContext.state = 9;
                    GameContext.saved = true;
                    context.scoreBoard.saveScores();
                    canvas.playSound((byte)3);
                }
            } else
            if((shotsLeft == 0 && firstDart == launchActive.length || shotsLeft >= 0 && balloonsRemaining <= 0 && balloons.length == firstActive) && poppedCount <= targetBalloons) {
                GameContext.state = 8;
                canvas.playSound((byte)4);
            }
        } else
        if(poppedCount >= targetBalloons && firstDart == launchActive.length || poppedCount >= targetBalloons && balloons.length == firstActive) {
            GameContext.stage++;
            if(GameContext.stage > 10) {
                GameContext.state = 24;
                canvas.playSound((byte)3);
            } else {
                GameContext.state = 9;
                GameContext.loading = true;
            }
        } else
        if((shotsLeft == 0 && firstDart == launchActive.length || shotsLeft >= 0 && balloonsRemaining <= 0 && balloons.length == firstActive) && poppedCount <= targetBalloons) {
            GameContext.state = 8;
            canvas.playSound((byte)4);
        }
        // Every end state loads its result images straight away.
        if(GameContext.state == 9 || GameContext.state == 8 || GameContext.state == 24 || GameContext.state == 25) {
            if(GameContext.mode == 8) {
                releaseScreenImages(3);
            }
            loadScreenImages(GameContext.state, GameContext.loadStep);
        }
    }

    /**
     * Draws the result panel, a heading chosen by mode and state, and the soft-key labels leftKey
     * and rightKey. Stage clear and final texts are wrapped to the full width, while the
     * level-clear and fail headings are centred over the banner's height and drawn with
     * drawJumpingText; some variants also draw the banner image itself.
     */
    public void paintResult(Graphics graphics, int leftKey, int rightKey) {
        graphics.drawImage(resultImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        canvas.font.setGlyphs(MainGameCanvas.styleTitle);
        if(GameContext.mode == 1) {
            if(GameContext.state == 24) {
                MainGameCanvas.textBox.wrap(canvas.font, MainGameCanvas.texts.get(85), GameContext.width);
                MainGameCanvas.textBox.draw(graphics, GameContext.width >> 6, (GameContext.height >> 1) - 25, Graphics.HCENTER | Graphics.TOP);
            } else {
                if(GameContext.state == 9) {
                    MainGameCanvas.textBox.wrap(canvas.font, MainGameCanvas.texts.get(89), GameContext.width);
                    MainGameCanvas.textBox.draw(graphics, GameContext.width >> 6, -canvas.font.getHeight() + (GameContext.height >> 1), Graphics.HCENTER | Graphics.TOP);
                }
                if(GameContext.state == 8) {
                    // Centres the text within the banner's height, 5 pixels from the top; width -
                    // textWidth >> 1 below is (width - textWidth) / 2, because shift binds after
                    // subtraction.
                    int textY = 5 + (bannerImage.getHeight() - canvas.font.stringHeight(MainGameCanvas.texts.get(48) + "?")) / 2;
                    if(PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 100
                            || PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 102) {
                        graphics.drawImage(bannerImage, GameContext.width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
                    }
                    int textWidth = canvas.font.stringWidth(MainGameCanvas.texts.get(48) + "?");
                    drawJumpingText(graphics, MainGameCanvas.texts.get(48) + "?", GameContext.width - textWidth >> 1, textY);
                }
            }
        } else
        if(GameContext.state == 25) {
            MainGameCanvas.textBox.wrap(canvas.font, MainGameCanvas.texts.get(86), GameContext.width);
            MainGameCanvas.textBox.draw(graphics, GameContext.width >> 6, -(canvas.font.getHeight() << 1) + (GameContext.height >> 1), Graphics.HCENTER | Graphics.TOP);
        } else {
            if(PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 100
                    || PoppingManiaMIDlet.variants[PoppingManiaMIDlet.variantIndex] == 102) {
                graphics.drawImage(bannerImage, GameContext.width >> 1, 5, Graphics.HCENTER | Graphics.TOP);
            }
            if(GameContext.state == 9) {
                int textWidth = canvas.font.stringWidth(MainGameCanvas.texts.get(88));
                int textY = 5 + (bannerImage.getHeight() - canvas.font.stringHeight(MainGameCanvas.texts.get(88))) / 2;
                drawJumpingText(graphics, MainGameCanvas.texts.get(88), GameContext.width - textWidth >> 1, textY);
            }
            if(GameContext.state == 8) {
                int textWidth = canvas.font.stringWidth(MainGameCanvas.texts.get(48) + "?");
                int textY = 5 + (bannerImage.getHeight() - canvas.font.stringHeight(MainGameCanvas.texts.get(48) + "?")) / 2;
                drawJumpingText(graphics, MainGameCanvas.texts.get(48) + "?", GameContext.width - textWidth >> 1, textY);
            }
        }
        context.drawCommands(leftKey, rightKey, graphics, false);
    }

    // Draws each character with a random vertical jitter
    public void drawJumpingText(Graphics graphics, String text, int x, int y) {
        int charX = x;
        for(int k = 0; k < text.length(); k++) {
            char ch = text.charAt(k);
            String letter = String.valueOf(ch);
            // Each letter sits 0 or 2 pixels lower, picked afresh on every frame, and x advances
            // by that letter's own width.
            int jump = randomInt(2) == 1 ? 0 : 2;
            canvas.font.drawString(graphics, letter, charX, y + jump, Graphics.TOP | Graphics.LEFT);
            charX += canvas.font.charWidth(ch);
        }
    }

    /**
     * Score summary: a heading at y = 115, then score, level bonus, perfect bonus and level total.
     * The score line is at 165, and lineY + 50 puts each later line one gap further down, the gap
     * being 1.5 font heights; with 12-pixel text the lines sit at 165, 183, 201 and 219.
     */
    public void paintScoreSummary(Graphics graphics) {
        graphics.drawImage(skyImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        canvas.font.setGlyphs(MainGameCanvas.styleDefault);
        canvas.font.drawString(graphics, MainGameCanvas.texts.get(54), GameContext.width >> 1, 115, Graphics.HCENTER | Graphics.LEFT);
        canvas.font.setGlyphs(MainGameCanvas.styleDefault);
        int lineGap = canvas.font.getHeight() + (canvas.font.getHeight() >> 1);
        String s = MainGameCanvas.texts.get(58) + " = " + Integer.toString(score);
        canvas.font.drawString(graphics, s, GameContext.width >> 1, 165, Graphics.HCENTER | Graphics.TOP);
        int lineY = 115 + lineGap;
        String s1 = MainGameCanvas.texts.get(59) + " = " + Integer.toString(levelBonus);
        canvas.font.drawString(graphics, s1, GameContext.width >> 1, lineY + 50, Graphics.HCENTER | Graphics.TOP);
        lineY += lineGap;
        String s2 = MainGameCanvas.texts.get(60) + " = " + Integer.toString(perfectBonus);
        canvas.font.drawString(graphics, s2, GameContext.width >> 1, lineY + 50, Graphics.HCENTER | Graphics.TOP);
        lineY += lineGap;
        String s3 = MainGameCanvas.texts.get(61) + " = " + Integer.toString(GameContext.levelScore);
        canvas.font.drawString(graphics, s3, GameContext.width >> 1, lineY + 50, Graphics.HCENTER | Graphics.TOP);
        context.drawCommands(38, -1, graphics, false);
    }

    /**
     * Applies a popped balloon's type to the level and picks its burst row effectSrcY. Types 1 to
     * 6 give 20 points and type 7 gives 10 in either mode. Type 0's penalty and speed-up, type 7's
     * slow-down and type 8's points and extra shots apply only in mode 0.
     */
    public void applyBalloonEffect(int type) {
        switch(type) {
            case 0:
                if(GameContext.mode != 1) {
                    // Type 0 costs 5 points and raises the speed by 2, capped at 5.
                    score -= 5;
                    balloonSpeed += 2;
                    if(balloonSpeed > 5) {
                        balloonSpeed = 5;
                    }
                }
                effectSrcY = 514;
                return;
            case 1:
                score += 20;
                effectSrcY = 446;
                return;
            case 2:
                score += 20;
                effectSrcY = 378;
                return;
            case 3:
                score += 20;
                effectSrcY = 310;
                return;
            case 4:
                score += 20;
                effectSrcY = 242;
                return;
            case 5:
                score += 20;
                effectSrcY = 174;
                return;
            case 6:
                score += 20;
                effectSrcY = 106;
                return;
            case 7:
                score += 10;
                dropTicks = 0;
                if(GameContext.mode == 1) {
                    pendingDrop = false;
                } else {
                    // Slows balloons by 1 (not below 1); spawnBalloon gives the speed back after
                    // the pendingDrop countdown.
                    pendingDrop = true;
                    balloonSpeed--;
                    if(balloonSpeed == 0) {
                        balloonSpeed = 1;
                    }
                }
                effectSrcY = 38;
                return;
            case 8:
                if(GameContext.mode != 1) {
                    score += 10;
                    // Three more shots plus 3 on comboCount: the perfect test in computeLevelScore
                    // uses shots used (which falls by 3) plus comboCount, so its requirement stays
                    // the same.
                    shotsLeft += 3;
                    comboCount += 3;
                }
                effectSrcY = 582;
                return;
            case 9:
                effectSrcY = 142;
                return;
            case 10:
                effectSrcY = 75;
                break;
        }
    }

    /**
     * Intro screen: mode 0 shows the level number and a goal built from targetBalloons; mode 1
     * shows the stage number and the stage's own goal text, one text per stage starting at text
     * 62.
     */
    public void paintLevelIntro(Graphics graphics) {
        graphics.fillRect(0, 0, GameContext.width, GameContext.height);
        graphics.drawImage(skyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(panelImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        if(GameContext.mode == 0) {
            String title = MainGameCanvas.texts.get(119) + Integer.toString(GameContext.level);
            canvas.font.drawString(graphics, title, GameContext.width >> 1, (GameContext.height >> 1) - (canvas.font.getHeight() << 1), Graphics.HCENTER | Graphics.LEFT);
            String goal = MainGameCanvas.texts.get(52) + Integer.toString(targetBalloons) + " " + MainGameCanvas.texts.get(53);
            MainGameCanvas.textBox.wrap(canvas.font, goal, GameContext.width - (GameContext.width >> 2));
            MainGameCanvas.textBox.draw(graphics, GameContext.width >> 3, GameContext.height - (canvas.font.getHeight() << 1) >> 1, Graphics.HCENTER | Graphics.TOP);
            context.drawCommands(38, -1, graphics, false);
            return;
        }
        String title = MainGameCanvas.texts.get(84) + " " + GameContext.stage;
        canvas.font.drawString(graphics, title, GameContext.width >> 1, (GameContext.height >> 1) - (canvas.font.getHeight() << 1), Graphics.HCENTER | Graphics.LEFT);
        String goal = MainGameCanvas.texts.get(62 + GameContext.stage - 1);
        MainGameCanvas.textBox.wrap(canvas.font, goal, GameContext.width - (GameContext.width >> 3));
        MainGameCanvas.textBox.draw(graphics, (GameContext.width >> 4) + 3, GameContext.height - (canvas.font.getHeight() << 1) >> 1, Graphics.HCENTER | Graphics.TOP);
        context.drawCommands(38, -1, graphics, false);
    }
}
