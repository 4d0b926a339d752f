/*
 * Holds back the ATEL ready status sent to RIL through QtiMsgTunnelClient until, for each SIM
 * slot, the OEM hook is connected, the radio is available and the IMS stack is up or not needed.
 * Radio-power and SIM-state broadcasts, the OEM hook callback and a main-looper handler that polls
 * IMS feature state each set per-slot flags, and these paths converge on trySendPhoneReadyForSlot,
 * which sends at most once per slot until the flags are cleared. A start after a RIL crash counts
 * the crash and schedules a re-check of every slot on a background handler thread. Once every slot
 * has been sent and no crash round is left, the service stops itself.
 */
package com.cysara.phone.powerupoptimization;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.UiccSlotInfo;
import android.telephony.ims.ImsMmTelManager;
import android.telephony.ims.feature.ImsFeature;
import android.text.TextUtils;
import android.util.Log;

import com.cysara.phone.QtiMsgTunnelClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PowerUpOptimizationService extends Service {

    private static final String TAG = "PowerUpOptService";

    /**
     * Extra key also set by PowerUpOptimizationUtils.handleRadioDied; a true value marks a start
     * after a RIL crash.
     */
    private static final String SRV_RIL_CRASH_START_MODE = "SRV_RIL_CRASH_START_MODE";

    /**
     * Carries the slot index and an int "state" extra holding the radio power state.
     */
    private static final String ACTION_RADIO_POWER_STATE =
            "org.codeaurora.intent.action.RADIO_POWER_STATE";
    /**
     * Read through its string "ss" extra rather than the int SIM state used by the
     * TelephonyManager actions.
     */
    private static final String ACTION_SIM_STATE_CHANGED =
            "android.intent.action.SIM_STATE_CHANGED";

    /* Service objects */
    private QtiMsgTunnelClient mQtiMsgTunnelClient;

    /* Context */
    private Context mContext;

    /**
     * Main-looper handler created only when IMS is supported, so it stays null otherwise;
     * getImsState is reached only on IMS-supported paths.
     */
    private Handler mHandler;

    /**
     * Runs on its own HandlerThread and receives the delayed crash and SIM-disabled events.
     */
    private PowerUpOptHandler mPowerUpOptHandler;

    /**
     * Message codes for mHandler; they share values with the mPowerUpOptHandler codes below, so
     * each must be posted only to its own handler.
     */
    private static final int EVENT_GET_IMS_STATE = 1;
    private static final int EVENT_IMS_STACK_UP = 2;

    /* Service States */
    private boolean mIsOemHookConnected;
    /**
     * Per-slot arrays are allocated in onCreate with one entry per active modem and indexed by
     * slot id.
     */
    private boolean[] mIsRilConnectedForSlot;
    private boolean[] mIsImsStackUpForSlot;
    /**
     * Each entry is set at most once per round, under mIsAtelReadySentLock, and reset only by
     * clearAtelReadySent.
     */
    private boolean[] isAtelReadySentForSlot;
    private final Object mIsAtelReadySentLock = new Object();
    private boolean mIsImsSupported;

    /**
     * Static, so these flags outlive one service instance within the process; the crash flag is
     * overwritten by every start command that has an intent.
     */
    private static boolean mIsIntentRegistered = false;
    private static boolean mIsServiceStartedOnRildCrash = false;

    /* Other members */
    private TelephonyManager mTelephonyManager;
    private int mNumPhones;
    private Map<Integer, ImsMmTelManager> mImsMmTelManagers;
    private SubscriptionManager mSubscriptionManager;
    /**
     * Subscription ids already seen by onSimLoadedOrLocked, used to skip a sub whose slot has
     * already been sent.
     */
    private Set<Integer> mAvailableSubs = new HashSet<>();
    /**
     * One count per crash start, guarded by mRildCrashLock. Each completed round
     * of ATEL ready consumes one.
     */
    private int mRildCrashCounter = 0;
    /**
     * Guards mRildCrashCounter and also serialises checkRadioPowerState calls.
     */
    private Object mRildCrashLock = new Object();

    private static final int EVENT_HANDLE_SEND_PHONE_READY_ON_RILD_CRASH = 1;
    private static final int EVENT_HANDLE_SEND_PHONE_READY_ON_SIM_DISABLED = 2;

    // Single thread executor to execute async IMS queries.
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /* Broadcast receiver to register for intent filters */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log("onReceive: " + action);
            if (ACTION_RADIO_POWER_STATE.equals(action)) {
                int slotId = intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX,
                        SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                // A missing "state" extra is treated as radio unavailable.
                int radioState = intent.getIntExtra("state",
                        TelephonyManager.RADIO_POWER_UNAVAILABLE);
                handleRadioPowerStateChanged(slotId, radioState);
            } else if (TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED
                    .equals(action) || TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED
                    .equals(action)) {
                int simState = intent.getIntExtra(
                        TelephonyManager.EXTRA_SIM_STATE,
                        TelephonyManager.SIM_STATE_UNKNOWN);
                int slotId = intent.getIntExtra(
                        SubscriptionManager.EXTRA_SLOT_INDEX,
                        SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                log("SIM intent: simState= " + simState + " slotId= " + slotId);

                // Rejects out-of-range slots before any per-slot array is indexed.
                if (!isValidSlotIndex(slotId)) {
                    log("invalid slot id: " + slotId);
                    return;
                }

                if (simState == TelephonyManager.SIM_STATE_ABSENT ||
                        (simState == TelephonyManager.SIM_STATE_UNKNOWN
                        && !mIsServiceStartedOnRildCrash) ||
                        simState == TelephonyManager.SIM_STATE_CARD_IO_ERROR ||
                        simState == TelephonyManager.SIM_STATE_CARD_RESTRICTED) {
                    // SIM is not present on device; an unknown state only counts as
                    // absent when the service was not started on RIL crash
                    onSimAbsent(slotId);
                } else if (simState == TelephonyManager.SIM_STATE_LOADED ||
                        isSimLocked(simState)) {
                    // PIN, PUK, network-locked and permanently disabled SIMs go the same way as a
                    // loaded SIM; READY, NOT_READY and the other states fall through and are
                    // ignored here.
                    onSimLoadedOrLocked(slotId);
                }
            } else if (ACTION_SIM_STATE_CHANGED.equals(action)) {
                String iccState = intent.getStringExtra("ss");
                int slotId = intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX,
                        SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                log("SIM_STATE_CHANGED: iccState= " + iccState + " slotId= " + slotId);
                // Only a NOT_READY slot whose subscription has its UICC applications disabled is
                // queued; the handler checks again for an active subscription when it fires.
                if ("NOT_READY".equals(iccState)
                         && isSubDeactivated(slotId)) {
                /* iccState with 'NOT_READY' is handled 1 second delayed to make
                 * sure there is no pending ATEL status left */
                    mPowerUpOptHandler.sendMessageDelayed(
                            mPowerUpOptHandler.obtainMessage(
                                EVENT_HANDLE_SEND_PHONE_READY_ON_SIM_DISABLED,
                                slotId), 1000);
                }
            } else {
                log("received unknown intent: " + action);
            }
        }
    };

    /**
     * With two active modems, slots 0 and 1 pass while -1 and 2 fail; it also returns false before
     * onCreate has fetched the TelephonyManager.
     */
    private boolean isValidSlotIndex(int slotId) {
        if (slotId >= 0 && mTelephonyManager != null &&
                slotId < mTelephonyManager.getActiveModemCount()) {
            return true;
        }
        return false;
    }

    /**
     * Unavailable clears the RIL flag. On a normal start, available sets the flag and tries to
     * send. On a crash start, an available slot not yet marked connected is re-derived through
     * checkRadioPowerState, which also restarts IMS polling; a slot already marked connected is
     * left as is.
     */
    private void handleRadioPowerStateChanged(int slotId, int radioState) {
        if (isValidSlotIndex(slotId)) {
            if (radioState == TelephonyManager.RADIO_POWER_UNAVAILABLE) {
                log("radio is unavailable for slot: " + slotId);
                mIsRilConnectedForSlot[slotId] = false;
            } else {
                log("radio is available for slot: " + slotId);
                if (mIsServiceStartedOnRildCrash) {
                     if (!mIsRilConnectedForSlot[slotId]) {
                        checkRadioPowerState(slotId);
                     }
                } else {
                    mIsRilConnectedForSlot[slotId] = true;
                    trySendPhoneReadyForSlot(slotId);
                }
            }
        }
    }

    /**
     * Reached only after the receiver has validated the slot. A locked SIM may have no active
     * subscription yet, in which case only a log is written and a later broadcast has to retry.
     */
    private void onSimLoadedOrLocked(int slotId) {
        int subId;
        log("SIM is loaded or locked on slot: " + slotId);
        /* SIM is loaded on the slot hence add IMS listener on that particular slot */
        SubscriptionInfo subInfo = mSubscriptionManager
                .getActiveSubscriptionInfoForSimSlotIndex(slotId);
        if (subInfo != null) {
            log("subInfo: " + subInfo);
            subId = subInfo.getSubscriptionId();
            // A sub seen before whose slot has not been sent yet falls through and is processed
            // again.
            if (mAvailableSubs.contains(subId) && isAtelReadySentForSlot[slotId]) {
                 // this sub is already handled
                 log("This sub was handled");
                 return;
            } else if (!mAvailableSubs.contains(subId)) {
                 mAvailableSubs.add(subId);
            }

            // Feeds the current radio power state through the same path a broadcast would take, so
            // the RIL flag is set without waiting for the next radio broadcast.
            handleRadioPowerStateChanged(slotId,
                mTelephonyManager.createForSubscriptionId(subId).getRadioPowerState());

            if (mIsImsSupported) {
                mImsMmTelManagers.put(subId, ImsMmTelManager.createForSubscriptionId(subId));
                // A retry count of -1 makes the first IMS query run without delay.
                getImsState(subId, slotId, -1);
            }
        } else {
            Log.d(TAG, "subInfo is null for slot: " + slotId);
        }
    }

    /**
     * An absent SIM needs neither RIL nor IMS for this slot, so both flags are forced true and
     * only the OEM hook connection is left to wait for.
     */
    private void onSimAbsent(int slotId) {
        log("SIM is absent on slot: " + slotId);

        if (isValidSlotIndex(slotId)) {
            mIsImsStackUpForSlot[slotId] = true;
            mIsRilConnectedForSlot[slotId] = true;
            trySendPhoneReadyForSlot(slotId);
        }
    }

    /**
     * Payload of EVENT_GET_IMS_STATE; retryCount holds the value already incremented by
     * getImsState.
     */
    private static class ImsStackCheck {
        int subId;
        int slotId;
        int retryCount;
    }

    /**
     * Runs on the main looper and blocks it while waiting for the feature-state callback, which is
     * delivered on mExecutor. Not ready clears the IMS flag and reschedules with the same count,
     * which getImsState increments; ready posts EVENT_IMS_STACK_UP. Any exception, including a
     * missing manager for the sub, is logged and no further query is scheduled.
     */
    void checkImsState(int subId, int slotId, int retryCount) {
        try {
            IntegerConsumer callback = new IntegerConsumer();
            mImsMmTelManagers.get(subId).getFeatureState(mExecutor, callback);
            int state = callback.get(1000L);
            if (state != ImsFeature.STATE_READY) {
                log("IMS state not ready, calling the method with 1000 ms timeout");
                mIsImsStackUpForSlot[slotId] = false;
                getImsState(subId, slotId, retryCount);
            } else {
                log("IMS state ready for sub: " + subId);
                mHandler.sendMessage(mHandler.obtainMessage(EVENT_IMS_STACK_UP,
                            slotId));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in checkImsState", e);
        }
    }

    /**
     * Trace: -1 queues count 0 with no delay, 0 queues count 1 with no delay, then counts 1 to 179
     * each queue the next query 1000 ms later; a call with 180 is dropped, giving 181 queries in
     * all.
     */
    private void getImsState(int subId, int slotId, int retryCount) {
        // each query shall wait 1000ms after the previous one has returned. Limit the
        // queries to max of 3 minutes and only after the first failure.
        if (retryCount > 179) {
            log("Reach the max retry time: " + retryCount + " for slot: " + slotId);
            return;
        }

        int delay = retryCount > 0 ? 1000 : 0;
        ImsStackCheck data = new ImsStackCheck();
        data.subId = subId;
        data.slotId = slotId;
        data.retryCount = retryCount + 1;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_GET_IMS_STATE,
                    data), delay);
    }

    /**
     * Called on the main looper from EVENT_IMS_STACK_UP.
     */
    private void onImsStackReadyForSlot(int slotId) {
        if (isValidSlotIndex(slotId)) {
            mIsImsStackUpForSlot[slotId] = true;
            log("mIsImsStackUpForSlot: " + Arrays.toString(mIsImsStackUpForSlot));
            trySendPhoneReadyForSlot(slotId);
        }
    }

    private void trySendPhoneReadyForAllSlots() {
        for (int i = 0; i < mNumPhones; i++) {
            trySendPhoneReadyForSlot(i);
        }
    }

    /**
     * The flag is tested and set under the lock, so concurrent callers send at most once per slot.
     * The send and the stop check run on a new thread outside the lock. When every slot is marked
     * sent, anyRILDCrashHandlingPending decides between stopping and another round.
     */
    private void trySendPhoneReadyForSlot(final int slotId) {
        log("trySendPhoneReady for slot: " + slotId);
        synchronized (mIsAtelReadySentLock) {
            if (mIsOemHookConnected && mIsRilConnectedForSlot[slotId] &&
                mIsImsStackUpForSlot[slotId] && !isAtelReadySentForSlot[slotId]) {
                isAtelReadySentForSlot[slotId] = true;
                new Thread(() -> {
                    log("Sending ATEL Ready to RIL for slot: " + slotId);
                    mQtiMsgTunnelClient.sendAtelReadyStatus(1,
                            slotId);

                    // Ending the service after sending the ATEL ready status for all slots
                    // if no more RILD crash handling is pending
                    if (shouldStopService()) {
                        if (!anyRILDCrashHandlingPending()) {
                            log("Phone ready sent for all slots. Stopping service.");
                            stopSelf();
                        }
                    }
                }).start();
            } else {
                log("Not sending ATEL ready: "
                        + dumpStates(slotId));
            }
        }
    }

    /**
     * Example: a counter of 2 drops to 1, the sent flags are cleared and all slots are retried,
     * and true keeps the service running; a counter of 1 drops to 0 and false lets it stop; 0 also
     * returns false.
     */
    private boolean anyRILDCrashHandlingPending() {
        Log.d(TAG, "anyRILDCrashHandlingPending()...");
        synchronized (mRildCrashLock) {
            if (mRildCrashCounter == 0) {
                return false;
            }

            mRildCrashCounter--;
            if (mRildCrashCounter != 0) {
                clearAtelReadySent();
                trySendPhoneReadyForAllSlots();
                return true;
            }
        }

        return false;
    }

    /**
     * True only when every slot is marked sent, and trivially true with zero slots.
     */
    private boolean shouldStopService() {
        for (int i = 0; i < mNumPhones; i++) {
            if (!isAtelReadySentForSlot[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Order is OEM hook, RIL, IMS; the sent flag is not shown.
     */
    private String dumpStates(int slotId) {
        return "States: ["
            + slotId + ": {"
            + mIsOemHookConnected + ", "
            + mIsRilConnectedForSlot[slotId] + ", "
            + mIsImsStackUpForSlot[slotId]
            + "}]";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("PowerUpOptimizationService created");
        mContext = this;

        // Thread for PowerUpOptHandler; its looper is quit in onDestroy.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        mPowerUpOptHandler = new PowerUpOptHandler(thread.getLooper());

        mQtiMsgTunnelClient = QtiMsgTunnelClient.getInstance();
        // Without the tunnel client nothing can be sent, so the service stops before the state
        // arrays or receivers are set up.
        if (mQtiMsgTunnelClient == null) {
            stopSelf();
            return;
        }

        mQtiMsgTunnelClient.registerOemHookCallback(mOemHookCallback);

        mTelephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        mSubscriptionManager = (SubscriptionManager) getSystemService(
            Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Fixes the slot count for the life of this instance; every per-slot loop and array uses
        // it.
        mNumPhones = mTelephonyManager.getActiveModemCount();
        mIsRilConnectedForSlot = new boolean[mNumPhones];
        mIsImsStackUpForSlot = new boolean[mNumPhones];
        isAtelReadySentForSlot = new boolean[mNumPhones];
        mImsMmTelManagers = new HashMap<>();

        if (Looper.myLooper() == null) {
            Log.e(TAG, "Preparing Looper");
            Looper.prepare();
        }

        mIsImsSupported = mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY_IMS);
        // With IMS, slots wait for the polling handler. Without it, every IMS flag is forced true
        // and a send is tried at once, which succeeds only for slots whose RIL flag and the OEM
        // hook are already set.
        if (mIsImsSupported) {
            log("IMS is supported");
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case EVENT_GET_IMS_STATE: {
                              ImsStackCheck data = (ImsStackCheck) msg.obj;
                              log("GET_IMS_STATE, slot " + data.slotId + ", sub: " + data.subId +
                                        ", retry: " + data.retryCount);
                              checkImsState(data.subId, data.slotId, data.retryCount);
                              break;
                        }
                        case EVENT_IMS_STACK_UP: {
                              // The slot id arrives boxed in msg.obj.
                              int slotId = (int) msg.obj;
                              log("EVENT_IMS_STACK_UP, slot " + slotId);
                              onImsStackReadyForSlot(slotId);
                              break;
                        }
                        default:
                              break;
                    }
                }
            };
        } else {
            log("IMS is not supported");
            for (int i = 0; i < mNumPhones; i++) {
                 mIsImsStackUpForSlot[i] = true;
            }
            trySendPhoneReadyForAllSlots();
        }
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        try {
            if (mQtiMsgTunnelClient != null) {
                mQtiMsgTunnelClient.unregisterOemHookCallback(mOemHookCallback);
            }
            // The static flag is reset so a later instance registers the receiver again.
            if (mIsIntentRegistered) {
                mContext.unregisterReceiver(mBroadcastReceiver);
                mIsIntentRegistered = false;
            }
            // Ends the background HandlerThread, dropping any delayed crash or SIM-disabled events
            // still queued.
            mPowerUpOptHandler.getLooper().quit();
            mExecutor.shutdown();
        } catch (Exception e) {
            Log.e(TAG, "onDestroy exception", e);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        if (intent != null) {
            mIsServiceStartedOnRildCrash = intent.getBooleanExtra(SRV_RIL_CRASH_START_MODE, false);
            Log.d(TAG, "onStartCommand onRildCrash = " +
                    mIsServiceStartedOnRildCrash + " startId = " + startId);

            // If the handler were missing, a crash start would fall through to registering the
            // receivers.
            if (mIsServiceStartedOnRildCrash && mPowerUpOptHandler != null) {
                 // Increment the crash counter for every start on RILD crash.
                 synchronized(mRildCrashLock) {
                     Log.d(TAG, "onStartCommand sendMessage");
                     mRildCrashCounter++;
                     mPowerUpOptHandler.sendMessageDelayed(mPowerUpOptHandler.obtainMessage(
                         EVENT_HANDLE_SEND_PHONE_READY_ON_RILD_CRASH), 1000);
                 }
            } else {
                // Register for Intents on Non RILD Crash only
                registerForIntents();
            }
        }
        // If we get killed after returning from here, dont restart
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Lets a new crash round send to every slot again.
     */
    private void clearAtelReadySent() {
        Log.d(TAG, "clearAtelReadySent()...");
        for (int i = 0 ; i < mNumPhones ; i++) {
             isAtelReadySentForSlot[i] = false ;
        }
    }

    /* OEMHOOK CALLBACK */
    private final QtiMsgTunnelClient.InternalOemHookCallback mOemHookCallback =
        new QtiMsgTunnelClient.InternalOemHookCallback() {

            @Override
            public void onOemHookConnected() {
                // The hook connection is required for every slot, so all slots are retried.
                log("QcRilHook Service ready");
                mIsOemHookConnected = true;

                trySendPhoneReadyForAllSlots();
            }

            @Override
            public void onOemHookDisconnected() {
                log("QcRilHook Service disconnected");
                mIsOemHookConnected = false;
            }

            @Override
            public String getCallBackName() {
                return TAG;
            }
    };

    /**
     * The static flag keeps this to one registration per process until onDestroy resets it.
     */
    private void registerForIntents() {
        if (!mIsIntentRegistered) {
            Log.d(TAG, "Registering for Intents");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_RADIO_POWER_STATE);
            filter.addAction(ACTION_SIM_STATE_CHANGED);
            filter.addAction(TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED);
            filter.addAction(TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED);
            this.mContext.registerReceiver(mBroadcastReceiver, filter);
            mIsIntentRegistered = true;
        }
    }

    /**
     * A crash round re-derives each slot from current telephony queries instead of waiting for
     * broadcasts.
     */
    private void handleSendPhoneReadyOnRildCrash() {
        for (int slotId = 0; slotId < mNumPhones; slotId++) {
            log("handleSendPhoneReadyOnRildCrash: slotId = " + slotId);
            checkRadioPowerState(slotId);
        }
    }

    /**
     * With an active sub, radio unavailable clears the RIL flag and registers the receivers, whose
     * radio broadcast brings the slot back here; radio available sets the flag and starts IMS
     * polling or tries to send. With no sub, a NOT_READY deactivated slot counts as absent;
     * otherwise the receivers wait for a SIM broadcast.
     */
    private void checkRadioPowerState(int slotId) {
        log("checkRadioPowerState slot: " + slotId);
        int subId;
        synchronized(mRildCrashLock) {
            SubscriptionInfo subInfo = mSubscriptionManager
                    .getActiveSubscriptionInfoForSimSlotIndex(slotId);
            if (subInfo != null && isValidSlotIndex(slotId)) {
                log("subInfo: " + subInfo);
                subId = subInfo.getSubscriptionId();
                /** If in case radio is unavailable for any reason no need to send
                 ATEL ready since radio available response will call this method again **/
                if (mTelephonyManager.createForSubscriptionId(subId).getRadioPowerState()
                    == TelephonyManager.RADIO_POWER_UNAVAILABLE) {
                    log("radio is unavailable for slot: " + slotId);
                    mIsRilConnectedForSlot[slotId] = false;
                    // After receiving radio Unavailable during rilcrash
                    // register for intent recieve and wait for Radio available
                    registerForIntents();
                } else {
                    log("radio is available for slot: " + slotId);
                    mIsRilConnectedForSlot[slotId] = true;
                    if (mIsImsSupported) {
                        mImsMmTelManagers.put(subId, ImsMmTelManager.createForSubscriptionId(subId));
                        getImsState(subId, slotId, -1);
                    } else {
                        log("IMS is not supported");
                        mIsImsStackUpForSlot[slotId] = true;
                        trySendPhoneReadyForSlot(slotId);
                    }
                }
            } else {
                Log.d(TAG, "checkRadioPowerState() subInfo is null for slot: " + slotId);
                // Only treat the SIM as absent when it is not ready and its
                // subscription is deactivated
                if (mTelephonyManager.getSimState(slotId) ==
                        TelephonyManager.SIM_STATE_NOT_READY && isSubDeactivated(slotId)) {
                    onSimAbsent(slotId);
                } else {
                    // After receiving subscriptonInfo null during rilcrash
                    // register for intent recieve and wait for states changed
                    // for particular sim(locked)
                    registerForIntents();
                }
            }
        }
    }

    /**
     * Matches the slot's card id against each available subscription's card string, ignoring
     * trailing F characters, and returns true when the matching subscription has UICC applications
     * disabled. Null lists or no match give false.
     */
    private boolean isSubDeactivated(int slotId) {
        List<SubscriptionInfo> availableSubInfoList =
                mSubscriptionManager.getAvailableSubscriptionInfoList();
        UiccSlotInfo[] uiccSlotInfos = mTelephonyManager.getUiccSlotsInfo();

        if (uiccSlotInfos == null || availableSubInfoList == null) {
            return false;
        }

        UiccSlotInfo uiccSlotInfo = uiccSlotInfos[slotId];
        for (SubscriptionInfo subInfo : availableSubInfoList) {
            if (subInfo != null && uiccSlotInfo != null
                    && TextUtils.equals(stripTrailingFs(subInfo.getCardString()),
                    stripTrailingFs(uiccSlotInfo.getCardId()))) {
                    return !subInfo.areUiccApplicationsEnabled();
            }
        }
        return false;
    }

    /**
     * Removes a trailing run of f or F in either case, so "1234Ff" becomes "1234"; the letter is
     * also stripped inside the run only at the end.
     */
    private String stripTrailingFs(String s) {
        return s == null ? null : s.replaceAll("(?i)f*$", "");
    }

    /**
     * Runs on the background HandlerThread created in onCreate.
     */
    public class PowerUpOptHandler extends Handler {
        PowerUpOptHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage what = " + msg.what);
            switch(msg.what) {
                // This case is based on SRV_RIL_CRASH_START_MODE, which
                // we get as part of startService intent. Not applicable when
                // startService intent is recieved during Bootup
                case EVENT_HANDLE_SEND_PHONE_READY_ON_RILD_CRASH:
                    handleSendPhoneReadyOnRildCrash();
                    break;

                case EVENT_HANDLE_SEND_PHONE_READY_ON_SIM_DISABLED:
                    // The slot id arrives boxed in msg.obj.
                    int slotId = (int) msg.obj;
                    handleSendPhoneReadyOnSimDisabled(slotId);
                    break;
            }
        }
    }

    // Make sure the sim is removed and no pending sim intent present for the slot
    private void handleSendPhoneReadyOnSimDisabled(int slotId) {
        // Runs one second after the NOT_READY broadcast; if the slot has regained an active
        // subscription by then, nothing happens.
        log("handleSendPhoneReadyOnSimDisabled:  slotId= " + slotId);

        SubscriptionInfo subInfo = mSubscriptionManager
                .getActiveSubscriptionInfoForSimSlotIndex(slotId);

        if (subInfo == null) { //check whether subinfo is valid or not
            // If simstate is Not ready and sub is deactivated means
            // sim is removed or disabled so handle the case by considering
            // it as sim absent
            onSimAbsent(slotId);
        }
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Only these four states count as locked.
     */
    private boolean isSimLocked(int simState) {
        if ((simState == TelephonyManager.SIM_STATE_PIN_REQUIRED) ||
                (simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) ||
                (simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED) ||
                (simState == TelephonyManager.SIM_STATE_PERM_DISABLED)) {
            return true;
        } else {
            return false;
        }
    }
}
