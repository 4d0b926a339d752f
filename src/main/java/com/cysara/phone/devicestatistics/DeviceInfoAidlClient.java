/*
 * The AIDL twin of DeviceInfoHidlClient, for devices whose deviceinfo HAL is served over AIDL as
 * IDeviceInfo/deviceinfo. The constructor connects to the declared service, installs the response
 * and indication callbacks, starts a radio power listener and announces its features. It keeps the
 * same rules as the HIDL client: values are cached under mLock and sent only while the radio is on
 * and once the service has enabled the matching report through an indication; power info goes out
 * when the charging mode, the capacity or the threshold band of the level changes, or until one
 * send has succeeded.
 */
package com.cysara.phone.devicestatistics;

import android.content.Context;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vendor.qti.hardware.radio.internal.deviceinfo.DevicePowerInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfoIndication;
import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfoResponse;

public class DeviceInfoAidlClient {
    private static final String TAG = "DeviceInfoAidlClient";
    private static final String SERVICE_NAME = IDeviceInfo.DESCRIPTOR + "/deviceinfo";
    // Version and hash of the callback interfaces this client implements
    private static final int CALLBACK_VERSION = 1;
    private static final String CALLBACK_HASH = "notfrozen";

    private final IDeviceInfo mDeviceInfo;
    private final PowerManager mPowerManager;
    private int mSerial = -1;

    // Guards every field below
    private final Object mLock = new Object();
    // Reporting status from the indications: -1 unknown, 0 off, 1 on
    private int mDeviceInfoSupported = -1;
    private int mPowerInfoSupported = -1;
    private boolean mIsRadioOn = false;
    private boolean mPowerInfoNeverSent = true;
    // Band lower bounds: 0, then each threshold plus one
    private List<Integer> mThresholdList = null;
    private boolean mPowerSaveMode = false;
    private int mBatteryCapacity = -1;
    private int mChargingMode = -1;
    private int mBatteryLevel = -1;
    private int mBatteryLevelIndex = -1;

    public DeviceInfoAidlClient(Context context) {
        mPowerManager = context.getSystemService(PowerManager.class);
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager.listen(new PhoneStateListener(context.getMainExecutor()) {
                @Override
                public void onRadioPowerStateChanged(int state) {
                    onRadioStateChanged(state == TelephonyManager.RADIO_POWER_ON);
                }
            }, PhoneStateListener.LISTEN_RADIO_POWER_STATE_CHANGED);
            mIsRadioOn = telephonyManager.isAnyRadioPoweredOn();
        }
        mDeviceInfo = connect();
        // Announced on connecting, as the HIDL client does on registration
        sendFeaturesSupported(true, true);
    }

    private IDeviceInfo connect() {
        try {
            IBinder binder = ServiceManager.waitForDeclaredService(SERVICE_NAME);
            IDeviceInfo deviceInfo = IDeviceInfo.Stub.asInterface(binder);
            if (deviceInfo == null) {
                Log.e(TAG, SERVICE_NAME + " is not running");
                return null;
            }
            deviceInfo.setCallbacks(new DeviceInfoResponse(), new DeviceInfoIndication());
            return deviceInfo;
        } catch (Exception e) {
            Log.e(TAG, "connect: exception", e);
            return null;
        }
    }

    private void onRadioStateChanged(boolean isRadioOn) {
        synchronized (mLock) {
            mIsRadioOn = isRadioOn;
        }
        // Features are announced again each time the radio comes on
        if (isRadioOn) {
            sendFeaturesSupported(true, true);
        }
    }

    private synchronized int getSerialNumber() {
        return ++mSerial;
    }

    private boolean isRadioOn() {
        synchronized (mLock) {
            return mIsRadioOn;
        }
    }

    /**
     * Tells the service whether power info and interactive state reporting are supported; needs
     * only the service and the radio.
     */
    public void sendFeaturesSupported(boolean isPowerInfoSupported,
            boolean isInteractiveStateSupported) {
        if (mDeviceInfo == null || !isRadioOn()) {
            return;
        }
        Log.i(TAG, "sendFeaturesSupported: " + isPowerInfoSupported + " "
                + isInteractiveStateSupported);
        try {
            mDeviceInfo.sendFeaturesSupported(getSerialNumber(), isPowerInfoSupported,
                    isInteractiveStateSupported);
        } catch (Exception e) {
            Log.e(TAG, "sendFeaturesSupported: exception", e);
        }
    }

    /**
     * Sends the interactive state, 1 idle or 2 active, once the service enabled its reporting.
     */
    public void processDeviceInteractiveInfo(int deviceState) {
        synchronized (mLock) {
            if (mDeviceInfo == null || mDeviceInfoSupported != 1 || !mIsRadioOn) {
                return;
            }
        }
        Log.i(TAG, "deviceState=" + deviceState);
        try {
            mDeviceInfo.sendDeviceInteractiveInfo(getSerialNumber(), deviceState);
        } catch (Exception e) {
            Log.e(TAG, "sendDeviceInteractiveInfo: exception", e);
        }
    }

    public void processBatteryInfo(int chargingMode, int batteryLevel, int totalCapacity) {
        boolean batteryInfoUpdated;
        synchronized (mLock) {
            if (mBatteryLevel == -1 || mChargingMode == -1 || mBatteryCapacity == -1) {
                // The first complete report carries the current power save mode
                mPowerSaveMode = mPowerManager.isPowerSaveMode();
            }
            batteryInfoUpdated = mChargingMode != chargingMode || mBatteryCapacity != totalCapacity;
            mChargingMode = chargingMode;
            mBatteryCapacity = totalCapacity;
            if (mBatteryLevel != batteryLevel) {
                mBatteryLevel = batteryLevel;
                batteryInfoUpdated |= updateBatteryLevelIndex();
            }
            if (!batteryInfoUpdated && !mPowerInfoNeverSent) {
                return;
            }
        }
        sendDevicePowerInfo();
    }

    public void processPowerSaveMode() {
        synchronized (mLock) {
            mPowerSaveMode = mPowerManager.isPowerSaveMode();
        }
        sendDevicePowerInfo();
    }

    /**
     * Puts mBatteryLevel in its band of mThresholdList; true when the band changed. Called under
     * mLock.
     */
    private boolean updateBatteryLevelIndex() {
        int index = -1;
        if (mThresholdList != null) {
            while (index + 1 < mThresholdList.size()
                    && mThresholdList.get(index + 1) <= mBatteryLevel) {
                index++;
            }
        }
        boolean changed = index != mBatteryLevelIndex;
        mBatteryLevelIndex = index;
        return changed;
    }

    private void sendDevicePowerInfo() {
        DevicePowerInfo info = new DevicePowerInfo();
        synchronized (mLock) {
            if (mDeviceInfo == null || mPowerInfoSupported != 1 || !mIsRadioOn
                    || mBatteryLevel == -1 || mChargingMode == -1 || mBatteryCapacity == -1) {
                return;
            }
            info.totalBatteryCapacity = mBatteryCapacity;
            info.powerSaveMode = mPowerSaveMode;
            info.chargingMode = mChargingMode;
            info.batteryLevel = (byte) mBatteryLevel;
            info.batteryLevelIndex = (byte) mBatteryLevelIndex;
        }
        Log.i(TAG, "sendDevicePowerInfo: batteryLevel=" + info.batteryLevel + " batteryLevelIndex="
                + info.batteryLevelIndex + " chargingMode=" + info.chargingMode + " totalCapacity="
                + info.totalBatteryCapacity + " powerSaveMode=" + info.powerSaveMode);
        try {
            mDeviceInfo.sendDevicePowerInfo(getSerialNumber(), info);
            synchronized (mLock) {
                mPowerInfoNeverSent = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "sendDevicePowerInfo: exception", e);
        }
    }

    private class DeviceInfoIndication extends IDeviceInfoIndication.Stub {
        @Override
        public String getInterfaceHash() {
            return CALLBACK_HASH;
        }

        @Override
        public int getInterfaceVersion() {
            return CALLBACK_VERSION;
        }

        @Override
        public void onPowerInfoReportingChanged(boolean enabled, int[] thresholds) {
            if (thresholds == null) {
                Log.e(TAG, "onPowerInfoReportingChanged: thresholds are null");
                return;
            }
            Log.i(TAG, "onPowerInfoReportingChanged: " + enabled);
            synchronized (mLock) {
                mPowerInfoSupported = enabled ? 1 : 0;
                if (!enabled) {
                    return;
                }
                mThresholdList = new ArrayList<>();
                mThresholdList.add(0);
                for (int threshold : thresholds) {
                    mThresholdList.add(threshold + 1);
                }
                updateBatteryLevelIndex();
            }
            sendDevicePowerInfo();
        }

        @Override
        public void onDeviceInfoReportingChanged(boolean enabled) {
            Log.i(TAG, "onDeviceInfoReportingChanged: " + enabled);
            synchronized (mLock) {
                mDeviceInfoSupported = enabled ? 1 : 0;
            }
            if (enabled) {
                processDeviceInteractiveInfo(mPowerManager.isInteractive() ? 2 : 1);
            }
        }
    }

    private static class DeviceInfoResponse extends IDeviceInfoResponse.Stub {
        @Override
        public String getInterfaceHash() {
            return CALLBACK_HASH;
        }

        @Override
        public int getInterfaceVersion() {
            return CALLBACK_VERSION;
        }

        @Override
        public void sendFeaturesSupportedResponse(int serial, int error) {
        }

        @Override
        public void sendDevicePowerInfoResponse(int serial, int error) {
        }

        @Override
        public void sendDeviceInteractiveInfoResponse(int serial, int error) {
        }
    }
}
