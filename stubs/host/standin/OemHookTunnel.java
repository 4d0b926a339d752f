/*
 * Stand-in for the modem's OEM hook tunnel service, which these machines lack. bind() makes
 * Robolectric hand it to whoever binds QtiMsgTunnelClient.TUNNEL_SERVICE. It decodes each raw OEM
 * hook request it receives through a binder transaction, keeps the ATEL ready messages as
 * "status slot" and answers success.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Parcel;

import com.cysara.phone.QtiMsgTunnelClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class OemHookTunnel extends Binder {
    private final List<String> mAtelReady = new ArrayList<>();

    public static OemHookTunnel bind(Application application) {
        OemHookTunnel tunnel = new OemHookTunnel();
        shadowOf(application).setComponentNameAndServiceForBindService(
                QtiMsgTunnelClient.TUNNEL_SERVICE, tunnel);
        return tunnel;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != QtiMsgTunnelClient.TRANSACTION_SEND_OEM_HOOK_REQUEST) {
            return false;
        }
        data.enforceInterface(QtiMsgTunnelClient.TUNNEL_DESCRIPTOR);
        ByteBuffer request = ByteBuffer.wrap(data.createByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int slotId = data.readInt();
        if (request.getInt() == QtiMsgTunnelClient.OEM_HOOK_ATEL_READY && request.getInt() == 4) {
            synchronized (this) {
                mAtelReady.add(request.getInt() + " " + slotId);
                notifyAll();
            }
        }
        reply.writeNoException();
        reply.writeInt(0);
        return true;
    }

    /** The ATEL ready messages received so far, once there are at least count (5 s at most). */
    public synchronized List<String> atelReady(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (mAtelReady.size() < count && System.currentTimeMillis() < end) {
            wait(end - System.currentTimeMillis());
        }
        return new ArrayList<>(mAtelReady);
    }
}
