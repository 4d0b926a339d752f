/*
 * Declares a HIDL callback taking parameter strings: one returns a string, one an int.
 */
package vendor.qti.hardware.radio.am.V1_0;

import android.hidl.base.V1_0.IBase;
import android.os.IHwBinder;

public interface IQcRilAudioCallback extends IBase {
    @Override
    IHwBinder asBinder();

    String getParameters(String str);

    int setParameters(String str);
}
