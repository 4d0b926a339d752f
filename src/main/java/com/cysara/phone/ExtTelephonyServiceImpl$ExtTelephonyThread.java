package com.cysara.phone;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.CarrierConfigManager;
import android.telephony.TelephonyManager;

class ExtTelephonyServiceImpl$ExtTelephonyThread extends HandlerThread {
    private static final String RADIO_POWER_STATE_ACTION =
            "org.codeaurora.intent.action.RADIO_POWER_STATE";

    final ExtTelephonyServiceImpl mService;

    public ExtTelephonyServiceImpl$ExtTelephonyThread(ExtTelephonyServiceImpl service) {
        super("ExtTelephonyThread");
        mService = service;
    }

    public void init(Looper looper) {
        Handler handler = new Handler(looper);
        handler.post(() -> {
            Looper extLooper = looper;
            mService.startPowerUpOptimizationIfRequired(extLooper);
            mService.getCiwlanCapability();
            mService.requestForDualDataCapability();
            mService.initQtiNtnProfileHelper(extLooper);
            mService.startPrimaryCardServiceIfRequired();
            IntentFilter filter = new IntentFilter();
            filter.addAction(RADIO_POWER_STATE_ACTION);
            filter.addAction(TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED);
            filter.addAction(TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED);
            filter.addAction(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED);
            ExtTelephonyServiceImpl.mContext.registerReceiver(mService.mBroadcastReceiver, filter,
                    Context.RECEIVER_EXPORTED);
            mService.mRegisterReceiver = true;
            mService.makeQtiPrimaryImeiHandler(extLooper);
            mService.initSubsidyDeviceController(extLooper);
            mService.initSecureModeController();
            mService.makeQtiTelephony(extLooper);
            mService.makeQtiUiccSwitcher(extLooper);
            mService.makeQtiDeviceConfigController();
            mService.initCiwlanConfig();
            mService.initCiwlanAvailable();
            mService.makeEsimOsUpdateAgent(extLooper);
            mService.makeMmsPdnRetryManager();
            mService.mWorkerThreadHandler.sendMessageDelayed(
                    mService.mWorkerThreadHandler.obtainMessage(
                    ExtTelephonyServiceImpl$WorkerHandler.EVENT_INIT_VALUE_ADD_MODULES), 500);
        });
    }
}
