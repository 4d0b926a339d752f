/*
 * Replacement of the generated HIDL client library of vendor.qti.hardware.radio.am@1.0, which no
 * registry serves: the RIL audio service, with the members this program calls. getService looks
 * the instance up through the HIDL service manager; this host carries no hwbinder transactions, so
 * only a service living in this process, found as its binder's local interface, is reachable.
 */
package vendor.qti.hardware.radio.am.V1_0;

import android.os.HwBinder;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

public interface IQcRilAudio extends IHwInterface {
    String kInterfaceName = "vendor.qti.hardware.radio.am@1.0::IQcRilAudio";

    static IQcRilAudio getService(String serviceName) throws RemoteException {
        IHwBinder binder = HwBinder.getService(kInterfaceName, serviceName);
        IHwInterface service = binder == null ? null : binder.queryLocalInterface(kInterfaceName);
        return service instanceof IQcRilAudio ? (IQcRilAudio) service : null;
    }

    void setCallback(IQcRilAudioCallback callback) throws RemoteException;
}
