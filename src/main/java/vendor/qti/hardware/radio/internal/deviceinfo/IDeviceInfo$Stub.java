/*
 * Turns a binder into an IDeviceInfo: null gives null, a same-process object registered under the
 * descriptor is returned directly, and any other binder is wrapped in a proxy.
 */
package vendor.qti.hardware.radio.internal.deviceinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IDeviceInfo$Stub extends Binder implements IDeviceInfo {
    public static IDeviceInfo asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(IDeviceInfo.DESCRIPTOR);
        if (iin != null && (iin instanceof IDeviceInfo)) {
            return (IDeviceInfo) iin;
        }
        return new IDeviceInfo$Stub$Proxy(obj);
    }
}
