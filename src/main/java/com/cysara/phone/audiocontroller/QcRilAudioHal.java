/*
 * The audio callback of one modem slot: it registers itself with the slot's RIL audio HAL
 * (IQcRilAudio, instance "slot<N>") and answers the RIL's audio parameter calls through the
 * AudioController. onDispose takes it back from the HAL.
 */
package com.cysara.phone.audiocontroller;

import android.util.Log;

import vendor.qti.hardware.radio.am.V1_0.IQcRilAudio;
import vendor.qti.hardware.radio.am.V1_0.IQcRilAudioCallback;

public class QcRilAudioHal extends IQcRilAudioCallback.Stub implements IAudioControllerCallback {
    private static final String LOG_TAG = "QcRilAudioHal";

    private final int mSlotId;
    private final AudioController mAudioController;
    private IQcRilAudio mQcRilAudio;

    QcRilAudioHal(int slotId, AudioController audioController) {
        mSlotId = slotId;
        mAudioController = audioController;
        try {
            mQcRilAudio = IQcRilAudio.getService("slot" + slotId);
            mQcRilAudio.setCallback(this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "slot " + slotId + ": RIL audio HAL unavailable: " + e);
            mQcRilAudio = null;
        }
    }

    @Override
    public String getParameters(String keys) {
        return mAudioController.getParameters(keys);
    }

    @Override
    public int setParameters(String keyValuePairs) {
        Log.d(LOG_TAG, "slot " + mSlotId + " setParameters: " + keyValuePairs);
        return mAudioController.setParameters(keyValuePairs);
    }

    @Override
    public void onDispose() {
        if (mQcRilAudio == null) {
            return;
        }
        try {
            mQcRilAudio.setCallback(null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "slot " + mSlotId + ": onDispose: " + e);
        }
        mQcRilAudio = null;
    }
}
