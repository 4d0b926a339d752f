/*
 * The telephony extension service's core. The constructor connects the radio configuration HAL,
 * creates the OEM hook tunnel client, and starts ExtTelephonyThread, whose init makes the modules
 * on that thread and hands the value-add modules to the WorkerHandler on the same looper. It keeps
 * the registered clients with the events each wants, and the capabilities the radio configuration
 * HAL reports.
 */
package com.cysara.phone;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cysara.extphone.AuxiliaryRadioIconInfo;
import com.cysara.extphone.Client;
import com.cysara.extphone.DualDataRecommendation;
import com.cysara.extphone.IExtPhoneCallback;
import com.cysara.extphone.MsimPreference;
import com.cysara.extphone.QtiSimType;
import com.cysara.extphone.Status;
import com.cysara.extphone.Token;
import com.cysara.phone.audiocontroller.AudioControllerAgent;
import com.cysara.phone.devicestatistics.DeviceStatisticsManager;
import com.cysara.phone.powerupoptimization.PowerUpOptimization;
import com.cysara.phone.powerupoptimization.PowerUpOptimizationUtils;
import com.cysara.phone.primarycard.PrimaryCardService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State here is reached from several threads: the constructor's caller, the ExtTelephonyThread
 * looper that runs init and every WorkerHandler message, the main thread where
 * BroadcastReceiverImpl gets broadcasts, and whatever thread delivers
 * QtiRadioConfigInternalCallbackImpl calls. That is why the capability fields are volatile and the
 * registrations live in a copy-on-write list.
 */
public class ExtTelephonyServiceImpl {
    private static final String TAG = "ExtTelephonyServiceImpl";
    // Non-zero turns power-up optimization on
    static final String POWER_UP_OPTIMIZATION_PROPERTY = "persist.vendor.radio.powerup_opt";
    // Slot of a registration that covers every slot
    private static final int SLOT_ANY = -1;

    /**
     * These are static so that the static nested receiver, the handler and isServiceRunning can
     * read them without an instance. The constructor sets both, so isServiceRunning needs a
     * constructed service first.
     */
    static Context mContext;
    /**
     * Starts as the active modem count. BroadcastReceiverImpl overwrites it on a multi-SIM change,
     * using 1 when the broadcast lacks the extra. WorkerHandler and the start/make helpers compare
     * it with 1.
     */
    static int mNumPhones;

    TelephonyManager mTelephonyManager;
    SubscriptionManager mSubscriptionManager;
    /**
     * Only the AIDL implementation is ever created here. The SIM-loaded branch of onReceive checks
     * for that type before it sends the multi-SIM preference.
     */
    IQtiRadioConfigConnectionInterface mQtiRadioConfig;
    /**
     * Null until makeMmsPdnRetryManager runs inside the posted init block, which is why
     * onMultiSimConfigChanged tests it.
     */
    QtiRadioAidl mQtiRadioAidl;
    final BroadcastReceiverImpl mBroadcastReceiver;
    boolean mRegisterReceiver;
    /**
     * Shares ExtTelephonyThread's looper, so its messages run one at a time on that thread and
     * never alongside the posted init block.
     */
    final WorkerHandler mWorkerThreadHandler;

    /**
     * Stays null unless the power-up property is non-zero, so the multi-SIM branch of onReceive
     * tests it before use.
     */
    PowerUpOptimization mPowerUpOptimization;
    QtiSecureModeController mSecureModeController;
    QtiMmsPdnRetryManager mQtiMmsPdnRetryManager;
    /**
     * Created only when there is more than one phone. WorkerHandler destroys it and sets it back
     * to null when the count drops to 1.
     */
    QtiPrimaryImeiHandler mPrimaryImeiHandler;
    QtiDeviceConfigController mQtiDeviceConfigController;

    /**
     * Null until the first onCiwlanCapabilityChanged, so registerCallbackWithEvents sends a new
     * client the state only once it is known. It is volatile because it is written on the
     * callback's thread and read on the registering caller's thread.
     */
    volatile CiwlanCapability mCiwlanCapability;
    volatile boolean mDualDataCapability;
    /**
     * onDualDataCapabilityChanged(false) clears this value, while onDualDataRecommendationChanged
     * sets it whatever the capability is.
     */
    volatile DualDataRecommendation mDualDataRecommendation;

    /**
     * Holds one registration call. slotId is a slot index or SLOT_ANY, events lists the event ids
     * wanted, and the death recipient is kept so that unregisterCallback can unlink exactly the
     * recipient that was linked.
     */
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

    /**
     * Copy-on-write, so binder calls, death notifications and HAL callbacks can iterate while
     * another thread adds or removes entries; each loop sees a snapshot. The same callback gets
     * one entry per registration call.
     */
    private final List<Registration> mRegistrations = new CopyOnWriteArrayList<>();

    /**
     * Order matters here. The receiver must exist before init registers it, start must come before
     * getLooper (which waits for the thread's looper), and mWorkerThreadHandler is assigned before
     * init posts the block that sends it messages. That block runs on ExtTelephonyThread, possibly
     * after this constructor returns.
     */
    public ExtTelephonyServiceImpl(Context context) {
        mContext = context;
        mTelephonyManager = context.getSystemService(TelephonyManager.class);
        mSubscriptionManager = context.getSystemService(SubscriptionManager.class);
        mNumPhones = mTelephonyManager.getActiveModemCount();
        mQtiRadioConfig = new QtiRadioConfigAidl();
        mQtiRadioConfig.initQtiRadioConfig();
        // HAL reports of C_IWLAN and dual-data capability, SIM types, auxiliary icon info and
        // dual-data recommendations reach this service through this callback object.
        QtiRadioConfigAidl.registerInternalCallback(
                new QtiRadioConfigInternalCallbackImpl(this));
        QtiMsgTunnelClient.init(context);
        mBroadcastReceiver = new BroadcastReceiverImpl(this);
        ExtTelephonyThread thread =
                new ExtTelephonyThread(this);
        thread.start();
        mWorkerThreadHandler = new WorkerHandler(this, thread.getLooper());
        thread.init(thread.getLooper());
        Log.d(TAG, "started with " + mNumPhones + " phones");
    }

    /**
     * Scans every running service the ActivityManager reports, with no limit, and matches on the
     * fully qualified class name. WorkerHandler uses it so it neither starts PrimaryCardService
     * twice nor stops one that is not running.
     */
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
                new ClientBinderDeathRecipient(this, callback);
        // Linking happens before the entry is added, so a callback whose binder is already dead
        // throws RemoteException here and is never stored.
        callback.asBinder().linkToDeath(deathRecipient, 0);
        // Registering the same callback again adds a second entry rather than replacing the first,
        // so that client can be notified twice. unregisterCallback removes every entry for its
        // binder.
        mRegistrations.add(new Registration(client, slotId, events, deathRecipient));
        // Sends only once a capability has been reported. Otherwise the client hears it later,
        // when onCiwlanCapabilityChanged tells every registration.
        if (mCiwlanCapability != null) {
            sendEpdgOverCellularDataSupported(mCiwlanCapability, client);
        }
        return client;
    }

    public void unregisterCallback(IExtPhoneCallback callback) throws RemoteException {
        // Matches on the binder, so every entry for that client is removed whatever its slot or
        // events. Removing while iterating works because the copy-on-write iterator walks a
        // snapshot.
        for (Registration registration : mRegistrations) {
            if (registration.client.getCallback().asBinder() == callback.asBinder()) {
                mRegistrations.remove(registration);
                callback.asBinder().unlinkToDeath(registration.deathRecipient, 0);
            }
        }
        // Called whether or not any registration matched.
        mQtiRadioConfig.removeClientFromInflightRequests(callback);
    }

    /**
     * Callbacks registered for the event on the slot, or on any slot when slotId is -1.
     */
    ArrayList<IExtPhoneCallback> retrieveCallbacksWithEvent(int slotId, int event) {
        ArrayList<IExtPhoneCallback> callbacks = new ArrayList<>();
        for (Registration registration : mRegistrations) {
            // A registration is skipped only when both the query and the registration name
            // specific slots and those slots differ. For example, a slot-0 registration for event
            // 26 answers queries (0, 26) and (-1, 26) but not (1, 26), while a SLOT_ANY
            // registration answers all three.
            if (slotId != SLOT_ANY && registration.slotId != SLOT_ANY
                    && registration.slotId != slotId) {
                continue;
            }
            for (int registered : registration.events) {
                if (registered == event) {
                    callbacks.add(registration.client.getCallback());
                    // Stops at the first match, so a registration that lists an event twice still
                    // yields its callback once.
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
        // Any capability other than NONE counts as supported: 0 gives false and any non-zero value
        // gives true.
        boolean support = caps.get() != CiwlanCapability.NONE;
        // The recipients are gathered first, so the send loop below works on a fixed list. With a
        // null client this means one send per registration, duplicates included.
        List<Client> clients = new ArrayList<>();
        if (client != null) {
            clients.add(client);
        } else {
            for (Registration registration : mRegistrations) {
                clients.add(registration.client);
            }
        }
        for (Client each : clients) {
            // Each client's failure is caught on its own, so one dead binder does not stop the
            // others from being told.
            try {
                each.getCallback().onEpdgOverCellularDataSupported(support);
            } catch (RemoteException e) {
                Log.e(TAG, "sendEpdgOverCellularDataSupported: exception", e);
            }
        }
    }

    void startPowerUpOptimizationIfRequired(Looper looper) {
        // An unset property reads as 0. The utils are prepared with the value either way, but the
        // optimization object is made only for a non-zero value, so 0 leaves mPowerUpOptimization
        // null.
        int property = SystemProperties.getInt(POWER_UP_OPTIMIZATION_PROPERTY, 0);
        PowerUpOptimizationUtils.prepare(mContext, property);
        if (property != 0) {
            mPowerUpOptimization = new PowerUpOptimization(mContext);
        }
    }

    void handleRadioPowerStateChanged(int phoneId, int radioState) {
        Log.d(TAG, "handleRadioPowerStateChanged: phoneId = " + phoneId + " state = " + radioState);
        // Only RADIO_POWER_UNAVAILABLE leads to action; every other state is just logged.
        if (radioState == TelephonyManager.RADIO_POWER_UNAVAILABLE) {
            PowerUpOptimizationUtils.handleRadioDied();
        }
    }

    void getCiwlanCapability() {
        // Asks with no client. mCiwlanCapability is set only in onCiwlanCapabilityChanged, which
        // also tells every registered client.
        mQtiRadioConfig.getCiwlanCapability(null);
    }

    void requestForDualDataCapability() {
        // Asks with no client. mDualDataCapability is set only in onDualDataCapabilityChanged.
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
        // The audio agent gets ExtTelephonyThread's looper, so its looper work shares that one
        // thread with WorkerHandler.
        AudioControllerAgent.getInstance(mContext).init(mWorkerThreadHandler.getLooper());
    }

    void initDeviceStatisticsModule() {
        // Called to create the singleton; the returned instance is not kept.
        DeviceStatisticsManager.getInstance(mContext);
    }

    void onMultiSimConfigChanged(int numPhones) {
        // mQtiRadioAidl is made near the end of the init block, while the receiver is registered
        // earlier in that block and runs on the main thread. A multi-SIM change can therefore
        // arrive while it is still null.
        if (mQtiRadioAidl != null) {
            mQtiRadioAidl.onMultiSimConfigChanged(numPhones);
        }
    }

    void startPrimaryCardServiceIfRequired() {
        // Only multi-SIM devices get this service. WorkerHandler stops it again when the count
        // drops to 1.
        if (mNumPhones > 1) {
            mContext.startService(new Intent(mContext, PrimaryCardService.class));
        }
    }

    void makeQtiPrimaryImeiHandler(Looper looper) {
        // The null test makes repeated calls, from init and from each multi-SIM change with more
        // than one phone, keep a single handler. WorkerHandler nulls it when going to one phone,
        // so a later change can make a new one.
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

    /**
     * Registered without a handler, so onReceive runs on the main thread. It turns each of the
     * four filtered actions into direct calls or WorkerHandler messages; starting and stopping the
     * primary card service and the IMEI and subsidy modules goes to the worker thread.
     */
    static class BroadcastReceiverImpl extends BroadcastReceiver {
        private static final String TAG = "ExtTelephonyServiceImpl";
        private static final String RADIO_POWER_STATE_ACTION =
                "org.codeaurora.intent.action.RADIO_POWER_STATE";
        private static final String EXTRA_STATE = "state";
        private static final String MSIM_PREFERENCE = "msim_preference";
        // Radio power state reported when the broadcast carries no state extra
        private static final int RADIO_POWER_STATE_DEFAULT = 2;

        final ExtTelephonyServiceImpl mService;

        BroadcastReceiverImpl(ExtTelephonyServiceImpl service) {
            super();
            mService = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED.equals(action)) {
                // Writes the static count shared with WorkerHandler before posting to it, so the
                // delayed message reads the new value. A missing extra counts as one phone.
                mNumPhones =
                        intent.getIntExtra(TelephonyManager.EXTRA_ACTIVE_SIM_SUPPORTED_COUNT, 1);
                Log.d(TAG, "Received ACTION_MULTI_SIM_CONFIG_CHANGED, mNumPhones: "
                        + mNumPhones);
                mService.onMultiSimConfigChanged(mNumPhones);
                /* Notify power-up optimization of the multisim update */
                if(mService.mPowerUpOptimization != null) {
                    // Non-null only when the power-up property enabled it.
                    mService.mPowerUpOptimization.onMultiSimConfigChanged();
                }
                if (mService.mQtiDeviceConfigController != null) {
                    // Tested for null because the receiver is registered before
                    // makeQtiDeviceConfigController runs in the init block.
                    mService.mQtiDeviceConfigController.onMultiSimConfigChanged(
                            mNumPhones);
                }
                /* get new config resource for CIWLAN on DSDS update done*/
                mService.initCiwlanConfig();
                mService.initCiwlanAvailable();
                // The 500 ms delay runs the start/stop work after the module updates above.
                // WorkerHandler then chooses its single- or multi-phone branch from mNumPhones.
                mService.mWorkerThreadHandler.sendMessageDelayed(
                        mService.mWorkerThreadHandler.obtainMessage(
                        WorkerHandler.EVENT_MULTI_SIM_CONFIG_CHANGED), 500);
            } else if (TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED.equals(action)) {
                int simState = intent.getIntExtra(TelephonyManager.EXTRA_SIM_STATE,
                        TelephonyManager.SIM_STATE_UNKNOWN);
                // The preference is resent only when a SIM has loaded, the config is the AIDL one,
                // and both the modem count and the active subscription count exceed one.
                if (simState == TelephonyManager.SIM_STATE_LOADED
                        && mService.mQtiRadioConfig instanceof QtiRadioConfigAidl
                        && mService.mTelephonyManager != null
                        && mService.mTelephonyManager.getActiveModemCount() > 1
                        && mService.mSubscriptionManager != null
                        && mService.mSubscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                    // An unset setting returns null, and then nothing is sent.
                    String prefs = Settings.Global.getString(
                            mContext.getContentResolver(),
                            MSIM_PREFERENCE);
                    if (prefs != null) {
                        MsimPreference pref = null;
                        try {
                            // A non-numeric setting throws NumberFormatException and a failed send
                            // throws RemoteException. Both are logged, and no preference goes out.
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
                // Posted for every SIM application state, not just LOADED, with the whole intent
                // as obj for evaluateSendNr5gntnModePreference.
                mService.mWorkerThreadHandler.sendMessage(
                        mService.mWorkerThreadHandler.obtainMessage(
                        WorkerHandler.EVENT_SIM_APPLICATION_STATE_CHANGED,
                        intent));
            } else if (RADIO_POWER_STATE_ACTION.equals(action)) {
                // Missing extras fall back to an invalid slot index and RADIO_POWER_STATE_DEFAULT.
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
                // subId is boxed into msg.obj, and WorkerHandler unboxes it with an Integer cast.
                mService.mWorkerThreadHandler.sendMessage(
                        mService.mWorkerThreadHandler.obtainMessage(
                        WorkerHandler.EVENT_CARRIER_CONFIG_CHANGED, subId));
            }
        }
    }

    /**
     * Linked to a client's binder at registration. When that binder dies it unregisters the
     * client, which drops its entries and calls removeClientFromInflightRequests.
     */
    static class ClientBinderDeathRecipient implements IBinder.DeathRecipient {
        private static final String TAG = "ExtTelephonyServiceImpl";

        final ExtTelephonyServiceImpl mService;
        IExtPhoneCallback mCallback;

        public ClientBinderDeathRecipient(ExtTelephonyServiceImpl service,
                IExtPhoneCallback cb) {
            mService = service;
            Log.d(TAG, "registering for client cb = " + cb + " binder = "
                    + cb.asBinder() + " death notification");
            mCallback = cb;
        }

        @Override
        public void binderDied() {
            Log.d(TAG, "Client callback = " + mCallback + " binder = "
                    + mCallback.asBinder() + "died");
            // Unlinks this recipient first. unregisterCallback then removes every registration for
            // the binder and unlinks each entry's own recipient.
            mCallback.asBinder().unlinkToDeath(this, 0);
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Exception while unregistering callback = " + mCallback
                        + " binder = " + mCallback.asBinder());
            }
        }
    }

    /**
     * A HandlerThread whose single looper serves both the init block and WorkerHandler, so module
     * setup and later worker messages run in order on one thread.
     */
    static class ExtTelephonyThread extends HandlerThread {
        private static final String RADIO_POWER_STATE_ACTION =
                "org.codeaurora.intent.action.RADIO_POWER_STATE";

        final ExtTelephonyServiceImpl mService;

        public ExtTelephonyThread(ExtTelephonyServiceImpl service) {
            super("ExtTelephonyThread");
            mService = service;
        }

        /**
         * Must be called after start so that the looper exists. The block runs on this thread
         * after the post, not on the caller's thread.
         */
        public void init(Looper looper) {
            Handler handler = new Handler(looper);
            // The HAL queries go out before the receiver is registered, and the receiver is
            // registered before most modules exist, which is why the receiver's paths null-check
            // those modules.
            handler.post(() -> {
                mService.startPowerUpOptimizationIfRequired(looper);
                mService.getCiwlanCapability();
                mService.requestForDualDataCapability();
                mService.initQtiNtnProfileHelper(looper);
                mService.startPrimaryCardServiceIfRequired();
                IntentFilter filter = new IntentFilter();
                filter.addAction(RADIO_POWER_STATE_ACTION);
                filter.addAction(TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED);
                filter.addAction(TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED);
                filter.addAction(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED);
                mContext.registerReceiver(mService.mBroadcastReceiver, filter,
                        Context.RECEIVER_EXPORTED);
                mService.mRegisterReceiver = true;
                mService.makeQtiPrimaryImeiHandler(looper);
                mService.initSubsidyDeviceController(looper);
                mService.initSecureModeController();
                mService.makeQtiTelephony(looper);
                mService.makeQtiUiccSwitcher(looper);
                mService.makeQtiDeviceConfigController();
                mService.initCiwlanConfig();
                mService.initCiwlanAvailable();
                mService.makeEsimOsUpdateAgent(looper);
                mService.makeMmsPdnRetryManager();
                // The value-add modules start 500 ms later as a message on this same looper, so
                // they run only after this block has finished.
                mService.mWorkerThreadHandler.sendMessageDelayed(
                        mService.mWorkerThreadHandler.obtainMessage(
                        WorkerHandler.EVENT_INIT_VALUE_ADD_MODULES), 500);
            });
        }
    }

    /**
     * Stores HAL-reported state on the service and forwards events to registered clients. Its
     * methods run on whatever thread QtiRadioConfigAidl calls them from.
     */
    static class QtiRadioConfigInternalCallbackImpl
            extends QtiRadioConfigAidl.IQtiRadioConfigInternalCallback {
        private static final String TAG = "ExtTelephonyServiceImpl";
        private static final int ON_SIM_TYPE_CHANGED = 26;
        private static final int ON_AUXILIARY_RADIO_ICON_INFO_CHANGED = 61;
        private static final int AUX_ICON_INFO_NONE = 0;

        final ExtTelephonyServiceImpl mService;

        QtiRadioConfigInternalCallbackImpl(ExtTelephonyServiceImpl service) {
            super();
            mService = service;
        }

        @Override
        public void onCiwlanCapabilityChanged(CiwlanCapability caps) {
            // Stored before the broadcast, so a client registering meanwhile gets the new value at
            // registration, from this broadcast, or both.
            mService.mCiwlanCapability = caps;
            mService.sendEpdgOverCellularDataSupported(mService.mCiwlanCapability, null);
        }

        @Override
        public void onDualDataCapabilityChanged(boolean enabled) {
            mService.mDualDataCapability = enabled;
            // A disabled capability clears any stored recommendation. Enabling leaves it to the
            // next onDualDataRecommendationChanged.
            if(!enabled) {
                mService.mDualDataRecommendation = null;
            }
        }

        @Override
        public void onSimTypeChanged(QtiSimType[] simTypeInfo) {
            Log.d(TAG, "onSimTypeChanged: simType = " + Arrays.toString(simTypeInfo));
            ArrayList<IExtPhoneCallback> cbList  =
                    mService.retrieveCallbacksWithEvent(SLOT_ANY, ON_SIM_TYPE_CHANGED);
            int size = cbList.size();
            for (int i = 0; i < size; i++) {
                try {
                    cbList.get(i).onSimTypeChanged(simTypeInfo);
                } catch (RemoteException e) {
                    Log.e(TAG, "onSimTypeChanged: Exception", e);
                }
            }
        }

        @Override
        public void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo auxIconInfo) {
            Log.d(TAG, "onAuxiliaryRadioIconInfoChange: auxIconInfo = " + auxIconInfo);
            boolean showTurboDsdaIcon =
                    QtiRadioUtils.shouldShowTurboDsdaIcon(mContext);
            Log.d(TAG, "onAuxiliaryRadioIconInfoChange: showTurboDsdaIcon = " + showTurboDsdaIcon);
            // When the icon should not show, the change is dropped rather than forwarded. The
            // response path below differs: it still answers, with an empty icon.
            if (showTurboDsdaIcon) {
                ArrayList<IExtPhoneCallback> cbList  =
                        mService.retrieveCallbacksWithEvent(SLOT_ANY,
                                                   ON_AUXILIARY_RADIO_ICON_INFO_CHANGED);
                int size = cbList.size();
                for (int i = 0; i < size; i++) {
                    try {
                        cbList.get(i).onAuxiliaryRadioIconInfoChange(auxIconInfo);
                    } catch (RemoteException e) {
                        Log.e(TAG, "onAuxiliaryRadioIconInfoChange: Exception", e);
                    }
                }
            }
        }

        @Override
        public void onAuxiliaryRadioIconInfoResponse(Token token, Status status,
                                                     AuxiliaryRadioIconInfo auxIconInfo,
                                                     Client client) {
            Log.d(TAG, "onAuxiliaryRadioIconInfoResponse: token = " + token
                    + " status = " + status);
            boolean showTurboDsdaIcon =
                    QtiRadioUtils.shouldShowTurboDsdaIcon(mContext);
            Log.d(TAG, "onAuxiliaryRadioIconInfoResponse: showTurboDsdaIcon = "
                    + showTurboDsdaIcon);
            // The requester always gets an answer; with the icon hidden, AUX_ICON_INFO_NONE
            // replaces the HAL's value.
            if (!showTurboDsdaIcon) {
                auxIconInfo = new AuxiliaryRadioIconInfo(AUX_ICON_INFO_NONE);
            }
            try {
                // A null client gets no reply, only a log line.
                if (client != null) {
                    client.getCallback().onAuxiliaryRadioIconInfoResponse(token, status,
                            auxIconInfo);
                } else {
                    Log.e(TAG, "onAuxiliaryRadioIconInfoResponse: client is null");
                }
            } catch (RemoteException e) {
                Log.e(TAG, "onAuxiliaryRadioIconInfoResponse: Exception", e);
            }
        }

        @Override
        public void onDualDataRecommendationChanged(DualDataRecommendation dataRecommendation) {
            Log.d(TAG, "onDualDataRecommendationChanged: " + dataRecommendation);
            // Stored whatever mDualDataCapability is; only onDualDataCapabilityChanged(false)
            // clears it.
            mService.mDualDataRecommendation = dataRecommendation;
        }
    }

    /**
     * Runs on ExtTelephonyThread's looper. The receiver and the init block post the four events
     * here, so module creation and teardown happen on that thread.
     */
    static class WorkerHandler extends Handler {
        static final int EVENT_MULTI_SIM_CONFIG_CHANGED = 1;
        static final int EVENT_SIM_APPLICATION_STATE_CHANGED = 2;
        static final int EVENT_INIT_VALUE_ADD_MODULES = 3;
        static final int EVENT_CARRIER_CONFIG_CHANGED = 4;

        final ExtTelephonyServiceImpl mService;

        public WorkerHandler(ExtTelephonyServiceImpl service, Looper looper) {
            super(looper);
            mService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("ExtTelephonyServiceImplHandler: " , "handleMessage msg.what = " + msg.what);
            switch (msg.what) {
            case EVENT_MULTI_SIM_CONFIG_CHANGED:
                Log.d("ExtTelephonyServiceImplHandler: " , "EVENT_MULTI_SIM_CONFIG_CHANGED");
                // With one phone it stops PrimaryCardService if running, destroys and nulls the
                // IMEI handler so a later return to multi-SIM can make a new one, and disposes the
                // subsidy controller. With more phones it does the reverse, each step skipping
                // what already exists.
                if (mNumPhones == 1) {
                    if (isServiceRunning(PrimaryCardService.class)) {
                        Log.d("ExtTelephonyServiceImplHandler: ", "Stopping PrimaryCardService");
                        mContext.stopService(
                                new Intent(mContext, PrimaryCardService.class));
                    }
                    if (mService.mPrimaryImeiHandler != null) {
                        mService.mPrimaryImeiHandler.destroy();
                        mService.mPrimaryImeiHandler = null;
                    }
                    mService.disposeSubsidyDeviceController();
                } else {
                    // startPrimaryCardServiceIfRequired checks mNumPhones > 1 again, so the count
                    // is re-read at the moment the service would start.
                    if (!isServiceRunning(PrimaryCardService.class)) {
                        mService.startPrimaryCardServiceIfRequired();
                    }
                    mService.makeQtiPrimaryImeiHandler(getLooper());
                    mService.initSubsidyDeviceController(getLooper());
                }
                break;
            case EVENT_SIM_APPLICATION_STATE_CHANGED:
                Log.d("ExtTelephonyServiceImplHandler: ",
                        "EVENT_SEND_NR5G_NTN_PREFERENCE_AT_BOOT");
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
                // msg.obj is the Integer the receiver boxed from the broadcast's subscription
                // index, or the invalid id when the extra was missing.
                mService.handleCarrierConfigChanged((Integer) msg.obj);
                break;
            default:
                Log.d("ExtTelephonyServiceImplHandler: " , "invalid message = " + msg.what);
            }
        }
    }
}
