/*
 * Declares the response callback, with two ints per reply, for the three IDeviceInfo send
 * requests, plus version and hash queries.
 */
package vendor.qti.hardware.radio.internal.deviceinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IDeviceInfoResponse extends IInterface {
    public static final String DESCRIPTOR = "vendor$qti$hardware$radio$internal$deviceinfo$IDeviceInfoResponse".replace('$', '.');

    String getInterfaceHash();

    int getInterfaceVersion();

    void sendDeviceInteractiveInfoResponse(int serial, int error);

    void sendDevicePowerInfoResponse(int serial, int error);

    void sendFeaturesSupportedResponse(int serial, int error);

    /*
     * Receives response calls and hands each one to the matching abstract method. Registration in the
     * constructor makes the object VINTF-stable and lets it be found locally by its descriptor.
     * Transactions 1 to 3 each carry two ints, read in the order they were written, and return no
     * data. Codes 16777215 and 16777214 reply with the interface version and hash.
     */
    public static abstract class Stub extends Binder implements IDeviceInfoResponse {
        public Stub() {
            markVintfStability();
            attachInterface(this, IDeviceInfoResponse.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                // Codes above this range, such as Binder's built-in ones, bypass the token check.
                if (code >= IBinder.FIRST_CALL_TRANSACTION
                        && code <= IBinder.LAST_CALL_TRANSACTION) {
                    data.enforceInterface(IDeviceInfoResponse.DESCRIPTOR);
                }
                if (code == IBinder.LAST_CALL_TRANSACTION) {
                    // The reply begins with the no-exception header, which the caller reads before the
                    // value.
                    reply.writeNoException();
                    reply.writeInt(getInterfaceVersion());
                    return true;
                } else if (code == 16777214) {
                    reply.writeNoException();
                    reply.writeString(getInterfaceHash());
                    return true;
                } else {
                    switch (code) {
                        case 1: {
                            int serial = data.readInt();
                            int error = data.readInt();
                            // Extra trailing data makes the call fail instead of being ignored.
                            data.enforceNoDataAvail();
                            sendFeaturesSupportedResponse(serial, error);
                            break;
                        }
                        case 2: {
                            int serial = data.readInt();
                            int error = data.readInt();
                            data.enforceNoDataAvail();
                            sendDevicePowerInfoResponse(serial, error);
                            break;
                        }
                        case 3: {
                            int serial = data.readInt();
                            int error = data.readInt();
                            data.enforceNoDataAvail();
                            sendDeviceInteractiveInfoResponse(serial, error);
                            break;
                        }
                        default:
                            // Unknown codes fall through to Binder, which returns false for codes it
                            // does not handle.
                            return super.onTransact(code, data, reply, flags);
                    }
                    return true;
                }
            } catch (Throwable e) {
                throw rethrow(e);
            }
        }

        // Rethrows checked exceptions without declaring them.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
