/*
 * Loads the dice sound effects into one shared SoundPool and plays them by sound ID. initSounds
 * must run before any play call, because sp is null until then; deInit releases the pool.
 */
package com.norritra.yamb2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Sound {
    public static SoundPool sp;
    public static int SOUND_SELECT;
    public static int SOUND_ROLL;
    public static int [] SOUND_ROLL2;
    public static int currentCount = 0;

    public static void initSounds(Context context) {
        // Allows up to ten simultaneous streams; the IDs returned by load are the values Play
        // expects.
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        SOUND_ROLL2 = new int[3];
        SOUND_ROLL = sp.load(context, R.raw.roll_sound, 1);
        SOUND_ROLL2[0] = sp.load(context, R.raw.roll1, 1);
        SOUND_ROLL2[1] = sp.load(context, R.raw.roll2, 1);
        SOUND_ROLL2[2] = sp.load(context, R.raw.roll3, 1);
        SOUND_SELECT = sp.load(context, R.raw.dice_tap_sound, 1);
    }

    public static void deInit()
    {
        sp.release();
    }

    public static void PlayRandomRoll() {
        // Cycles through the three roll sounds in turn.
        currentCount = currentCount % 3;

        sp.play(SOUND_ROLL2[currentCount], 1.0f, 1.0f, 0, 0, 1.0f);

        currentCount++;
    }

    public static void Play(int soundIdx) {
        sp.play(soundIdx, 1.0f, 1.0f, 0, 0, 1.0f);
    }

}
