/*
 * Stand-in for the device under the service: serves every stand-in HAL a start needs, for two SIM
 * slots: the radio configuration HAL, each slot's radio and RIL audio HAL, and the OEM hook
 * tunnel.
 */
package standin;

import android.app.Application;
import android.os.RemoteException;

public class Device {
    public final QtiRadioConfigHal radioConfig = QtiRadioConfigHal.register();
    public final QtiRadioHal[] radio = {QtiRadioHal.register(0), QtiRadioHal.register(1)};
    public final QcRilAudioHidlHal[] rilAudio = {new QcRilAudioHidlHal(1), new QcRilAudioHidlHal(2)};
    public final OemHookTunnel tunnel;

    public Device(Application application) throws RemoteException {
        for (QcRilAudioHidlHal hal : rilAudio) {
            hal.register();
        }
        tunnel = OemHookTunnel.bind(application);
    }
}
