/*
 * Stand-in for the HIDL deviceinfo HAL service (IDeviceInfo@1.0/deviceinfo), a device service
 * these machines lack, registered and taken away as HidlHal says. It keeps what it is sent,
 * answers each send through the registered response object, and lets the run switch reporting
 * through the indication object.
 */
package standin;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.DevicePowerInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfoIndication;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfoResponse;

public class DeviceInfoHidlHal extends HidlHal implements IDeviceInfo {
    public final List<String> sent = new ArrayList<>();
    private IDeviceInfoResponse mResponse;
    private IDeviceInfoIndication mIndication;

    public DeviceInfoHidlHal() {
        super(kInterfaceName, "deviceinfo");
    }

    public void enablePowerInfo(Integer... thresholds) throws RemoteException {
        mIndication.onPowerInfoReportingChanged(true, new ArrayList<>(Arrays.asList(thresholds)));
    }

    public void enableDeviceInfo() throws RemoteException {
        mIndication.onDeviceInfoReportingChanged(true);
    }

    @Override
    public void setCallbacks(IDeviceInfoResponse response, IDeviceInfoIndication indication) {
        mResponse = response;
        mIndication = indication;
    }

    @Override
    public void sendFeaturesSupported(int serial, boolean isPowerInfoSupported,
            boolean isInteractiveStateSupported) throws RemoteException {
        sent.add("features " + isPowerInfoSupported + " " + isInteractiveStateSupported);
        mResponse.sendFeaturesSupportedResponse(serial, 0);
    }

    @Override
    public void sendDevicePowerInfo(int serial, DevicePowerInfo info) throws RemoteException {
        sent.add(DeviceInfoAidlHal.powerInfo(info.batteryLevel, info.batteryLevelIndex,
                info.chargingMode, info.totalBatteryCapacity, info.powerSaveMode));
        mResponse.sendDevicePowerInfoResponse(serial, 0);
    }

    @Override
    public void sendDeviceInteractiveInfo(int serial, int deviceState) throws RemoteException {
        sent.add("interactive " + deviceState);
        mResponse.sendDeviceInteractiveInfoResponse(serial, 0);
    }
}
