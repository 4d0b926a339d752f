/*
 * Makes the audio callback of one modem slot.
 */
package com.cysara.phone.audiocontroller;

import android.content.Context;

public final class QcRilAudioHalFactory {
    private QcRilAudioHalFactory() {
    }

    public static QcRilAudioHal newQcRilAudioHal(Context context, int slotId,
            AudioController audioController) {
        return new QcRilAudioHal(slotId, audioController);
    }
}
