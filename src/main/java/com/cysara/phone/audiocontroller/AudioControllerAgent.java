/*
 * Keeps one process-wide agent that builds one audio callback per active modem on a handler thread
 * and hands the whole list to an AudioController. init posts MSG_CREATE_CALLBACKS, so
 * createAudioServerCallbacks runs on the given looper. That method registers
 * MultiSimConfigReceiver, whose broadcasts return through the same handler and grow or shrink the
 * list. After every change the full list is passed to updateAudioCallbacks again, and cleanUp
 * passes null instead. The list is copy-on-write, so iterating it while it changes never throws
 * ConcurrentModificationException.
 */
package com.cysara.phone.audiocontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
* This class is used to manage audio apis.
*
* AudioControllerAgent creates one audio HAL callback per active modem and
* hands them to the AudioController.
*/
public class AudioControllerAgent {

  private static final String LOG_TAG = "AudioControllerAgent";

  static private AudioControllerAgent mAudioControllerAgent = null;
  AudioAgentHandler mAudioAgentHandler;
  private Context mContext;
  /**
   * Index i holds the callback made for modem slot i+1, and the list's size counts the modems
   * already served; cleanUp reads its elements as IAudioControllerCallback.
   */
  private List<IAudioControllerCallback> mAudioHals;
  private AudioController mAudioController;

  /**
   * Gets the agent so broadcasts can be posted to mAudioAgentHandler; it is registered only once
   * the callbacks have first been built.
   */
  private final BroadcastReceiver mBroadcastReceiver = new MultiSimConfigReceiver(this);

  private AudioControllerAgent(Context context) {
    mAudioHals = new CopyOnWriteArrayList<>();
    mAudioController = null;
    log("AudioControllerAgent started");
    mContext = context.getApplicationContext();
  }

  /**
   * Get class instance.
   *
   * @param context
   * @return AudioControllerAgent.
   *
   */
  static public synchronized AudioControllerAgent getInstance(Context context) {
    // Only the first caller's context is used, and later contexts are ignored.
    if (mAudioControllerAgent == null) {
      mAudioControllerAgent = new AudioControllerAgent(context);
    }
    return mAudioControllerAgent;
  }

  /**
   * Initializes the agent on the given looper.
   *
   */
  public void init(Looper looper) {
    log("AudioControllerAgent init");
    // The handler is created before the message is posted, and the message is handled on the
    // looper's thread rather than the caller's.
    mAudioAgentHandler = new AudioAgentHandler(this, looper);
    Message msg = mAudioAgentHandler.obtainMessage(AudioAgentHandler.MSG_CREATE_CALLBACKS);
    msg.sendToTarget();
  }

  /**
   * cleanup
   */
  public void cleanUp() {
    Log.e(LOG_TAG, "cleanUp");
    try {
      // Android throws IllegalArgumentException when the receiver was never registered, for
      // example after an early return in createAudioServerCallbacks; it is logged so the rest of
      // cleanup still runs.
      try {
        mContext.unregisterReceiver(mBroadcastReceiver);
      } catch (IllegalArgumentException e) {
        Log.d(LOG_TAG, "BroadcastReceiver not registered: "+e.getMessage());
      }
      if (mAudioAgentHandler != null) {
        mAudioAgentHandler = null;
      }
      if (mAudioController != null) {
        // The controller drops its callbacks before they are disposed below.
        mAudioController.updateAudioCallbacks(null);
        mAudioController = null;
      }

      for (IAudioControllerCallback recipient : mAudioHals) {
        if (recipient != null) {
         // Each dispose has its own try, so one failing callback doesn't stop the rest.
         try {
          recipient.onDispose();
         } catch (Exception ex) {
          Log.e(LOG_TAG, "Exception disposing callback: " + ex);
         }
        }
      }
      mAudioHals.clear();
    } catch (Exception ex) {
      Log.e(LOG_TAG, "cleanUp exception", ex);
    }
  }

  final void createAudioServerCallbacks() {
    UserManager userManager = mContext.getSystemService(UserManager.class);
    if (userManager == null) {
      Log.e(LOG_TAG, "UserManager is null.");
      return;
    }
    // Non-system users return before any callback is made or the receiver is registered.
    if (!userManager.isSystemUser()) {
      Log.i(LOG_TAG, "Not a System user");
      return;
    }
    TelephonyManager tm = (TelephonyManager) mContext.
        getSystemService(Context.TELEPHONY_SERVICE);
    try {
      mAudioController = new AudioController(mContext);
    } catch (Exception e) {
      Log.e(LOG_TAG, "Exception: " + e);
    }
    // The field is still null if the constructor threw.
    if (mAudioController == null) {
      Log.e(LOG_TAG, "AudioController is null, cannot continue");
      return;
    }
    // Slots are numbered from 1: with 2 active modems modemLimit is 3, and callbacks are made for
    // slots 1 and 2.
    int modemLimit = tm.getActiveModemCount() + 1;
    for(int i = 1; i < modemLimit; i++) {
      mAudioHals.add(QcRilAudioHalFactory.newQcRilAudioHal(mContext, i, mAudioController));
    }
    // hand the callbacks to the audio controller.
    mAudioController.updateAudioCallbacks(mAudioHals);

    // listen for multi-SIM config changes
    mContext.registerReceiver(mBroadcastReceiver,
        new IntentFilter(TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED),
        Context.RECEIVER_EXPORTED);
  }

  /**
   * The TelephonyManager count wins over the broadcast value. With 1 created and 2 active, slot 2
   * is added; with 2 created and 1 active, index 1 is removed. Nothing happens if the counts match
   * or there is no controller.
   */
  final void handleOnMultiSimConfigChanged(int numOfActiveModems) {
    TelephonyManager tm = (TelephonyManager) mContext.
        getSystemService(Context.TELEPHONY_SERVICE);
    if (tm == null) {
      Log.e(LOG_TAG, "TelephonyManager is null.");
      return;
    }
    int activeModemCount = tm.getActiveModemCount();
    if (numOfActiveModems != activeModemCount) {
      Log.w(LOG_TAG, "Modem count " + numOfActiveModems
          + " differs from active modem count " + activeModemCount);
      numOfActiveModems = activeModemCount;
    }
    int numOfCreatedModems = mAudioHals.size();

    if (numOfCreatedModems != numOfActiveModems && mAudioController != null) {
      if (numOfActiveModems > numOfCreatedModems) {
        switchToMultiSim(numOfCreatedModems, numOfActiveModems);
      } else {
        switchToSingleSim(numOfCreatedModems, numOfActiveModems);
      }
    }
  }

  private void switchToMultiSim(int numOfCreatedModems, int numOfActiveModems) {
    // Numbering continues after existing callbacks: going from 1 to 3 adds slots 2 and 3.
    for (int i = numOfCreatedModems + 1; i <= numOfActiveModems; i++) {
      mAudioHals.add(QcRilAudioHalFactory.newQcRilAudioHal(mContext, i, mAudioController));
    }
    mAudioController.updateAudioCallbacks(mAudioHals);
  }

  private void switchToSingleSim(int numOfCreatedModems, int numOfActiveModems) {
    // Removes from the end so lower indices stay valid: going from 3 to 1 removes index 2, then
    // index 1, leaving slot 1.
    for (int i = numOfCreatedModems - 1; i >= numOfActiveModems; i--) {
      mAudioHals.remove(i).onDispose();
    }
    mAudioController.updateAudioCallbacks(mAudioHals);
  }

  final void log(String s) {
    Log.d(LOG_TAG, s);
  }

  /**
   * Handles both messages one at a time on init's looper, so callback creation and modem-count
   * changes never overlap.
   */
  public static class AudioAgentHandler extends Handler {
    static final int MSG_CREATE_CALLBACKS            = 1;
    static final int MSG_MULTISIM_CONFIG_CHANGED     = 2;

    final AudioControllerAgent controllerAgent;

    AudioAgentHandler(AudioControllerAgent controllerAgent, Looper looper) {
      super(looper);
      this.controllerAgent = controllerAgent;
    }

    @Override
    public void handleMessage(Message msg) {
      controllerAgent.log("handleMessage what = " + msg.what);
      switch (msg.what) {
        case MSG_CREATE_CALLBACKS:
          controllerAgent.createAudioServerCallbacks();
          break;

        case MSG_MULTISIM_CONFIG_CHANGED:
          // arg1 carries the modem count taken from the broadcast extra.
          controllerAgent.handleOnMultiSimConfigChanged(msg.arg1);
          break;

        default:
          controllerAgent.log("invalid message " + msg.what);
      }
    }
  }

}
