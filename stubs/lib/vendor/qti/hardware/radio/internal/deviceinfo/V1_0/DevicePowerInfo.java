/*
 * Replacement of the generated HIDL client library of vendor.qti.hardware.radio.internal.deviceinfo
 * @1.0, which no registry serves: the power info record sent to the device info service.
 */
package vendor.qti.hardware.radio.internal.deviceinfo.V1_0;

public final class DevicePowerInfo {
    public int totalBatteryCapacity;
    public boolean powerSaveMode;
    public int chargingMode;
    public byte batteryLevel;
    public byte batteryLevelIndex;
}
