/*
 * Stand-in for the HIDL deviceinfo HAL service (IDeviceInfo@1.0/deviceinfo), a device service
 * these machines lack. register() adds it to HidlServiceManager, die() takes it away and calls the
 * death recipients linked to it. It keeps what it is sent, answers each send through the
 * registered response object, and lets the run switch reporting through the indication object.
 */
package standin;

import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.DevicePowerInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfoIndication;
import vendor.qti.hardware.radio.internal.deviceinfo.V1_0.IDeviceInfoResponse;

public class DeviceInfoHidlHal implements IDeviceInfo, IHwBinder {
    public final List<String> sent = new ArrayList<>();
    private IDeviceInfoResponse mResponse;
    private IDeviceInfoIndication mIndication;
    private final List<IHwBinder.DeathRecipient> mDeathRecipients = new ArrayList<>();

    public void register() throws RemoteException {
        HidlServiceManager.add(kInterfaceName, "deviceinfo", this);
    }

    public void die() {
        HidlServiceManager.remove(kInterfaceName, "deviceinfo");
        for (IHwBinder.DeathRecipient recipient : new ArrayList<>(mDeathRecipients)) {
            recipient.serviceDied(0);
        }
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

    @Override
    public IHwBinder asBinder() {
        return this;
    }

    @Override
    public IHwInterface queryLocalInterface(String descriptor) {
        return kInterfaceName.equals(descriptor) ? this : null;
    }

    @Override
    public void transact(int code, HwParcel request, HwParcel reply, int flags) {
        throw new UnsupportedOperationException("no hwbinder transactions on this host");
    }

    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return mDeathRecipients.add(recipient);
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        return mDeathRecipients.remove(recipient);
    }
}
