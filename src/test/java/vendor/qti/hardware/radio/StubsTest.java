/*
 * Feeds hand-built transactions to Stub subclasses of the indication and response interfaces and
 * checks how each one is decoded and dispatched. request() starts a parcel with an interface
 * token, and the arguments follow. send() runs the parcel through transact with flags 0, and
 * readException rethrows anything the stub reported. The callbacks that matter append to mCalls,
 * so its text shows which method ran with which arguments. A wrong token raises SecurityException,
 * and bytes left after the arguments raise BadParcelableException without running the callback.
 */
package vendor.qti.hardware.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfoIndication;
import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfoResponse;
import vendor.qti.hardware.radio.qtiradioconfig.AuxiliaryRadioIconInfo;
import vendor.qti.hardware.radio.qtiradioconfig.DualDataRecommendation;
import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfigIndication;

/** The receiving stubs decode a transaction and dispatch it, and refuse a malformed one. */
@RunWith(RobolectricTestRunner.class)
public class StubsTest {
    /**
     * Shared by both tests' stubs; radioConfigIndication clears it between its checks.
     */
    private final StringBuilder mCalls = new StringBuilder();

    private Parcel request(String descriptor) {
        Parcel data = Parcel.obtain();
        // The token comes first because each stub checks it before reading any argument.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Binder hands an exception of the receiving side back in the reply. */
    private void send(Binder stub, int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        // On a local Binder, transact runs the stub's onTransact on this thread, so the callback
        // has run when it returns; readException rethrows what the stub wrote, letting
        // assertThrows see it.
        stub.transact(code, data, reply, 0);
        reply.readException();
    }

    /**
     * Only three callbacks record anything; the rest are empty, so a call routed to one of them
     * leaves mCalls unchanged.
     */
    private final IQtiRadioConfigIndication.Stub mRadioConfigIndication = new IQtiRadioConfigIndication.Stub() {
        public String getInterfaceHash() { return "hash"; }
        public int getInterfaceVersion() { return 1; }
        public void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo info) { }
        public void onCiwlanCapabilityChanged(int capability) { mCalls.append("ciwlan ").append(capability); }
        public void onDdsSwitchCapabilityChanged(boolean isCapable) { }
        public void onDdsSwitchCriteriaChanged(boolean criteria) { }
        public void onDdsSwitchRecommendation(int recommendedSlotId) { }
        public void onDualDataCapabilityChanged(boolean isCapable) { }
        public void onDualDataRecommendation(DualDataRecommendation recommendation) {
            mCalls.append("recommendation ").append(recommendation.sub).append(recommendation.action);
        }
        public void onQcareLoggingStatusChange(int status) { }
        public void onSecureModeStatusChange(boolean enabled) { mCalls.append("secure ").append(enabled); }
    };

    @Test
    public void radioConfigIndication() throws Exception {
        Parcel data = request(IQtiRadioConfigIndication.DESCRIPTOR);
        data.writeBoolean(true);
        // Code 1 reaches onSecureModeStatusChange.
        send(mRadioConfigIndication, 1, data);
        assertEquals("secure true", mCalls.toString());

        mCalls.setLength(0);
        data = request(IQtiRadioConfigIndication.DESCRIPTOR);
        DualDataRecommendation recommendation = new DualDataRecommendation();
        recommendation.sub = 1;
        recommendation.action = 2;
        // writeTypedObject puts a non-null marker ahead of the size-prefixed record; code 3
        // reaches onDualDataRecommendation, and "12" is sub 1 followed by action 2.
        data.writeTypedObject(recommendation, 0);
        send(mRadioConfigIndication, 3, data);
        assertEquals("recommendation 12", mCalls.toString());

        Parcel wrongToken = request(IDeviceInfoIndication.DESCRIPTOR);
        wrongToken.writeInt(2);
        // A token of another interface is refused before any argument is read.
        assertThrows(SecurityException.class, () -> send(mRadioConfigIndication, 4, wrongToken));
        Parcel leftOver = request(IQtiRadioConfigIndication.DESCRIPTOR);
        leftOver.writeInt(2);
        leftOver.writeInt(0);
        // The token is right, but bytes are left after what code 4 reads, so the call is refused;
        // the unchanged mCalls shows no callback ran.
        assertThrows(BadParcelableException.class, () -> send(mRadioConfigIndication, 4, leftOver));
        assertEquals("recommendation 12", mCalls.toString());
    }

    @Test
    public void deviceInfoIndicationAndResponse() throws Exception {
        IDeviceInfoIndication.Stub indication = new IDeviceInfoIndication.Stub() {
            public String getInterfaceHash() { return "hash"; }
            public int getInterfaceVersion() { return 1; }
            public void onDeviceInfoReportingChanged(boolean enabled) { mCalls.append("device ").append(enabled).append(';'); }
            public void onPowerInfoReportingChanged(boolean enabled, int[] thresholds) {
                mCalls.append("power ").append(enabled).append(Arrays.toString(thresholds)).append(';');
            }
        };
        IDeviceInfoResponse.Stub response = new IDeviceInfoResponse.Stub() {
            public String getInterfaceHash() { return "hash"; }
            public int getInterfaceVersion() { return 1; }
            // Appends serial then error with no separator, so serial 7 and error 0 log as 70.
            public void sendDeviceInteractiveInfoResponse(int serial, int error) { mCalls.append("interactive ").append(serial).append(error).append(';'); }
            public void sendDevicePowerInfoResponse(int serial, int error) { }
            public void sendFeaturesSupportedResponse(int serial, int error) { }
        };

        Parcel data = request(IDeviceInfoIndication.DESCRIPTOR);
        data.writeBoolean(true);
        data.writeIntArray(new int[] {20, 50});
        // Code 1 of the indication carries a boolean and an int array to
        // onPowerInfoReportingChanged.
        send(indication, 1, data);
        data = request(IDeviceInfoResponse.DESCRIPTOR);
        data.writeInt(7);
        data.writeInt(0);
        // Code 3 of the response carries serial 7 and error 0 to
        // sendDeviceInteractiveInfoResponse.
        send(response, 3, data);
        assertEquals("power true[20, 50];interactive 70;", mCalls.toString());

        Parcel wrongToken = request(IDeviceInfoResponse.DESCRIPTOR);
        wrongToken.writeBoolean(true);
        // The response interface's token is sent to the indication stub.
        assertThrows(SecurityException.class, () -> send(indication, 2, wrongToken));
        Parcel leftOver = request(IDeviceInfoResponse.DESCRIPTOR);
        leftOver.writeInt(7);
        leftOver.writeInt(0);
        leftOver.writeInt(0);
        // Three ints go to code 1 of the response, more than it reads, so it is refused and mCalls
        // stays as it was.
        assertThrows(BadParcelableException.class, () -> send(response, 1, leftOver));
        assertEquals("power true[20, 50];interactive 70;", mCalls.toString());
    }
}
