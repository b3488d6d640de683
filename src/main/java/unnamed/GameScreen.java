/*
 * Runs the front-end menus of the balloon game: a set of numbered states (main menu, options, text
 * pages, leaderboard, mode select, confirmations, wallpaper browser, exit) shown over a sky
 * background with rising balloons in some states. changeState builds the menu group for a state
 * through MenuView, onKeyDown routes keys to menu movement, text scrolling, wallpaper stepping,
 * onCommand or advanceMenu, and those two pick the next state from the menu's targets. The current
 * state is static, so paint, key handling and menu building all read the same value. Images are
 * loaded lazily and dropped on state changes or focus loss to save memory.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PoppingManiaMIDlet;

public class GameScreen extends GameState {
    /**
     * Shared game data taken from getSharedData in the constructor; the leaderboard screen and
     * menu view are built with the same object.
     */
    GameContext context;
    /**
     * Wallpaper shown in state 12, cycled between 1 and 5 by the left and right keys; reset to 1
     * each time state 12 is entered.
     */
    public static byte wallpaperIndex;
    MainGameCanvas canvas;
    MenuView menuController;
    MenuScreen leaderboard;
    /**
     * State shared by painting, key handling and menu building; changeState is the only place in
     * this class that assigns it.
     */
    public static int currentState;
    /**
     * Set to the state being left on each changeState; state 1 reads it to stop sounds only when
     * entered from the main menu.
     */
    int previousState;
    Image skyImage;
    Image balloonImage;
    Image panelImage;
    Image overlayImage;
    /**
     * Seven balloon slots that chain-spawn one another in updateBalloons; set to null by
     * releaseResources outside state 12.
     */
    Balloon[] balloons;
    // x offset of each balloon colour inside the sprite sheet
    public static final int[] balloonOffsets;
    /**
     * Gates the main menu sound in one layout; cleared when the exit confirmation (state 11) opens
     * and set again on onVisibility or when backing out of state 11.
     */
    private static boolean introDone;

    static {
        GameScreen.wallpaperIndex = 1;
        balloonOffsets = new int[] { 168, 144, 120, 96, 72, 48, 24, 0 };
        GameScreen.introDone = true;
    }

    public GameScreen() {
        // Context must be taken first, since the menu view and leaderboard built below share it.
        this.context = (GameContext)this.getSharedData();
        GameFlags.frameInterval = 70L;
        GameFlags.repaintEnabled = true;
        this.canvas = MainGameCanvas.instance;
        // A fresh screen always starts with the first menu item selected; onVisibility restores
        // selection from this value.
        GameContext.menuSelection = 0;
        this.menuController = new MenuView(this.context);
        this.leaderboard = new MenuScreen(this.context);
    }

    /**
     * Switches to a state and rebuilds its menu group: records the previous state, resets the
     * group only when forceRefresh is set, mirrors the state into MenuScreen.screenState, then
     * fills labels, target values, title and layout for the new state.
     */
    void changeState(int target, boolean forceRefresh) {
        // -1 restarts at the main menu
        if (target == -1) {
            this.previousState = 0;
            target = 0;
            GameScreen.currentState = 0;
            forceRefresh = true;
        }
        this.previousState = GameScreen.currentState;
        GameScreen.currentState = target;
        // Default layout is applied before each state's own computeLayout call, so states that set
        // no layout still get six rows.
        this.menuController.setVisibleCount(8);
        this.menuController.setLayoutMode(0);
        if (forceRefresh) {
            this.menuController.groups[target].reset();
        }
        this.menuController.computeLayout(6);
        MenuScreen.screenState = target;
        switch (target) {
            case 0: {
                // Four main-menu layouts come from two switches: whether the more-games item is
                // shown and whether the wallpaper item (label 24, value 12) is shown.
                if (PoppingManiaMIDlet.moreGamesEnabled) {
                    // The more-games label id defaults to 19 and becomes 116 or 117 when the
                    // configured label text matches one of two fixed strings, compared
                    // case-insensitively.
                    int moreGamesCmd = 19;
                    if (PoppingManiaMIDlet.moreGamesLabel.equalsIgnoreCase("MORE GLU GAMES")) {
                        moreGamesCmd = 116;
                    }
                    else if (PoppingManiaMIDlet.moreGamesLabel.equalsIgnoreCase("GET MORE GAMES")) {
                        moreGamesCmd = 117;
                    }
                    if (PoppingManiaMIDlet.wallpapersEnabled) {
                        final int[] labels3 = { 14, moreGamesCmd, 24, 15, 16, 17, 18, 20 };
                        final int[] values3 = { 7, 11, 12, 1, 2, 3, 8, 4 };
                        // The scores item leads to state 8 (a submenu with labels 46 and 49 and
                        // values 5 and 6) when leaderboards are enabled with a non-empty URL, and
                        // straight to state 5 otherwise.
                        if (PoppingManiaMIDlet.leaderboardEnabled.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
                            values3[6] = 8;
                        }
                        else {
                            values3[6] = 5;
                        }
                        final int count3 = labels3.length;
                        this.menuController.computeLayout(count3);
                        this.menuController.setGroupData(target, labels3, values3, -1, -1, count3, -1, -1, 0, -1);
                        this.menuController.updateGroup(target, labels3, count3);
                        this.canvas.playSound((byte)0);
                        break;
                    }
                    final int[] labels2 = { 14, moreGamesCmd, 15, 16, 17, 18, 20 };
                    final int[] values2 = { 7, 11, 1, 2, 3, 8, 4 };
                    if (PoppingManiaMIDlet.leaderboardEnabled.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
                        values2[5] = 8;
                    }
                    else {
                        values2[5] = 5;
                    }
                    final int count2 = labels2.length;
                    this.menuController.computeLayout(count2);
                    this.menuController.setGroupData(target, labels2, values2, -1, -1, count2, -1, -1, 0, -1);
                    this.menuController.updateGroup(target, labels2, count2);
                    // Only in this layout does the menu sound depend on introDone; the other three
                    // main-menu layouts always play it.
                    if (GameScreen.introDone) {
                        this.canvas.playSound((byte)0);
                        break;
                    }
                    break;
                }
                else {
                    if (PoppingManiaMIDlet.wallpapersEnabled) {
                        final int[] labels2 = { 14, 24, 15, 16, 17, 18, 20 };
                        final int[] values2 = { 7, 12, 1, 2, 3, 8, 4 };
                        if (PoppingManiaMIDlet.leaderboardEnabled.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
                            values2[5] = 8;
                        }
                        else {
                            values2[5] = 5;
                        }
                        final int menuItems2 = labels2.length;
                        this.menuController.computeLayout(menuItems2);
                        this.menuController.setGroupData(target, labels2, values2, -1, -1, menuItems2, -1, -1, 0, -1);
                        this.menuController.updateGroup(target, labels2, menuItems2);
                        this.canvas.playSound((byte)0);
                        break;
                    }
                    final int[] labels = { 14, 15, 16, 17, 18, 20 };
                    final int[] values = { 7, 1, 2, 3, 8, 4 };
                    if (PoppingManiaMIDlet.leaderboardEnabled.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
                        values[4] = 8;
                    }
                    else {
                        values[4] = 5;
                    }
                    final int menuItems = labels.length;
                    this.menuController.computeLayout(menuItems);
                    this.menuController.setGroupData(target, labels, values, -1, -1, menuItems, -1, -1, 0, -1);
                    this.menuController.updateGroup(target, labels, menuItems);
                    this.canvas.playSound((byte)0);
                    break;
                }
            }
            case 1: {
                // Sounds are stopped only when coming from the main menu; entering options from
                // any other state leaves them playing.
                if (this.previousState == 0) {
                    this.canvas.stopSounds();
                }
                // The first item's label comes from GameContext.soundLabel, which onCommand
                // toggles between 10 and 11, so the menu shows the current sound setting.
                final int[] labels = { GameContext.soundLabel, 12 };
                final int[] values = { 1, 9 };
                final int size = labels.length;
                this.menuController.computeLayout(size);
                this.menuController.setGroupData(target, labels, values, 15, -1, size, -1, 0, 0, 1);
                this.menuController.updateGroup(target, labels, size);
                break;
            }
            case 2: {
                this.canvas.stopSounds();
                // Rows that fit in the view: layout height minus a margin at top and bottom,
                // divided by line height; for height 200, margin 10 and line height 15 that gives
                // 180 / 15 = 12, so setText receives 13.
                final int rows = (this.menuController.layout.height - (GameContext.margin << 1)) / GameContext.lineHeight;
                final String text = MainGameCanvas.texts.get(25) + "\n" + "\n" + MainGameCanvas.texts.get(26);
                this.canvas.gameView.setText(text, rows + 1);
                this.menuController.setGroupData(target, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                this.canvas.stopSounds();
                // The about text is assembled from the app title, a text entry followed by the
                // MIDlet-Version property from the descriptor, and a closing text entry, one per
                // line.
                final String text = PoppingManiaMIDlet.appTitle + "\n" + MainGameCanvas.texts.get(29) + PoppingManiaMIDlet.instance.getAppProperty("MIDlet-Version") + "\n" + MainGameCanvas.texts.get(30);
                final int rows = (this.menuController.layout.height - (GameContext.margin << 1)) / GameContext.lineHeight;
                this.canvas.gameView.setText(text, rows + 5);
                this.menuController.setGroupData(target, null, null, 17, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 4: {
                this.canvas.stopSounds();
                // Wraps the prompt to the screen width less 30 pixels, then stores its height so
                // the menu view can place it.
                MainGameCanvas.textBox.wrap(this.canvas.font, MainGameCanvas.texts.get(23), GameContext.width - 30);
                MenuView.textHeight = MainGameCanvas.textBox.getHeight();
                // Shift binds looser than subtraction, so this is (height - margin/2 - textHeight)
                // / 2; with height 320, margin 20 and textHeight 100 the text starts at (320 - 10
                // - 100) >> 1 = 105.
                MenuView.textY = GameContext.height - (GameContext.margin >> 1) - MenuView.textHeight >> 1;
                this.menuController.setGroupData(target, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            case 5: {
                this.canvas.stopSounds();
                // Marks the leaderboard as finished, so onPaint draws the local score table
                // instead of the leaderboard screen.
                this.leaderboard.finished = true;
                // Uses the same leaderboard condition as the main menu; title 46 with value 8 is
                // chosen when enabled, title 18 with value 0 otherwise.
                if (PoppingManiaMIDlet.leaderboardEnabled.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
                    this.menuController.setGroupData(target, null, null, 46, -1, 0, -1, 8, -1, 1);
                    break;
                }
                this.menuController.setGroupData(target, null, null, 18, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 6: {
                // Starts the leaderboard screen; until it reports finished, onPaint draws it
                // instead of the score table.
                this.leaderboard.start();
                this.menuController.setGroupData(target, null, null, 49, -1, 0, -1, 8, -1, 1);
                break;
            }
            case 8: {
                this.canvas.stopSounds();
                final int[] labels = { 46, 49 };
                final int[] values = { 5, 6 };
                final int count = labels.length;
                this.menuController.computeLayout(count);
                this.menuController.setGroupData(target, labels, values, 18, -1, count, -1, 0, 0, 1);
                this.menuController.updateGroup(target, labels, count);
                break;
            }
            // Mode selection with two items, 94 and 95; their values depend on saved progress
            // (stage and savedLevel), with -1 in a slot whose item has no target value.
            case 7: {
                this.canvas.stopSounds();
                final int[] labels = { 94, 95 };
                final int count = labels.length;
                this.menuController.computeLayout(count);
                // Both items get value 10 when a stage is saved and savedLevel is above 1.
                if (GameContext.stage > 0 && GameContext.savedLevel > 1) {
                    final int[] values = { 10, 10 };
                    this.menuController.setGroupData(target, labels, values, 93, -1, count, -1, 0, 0, 1);
                    this.menuController.updateGroup(target, labels, count);
                    break;
                }
                // A stage of -1 with a saved level gives the second item value 13 instead.
                if (GameContext.savedLevel > 1 && GameContext.stage == -1) {
                    final int[] values = { 10, 13 };
                    this.menuController.setGroupData(target, labels, values, 93, -1, count, -1, 0, 0, 1);
                    this.menuController.updateGroup(target, labels, count);
                    break;
                }
                // With savedLevel at 1 and stage above 1, only the second item gets a value; stage
                // 1 gives neither, and stage -1 gives the second item 13.
                if (GameContext.savedLevel == 1 && GameContext.stage > 1) {
                    final int[] values = { -1, 10 };
                    this.menuController.setGroupData(target, labels, values, 93, -1, count, -1, 0, 0, 1);
                    this.menuController.updateGroup(target, labels, count);
                    break;
                }
                if (GameContext.savedLevel == 1 && GameContext.stage == 1) {
                    final int[] values = { -1, -1 };
                    this.menuController.setGroupData(target, labels, values, 93, -1, count, -1, 0, 0, 1);
                    this.menuController.updateGroup(target, labels, count);
                    break;
                }
                if (GameContext.savedLevel == 1 && GameContext.stage == -1) {
                    final int[] values = { -1, 13 };
                    this.menuController.setGroupData(target, labels, values, 93, -1, count, -1, 0, 0, 1);
                    this.menuController.updateGroup(target, labels, count);
                    break;
                }
                // When none of the five combinations matches, no group data is set for this state.
                break;
            }
            case 9: {
                this.canvas.stopSounds();
                // Same row count as the text pages above, wrapped in abs; these confirmation
                // states pass rows + 5.
                final int rows = MathUtil.abs((this.menuController.layout.height - (GameContext.margin << 1)) / GameContext.lineHeight);
                final String text = MainGameCanvas.texts.get(13);
                this.canvas.gameView.setText(text, rows + 5);
                this.menuController.setGroupData(target, null, null, -1, 0, -1, 1, 1, 2, 3);
                break;
            }
            case 10: {
                this.canvas.stopSounds();
                final int rows = MathUtil.abs((this.menuController.layout.height - (GameContext.margin << 1)) / GameContext.lineHeight);
                final String text = MainGameCanvas.texts.get(43);
                this.canvas.gameView.setText(text, rows + 5);
                this.menuController.setGroupData(target, null, null, -1, 0, -1, -1, -1, 2, 3);
                break;
            }
            case 11: {
                // Clearing introDone here means the next main menu built in the layout that checks
                // it stays silent until onVisibility or advanceMenu sets it again.
                GameScreen.introDone = false;
                this.canvas.stopSounds();
                final int rows = MathUtil.abs((this.menuController.layout.height - (GameContext.margin << 1)) / GameContext.lineHeight);
                final String text = MainGameCanvas.texts.get(41);
                this.canvas.gameView.setText(text, rows + 5);
                this.menuController.setGroupData(target, null, null, -1, -1, 0, 0, 0, 2, 3);
                break;
            }
            case 12: {
                this.canvas.stopSounds();
                GameScreen.wallpaperIndex = 1;
                this.menuController.setGroupData(target, null, null, 24, -1, 0, -1, 0, -1, 1);
                // Arrow images are loaded once and kept until advanceMenu leaves state 12 and
                // clears them.
                if (GameContext.arrowLeft == null) {
                    GameContext.arrowLeft = ImageLoader.getImage(22528);
                }
                if (GameContext.arrowRight == null) {
                    GameContext.arrowRight = ImageLoader.getImage(22529);
                }
                // currentState is already 12 here, so releaseResources drops only the balloon and
                // overlay images and keeps the balloons, panel and sky needed by the wallpaper
                // screen.
                this.releaseResources();
                GameContext.selectWallpaper(GameScreen.wallpaperIndex);
                break;
            }
            case 13: {
                final int rows = MathUtil.abs((this.menuController.layout.height - (GameContext.margin << 1)) / GameContext.lineHeight);
                final String text = MainGameCanvas.texts.get(83);
                this.canvas.gameView.setText(text, rows + 5);
                this.menuController.setGroupData(target, null, null, -1, -1, 0, -1, 7, -1, 1);
                break;
            }
        }
    }

    /**
     * Drops the sky image when focus is lost; loadImages reloads it on the next onVisibility call
     * with resumed false.
     */
    public void onFocus(final boolean isFocused) {
        if (!isFocused && this.skyImage != null) {
            this.skyImage = null;
        }
    }

    /**
     * Loads each of the four images only when its field is null, so repeated calls after
     * releaseResources reload only what was dropped.
     */
    public void loadImages() {
        if (this.balloonImage == null) {
            this.balloonImage = ImageLoader.getImage(7168);
        }
        if (this.skyImage == null) {
            this.skyImage = ImageLoader.getImage(4096);
        }
        if (this.overlayImage == null) {
            this.overlayImage = ImageLoader.getImage(14342);
        }
        if (this.panelImage == null) {
            this.panelImage = ImageLoader.getImage(12292);
        }
    }

    /**
     * Sets introDone on every call; only a call with resumed false reloads images, creates the
     * balloons once, initialises the menu and rebuilds the current state without resetting its
     * group.
     */
    public void onVisibility(final boolean resumed) {
        GameScreen.introDone = true;
        if (!resumed) {
            this.loadImages();
            if (this.balloons == null) {
                this.balloons = new Balloon[7];
                for (int i = 0; i < 7; ++i) {
                    this.balloons[i] = new Balloon();
                    this.balloons[i].spawnGap = 0;
                    this.balloons[i].active = true;
                    this.balloons[i].frameOffset = 0;
                    this.balloons[i].x = 0;
                    this.balloons[i].y = 0;
                    this.balloons[i].type = 0;
                }
                // Only slot 0 is spawned; updateBalloons then spawns each following slot in turn.
                // Its y is then set to 320 in place of the screen height that spawnBalloon set.
                this.spawnBalloon(0);
                this.balloons[0].y = 320;
            }
            this.menuController.init(8, 15);
            this.changeState(GameScreen.currentState, false);
            // Restores the stored selection after changeState, since rebuilding the group would
            // otherwise decide the selected item.
            this.menuController.groups[GameScreen.currentState].selected = GameContext.menuSelection;
        }
    }

    /**
     * Draws each active balloon in two clipped passes over one sprite sheet; the clip is left
     * narrowed to the last string strip, so callers must reset it before drawing anything else.
     */
    public void drawBalloons(final Graphics g) {
        for (int i = 0; i < this.balloons.length; ++i) {
            if (this.balloons[i].active) {
                // The body clip is 24 by 32, matching the 24-pixel steps in balloonOffsets;
                // drawing the sheet at x minus frameOffset shows only that column, e.g. offset 48
                // shows sheet columns 48 to 71.
                g.setClip(this.balloons[i].x, this.balloons[i].y, 24, 32);
                g.drawImage(this.balloonImage, this.balloons[i].x - this.balloons[i].frameOffset, this.balloons[i].y, Graphics.TOP | Graphics.LEFT);
                // The string is a 3 by 38 strip under the body; shifting the sheet by (120, 33)
                // puts sheet point (120, 33) at (x + 12, y + 32).
                g.setClip(this.balloons[i].x + 12, this.balloons[i].y + 32, 3, 38);
                g.drawImage(this.balloonImage, this.balloons[i].x + 12 - 120, this.balloons[i].y + 32 - 33, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Advances the balloon chain by one step per call: each active balloon rises 2 pixels, picks a
     * random spawn gap once, spawns the next slot after rising that far, and is freed after
     * leaving the top edge.
     */
    public void updateBalloons() {
        for (int i = 0; i < this.balloons.length; ++i) {
            if (this.balloons[i].active) {
                this.balloons[i].y -= 2;
                if (this.balloons[i].spawnGap == 0 && this.balloons[i % 7].active) {
                    // The gap is drawn from up to a quarter of the screen height and is kept until
                    // the balloon is freed.
                    this.balloons[i].spawnGap = PlayScreen.randomInt(GameContext.height >> 2);
                }
                // With height 320 and gap 50, a balloon starting at y 320 reaches y 270 after 25
                // steps, 320 - 270 = 50 meets the gap, and the next slot is spawned if it is free.
                if (this.balloons[i].spawnGap != 0 && GameContext.height - this.balloons[i].y >= this.balloons[i].spawnGap && !this.balloons[(i + 1) % 7].active) {
                    this.spawnBalloon((i + 1) % 7);
                }
                // Freed balloons reset y and gap so the slot can be spawned again by the previous
                // slot.
                if (this.balloons[i].y < 0 && this.balloons[i].active) {
                    this.balloons[i].active = false;
                    this.balloons[i].y = 0;
                    this.balloons[i].spawnGap = 0;
                }
            }
        }
    }

    /**
     * Mixes the clock with a random value and takes the result modulo 7; spawnBalloon uses it as
     * an index into balloonOffsets.
     */
    public short pickBalloonType() {
        final long seed = System.currentTimeMillis();
        return (short)((seed + PlayScreen.randomInt(7)) % 7L);
    }

    /**
     * Places a balloon at a random x along the bottom edge with a fresh type and sprite offset;
     * the gap is cleared so updateBalloons picks a new one.
     */
    public void spawnBalloon(final int index) {
        this.balloons[index].type = this.pickBalloonType();
        this.balloons[index].x = (short)PlayScreen.randomInt(GameContext.width);
        this.balloons[index].y = GameContext.height;
        this.balloons[index].frameOffset = (short)GameScreen.balloonOffsets[this.balloons[index].type];
        this.balloons[index].active = true;
        this.balloons[index].spawnGap = 0;
    }

    /**
     * Always drops the balloon and overlay images; in any state but 12 it also drops the balloons,
     * panel and sky. Callers rely on currentState already being the new state when they call it.
     */
    public void releaseResources() {
        if (this.balloonImage != null) {
            this.balloonImage = null;
        }
        if (this.overlayImage != null) {
            this.overlayImage = null;
        }
        if (GameScreen.currentState != 12) {
            if (this.balloons != null) {
                for (int i = 0; i < 7; ++i) {
                    if (this.balloons[i] != null) {
                        this.balloons[i] = null;
                    }
                }
                this.balloons = null;
            }
            if (this.panelImage != null) {
                this.panelImage = null;
            }
            if (this.skyImage != null) {
                this.skyImage = null;
            }
        }
    }

    /**
     * Draws the sky first and then the background layer chosen by state; balloons are moved here,
     * so their speed follows the paint rate.
     */
    public void onPaint(final Graphics g) {
        g.drawImage(this.skyImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        if (GameScreen.currentState == 0 || GameScreen.currentState == 7 || GameScreen.currentState == 8 || GameScreen.currentState == 1) {
            this.updateBalloons();
            this.drawBalloons(g);
        }
        else if (PoppingManiaMIDlet.wallpapersEnabled && GameScreen.currentState == 12) {
            // In the wallpaper browser the panel covers the preview only when the index is beyond
            // the unlocked count, e.g. index 3 with two unlocked shows the panel.
            if (GameScreen.wallpaperIndex > GameContext.unlockedWallpapers) {
                g.drawImage(this.panelImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        else if (GameScreen.currentState == 4 || GameScreen.currentState == 9 || GameScreen.currentState == 13 || GameScreen.currentState == 11 || (GameScreen.currentState == 6 && !this.leaderboard.finished) || GameScreen.currentState == 10) {
            g.drawImage(this.panelImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        else {
            g.drawImage(this.overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (GameScreen.currentState == 5 || GameScreen.currentState == 6) {
            // Leaderboard states force GameContext.mode to 0 on each paint; advanceMenu reads this
            // mode when restarting from state 10.
            GameContext.mode = 0;
            if (!this.leaderboard.finished) {
                this.leaderboard.paint(g);
            }
            else {
                g.drawImage(this.overlayImage, GameContext.width >> 1, GameContext.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                this.context.scoreBoard.drawTable(g, GameScreen.currentState);
            }
        }
        else {
            // The clip is reset to the full screen because drawBalloons leaves it narrowed to a
            // balloon string.
            g.setClip(0, 0, GameContext.width, GameContext.height);
            this.menuController.drawMenu(g, GameScreen.currentState);
        }
    }

    /**
     * Maps key codes to menu actions; codes not listed here are ignored.
     */
    protected void onKeyDown(final int keyCode) {
        switch (keyCode) {
            case 27: {
                this.onCommand();
                break;
            }
            case 1:
            case 18: {
                // States 2 and 3 are scrolling text pages, so these keys scroll the text rather
                // than move the menu selection.
                if (GameScreen.currentState != 2 && GameScreen.currentState != 3) {
                    this.menuController.movePrev(GameScreen.currentState);
                    break;
                }
                this.canvas.gameView.scroll(true);
                break;
            }
            case 6:
            case 24: {
                if (GameScreen.currentState != 2 && GameScreen.currentState != 3) {
                    this.menuController.moveNext(GameScreen.currentState);
                    break;
                }
                this.canvas.gameView.scroll(false);
                break;
            }
            case 5:
            case 22: {
                // Steps the wallpaper forward, wrapping from 5 back to 1, and selects it at once.
                if (PoppingManiaMIDlet.wallpapersEnabled && GameScreen.currentState == 12) {
                    if (GameScreen.wallpaperIndex >= 5) {
                        GameScreen.wallpaperIndex = 1;
                    }
                    else {
                        ++GameScreen.wallpaperIndex;
                    }
                    GameContext.selectWallpaper(GameScreen.wallpaperIndex);
                    // Since the state is 12 on this path, this check always holds and the command
                    // for state 12 runs after each forward step.
                    if (GameScreen.currentState != 9 && GameScreen.currentState != 4 && GameScreen.currentState != 10 && GameScreen.currentState != 11) {
                        this.onCommand();
                    }
                    break;
                }
                break;
            }
            case 2:
            case 20: {
                if (PoppingManiaMIDlet.wallpapersEnabled && GameScreen.currentState == 12) {
                    // Steps the wallpaper backward, wrapping from 1 to 5; unlike the forward step,
                    // no command runs.
                    if (GameScreen.wallpaperIndex <= 1) {
                        GameScreen.wallpaperIndex = 5;
                    }
                    else {
                        --GameScreen.wallpaperIndex;
                    }
                    GameContext.selectWallpaper(GameScreen.wallpaperIndex);
                    break;
                }
                break;
            }
            case 29: {
                this.advanceMenu();
                break;
            }
            case 21: {
                // In these confirmation states this key does nothing; key 27 still runs onCommand
                // there.
                if (GameScreen.currentState == 9 || GameScreen.currentState == 4 || GameScreen.currentState == 10 || GameScreen.currentState == 11) {
                    break;
                }
                this.onCommand();
                break;
            }
        }
    }

    /**
     * Handles the back action: clears the new-high-score flag, runs clean-up for the state being
     * left, then moves to the group's back target if it has one.
     */
    void advanceMenu() {
        HighScoreScreen.newHighScore = false;
        // From state 10 progress is reset for the current mode, scores are saved and the game
        // screen (2) is started with a reset before images are released.
        if (GameScreen.currentState == 10) {
            GameContext.gamePhase = 0;
            GameContext.round = 1;
            if (GameContext.mode == 0) {
                GameContext.savedLevel = 1;
                GameContext.totalScore = 0;
                GameContext.previousScore = 0;
                GameContext.levelScore = 0;
                GameContext.level = 1;
            }
            else {
                GameContext.stage = 1;
            }
            this.canvas.context.scoreBoard.saveScores();
            this.switchScreen(2, true);
            this.releaseResources();
            // The saved flag is cleared only when there is no stage, level or wallpaper progress
            // left.
            if (GameContext.stage == -1 && GameContext.savedLevel <= 1 && GameContext.unlockedWallpapers <= 0) {
                GameContext.saved = false;
            }
        }
        // Leaving the wallpaper browser drops the arrow images and reloads the balloon and overlay
        // images dropped on entering state 12.
        if (PoppingManiaMIDlet.wallpapersEnabled && GameScreen.currentState == 12) {
            GameContext.arrowLeft = null;
            GameContext.arrowRight = null;
            this.loadImages();
        }
        if (GameScreen.currentState == 11) {
            GameScreen.introDone = true;
        }
        if (this.menuController.hasBackTarget(GameScreen.currentState)) {
            // Going back clears the leaderboard's finished flag and data, so a later visit to
            // states 5 or 6 starts it again.
            GameContext.requestState = 0;
            this.leaderboard.finished = false;
            this.leaderboard.data = null;
            GameContext.resetMenu = true;
            final int nextScreen = this.menuController.getBackTarget(GameScreen.currentState);
            // The target group is not reset, unlike forward moves in onCommand to a different
            // state.
            this.changeState(nextScreen, false);
        }
    }

    /**
     * Runs the action for the selected item or confirmation in the current state, then moves to
     * the group's target state if it has one; the state-1 path with text 12 can return early and
     * skip that move.
     */
    void onCommand() {
        switch (GameScreen.currentState) {
            case 1: {
                // Items with text id -1 or -2 carry no action; the target move below still
                // applies.
                if (this.menuController.items[this.menuController.groups[GameScreen.currentState].selected].textId != -1 && this.menuController.items[this.menuController.groups[GameScreen.currentState].selected].textId != -2) {
                    switch (this.menuController.items[this.menuController.groups[GameScreen.currentState].selected].textId) {
                        case 12: {
                            // Text 12 moves on only when a game is saved; otherwise the method
                            // returns and the menu stays put.
                            if (GameContext.saved) {
                                break;
                            }
                            return;
                        }
                        case 11: {
                            // Turning sound on swaps the label to 10 and plays sound 2 as a
                            // sample; turning it off swaps it to 11.
                            GameContext.soundLabel = 10;
                            MainGameCanvas.soundEnabled = true;
                            this.canvas.stopSounds();
                            this.canvas.playSound((byte)2);
                            break;
                        }
                        case 10: {
                            GameContext.soundLabel = 11;
                            MainGameCanvas.soundEnabled = false;
                            this.canvas.stopSounds();
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 11: {
                this.canvas.stopSounds();
                // Exit work runs on a new thread started with ExitTask.
                new Thread(new ExitTask(this)).start();
                break;
            }
            case 9: {
                this.context.scoreBoard.resetScores();
                this.context.scoreBoard.saveScores();
                break;
            }
            case 10: {
                // Continuing resumes from the saved level unless it is beyond 10, in which case
                // level and total score restart from 1 and 0.
                GameContext.targetScreen = 2;
                GameContext.gamePhase = 0;
                GameContext.round = 1;
                if (GameContext.mode == 0) {
                    if (GameContext.savedLevel > 10) {
                        GameContext.level = 1;
                        GameContext.totalScore = 0;
                    }
                    else {
                        GameContext.level = GameContext.savedLevel;
                        GameContext.previousScore = GameContext.score;
                        GameContext.totalScore = GameContext.previousScore;
                    }
                }
                else if (GameContext.stage != -1 && GameContext.stage > 10) {
                    GameContext.stage = 1;
                }
                this.switchScreen(2, true);
                this.releaseResources();
                break;
            }
            case 7: {
                switch (this.menuController.items[this.menuController.groups[GameScreen.currentState].selected].textId) {
                    case 94: {
                        GameContext.mode = 0;
                        // The first mode starts at once only when savedLevel is 1; otherwise the
                        // item's target state from the menu group takes over below.
                        if (GameContext.savedLevel == 1) {
                            GameContext.totalScore = 0;
                            GameContext.previousScore = 0;
                            GameContext.level = 1;
                            GameContext.targetScreen = 2;
                            GameContext.gamePhase = 0;
                            GameContext.round = 1;
                            this.switchScreen(2, true);
                            this.releaseResources();
                            break;
                        }
                        break;
                    }
                    case 95: {
                        GameContext.mode = 1;
                        // The second mode starts at once only when stage is 1; otherwise the
                        // target move below applies.
                        if (GameContext.stage == 1) {
                            GameContext.gamePhase = 0;
                            GameContext.mode = 1;
                            GameContext.targetScreen = 2;
                            this.switchScreen(2, true);
                            this.releaseResources();
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                MainGameCanvas.destroy();
                break;
            }
        }
        if (this.menuController.hasTarget(GameScreen.currentState)) {
            final int nextScreen = this.menuController.getTarget(GameScreen.currentState);
            boolean reset = false;
            // The target group is reset only when moving to a different state, so staying in the
            // same state keeps its selection.
            if (nextScreen != GameScreen.currentState) {
                reset = true;
            }
            this.changeState(nextScreen, reset);
        }
    }
}
