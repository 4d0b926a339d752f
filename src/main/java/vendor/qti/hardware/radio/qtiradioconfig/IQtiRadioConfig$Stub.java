/*
 * Turns an IBinder into an IQtiRadioConfig. A null binder gives null, and an in-process object
 * registered under DESCRIPTOR is returned as is. Any other binder is wrapped in
 * IQtiRadioConfigProxy.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IQtiRadioConfig$Stub extends Binder implements IQtiRadioConfig {
    public static IQtiRadioConfig asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(IQtiRadioConfig.DESCRIPTOR);
        if (iin == null || !(iin instanceof IQtiRadioConfig)) {
            return new IQtiRadioConfigProxy(obj);
        }
        return (IQtiRadioConfig) iin;
    }
}
