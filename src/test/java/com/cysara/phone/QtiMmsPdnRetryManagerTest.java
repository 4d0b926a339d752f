/*
 * Checks when QtiMmsPdnRetryManager broadcasts a registered PendingIntent as an immediate MMS PDN
 * retry, on a two-slot device where subscription 10 sits in slot 0 and subscription 20 in slot 1.
 * Every PendingIntent built here targets one action, and a receiver added in setUp turns each
 * broadcast it gets into a line such as "a slot=0 retry=true", so the assertions compare the
 * ordered list mSent. Default-data changes are driven through the TelephonyCallback the manager
 * registered, and traffic-protection changes through a QtiRadioHal per slot plus a QtiRadioAidl
 * built for that many slots. Broadcasts and callbacks are only checked after the main looper has
 * been idled.
 */
package com.cysara.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.QtiRadioHal;

@RunWith(RobolectricTestRunner.class)
public class QtiMmsPdnRetryManagerTest {
    private static final String ACTION = "test.MMS_RETRY";
    private static final int SUB_SLOT0 = 10;
    private static final int SUB_SLOT1 = 20;

    private Application mContext;
    private TelephonyManager mTelephonyManager;
    private QtiMmsPdnRetryManager mManager;
    /**
     * Holds one entry per received broadcast, in arrival order; JUnit makes a new test instance
     * per test, so each test starts with an empty list.
     */
    private final List<String> mSent = new ArrayList<>();

    @Before
    public void setUp() {
        // Must run before the manager is built, so singletons and static callback lists left by an
        // earlier test in the shared process can't reach this one.
        ProcessState.reset();
        mContext = RuntimeEnvironment.getApplication();
        mTelephonyManager = mContext.getSystemService(TelephonyManager.class);
        shadowOf(mTelephonyManager).setActiveModemCount(2);
        shadowOf(mContext.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(SUB_SLOT0).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(SUB_SLOT1).setSimSlotIndex(1).buildSubscriptionInfo());
        // Slot 0 starts as default data, so slot 1 registrations have to wait for a switch.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(SUB_SLOT0);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Entry is the id extra, then slot_id (-1 if absent), then the error extra if
                // present, else start_retry (false if absent), e.g. "c slot=1
                // error=DDS_NOT_INITIALIZED".
                mSent.add(intent.getStringExtra("id") + " slot=" + intent.getIntExtra("slot_id", -1)
                        + (intent.hasExtra("error") ? " error=" + intent.getStringExtra("error")
                                : " retry=" + intent.getBooleanExtra("start_retry", false)));
            }
        }, new IntentFilter(ACTION), Context.RECEIVER_EXPORTED);
        mManager = new QtiMmsPdnRetryManager(mContext);
    }

    @After
    public void tearDown() {
        // Releases what the manager registered, and idling runs anything it posts while doing so.
        mManager.cleanUp();
        idle();
    }

    private PendingIntent intent(String id) {
        // PendingIntent matching ignores extras, so the request code taken from the id's hash is
        // what keeps "g" and "h" separate intents rather than one shared one.
        return PendingIntent.getBroadcast(mContext, id.hashCode(),
                new Intent(ACTION).putExtra("id", id), PendingIntent.FLAG_MUTABLE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The subscription manager is updated before the callback fires, so a lookup of the default
     * data subscription during the callback agrees with the id passed in; the cast expects the
     * last registered TelephonyCallback to be a DdsChangeCallback.
     */
    private void changeDefaultData(int subId) {
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(subId);
        ((DdsChangeCallback) shadowOf(mTelephonyManager).getLastTelephonyCallback())
                .onActiveDataSubscriptionIdChanged(subId);
        idle();
    }

    @Test
    public void registrationOnDefaultDataSlotIsSentAtOnce() {
        // Slot 0 is default data, so the intent is sent right away and not kept in
        // mRegisteredIntents.
        mManager.registerForMmsPdnImmediateRetry(0, intent("a"));
        idle();
        assertEquals(List.of("a slot=0 retry=true"), mSent);
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(mManager, "mRegisteredIntents")).isEmpty());
    }

    @Test
    public void registrationOnOtherSlotIsSentOnceWhenItBecomesDefaultData() {
        PendingIntent b = intent("b");
        mManager.registerForMmsPdnImmediateRetry(1, b);
        // The same PendingIntent registered twice still gives one broadcast, and after switching
        // to slot 1, away and back, it is not sent again: a stored intent is used up by its first
        // send.
        mManager.registerForMmsPdnImmediateRetry(1, b);
        idle();
        assertEquals(List.of(), mSent);

        changeDefaultData(SUB_SLOT1);
        changeDefaultData(SUB_SLOT0);
        changeDefaultData(SUB_SLOT1);
        assertEquals(List.of("b slot=1 retry=true"), mSent);
    }

    @Test
    public void registrationWithoutDefaultDataIsRefused() {
        // With no valid default data subscription the registration is answered with
        // DDS_NOT_INITIALIZED, and the later switch to slot 1 sends no retry, so a refused intent
        // is not stored.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(SubscriptionManager.INVALID_SUBSCRIPTION_ID);
        mManager.registerForMmsPdnImmediateRetry(1, intent("c"));
        idle();
        changeDefaultData(SUB_SLOT1);
        assertEquals(List.of("c slot=1 error=DDS_NOT_INITIALIZED"), mSent);
    }

    @Test
    public void unregisteredIntentIsNotSent() {
        PendingIntent d = intent("d");
        mManager.registerForMmsPdnImmediateRetry(1, d);
        // Unregistering before any switch removes the stored intent, so the switch finds nothing
        // to send.
        mManager.unregisterForMmsPdnImmediateRetry(1, d);
        idle();
        changeDefaultData(SUB_SLOT1);
        assertEquals(List.of(), mSent);
    }

    @Test
    public void defaultDataSlotLeavingTrafficProtectionSendsOtherSlots() {
        QtiRadioHal slot0 = QtiRadioHal.register(0);
        QtiRadioHal slot1 = QtiRadioHal.register(1);
        // Set as a field before QtiRadioAidl exists; the assertions below expect the manager to
        // treat slot 0 as protected from the start, without any change report.
        slot0.trafficProtected = true;
        new QtiRadioAidl(2);
        mManager.registerForMmsPdnImmediateRetry(1, intent("e"));
        idle();
        // While default-data slot 0 is protected, MMS on slot 1 counts as restricted; slot 0
        // itself counts as unrestricted.
        assertFalse(mManager.isMmsUnrestrictedByTrafficProtection(1));
        assertTrue(mManager.isMmsUnrestrictedByTrafficProtection(0));

        // Protection changes on slot 1, which isn't default data, send nothing.
        slot1.setTrafficProtection(true);
        slot1.setTrafficProtection(false);
        idle();
        assertEquals(List.of(), mSent);
        // Slot 0 leaving protection releases the intent stored for slot 1 and lifts its
        // restriction.
        slot0.setTrafficProtection(false);
        idle();
        assertEquals(List.of("e slot=1 retry=true"), mSent);
        assertTrue(mManager.isMmsUnrestrictedByTrafficProtection(1));

        // Calling updateTrafficProtectionStatus directly restores the restriction without a HAL
        // report.
        mManager.updateTrafficProtectionStatus(0, true);
        idle();
        assertFalse(mManager.isMmsUnrestrictedByTrafficProtection(1));
    }

    @Test
    public void firstUnprotectedReportSendsNothing() {
        QtiRadioHal slot0 = QtiRadioHal.register(0);
        new QtiRadioAidl(1);
        mManager.registerForMmsPdnImmediateRetry(1, intent("f"));
        // Slot 0 was never reported protected, so this unprotected report isn't a leaving
        // transition and sends nothing.
        slot0.setTrafficProtection(false);
        idle();
        assertEquals(List.of(), mSent);
    }

    @Test
    public void canceledStoredIntentIsDropped() {
        PendingIntent g = intent("g");
        mManager.registerForMmsPdnImmediateRetry(1, g);
        mManager.registerForMmsPdnImmediateRetry(1, intent("h"));
        idle();
        // g is canceled before the switch; only h is sent, and the map ends empty, so a canceled
        // stored intent is dropped rather than left behind.
        g.cancel();
        changeDefaultData(SUB_SLOT1);
        assertEquals(List.of("h slot=1 retry=true"), mSent);
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(mManager, "mRegisteredIntents")).isEmpty());
    }

    @Test
    public void cleanUpReleasesCallbacksAndCancelsStoredIntents() {
        QtiRadioHal slot0 = QtiRadioHal.register(0);
        new QtiRadioAidl(1);
        PendingIntent i = intent("i");
        mManager.registerForMmsPdnImmediateRetry(1, i);
        idle();

        // After cleanUp the stored intent is canceled, no TelephonyCallback stays registered, and
        // a later protection report no longer restricts slot 1.
        mManager.cleanUp();
        idle();
        assertTrue(shadowOf(i).isCanceled());
        assertTrue(((List<?>) ReflectionHelpers.getField(shadowOf(mTelephonyManager),
                "telephonyCallbackRegistrations")).isEmpty());
        slot0.setTrafficProtection(true);
        idle();
        assertTrue(mManager.isMmsUnrestrictedByTrafficProtection(1));
    }
}
