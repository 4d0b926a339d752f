/*
 * Checks how ExtTelephonyService reacts on a Robolectric application whose radio HALs are modelled
 * by Device: the modules it starts, the events its clients hear, and how it follows modem count,
 * SIM, and radio power broadcasts. Each test calls start with a modem count and the power-up
 * optimization property, then drives the main and worker loopers by hand. Services started and
 * stopped are drained from Robolectric's queues, so each check sees only what happened since the
 * previous drain.
 */
package com.cysara.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.cysara.extphone.AuxiliaryRadioIconInfo;
import com.cysara.extphone.Client;
import com.cysara.extphone.IExtPhoneCallback;
import com.cysara.extphone.QtiSimType;
import com.cysara.extphone.Status;
import com.cysara.extphone.Token;
import com.cysara.phone.devicestatistics.DeviceStatisticsManager;
import com.cysara.phone.powerupoptimization.PowerUpOptimizationService;
import com.cysara.phone.primarycard.PrimaryCardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class ExtTelephonyServiceTest {
    /**
     * Event ids that registerCallbackWithEvents takes; a client hears only the events whose ids it
     * passed.
     */
    private static final int ON_SIM_TYPE_CHANGED = 26;
    private static final int ON_AUXILIARY_RADIO_ICON_INFO_CHANGED = 61;

    private Application mContext;
    private Device mDevice;
    private ExtTelephonyService mService;
    private ExtTelephonyServiceImpl mImpl;

    /** A client in this process whose binder the test can kill. */
    static class TestClient extends Binder implements IExtPhoneCallback {
        final List<String> heard = new ArrayList<>();
        /**
         * Set by linkToDeath, so a test can call binderDied itself to simulate the client's
         * process dying.
         */
        IBinder.DeathRecipient deathRecipient;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            deathRecipient = recipient;
        }

        @Override
        public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
            // Always true, so unregistering never fails on this client.
            return true;
        }

        @Override
        public void onSimTypeChanged(QtiSimType[] simType) {
            heard.add("simTypes " + Arrays.toString(simType));
        }

        @Override
        public void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo info) {
            heard.add("auxIcon " + info.get());
        }

        @Override
        public void onAuxiliaryRadioIconInfoResponse(Token token, Status status,
                AuxiliaryRadioIconInfo info) {
            heard.add("auxIconResponse " + token.get() + " " + status.get() + " " + info.get());
        }

        @Override
        public void onEpdgOverCellularDataSupported(boolean support) {
            heard.add("epdg " + support);
        }
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Runs before each test, so nothing kept in ProcessState carries over from an earlier
        // test.
        ProcessState.reset();
        // Subscription 10 sits in slot 0 and 20 in slot 1, giving both slots an active
        // subscription.
        shadowOf(mContext.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(10).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(20).setSimSlotIndex(1).buildSubscriptionInfo());
        mDevice = new Device(mContext);
        // A capability of 2 shows up later as mCiwlanCapability 2, and as "epdg true" sent to each
        // client when it registers.
        mDevice.radioConfig.ciwlanCapability = 2;
        mDevice.radioConfig.dualDataCapable = true;
    }

    /**
     * Modem count and property are set before buildService, since the service reads them while it
     * is created.
     */
    private void start(int modems, String powerUpOptimization) {
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setActiveModemCount(modems);
        ShadowSystemProperties.override(ExtTelephonyServiceImpl.POWER_UP_OPTIMIZATION_PROPERTY,
                powerUpOptimization);
        mService = Robolectric.buildService(ExtTelephonyService.class).create().get();
        mImpl = mService.mServiceImpl;
        runLoopers();
    }

    /**
     * Three alternating rounds let work posted from one looper to the other finish before the
     * asserts.
     */
    private void runLoopers() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(mImpl.mWorkerThreadHandler.getLooper()).idle();
        }
    }

    /**
     * Advancing the main clock 500 ms runs delayed steps, such as setting the RIL audio callbacks
     * and starting PrimaryCardService.
     */
    private void after500ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        runLoopers();
    }

    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent);
        runLoopers();
    }

    /**
     * Intents from other packages are skipped, and each intent is removed as it is read, so a
     * later call lists only newer starts.
     */
    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(mContext).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getPackageName().equals(mContext.getPackageName())) {
                continue;   // a bound service
            }
            // A start carrying SRV_RIL_CRASH_START_MODE true gets " crash" added to its name,
            // which lets tests tell crash starts apart.
            started.add(intent.getComponent().getShortClassName()
                    + (intent.getBooleanExtra("SRV_RIL_CRASH_START_MODE", false) ? " crash" : ""));
        }
        return started;
    }

    private List<String> stoppedServices() {
        List<String> stopped = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(mContext).getNextStoppedService()) != null; ) {
            stopped.add(intent.getComponent().getShortClassName());
        }
        return stopped;
    }

    @Test
    public void startMakesTheModules() {
        start(2, "1");
        assertTrue(mImpl.mRegisterReceiver);
        assertTrue(shadowOf(mContext).getRegisteredReceivers().stream().anyMatch(
                wrapper -> wrapper.broadcastReceiver == mImpl.mBroadcastReceiver));
        assertNotNull(mImpl.mSecureModeController);
        assertNotNull(mImpl.mQtiMmsPdnRetryManager);
        assertEquals(List.of(".powerupoptimization.PowerUpOptimizationService",
                ".primarycard.PrimaryCardService"), startedServices());
        assertEquals(2, mImpl.mCiwlanCapability.get());
        assertTrue(mImpl.mDualDataCapability);

        assertNull(mDevice.rilAudio[0].callback);
        // The static manager is still null right after start and set only after the 500 ms delay.
        assertNull(ReflectionHelpers.getStaticField(DeviceStatisticsManager.class, "mDeviceStatisticsManager"));
        after500ms();
        assertNotNull(mDevice.rilAudio[0].callback);
        assertNotNull(mDevice.rilAudio[1].callback);
        assertNotNull(ReflectionHelpers.getStaticField(DeviceStatisticsManager.class, "mDeviceStatisticsManager"));

        StringWriter dump = new StringWriter();
        mService.dump(null, new PrintWriter(dump), new String[0]);
        assertTrue(dump.toString().contains("connected: true"));
    }

    @Test
    public void clientsHearTheirEvents() throws Exception {
        start(2, "0");
        TestClient simClient = new TestClient();
        TestClient iconClient = new TestClient();
        // Slot -1 and only ON_SIM_TYPE_CHANGED; this client still hears "epdg true" as soon as it
        // registers.
        Client sim = mImpl.registerCallbackWithEvents(simClient, -1, new int[] {ON_SIM_TYPE_CHANGED});
        mImpl.registerCallbackWithEvents(iconClient, 0, new int[] {ON_AUXILIARY_RADIO_ICON_INFO_CHANGED});
        assertEquals(List.of("epdg true"), simClient.heard);

        // Sim types {1, 0} reach simClient as QtiSimType{1}, QtiSimType{0}, even though
        // getSimTypeInfo was called with no client.
        mDevice.radioConfig.simTypes = new int[] {1, 0};
        mImpl.mQtiRadioConfig.getSimTypeInfo(null);
        vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo icon =
                new vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo();
        icon.dsdaCategory = 3;
        mDevice.radioConfig.indication.onAuxiliaryRadioIconInfoChange(icon);
        mDevice.radioConfig.dsdaCategory = 4;
        // The response goes only to sim, the requester, with the token it got and dsdaCategory 4;
        // iconClient hears only the indication value 3.
        Token token = mImpl.mQtiRadioConfig.getAuxiliaryRadioIconInfo(sim);
        assertEquals(List.of("epdg true", "simTypes [QtiSimType{1}, QtiSimType{0}]",
                "auxIconResponse " + token.get() + " 1 4"), simClient.heard);
        assertEquals(List.of("epdg true", "auxIcon 3"), iconClient.heard);

        // Capability NONE sends "epdg false" to every client; for simClient it is the fourth
        // entry, index 3.
        mDevice.radioConfig.indication.onCiwlanCapabilityChanged(CiwlanCapability.NONE);
        assertEquals("epdg false", simClient.heard.get(3));
        TestClient lateClient = new TestClient();
        // A client with no events still hears the current value when it registers, here false.
        mImpl.registerCallbackWithEvents(lateClient, -1, new int[0]);
        assertEquals(List.of("epdg false"), lateClient.heard);

        // Unregistering drops the client's request in flight: its response reaches no one
        mDevice.radioConfig.holdResponses = true;
        mImpl.mQtiRadioConfig.getAuxiliaryRadioIconInfo(sim);
        mImpl.unregisterCallback(simClient);
        mDevice.radioConfig.releaseResponses();
        // The size stays 4: the held response released after unregistering added nothing.
        assertEquals(4, simClient.heard.size());

        // After binderDied, iconClient stops hearing anything, so its list keeps three entries
        // while lateClient still hears "epdg true".
        iconClient.deathRecipient.binderDied();
        mDevice.radioConfig.indication.onCiwlanCapabilityChanged(1);
        mDevice.radioConfig.indication.onAuxiliaryRadioIconInfoChange(icon);
        assertEquals(List.of("epdg true", "auxIcon 3", "epdg false"), iconClient.heard);
        assertEquals("epdg true", lateClient.heard.get(1));
    }

    @Test
    public void multiSimConfigChangeFollowsThePhoneCount() {
        start(1, "1");
        // Drains the startup starts, so the later checks see only starts caused by the broadcast.
        startedServices();
        assertNull(mImpl.mPrimaryImeiHandler);
        // With one modem, only slot 0's radio HAL has an indication set.
        assertNull(mDevice.radio[1].indication);

        // Going to two phones sets up slot 1 and stops then starts PowerUpOptimizationService at
        // once; PrimaryCardService and the IMEI handler come only after the 500 ms delay.
        broadcast(new Intent(TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED)
                .putExtra(TelephonyManager.EXTRA_ACTIVE_SIM_SUPPORTED_COUNT, 2));
        assertEquals(2, ExtTelephonyServiceImpl.mNumPhones);
        assertNotNull(mDevice.radio[1].indication);
        assertEquals(List.of(".powerupoptimization.PowerUpOptimizationService"), stoppedServices());
        assertEquals(List.of(".powerupoptimization.PowerUpOptimizationService"), startedServices());
        after500ms();
        assertEquals(List.of(".primarycard.PrimaryCardService"), startedServices());
        QtiPrimaryImeiHandler imeiHandler = mImpl.mPrimaryImeiHandler;
        assertNotNull(imeiHandler);

        // PrimaryCardService is reported as running, so the change back to one phone stops it
        // along with PowerUpOptimizationService.
        ActivityManager.RunningServiceInfo primaryCard = new ActivityManager.RunningServiceInfo();
        primaryCard.service = new ComponentName(mContext, PrimaryCardService.class);
        shadowOf(mContext.getSystemService(ActivityManager.class)).setServices(List.of(primaryCard));
        broadcast(new Intent(TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED)
                .putExtra(TelephonyManager.EXTRA_ACTIVE_SIM_SUPPORTED_COUNT, 1));
        after500ms();
        assertEquals(1, ExtTelephonyServiceImpl.mNumPhones);
        assertEquals(List.of(".powerupoptimization.PowerUpOptimizationService",
                ".primarycard.PrimaryCardService"), stoppedServices());
        assertNull(mImpl.mPrimaryImeiHandler);
    }

    @Test
    public void loadedSimSendsTheMsimPreference() {
        start(2, "0");
        Intent simLoaded = new Intent(TelephonyManager.ACTION_SIM_APPLICATION_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_SIM_STATE, TelephonyManager.SIM_STATE_LOADED);
        // A value of "abc" sends no setMsim request, while "1" later sends setMsimPreference
        // ending in ", 1".
        Settings.Global.putString(mContext.getContentResolver(), "msim_preference", "abc");
        broadcast(simLoaded);
        assertFalse(mDevice.radioConfig.requests.stream().anyMatch(r -> r.startsWith("setMsim")));

        Settings.Global.putString(mContext.getContentResolver(), "msim_preference", "1");
        broadcast(simLoaded);
        String request = mDevice.radioConfig.requests.get(mDevice.radioConfig.requests.size() - 1);
        assertTrue(request, request.startsWith("setMsimPreference [") && request.endsWith(", 1]"));
    }

    @Test
    public void radioUnavailableRestartsPowerUpOptimizationInCrashMode() {
        start(2, "1");
        startedServices();
        // Power on starts nothing, while unavailable starts PowerUpOptimizationService in crash
        // mode; the broadcast with no extras adds a second crash start, as the assert shows.
        broadcast(new Intent("org.codeaurora.intent.action.RADIO_POWER_STATE")
                .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, 0)
                .putExtra("state", TelephonyManager.RADIO_POWER_ON));
        assertEquals(List.of(), startedServices());
        broadcast(new Intent("org.codeaurora.intent.action.RADIO_POWER_STATE")
                .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, 0)
                .putExtra("state", TelephonyManager.RADIO_POWER_UNAVAILABLE));
        broadcast(new Intent("org.codeaurora.intent.action.RADIO_POWER_STATE"));
        assertEquals(List.of(".powerupoptimization.PowerUpOptimizationService crash",
                ".powerupoptimization.PowerUpOptimizationService crash"), startedServices());
    }

    @Test
    public void dualDataCapabilityOffClearsTheRecommendation() {
        start(2, "0");
        vendor.qti.hardware.radio.qtiradioconfig.DualDataRecommendation recommendation =
                new vendor.qti.hardware.radio.qtiradioconfig.DualDataRecommendation();
        recommendation.sub = 1;
        // A recommendation for sub 1 is kept, then cleared once dual data capability turns false.
        mDevice.radioConfig.indication.onDualDataRecommendation(recommendation);
        assertEquals(1, mImpl.mDualDataRecommendation.getSub());
        mDevice.radioConfig.indication.onDualDataCapabilityChanged(false);
        assertFalse(mImpl.mDualDataCapability);
        assertNull(mImpl.mDualDataRecommendation);
    }
}
