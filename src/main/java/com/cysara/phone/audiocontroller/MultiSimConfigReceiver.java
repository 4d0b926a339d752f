/*
 * Turns multi-SIM configuration broadcasts into MSG_MULTISIM_CONFIG_CHANGED messages, so the agent
 * handles them on its own handler thread and not on the broadcast thread.
 */
package com.cysara.phone.audiocontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;

class MultiSimConfigReceiver extends BroadcastReceiver {
  final AudioControllerAgent agent;

  MultiSimConfigReceiver(AudioControllerAgent agent) {
    this.agent = agent;
  }

   @Override
   public void onReceive(Context context, Intent intent) {
       final String action = intent.getAction();
       if (action.equals(TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED)) {
           int numOfActiveModems
                = intent.getIntExtra(TelephonyManager.EXTRA_ACTIVE_SIM_SUPPORTED_COUNT, 1);
           Message msg = agent.mAudioAgentHandler.obtainMessage(
               AudioControllerAgent.AudioAgentHandler.MSG_MULTISIM_CONFIG_CHANGED,
               numOfActiveModems, 0);
           msg.sendToTarget();
       }
   }
}
