/*
 * Stand-in for the modem radio of one subscription's slot, which these machines lack: the
 * TelephonyManager that createForSubscriptionId hands out for the subscription, answering
 * getRadioPowerState from the state the run gives it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SlotRadio extends TelephonyManager {
    public volatile int radioPowerState;

    private SlotRadio(Context context, int subId, int state) {
        super(context, subId);
        radioPowerState = state;
    }

    public static SlotRadio register(Context context, int subId, int state) {
        SlotRadio radio = new SlotRadio(context, subId, state);
        shadowOf(context.getSystemService(TelephonyManager.class))
                .setTelephonyManagerForSubscriptionId(subId, radio);
        return radio;
    }

    @Override
    public int getRadioPowerState() {
        return radioPowerState;
    }
}
