/*
 * Keeps a client for the deviceinfo HIDL service and pushes battery, power save and screen
 * interactive state to it. The constructor only registers for service notifications. When the
 * service appears, initDeviceInfo fetches it, installs the response and indication callbacks and a
 * death recipient, and starts a radio power listener. The process methods cache values under mLock
 * and send them only once the service has enabled the matching report through an indication and
 * the radio is on. mDeviceInfoHalLock guards the service reference, and the send methods take a
 * copy of it and call the HAL outside both locks.
 */
package com.cysara.phone.devicestatistics;

import android.content.Context;
import android.hidl.manager.V1_0.IServiceManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.DevicePowerInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfoIndication;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfoResponse;

/**
 *DeviceInfoHidlClient class holds device info HAL services, and provides methods to interact with
 * the servcies. It receives updates for HAL service when it registers and receives callbacks from
 * HAL services for updates through service notification and indication respectively.
 */
public class DeviceInfoHidlClient {

    private String TAG = "DeviceInfoHidlClient";

    private Context mContext;
    // Counter for messages sent from Device Info to HAL
    private int mSerial = -1;
    // Holds device info reporting status - synced on mLock
    int mDeviceInfoSupported = -1;
    // Holds device power info reporting status - synced on mLock
    int mPowerInfoSupported = -1;
    // Holds Radio status - synced on mLock
    boolean mIsRadioOn = false;
    // Whether device power info has not been sent yet - synced on mLock
    private boolean mPowerInfoNeverSent = true;
    // Holds validity of device battery info - synced on mLock
    private boolean mBatteryInfoValid = false;
    // Locks and Objects
    private Object mDeviceInfoHalLock = new Object();
    /**
     * Guards the support flags, the radio flag, the battery cache, the threshold list and its
     * index; DeviceInfoIndication also locks it directly when it writes the support flags.
     */
    Object mLock = new Object();
    // Listeners
    private DeviceInfoServiceNotification mServiceNotification;
    private RadioStateListener mRadioListener;
    private TelephonyManager mTelephonyManager = null;
    // Holds Device Power Info
    private ArrayList<Integer> mThresholdList = null;
    /**
     * Cached PowerManager power save flag, refreshed only by updatePowerSaveMode and false until
     * then.
     */
    private boolean mPowerSaveMode = false;
    /**
     * -1 means no battery update has arrived yet; isBatteryInfoValid requires level, charging mode
     * and capacity all to differ from -1.
     */
    private int mBatteryCapacity = -1;
    private int mChargingMode = -1;
    int mBatteryLevel = -1;
    /**
     * Band of mBatteryLevel within mThresholdList as set by maybeUpdateBatteryLevelIndex; -1 when
     * there is no list or the level is below its first entry.
     */
    private int mBatteryLevelIndex = -1;
    // Interfaces and objects for frameworks handling
    private IDeviceInfo mDeviceInfo;
    private IDeviceInfoIndication mDeviceInfoIndication;
    private IDeviceInfoResponse mDeviceInfoResponse;
    /**
     * Kept so cleanUp can unlink the same instance that initDeviceInfo linked.
     */
    DeviceInfoDeathRecipient mDeathRecipient;
    PowerManager mPowerManager;

    // Handles radio power state changes: 0 off, 1 on, 2 unavailable
    Handler mRadioStateHdlr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mRadioStateHdlr handleMessage()" + msg.what);
            try {
                // msg.what is the raw radio power state posted by RadioStateListener.
                switch (msg.what) {
                    case TelephonyManager.RADIO_POWER_ON:
                        synchronized (mLock) {
                            mIsRadioOn = true;
                        }
                        // Features are announced again each time the radio comes on, because
                        // sendFeaturesSupported returns without sending while the radio is off.
                        sendFeaturesSupported(true, true);
                        break;
                    case TelephonyManager.RADIO_POWER_OFF:
                    // Unavailable counts as off, so every send method stops until state 1 arrives
                    // again.
                    case TelephonyManager.RADIO_POWER_UNAVAILABLE:
                        synchronized (mLock) {
                            mIsRadioOn = false;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "error occured when parsing radio state change");
                e.printStackTrace();
            }
        }
    };

    /**
     *Initialize the DeviceInfoHidlClient with
     * @param context context
     */
    public DeviceInfoHidlClient(Context context) {
        mContext = context;
        mServiceNotification = new DeviceInfoServiceNotification(this);
        // Only registration happens here; the service is fetched later by initDeviceInfo, called
        // from onRegistration, which also fires for an instance that is already registered.
        registerForDeviceInfoServiceNotification();
    }

    private int getSerialNumber() {
        // Pre-increments from -1, so the first request carries serial 0 and each later one the
        // next integer.
        return ++mSerial;
    }

    /**
     *Perform cleanup
     */
    public void cleanUp() {
        // Runs from the death recipient and from a failed initDeviceInfo; a later initDeviceInfo
        // registers a new listener. Cached battery values, support flags and thresholds are kept.
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mRadioListener, PhoneStateListener.LISTEN_NONE);
        }
        synchronized (mDeviceInfoHalLock) {
            // Reset the HAL interface and its callbacks
            if (mDeviceInfo != null) {
                try {
                    // Unlink failures are swallowed so the references are always cleared; with
                    // mDeviceInfo null every send method returns early until initDeviceInfo runs
                    // again.
                    mDeviceInfo.unlinkToDeath(mDeathRecipient);
                } catch (Exception e) {/* ignore */}
                mDeviceInfo = null;
                mDeviceInfoResponse = null;
                mDeviceInfoIndication = null;
            }
        }
    }

    private void registerForDeviceInfoServiceNotification() {
        try {
            // The instance name deviceinfo must match the one passed to getService in
            // initDeviceInfo.
            boolean success = IServiceManager.getService()
                    .registerForNotifications(IDeviceInfo.kInterfaceName,
                        "deviceinfo", mServiceNotification);
            if (!success) {
                Log.e(TAG, "Failed to register for DeviceInfo service notification");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to register for DeviceInfo service notification." +
                    "Exception " + e);
        }
    }

    /**
     * Initializes the Device Info services once they have registered.
     */
    final void initDeviceInfo() {
        try {
            // Any exception in this method, including from the HAL calls, ends in cleanUp so a
            // half-set-up connection is not kept.
            mPowerManager = (PowerManager) mContext.getSystemService(
                    Context.POWER_SERVICE);
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                // Listener callbacks are posted onto the main looper, then forwarded as messages
                // to mRadioStateHdlr.
                mRadioListener = new RadioStateListener(this,
                        new HandlerExecutor(new Handler(Looper.getMainLooper())));
                mTelephonyManager.listen(mRadioListener,
                        PhoneStateListener.LISTEN_RADIO_POWER_STATE_CHANGED);
                // Seeds the radio flag from the current state so the sendFeaturesSupported call
                // that follows initDeviceInfo in onRegistration can go through without waiting for
                // a listener callback.
                if (mTelephonyManager.isAnyRadioPoweredOn()) {
                    mIsRadioOn = true;
                }
            } else {
                Log.e(TAG, "TelephonyManager is null, cannot initialize radio state listener");
            }

            synchronized (mDeviceInfoHalLock) {
                // May return null; then no callbacks are installed and all sends stay disabled.
                mDeviceInfo = IDeviceInfo.getService("deviceinfo");
                if (mDeviceInfo != null) {
                    mDeviceInfoResponse = new DeviceInfoResponse(this);
                    mDeviceInfoIndication = new DeviceInfoIndication(this);
                    mDeviceInfo.setCallbacks(mDeviceInfoResponse, mDeviceInfoIndication);

                    // Register for Device Info service death notification.
                    mDeathRecipient = new DeviceInfoDeathRecipient(this);
                    // The cookie 0 reaches serviceDied, which does not read it.
                    mDeviceInfo.linkToDeath(mDeathRecipient, 0);
                } else {
                    Log.e(TAG, "initDeviceInfo: mDeviceInfo is null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "initDeviceInfo: Exception: " + e);
            e.printStackTrace();
            cleanUp();
        }
    }

    /**
     *Sends information to service whether power info reporting and interactive state
     *reporting is supported on device
     *
     * @param isPowerInfoSupported true if device power info reporting is supported, false otherwise
     * @param isInteractiveStateSupported true reporting interactive state is supported, false
     *                                    otherwise
     */
    public void sendFeaturesSupported(boolean isPowerInfoSupported,
            boolean isInteractiveStateSupported) {
        try {
            IDeviceInfo service = getDeviceInfo();
            // Unlike the other senders, this does not wait for a support status from an
            // indication; it needs only the service and the radio.
            if (service == null || !isRadioOn()) {
                return;
            }
            Log.i(TAG, "sendFeaturesSupported: power info support-"
                    + isPowerInfoSupported + " interactive state support-"
                    + isInteractiveStateSupported);
            service.sendFeaturesSupported(getSerialNumber(), isPowerInfoSupported,
                    isInteractiveStateSupported);
        } catch (Exception e) {
            // Failures are logged and dropped; the next attempt comes with the next radio-on event
            // or service registration.
            Log.i(TAG, "sendFeaturesSupported - exception " + e);
        }
    }

    /**
     * Builds the threshold levels: a default level of 0 followed by
     * each received threshold plus one.
     *
     * @param thresholdArray thresholds received from service
     */
    final void buildThresholdList(ArrayList<Integer> thresholdArray) {
        // Example: thresholds [20, 50] give [0, 21, 51], so levels 0 to 20 fall in band 0, 21 to
        // 50 in band 1 and 51 or more in band 2. maybeUpdateBatteryLevelIndex stops at the first
        // entry above the level, so the thresholds are expected in ascending order.
        synchronized (mLock) {
            mThresholdList = new ArrayList<>();
            //Adding default threshold of 0 to list
            mThresholdList.add(0);
            for (Integer th : thresholdArray) {
                mThresholdList.add(th + 1);
            }
        }
    }

    /**
     * Updates the index and returns true if index is updated, false otherwise.
     * Returned the flag is used to decide if power update should be sent to service
     *
     * @param batteryLevel input battery value to get index from threshold list
     * @return boolean true if battery level index is updated, false otherwise
     */
    final boolean maybeUpdateBatteryLevelIndex(int batteryLevel) {
        boolean levelIndexUpdated = false;
        synchronized (mLock) {
            int levelIndex = -1;
            int numLevels = 0;
            if (mThresholdList != null) {
                numLevels = mThresholdList.size();
            }
            // Trace with [0, 21, 51] and level 30: 0 and 21 are not above 30, so the index becomes
            // 1, and 51 stops the loop. With no list, or level -1 before any battery update, the
            // index stays -1.
            for (int i = 0; i < numLevels; i++) {
                final int threshold = mThresholdList.get(i);
                if (threshold <= batteryLevel) {
                    levelIndex = i;
                } else {
                    break;
                }
            }
            // Returns true only on a change, so processBatteryInfo sends only when the level
            // crosses into another band.
            if (mBatteryLevelIndex != levelIndex) {
                mBatteryLevelIndex = levelIndex;
                levelIndexUpdated = true;
            }
        }
        return levelIndexUpdated;
    }

    /**
     * Sends device power info to service
     */
    final void sendDevicePowerInfo() {
        try {
            IDeviceInfo service = getDeviceInfo();
            // Power info needs status 1 from onPowerInfoReportingChanged, the radio on and all
            // three battery values received.
            if (service == null || getPowerInfoSupportStatus() != 1
                    || !isRadioOn() || !isBatteryInfoValid()) {
                return;
            }

            DevicePowerInfo devicePowerInfo = buildDevicePowerInfo();
            Log.i(TAG, "isPowerInfoNeverSent=" + isPowerInfoNeverSent()
                    + " batteryLevel=" + devicePowerInfo.batteryLevel
                    + " batteryLevelIndex=" + devicePowerInfo.batteryLevelIndex
                    + " chargingMode=" + devicePowerInfo.chargingMode
                    + " totalCapacity=" + devicePowerInfo.totalBatteryCapacity
                    + " powerSaveMode=" + devicePowerInfo.powerSaveMode);
            service.sendDevicePowerInfo(getSerialNumber(), devicePowerInfo);
            // Toggle the power info sent flag
            synchronized (mLock) {
                // Cleared only after the HAL call returns without an exception, so
                // processBatteryInfo keeps sending even unchanged values until one send succeeds.
                mPowerInfoNeverSent = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "sendDevicePowerInfo - exception " + e);
        }
    }

    /**
     * Sends device interactive/idle mode to service
     * @param deviceIdleState device interactive state to send
     */
    final void sendDeviceInteractiveInfo(int deviceIdleState) {
        try {
            IDeviceInfo service = getDeviceInfo();
            // Needs status 1 from onDeviceInfoReportingChanged, which itself sends the current
            // screen state when reporting is enabled.
            if (service == null || (getDeviceInfoSupportStatus() != 1)
                    || !isRadioOn()) {
                return;
            }
            Log.i(TAG, "deviceState=" + deviceIdleState);
            service.sendDeviceInteractiveInfo(getSerialNumber(), deviceIdleState);
        }
        catch (Exception e) {
            Log.e(TAG, "sendDeviceInteractiveInfo - exception " + e);
        }
    }

    private IDeviceInfo getDeviceInfo() {
        synchronized (mDeviceInfoHalLock) {
            return mDeviceInfo;
        }
    }

    private boolean isRadioOn() {
        boolean isRadioOn;
        synchronized (mLock) {
            isRadioOn = mIsRadioOn;
        }
        Log.d(TAG, "isRadioOn()=" + isRadioOn);
        return isRadioOn;
    }

    private int getDeviceInfoSupportStatus() {
        int isDiSupported;
        synchronized (mLock) {
            isDiSupported = mDeviceInfoSupported;
        }
        Log.d(TAG, "getDeviceInfoSupportStatus()=" + isDiSupported);
        return isDiSupported;
    }

    private int getPowerInfoSupportStatus() {
        synchronized (mLock) {
            return mPowerInfoSupported;
        }
    }

    private boolean isPowerInfoNeverSent() {
        synchronized (mLock) {
            return mPowerInfoNeverSent;
        }
    }

    private boolean isBatteryInfoValid() {
        boolean batteryInfoValid;
        synchronized (mLock) {
            // Power save mode and level index are not checked, so a report can carry index -1 when
            // no thresholds have been received.
            batteryInfoValid = (mBatteryLevel != -1) && (mChargingMode != -1)
                    && (mBatteryCapacity != -1);
        }
        if (!batteryInfoValid) {
            Log.d(TAG, "isBatteryInfoValid()=" + batteryInfoValid);
        }
        return batteryInfoValid;
    }

    private DevicePowerInfo buildDevicePowerInfo() {
        DevicePowerInfo devicePowerInfo = new DevicePowerInfo();
        synchronized (mLock) {
            devicePowerInfo.totalBatteryCapacity = mBatteryCapacity;
            devicePowerInfo.powerSaveMode = mPowerSaveMode;
            devicePowerInfo.chargingMode = mChargingMode;
            // Level and index are narrowed to byte to fit the HAL struct.
            devicePowerInfo.batteryLevel = (byte) mBatteryLevel;
            devicePowerInfo.batteryLevelIndex = (byte) mBatteryLevelIndex;
        }
        return devicePowerInfo;
    }

    /**
     *Send device interactive state update to service
     *
     * @param deviceState 1 idle, 2 active
     */
    public void processDeviceInteractiveInfo(int deviceState) {
        // Nothing is cached here: each call goes to the HAL if the gates allow, so a repeated
        // state is sent again.
        sendDeviceInteractiveInfo(deviceState);
    }

    /**
     * Processes a battery update and updates Power info through HAL
     *
     * @param chargingMode Battery charging mode
     * @param batteryLevel  Battery charging level
     * @param totalCapacity  Total battery capacity
     *
     */
    public void processBatteryInfo(int chargingMode, int batteryLevel, int totalCapacity) {
        if (!isBatteryInfoValid()) {
            // Before the first complete battery report the power save flag is refreshed, so the
            // first power info carries the current mode; after that only processPowerSaveMode
            // updates it.
            updatePowerSaveMode();
        }
        boolean batteryInfoUpdated = false;
        boolean batteryLevelChanged = false;
        synchronized (mLock) {
            if (mChargingMode != chargingMode) {
                mChargingMode = chargingMode;
                batteryInfoUpdated = true;
            }
            if (mBatteryCapacity != totalCapacity) {
                mBatteryCapacity = totalCapacity;
                batteryInfoUpdated = true;
            }
            if (mBatteryLevel != batteryLevel) {
                // Compute batteryLevelIndex based on new battery level
                mBatteryLevel = batteryLevel;
                batteryLevelChanged = true;
            }
        }
        // The index is recomputed only when the level changes, and a level change inside the same
        // band is not by itself a reason to send.
        if (batteryLevelChanged && maybeUpdateBatteryLevelIndex(batteryLevel)) {
            batteryInfoUpdated = true;
        }
        // Example: level 45 to 46 with list [0, 21, 51] and the same mode and capacity leaves the
        // index at 1, so nothing is sent once a report has already succeeded.
        if (!batteryInfoUpdated && !isPowerInfoNeverSent()) {
            // No new info and power info already sent once, no need to send the info again
            return;
        }
        sendDevicePowerInfo();
    }

    /**
     * Processes a power save mode update and updates power info through HAL
     */
    public void processPowerSaveMode() {
        updatePowerSaveMode();
        // Sends even if the mode did not change; sendDevicePowerInfo still applies its own gates.
        sendDevicePowerInfo();
    }

    /**
     * Refreshes the cached power save mode from PowerManager
     */
    public void updatePowerSaveMode() {
        // mPowerManager is set only in initDeviceInfo, so before that the cached mode keeps its
        // last value.
        if (mPowerManager != null) {
            mPowerSaveMode = mPowerManager.isPowerSaveMode();
        }
    }
}
