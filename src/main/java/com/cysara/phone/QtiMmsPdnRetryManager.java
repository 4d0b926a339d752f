/*
 * Tracks callers that want to know when they may retry setting up an MMS data connection on a SIM
 * slot, and gives that signal by sending their PendingIntent. A request for the default data slot
 * is answered at once. A request for any other slot is stored per slot until that slot becomes the
 * default data slot or the default data slot leaves traffic protection. Telephony callbacks and
 * QtiRadioAidl callbacks feed those events in, and every change to the stored lists is posted to
 * the main-looper handler so they run in order on one thread.
 */
package com.cysara.phone;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QtiMmsPdnRetryManager {
    // Storage for PendingIntents per slot (for non-DDS slots only)
    private final Map<Integer, List<PendingIntent>> mRegisteredIntents = new HashMap<>();
    /**
     * Last reported traffic protection state per slot index; a slot with no entry counts as
     * unprotected. It is a concurrent map, which lets isMmsUnrestrictedByTrafficProtection read it
     * on the caller's thread while writes run on mHandler.
     */
    private final Map<Integer, Boolean> mTrafficProtectionStatus = new ConcurrentHashMap<>();
    // System services
    private SubscriptionManager mSubscriptionManager;
    private TelephonyManager mTelephonyManager;
    private Context mContext;
    // Threading
    Handler mHandler;
    // Traffic protection monitoring
    private MmsRetryCallback mMmsRetryCallback;

    /**
     * Both event sources are registered here, so cleanUp is what releases them; the handler uses
     * the main looper, the same thread the main executor gives the DDS callback.
     */
    public QtiMmsPdnRetryManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());

        mSubscriptionManager = mContext.getSystemService(SubscriptionManager.class);
        mTelephonyManager = mContext.getSystemService(TelephonyManager.class);
        mMmsRetryCallback = new MmsRetryCallback(this);
        QtiRadioAidl.registerInternalCallback(mMmsRetryCallback);

        // Register for DDS changes and traffic protection
        registerForDdsChanges();
    }

    // DDS change listener
    private TelephonyCallback mTelephonyCallback;
    /**
     * Get current DDS slot from SubscriptionManager
     */
    final int getDefaultDataSlotId() {
        try {
            // Maps the default data subscription to its slot, e.g. a default data subscription on
            // the second SIM gives slot 1; an exception becomes -1, which callers read as no
            // default data slot.
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            return SubscriptionManager.getSlotIndex(subId);
        } catch (Exception e) {
            Log.e("QtiMmsPdnRetryManager", "Error getting current DDS from SubscriptionManager", e);
            return SubscriptionManager.INVALID_SIM_SLOT_INDEX;
        }
    }

    /**
     * Register for Data Default Subscription changes
     */
    private void registerForDdsChanges() {
        try {
            // A failure here is only logged, so the manager keeps working but never hears of
            // default data changes.
            mTelephonyCallback = new DdsChangeCallback(this);
            mTelephonyManager.registerTelephonyCallback(
                    mContext.getMainExecutor(), mTelephonyCallback);

            Log.d("QtiMmsPdnRetryManager", "Successfully registered for DDS change notifications");
        } catch (Exception e) {
            Log.e("QtiMmsPdnRetryManager", "Error registering for DDS changes", e);
        }
    }

    /**
     * Unregister from DDS changes
     */
    private void unregisterForDdsChanges() {
        if (mTelephonyCallback != null) {
            try {
                mTelephonyManager.unregisterTelephonyCallback(mTelephonyCallback);
                // Cleared only after a successful unregister, so a later call tries again if this
                // one threw.
                mTelephonyCallback = null;

                Log.d("QtiMmsPdnRetryManager", "Successfully unregistered from DDS change notifications");
            } catch (Exception e) {
                Log.e("QtiMmsPdnRetryManager", "Error unregistering from DDS changes", e);
            }
        }
    }

    /**
     * Clean up resources and clear stored PendingIntents
     */
    public void cleanUp() {
        Log.d("QtiMmsPdnRetryManager", "Cleaning up QtiMmsPdnRetryManager");

        // Remove all pending runnables
        mHandler.removeCallbacksAndMessages(null);

        // Runs on the handler thread, in order with the other posted map changes.
        mHandler.post(() -> {
            // Unregister for DDS changes
            unregisterForDdsChanges();
            QtiRadioAidl.unRegisterInternalCallback(mMmsRetryCallback);

            // Cancel all stored PendingIntents
            for (List<PendingIntent> intentList : mRegisteredIntents.values()) {
                for (PendingIntent pendingIntent : intentList) {
                    try {
                        // Cancelling makes each stored PendingIntent unusable, so its owner is not
                        // left holding one that this manager will no longer send.
                        pendingIntent.cancel();
                    } catch (Exception e) {
                        Log.w("QtiMmsPdnRetryManager", "Error canceling PendingIntent", e);
                    }
                }
            }
            mRegisteredIntents.clear();
            mTrafficProtectionStatus.clear();
        });
    }

    /**
     * Posted to mHandler so the DDS lookup and the list update run in order with other map
     * changes; the caller returns before the outcome is known.
     */
    public void registerForMmsPdnImmediateRetry(int slotId, PendingIntent pendingIntent) {
        mHandler.post(() -> {
            int ddsSlot = getDefaultDataSlotId();
            Log.d("QtiMmsPdnRetryManager",
                    "registerForMmsPdnImmediateRetry: slot=" + slotId +
                            ", currentDds=" + ddsSlot + " (DDS from SubscriptionManager)");

            // Check if DDS is initialized
            if (ddsSlot == SubscriptionManager.INVALID_SIM_SLOT_INDEX) {
                // With no default data slot the request is refused with RESULT_CANCELED and is not
                // stored.
                Log.e("QtiMmsPdnRetryManager", "DDS not initialized, sending error notification for slot " + slotId);
                sendErrorNotification(pendingIntent, slotId, "DDS_NOT_INITIALIZED");
                return;
            }

            // This is DDS slot - MMS always available, send immediate notification
            if (slotId == ddsSlot) {
                // The default data slot needs no waiting, so the intent is sent at once and never
                // stored.
                Log.d("QtiMmsPdnRetryManager", "Slot " + slotId + " is DDS - MMS PDN always available, sending immediate retry notification");
                sendImmediateRetryNotification(slotId, pendingIntent);
                return;
            }

            // Store PendingIntent for non-DDS slots
            List<PendingIntent> intentList = mRegisteredIntents.get(slotId);
            // The slot's list is created on first registration; an intent already in it (by
            // equals) is not added again, so it gets one send per stored entry.
            if (intentList == null) {
                intentList = new ArrayList<>();
                mRegisteredIntents.put(slotId, intentList);
            }

            // Check for duplicates and add if not already present
            if (!intentList.contains(pendingIntent)) {
                intentList.add(pendingIntent);
                Log.d("QtiMmsPdnRetryManager", "Stored PendingIntent for non-DDS slot " + slotId + ", total stored intents: " + intentList.size());
            }
        });
    }

    /**
     * Unregister PendingIntent for MMS PDN retry notifications
     */
    public void unregisterForMmsPdnImmediateRetry(int slotId, PendingIntent pendingIntent) {
        // Removing the last intent also removes the slot's key, so an empty list never stays in
        // the map; an unknown slot does nothing, and an unknown intent only logs removed=false.
        mHandler.post(() -> {
            List<PendingIntent> intentList = mRegisteredIntents.get(slotId);
            if (intentList != null) {
                boolean removed = intentList.remove(pendingIntent);
                if (intentList.isEmpty()) {
                    mRegisteredIntents.remove(slotId);
                }
                Log.d("QtiMmsPdnRetryManager", "Unregistered PendingIntent for slot " + slotId + ", removed: " + removed);
            }
        });
    }

    /**
     * Sends RESULT_OK with extras slot_id and start_retry=true; a failure is only logged and
     * nothing is kept for a later attempt.
     */
    private void sendImmediateRetryNotification(int slotId, PendingIntent pendingIntent) {
        try {

            // Send the notification
            Intent resultIntent = new Intent();
            resultIntent.putExtra("slot_id", slotId);
            resultIntent.putExtra("start_retry", true);

            pendingIntent.send(mContext, Activity.RESULT_OK, resultIntent);

            Log.d("QtiMmsPdnRetryManager", "Successfully sent immediate MMS PDN retry notification for slot "  + slotId);

        } catch (PendingIntent.CanceledException e) {
            Log.e("QtiMmsPdnRetryManager", "PendingIntent was canceled during immediate notification for slot "  + slotId, e);
        } catch (Exception e) {
            Log.e("QtiMmsPdnRetryManager", "Error sending immediate MMS PDN retry notification for slot "  + slotId, e);
        }
    }

    /**
     * Reports a refused registration with RESULT_CANCELED and an error extra naming the reason,
     * e.g. DDS_NOT_INITIALIZED; send failures are only logged.
     */
    private void sendErrorNotification(PendingIntent pendingIntent, int slotId, String errorMessage) {
        try {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("slot_id", slotId);
            resultIntent.putExtra("error", errorMessage);

            pendingIntent.send(mContext, Activity.RESULT_CANCELED, resultIntent);

        } catch (PendingIntent.CanceledException e) {
            Log.w("QtiMmsPdnRetryManager", "PendingIntent was canceled for error notification", e);
        } catch (Exception e) {
            Log.e("QtiMmsPdnRetryManager", "Error sending error notification", e);
        }
    }

    /**
     * Stores the status without the transition check that processTrafficProtectionStatusChanged
     * makes, so a change made here never sends stored intents.
     */
    public void updateTrafficProtectionStatus(int slotId, boolean isProtected) {
        mHandler.post(() -> {
            mTrafficProtectionStatus.put(slotId, isProtected);
            Log.d("QtiMmsPdnRetryManager", "updateTrafficProtectionStatus: slot=" + slotId + ", status=" + isProtected);
        });
    }

    /**
     * Runs on the caller's thread. The default data slot is always allowed; any other slot is
     * allowed unless the default data slot was last reported protected, e.g. DDS slot 0 stored as
     * true makes slot 1 return false. The asked slot's own entry is never read.
     */
    public boolean isMmsUnrestrictedByTrafficProtection(int slotId) {
        try {

            int ddsSlot = getDefaultDataSlotId();
            if (slotId == ddsSlot) {
                Log.d("QtiMmsPdnRetryManager", "isMmsUnrestrictedByTrafficProtection: slot=" + slotId + " is DDS (from SubscriptionManager), always allowed");
                return true;
            }

            boolean isDdsProtected = mTrafficProtectionStatus.getOrDefault(ddsSlot, false);
            boolean isAllowed = !isDdsProtected;
            Log.d("QtiMmsPdnRetryManager", "isMmsUnrestrictedByTrafficProtection: slot=" + slotId +
                    " is non-DDS, currentDds=" + ddsSlot +
                    " (from SubscriptionManager)" +
                    ", isDdsProtected=" + isDdsProtected +
                    ", isAllowed=" + isAllowed);
            return isAllowed;
        } catch (Exception e) {
            Log.e("QtiMmsPdnRetryManager", "Error checking traffic protection status for slot " + slotId, e);
            // Any failure is answered as restricted.
            return false;
        }
    }

    /**
     * Called by MmsRetryCallback when traffic protection status changes
     */
    final void processTrafficProtectionStatusChanged(int slotId, boolean isProtected) {
        // The old value is read before it is overwritten so only a protected-to-unprotected change
        // on the default data slot acts; an unknown earlier state counts as unprotected, so a
        // first report of false sends nothing. Changes on other slots are only stored. Example:
        // DDS slot 0 stored true, then false arrives, and the stored intents of every other slot
        // are sent.
        mHandler.post(() -> {
            boolean wasProtected = mTrafficProtectionStatus.getOrDefault(slotId, false);
            mTrafficProtectionStatus.put(slotId, isProtected);

            int ddsSlot = getDefaultDataSlotId();

            if (slotId == ddsSlot) {
                // DDS traffic protection changed
                if (wasProtected && !isProtected) {
                    // DDS unprotected: MMS now allowed on all non-DDS slots
                    Log.d("QtiMmsPdnRetryManager", "DDS slot " + slotId + " unprotected - MMS now allowed on all non-DDS slots");
                    handleDdsUnprotected();
                }
            }
        });
    }

    // DDS became unprotected - notify all non-DDS slots immediately
    private void handleDdsUnprotected() {
        // Walks slots 0 to the active modem count minus one, so lists stored under slot numbers
        // outside that range are not sent here.
        int currentDds = getDefaultDataSlotId();
        for (int slotId = 0; slotId < mTelephonyManager.getActiveModemCount(); slotId++) {
            if (slotId != currentDds) {
                List<PendingIntent> intentList = mRegisteredIntents.get(slotId);
                if (intentList != null && !intentList.isEmpty()) {
                    Log.d("QtiMmsPdnRetryManager", "DDS unprotected - notifying " + intentList.size() + " stored intents on non-DDS slot " + slotId);
                    sendPendingIntentNotifications(slotId);
                }
            }
        }
    }

    /**
     * Send notifications for stored PendingIntents when network becomes available
     */
    final void sendPendingIntentNotifications(int slotId) {
        // Must run on mHandler, as both callers do, because it replaces or removes the slot's
        // stored list.
        List<PendingIntent> intentList = mRegisteredIntents.get(slotId);
        if (intentList == null || intentList.isEmpty()) {
            Log.d("QtiMmsPdnRetryManager", "No stored intents for slot " + slotId);
            return;
        }

        List<PendingIntent> failedIntents = new ArrayList<>();
        // Iterates a copy so the stored list can be replaced afterwards; one result Intent is
        // shared by every send.
        List<PendingIntent> intentListCopy = new ArrayList<>(intentList);

        Log.d("QtiMmsPdnRetryManager", "Sending MMS PDN immediate retry notifications for slot " + slotId +
                " to " + intentListCopy.size() + " stored intents");

        Intent resultIntent = new Intent();
        resultIntent.putExtra("slot_id", slotId);
        resultIntent.putExtra("start_retry", true);

        int successfulSends = 0;

        for (PendingIntent pendingIntent : intentListCopy) {
            try {
                pendingIntent.send(mContext, Activity.RESULT_OK, resultIntent);
                successfulSends++;

            } catch (PendingIntent.CanceledException e) {
                // A canceled PendingIntent can never be sent, so it is dropped and not retained.
                Log.e("QtiMmsPdnRetryManager", "PendingIntent was canceled for slot " + slotId, e);
                // Don't add to failed list - canceled intents are removed permanently
            } catch (Exception e) {
                Log.e("QtiMmsPdnRetryManager", "Error sending PendingIntent for slot " + slotId, e);
                failedIntents.add(pendingIntent); // Keep failed intents for retry
            }
        }

        // Worked case: three stored intents where the first sends, the second is canceled and the
        // third throws leave the slot holding only the third, with 1/3 successful sends; the kept
        // intent waits for the next DDS change or unprotect event.
        if (failedIntents.isEmpty()) {
            mRegisteredIntents.remove(slotId);
        } else {
            mRegisteredIntents.put(slotId, failedIntents);
            Log.w("QtiMmsPdnRetryManager", "Retaining " + failedIntents.size() + " failed intents for slot " + slotId);
        }

        Log.d("QtiMmsPdnRetryManager", "Completed immediate retry notifications for slot " + slotId +
                ", successful sends: " + successfulSends + "/" + intentListCopy.size() +
                ", cleared stored intents");
    }


}
