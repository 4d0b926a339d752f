/*
 * A callback that AudioControllerAgent hands to the AudioController, one per modem slot.
 * onDispose releases what the callback holds once the agent cleans up.
 */
package com.cysara.phone.audiocontroller;

public interface IAudioControllerCallback {
    void onDispose();
}
