/*
 * Gives clients an IQtiRadio for any binder: the same-process implementation when there is one,
 * otherwise a proxy.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IQtiRadio$Stub extends Binder implements IQtiRadio {

	public static IQtiRadio asInterface(IBinder iBinder) {
		if (iBinder == null) {
			return null;
		}
		IInterface asInterface = iBinder.queryLocalInterface(IQtiRadio.DESCRIPTOR);
		// A local object found under DESCRIPTOR is returned directly, with no marshalling.
		if (asInterface != null && (asInterface instanceof IQtiRadio)) {
			return (IQtiRadio) asInterface;
		}
		return new IQtiRadioProxy(iBinder);
	}
}
