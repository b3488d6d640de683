/*
 * Drives arcade mode, mode 0, through Game's headless MIDlet. The tests cover a level's starting
 * values, clearing a level and reading its score summary, losing every dart, how the depth of a
 * hit changes how much of a bunch bursts, and how a balloon leaving the screen releases the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

public class ArcadeTest {

    /**
     * Runs after each test, even a failed one, so every test begins with no MIDlet left running.
     */
    @After
    public void stop() throws Exception {
        Game.stop();
    }

    @Test
    public void arcadeStartsAtLevelOneAndFireThrowsADart() throws Exception {
        Game.start();
        Game.enterGame(0);
        assertEquals(0, GameContext.mode);
        assertEquals(1, GameContext.level);
        // Level 1's goal is 8 popped balloons; the second test expects 10 once level 2 is reached.
        assertEquals(8, Game.play().targetBalloons);
        Game.startLevel();
        // One throw uses one dart, from 18 (the refill the lost-level test checks) down to 17, and
        // launch slot 0 turns active.
        Game.press(Game.FIRE);
        assertEquals(17, Game.play().shotsLeft);
        assertTrue(Game.play().launchActive[0]);
    }

    @Test
    public void poppingTheTargetClearsTheLevelAndTheSummaryAddsUp() throws Exception {
        Game.start();
        Game.enterGame(0);
        PlayScreen play = Game.play();
        // holdLoop stops the canvas's own frames, so winLevel drives onPaint itself on an
        // off-screen image.
        Game.winLevel(Game.holdLoop().getGraphics());
        assertEquals("level complete", 9, GameContext.state);
        assertTrue(play.poppedCount >= 8);
        // The key code that Game's helpers send to throw also steps past each result screen.
        play.onKeyDown(21);
        assertEquals("score summary", 19, GameContext.state);
        // The level score is the points plus the level bonus plus the perfect bonus; after the
        // first level the running total equals it.
        assertEquals(play.score + play.levelBonus + play.perfectBonus, GameContext.levelScore);
        assertEquals(GameContext.levelScore, GameContext.totalScore);
        assertEquals(2, GameContext.level);
        // savedLevel already follows the new level while the summary is shown.
        assertEquals(2, GameContext.savedLevel);
        play.onKeyDown(21);
        assertEquals("next level's intro", 4, GameContext.state);
        assertEquals(10, play.targetBalloons);
    }

    @Test
    public void throwingEveryDartShortOfTheTargetIsGameOver() throws Exception {
        Game.start();
        Game.enterGame(0);
        Game.startLevel();
        Graphics g = Game.holdLoop().getGraphics();
        PlayScreen play = Game.play();
        // With the thrower moved above the balloons every dart misses, so all darts are gone and
        // nothing is popped.
        Game.throwOverBalloons(g);
        assertEquals(8, GameContext.state);
        assertEquals(0, play.shotsLeft);
        assertEquals(0, play.poppedCount);
        // From game over the same key retries: the level stays 1 and the darts refill to 18.
        play.onKeyDown(21);
        assertEquals("retry: the level's intro", 4, GameContext.state);
        assertEquals(1, GameContext.level);
        assertEquals(18, play.shotsLeft);
    }

    @Test
    public void aBunchHitLowBurstsMoreBalloonsThanOneHitHigh() throws Exception {
        Game.start();
        Game.enterGame(0);
        Game.startLevel();
        Game.holdLoop();
        PlayScreen play = Game.play();
        // hitBalloon puts one balloon at (100,100) and the dart's box 10 or 50 pixels below its
        // top: type 10 hit high pops one and leaves a type 9 still active, hit low it pops three.
        assertEquals(1, Game.hitBalloon(10, 10));
        assertTrue("the rest of a bunch hit high stays", play.balloons[0].active);
        assertEquals(9, play.balloons[0].type);
        assertEquals(3, Game.hitBalloon(10, 50));
    }

    @Test
    public void aBalloonReleasesOneSuccessorAndTheLastToLeaveTheScreenReleasesTheNext() throws Exception {
        Game.start();
        Game.enterGame(0);
        Game.startLevel();
        Game.holdLoop();
        PlayScreen play = Game.play();
        // With every other balloon off and a trigger height of -1, the only release left to see is
        // the one made as balloon 0 leaves the screen.
        for (Balloon balloon : play.balloons) {
            balloon.active = false;
        }
        play.balloons[0].active = true;
        play.balloons[0].y = 0;
        play.balloons[0].spawnTriggerY = -1;
        int remaining = play.balloonsRemaining;
        // Moves at most 100 times, stopping once y turns positive or a balloon is released.
        for (int i = 0; i < 100 && play.balloons[0].y <= 0 && play.balloonsRemaining == remaining; i++) {
            play.moveBalloons();
        }
        assertEquals(remaining - 1, play.balloonsRemaining);
        assertTrue("released as it left, not while it rose", play.balloons[0].y > 0);
        // Exactly one successor is counted, and none of balloons 1 to 3 turns active.
        assertEquals(false, play.balloons[1].active || play.balloons[2].active || play.balloons[3].active);
    }
}
