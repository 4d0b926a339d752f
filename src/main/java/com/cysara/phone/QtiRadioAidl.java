/*
 * Client of the per-slot radio HAL, IQtiRadio/slot1 ... slotN over AIDL. It connects one service
 * per active modem and sets an indication object on each, which knows its slot. Each slot's
 * traffic protection status, first as getTrafficProtectionStatus reports it on connection and then
 * as the indication reports its changes, goes to the internal callbacks registered through
 * registerInternalCallback, with the slot id.
 */
package com.cysara.phone;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vendor.qti.hardware.radio.qtiradio.IQtiRadio;
import vendor.qti.hardware.radio.qtiradio.IQtiRadioIndication;

public class QtiRadioAidl {
    private static final String TAG = "QtiRadioAidl";

    /**
     * Listener of the slots' traffic protection status; it does nothing until a subclass
     * overrides it.
     */
    public static class IQtiRadioInternalCallback {
        public void onTrafficProtectionStatusChanged(int slotId, boolean protectionStatus) {
        }
    }

    private static final List<IQtiRadioInternalCallback> sInternalCallbacks =
            new CopyOnWriteArrayList<>();

    public static void registerInternalCallback(IQtiRadioInternalCallback callback) {
        sInternalCallbacks.add(callback);
    }

    public static void unRegisterInternalCallback(IQtiRadioInternalCallback callback) {
        sInternalCallbacks.remove(callback);
    }

    private static void notifyTrafficProtectionStatus(int slotId, boolean protectionStatus) {
        for (IQtiRadioInternalCallback callback : sInternalCallbacks) {
            callback.onTrafficProtectionStatusChanged(slotId, protectionStatus);
        }
    }

    // HAL of each slot connected so far, by slot id; null where the slot's service is missing
    private final List<IQtiRadio> mQtiRadio = new ArrayList<>();

    public QtiRadioAidl(int numPhones) {
        onMultiSimConfigChanged(numPhones);
    }

    /**
     * Connects the slots that a larger modem count adds; slots already connected stay as they are.
     */
    public synchronized void onMultiSimConfigChanged(int numPhones) {
        for (int slotId = mQtiRadio.size(); slotId < numPhones; slotId++) {
            mQtiRadio.add(connect(slotId));
        }
    }

    private static IQtiRadio connect(int slotId) {
        String name = IQtiRadio.DESCRIPTOR + "/slot" + (slotId + 1);
        if (!ServiceManager.isDeclared(name)) {
            Log.e(TAG, "connect: " + name + " is not declared");
            return null;
        }
        IBinder binder = ServiceManager.waitForDeclaredService(name);
        IQtiRadio radio = IQtiRadio.Stub.asInterface(binder);
        if (radio == null) {
            Log.e(TAG, "connect: " + name + " is not running");
            return null;
        }
        try {
            // Nothing of IQtiRadioResponse is consumed, so no response object is set
            radio.setCallbacks(null, new IndicationImpl(slotId));
            boolean protectionStatus = radio.getTrafficProtectionStatus();
            Log.d(TAG, "connect: " + name + " traffic protection = " + protectionStatus);
            notifyTrafficProtectionStatus(slotId, protectionStatus);
        } catch (Exception e) {
            Log.e(TAG, "connect: " + name + " exception", e);
        }
        return radio;
    }

    private static class IndicationImpl extends IQtiRadioIndication.Stub {
        private final int mSlotId;

        IndicationImpl(int slotId) {
            mSlotId = slotId;
        }

        @Override
        public void onTrafficProtectionStatusChanged(boolean isProtected) {
            Log.d(TAG, "onTrafficProtectionStatusChanged: slot = " + mSlotId + " " + isProtected);
            notifyTrafficProtectionStatus(mSlotId, isProtected);
        }
    }
}
