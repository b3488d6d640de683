package unnamed;

import static org.junit.Assert.assertEquals;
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
        Game.startStored();
        press(FIRE, DOWN, FIRE);
        assertEquals("locked", 13, GameScreen.currentState);
        press(RIGHT_SOFT, RIGHT_SOFT);

        Game.enterGame(0);
        Graphics g = Game.holdLoop().getGraphics();
        while (GameContext.level < 4) {
            Game.clearLevel(g);
        }
        assertEquals("reaching level 4 unlocks challenge", 1, GameContext.stage);

        Game.restart();
        Game.enterGame(1);
        assertEquals(1, GameContext.mode);
        assertEquals(1, GameContext.stage);
        assertEquals("the stage's goal", 4, Game.play().targetBalloons);
        g = Game.holdLoop().getGraphics();
        Game.clearLevel(g);
        assertEquals("next stage's intro", 2, GameContext.stage);
        Draw.record = Game.canvas.openRecord(1);
        Draw.readPos = 0;
        assertEquals("saved arcade level kept", 4, Draw.readInt());
        Draw.readInt();
        assertEquals("saved stage", 2, Draw.readInt());
    }

    @Test
    public void onlyBalloonsOfTheStagesColourCountTowardsItsGoal() throws Exception {
        Game.start();
        GameContext.stage = 1;
        Game.enterGame(1);
        Game.startLevel();
        Game.holdLoop();
        PlayScreen play = Game.play();
        pop(play, 3);
        assertEquals(0, play.poppedCount);
        play.checkLevelEnd();
        assertEquals(3, GameContext.state);
        for (int i = 0; i < 4; i++) {
            pop(play, 8);
        }
        assertEquals(4, play.poppedCount);
        play.checkLevelEnd();
        assertEquals("stage complete", 9, GameContext.state);
    }

    /** A dart meets a balloon of {@code type}, the only one on screen. */
    private static void pop(PlayScreen play, int type) {
        for (Balloon balloon : play.balloons) {
            balloon.active = false;
        }
        play.balloons[0].active = true;
        play.balloons[0].type = (short) type;
        play.balloons[0].x = 100;
        play.balloons[0].y = 100;
        play.hitBox.setBounds(110, 110, 24, 8);
        play.checkBalloonHits();
    }
}
