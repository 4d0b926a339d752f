/*
 * Replacement of the generated HIDL client library of vendor.qti.hardware.radio.internal.deviceinfo
 * @1.0, which no registry serves: the responses to the requests of IDeviceInfo,
 * each with the request's serial and an error code. Stub is the local
 * object this process hands to the service.
 */
package vendor.qti.hardware.radio.internal.deviceinfo.V1_0;

import android.os.IHwInterface;
import android.os.RemoteException;

public interface IDeviceInfoResponse extends IHwInterface {
    String kInterfaceName = "vendor.qti.hardware.radio.internal.deviceinfo@1.0::IDeviceInfoResponse";

    void sendFeaturesSupportedResponse(int serial, int error) throws RemoteException;

    void sendDevicePowerInfoResponse(int serial, int error) throws RemoteException;

    void sendDeviceInteractiveInfoResponse(int serial, int error) throws RemoteException;

    abstract class Stub extends LocalHwBinder implements IDeviceInfoResponse {
        public Stub() {
            super(kInterfaceName);
        }
    }
}
