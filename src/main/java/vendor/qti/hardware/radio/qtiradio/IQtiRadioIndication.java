/*
 * Indications one slot's radio service sends. IQtiRadioIndication$Stub maps transaction code 1
 * onto the one this client consumes: the slot's traffic protection status changing.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.IInterface;

public interface IQtiRadioIndication extends IInterface {
    public static final String DESCRIPTOR = IQtiRadioIndication.class.getName().replace('$', '.');
    int VERSION = 1;
    String HASH = "notfrozen";

    String getInterfaceHash();

    int getInterfaceVersion();

    void onTrafficProtectionStatusChanged(boolean isProtected);
}
