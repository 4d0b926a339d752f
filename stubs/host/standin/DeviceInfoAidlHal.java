/*
 * Stand-in for the AIDL deviceinfo HAL service (IDeviceInfo/deviceinfo), a device service these
 * machines lack. register() serves it through Robolectric's ShadowServiceManager. It keeps what it
 * is sent, answers each send through the registered response object, and lets the run switch
 * reporting through the indication object.
 */
package standin;

import android.os.Binder;
import android.os.IBinder;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

import vendor.qti.hardware.radio.internal.deviceinfo.DevicePowerInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfoIndication;
import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfoResponse;

public class DeviceInfoAidlHal extends Binder implements IDeviceInfo {
    public static final String NAME = IDeviceInfo.DESCRIPTOR + "/deviceinfo";

    public final List<String> sent = new ArrayList<>();
    private IDeviceInfoResponse mResponse;
    private IDeviceInfoIndication mIndication;

    public static DeviceInfoAidlHal register() {
        DeviceInfoAidlHal hal = new DeviceInfoAidlHal();
        ShadowServiceManager.addBinderService(NAME, IDeviceInfo.class, hal);
        ShadowServiceManager.setServiceDeclaredOrNot(NAME, true);
        return hal;
    }

    static String powerInfo(int level, int index, long chargingMode, int capacity,
            boolean powerSave) {
        return "power level=" + level + " index=" + index + " charging=" + chargingMode
                + " capacity=" + capacity + " powerSave=" + powerSave;
    }

    public void enablePowerInfo(int... thresholds) {
        mIndication.onPowerInfoReportingChanged(true, thresholds);
    }

    public void enableDeviceInfo() {
        mIndication.onDeviceInfoReportingChanged(true);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void setCallbacks(IDeviceInfoResponse response, IDeviceInfoIndication indication) {
        mResponse = response;
        mIndication = indication;
    }

    @Override
    public void sendFeaturesSupported(int serial, boolean isPowerInfoSupported,
            boolean isInteractiveStateSupported) {
        // Each send is only recorded as text in sent and answered at once, with error 0 whatever
        // its arguments, so a run never sees a failing answer here.
        sent.add("features " + isPowerInfoSupported + " " + isInteractiveStateSupported);
        mResponse.sendFeaturesSupportedResponse(serial, 0);
    }

    @Override
    public void sendDevicePowerInfo(int serial, DevicePowerInfo info) {
        sent.add(powerInfo(info.batteryLevel, info.batteryLevelIndex, info.chargingMode,
                info.totalBatteryCapacity, info.powerSaveMode));
        mResponse.sendDevicePowerInfoResponse(serial, 0);
    }

    @Override
    public void sendDeviceInteractiveInfo(int serial, int deviceState) {
        sent.add("interactive " + deviceState);
        mResponse.sendDeviceInteractiveInfoResponse(serial, 0);
    }
}
