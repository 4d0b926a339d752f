/*
 * Drives QtiRadioConfigAidl against a QtiRadioConfigHal registered in setUp, covering requests
 * sent down, responses and indications coming back, and the secure-mode controller that listens to
 * the same indications. setUp resets process state, registers the HAL before initQtiRadioConfig
 * runs, and adds mCallback to the static internal callback list; tearDown removes it again because
 * that list outlives the test instance. mCallback turns each call into one string in mEvents,
 * while requests are checked against the strings the HAL records, each carrying the serial the
 * wrapper assigned. Responses and indications are asserted straight after the call, with no looper
 * idling.
 */
package com.cysara.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.IBinder;
import android.os.IInterface;

import com.android.internal.statusbar.IStatusBarService;
import com.cysara.extphone.AuxiliaryRadioIconInfo;
import com.cysara.extphone.Client;
import com.cysara.extphone.DataPriorityPreference;
import com.cysara.extphone.DualDataRecommendation;
import com.cysara.extphone.IExtPhoneCallback;
import com.cysara.extphone.MsimPreference;
import com.cysara.extphone.QtiSimType;
import com.cysara.extphone.Status;
import com.cysara.extphone.Token;
import com.cysara.extphone.TurboDsdaPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.QtiRadioConfigHal;
import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfigIndication;

@RunWith(RobolectricTestRunner.class)
public class QtiRadioConfigAidlTest {
    /**
     * One line per internal callback call, in the order the calls arrive.
     */
    private final List<String> mEvents = new ArrayList<>();
    private QtiRadioConfigHal mHal;
    private QtiRadioConfigAidl mRadioConfig;

    private final QtiRadioConfigAidl.IQtiRadioConfigInternalCallback mCallback =
            new QtiRadioConfigAidl.IQtiRadioConfigInternalCallback() {
        @Override
        public void onCiwlanCapabilityChanged(CiwlanCapability caps) {
            mEvents.add("ciwlan " + caps.get());
        }

        @Override
        public void onDualDataCapabilityChanged(boolean enabled) {
            mEvents.add("dualData " + enabled);
        }

        @Override
        public void onDualDataRecommendationChanged(DualDataRecommendation recommendation) {
            mEvents.add("recommendation " + recommendation.getSub() + " " + recommendation.getAction());
        }

        @Override
        public void onSimTypeChanged(QtiSimType[] simTypeInfo) {
            mEvents.add("simTypes " + Arrays.toString(simTypeInfo));
        }

        @Override
        public void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo info) {
            mEvents.add("auxIcon " + info.get());
        }

        @Override
        public void onAuxiliaryRadioIconInfoResponse(Token token, Status status,
                AuxiliaryRadioIconInfo info, Client client) {
            // The client shows as null when the request had no client, or when the client was
            // removed while the request was still in flight.
            mEvents.add("auxIconResponse " + token.get() + " " + status.get() + " " + info.get()
                    + " " + (client == null ? null : client.getCallback()));
        }
    };

    @Before
    public void setUp() {
        ProcessState.reset();
        mHal = QtiRadioConfigHal.register();
        mRadioConfig = new QtiRadioConfigAidl();
        mRadioConfig.initQtiRadioConfig();
        QtiRadioConfigAidl.registerInternalCallback(mCallback);
    }

    @After
    public void tearDown() {
        QtiRadioConfigAidl.unRegisterInternalCallback(mCallback);
    }

    private static Client client(String name) {
        // The proxy returns the given name for toString and null for every other method, so the
        // client prints by name in response lines and any call made on it does nothing.
        return new Client((IExtPhoneCallback) Proxy.newProxyInstance(
                IExtPhoneCallback.class.getClassLoader(), new Class<?>[] {IExtPhoneCallback.class},
                (proxy, method, args) -> method.getName().equals("toString") ? name : null));
    }

    @Test
    public void secureModeIndicationShowsAndRemovesTheIcon() {
        List<String> statusBar = new ArrayList<>();
        // Records each status bar call as its method name plus arguments; registering it under
        // "statusbar" lets the controller reach it as a binder service.
        IInterface statusBarService = (IInterface) Proxy.newProxyInstance(
                IStatusBarService.class.getClassLoader(), new Class<?>[] {IStatusBarService.class},
                (proxy, method, args) -> {
                    statusBar.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        ShadowServiceManager.addBinderService("statusbar", IStatusBarService.class, statusBarService);
        Application context = RuntimeEnvironment.getApplication();
        QtiSecureModeController controller = new QtiSecureModeController(context);

        // Secure mode on is expected to set the secure_mode icon with the package, the lock
        // drawable, 0 and the description string, and secure mode off to remove that icon.
        mHal.indication.onSecureModeStatusChange(true);
        assertTrue(QtiSecureModeController.isInSecureMode());
        mHal.indication.onSecureModeStatusChange(false);
        assertFalse(QtiSecureModeController.isInSecureMode());
        assertEquals(Arrays.asList(
                "setIcon [secure_mode, " + context.getPackageName() + ", " + android.R.drawable.ic_lock_lock + ", 0, "
                        + context.getString(R.string.secure_mode_status_bar_icon_description) + "]",
                "removeIcon [secure_mode]"), statusBar);

        // After dispose an indication no longer changes isInSecureMode, and the status bar gets no
        // more calls, so its size stays 2.
        controller.dispose();
        mHal.indication.onSecureModeStatusChange(true);
        assertFalse(QtiSecureModeController.isInSecureMode());
        assertEquals(2, statusBar.size());
    }

    @Test
    public void requestsReachTheHalWithFreshSerials() throws Exception {
        Client client = client("client");
        // The first token gives the starting serial and each later request is expected to take the
        // next one; if the first is 7, setDataPriorityPreference uses 8 and getSecureModeStatus
        // uses 16.
        int first = mRadioConfig.setMsimPreference(client, new MsimPreference(2)).get();
        mRadioConfig.setDataPriorityPreference(client, new DataPriorityPreference(1));
        mRadioConfig.setTurboDsdaPreference(client, new TurboDsdaPreference(3));
        mRadioConfig.setDualDataUserPreference(client, true);
        mRadioConfig.sendUserPreferenceForDataDuringVoiceCall(client, new boolean[] {true, false});
        Token parent = mRadioConfig.setSimType(client, new QtiSimType[] {new QtiSimType(1)});
        // Passing a parent token returns that same token and reuses its serial s+5, so no serial
        // is used up and getDdsSwitchCapability still gets s+6.
        assertEquals(parent, mRadioConfig.setSimType(client,
                new QtiSimType[] {new QtiSimType(0), new QtiSimType(2)}, parent));
        mRadioConfig.getDdsSwitchCapability(client);
        mRadioConfig.getCiwlanCapability(client);
        mRadioConfig.getDualDataCapability(client);
        Token last = mRadioConfig.getSecureModeStatus(client);

        int s = first;
        assertEquals(Arrays.asList(
                "setMsimPreference [" + s + ", 2]",
                "setDataPriorityPreference [" + (s + 1) + ", 1]",
                "setTurboDsdaPreference [" + (s + 2) + ", 3]",
                "setDualDataUserPreference [" + (s + 3) + ", true]",
                "sendUserPreferenceForDataDuringVoiceCall [" + (s + 4) + ", [true, false]]",
                "setSimType [" + (s + 5) + ", [1]]",
                "setSimType [" + (s + 5) + ", [0, 2]]",
                "getDdsSwitchCapability [" + (s + 6) + "]",
                "getCiwlanCapability [" + (s + 7) + "]",
                "getDualDataCapability [" + (s + 8) + "]",
                "getSecureModeStatus [" + (s + 9) + "]"), mHal.requests);
        assertEquals(s + 9, last.get());

        // Version and features are changed after init and still read back, so they aren't captured
        // once at init.
        mHal.version = 3;
        mHal.supportedFeatures.add(5);
        assertEquals(3, mRadioConfig.getHalVersion());
        assertTrue(mRadioConfig.isFeatureSupported(5));
        assertFalse(mRadioConfig.isFeatureSupported(6));
    }

    @Test
    public void responsesReachTheirCallbacksAndClients() {
        Client client = client("client");
        // The expected lines pair errorCode 0 with status 1 and errorCode 1 with status 0, so the
        // Status is not the raw error code; dsdaCategory 2 shows as the info value.
        mHal.dsdaCategory = 2;
        Token token = mRadioConfig.getAuxiliaryRadioIconInfo(client);
        mHal.errorCode = 1;
        mRadioConfig.getAuxiliaryRadioIconInfo(null);
        assertEquals(Arrays.asList("auxIconResponse " + token.get() + " 1 2 client",
                "auxIconResponse " + (token.get() + 1) + " 0 2 null"), mEvents);

        // A response that arrives after its client went away reaches no client
        mEvents.clear();
        mHal.errorCode = 0;
        // Held responses wait until releaseResponses; removing the client in between makes the
        // response reach the callback with a null client.
        mHal.holdResponses = true;
        Token pending = mRadioConfig.getAuxiliaryRadioIconInfo(client);
        mRadioConfig.removeClientFromInflightRequests(client.getCallback());
        mHal.releaseResponses();
        assertEquals(Arrays.asList("auxIconResponse " + pending.get() + " 1 2 null"), mEvents);

        mEvents.clear();
        mHal.ciwlanCapability = 2;
        mHal.dualDataCapable = true;
        mHal.simTypes = new int[] {1, 2};
        // Requests without a client still deliver their results to the internal callbacks, in
        // request order.
        mRadioConfig.getCiwlanCapability(null);
        mRadioConfig.getDualDataCapability(null);
        mRadioConfig.getSimTypeInfo(null);
        assertEquals(Arrays.asList("ciwlan 2", "dualData true", "simTypes [QtiSimType{1}, QtiSimType{2}]"), mEvents);
    }

    @Test
    public void indicationsReachRegisteredCallbacksOnly() {
        // Each HAL indication reaches mCallback converted from the vendor types, e.g. sub 1 and
        // action 3 become "recommendation 1 3".
        IQtiRadioConfigIndication indication = mHal.indication;
        indication.onDualDataCapabilityChanged(false);
        vendor.qti.hardware.radio.qtiradioconfig.DualDataRecommendation recommendation =
                new vendor.qti.hardware.radio.qtiradioconfig.DualDataRecommendation();
        recommendation.sub = 1;
        recommendation.action = 3;
        indication.onDualDataRecommendation(recommendation);
        indication.onCiwlanCapabilityChanged(1);
        vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo info =
                new vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo();
        info.dsdaCategory = 4;
        indication.onAuxiliaryRadioIconInfoChange(info);
        assertEquals(Arrays.asList("dualData false", "recommendation 1 3", "ciwlan 1", "auxIcon 4"),
                mEvents);

        // Once unregistered, a further indication adds nothing and the count stays at 4; tearDown
        // then removes the same callback a second time.
        QtiRadioConfigAidl.unRegisterInternalCallback(mCallback);
        indication.onCiwlanCapabilityChanged(0);
        assertEquals(4, mEvents.size());
    }
}
