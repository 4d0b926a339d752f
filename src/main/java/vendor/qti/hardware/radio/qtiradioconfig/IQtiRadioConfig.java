/*
 * Requests a client can send to the radio configuration service, keyed mostly by SIM slot. Only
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

    void getAuxiliaryRadioIconInfo(int slot);

    void getCiwlanCapability(int slotId);

    void getDdsSwitchCapability(int slotId);

    void getDualDataCapability(int slotId);

    void getSecureModeStatus(int slotId);

    void getSimTypeInfo(int slotId);

    boolean isFeatureSupported(int entitlement);

    void sendUserPreferenceForDataDuringVoiceCall(int slotId, boolean[] settings);

    void setCallbacks(IQtiRadioConfigResponse responseCb, IQtiRadioConfigIndication indicationCb);

    void setDataPriorityPreference(int slotId, int preference);

    void setDualDataUserPreference(int slotId, boolean isEnabled);

    void setMsimPreference(int slotId, int preference);

    void setSimType(int slotId, int[] simInfo);

    void setTurboDsdaPreference(int slotId, int preference);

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
