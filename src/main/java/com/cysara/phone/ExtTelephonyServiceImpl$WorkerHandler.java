package com.cysara.phone;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cysara.phone.primarycard.PrimaryCardService;

class ExtTelephonyServiceImpl$WorkerHandler extends Handler {
    static final int EVENT_MULTI_SIM_CONFIG_CHANGED = 1;
    static final int EVENT_SIM_APPLICATION_STATE_CHANGED = 2;
    static final int EVENT_INIT_VALUE_ADD_MODULES = 3;
    static final int EVENT_CARRIER_CONFIG_CHANGED = 4;

    final ExtTelephonyServiceImpl mService;

    public ExtTelephonyServiceImpl$WorkerHandler(ExtTelephonyServiceImpl service, Looper looper) {
        super(looper);
        mService = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d("ExtTelephonyServiceImplHandler: " , "handleMessage msg.what = " + msg.what);
        switch (msg.what) {
        case EVENT_MULTI_SIM_CONFIG_CHANGED:
            Log.d("ExtTelephonyServiceImplHandler: " , "EVENT_MULTI_SIM_CONFIG_CHANGED");
            if (ExtTelephonyServiceImpl.mNumPhones == 1) {
                if (ExtTelephonyServiceImpl.isServiceRunning(PrimaryCardService.class)) {
                    Log.d("ExtTelephonyServiceImplHandler: ", "Stopping PrimaryCardService");
                    ExtTelephonyServiceImpl.mContext.stopService(
                            new Intent(ExtTelephonyServiceImpl.mContext, PrimaryCardService.class));
                }
                if (mService.mPrimaryImeiHandler != null) {
                    mService.mPrimaryImeiHandler.destroy();
                    mService.mPrimaryImeiHandler = null;
                }
                mService.disposeSubsidyDeviceController();
            } else {
                if (!ExtTelephonyServiceImpl.isServiceRunning(PrimaryCardService.class)) {
                    mService.startPrimaryCardServiceIfRequired();
                }
                mService.makeQtiPrimaryImeiHandler(getLooper());
                mService.initSubsidyDeviceController(getLooper());
            }
            break;
        case EVENT_SIM_APPLICATION_STATE_CHANGED:
            Log.d("ExtTelephonyServiceImplHandler: " , "EVENT_SEND_NR5G_NTN_PREFERENCE_AT_BOOT");
            Intent intent = (Intent) msg.obj;
            mService.evaluateSendNr5gntnModePreference(intent);
            break;
        case EVENT_INIT_VALUE_ADD_MODULES:
            Log.d("ExtTelephonyServiceImplHandler: " , "EVENT_INIT_VALUE_ADD_MODULES");
            mService.initATFwd2Module();
            mService.initQcRilAudioModule();
            mService.initDeviceStatisticsModule();
            mService.initDataStatusModule();
            break;
        case EVENT_CARRIER_CONFIG_CHANGED:
            Log.d("ExtTelephonyServiceImplHandler: " , "EVENT_CARRIER_CONFIG_CHANGED");
            mService.handleCarrierConfigChanged((Integer) msg.obj);
            break;
        default:
            Log.d("ExtTelephonyServiceImplHandler: " , "invalid message = " + msg.what);
        }
    }
}
