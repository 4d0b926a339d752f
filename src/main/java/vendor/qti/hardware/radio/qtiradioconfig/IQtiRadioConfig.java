/*
 * Requests a client can send to the radio configuration service, each under a serial. Only
 * isFeatureSupported and getInterfaceVersion hand back a value. setCallbacks registers the
 * response and indication objects the service can call back on.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IQtiRadioConfig extends IInterface {
    /**
     * Interface token the proxy writes first in every transaction; any '$' in the class name
     * becomes '.'.
     */
    public static final String DESCRIPTOR = IQtiRadioConfig.class.getName().replace('$', '.');

    int getInterfaceVersion();

    void getAuxiliaryRadioIconInfo(int serial);

    void getCiwlanCapability(int serial);

    void getDdsSwitchCapability(int serial);

    void getDualDataCapability(int serial);

    void getSecureModeStatus(int serial);

    void getSimTypeInfo(int serial);

    boolean isFeatureSupported(int entitlement);

    void sendUserPreferenceForDataDuringVoiceCall(int serial, boolean[] settings);

    void setCallbacks(IQtiRadioConfigResponse responseCb, IQtiRadioConfigIndication indicationCb);

    void setDataPriorityPreference(int serial, int preference);

    void setDualDataUserPreference(int serial, boolean isEnabled);

    void setMsimPreference(int serial, int preference);

    void setSimType(int serial, int[] simInfo);

    void setTurboDsdaPreference(int serial, int preference);

    /*
     * Turns an IBinder into an IQtiRadioConfig. A null binder gives null, and an in-process object
     * registered under DESCRIPTOR is returned as is. Any other binder is wrapped in
     * IQtiRadioConfigProxy.
     */
    public static abstract class Stub extends Binder implements IQtiRadioConfig {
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
}
