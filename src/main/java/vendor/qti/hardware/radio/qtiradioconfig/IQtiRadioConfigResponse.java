/*
 * Responses the radio configuration service sends to the IQtiRadioConfig requests whose result
 * this client consumes, each with the request's serial and an error code (0 for none).
 * IQtiRadioConfigResponse$Stub maps transaction codes 1 to 5 onto these methods.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.IInterface;

public interface IQtiRadioConfigResponse extends IInterface {
    public static final String DESCRIPTOR = IQtiRadioConfigResponse.class.getName().replace('$', '.');
    int VERSION = 1;
    String HASH = "notfrozen";

    String getInterfaceHash();

    int getInterfaceVersion();

    void getSecureModeStatusResponse(int serial, int errorCode, boolean enabled);

    void getCiwlanCapabilityResponse(int serial, int errorCode, int capability);

    void getDualDataCapabilityResponse(int serial, int errorCode, boolean isCapable);

    void getSimTypeInfoResponse(int serial, int errorCode, int[] simTypeInfo);

    void getAuxiliaryRadioIconInfoResponse(int serial, int errorCode, AuxiliaryRadioIconInfo info);
}
