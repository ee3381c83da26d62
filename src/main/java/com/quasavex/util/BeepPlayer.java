package com.quasavex.util;

import android.content.Context;
import android.media.SoundPool;

import com.quasavex.internal.Debug;

/**
 * Plays the scan beep: a raw resource of the app, "beep" unless changeSound names another.
 */
public class BeepPlayer {

    private final Context context;
    /**
     * With one stream, at most one beep sounds at a time.
     */
    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(1).build();
    private int soundId;

    public BeepPlayer(Context context) {
        this.context = context;
        changeSound("beep");
    }

    /**
     * Loads the raw resource of that name; an unknown name keeps the current sound.
     */
    public void changeSound(String resourceName) {
        int resId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource has that name.
        if (resId == 0) {
            Debug.error("CDL.BeepPlayer", "No raw resource named " + resourceName);
            return;
        }
        // Loading is asynchronous; a play before it finishes gives no sound.
        soundId = soundPool.load(context, resId, 1);
    }

    public void play() {
        // Full volume on both channels, played once at normal rate.
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public void release() {
        // Once released, the pool plays nothing more.
        soundPool.release();
    }
}
