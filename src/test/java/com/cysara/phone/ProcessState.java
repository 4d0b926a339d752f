package com.cysara.phone;

import com.cysara.phone.audiocontroller.AudioControllerAgent;
import com.cysara.phone.devicestatistics.DeviceStatisticsManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric runs every test in one process: this drops what an earlier test left in the
 * process-wide singletons and callback lists, as a fresh phone process would have them.
 */
public final class ProcessState {
    private ProcessState() {
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(QtiMsgTunnelClient.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AudioControllerAgent.class, "mAudioControllerAgent", null);
        DeviceStatisticsManager statistics = ReflectionHelpers.getStaticField(
                DeviceStatisticsManager.class, "mDeviceStatisticsManager");
        if (statistics != null) {
            statistics.cleanUp();
        }
        ((List<?>) ReflectionHelpers.getStaticField(QtiRadioConfigAidl.class, "sInternalCallbacks")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(QtiRadioAidl.class, "sInternalCallbacks")).clear();
    }
}
