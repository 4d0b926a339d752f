/*
 * Stand-in for one slot's RIL audio HAL service (IQcRilAudio@1.0/slotN), a device service these
 * machines lack, registered as HidlHal says. It holds the callback the phone process sets, through
 * which the run plays the RIL's audio parameter calls.
 */
package standin;

import vendor.qti.hardware.radio.am.V1_0.IQcRilAudio;
import vendor.qti.hardware.radio.am.V1_0.IQcRilAudioCallback;

public class QcRilAudioHidlHal extends HidlHal implements IQcRilAudio {
    public volatile IQcRilAudioCallback callback;

    public QcRilAudioHidlHal(int slotId) {
        super(kInterfaceName, "slot" + slotId);
    }

    @Override
    public void setCallback(IQcRilAudioCallback callback) {
        this.callback = callback;
    }
}
