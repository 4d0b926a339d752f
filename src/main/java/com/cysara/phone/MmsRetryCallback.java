/*
 * Receives traffic protection changes from QtiRadioAidl's internal callback and forwards each one
 * to the manager, which stores it and acts on it on its main-looper handler.
 */
package com.cysara.phone;

import android.util.Log;

class MmsRetryCallback extends QtiRadioAidl.IQtiRadioInternalCallback {

    final QtiMmsPdnRetryManager manager;
    MmsRetryCallback(QtiMmsPdnRetryManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTrafficProtectionStatusChanged(int slotId, boolean protectionStatus) {
        Log.d("QtiMmsPdnRetryManager", "onTrafficProtectionStatusChanged: slot="  + slotId +
                ", protectionStatus=" + protectionStatus);

        manager.processTrafficProtectionStatusChanged(slotId, protectionStatus);
    }
}
