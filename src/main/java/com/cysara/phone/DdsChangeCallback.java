/*
 * Listens for changes of the active data subscription and, once the new subscription's slot is
 * confirmed as the default data slot on the main thread, sends the retry signal to every request
 * stored for that slot.
 */
package com.cysara.phone;

import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.util.Log;

class DdsChangeCallback extends TelephonyCallback implements TelephonyCallback.ActiveDataSubscriptionIdListener{

    final QtiMmsPdnRetryManager manager;
    DdsChangeCallback(QtiMmsPdnRetryManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActiveDataSubscriptionIdChanged(int newDataSubscriptionId) {

        int defaultDataSlotId = SubscriptionManager.getSlotIndex(newDataSubscriptionId);
        Log.d("QtiMmsPdnRetryManager", "onActiveDataSubscriptionIdChanged: subId=" + newDataSubscriptionId +
                ", phoneId=" + defaultDataSlotId);

        // A subscription with no valid slot is ignored.
        if(!SubscriptionManager.isValidPhoneId(defaultDataSlotId)){
            return;
        }

        manager.mHandler.post(() -> {

            // Checked again on the handler, so nothing is sent unless the reported slot is still
            // the default data slot when the runnable runs.
            if (defaultDataSlotId == manager.getDefaultDataSlotId()) {
                Log.d("QtiMmsPdnRetryManager", "Default DDS changed. Send PendingIntent Notifications");
                manager.sendPendingIntentNotifications(defaultDataSlotId);
            }
        });

    }
}
