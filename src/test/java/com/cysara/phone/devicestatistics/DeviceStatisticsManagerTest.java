/*
 * Checks what DeviceStatisticsManager reports to a device-info HAL, the AIDL one when
 * ro.board.api_level is 33 and the HIDL one when it is 32, as battery, screen, power-save and
 * radio-power events arrive. Events come in as real broadcasts or as a direct call on the
 * TelephonyManager shadow's listener, and idle drains both the main looper and the manager's
 * handler looper before anything is checked. Each HAL records what it receives as strings in sent.
 * reportsWhileEnabledAndRadioOn holds the shared flow, and the tests differ in which HAL is
 * present and when it appears.
 */
package com.cysara.phone.devicestatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.cysara.phone.ProcessState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import standin.DeviceInfoAidlHal;
import standin.DeviceInfoHidlHal;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatisticsManagerTest {
    private Application mContext;
    private DeviceStatisticsManager mManager;

    @Before
    public void setUp() {
        ProcessState.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (mManager != null) {
            mManager.cleanUp();
        }
    }

    private void start() {
        mManager = DeviceStatisticsManager.getInstance(mContext);
        idle();
    }

    private void idle() {
        // Two rounds, so work one looper posts to the other after it was drained also runs before
        // the assertions.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(mManager.mDeviceStatisticsHandler.getLooper()).idle();
        }
    }

    private void radio(int state) {
        // Calls the radio-power listener directly instead of going through a broadcast.
        shadowOf(mContext.getSystemService(TelephonyManager.class)).getListener()
                .onRadioPowerStateChanged(state);
        idle();
    }

    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent);
        idle();
    }

    private void battery(int level, int scale, long chargeCounter) {
        // The charge counter is set before the broadcast so it is current when the broadcast is
        // handled; EXTRA_PLUGGED 1 is what yields charging=1.
        shadowOf(mContext.getSystemService(BatteryManager.class))
                .setLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, chargeCounter);
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 1));
    }

    private static String power(int level, int index, boolean powerSave) {
        // Fixed capacity: every battery call paired with a power line keeps counter ÷
        // (level/scale) at 5,000,000, e.g. 3,000,000 at 60/100 or 2,000,000 at 40/100.
        return "power level=" + level + " index=" + index + " charging=1 capacity=5000000"
                + " powerSave=" + powerSave;
    }

    interface Step {
        void run() throws Exception;
    }

    /** The common flow: reporting is switched on by the HAL, and the radio gates every send. */
    private void reportsWhileEnabledAndRadioOn(List<String> sent, Step enablePowerInfo,
            Step enableDeviceInfo) throws Exception {
        // Before the radio is on and reporting is enabled, neither battery nor screen events send
        // anything.
        battery(60, 100, 3_000_000);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(List.of(), sent);

        radio(TelephonyManager.RADIO_POWER_ON);
        // Radio on sends "features true true" first; enabling power info with thresholds 20 and 50
        // then reports the last battery level, 60, as index 2.
        enablePowerInfo.run();
        idle();
        battery(70, 100, 3_500_000);              // same band [51, 100]: nothing
        battery(40, 100, 2_000_000);              // band [21, 50]
        shadowOf(mContext.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        broadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Enabling device info sends one interactive line at once; after that, screen off shows as
        // 1 and screen on as 2.
        enableDeviceInfo.run();
        idle();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(List.of("features true true", power(60, 2, false), power(40, 1, false),
                power(40, 1, true), "interactive 2", "interactive 1", "interactive 2"), sent);

        sent.clear();
        // Radio off stops every send, even a band change to 10 and a screen change.
        radio(TelephonyManager.RADIO_POWER_OFF);
        battery(10, 100, 500_000);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(List.of(), sent);
    }

    @Test
    public void aidlDeviceReportsThroughTheAidlHal() throws Exception {
        ShadowSystemProperties.override("ro.board.api_level", "33");
        DeviceInfoAidlHal hal = DeviceInfoAidlHal.register();
        start();
        // On an AIDL device no HIDL client is built.
        assertNull(mManager.mDeviceInfoHidlClient);
        reportsWhileEnabledAndRadioOn(hal.sent, () -> hal.enablePowerInfo(20, 50),
                hal::enableDeviceInfo);
    }

    @Test
    public void aidlDeviceAnnouncesFeaturesWhenTheRadioIsOnAtStart() {
        ShadowSystemProperties.override("ro.board.api_level", "33");
        // The phone process answers that a radio is powered on
        TelephonyManager.setupITelephonyForTest(new ITelephony.Default() {
            @Override
            public boolean needMobileRadioShutdown() {
                return true;
            }
        });
        try {
            DeviceInfoAidlHal hal = DeviceInfoAidlHal.register();
            start();
            assertEquals(List.of("features true true"), hal.sent);
        } finally {
            TelephonyManager.setupITelephonyForTest(null);
        }
    }

    @Test
    public void hidlDeviceReportsThroughTheHidlHalUntilItDies() throws Exception {
        ShadowSystemProperties.override("ro.board.api_level", "32");
        // The HIDL HAL is created before start but registered only afterwards, and the manager
        // picks it up once it appears.
        DeviceInfoHidlHal hal = new DeviceInfoHidlHal();
        start();
        hal.register();
        idle();
        assertNull(mManager.mDeviceInfoAidlClient);
        reportsWhileEnabledAndRadioOn(hal.sent, () -> hal.enablePowerInfo(20, 50),
                hal::enableDeviceInfo);

        radio(TelephonyManager.RADIO_POWER_ON);
        // After the HAL dies, nothing reaches it until it registers again.
        hal.die();
        hal.sent.clear();
        battery(90, 100, 4_500_000);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(List.of(), hal.sent);

        // Re-registering while the radio is on sends features again, then the next screen-off
        // gives "interactive 1".
        hal.register();
        idle();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(List.of("features true true", "interactive 1"), hal.sent);
    }

    @Test
    public void noRilRegistersNothing() {
        // With ro.radio.noril set, no receiver is added and neither client is built, even though
        // an AIDL HAL is registered.
        ShadowSystemProperties.override("ro.radio.noril", "true");
        DeviceInfoAidlHal.register();
        int receivers = shadowOf(mContext).getRegisteredReceivers().size();
        start();
        assertEquals(receivers, shadowOf(mContext).getRegisteredReceivers().size());
        assertNull(mManager.mDeviceInfoAidlClient);
        assertNull(mManager.mDeviceInfoHidlClient);
    }

    @Test
    public void invalidBatteryInfoSendsNothing() {
        ShadowSystemProperties.override("ro.board.api_level", "33");
        DeviceInfoAidlHal hal = DeviceInfoAidlHal.register();
        start();
        radio(TelephonyManager.RADIO_POWER_ON);
        hal.enablePowerInfo(20, 50);
        hal.sent.clear();
        // Neither scale 0 nor level 1 of scale 1000 sends anything; a valid 50/100 afterwards
        // reports index 1, the [21, 50] band.
        battery(50, 0, 3_000_000);
        battery(1, 1000, 3_000_000);
        assertEquals(List.of(), hal.sent);
        battery(50, 100, 2_500_000);
        assertTrue(hal.sent.get(0).startsWith("power level=50 index=1"));
    }
}
