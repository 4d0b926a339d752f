/*
 * Declares the indication callback that turns device-info and power-info reporting on or off, the
 * latter with an int array, plus version and hash queries.
 */
package vendor.qti.hardware.radio.internal.deviceinfo;

import android.os.IInterface;

public interface IDeviceInfoIndication extends IInterface {
    public static final String DESCRIPTOR = "vendor$qti$hardware$radio$internal$deviceinfo$IDeviceInfoIndication".replace('$', '.');

    String getInterfaceHash();

    int getInterfaceVersion();

    void onDeviceInfoReportingChanged(boolean z);

    void onPowerInfoReportingChanged(boolean z, int[] iArr);
}
