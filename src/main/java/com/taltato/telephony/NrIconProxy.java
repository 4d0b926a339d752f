/*
 * Decides, per modem slot, whether an NR icon type of 0 should be shown as the 5G type, based on
 * whether the latest display info reports NR NSA. A carrier-config broadcast receiver, run on this
 * handler's looper, tracks which subscription each slot holds. When that changes, the slot's
 * callback is unregistered and, if the new subscription's carrier config sets the enhance flag,
 * registered again on a subscription-specific TelephonyManager. Callers pass each icon type
 * through updateByDisplayInfo, which stores it and returns the substitute or null. The callback
 * later pushes updates to the listener when the NSA state changes in a way that flips that
 * decision.
 */
package com.taltato.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cysara.extphone.NrIconType;
import com.cysara.extphone.Status;
import com.cysara.extphone.Token;

import java.util.Arrays;

public class NrIconProxy extends Handler {
    public interface Listener {
        void onNrIconTypeUpdate(int slotId, Token token, Status status, NrIconType nrIconType);
    }

    /**
     * Token and status sent with every update the callbacks push without a caller request.
     */
    private static final Token UNSOL = new Token(-1);
    private static final Status SUCCESS = new Status(1);

    private static final NrIconType NR_ICON_TYPE_NONE = new NrIconType(0);
    private static final NrIconType NR_ICON_TYPE_5G = new NrIconType(1);

    private final Context mContext;

    /**
     * Last subscription id handled for each phone index; filling it with INVALID_SUBSCRIPTION_ID
     * makes the first usable subscription count as a change.
     */
    private final int[] mCarrierConfigLoadedSubIds;
    private final Listener mListener;
    private final NrIconTelephonyCallback[] mCallbacks;

    public NrIconProxy(Context context, Looper looper, Listener listener) {
        super(looper);
        mContext = context;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int numPhones = tm.getSupportedModemCount();
        mCarrierConfigLoadedSubIds = new int[numPhones];
        Arrays.fill(mCarrierConfigLoadedSubIds, SubscriptionManager.INVALID_SUBSCRIPTION_ID);
        mListener = listener;
        mCallbacks = new NrIconTelephonyCallback[numPhones];
        for (int i = 0; i < numPhones; i++) {
            mCallbacks[i] = new NrIconTelephonyCallback(i);
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED);

        // Passing this handler as the scheduler runs onCarrierConfigChanged on this looper, the
        // same thread that display-info callbacks are posted to.
        context.registerReceiver(new MyReceiver(), iFilter, null, this, Context.RECEIVER_EXPORTED);

        logd("NrIconProxy construct");
    }

    private void onCarrierConfigChanged(int phoneId, int subId) {
        logd("onCarrierConfigChanged phoneId " + phoneId + " subId " + subId);
        /* Check for validity of the received broadcast */
        if (!SubscriptionManager.isValidPhoneId(phoneId)) {
            logd("Carrier config change with invalid phoneId " + phoneId);
            return;
        }

        /* No subId in the broadcast: fall back to the active sub if its config is loaded */
        if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            int[] subIds = SubscriptionManager.getSubId(phoneId);
            if (subIds != null && subIds.length > 0) {
                CarrierConfigManager cfgManager =
                        (CarrierConfigManager) mContext.getSystemService(
                                Context.CARRIER_CONFIG_SERVICE);
                if (cfgManager != null) {
                    PersistableBundle b = cfgManager.getConfigForSubId(subIds[0]);
                    // The active subscription is adopted only if its loaded config is for an
                    // identified carrier; otherwise subId stays invalid and the slot is treated as
                    // having lost its subscription.
                    if (b != null && CarrierConfigManager.isConfigForIdentifiedCarrier(b)) {
                        logd("onCarrierConfigChanged with invalid subId while subd " + subIds[0]
                                + " is active and its config is loaded");
                        subId = subIds[0];
                    }
                }
            }
        }

        // Example: slot 0 recorded sub 3 and the broadcast carries 5, so the old callback is
        // dropped, registration for 5 is attempted and 5 is recorded; a second broadcast with 5
        // changes nothing.
        int oldSubId = mCarrierConfigLoadedSubIds[phoneId];
        if (oldSubId != subId) {
            NrIconTelephonyCallback callback = mCallbacks[phoneId];
            // Unregistering first means the old subscription's display info can no longer drive
            // the icon, and a pending 5G substitution is cleared.
            callback.unRegister();

            logd("sub changed from: " + oldSubId + " to " + subId);

            if (SubscriptionManager.isUsableSubscriptionId(subId)) {
                final TelephonyManager tempTm =
                        TelephonyManager.from(mContext)
                                .createForSubscriptionId(subId);

                PersistableBundle carrierConfig = tempTm.getCarrierConfig();

                if (carrierConfig != null && carrierConfig.getBoolean("nt_carrier_enhance_nr_icon_bool", false)) {
                    logd("listen display info change for new sub");
                    // Callbacks are executed through this::post, so they also run on this
                    // handler's looper.
                    tempTm.registerTelephonyCallback(this::post, callback);
                    callback.setManager(tempTm);
                } else {
                    logd("cc not enable for this carrier");
                }
            } else {
                logd("sub become invalid");
            }
            // Recorded even when the flag is off or the id is unusable, so repeated broadcasts for
            // the same id skip the config lookup.
            mCarrierConfigLoadedSubIds[phoneId] = subId;
        } else {
            logd("sub id not change");
        }
    }

    /**
     * slotId must be below the supported modem count. The result is null when no substitution
     * applies, which is always the case while the slot's callback is unregistered, because
     * mOverrideNsa is then false.
     */
    public NrIconType updateByDisplayInfo(int slotId, NrIconType nrIconType) {
        NrIconType ret = mCallbacks[slotId].override(nrIconType.get());
        logd("updateByDisplayInfo: slotId: " + slotId + " nrIconType: " + nrIconType + " override: " + ret);
        return ret;
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED.equals(action)) {
                int phoneId = intent.getIntExtra(
                        CarrierConfigManager.EXTRA_SLOT_INDEX,
                        SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                int subId = intent.getIntExtra(
                        CarrierConfigManager.EXTRA_SUBSCRIPTION_INDEX,
                        SubscriptionManager.INVALID_SUBSCRIPTION_ID);
                onCarrierConfigChanged(phoneId, subId);
            }
        }
    }

    private class NrIconTelephonyCallback extends TelephonyCallback implements
            TelephonyCallback.DisplayInfoListener {

        /**
         * Non-null only while the callback is registered; unRegister uses it to know whether there
         * is anything to undo.
         */
        private TelephonyManager mHostManager;
        /**
         * True when the most recent display info reports the NR NSA override network type.
         */
        private boolean mOverrideNsa;
        /**
         * Whether the 5G type is currently being substituted for a reported type of 0.
         */
        private boolean mOverriding;
        /**
         * Last raw type given to override; -1 until the first call, which blocks any push from
         * onDisplayInfoChanged before then.
         */
        private int mNrIconType;

        private final int mPhoneId;

        NrIconTelephonyCallback(int phoneId) {
            mOverrideNsa = false;

            mOverriding = false;
            mNrIconType = -1;

            mPhoneId = phoneId;
        }

        public void setManager(TelephonyManager tm) {
            mHostManager = tm;
        }

        public void unRegister() {
            logd("unRegister, mPhoneId: " + mPhoneId + " has manager: " + (mHostManager != null) + " mOverrideNsa: " + mOverrideNsa + " mOverriding: " + mOverriding + " mNrIconType: " + mNrIconType);
            if (mHostManager != null) {
                mHostManager.unregisterTelephonyCallback(this);
                mHostManager = null;
                mOverrideNsa = false;
                if (mOverriding) {
                    // No further display info will arrive for this slot, so the listener is told
                    // to drop the 5G substitution.
                    mListener.onNrIconTypeUpdate(mPhoneId, UNSOL, SUCCESS, NR_ICON_TYPE_NONE);
                    mOverriding = false;
                }
            }
        }

        public NrIconType override(int nrIconType) {
            mNrIconType = nrIconType;

            // Example: type 0 while NSA is active returns the 5G type; type 1, or 0 without NSA,
            // returns null and clears the flag.
            mOverriding = nrIconType == 0 && mOverrideNsa;
            return mOverriding ? NR_ICON_TYPE_5G : null;
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
            logd("onDisplayInfoChanged: mPhoneId: "+ mPhoneId + " displayInfo: " + displayInfo + " mOverriding: " + mOverriding + " mOverrideNsa: " + mOverrideNsa + " mNrIconType: " + mNrIconType);
            // Recomputed on every change, so any override type other than NR NSA ends the
            // substitution.
            mOverrideNsa = displayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA;
            // NSA ended while substituting, so the listener is told to show no NR icon.
            if (mOverriding && !mOverrideNsa) {
                mOverriding = false;
                logd("onDisplayInfoChanged: notify " + "NR_ICON_TYPE_NONE");
                mListener.onNrIconTypeUpdate(mPhoneId, UNSOL, SUCCESS, NR_ICON_TYPE_NONE);
            } else if (!mOverriding && mOverrideNsa && mNrIconType == 0) {
                mOverriding = true;
                logd("onDisplayInfoChanged: notify " + "NR_ICON_TYPE_5G");
                mListener.onNrIconTypeUpdate(mPhoneId, UNSOL, SUCCESS, NR_ICON_TYPE_5G);
            }
        }
    }

    private void logd(String msg) {
        Log.d("NrIconProxy", msg);
    }
}
