package mx.net.torrotra.symphonycaller.dial;

import android.content.Context;
import android.media.SoundPool;

/**
 * The pads' key tones: a SoundPool over raw sounds; load gives the id play takes.
 */
public class SoundManager {
    /**
     * At most two tones play at once. A third one stops one of the playing tones.
     */
    private final SoundPool pool = new SoundPool.Builder().setMaxStreams(2).build();
    private final Context context;

    public SoundManager(Context context) {
        this.context = context;
    }

    public int load(int rawResId) {
        // Loading is asynchronous, so playing an id before its sound has loaded plays nothing.
        return pool.load(context, rawResId, 1);
    }

    public void play(int soundId) {
        // Full volume on both sides, no loop, normal rate.
        pool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
