/*
 * Declares the indication callback that turns device-info and power-info reporting on or off, the
 * latter with an int array, plus version and hash queries.
 */
package vendor.qti.hardware.radio.internal.deviceinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IDeviceInfoIndication extends IInterface {
    public static final String DESCRIPTOR = "vendor$qti$hardware$radio$internal$deviceinfo$IDeviceInfoIndication".replace('$', '.');

    String getInterfaceHash();

    int getInterfaceVersion();

    void onDeviceInfoReportingChanged(boolean enabled);

    void onPowerInfoReportingChanged(boolean enabled, int[] thresholds);

    /*
     * Receives indication calls and dispatches them to the subclass's methods. The constructor marks
     * the binder VINTF-stable and attaches it under the descriptor, so asInterface in the same process
     * finds it locally. onTransact answers the version and hash queries with a reply and unpacks the
     * two indication codes into method calls.
     */
    public static abstract class Stub extends Binder implements IDeviceInfoIndication {
        public Stub() {
            markVintfStability();
            attachInterface(this, IDeviceInfoIndication.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                // 16777215 is the last user transaction code; codes from 1 up to it require the
                // caller's interface token, while system codes above it skip the check and go to
                // Binder.
                if (code >= IBinder.FIRST_CALL_TRANSACTION
                        && code <= IBinder.LAST_CALL_TRANSACTION) {
                    data.enforceInterface(IDeviceInfoIndication.DESCRIPTOR);
                }
                if (code == IBinder.LAST_CALL_TRANSACTION) {
                    reply.writeNoException();
                    reply.writeInt(getInterfaceVersion());
                    return true;
                } else if (code == 16777214) {
                    reply.writeNoException();
                    reply.writeString(getInterfaceHash());
                    return true;
                } else {
                    switch (code) {
                        case 1:
                            boolean reportingState = data.readBoolean();
                            int[] thresholds = data.createIntArray();
                            // Rejects the call if any bytes remain after the expected arguments.
                            data.enforceNoDataAvail();
                            onPowerInfoReportingChanged(reportingState, thresholds);
                            // No reply is written for indications; returning true only tells Binder
                            // that the code was handled.
                            break;
                        case 2:
                            boolean state = data.readBoolean();
                            data.enforceNoDataAvail();
                            onDeviceInfoReportingChanged(state);
                            break;
                        default:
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
