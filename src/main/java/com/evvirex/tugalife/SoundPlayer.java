package com.evvirex.tugalife;

import android.content.Context;
import android.media.MediaPlayer;

import de.greenrobot.event.EventBus;

/**
 * Plays each Sound posted on EventBus while it exists, one at a time, and posts "Done" when a
 * sound ends.
 */
public class SoundPlayer {

    private final Context context;
    private MediaPlayer mediaPlayer;

    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
        EventBus.getDefault().register(this);
    }

    public void onEvent(Sound sound) {
        // Releases any player still sounding first, so a new Sound cuts off the old one and at
        // most one player exists.
        stop();
        mediaPlayer = MediaPlayer.create(context, sound.getResourceId());
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            stop();
            EventBus.getDefault().post("Done");
        });
        mediaPlayer.start();
    }

    public void release() {
        // Unregistering before stop keeps a late Sound from creating a player after release.
        EventBus.getDefault().unregister(this);
        stop();
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
