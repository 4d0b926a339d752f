/*
 * Client of the radio configuration HAL, IQtiRadioConfig/default over AIDL. Each request goes to
 * the HAL with a new serial, which the returned Token carries; the Client of a request that gets a
 * response is kept under that serial until the response arrives. Responses and indications are
 * turned into calls on the internal callbacks registered through registerInternalCallback, with
 * the HAL's types turned into com.cysara.extphone ones.
 */
package com.cysara.phone;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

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

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.ObjIntConsumer;

import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfig;
import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfigIndication;
import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfigResponse;

/**
 * Wraps the radio configuration HAL. mQtiRadioConfig stays null until initQtiRadioConfig succeeds.
 * Until then every request returns null, getHalVersion returns -1 and isFeatureSupported returns
 * false, without any call reaching the HAL.
 */
public class QtiRadioConfigAidl implements IQtiRadioConfigConnectionInterface {
    private static final String TAG = "QtiRadioConfigAidl";
    /**
     * The name asked of ServiceManager: the interface descriptor followed by the instance
     * "/default".
     */
    private static final String HAL_SERVICE_NAME = IQtiRadioConfig.DESCRIPTOR + "/default";

    /**
     * Listeners of the HAL's responses and indications; each method does nothing until a
     * subclass overrides it.
     */
    public static class IQtiRadioConfigInternalCallback {
        /**
         * Receives both the getSecureModeStatus response and the secure mode indication, so a
         * listener cannot tell a polled value from a change.
         */
        public void onSecureModeStatusChange(boolean enabled) {
        }

        public void onCiwlanCapabilityChanged(CiwlanCapability caps) {
        }

        public void onDualDataCapabilityChanged(boolean enabled) {
        }

        public void onDualDataRecommendationChanged(DualDataRecommendation dataRecommendation) {
        }

        /**
         * Reached only from getSimTypeInfoResponse, since no indication carries SIM types.
         */
        public void onSimTypeChanged(QtiSimType[] simTypeInfo) {
        }

        public void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo auxIconInfo) {
        }

        /**
         * The only callback that gets the request's token, its status and the client stored for
         * it.
         */
        public void onAuxiliaryRadioIconInfoResponse(Token token, Status status,
                AuxiliaryRadioIconInfo auxIconInfo, Client client) {
        }
    }

    /**
     * Static, so the callbacks are shared by all instances and receive events from the
     * ResponseImpl and IndicationImpl of any of them. The copy-on-write list lets one thread walk
     * it while another registers or unregisters.
     */
    private static final List<IQtiRadioConfigInternalCallback> sInternalCallbacks =
            new CopyOnWriteArrayList<>();

    /**
     * Duplicates are kept, so a callback added twice receives each event twice.
     */
    public static void registerInternalCallback(IQtiRadioConfigInternalCallback callback) {
        sInternalCallbacks.add(callback);
    }

    /**
     * Takes out one occurrence of the callback; it does nothing if the callback is absent.
     */
    public static void unRegisterInternalCallback(IQtiRadioConfigInternalCallback callback) {
        sInternalCallbacks.remove(callback);
    }

    /**
     * Runs event on each callback in registration order, on the binder thread that delivered the
     * response or indication. An exception from one callback ends the loop, and the later
     * callbacks miss that event.
     */
    private static void notifyInternalCallbacks(Consumer<IQtiRadioConfigInternalCallback> event) {
        for (IQtiRadioConfigInternalCallback callback : sInternalCallbacks) {
            event.accept(callback);
        }
    }

    /**
     * volatile, so a connection published by initQtiRadioConfig is seen by other threads. Readers
     * copy it to a local first so that one call uses a single reference throughout.
     */
    private volatile IQtiRadioConfig mQtiRadioConfig;
    /**
     * incrementAndGet on the initial 0 yields 1 for the first request, then 2, 3, and so on.
     */
    private final AtomicInteger mSerial = new AtomicInteger();
    // Client of each request whose response has not arrived yet, by serial
    private final Map<Integer, Client> mInflightRequests = new ConcurrentHashMap<>();

    @Override
    public void initQtiRadioConfig() {
        // Checking the declaration first keeps waitForDeclaredService from being asked for a
        // service the device does not declare.
        if (!ServiceManager.isDeclared(HAL_SERVICE_NAME)) {
            Log.e(TAG, "initQtiRadioConfig: " + HAL_SERVICE_NAME + " is not declared");
            return;
        }
        IBinder binder = ServiceManager.waitForDeclaredService(HAL_SERVICE_NAME);
        IQtiRadioConfig radioConfig = IQtiRadioConfig.Stub.asInterface(binder);
        if (radioConfig == null) {
            Log.e(TAG, "initQtiRadioConfig: " + HAL_SERVICE_NAME + " is not running");
            return;
        }
        // Callbacks are installed before mQtiRadioConfig is published, so no request can be sent
        // before ResponseImpl is in place to receive its response.
        radioConfig.setCallbacks(new ResponseImpl(), new IndicationImpl());
        mQtiRadioConfig = radioConfig;
        Log.d(TAG, "initQtiRadioConfig: connected to " + HAL_SERVICE_NAME);
    }

    /**
     * Sends a request under a new serial; null when the HAL is not connected or the call failed.
     */
    private Token request(String name, Client client, boolean awaitsResponse,
            ObjIntConsumer<IQtiRadioConfig> sender) {
        // Each call takes a fresh serial. After two earlier requests, the third gets Token(3) and
        // the HAL is called with serial 3.
        return request(name, client, awaitsResponse, new Token(mSerial.incrementAndGet()), sender);
    }

    /**
     * The token's value becomes the HAL serial. Passing the token in lets setSimType send under a
     * token its caller already holds.
     */
    private Token request(String name, Client client, boolean awaitsResponse, Token token,
            ObjIntConsumer<IQtiRadioConfig> sender) {
        IQtiRadioConfig radioConfig = mQtiRadioConfig;
        Log.d(TAG, name + ": " + token + " client = " + client);
        // A missing connection returns null without storing anything. The serial the caller
        // already drew is simply never used.
        if (radioConfig == null) {
            Log.e(TAG, name + ": HAL is not connected");
            return null;
        }
        // The client is stored before the send because a response may arrive on a binder thread
        // before accept returns. A put after the send could then add an entry that no response
        // would ever remove.
        if (awaitsResponse && client != null) {
            mInflightRequests.put(token.get(), client);
        }
        try {
            sender.accept(radioConfig, token.get());
            return token;
        } catch (Exception e) {
            Log.e(TAG, name + ": exception", e);
            // On failure the entry is dropped, since no response will come for it. remove does
            // nothing when nothing was stored.
            mInflightRequests.remove(token.get());
            return null;
        }
    }

    @Override
    public Token getAuxiliaryRadioIconInfo(Client pClient) {
        // The one request whose response hands the stored client back, through
        // onAuxiliaryRadioIconInfoResponse.
        return request("getAuxiliaryRadioIconInfo", pClient, true,
                IQtiRadioConfig::getAuxiliaryRadioIconInfo);
    }

    @Override
    public Token getSimTypeInfo(Client pClient) {
        // The client is held until getSimTypeInfoResponse removes it; that response reports the
        // types without the client.
        return request("getSimTypeInfo", pClient, true, IQtiRadioConfig::getSimTypeInfo);
    }

    @Override
    public int getHalVersion() {
        IQtiRadioConfig radioConfig = mQtiRadioConfig;
        // -1 while not connected; otherwise the version reported by the service.
        return radioConfig == null ? -1 : radioConfig.getInterfaceVersion();
    }

    @Override
    public Token sendUserPreferenceForDataDuringVoiceCall(Client pClient, boolean[] isPreferred) {
        // Passes false because no handler in ResponseImpl looks up this serial.
        return request("sendUserPreferenceForDataDuringVoiceCall", pClient, false,
                (hal, serial) -> hal.sendUserPreferenceForDataDuringVoiceCall(serial, isPreferred));
    }

    @Override
    public Token setDataPriorityPreference(Client pClient,
            DataPriorityPreference dataPriorityPreference) {
        // A null preference throws inside sender, within request's try block, so this call returns
        // null rather than throwing.
        return request("setDataPriorityPreference", pClient, false,
                (hal, serial) -> hal.setDataPriorityPreference(serial,
                        dataPriorityPreference.get()));
    }

    @Override
    public Token getCiwlanCapability(Client pClient) {
        return request("getCiwlanCapability", pClient, true, IQtiRadioConfig::getCiwlanCapability);
    }

    @Override
    public Token setDualDataUserPreference(Client pClient, boolean enable) {
        return request("setDualDataUserPreference", pClient, false,
                (hal, serial) -> hal.setDualDataUserPreference(serial, enable));
    }

    @Override
    public Token getSecureModeStatus(Client pClient) {
        return request("getSecureModeStatus", pClient, true, IQtiRadioConfig::getSecureModeStatus);
    }

    @Override
    public boolean isFeatureSupported(int featureId) {
        IQtiRadioConfig radioConfig = mQtiRadioConfig;
        // False both when the HAL is not connected and when it reports no support; callers cannot
        // tell the two apart.
        return radioConfig != null && radioConfig.isFeatureSupported(featureId);
    }

    @Override
    public Token setMsimPreference(Client pClient, MsimPreference pref) {
        return request("setMsimPreference", pClient, false,
                (hal, serial) -> hal.setMsimPreference(serial, pref.get()));
    }

    @Override
    public Token getDualDataCapability(Client pClient) {
        return request("getDualDataCapability", pClient, true,
                IQtiRadioConfig::getDualDataCapability);
    }

    @Override
    public Token getDdsSwitchCapability(Client pClient) {
        // Sent without storing the client. The DDS switch indications below only log.
        return request("getDdsSwitchCapability", pClient, false,
                IQtiRadioConfig::getDdsSwitchCapability);
    }

    @Override
    public Token setTurboDsdaPreference(Client pClient, TurboDsdaPreference pref) {
        return request("setTurboDsdaPreference", pClient, false,
                (hal, serial) -> hal.setTurboDsdaPreference(serial, pref.get()));
    }

    @Override
    public Token setSimType(Client pClient, QtiSimType[] simType) {
        // Draws a new serial and shares the conversion and send path of the three-argument form.
        return setSimType(pClient, simType, new Token(mSerial.incrementAndGet()));
    }

    @Override
    public Token setSimType(Client pClient, QtiSimType[] simType, Token parentToken) {
        // The conversion runs before request. A null array or element therefore throws here,
        // outside request's try block, and the exception reaches the caller.
        int[] simInfo = new int[simType.length];
        for (int i = 0; i < simType.length; i++) {
            simInfo[i] = simType[i].get();
        }
        // Each QtiSimType's int is sent in the same order. Reusing a parent token sends its serial
        // to the HAL again.
        return request("setSimType", pClient, false, parentToken,
                (hal, serial) -> hal.setSimType(serial, simInfo));
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println("QtiRadioConfigAidl:");
        pw.println("  HAL " + HAL_SERVICE_NAME + " connected: " + (mQtiRadioConfig != null));
        pw.println("  last serial: " + mSerial.get());
        // Lists the serials still awaiting a response, for example [4, 7].
        pw.println("  requests in flight: " + mInflightRequests.keySet());
        pw.println("  internal callbacks: " + sInternalCallbacks.size());
    }

    @Override
    public void removeClientFromInflightRequests(IExtPhoneCallback callback) {
        // Binders are compared by identity, so every entry whose callback wraps the same binder is
        // removed, even when the proxy objects differ. A later response for such a serial finds no
        // entry and carries a null client.
        mInflightRequests.values().removeIf(
                client -> client.getCallback().asBinder() == callback.asBinder());
    }

    private static Status toStatus(int errorCode) {
        // Any nonzero code collapses to failure: 0 gives SUCCESS, 2 gives FAILURE.
        return new Status(errorCode == 0 ? Status.SUCCESS : Status.FAILURE);
    }

    private static AuxiliaryRadioIconInfo toAuxiliaryRadioIconInfo(
            vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo info) {
        // Copies only dsdaCategory, and a null info yields null.
        return info == null ? null : new AuxiliaryRadioIconInfo(info.dsdaCategory);
    }

    /**
     * An inner class, so it reaches the mInflightRequests of the instance that installed it. Each
     * handler drops its serial's entry before notifying. The errorCode is only logged, except in
     * the auxiliary icon response, which passes it on as a Status.
     */
    private class ResponseImpl extends IQtiRadioConfigResponse.Stub {
        @Override
        public void getSecureModeStatusResponse(int serial, int errorCode, boolean enabled) {
            Log.d(TAG, "getSecureModeStatusResponse: serial = " + serial + " error = " + errorCode
                    + " enabled = " + enabled);
            mInflightRequests.remove(serial);
            notifyInternalCallbacks(cb -> cb.onSecureModeStatusChange(enabled));
        }

        @Override
        public void getCiwlanCapabilityResponse(int serial, int errorCode, int capability) {
            Log.d(TAG, "getCiwlanCapabilityResponse: serial = " + serial + " error = " + errorCode
                    + " capability = " + capability);
            mInflightRequests.remove(serial);
            notifyInternalCallbacks(
                    cb -> cb.onCiwlanCapabilityChanged(new CiwlanCapability(capability)));
        }

        @Override
        public void getDualDataCapabilityResponse(int serial, int errorCode, boolean isCapable) {
            Log.d(TAG, "getDualDataCapabilityResponse: serial = " + serial + " error = "
                    + errorCode + " isCapable = " + isCapable);
            mInflightRequests.remove(serial);
            notifyInternalCallbacks(cb -> cb.onDualDataCapabilityChanged(isCapable));
        }

        @Override
        public void getSimTypeInfoResponse(int serial, int errorCode, int[] simTypeInfo) {
            Log.d(TAG, "getSimTypeInfoResponse: serial = " + serial + " error = " + errorCode);
            mInflightRequests.remove(serial);
            // Wraps each int in the same order; an empty array is still delivered, as an empty
            // QtiSimType[].
            QtiSimType[] simTypes = new QtiSimType[simTypeInfo.length];
            for (int i = 0; i < simTypeInfo.length; i++) {
                simTypes[i] = new QtiSimType(simTypeInfo[i]);
            }
            notifyInternalCallbacks(cb -> cb.onSimTypeChanged(simTypes));
        }

        @Override
        public void getAuxiliaryRadioIconInfoResponse(int serial, int errorCode,
                vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo info) {
            Log.d(TAG, "getAuxiliaryRadioIconInfoResponse: serial = " + serial + " error = "
                    + errorCode);
            // Gets the client stored by getAuxiliaryRadioIconInfo, or null when none was stored or
            // removeClientFromInflightRequests dropped it. The new Token carries the same serial
            // the request returned.
            Client client = mInflightRequests.remove(serial);
            AuxiliaryRadioIconInfo auxIconInfo = toAuxiliaryRadioIconInfo(info);
            notifyInternalCallbacks(cb -> cb.onAuxiliaryRadioIconInfoResponse(new Token(serial),
                    toStatus(errorCode), auxIconInfo, client));
        }
    }

    /**
     * Static, since it touches only static state. Each indication goes to every registered
     * callback, with no serial or client.
     */
    private static class IndicationImpl extends IQtiRadioConfigIndication.Stub {
        // The indication interface this client implements is the one the response interface
        // comes with.
        @Override
        public String getInterfaceHash() {
            return IQtiRadioConfigResponse.HASH;
        }

        @Override
        public int getInterfaceVersion() {
            return IQtiRadioConfigResponse.VERSION;
        }

        @Override
        public void onSecureModeStatusChange(boolean enabled) {
            Log.d(TAG, "onSecureModeStatusChange: " + enabled);
            notifyInternalCallbacks(cb -> cb.onSecureModeStatusChange(enabled));
        }

        @Override
        public void onDualDataCapabilityChanged(boolean isCapable) {
            Log.d(TAG, "onDualDataCapabilityChanged: " + isCapable);
            notifyInternalCallbacks(cb -> cb.onDualDataCapabilityChanged(isCapable));
        }

        @Override
        public void onDualDataRecommendation(
                vendor.qti.hardware.radio.qtiradioconfig.DualDataRecommendation recommendation) {
            // Copies the HAL's sub and action fields into the com.cysara.extphone type.
            DualDataRecommendation dataRecommendation =
                    new DualDataRecommendation(recommendation.sub, recommendation.action);
            Log.d(TAG, "onDualDataRecommendation: " + dataRecommendation);
            notifyInternalCallbacks(cb -> cb.onDualDataRecommendationChanged(dataRecommendation));
        }

        @Override
        public void onCiwlanCapabilityChanged(int capability) {
            Log.d(TAG, "onCiwlanCapabilityChanged: " + capability);
            notifyInternalCallbacks(
                    cb -> cb.onCiwlanCapabilityChanged(new CiwlanCapability(capability)));
        }

        @Override
        public void onAuxiliaryRadioIconInfoChange(
                vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo info) {
            AuxiliaryRadioIconInfo auxIconInfo = toAuxiliaryRadioIconInfo(info);
            Log.d(TAG, "onAuxiliaryRadioIconInfoChange: " + auxIconInfo);
            notifyInternalCallbacks(cb -> cb.onAuxiliaryRadioIconInfoChange(auxIconInfo));
        }

        /**
         * This handler and the three after it only log. No internal callback method exists for
         * these events, so listeners never see them.
         */
        @Override
        public void onDdsSwitchCapabilityChanged(boolean isCapable) {
            Log.d(TAG, "onDdsSwitchCapabilityChanged: " + isCapable);
        }

        @Override
        public void onDdsSwitchCriteriaChanged(boolean criteria) {
            Log.d(TAG, "onDdsSwitchCriteriaChanged: " + criteria);
        }

        @Override
        public void onDdsSwitchRecommendation(int recommendedSlotId) {
            Log.d(TAG, "onDdsSwitchRecommendation: " + recommendedSlotId);
        }

        @Override
        public void onQcareLoggingStatusChange(int status) {
            Log.d(TAG, "onQcareLoggingStatusChange: " + status);
        }
    }
}
