/*
 * Declares a HIDL callback taking parameter strings: one returns a string, one an int.
 */
package vendor.qti.hardware.radio.am.V1_0;

import android.hidl.base.V1_0.DebugInfo;
import android.hidl.base.V1_0.IBase;
import android.os.HidlSupport;
import android.os.HwBinder;
import android.os.HwBlob;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.NativeHandle;

import java.util.ArrayList;
import java.util.Arrays;

public interface IQcRilAudioCallback extends IBase {
    @Override
    IHwBinder asBinder();

    String getParameters(String keys);

    int setParameters(String keyValuePairs);

    /*
     * Serves the audio callback as a local HIDL binder. onTransact decodes each incoming call by its
     * transaction code and checks the interface token. It hands the string argument to the subclass's
     * getParameters or setParameters, then writes a zero status plus the result into the reply. The
     * IBase codes are answered from the fixed descriptor chain and hash chain here, so a subclass only
     * has to supply the two parameter methods. Lifecycle hooks such as ping and death links do nothing
     * locally.
     */
    public static abstract class Stub extends HwBinder implements IQcRilAudioCallback {
        @Override
        public final ArrayList<String> interfaceChain() {
            // The chain runs from the most derived interface to the base; getHashChain must list its
            // hashes in this same order, one per entry.
            return new ArrayList<>(Arrays.asList(new String[]{"vendor.qti.hardware.radio.am@1.0::IQcRilAudioCallback", "android.hidl.base@1.0::IBase"}));
        }

        @Override
        public final String interfaceDescriptor() {
            return "vendor.qti.hardware.radio.am@1.0::IQcRilAudioCallback";
        }

        @Override
        public final ArrayList<byte[]> getHashChain() {
            // Holds exactly two 32-byte arrays, matching the two descriptors; the hash-chain
            // transaction copies each one into a 32-byte slot of its reply.
            return new ArrayList<>(Arrays.asList(new byte[]{-88, -23, -109, 48, 56, -86, 118, 91, -115, 87, -120, -64, 30, -115, 94, -57, -84, 25, 99, -86, 30, 75, 28, -41, 86, 25, 20, -9, -44, -96, -106, -113}, new byte[]{-20, 127, -41, -98, -48, 45, -6, -123, -68, 73, -108, 38, -83, -82, 62, -66, 35, -17, 5, 36, -13, -51, 105, 87, 19, -109, 36, -72, 59, 24, -54, 76}));
        }

        @Override
        public final void setHALInstrumentation() {
        }

        @Override
        public final boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // The recipient is not stored, so it is never notified; the result is true regardless.
            return true;
        }

        @Override
        public final void ping() {
        }

        @Override
        public final DebugInfo getDebugInfo() {
            DebugInfo info = new DebugInfo();
            // Only the pid is filled in, and only when HidlSupport reports that it may be shared; ptr
            // and arch stay zero.
            info.pid = HidlSupport.getPidIfSharable();
            info.ptr = 0;
            info.arch = 0;
            return info;
        }

        @Override
        public final void notifySyspropsChanged() {
            // Re-reads the instrumentation settings through HwBinder; the matching transaction sends
            // no reply.
            HwBinder.enableInstrumentation();
        }

        @Override
        public final boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return true;
        }

        @Override
        public IHwInterface queryLocalInterface(String iLocalName) {
            // Only the exact descriptor of this interface matches; the base descriptor, or any other
            // string, yields null.
            if ("vendor.qti.hardware.radio.am@1.0::IQcRilAudioCallback".equals(iLocalName)) {
                return this;
            }
            return null;
        }

        @Override
        public String toString() {
            // Gives the descriptor followed by @Stub.
            return interfaceDescriptor() + "@Stub";
        }

        @Override
        public void onTransact(int _hidl_code, HwParcel _hidl_request, HwParcel _hidl_reply, int _hidl_flags) {
            // Codes 1 and 2 are this interface's own methods in declaration order; the large codes are
            // fixed IBase transactions. Every case checks the request's interface token before it
            // reads any arguments.
            switch (_hidl_code) {
                case 1:
                    _hidl_request.enforceInterface("vendor.qti.hardware.radio.am@1.0::IQcRilAudioCallback");
                    String _hidl_out_params = getParameters(_hidl_request.readString());
                    // Status 0 is written before the result, because that is the reply layout the
                    // caller reads.
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_params);
                    _hidl_reply.send();
                    return;
                case 2:
                    _hidl_request.enforceInterface("vendor.qti.hardware.radio.am@1.0::IQcRilAudioCallback");
                    int _hidl_out_retval = setParameters(_hidl_request.readString());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeInt32(_hidl_out_retval);
                    _hidl_reply.send();
                    return;
                case 256067662:
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                    ArrayList<String> _hidl_out_descriptors = interfaceChain();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeStringVector(_hidl_out_descriptors);
                    _hidl_reply.send();
                    return;
                case 256131655:
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                    // The native handle and the argument list are read even though debug ignores them,
                    // and a bare status reply still follows.
                    debug(_hidl_request.readNativeHandle(), _hidl_request.readStringVector());
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.send();
                    return;
                case 256136003:
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                    String _hidl_out_descriptor = interfaceDescriptor();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.writeString(_hidl_out_descriptor);
                    _hidl_reply.send();
                    return;
                case 256398152:
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                    ArrayList<byte[]> _hidl_out_hashchain = getHashChain();
                    _hidl_reply.writeStatus(0);
                    // The 16-byte blob is a vector header: the child buffer pointer goes at offset 0,
                    // the element count at 8, and an ownership flag set to false at 12.
                    HwBlob _hidl_blob = new HwBlob(16);
                    int _hidl_vec_size = _hidl_out_hashchain.size();
                    _hidl_blob.putInt32(8, _hidl_vec_size);
                    _hidl_blob.putBool(12, false);
                    // Elements sit back to back in 32-byte slots; with the two hashes from
                    // getHashChain, the child is 64 bytes and the arrays land at offsets 0 and 32.
                    HwBlob childBlob = new HwBlob(_hidl_vec_size * 32);
                    for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; _hidl_index_0++) {
                        long _hidl_array_offset_1 = _hidl_index_0 * 32;
                        byte[] _hidl_array_item_1 = _hidl_out_hashchain.get(_hidl_index_0);
                        if (_hidl_array_item_1 == null || _hidl_array_item_1.length != 32) {
                            throw new IllegalArgumentException("Array element is not of the expected length");
                        }
                        childBlob.putInt8Array(_hidl_array_offset_1, _hidl_array_item_1);
                    }
                    // The child is attached at offset 0 only after every slot is filled, and the
                    // header then goes out together with it in one buffer.
                    _hidl_blob.putBlob(0, childBlob);
                    _hidl_reply.writeBuffer(_hidl_blob);
                    _hidl_reply.send();
                    return;
                case 256462420:
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                    // No status or reply is written for this code, nor for the sysprops code.
                    setHALInstrumentation();
                    return;
                default:
                    // Unknown codes return without writing anything; where this label sits inside the
                    // switch has no effect on which case matches.
                    return;
                case 256921159:
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                    ping();
                    _hidl_reply.writeStatus(0);
                    _hidl_reply.send();
                    return;
                case 257049926:
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                    DebugInfo _hidl_out_info = getDebugInfo();
                    _hidl_reply.writeStatus(0);
                    _hidl_out_info.writeToParcel(_hidl_reply);
                    _hidl_reply.send();
                    return;
                case 257120595:
                    _hidl_request.enforceInterface("android.hidl.base@1.0::IBase");
                    notifySyspropsChanged();
                    return;
            }
        }

        @Override
        public IHwBinder asBinder() {
            // The stub is its own binder, so no separate proxy object is involved locally.
            return this;
        }

        @Override
        public void debug(NativeHandle fd, ArrayList<String> args) {
        }
    }
}
