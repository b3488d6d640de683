/*
 * Checks sound through MainGameCanvas.lastSound, which the tests set to -1 so that any later value
 * must come from a playSound call made after that point.
 */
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

    @Test
    public void aPopPlaysTheSoundOfAPopOnlyWhileSoundIsOn() throws Exception {
        Game.start();
        Game.enterGame(0);
        Game.startLevel();
        Game.holdLoop();
        Game.canvas.lastSound = -1;
        // The hit repeats inside the await condition until lastSound reads 1, so the test does not
        // rely on one particular hit playing.
        Game.await("the pop sound", () -> {
            Game.hitBalloon(1, 10);
            return Game.canvas.lastSound == 1;
        });

        // The pause menu turns sound off with DOWN and FIRE, then UP and FIRE resume play,
        // reaching state 3 as in PauseTest.
        press(LEFT_SOFT, DOWN, FIRE, UP, FIRE);
        assertEquals(3, GameContext.state);
        assertFalse(MainGameCanvas.soundEnabled);
        Game.canvas.lastSound = -1;
        // This time there is no retry, so a single hit with sound off must leave lastSound at -1.
        Game.hitBalloon(1, 10);
        assertEquals("no sound while sound is off", -1, Game.canvas.lastSound);
    }

    @Test
    public void aSoundThatCannotPlayLeavesTheChannelFreeForTheNext() throws Exception {
        Game.start();
        Game.canvas.playSound((byte) 1);
        // Sound 3 is requested again and again until it is recorded, so the test passes only if
        // sound 1 stops blocking later sounds.
        Game.await("the next sound", () -> {
            Game.canvas.playSound((byte) 3);
            return Game.canvas.lastSound == 3;
        });
    }
}
