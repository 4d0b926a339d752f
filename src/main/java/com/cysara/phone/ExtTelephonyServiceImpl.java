/*
 * The telephony extension service's core. The constructor connects the radio configuration HAL,
 * creates the OEM hook tunnel client, and starts ExtTelephonyThread, whose init makes the modules
 * on that thread and hands the value-add modules to the WorkerHandler on the same looper. It keeps
 * the registered clients with the events each wants, and the capabilities the radio configuration
 * HAL reports.
 */
package com.cysara.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cysara.extphone.Client;
import com.cysara.extphone.DualDataRecommendation;
import com.cysara.extphone.IExtPhoneCallback;
import com.cysara.phone.audiocontroller.AudioControllerAgent;
import com.cysara.phone.devicestatistics.DeviceStatisticsManager;
import com.cysara.phone.powerupoptimization.PowerUpOptimization;
import com.cysara.phone.powerupoptimization.PowerUpOptimizationUtils;
import com.cysara.phone.primarycard.PrimaryCardService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtTelephonyServiceImpl {
    private static final String TAG = "ExtTelephonyServiceImpl";
    // Non-zero turns power-up optimization on
    static final String POWER_UP_OPTIMIZATION_PROPERTY = "persist.vendor.radio.powerup_opt";
    // Slot of a registration that covers every slot
    private static final int SLOT_ANY = -1;

    static Context mContext;
    static int mNumPhones;

    TelephonyManager mTelephonyManager;
    SubscriptionManager mSubscriptionManager;
    IQtiRadioConfigConnectionInterface mQtiRadioConfig;
    QtiRadioAidl mQtiRadioAidl;
    final ExtTelephonyServiceImpl$BroadcastReceiverImpl mBroadcastReceiver;
    boolean mRegisterReceiver;
    final ExtTelephonyServiceImpl$WorkerHandler mWorkerThreadHandler;

    PowerUpOptimization mPowerUpOptimization;
    QtiSecureModeController mSecureModeController;
    QtiMmsPdnRetryManager mQtiMmsPdnRetryManager;
    QtiPrimaryImeiHandler mPrimaryImeiHandler;
    QtiDeviceConfigController mQtiDeviceConfigController;

    volatile CiwlanCapability mCiwlanCapability;
    volatile boolean mDualDataCapability;
    volatile DualDataRecommendation mDualDataRecommendation;

    private static final class Registration {
        final Client client;
        final int slotId;
        final int[] events;
        final IBinder.DeathRecipient deathRecipient;

        Registration(Client client, int slotId, int[] events,
                IBinder.DeathRecipient deathRecipient) {
            this.client = client;
            this.slotId = slotId;
            this.events = events;
            this.deathRecipient = deathRecipient;
        }
    }

    private final List<Registration> mRegistrations = new CopyOnWriteArrayList<>();

    public ExtTelephonyServiceImpl(Context context) {
        mContext = context;
        mTelephonyManager = context.getSystemService(TelephonyManager.class);
        mSubscriptionManager = context.getSystemService(SubscriptionManager.class);
        mNumPhones = mTelephonyManager.getActiveModemCount();
        mQtiRadioConfig = new QtiRadioConfigAidl();
        mQtiRadioConfig.initQtiRadioConfig();
        QtiRadioConfigAidl.registerInternalCallback(
                new ExtTelephonyServiceImpl$QtiRadioConfigInternalCallbackImpl(this));
        QtiMsgTunnelClient.init(context);
        mBroadcastReceiver = new ExtTelephonyServiceImpl$BroadcastReceiverImpl(this);
        ExtTelephonyServiceImpl$ExtTelephonyThread thread =
                new ExtTelephonyServiceImpl$ExtTelephonyThread(this);
        thread.start();
        mWorkerThreadHandler = new ExtTelephonyServiceImpl$WorkerHandler(this, thread.getLooper());
        thread.init(thread.getLooper());
        Log.d(TAG, "started with " + mNumPhones + " phones");
    }

    static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = mContext.getSystemService(ActivityManager.class);
        for (ActivityManager.RunningServiceInfo service :
                activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a client for the given events on a slot, or on every slot with -1. The client
     * hears the known C_IWLAN state at once, and is unregistered when its binder dies.
     */
    public Client registerCallbackWithEvents(IExtPhoneCallback callback, int slotId, int[] events)
            throws RemoteException {
        Client client = new Client(callback);
        IBinder.DeathRecipient deathRecipient =
                new ExtTelephonyServiceImpl$ClientBinderDeathRecipient(this, callback);
        callback.asBinder().linkToDeath(deathRecipient, 0);
        mRegistrations.add(new Registration(client, slotId, events, deathRecipient));
        if (mCiwlanCapability != null) {
            sendEpdgOverCellularDataSupported(mCiwlanCapability, client);
        }
        return client;
    }

    public void unregisterCallback(IExtPhoneCallback callback) throws RemoteException {
        for (Registration registration : mRegistrations) {
            if (registration.client.getCallback().asBinder() == callback.asBinder()) {
                mRegistrations.remove(registration);
                callback.asBinder().unlinkToDeath(registration.deathRecipient, 0);
            }
        }
        mQtiRadioConfig.removeClientFromInflightRequests(callback);
    }

    /**
     * Callbacks registered for the event on the slot, or on any slot when slotId is -1.
     */
    ArrayList<IExtPhoneCallback> retrieveCallbacksWithEvent(int slotId, int event) {
        ArrayList<IExtPhoneCallback> callbacks = new ArrayList<>();
        for (Registration registration : mRegistrations) {
            if (slotId != SLOT_ANY && registration.slotId != SLOT_ANY
                    && registration.slotId != slotId) {
                continue;
            }
            for (int registered : registration.events) {
                if (registered == event) {
                    callbacks.add(registration.client.getCallback());
                    break;
                }
            }
        }
        return callbacks;
    }

    /**
     * Tells the client, or every client when it is null, whether EPDG over cellular data (C_IWLAN)
     * is supported.
     */
    void sendEpdgOverCellularDataSupported(CiwlanCapability caps, Client client) {
        boolean support = caps.get() != CiwlanCapability.NONE;
        List<Client> clients = new ArrayList<>();
        if (client != null) {
            clients.add(client);
        } else {
            for (Registration registration : mRegistrations) {
                clients.add(registration.client);
            }
        }
        for (Client each : clients) {
            try {
                each.getCallback().onEpdgOverCellularDataSupported(support);
            } catch (RemoteException e) {
                Log.e(TAG, "sendEpdgOverCellularDataSupported: exception", e);
            }
        }
    }

    void startPowerUpOptimizationIfRequired(Looper looper) {
        int property = SystemProperties.getInt(POWER_UP_OPTIMIZATION_PROPERTY, 0);
        PowerUpOptimizationUtils.prepare(mContext, property);
        if (property != 0) {
            mPowerUpOptimization = new PowerUpOptimization(mContext);
        }
    }

    void handleRadioPowerStateChanged(int phoneId, int radioState) {
        Log.d(TAG, "handleRadioPowerStateChanged: phoneId = " + phoneId + " state = " + radioState);
        if (radioState == TelephonyManager.RADIO_POWER_UNAVAILABLE) {
            PowerUpOptimizationUtils.handleRadioDied();
        }
    }

    void getCiwlanCapability() {
        mQtiRadioConfig.getCiwlanCapability(null);
    }

    void requestForDualDataCapability() {
        mQtiRadioConfig.getDualDataCapability(null);
    }

    void initSecureModeController() {
        mSecureModeController = new QtiSecureModeController(mContext);
    }

    void makeMmsPdnRetryManager() {
        mQtiMmsPdnRetryManager = new QtiMmsPdnRetryManager(mContext);
        // Made after the manager registered for traffic protection, so it hears the first status
        mQtiRadioAidl = new QtiRadioAidl(mNumPhones);
    }

    void initQcRilAudioModule() {
        AudioControllerAgent.getInstance(mContext).init(mWorkerThreadHandler.getLooper());
    }

    void initDeviceStatisticsModule() {
        DeviceStatisticsManager.getInstance(mContext);
    }

    void onMultiSimConfigChanged(int numPhones) {
        if (mQtiRadioAidl != null) {
            mQtiRadioAidl.onMultiSimConfigChanged(numPhones);
        }
    }

    void startPrimaryCardServiceIfRequired() {
        if (mNumPhones > 1) {
            mContext.startService(new Intent(mContext, PrimaryCardService.class));
        }
    }

    void makeQtiPrimaryImeiHandler(Looper looper) {
        if (mNumPhones > 1 && mPrimaryImeiHandler == null) {
            mPrimaryImeiHandler = new QtiPrimaryImeiHandler();
        }
    }

    void makeQtiDeviceConfigController() {
        mQtiDeviceConfigController = new QtiDeviceConfigController();
    }

    // Stand-ins: modules of which this source holds nothing but the call.

    void initQtiNtnProfileHelper(Looper looper) {
        Log.d(TAG, "initQtiNtnProfileHelper: not part of this build");
    }

    void makeQtiTelephony(Looper looper) {
        Log.d(TAG, "makeQtiTelephony: not part of this build");
    }

    void makeQtiUiccSwitcher(Looper looper) {
        Log.d(TAG, "makeQtiUiccSwitcher: not part of this build");
    }

    void makeEsimOsUpdateAgent(Looper looper) {
        Log.d(TAG, "makeEsimOsUpdateAgent: not part of this build");
    }

    void initSubsidyDeviceController(Looper looper) {
        Log.d(TAG, "initSubsidyDeviceController: not part of this build");
    }

    void disposeSubsidyDeviceController() {
        Log.d(TAG, "disposeSubsidyDeviceController: not part of this build");
    }

    void initATFwd2Module() {
        Log.d(TAG, "initATFwd2Module: not part of this build");
    }

    void initDataStatusModule() {
        Log.d(TAG, "initDataStatusModule: not part of this build");
    }

    void initCiwlanConfig() {
        Log.d(TAG, "initCiwlanConfig: not part of this build");
    }

    void initCiwlanAvailable() {
        Log.d(TAG, "initCiwlanAvailable: not part of this build");
    }

    void evaluateSendNr5gntnModePreference(Intent intent) {
        Log.d(TAG, "evaluateSendNr5gntnModePreference: not part of this build");
    }

    void handleCarrierConfigChanged(int subId) {
        Log.d(TAG, "handleCarrierConfigChanged: subId " + subId + ", not part of this build");
    }
}
