/*
 * Runs PowerUpOptimizationService under Robolectric on a two-slot phone and checks what it sends
 * through the OEM hook tunnel and when it stops itself. Subscription 10 sits on slot 0 and
 * subscription 20 on slot 1, and both radios start out reported on. The helpers start the service
 * and deliver radio-power, SIM-state and IMS-ready events. After each one they idle the main
 * looper, so the service's receivers and posted work have run before a test reads
 * mTunnel.atelReady. Each entry there ends in the slot index it was sent for. A slot is held back
 * by a loaded SIM, IMS or an unavailable radio until that condition clears.
 */
package com.cysara.phone.powerupoptimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.ims.feature.ImsFeature;

import com.cysara.phone.ProcessState;
import com.cysara.phone.QtiMsgTunnelClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;
import java.util.List;

import standin.OemHookTunnel;
import standin.ShadowImsFeatureState;
import standin.SlotRadio;

@RunWith(RobolectricTestRunner.class)
public class PowerUpOptimizationServiceTest {
    /**
     * The subscription ids differ from the slot indices, so swapping a subscription id and a slot
     * index between imsReady and radio or sim cannot pass by accident.
     */
    private static final int SUB_SLOT0 = 10;
    private static final int SUB_SLOT1 = 20;

    private Application mContext;
    private OemHookTunnel mTunnel;
    private SlotRadio mRadio1;
    private ServiceController<PowerUpOptimizationService> mController;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Two active modems give the service two slots; the first test shows it stops itself only
        // after both have been sent.
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
        shadowOf(mContext.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(SUB_SLOT0).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(SUB_SLOT1).setSimSlotIndex(1).buildSubscriptionInfo());
        SlotRadio.register(mContext, SUB_SLOT0, TelephonyManager.RADIO_POWER_ON);
        // Slot 1's radio is kept so a test can change the power state it reports.
        mRadio1 = SlotRadio.register(mContext, SUB_SLOT1, TelephonyManager.RADIO_POWER_ON);
        ProcessState.reset();
        mTunnel = OemHookTunnel.bind(mContext);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.destroy();
        }
    }

    private void start(Intent intent) {
        // Flags 0 and start id 1 go to onStartCommand; idle() then runs what the service posted to
        // the main looper.
        mController = Robolectric.buildService(PowerUpOptimizationService.class, intent)
                .create().startCommand(0, 1);
        idle();
    }

    private void startAtBoot() {
        // The tunnel client is initialised before the service starts; the last test shows the
        // service stops itself without it.
        QtiMsgTunnelClient.init(mContext);
        start(new Intent(mContext, PowerUpOptimizationService.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action, int slotId, String extra, int value) {
        // The slot index goes under EXTRA_SLOT_INDEX and the state under the caller's key; idling
        // afterwards lets the receivers run before this returns.
        mContext.sendBroadcast(new Intent(action)
                .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, slotId).putExtra(extra, value));
        idle();
    }

    private void radio(int slotId, int state) {
        broadcast("org.codeaurora.intent.action.RADIO_POWER_STATE", slotId, "state", state);
    }

    private void sim(int slotId, int state) {
        broadcast(TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED, slotId,
                TelephonyManager.EXTRA_SIM_STATE, state);
    }

    private void imsReady(int subId) {
        ShadowImsFeatureState.setFeatureState(subId, ImsFeature.STATE_READY);
        // idleFor also advances the looper clock by one second, so work delayed by up to that long
        // runs too, unlike idle(), which runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean stoppedBySelf() throws InterruptedException {
        // Polls with real sleeps, not looper idling, for up to 50 × 100 ms = 5 s, then reads the
        // flag once more so one set during the last sleep still counts.
        for (int i = 0; i < 50 && !shadowOf(mController.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        return shadowOf(mController.get()).isStoppedBySelf();
    }

    @Test
    public void bootStartSendsAtelReadyOncePerSlotThenStops() throws Exception {
        startAtBoot();
        radio(0, TelephonyManager.RADIO_POWER_ON);
        assertEquals(List.of("1 0"), mTunnel.atelReady(1));
        // A second radio-on for slot 0 sends nothing: the next check still finds a single slot 0
        // entry, and the service keeps running while slot 1 is pending.
        radio(0, TelephonyManager.RADIO_POWER_ON);
        assertFalse(shadowOf(mController.get()).isStoppedBySelf());

        radio(1, TelephonyManager.RADIO_POWER_ON);
        assertEquals(List.of("1 0", "1 1"), mTunnel.atelReady(3));
        assertTrue(stoppedBySelf());
    }

    @Test
    public void absentSimReleasesItsSlotAndLoadedSimWaitsForRadio() throws Exception {
        startAtBoot();
        // An absent SIM releases slot 0 straight away, with no radio-power event.
        sim(0, TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(List.of("1 0"), mTunnel.atelReady(1));

        // With slot 1's radio reported unavailable, the loaded SIM alone sends nothing; only the
        // radio-on broadcast that follows releases the slot.
        mRadio1.radioPowerState = TelephonyManager.RADIO_POWER_UNAVAILABLE;
        sim(1, TelephonyManager.SIM_STATE_LOADED);
        assertEquals(List.of("1 0"), mTunnel.atelReady(1));
        radio(1, TelephonyManager.RADIO_POWER_ON);
        assertEquals(List.of("1 0", "1 1"), mTunnel.atelReady(2));
    }

    @Test
    public void withImsTheSlotWaitsForTheImsFeatureToBeReady() throws Exception {
        // With the IMS system feature on, a loaded SIM is held until its IMS feature is ready,
        // while slot 1's card I/O error releases it at once, so slot 1's entry comes first.
        shadowOf(mContext.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY_IMS, true);
        startAtBoot();
        sim(0, TelephonyManager.SIM_STATE_LOADED);
        sim(1, TelephonyManager.SIM_STATE_CARD_IO_ERROR);
        assertEquals(List.of("1 1"), mTunnel.atelReady(1));

        imsReady(SUB_SLOT0);
        assertEquals(List.of("1 1", "1 0"), mTunnel.atelReady(2));
    }

    @Test
    public void rilCrashRestartsTheServiceWhenTheFeatureIsOn() throws Exception {
        // With 0 given to prepare, a radio death starts no service; with 1 it starts one whose
        // intent carries SRV_RIL_CRASH_START_MODE set to true.
        PowerUpOptimizationUtils.prepare(mContext, 0);
        PowerUpOptimizationUtils.handleRadioDied();
        assertNull(shadowOf(mContext).getNextStartedService());

        PowerUpOptimizationUtils.prepare(mContext, 1);
        PowerUpOptimizationUtils.handleRadioDied();
        Intent started = shadowOf(mContext).getNextStartedService();
        assertTrue(started.getBooleanExtra("SRV_RIL_CRASH_START_MODE", false));

        QtiMsgTunnelClient.init(mContext);
        start(started);
        // In this start mode nothing is sent at once; after one second of looper time both slots
        // are sent in either order, hence containsAll rather than list equality.
        assertEquals(List.of(), mTunnel.atelReady(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> sent = mTunnel.atelReady(2);
        assertEquals(2, sent.size());
        assertTrue(sent.containsAll(List.of("1 0", "1 1")));
        assertTrue(stoppedBySelf());
    }

    @Test
    public void radioUnavailableHoldsTheSlotBackUntilAvailable() throws Exception {
        shadowOf(mContext.getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY_IMS, true);
        startAtBoot();
        sim(0, TelephonyManager.SIM_STATE_LOADED);
        // The unavailable radio keeps slot 0 back even after IMS is ready.
        radio(0, TelephonyManager.RADIO_POWER_UNAVAILABLE);
        imsReady(SUB_SLOT0);
        assertEquals(List.of(), mTunnel.atelReady(0));

        radio(0, TelephonyManager.RADIO_POWER_ON);
        assertEquals(List.of("1 0"), mTunnel.atelReady(1));
    }

    @Test
    public void withoutTunnelClientTheServiceStops() throws Exception {
        start(new Intent(mContext, PowerUpOptimizationService.class));
        assertTrue(stoppedBySelf());
    }
}
