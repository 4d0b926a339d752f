/*
 * Replacement of the generated HIDL client library of vendor.qti.hardware.radio.internal.deviceinfo
 * @1.0, which no registry serves: the indications through which the service
 * switches power info and interactive state reporting. Stub is the local
 * object this process hands to the service.
 */
package vendor.qti.hardware.radio.internal.deviceinfo.V1_0;

import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IDeviceInfoIndication extends IHwInterface {
    String kInterfaceName = "vendor.qti.hardware.radio.internal.deviceinfo@1.0::IDeviceInfoIndication";

    void onPowerInfoReportingChanged(boolean enabled, ArrayList<Integer> thresholds)
            throws RemoteException;

    void onDeviceInfoReportingChanged(boolean enabled) throws RemoteException;

    abstract class Stub extends LocalHwBinder implements IDeviceInfoIndication {
        public Stub() {
            super(kInterfaceName);
        }
    }
}
