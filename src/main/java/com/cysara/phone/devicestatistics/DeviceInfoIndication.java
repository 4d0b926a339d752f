/*
 * Receives the HAL's indications that switch power info and interactive state reporting on or off.
 * It records each as the client's support flag (1 on, 0 off) and, when reporting is enabled, sends
 * the current state right away.
 */
package com.cysara.phone.devicestatistics;

import android.util.Log;

import java.util.ArrayList;

import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfoIndication;

class DeviceInfoIndication extends IDeviceInfoIndication.Stub {
    final DeviceInfoHidlClient hidlClient;

    DeviceInfoIndication(DeviceInfoHidlClient hidlClient) {
        this.hidlClient = hidlClient;
    }

    @Override
    public void onPowerInfoReportingChanged(boolean enabled,
            ArrayList<Integer> thresholdArray) {
        // A null list returns before the support flag is written, so even an enabled indication is
        // ignored.
        if (thresholdArray == null) {
            Log.e("DeviceInfoHidlClient", "ThresholdArray is null");
            return;
        }
        Log.i("DeviceInfoHidlClient",
                "onPowerInfoReportingChanged - reporting enabled "
                + enabled + " " + thresholdArray.toString());
        synchronized (hidlClient.mLock) {
            hidlClient.mPowerInfoSupported = enabled ? 1 : 0;
        }
        if (!enabled) {
            return;
        }
        hidlClient.buildThresholdList(thresholdArray);
        // The index is recomputed against the new bands before sending; if no battery update has
        // arrived, mBatteryLevel is -1 and sendDevicePowerInfo returns early.
        hidlClient.maybeUpdateBatteryLevelIndex(hidlClient.mBatteryLevel);
        hidlClient.sendDevicePowerInfo();
    }

    @Override
    public void onDeviceInfoReportingChanged(boolean enabled) {
        Log.i("DeviceInfoHidlClient",
                "onDeviceInfoReportingChanged - reporting enabled "
                + enabled);
        synchronized (hidlClient.mLock) {
            hidlClient.mDeviceInfoSupported = enabled ? 1 : 0;
        }
        if (enabled && hidlClient.mPowerManager != null) {
            boolean isScreenOn = hidlClient.mPowerManager.isInteractive();
            // 2 = active, 1 = idle
            hidlClient.sendDeviceInteractiveInfo(isScreenOn ? 2 : 1);
        }
    }
}
