/*
 * Holds back some "downgrade" NR icon and bearer-allocation updates for the default data slot
 * instead of reporting them at once. A delay starts when a new value other than 1 or 2 arrives
 * while the last stored value is set and is neither 0 nor -1. The new result is stored, and a
 * message is posted to the worker handler for 5 or 10 seconds, depending on the slot's MCC-MNC.
 * When that message is passed back through handleMessageMi, the result is delivered to the
 * overridable onNrIconType or onAnyNrBearerAllocation hooks, unless the pending flag was cleared
 * first by nrIconRemove, bearerAllocRemove or a reset. State is kept per slot in maps keyed by the
 * strings in mSlotString. initDelayNotifyParams must run first, because it supplies the handler
 * and the slot keys used by every other method.
 */
package com.xiaomi.internal.telephony_ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.cysara.extphone.BearerAllocationStatus;
import com.cysara.extphone.NrIconType;
import com.cysara.extphone.Status;
import com.cysara.extphone.Token;

import java.util.ArrayList;
import java.util.HashMap;

public class MiRadioProxy {
    /**
     * Message "what" codes posted to mWorkerThreadHandler with arg1 = slot id and obj = the
     * pending Result; handleMessageMi switches on them.
     */
    private static final int EVENT_ON_BEARER_ALLOCATION_CHANGE_IND_DELAY = 50;
    private static final int EVENT_ON_NR_ICON_TYPE_DELAY = 51;

    private HandlerThread mWorkerThread = null;
    /**
     * Handler that receives the delayed messages; while it is null, handleMessageMi ignores every
     * message, and the delay and remove methods would throw when they reach it.
     */
    private Handler mWorkerThreadHandler = null;
    /**
     * Map keys for slots 0 and 1, filled by initDelayNotifyParams; indexing it with any slotId
     * other than 0 or 1 throws.
     */
    private ArrayList <String> mSlotString = new ArrayList<String>();
    /**
     * For each slot: whether a delayed icon report is pending, when it started (0 = none), and the
     * last stored icon Result; a pending report needs both a true flag and a nonzero time.
     */
    private HashMap<String, Boolean> mDelayingNotifyNrIcon = new HashMap<String, Boolean> ();
    private HashMap<String, Long> mDelayingNotifyNrIconMs = new HashMap<String, Long> ();
    private HashMap<String, Result> mUpdatedNrIconResult = new HashMap<String, Result>();
    /**
     * The same three per-slot records for bearer allocation, used the same way as the icon maps.
     */
    private HashMap<String, Boolean> mDelayingNotifyBearerAlloc = new HashMap<String, Boolean> ();
    private HashMap<String, Long> mDelayingNotifyBearerAllocMs = new HashMap<String, Long> ();
    private HashMap<String, Result> mUpdatedBearerAllocResult = new HashMap<String, Result>();
    private static Context mContext;

    /**
     * Filled from the two int tables below by initDelayNotifyParams so that contains() can be used
     * on boxed values.
     */
    private static ArrayList<Integer> mDelayExceptionMccMncList = new ArrayList<Integer> ();
    private static ArrayList<Integer> mDelayDTAGRoamingMccMncList = new ArrayList<Integer> ();

    /**
     * MCC-MNC values for which no delay is applied at all; they are compared with the value read
     * from the ril.mcc.mnc0/1 property.
     */
    private static final int[] ExceptionMCCMNC = {
        45005, 45006, 45008, 45400, 45416, 45419, 45420, 45429,
        23415, 23591, 21404,
        46000, 46002, 46004, 46007, 46008, 46013, 46001, 46006, 46009, 46003, 46005, 46011, 46012,
        45502, 46601, 46602, 46605, 46610, 46611, 46612, 46689, 46692, 46697, 52505,
        45507, 46059, 20820, 20821, 20888, 21403, 21421, 26001, 20801, 20802, 51566, 46015,
        44007, 44008, 44050, 44051, 44052, 44053, 44054, 44055, 44056, 44070, 44071, 44072, 44073, 44074, 44075, 44076, 44077, 44078, 44079, 44088, 44089, 44170, 44020,
    };

    /**
     * MCC-MNC values that get a 10000 ms delay instead of the default 5000 ms.
     */
    private static final int[] DTAG_ROAMING_MCCMNC = {
        22606, 23102, 23203, 23207, 23213, 23001, 26201, 26206, 21901, 20201,
        21630, 29702, 29401, 20416, 20420, 26002, 22603,
    };

    public MiRadioProxy(Context context){
        mContext = context;
        Log.d("MiRadioProxy", "MiRadioProxy, mContext = " + mContext);
    }

    /**
     * Delivers a delayed result when its message comes due. The stored flag and timestamp are
     * checked again, because a remove or reset may have cleared them after the message was posted;
     * in that case the message is dropped.
     */
    public void handleMessageMi(Message msg) {
        Log.d("MiRadioProxy", "handleMessageMi, msg.what = " + msg.what + ", mWorkerThreadHandler = " + mWorkerThreadHandler);
        if (mWorkerThreadHandler == null) {
            Log.d("MiRadioProxy", "handleMessageMi, mWorkerThreadHandler is null, do nothing");
            return;
        }

        switch (msg.what){
            case EVENT_ON_NR_ICON_TYPE_DELAY:
                Log.d("MiRadioProxy", "EVENT_ON_NR_ICON_TYPE_DELAY");
                int slotId_icon = msg.arg1;
                Result result_icon = (Result) msg.obj;
                // Unboxing the map value would throw if the slot key were missing, so
                // resetDelayNotifyParams must have filled both slots beforehand.
                long timestamp_icon = mDelayingNotifyNrIconMs.get(mSlotString.get(slotId_icon));
                if (!mDelayingNotifyNrIcon.get(mSlotString.get(slotId_icon)) || timestamp_icon == 0L) {
                    /*delay value has been reset, just a stale message*/
                    break;
                }
                // Delivers the same Result object that the delay method stored and posted, then
                // marks the slot idle.
                onNrIconType(slotId_icon, result_icon.mToken, result_icon.mStatus, (NrIconType) result_icon.mData);
                mDelayingNotifyNrIcon.replace(mSlotString.get(slotId_icon), false);
                mDelayingNotifyNrIconMs.replace(mSlotString.get(slotId_icon), 0L);
                mUpdatedNrIconResult.replace(mSlotString.get(slotId_icon), result_icon);
                // removeMessages is not filtered by slot or object, so this also drops any queued
                // icon message for the other slot.
                mWorkerThreadHandler.removeMessages(EVENT_ON_NR_ICON_TYPE_DELAY);
                break;
            case EVENT_ON_BEARER_ALLOCATION_CHANGE_IND_DELAY:
                Log.d("MiRadioProxy", "EVENT_ON_BEARER_ALLOCATION_CHANGE_IND_DELAY");
                int slotId_bearer_alloc = msg.arg1;
                Result result_bearer_alloc = (Result) msg.obj;
                // Same stale-message check as for the icon: a cleared flag or a 0 timestamp means
                // the delay was cancelled.
                long timestamp_bearer_alloc = mDelayingNotifyBearerAllocMs.get(mSlotString.get(slotId_bearer_alloc));
                if (!mDelayingNotifyBearerAlloc.get(mSlotString.get(slotId_bearer_alloc)) || timestamp_bearer_alloc == 0L) {
                    /*delay value has been reset, just a stale message*/
                    break;
                }
                onAnyNrBearerAllocation(slotId_bearer_alloc, result_bearer_alloc.mToken, result_bearer_alloc.mStatus, (BearerAllocationStatus) result_bearer_alloc.mData);
                mDelayingNotifyBearerAlloc.replace(mSlotString.get(slotId_bearer_alloc), false);
                mDelayingNotifyBearerAllocMs.replace(mSlotString.get(slotId_bearer_alloc), 0L);
                mUpdatedBearerAllocResult.replace(mSlotString.get(slotId_bearer_alloc), result_bearer_alloc);
                // Like the icon case, this clears queued bearer messages for both slots.
                mWorkerThreadHandler.removeMessages(EVENT_ON_BEARER_ALLOCATION_CHANGE_IND_DELAY);
                break;
            default:
                break;
        }
    }

    /**
     * Must run once before the delay methods: it stores the handler, creates the two slot keys,
     * loads the MCC-MNC lists, seeds the per-slot maps and listens for airplane-mode changes.
     */
    protected void initDelayNotifyParams(Handler hdl) {
        Log.d("MiRadioProxy", "initDelayNotifyParams, hdl = " + hdl);
        mWorkerThreadHandler = hdl;
        mSlotString.add("slotId0");
        mSlotString.add("slotId1");

        for (int i = 0; i < ExceptionMCCMNC.length; i++) {
            mDelayExceptionMccMncList.add(ExceptionMCCMNC[i]);
        }

        for (int i = 0; i < DTAG_ROAMING_MCCMNC.length; i++) {
            mDelayDTAGRoamingMccMncList.add(DTAG_ROAMING_MCCMNC[i]);
        }

        // Seeds every map entry; the later replace() calls only change keys that already exist,
        // and the get() unboxing needs them present.
        resetDelayNotifyParams();

        // SIM state changes are registered here as well, but the receiver only acts on airplane
        // mode.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SIM_STATE_CHANGED);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Clears both slots to "no pending delay, no previous result". A later delay method then sees
     * mData == null and reports without delay. Queued messages are not removed here, but
     * handleMessageMi drops them when they arrive because the flags are now cleared.
     */
    public void resetDelayNotifyParams() {
        // One shared empty Result is used for all four result entries; only its null mData is
        // checked.
        Result resultNull = new Result(null, null, null);
        Log.d("MiRadioProxy", "resetDelayNotifyParams");
        mDelayingNotifyNrIcon.put(mSlotString.get(0), false);
        mDelayingNotifyNrIcon.put(mSlotString.get(1), false);
        mDelayingNotifyNrIconMs.put(mSlotString.get(0), 0L);
        mDelayingNotifyNrIconMs.put(mSlotString.get(1), 0L);
        mUpdatedNrIconResult.put(mSlotString.get(0), resultNull);
        mUpdatedNrIconResult.put(mSlotString.get(1), resultNull);
        mDelayingNotifyBearerAlloc.put(mSlotString.get(0), false);
        mDelayingNotifyBearerAlloc.put(mSlotString.get(1), false);
        mDelayingNotifyBearerAllocMs.put(mSlotString.get(0), 0L);
        mDelayingNotifyBearerAllocMs.put(mSlotString.get(1), 0L);
        mUpdatedBearerAllocResult.put(mSlotString.get(0), resultNull);
        mUpdatedBearerAllocResult.put(mSlotString.get(1), resultNull);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                // The "state" extra defaults to false, so a missing extra does not trigger a
                // reset.
                boolean airplaneMode = intent.getBooleanExtra("state", false);
                Log.d("MiRadioProxy", "ACTION_AIRPLANE_MODE_CHANGED received, airplaneMode = " + airplaneMode);
                // Only turning airplane mode on clears state; turning it off leaves the maps as
                // they are.
                if (airplaneMode == true){
                    resetDelayNotifyParams();
                }
            }
        }
    };

    /**
     * Cancels a pending icon delay for the slot and stores the given icon as the slot's last
     * result, which the next delayNotifyNrIcon compares against. Slots other than the default data
     * slot are left untouched.
     */
    protected void nrIconRemove(int slotId, Token t, Status status, NrIconType iconType) {
        Result result = new Result(t, status, iconType);
        /* clear any pending delayed update for the default data slot */
        if (slotId == SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId())) {
            mDelayingNotifyNrIcon.replace(mSlotString.get(slotId), false);
            mDelayingNotifyNrIconMs.replace(mSlotString.get(slotId), 0L);
            mDelayingNotifyNrIconMs.replace(mSlotString.get(slotId), 0L);
            mUpdatedNrIconResult.replace(mSlotString.get(slotId), result);
            mWorkerThreadHandler.removeMessages(EVENT_ON_NR_ICON_TYPE_DELAY);
        }
    }

    /**
     * Bearer-allocation twin of nrIconRemove: cancels a pending delay and records bearerStatus as
     * the last result, but only for the default data slot.
     */
    protected void bearerAllocRemove(int slotId, Token t, Status status, BearerAllocationStatus bearerStatus) {
        Result result = new Result(t, status, bearerStatus);
        /* clear any pending delayed update for the default data slot */
        if (slotId == SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId())) {
            mDelayingNotifyBearerAlloc.replace(mSlotString.get(slotId), false);
            mDelayingNotifyBearerAllocMs.replace(mSlotString.get(slotId), 0L);
            mUpdatedBearerAllocResult.replace(mSlotString.get(slotId), result);
            mWorkerThreadHandler.removeMessages(EVENT_ON_BEARER_ALLOCATION_CHANGE_IND_DELAY);
        }
    }

    /**
     * Returns true when this update is held back, either because it was just scheduled or because
     * a delay is already running. Returns false when it should be reported now. The order of
     * checks is slot, MCC-MNC exception list, allocated value, delay in progress, previous value.
     * For example, a previous value of 2 followed by a new value of 0 on an unlisted operator
     * returns true and reports 0 after 5000 ms.
     */
    protected boolean delayNotifyBearerAllocation(int slotId, Token t, Status status, BearerAllocationStatus bearerStatus) {
        Result newResult = new Result(t, status, bearerStatus);
        // Reads the value before any checks, so a null bearerStatus throws here.
        int newBearerAllocVal = ((BearerAllocationStatus) newResult.mData).getBearerAllocationStatus();

        if (isSlotIdValid(slotId)) {
            Log.d("MiRadioProxy", "Invalid Slot");
            return false;
        }

        // Previous stored result for this slot; updated only by the delay path, delivery, the
        // remove method or a reset.
        Result updatedResult = mUpdatedBearerAllocResult.get(mSlotString.get(slotId));
        Log.d("MiRadioProxy", "delayNotifyBearerAllocation, slotId = " + slotId + " newResult = " + newResult + " updatedResult = " + updatedResult);

        /* only delay for the default data slot */
        if (slotId != SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId())) {
            Log.d("MiRadioProxy", "delayNotifyBearerAllocation, nonDDS slot event, no delay report");
            return false;
        }

        String mccmncProp = "ril.mcc.mnc";
        int mccMncIdx = 0;
        // The property suffix is 0 for slot 0 and 1 for every other slot. getInt returns the
        // default 0 when the property is missing or not a number, and 0 appears in neither list.
        mccMncIdx = SystemProperties.getInt((slotId == 0)? mccmncProp + "0" : mccmncProp + "1", 0);

        if (mDelayExceptionMccMncList.contains(mccMncIdx)) {
            Log.d("MiRadioProxy", "delayNotifyBearerAllocation, mcc mnc in exception list, no delay" + mccMncIdx);
            return false;
        }

        /* always report an allocated bearer (1 or 2) right away */
        if (newBearerAllocVal == 1 || newBearerAllocVal == 2) {
            Log.d("MiRadioProxy", "delayNotifyBearerAllocation, newBearerAllocVal = " + newBearerAllocVal + ", no delay report");
            return false;
        }

        // While a delay is running, further non-allocated updates are swallowed; the value
        // reported later is the one stored when the delay started, not this newer one.
        if (mDelayingNotifyBearerAlloc.get(mSlotString.get(slotId)) &&
                mDelayingNotifyBearerAllocMs.get(mSlotString.get(slotId)) != 0L) {
            Log.d("MiRadioProxy", "delayNotifyBearerAllocation, delay is already onging, ignore this bearer_alloc update");
            return true;
        }

        /* no previous bearer_alloc update, no need to delay */
        if (updatedResult.mData == null) {
            // mData is null only after a reset, so the first update after start-up or airplane
            // mode is never delayed.
            Log.d("MiRadioProxy", "delayNotifyBearerAllocation, bearer_alloc not updated ever before, no delay report");
            return false;
        }

        /* only delay if the previous status was neither 0 nor -1 */
        int updatedBearerAllocVal = ((BearerAllocationStatus) updatedResult.mData).getBearerAllocationStatus();
        // Delay only if the previous value was something other than 0 or -1, for example 1 or 2.
        if (updatedBearerAllocVal == 0 || updatedBearerAllocVal == -1) {
            Log.d("MiRadioProxy", "delayNotifyBearerAllocation, updated bearer_status is not bearer_allocated, no delay report");
            return false;
        }

        /* start delayed report of the new status */
        mDelayingNotifyBearerAlloc.replace(mSlotString.get(slotId), true);
        // The nonzero timestamp together with the true flag marks the delay as live for
        // handleMessageMi and for the in-progress check above.
        mDelayingNotifyBearerAllocMs.replace(mSlotString.get(slotId), System.currentTimeMillis());
        mUpdatedBearerAllocResult.replace(mSlotString.get(slotId), newResult);

        // Clears any older bearer message, for either slot, so only this new one remains queued.
        mWorkerThreadHandler.removeMessages(EVENT_ON_BEARER_ALLOCATION_CHANGE_IND_DELAY);

        if (mDelayDTAGRoamingMccMncList.contains(mccMncIdx)) {
            mWorkerThreadHandler.sendMessageDelayed(mWorkerThreadHandler.obtainMessage(
                EVENT_ON_BEARER_ALLOCATION_CHANGE_IND_DELAY, slotId, -1, newResult), 10000);
            Log.d("MiRadioProxy", "delayNotifyBearerAllocation,  updated is bearer_alloc, new is bearer no alloc, delay report for 10000");
        } else {
            mWorkerThreadHandler.sendMessageDelayed(mWorkerThreadHandler.obtainMessage(
                EVENT_ON_BEARER_ALLOCATION_CHANGE_IND_DELAY, slotId, -1, newResult), 5000);
            Log.d("MiRadioProxy", "delayNotifyBearerAllocation,  updated is bearer_alloc, new is bearer no alloc, delay report for 5000");
        }
        // true tells the caller this update is held back, to be delivered later by
        // handleMessageMi.
        return true;
    }

    /**
     * Icon version of delayNotifyBearerAllocation with identical checks and timing. For example, a
     * previous icon of 1 followed by a new icon of 0 on an operator in the second list is held for
     * 10000 ms; a following 0 within that window returns true and is dropped.
     */
    protected boolean delayNotifyNrIcon(int slotId, Token t, Status status, NrIconType iconType) {
        Result newResult = new Result(t, status, iconType);
        // NrIconType.get() supplies the numeric icon value, and a null iconType throws here.
        int newIconVal = ((NrIconType) newResult.mData).get();

        if (isSlotIdValid(slotId)) {
            Log.d("MiRadioProxy", "Invalid Slot");
            return false;
        }

        // Last stored icon for the slot, compared below to decide whether this update counts as a
        // drop from a 5G icon.
        Result updatedResult = mUpdatedNrIconResult.get(mSlotString.get(slotId));
        Log.d("MiRadioProxy", "delayNotifyNrIcon, slotId = " + slotId + " newResult = " + newResult + " updatedResult = " + updatedResult);

        /* only delay for the default data slot */
        if (slotId != SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId())) {
            Log.d("MiRadioProxy", "delayNotifyNrIcon, nonDDS slot event, no delay report");
            return false;
        }

        String mccmncProp = "ril.mcc.mnc";
        int mccMnc = 0;
        // Same property lookup as in the bearer path, where 0 is the fallback when the property is
        // unset.
        mccMnc = SystemProperties.getInt((slotId == 0)? mccmncProp + "0" : mccmncProp + "1", 0);

        if (mDelayExceptionMccMncList.contains(mccMnc)) {
            Log.d("MiRadioProxy", "delayNotifyNrIcon, mcc mnc in exception list, no delay, operator = " + mccMnc);
            return false;
        }

        /* a 5G icon (1 or 2) is always reported right away */
        if (newIconVal == 1 || newIconVal == 2) {
            Log.d("MiRadioProxy", "delayNotifyNrIcon, newIconVal = " + newIconVal + ", no delay report");
            return false;
        }

        /* if previous 5G delay report ongoing , ignore this update */
        if (mDelayingNotifyNrIcon.get(mSlotString.get(slotId)) &&
                mDelayingNotifyNrIconMs.get(mSlotString.get(slotId)) != 0L) {
            // A delay is already running for this slot, so this update is swallowed and the
            // earlier stored one will be delivered.
            Log.d("MiRadioProxy", "delayNotifyNrIcon, delay is already onging, ignore this icon update");
            return true;
        }

        /* get previous updated icon, if it first time happned no need delay */
        if (updatedResult.mData == null) {
            Log.d("MiRadioProxy", "delayNotifyNrIcon, icon not updated ever before, no delay report");
            return false;
        }

        /* get previous updated icon, only delay report if previous icon had 5G icon*/
        int updatedIconVal = ((NrIconType) updatedResult.mData).get();
        // A previous icon of 0 or -1 counts as not a 5G icon, so there is nothing to soften and
        // the update is reported now.
        if (updatedIconVal == 0 || updatedIconVal == -1) {
            Log.d("MiRadioProxy", "delayNotifyNrIcon, updated icon is not 5G icon, no delay report");
            return false;
        }

        /* start delay notify update for 4G icon and previous is 5G icon */
        mDelayingNotifyNrIcon.replace(mSlotString.get(slotId), true);
        // Stores the new icon as the slot's current result before posting, so delivery and later
        // comparisons see it.
        mDelayingNotifyNrIconMs.replace(mSlotString.get(slotId), System.currentTimeMillis());
        mUpdatedNrIconResult.replace(mSlotString.get(slotId), newResult);

        // Drops any queued icon message for either slot before posting the replacement.
        mWorkerThreadHandler.removeMessages(EVENT_ON_NR_ICON_TYPE_DELAY);

        // MCC-MNC values in the second list wait 10000 ms; all others wait 5000 ms.
        if (mDelayDTAGRoamingMccMncList.contains(mccMnc)) {
            mWorkerThreadHandler.sendMessageDelayed(mWorkerThreadHandler.obtainMessage(
                EVENT_ON_NR_ICON_TYPE_DELAY, slotId, -1, newResult), 10000);
            Log.d("MiRadioProxy", "delayNotifyNrIcon,  updated is 5G icon, new is 4G icon, delay report for 10000");
        } else {
            mWorkerThreadHandler.sendMessageDelayed(mWorkerThreadHandler.obtainMessage(
                EVENT_ON_NR_ICON_TYPE_DELAY, slotId, -1, newResult), 5000);
            Log.d("MiRadioProxy", "delayNotifyNrIcon,  updated is 5G icon, new is 4G icon, delay report for 5000");
        }
        return true;
    }

    private boolean isSlotIdValid(int slotId) {
        boolean ret = false;

        //+ check whether slot id is from 0~ MAX_CARD -1

        return ret;
    }

    /**
     * Bundles the token, status and payload of one indication so they can travel in Message.obj
     * and be kept per slot; mData holds either an NrIconType or a BearerAllocationStatus.
     */
    static class Result {
        Token mToken;
        Status mStatus;
        Object mData;

        public Result(Token token, Status status, Object data) {
            mToken = token;
            mStatus = status;
            mData = data;
        }

        /**
         * Used only in log lines so that stored and new results can be compared in the output.
         */
        public String toString() {
            return "Result{"
                    + "mToken=" + mToken
                    + ", mStatus=" + mStatus
                    + ", mData=" + mData
                    + "}";
        }
    }

    /**
     * Empty hook called by handleMessageMi when a delayed icon comes due; subclasses override it
     * to report the icon.
     */
    protected void onNrIconType(int slotId, Token token, Status status, NrIconType icon) {}

    /**
     * Empty hook called by handleMessageMi when a delayed bearer-allocation status comes due.
     */
    protected void onAnyNrBearerAllocation(int slotId, Token token, Status status,
            BearerAllocationStatus bearerStatus) {}
}
