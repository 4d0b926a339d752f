/*
 * Holds the audio callbacks of the modem slots and answers their audio parameter calls through
 * AudioManager. updateAudioCallbacks replaces the held callbacks with the given list, and null
 * drops them.
 */
package com.cysara.phone.audiocontroller;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioController {
    private static final String LOG_TAG = "AudioController";

    private final AudioManager mAudioManager;
    List<IAudioControllerCallback> mCallbacks = new ArrayList<>();

    public AudioController(Context context) {
        mAudioManager = context.getSystemService(AudioManager.class);
    }

    public synchronized void updateAudioCallbacks(List<IAudioControllerCallback> callbacks) {
        mCallbacks = callbacks == null ? new ArrayList<>() : new ArrayList<>(callbacks);
        Log.d(LOG_TAG, "updateAudioCallbacks: " + mCallbacks.size() + " callbacks");
    }

    String getParameters(String keys) {
        return mAudioManager.getParameters(keys);
    }

    int setParameters(String keyValuePairs) {
        mAudioManager.setParameters(keyValuePairs);
        return 0;
    }
}
