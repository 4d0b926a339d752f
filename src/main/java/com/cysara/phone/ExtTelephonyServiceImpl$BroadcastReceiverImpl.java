package com.cysara.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cysara.extphone.MsimPreference;

class ExtTelephonyServiceImpl$BroadcastReceiverImpl extends BroadcastReceiver {
    private static final String TAG = "ExtTelephonyServiceImpl";
    private static final String RADIO_POWER_STATE_ACTION =
            "org.codeaurora.intent.action.RADIO_POWER_STATE";
    private static final String EXTRA_STATE = "state";
    private static final String MSIM_PREFERENCE = "msim_preference";
    // Radio power state reported when the broadcast carries no state extra
    private static final int RADIO_POWER_STATE_DEFAULT = 2;

    final ExtTelephonyServiceImpl mService;

    ExtTelephonyServiceImpl$BroadcastReceiverImpl(ExtTelephonyServiceImpl service) {
        super();
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED.equals(action)) {
            ExtTelephonyServiceImpl.mNumPhones =
                    intent.getIntExtra(TelephonyManager.EXTRA_ACTIVE_SIM_SUPPORTED_COUNT, 1);
            Log.d(TAG, "Received ACTION_MULTI_SIM_CONFIG_CHANGED, mNumPhones: "
                    + ExtTelephonyServiceImpl.mNumPhones);
            mService.onMultiSimConfigChanged(ExtTelephonyServiceImpl.mNumPhones);
            /* Notify power-up optimization of the multisim update */
            if(mService.mPowerUpOptimization != null) {
                mService.mPowerUpOptimization.onMultiSimConfigChanged();
            }
            if (mService.mQtiDeviceConfigController != null) {
                mService.mQtiDeviceConfigController.onMultiSimConfigChanged(
                        ExtTelephonyServiceImpl.mNumPhones);
            }
            /* get new config resource for CIWLAN on DSDS update done*/
            mService.initCiwlanConfig();
            mService.initCiwlanAvailable();
            mService.mWorkerThreadHandler.sendMessageDelayed(
                    mService.mWorkerThreadHandler.obtainMessage(
                    ExtTelephonyServiceImpl$WorkerHandler.EVENT_MULTI_SIM_CONFIG_CHANGED), 500);
        } else if (TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED.equals(action)) {
            int simState = intent.getIntExtra(TelephonyManager.EXTRA_SIM_STATE,
                    TelephonyManager.SIM_STATE_UNKNOWN);
            if (simState == TelephonyManager.SIM_STATE_LOADED
                    && mService.mQtiRadioConfig instanceof QtiRadioConfigAidl
                    && mService.mTelephonyManager != null
                    && mService.mTelephonyManager.getActiveModemCount() > 1
                    && mService.mSubscriptionManager != null
                    && mService.mSubscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                String prefs = Settings.Global.getString(
                        ExtTelephonyServiceImpl.mContext.getContentResolver(),
                        MSIM_PREFERENCE);
                if (prefs != null) {
                    MsimPreference pref = null;
                    try {
                        int mode = Integer.parseInt(prefs);
                        pref = new MsimPreference(mode);
                        if (mService.mQtiRadioConfig != null) {
                            mService.mQtiRadioConfig.setMsimPreference(null, pref);
                        }
                    } catch (NumberFormatException | RemoteException e) {
                        Log.e(TAG, "Exception " + e);
                    }
                }
            }
            mService.mWorkerThreadHandler.sendMessage(
                    mService.mWorkerThreadHandler.obtainMessage(
                    ExtTelephonyServiceImpl$WorkerHandler.EVENT_SIM_APPLICATION_STATE_CHANGED,
                    intent));
        } else if (RADIO_POWER_STATE_ACTION.equals(action)) {
            int phoneId = intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX,
                    SubscriptionManager.INVALID_SIM_SLOT_INDEX);
            int radioState =
                    intent.getIntExtra(EXTRA_STATE, RADIO_POWER_STATE_DEFAULT);

            mService.handleRadioPowerStateChanged(phoneId, radioState);
        } else if (CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED.equals(action)) {
            int subId = intent.getIntExtra(
                    CarrierConfigManager.EXTRA_SUBSCRIPTION_INDEX,
                    SubscriptionManager.INVALID_SUBSCRIPTION_ID);
            Log.d(TAG, "Received ACTION_CARRIER_CONFIG_CHANGED for sub ID "  + subId);
            mService.mWorkerThreadHandler.sendMessage(
                    mService.mWorkerThreadHandler.obtainMessage(
                    ExtTelephonyServiceImpl$WorkerHandler.EVENT_CARRIER_CONFIG_CHANGED, subId));
        }
    }
}
