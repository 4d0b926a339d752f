/*
 * Client of the modem's OEM hook tunnel service. init binds the tunnel service once; while it is
 * bound, requests go to it as raw OEM hook messages (request id, payload length, payload, little
 * endian) through binder transactions. Registered callbacks hear when the tunnel connects and
 * disconnects, and one registered while it is connected hears onOemHookConnected at once.
 * getInstance is null until init has created the client.
 */
package com.cysara.phone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QtiMsgTunnelClient {
    private static final String TAG = "QtiMsgTunnelClient";

    public static final ComponentName TUNNEL_SERVICE = new ComponentName(
            "com.cysara.msgtunnel", "com.cysara.msgtunnel.QtiMsgTunnelService");
    public static final String TUNNEL_DESCRIPTOR = "com.cysara.msgtunnel.IQtiMsgTunnel";
    // Transaction: byte[] request, int slotId; the reply carries the tunnel's int result, 0 on success
    public static final int TRANSACTION_SEND_OEM_HOOK_REQUEST = 1;
    // Tells the RIL of a slot whether the phone side is ready (payload: int status)
    public static final int OEM_HOOK_ATEL_READY = 1;

    public interface InternalOemHookCallback {
        void onOemHookConnected();

        void onOemHookDisconnected();

        String getCallBackName();
    }

    private static QtiMsgTunnelClient sInstance;

    private final List<InternalOemHookCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private volatile IBinder mTunnel;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "tunnel connected");
            mTunnel = service;
            for (InternalOemHookCallback callback : mCallbacks) {
                callback.onOemHookConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "tunnel disconnected");
            mTunnel = null;
            for (InternalOemHookCallback callback : mCallbacks) {
                callback.onOemHookDisconnected();
            }
        }
    };

    private QtiMsgTunnelClient(Context context) {
        if (!context.bindService(new Intent().setComponent(TUNNEL_SERVICE), mConnection,
                Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "cannot bind " + TUNNEL_SERVICE);
        }
    }

    public static synchronized QtiMsgTunnelClient init(Context context) {
        if (sInstance == null) {
            sInstance = new QtiMsgTunnelClient(context);
        }
        return sInstance;
    }

    public static synchronized QtiMsgTunnelClient getInstance() {
        return sInstance;
    }

    public void registerOemHookCallback(InternalOemHookCallback callback) {
        Log.d(TAG, "registerOemHookCallback: " + callback.getCallBackName());
        mCallbacks.add(callback);
        if (mTunnel != null) {
            callback.onOemHookConnected();
        }
    }

    public void unregisterOemHookCallback(InternalOemHookCallback callback) {
        Log.d(TAG, "unregisterOemHookCallback: " + callback.getCallBackName());
        mCallbacks.remove(callback);
    }

    public void sendAtelReadyStatus(int status, int slotId) {
        byte[] request = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(OEM_HOOK_ATEL_READY).putInt(4).putInt(status).array();
        sendOemHookRequest(request, slotId);
    }

    private void sendOemHookRequest(byte[] request, int slotId) {
        IBinder tunnel = mTunnel;
        if (tunnel == null) {
            Log.e(TAG, "sendOemHookRequest: tunnel not connected");
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(TUNNEL_DESCRIPTOR);
            data.writeByteArray(request);
            data.writeInt(slotId);
            tunnel.transact(TRANSACTION_SEND_OEM_HOOK_REQUEST, data, reply, 0);
            reply.readException();
            Log.d(TAG, "sendOemHookRequest: slot " + slotId + " result " + reply.readInt());
        } catch (Exception e) {
            Log.e(TAG, "sendOemHookRequest: exception", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
