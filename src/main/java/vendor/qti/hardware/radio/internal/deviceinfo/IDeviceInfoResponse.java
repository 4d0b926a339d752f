/*
 * Declares the response callback, with two ints per reply, for the three IDeviceInfo send
 * requests, plus version and hash queries.
 */
package vendor.qti.hardware.radio.internal.deviceinfo;

import android.os.IInterface;

public interface IDeviceInfoResponse extends IInterface {
    public static final String DESCRIPTOR = "vendor$qti$hardware$radio$internal$deviceinfo$IDeviceInfoResponse".replace('$', '.');

    String getInterfaceHash();

    int getInterfaceVersion();

    void sendDeviceInteractiveInfoResponse(int i, int i2);

    void sendDevicePowerInfoResponse(int i, int i2);

    void sendFeaturesSupportedResponse(int i, int i2);
}
