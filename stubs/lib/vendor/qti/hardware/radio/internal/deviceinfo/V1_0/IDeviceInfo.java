/*
 * Replacement of the generated HIDL client library of vendor.qti.hardware.radio.internal.deviceinfo
 * @1.0, which no registry serves: the device info service, with the members this program calls.
 * getService looks the instance up through the HIDL service manager; this host carries no hwbinder
 * transactions, so only a service living in this process, found as its binder's local interface,
 * is reachable.
 */
package vendor.qti.hardware.radio.internal.deviceinfo.V1_0;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

public interface IDeviceInfo extends IHwInterface {
    String kInterfaceName = "vendor.qti.hardware.radio.internal.deviceinfo@1.0::IDeviceInfo";

    static IDeviceInfo getService(String serviceName) throws RemoteException {
        IHwBinder binder = HwBinder.getService(kInterfaceName, serviceName);
        IHwInterface service = binder == null ? null : binder.queryLocalInterface(kInterfaceName);
        return service instanceof IDeviceInfo ? (IDeviceInfo) service : null;
    }

    void setCallbacks(IDeviceInfoResponse response, IDeviceInfoIndication indication)
            throws RemoteException;

    void sendFeaturesSupported(int serial, boolean isPowerInfoSupported,
            boolean isInteractiveStateSupported) throws RemoteException;

    void sendDevicePowerInfo(int serial, DevicePowerInfo powerInfo) throws RemoteException;

    void sendDeviceInteractiveInfo(int serial, int deviceState) throws RemoteException;

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

    boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) throws RemoteException;
}
