/*
 * Forwards radio power state changes, delivered on the executor's thread, to the client's
 * mRadioStateHdlr as a message whose what field is the state.
 */
package com.cysara.phone.devicestatistics;

import android.telephony.PhoneStateListener;

import java.util.concurrent.Executor;

class RadioStateListener extends PhoneStateListener {
    final DeviceInfoHidlClient hidlClient;

    public RadioStateListener(DeviceInfoHidlClient  hidlClient, Executor executor) {
        super(executor);
        this.hidlClient = hidlClient;
    }

    @Override
    public void onRadioPowerStateChanged(int state) {
        hidlClient.mRadioStateHdlr.obtainMessage(state).sendToTarget();
    }
}
