package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Game.DOWN;
import static unnamed.Game.FIRE;
import static unnamed.Game.LEFT_SOFT;
import static unnamed.Game.UP;
import static unnamed.Game.press;

import org.junit.After;
import org.junit.Test;

public class SoundTest {

    @After
    public void stop() throws Exception {
        Game.stop();
    }

    /** A dart meets the only balloon on screen. */
    private static void popABalloon(PlayScreen play) {
        for (Balloon balloon : play.balloons) {
            balloon.active = false;
        }
        play.balloons[0].active = true;
        play.balloons[0].type = 1;
        play.balloons[0].x = 100;
        play.balloons[0].y = 100;
        play.hitBox.setBounds(110, 110, 24, 8);
        play.checkBalloonHits();
    }

    @Test
    public void aPopPlaysTheSoundOfAPopOnlyWhileSoundIsOn() throws Exception {
        Game.start();
        Game.enterGame(0);
        Game.startLevel();
        Game.holdLoop();
        PlayScreen play = Game.play();
        Game.canvas.lastKeyCode = -1;
        Game.await("the pop sound", () -> {
            popABalloon(play);
            return Game.canvas.lastKeyCode == 1;
        });

        press(LEFT_SOFT, DOWN, FIRE, UP, FIRE);
        assertEquals(3, GameContext.state);
        assertFalse(MainGameCanvas.inputEnabled);
        Game.canvas.lastKeyCode = -1;
        popABalloon(play);
        assertEquals("no sound while sound is off", -1, Game.canvas.lastKeyCode);
    }

    @Test
    public void aSoundThatCannotPlayLeavesTheChannelFreeForTheNext() throws Exception {
        Game.start();
        Game.canvas.handleKeyCode((byte) 1);
        Game.await("the next sound", () -> {
            Game.canvas.handleKeyCode((byte) 3);
            return Game.canvas.lastKeyCode == 3;
        });
    }
}
