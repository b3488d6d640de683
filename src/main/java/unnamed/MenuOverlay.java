package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The sound player: sounds loaded into slots play on channels through
 * javax.microedition.media. A sound that can't be played is skipped, and a
 * channel that reports no end is freed after five seconds.
 */
public class MenuOverlay implements PlayerListener {

    private static final long MAX_PLAY_TIME = 5000L;

    private byte[][] sounds;
    private Player[] players;
    private long[] startTimes;
    private boolean enabled = true;

    public MenuOverlay(MainGameCanvas canvas, int slots) {
        sounds = new byte[slots][];
        players = new Player[slots];
        startTimes = new long[slots];
    }

    /** Loads sound resource {@code resId} (a WAV) into {@code slot}. */
    public void load(int slot, int resId, int loops, int priority) {
        // Only the bytes are kept. Each play builds a new Player from them.
        sounds[slot] = ImageLoader.read("/res/" + resId + ".wav");
    }

    public boolean isLoaded(int slot) {
        return sounds[slot] != null;
    }

    public boolean isPlaying(int channel) {
        // Frees a channel that reported no end. A sound started at 1000 ms is stopped by a check
        // after 6000 ms.
        if (players[channel] != null && System.currentTimeMillis() - startTimes[channel] > MAX_PLAY_TIME) {
            stop(channel);
        }
        return players[channel] != null;
    }

    /** Plays the sound of {@code slot} on {@code channel}, unless sound is off. */
    public void play(int channel, int slot) {
        if (!enabled || sounds[slot] == null) {
            return;
        }
        // Stops any sound already on the channel, so each channel plays one sound at a time.
        stop(channel);
        Player player = null;
        try {
            // realize and prefetch run before start. Any failure closes the player and leaves the
            // channel empty.
            player = Manager.createPlayer(new ByteArrayInputStream(sounds[slot]), "audio/x-wav");
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            player.start();
            // The channel is recorded only after start succeeded.
            players[channel] = player;
            startTimes[channel] = System.currentTimeMillis();
        } catch (Throwable t) {
            if (player != null) {
                player.close();
            }
        }
    }

    /** Stops {@code channel}, or every channel for -1. */
    public void stop(int channel) {
        if (channel == -1) {
            for (int i = 0; i < players.length; i++) {
                stop(i);
            }
            return;
        }
        Player player = players[channel];
        // Cleared before stopping, so the STOPPED and CLOSED events that stop triggers no longer
        // match this channel.
        players[channel] = null;
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Throwable t) {
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Turning sound off stops every channel. Turning it on only lets later plays through.
        if (!enabled) {
            stop(-1);
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // This may arrive on another thread and frees the channel. Only END_OF_MEDIA closes the
        // player here, since stop already closes it in the other cases.
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.STOPPED.equals(event) || PlayerListener.CLOSED.equals(event)) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] == player) {
                    players[i] = null;
                    if (PlayerListener.END_OF_MEDIA.equals(event)) {
                        player.close();
                    }
                }
            }
        }
    }
}
