/*
 * Covers challenge mode, mode 1: it stays locked until arcade reaches level 4, each stage's goal
 * counts only balloons of that stage's colour, each cleared stage moves the saved stage on, and
 * clearing the last stage returns to the main menu with the saved stage back at 1. Backing out of
 * a challenge game over goes to the menu with no score entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.DOWN;
import static unnamed.Game.FIRE;
import static unnamed.Game.RIGHT_SOFT;
import static unnamed.Game.press;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

public class ChallengeTest {

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    @Test
    public void challengeOpensAfterArcadeLevelFourAndEachClearedStageIsSaved() throws Exception {
        // startStored keeps the record store on disk, so the later Game.restart reads back what
        // this run saved.
        Game.startStored();
        // Play, down to Challenge, select: on a fresh install this shows the locked notice, state
        // 13, and two Back presses return to the main menu.
        press(FIRE, DOWN, FIRE);
        assertEquals("locked", 13, GameScreen.currentState);
        press(RIGHT_SOFT, RIGHT_SOFT);

        Game.enterGame(0);
        Graphics g = Game.holdLoop().getGraphics();
        // Clears arcade levels one after another; stage becomes 1 only once level 4 is reached.
        while (GameContext.level < 4) {
            Game.clearLevel(g);
        }
        assertEquals("reaching level 4 unlocks challenge", 1, GameContext.stage);

        // The restart resets what the game holds in memory, so the stage of 1 below can come only
        // from the record store.
        Game.restart();
        Game.enterGame(1);
        assertEquals(1, GameContext.mode);
        assertEquals(1, GameContext.stage);
        assertEquals("the stage's goal", 4, Game.play().targetBalloons);
        g = Game.holdLoop().getGraphics();
        Game.clearLevel(g);
        assertEquals("next stage's intro", 2, GameContext.stage);
        // Record 1 reads back as arcade level, a value skipped here, then stage.
        Game.openSaved();
        assertEquals("saved arcade level kept", 4, Draw.readInt());
        Draw.readInt();
        assertEquals("saved stage", 2, Draw.readInt());
    }

    @Test
    public void onlyBalloonsOfTheStagesColourCountTowardsItsGoal() throws Exception {
        Game.start();
        // enterGame waits for a title only in arcade, so after setting the stage by hand this goes
        // straight to the intro.
        GameContext.stage = 1;
        Game.enterGame(1);
        Game.startLevel();
        Game.holdLoop();
        PlayScreen play = Game.play();
        // Type 3 is not stage 1's colour: the hit counts nothing and checkLevelEnd leaves play
        // running, state 3, while four hits on type 8 reach the goal of 4.
        assertEquals(0, Game.hitBalloon(3, 10));
        play.checkLevelEnd();
        assertEquals(3, GameContext.state);
        for (int i = 0; i < 4; i++) {
            Game.hitBalloon(8, 10);
        }
        assertEquals(4, play.poppedCount);
        play.checkLevelEnd();
        assertEquals("stage complete", 9, GameContext.state);
    }

    @Test
    public void everyStageSpawnsItsGoalOfItsColourAndTheLastStageEndsTheChallenge() throws Exception {
        Game.start();
        GameContext.stage = 10;
        Game.enterGame(1);
        PlayScreen play = Game.play();
        Graphics g = Game.holdLoop().getGraphics();
        for (int stage = 1; stage <= 10; stage++) {
            GameContext.stage = stage;
            // init rebuilds the stage; 12 spawns in slot 0 are then counted by colour, and at
            // least the stage's target must be of its colour.
            play.init();
            int ofColour = 0;
            for (int i = 0; i < 12; i++) {
                if (play.balloons[0].type == play.stageColors[stage - 1]) {
                    ofColour++;
                }
                play.spawnBalloon(0);
            }
            assertTrue("stage " + stage + " spawns its goal", ofColour >= play.stageTargets[stage - 1]);
        }
        // The stage is left at 10 after the loop, so this win clears the last stage.
        play.init();
        Game.winLevel(g);
        assertEquals("all stages cleared", 24, GameContext.state);
        // Leaving the final result goes to the main menu, and the saved stage returns to 1.
        play.onKeyDown(21);
        assertEquals("main menu", 1, Game.screen());
        Game.openSaved();
        Draw.readInt();
        Draw.readInt();
        assertEquals("saved stage", 1, Draw.readInt());
    }

    @Test
    public void backFromAChallengeGameOverGoesToTheMenuWithoutScoreEntry() throws Exception {
        Game.start();
        GameContext.stage = 1;
        Game.enterGame(1);
        Game.startLevel();
        Graphics g = Game.holdLoop().getGraphics();
        PlayScreen play = Game.play();
        Game.hitBalloon(3, 10);
        assertTrue(play.score > 0);
        Game.throwOverBalloons(g);
        assertEquals(8, GameContext.state);
        int total = GameContext.totalScore;
        // Turns the frame loop back on, as reachNameEntry does, before the soft key goes through
        // the canvas.
        GameFlags.repaintEnabled = true;
        // Back from a challenge game over reaches the main menu without name entry, state 15, and
        // leaves the total unchanged.
        press(RIGHT_SOFT);
        assertEquals("main menu", 1, Game.screen());
        assertTrue("no name entry", GameContext.state != 15);
        assertEquals(total, GameContext.totalScore);
    }
}
