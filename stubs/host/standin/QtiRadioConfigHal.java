/*
 * Stand-in for the radio configuration HAL service (IQtiRadioConfig/default), a device service
 * these machines lack. register() serves it through Robolectric's ShadowServiceManager. It keeps
 * the state a run gives it, records each request it receives, answers the get requests from its
 * state through the registered response object (at once, or when released while holdResponses is
 * set), and lets the run push indications.
 */
package standin;

import android.os.Binder;
import android.os.IBinder;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo;
import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfig;
import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfigIndication;
import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfigResponse;

/**
 * Each request is logged in requests as its name followed by its arguments through
 * Arrays.deepToString, so array arguments appear element by element. Get answers pass through
 * answer(), which queues them while holdResponses is set; releaseResponses then clears the flag
 * and runs the queue in arrival order. setCallbacks must come before any get answer runs, because
 * answers call the response field. setSimType replaces simTypes for later getSimTypeInfo answers,
 * while getDdsSwitchCapability and the other set requests are only logged and get no response.
 */
public class QtiRadioConfigHal extends Binder implements IQtiRadioConfig {
    public static final String NAME = IQtiRadioConfig.DESCRIPTOR + "/default";

    public IQtiRadioConfigResponse response;
    public IQtiRadioConfigIndication indication;
    public final List<String> requests = new ArrayList<>();

    public int version = 1;
    public int errorCode;
    public boolean secureMode;
    public int ciwlanCapability;
    public boolean dualDataCapable;
    public int[] simTypes = new int[0];
    public int dsdaCategory;
    public final Set<Integer> supportedFeatures = new HashSet<>();
    public boolean holdResponses;
    private final List<Runnable> mHeldResponses = new ArrayList<>();

    public static QtiRadioConfigHal register() {
        QtiRadioConfigHal hal = new QtiRadioConfigHal();
        ShadowServiceManager.addBinderService(NAME, IQtiRadioConfig.class, hal);
        ShadowServiceManager.setServiceDeclaredOrNot(NAME, true);
        return hal;
    }

    private void record(String request, Object... args) {
        requests.add(request + " " + Arrays.deepToString(args));
    }

    private void answer(Runnable response) {
        if (holdResponses) {
            mHeldResponses.add(response);
        } else {
            response.run();
        }
    }

    public void releaseResponses() {
        holdResponses = false;
        mHeldResponses.forEach(Runnable::run);
        mHeldResponses.clear();
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int getInterfaceVersion() {
        return version;
    }

    @Override
    public void setCallbacks(IQtiRadioConfigResponse responseCb,
            IQtiRadioConfigIndication indicationCb) {
        response = responseCb;
        indication = indicationCb;
    }

    @Override
    public boolean isFeatureSupported(int entitlement) {
        return supportedFeatures.contains(entitlement);
    }

    @Override
    public void getAuxiliaryRadioIconInfo(int serial) {
        record("getAuxiliaryRadioIconInfo", serial);
        AuxiliaryRadioIconInfo info = new AuxiliaryRadioIconInfo();
        info.dsdaCategory = dsdaCategory;
        answer(() -> response.getAuxiliaryRadioIconInfoResponse(serial, errorCode, info));
    }

    @Override
    public void getCiwlanCapability(int serial) {
        record("getCiwlanCapability", serial);
        answer(() -> response.getCiwlanCapabilityResponse(serial, errorCode, ciwlanCapability));
    }

    @Override
    public void getDualDataCapability(int serial) {
        record("getDualDataCapability", serial);
        answer(() -> response.getDualDataCapabilityResponse(serial, errorCode, dualDataCapable));
    }

    @Override
    public void getSecureModeStatus(int serial) {
        record("getSecureModeStatus", serial);
        answer(() -> response.getSecureModeStatusResponse(serial, errorCode, secureMode));
    }

    @Override
    public void getSimTypeInfo(int serial) {
        record("getSimTypeInfo", serial);
        answer(() -> response.getSimTypeInfoResponse(serial, errorCode, simTypes));
    }

    @Override
    public void getDdsSwitchCapability(int serial) {
        record("getDdsSwitchCapability", serial);
    }

    @Override
    public void sendUserPreferenceForDataDuringVoiceCall(int serial, boolean[] settings) {
        record("sendUserPreferenceForDataDuringVoiceCall", serial, settings);
    }

    @Override
    public void setDataPriorityPreference(int serial, int preference) {
        record("setDataPriorityPreference", serial, preference);
    }

    @Override
    public void setDualDataUserPreference(int serial, boolean isEnabled) {
        record("setDualDataUserPreference", serial, isEnabled);
    }

    @Override
    public void setMsimPreference(int serial, int preference) {
        record("setMsimPreference", serial, preference);
    }

    @Override
    public void setSimType(int serial, int[] simInfo) {
        record("setSimType", serial, simInfo);
        simTypes = simInfo;
    }

    @Override
    public void setTurboDsdaPreference(int serial, int preference) {
        record("setTurboDsdaPreference", serial, preference);
    }
}
