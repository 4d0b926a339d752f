/*
 * Declares the device-info AIDL service: callers register response and indication callbacks, then
 * push feature flags, power info and interactive state.
 */
package vendor.qti.hardware.radio.internal.deviceinfo;

import android.os.IInterface;

public interface IDeviceInfo extends IInterface {
    public static final String DESCRIPTOR = "vendor$qti$hardware$radio$internal$deviceinfo$IDeviceInfo".replace('$', '.');

    void sendDeviceInteractiveInfo(int i, int i2);

    void sendDevicePowerInfo(int i, DevicePowerInfo devicePowerInfo);

    void sendFeaturesSupported(int i, boolean z, boolean z2);

    void setCallbacks(IDeviceInfoResponse iDeviceInfoResponse, IDeviceInfoIndication iDeviceInfoIndication);
}
