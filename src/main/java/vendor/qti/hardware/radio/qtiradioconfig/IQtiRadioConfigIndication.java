/*
 * Callbacks the radio configuration service invokes to report state changes.
 * IQtiRadioConfigIndication$Stub maps incoming transaction codes 1 to 9 onto these methods.
 * getInterfaceVersion and getInterfaceHash answer the version and hash queries.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.IInterface;

public interface IQtiRadioConfigIndication extends IInterface {
    public static final String DESCRIPTOR = IQtiRadioConfigIndication.class.getName().replace('$', '.');

    String getInterfaceHash();

    int getInterfaceVersion();

    void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo info);

    void onCiwlanCapabilityChanged(int capability);

    void onDdsSwitchCapabilityChanged(boolean isCapable);

    void onDdsSwitchCriteriaChanged(boolean criteria);

    void onDdsSwitchRecommendation(int recommendedSlotId);

    void onDualDataCapabilityChanged(boolean isCapable);

    void onDualDataRecommendation(DualDataRecommendation recommendation);

    void onQcareLoggingStatusChange(int status);

    void onSecureModeStatusChange(boolean enabled);
}
