/*
 * Collects screen, battery, power-save and radio/SIM broadcasts and forwards them to a vendor
 * device-info service through either an AIDL or a HIDL client. One process-wide instance starts
 * its own handler thread and queues an init message, so receiver registration and client creation
 * run on that thread. The receiver turns each broadcast into a handler message, and the handler
 * calls the chosen client; for battery events it first derives a percentage and a total capacity.
 * Init picks AIDL or HIDL once, and the receiver and handler share that choice through
 * mIsAidlAvailable and the two client fields. cleanUp unregisters the receiver, stops the thread
 * and clears the singleton.
 */
package com.cysara.phone.devicestatistics;

import android.annotation.NonNull;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.annotations.VisibleForTesting;

public class DeviceStatisticsManager {
    private final Context mContext;
    /**
     * Runs on the looper of the thread started in the constructor, so every client call happens
     * off the caller's thread.
     */
    DeviceStatisticsHandler mDeviceStatisticsHandler;
    DeviceInfoAidlClient mDeviceInfoAidlClient;
    DeviceInfoHidlClient mDeviceInfoHidlClient;
    /**
     * Set only in initDeviceInfo; when false, every path uses mDeviceInfoHidlClient instead of the
     * AIDL client.
     */
    boolean mIsAidlAvailable = false;
    /**
     * Latches to true after the first features-supported report and is never reset, so that report
     * goes out at most once per instance.
     */
    boolean mSentFeaturesSupported = false;
    TelephonyManager mTelephonyManager;
    /**
     * Stays false when no TelephonyManager was found, and in that case neither client is created.
     */
    private boolean mIsDeviceInfoInitialized;
    private static DeviceStatisticsManager mDeviceStatisticsManager;
    private static final String LOG_TAG = "DeviceStatisticsManager";

    private DeviceStatisticsManager(Context context) {
        log(LOG_TAG + " started");
        // The application context is kept so the singleton does not hold on to whichever context
        // first called getInstance.
        mContext = context.getApplicationContext();
        HandlerThread thread = new HandlerThread(LOG_TAG);
        thread.start();
        mDeviceStatisticsHandler = new DeviceStatisticsHandler(thread.getLooper());
        // Queues init onto the handler thread, so the constructor returns before any receiver is
        // registered or client is built.
        mDeviceStatisticsHandler.obtainMessage(DeviceStatisticsHandler.EVENT_INIT).sendToTarget();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized DeviceStatisticsManager getInstance(@NonNull Context context) {
        if (mDeviceStatisticsManager == null) {
            mDeviceStatisticsManager = new DeviceStatisticsManager(context);
        }
        return mDeviceStatisticsManager;
    }

    /**
     * Runs from EVENT_INIT. The radio and SIM actions are registered first, before the telephony
     * check, but the receiver drops them until a client exists.
     */
    @VisibleForTesting
    final void init() {
        // A true ro.radio.noril property means no registration and no clients, so the manager
        // stays idle.
        if (radioNotSupported()) {
            Log.i(LOG_TAG, "Target does not support RIL, bail out");
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.codeaurora.intent.action.RADIO_POWER_STATE");
        intentFilter.addAction(TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED);
        intentFilter.addAction(TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter,
                Context.RECEIVER_EXPORTED);

        if (isTelephonyServiceAvailable()) {
            initDeviceInfo();
        } else {
            mIsDeviceInfoInitialized = false;
        }
    }

    /**
     * Builds exactly one client, then registers the same receiver a second time for the screen,
     * battery and power-save actions.
     */
    private void initDeviceInfo() {
        Log.i(LOG_TAG, "initDeviceInfo");
        mIsDeviceInfoInitialized = true;

        if (isAidlAvailable()) {
            mIsAidlAvailable = true;
            mDeviceInfoAidlClient = new DeviceInfoAidlClient(mContext);
        } else {
            mDeviceInfoHidlClient = new DeviceInfoHidlClient(mContext);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        mContext.registerReceiver(mBroadcastReceiver, intentFilter,
                Context.RECEIVER_EXPORTED);
    }

    private boolean radioNotSupported() {
        return SystemProperties.getBoolean("ro.radio.noril", false);
    }

    @VisibleForTesting
    final void handleBatteryChangedEvent(int level, int scale, int chargerType) {
        // A missing level extra arrives as 0, and a missing scale extra as 100.
        if (scale <= 0 || level < 0) {
            Log.e(LOG_TAG, "Invalid battery info scale = " + scale + " level = " + level);
            return;
        }
        // Worked example: level 150 with scale 200 gives 75. Level 1 with scale 200 gives 0.5,
        // which truncates to 0 and is rejected below.
        int batteryLevel = (int)(100.0f * level / scale);
        // Rejecting 0 also keeps the division that follows from dividing by zero.
        if (batteryLevel == 0) {
            Log.e(LOG_TAG, "Invalid battery level, bail out");
            return;
        }
        BatteryManager batteryManager = (BatteryManager) mContext.getSystemService(
                Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CHARGE_COUNTER is the remaining charge in microampere-hours.
        long batteryCapacity = batteryManager.getLongProperty(
                BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);

        // The remaining charge is scaled up to a full battery. Example: counter 3,000,000 and
        // level 75 give 3,000,000 / 75 = 40,000 in long division, then times 100 = 4,000,000.
        int totalBatteryCapacity = (int)(batteryCapacity / batteryLevel * 100.0f);
        Log.d(LOG_TAG, "chargerType=" + chargerType + " batteryLevel=" + batteryLevel +
                " totalBatteryCapacity=" + totalBatteryCapacity);

        if (mIsAidlAvailable) {
            mDeviceInfoAidlClient.processBatteryInfo(chargerType, batteryLevel,
                    totalBatteryCapacity);
        } else {
            mDeviceInfoHidlClient.processBatteryInfo(chargerType, batteryLevel,
                    totalBatteryCapacity);
        }
    }

    /**
     * Example: board level 0 and first product level 33 pass the gate, so the answer rests on
     * whether the service is declared. Board level 31 fails the gate whatever the product level.
     */
    private boolean isAidlAvailable() {
        int apiLevel = SystemProperties.getInt("ro.board.api_level", 0);
        int product_apiLevel = SystemProperties.getInt("ro.product.first_api_level", 0);
        Log.d(LOG_TAG, "isAidlAvailable: apiLevel = " + apiLevel + " ProdLevel = "
                    + product_apiLevel);
        // S_V2 is API 32. The first product API level counts only when the board level property is
        // missing or 0.
        if (apiLevel > Build.VERSION_CODES.S_V2 || (apiLevel == 0
                && product_apiLevel > Build.VERSION_CODES.S_V2)) {
            try {
                // Checks only that the service is declared in the service manifest; it does not
                // bind to the service.
                return ServiceManager.isDeclared("vendor.qti.hardware.radio" +
                        ".internal.deviceinfo.IDeviceInfo/deviceinfo");
            } catch (SecurityException ex) {
                Log.e(LOG_TAG, "Security exception while call into AIDL: " + ex);
                return false;
            }
        }
        return false;
    }

    /**
     * Also caches the TelephonyManager that the radio-state handler later uses.
     */
    private boolean isTelephonyServiceAvailable() {
        mTelephonyManager = (TelephonyManager)
                mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager != null;
    }

    /**
     * Only reads intents and posts messages; the handler thread does all the processing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(LOG_TAG, "onReceive: action= " + action);

            // Until a client exists, every event is dropped. This covers broadcasts that arrive
            // before initDeviceInfo and the case where telephony was unavailable.
            if (mIsAidlAvailable) {
                if (mDeviceInfoAidlClient == null) {
                    Log.e(LOG_TAG, "DeviceInfoAidlClient not initialized, bail out");
                    return;
                }
            } else if (mDeviceInfoHidlClient == null) {
                Log.e(LOG_TAG, "DeviceInfoHidlClient not initialized, bail out");
                return;
            }

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.d(LOG_TAG, "Send device is not interactive");
                mDeviceStatisticsHandler.obtainMessage(
                        DeviceStatisticsHandler.EVENT_SCREEN_OFF).sendToTarget();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.d(LOG_TAG, "Send device is interactive");
                mDeviceStatisticsHandler.obtainMessage(
                        DeviceStatisticsHandler.EVENT_SCREEN_ON).sendToTarget();
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Log.d(LOG_TAG, "Send ACTION_BATTERY_CHANGED event.");
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int chargerType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                // chargerType is boxed into Message.obj. The handler casts it back to Integer, so
                // it must stay an Integer.
                mDeviceStatisticsHandler.obtainMessage(
                        DeviceStatisticsHandler.EVENT_BATTERY_CHANGED, level, scale, chargerType)
                        .sendToTarget();
            } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                Log.d(LOG_TAG, "Send ACTION_POWER_SAVE_MODE_CHANGED event.");
                mDeviceStatisticsHandler.obtainMessage(
                        DeviceStatisticsHandler.EVENT_POWER_SAVE_MODE_CHANGED).sendToTarget();
            } else if ("org.codeaurora.intent.action.RADIO_POWER_STATE".equals(action)
                    || TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED.equals(action)
                    || TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED.equals(action)) {

                // All three radio/SIM actions map to one event and carry only the slot index. The
                // default INVALID_SIM_SLOT_INDEX is used when the extra is absent.
                int phoneId = intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX,
                        SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                Log.d(LOG_TAG, "Send Radio power/SIM Card state changed event.");
                mDeviceStatisticsHandler.obtainMessage(
                        DeviceStatisticsHandler.EVENT_RADIO_POWER_STATE_CHANGED, phoneId, 0)
                        .sendToTarget();
            }
        }
    };

    static void log(String s) {
        Log.d(LOG_TAG, s);
    }

    /**
     * unregisterReceiver removes every filter registered for the receiver, so one call undoes both
     * registerReceiver calls.
     */
    public void cleanUp() {
        Log.d(LOG_TAG, "Releasing DeviceStatisticsManager resources.");

        if (mBroadcastReceiver != null) {
            try {
                // Throws IllegalArgumentException when init bailed out before registering, for
                // example on a target without RIL.
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException ex) {
                Log.w(LOG_TAG, "BroadcastReceiver was not registered.", ex);
            }
        }
        // quitSafely lets messages that are already due finish, then drops later ones and ends the
        // handler thread.
        if (mDeviceStatisticsHandler != null && mDeviceStatisticsHandler.getLooper() != null) {
            mDeviceStatisticsHandler.getLooper().quitSafely();
        }

        // Clearing the static field lets the next getInstance build a new instance with a new
        // thread.
        mDeviceStatisticsManager = null;
    }

    /**
     * Each case calls the client that init selected. Apart from EVENT_INIT, events reach this
     * handler only after the receiver has confirmed that client is non-null.
     */
    public class DeviceStatisticsHandler extends Handler {

        // Event ids
        static final int EVENT_INIT = 1;
        static final int EVENT_SCREEN_OFF = 2;
        static final int EVENT_SCREEN_ON = 3;
        static final int EVENT_BATTERY_CHANGED = 4;
        static final int EVENT_POWER_SAVE_MODE_CHANGED = 5;
        static final int EVENT_RADIO_POWER_STATE_CHANGED = 6;

        DeviceStatisticsHandler(@NonNull Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceStatisticsManager.log("handleMessage what = " + msg.what);
            switch (msg.what) {
                case EVENT_INIT: {
                    // Initialize
                    init();
                    break;
                }
                // The screen-off event passes 1 and the screen-on event passes 2 to
                // processDeviceInteractiveInfo.
                case EVENT_SCREEN_OFF: {
                    if (mIsAidlAvailable) {
                        mDeviceInfoAidlClient.processDeviceInteractiveInfo(1);
                    } else {
                        mDeviceInfoHidlClient.processDeviceInteractiveInfo(1);
                    }
                    break;
                }
                case EVENT_SCREEN_ON: {
                    if (mIsAidlAvailable) {
                        mDeviceInfoAidlClient.processDeviceInteractiveInfo(2);
                    } else {
                        mDeviceInfoHidlClient.processDeviceInteractiveInfo(2);
                    }
                    break;
                }
                case EVENT_BATTERY_CHANGED: {
                    Log.d(LOG_TAG, "EVENT_BATTERY_CHANGED: arg1=" + msg.arg1 + " arg2="
                            + msg.arg2 + " obj=" + msg.obj);
                    // arg1 is the level, arg2 is the scale and obj is the plug type, matching the
                    // order the receiver packed them in.
                    handleBatteryChangedEvent(msg.arg1, msg.arg2, (Integer) msg.obj);
                    break;
                }
                case EVENT_POWER_SAVE_MODE_CHANGED: {
                    if (mIsAidlAvailable) {
                        mDeviceInfoAidlClient.processPowerSaveMode();
                    } else {
                        mDeviceInfoHidlClient.processPowerSaveMode();
                    }
                    break;
                }
                case EVENT_RADIO_POWER_STATE_CHANGED: {
                    // Returning here skips the features-supported report for this message.
                    if (mTelephonyManager == null) {
                        DeviceStatisticsManager.log("TelephonyManager is null, cannot process radio state change.");
                        return;
                    }
                    int phoneId = msg.arg1;
                    // Resolves the slot index to a subscription so the radio power state is read
                    // for that slot.
                    int subId = SubscriptionManager.getSubscriptionId(phoneId);
                    TelephonyManager phoneIdBasedTm = mTelephonyManager.createForSubscriptionId(subId);
                    // Stays UNAVAILABLE when no per-subscription manager is returned, which keeps
                    // the report below from being sent.
                    int radioPowerState = TelephonyManager.RADIO_POWER_UNAVAILABLE;
                    if (phoneIdBasedTm != null) {
                        radioPowerState = phoneIdBasedTm.getRadioPowerState();
                    }
                    Log.i(LOG_TAG,"radio power state changed to " + radioPowerState
                            + " for slot: " + phoneId);

                    // Send featureSupported once in boot up after modem is up and running.
                    if (phoneId == 0 && radioPowerState == TelephonyManager.RADIO_POWER_ON
                            && !mSentFeaturesSupported) {
                        // Set before the client call, so the report is not retried even if the
                        // call fails.
                        mSentFeaturesSupported = true;
                        if (mIsAidlAvailable) {
                            mDeviceInfoAidlClient.sendFeaturesSupported(true, true);
                        } else {
                            mDeviceInfoHidlClient.sendFeaturesSupported(true, true);
                        }
                    }
                    break;
                }
                // Unknown message ids are only logged.
                default: {
                    DeviceStatisticsManager.log("invalid message " + msg.what);
                    break;
                }
            }
        }
    }
}
