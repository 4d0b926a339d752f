/*
 * Checks what each interface's proxy puts on the wire, using a proxy that Stub.asInterface wraps
 * around a local Binder. RemoteBinder rejects a wrong interface token and logs each transaction's
 * code, whether it was oneway and whether a reply parcel came with it. It then hands the call to
 * the test's handler, which reads the arguments in order and writes the reply. The log shows which
 * calls are oneway, and that getInterfaceVersion reaches the remote only once across two calls.
 */
package vendor.qti.hardware.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.qti.hardware.radio.internal.deviceinfo.DevicePowerInfo;
import vendor.qti.hardware.radio.internal.deviceinfo.IDeviceInfo;
import vendor.qti.hardware.radio.qtiradio.IQtiRadio;
import vendor.qti.hardware.radio.qtiradioconfig.IQtiRadioConfig;

/** The proxies against a remote binder that checks the token, decodes the call and replies. */
@RunWith(RobolectricTestRunner.class)
public class ProxiesTest {

    interface Handler {
        /**
         * The returned value becomes onTransact's result.
         */
        boolean handle(int code, Parcel data, Parcel reply, int flags);
    }

    /** A binder with no local interface, so asInterface wraps it in the proxy. */
    static class RemoteBinder extends Binder {
        final String mDescriptor;
        final Handler mHandler;
        /**
         * One "code oneway|sync[ reply];" entry per transaction, compared whole at the end of a
         * test.
         */
        final StringBuilder mCalls = new StringBuilder();

        RemoteBinder(String descriptor, Handler handler) {
            mDescriptor = descriptor;
            mHandler = handler;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Parcel.enforceInterface throws SecurityException when the proxy wrote a different
            // token, so a wrong descriptor fails the test.
            data.enforceInterface(mDescriptor);
            mCalls.append(code).append(flags == IBinder.FLAG_ONEWAY ? " oneway" : " sync")
                    .append(reply == null ? "" : " reply").append(';');
            return mHandler.handle(code, data, reply, flags);
        }
    }

    @Test
    public void radioConfigProxy() {
        int[] args = new int[2];
        RemoteBinder remote = new RemoteBinder(IQtiRadioConfig.DESCRIPTOR, (code, data, reply, flags) -> {
            if (code == 3) {
                args[0] = data.readInt();
                args[1] = data.readInt();
            } else if (code == 11) {
                args[0] = data.readInt();
                // Each reply starts with the no-exception marker, because an AIDL proxy reads the
                // exception header before the result.
                reply.writeNoException();
                reply.writeBoolean(true);
            } else if (code == IBinder.LAST_CALL_TRANSACTION) {
                reply.writeNoException();
                reply.writeInt(4);
            }
            return true;
        });
        IQtiRadioConfig proxy = IQtiRadioConfig.Stub.asInterface(remote);

        proxy.setMsimPreference(5, 2);
        assertEquals(5, args[0]);
        assertEquals(2, args[1]);
        assertTrue(proxy.isFeatureSupported(7));
        assertEquals(7, args[0]);
        assertEquals(4, proxy.getInterfaceVersion());
        // The second call gets 4 without a transaction: the log holds a single 16777215 entry.
        assertEquals(4, proxy.getInterfaceVersion());
        assertEquals("3 oneway;11 sync reply;16777215 sync reply;", remote.mCalls.toString());
    }

    @Test
    public void radioProxy() {
        String[] args = new String[2];
        RemoteBinder remote = new RemoteBinder(IQtiRadio.DESCRIPTOR, (code, data, reply, flags) -> {
            if (code == 3) {
                // enableEndc's arguments arrive as the int, then the boolean.
                args[0] = data.readInt() + " " + data.readBoolean();
            } else if (code == 5) {
                args[0] = data.readString();
                args[1] = data.readString();
                reply.writeNoException();
                reply.writeString("value");
            }
            return true;
        });
        IQtiRadio proxy = IQtiRadio.Stub.asInterface(remote);

        proxy.enableEndc(1, true);
        assertEquals("1 true", args[0]);
        assertEquals("value", proxy.getPropertyValue("key", "default"));
        assertEquals("key", args[0]);
        assertEquals("default", args[1]);
        assertEquals("3 oneway;5 sync reply;", remote.mCalls.toString());
    }

    @Test
    public void deviceInfoProxy() {
        DevicePowerInfo[] sent = new DevicePowerInfo[1];
        int[] type = new int[1];
        RemoteBinder remote = new RemoteBinder(IDeviceInfo.DESCRIPTOR, (code, data, reply, flags) -> {
            // The code is not checked here, but the log asserts it is 3. readTypedObject consumes
            // the non-null marker written ahead of the DevicePowerInfo record.
            type[0] = data.readInt();
            sent[0] = data.readTypedObject(DevicePowerInfo.CREATOR);
            return true;
        });
        IDeviceInfo proxy = IDeviceInfo.Stub.asInterface(remote);
        DevicePowerInfo info = new DevicePowerInfo();
        info.batteryLevel = 40;

        proxy.sendDevicePowerInfo(9, info);
        assertEquals(9, type[0]);
        assertEquals(40, sent[0].batteryLevel);
        assertEquals("3 oneway;", remote.mCalls.toString());
    }
}
