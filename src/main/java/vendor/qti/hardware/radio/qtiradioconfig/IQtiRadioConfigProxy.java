/*
 * Client-side implementation of IQtiRadioConfig that turns each call into a Binder transaction on
 * mRemote. Every method writes the interface token and its arguments into a pooled Parcel and
 * sends it under a fixed transaction code. The parcel is recycled in a finally block, and any
 * failure is rethrown unchecked. Most calls are one-way, with FLAG_ONEWAY, no reply parcel and no
 * waiting. isFeatureSupported and getInterfaceVersion wait for a reply, and the version is cached
 * in mCachedVersion after the first successful fetch.
 */
package vendor.qti.hardware.radio.qtiradioconfig;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IQtiRadioConfigProxy implements IQtiRadioConfig {
    /**
     * -1 means the version has not been fetched yet; getInterfaceVersion replaces it once, and
     * later calls return the cached value without a transaction.
     */
    private int mCachedVersion = -1;
    private String mCachedHash = "-1";
    private IBinder mRemote;

    /**
     * Keeps the remote binder that every transaction targets; IQtiRadioConfig.Stub.asInterface
     * creates this proxy only when no local implementation is found.
     */
    IQtiRadioConfigProxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Code 1. writeStrongInterface sends each callback as its binder object so the service can
     * later call into it.
     */
    @Override
    public void setCallbacks(IQtiRadioConfigResponse in_responseCb, IQtiRadioConfigIndication in_indicationCb) {
        try {
            // The parcel is obtained for the remote binder; the request must start with the
            // interface token, because the receiving side checks that token before reading
            // arguments.
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeStrongInterface(in_responseCb);
                _data.writeStrongInterface(in_indicationCb);
                // A null reply with FLAG_ONEWAY makes this a one-way call that returns without
                // waiting. A false status means the remote did not handle the code, which becomes a
                // RemoteException.
                boolean _status = this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                // Recycling in finally returns the parcel to the pool even when transact throws.
                _data.recycle();
            }
        } catch (Throwable e) {
            // rethrow lets a checked RemoteException leave a method that declares no exceptions.
            throw rethrow(e);
        }
    }

    /**
     * Code 2, one-way; sends only the serial.
     */
    @Override
    public void getSecureModeStatus(int serial) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                boolean _status = this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 3, one-way; serial then preference, in the order the receiver must read them.
     */
    @Override
    public void setMsimPreference(int serial, int preference) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                _data.writeInt(preference);
                boolean _status = this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 4, one-way; sends only the serial.
     */
    @Override
    public void getSimTypeInfo(int serial) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                boolean _status = this.mRemote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 5, one-way; the serial is followed by the array.
     */
    @Override
    public void setSimType(int serial, int[] simInfo) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                // writeIntArray writes the length and then each element; a null array is written
                // as length -1.
                _data.writeIntArray(simInfo);
                boolean _status = this.mRemote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 6, one-way; sends only the serial.
     */
    @Override
    public void getDualDataCapability(int serial) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                boolean _status = this.mRemote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 7, one-way; the boolean is written as an int, 1 or 0, after the serial.
     */
    @Override
    public void setDualDataUserPreference(int serial, boolean isEnabled) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                _data.writeBoolean(isEnabled);
                boolean _status = this.mRemote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 8, one-way; sends only the serial.
     */
    @Override
    public void getCiwlanCapability(int serial) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                boolean _status = this.mRemote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 9, one-way; sends only the serial.
     */
    @Override
    public void getDdsSwitchCapability(int serial) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                boolean _status = this.mRemote.transact(9, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 10, one-way; the serial is followed by the boolean array.
     */
    @Override
    public void sendUserPreferenceForDataDuringVoiceCall(int serial, boolean[] settings) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                // writeBooleanArray writes the length and then each value as an int; a null array
                // is written as length -1.
                _data.writeBooleanArray(settings);
                boolean _status = this.mRemote.transact(10, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 11 and the only synchronous request call: flag 0 blocks until the service fills _reply.
     */
    @Override
    public boolean isFeatureSupported(int entitlement) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(entitlement);
                boolean _status = this.mRemote.transact(11, _data, _reply, 0);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
                // readException must come first, because the reply begins with a status; if the
                // service reported an exception, it is thrown here before the boolean is read.
                _reply.readException();
                boolean _result = _reply.readBoolean();
                return _result;
            } finally {
                // Both parcels are recycled on every path, including when readException throws.
                _reply.recycle();
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 12, one-way; serial then preference.
     */
    @Override
    public void setDataPriorityPreference(int serial, int preference) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                _data.writeInt(preference);
                boolean _status = this.mRemote.transact(12, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 13, one-way; serial then preference.
     */
    @Override
    public void setTurboDsdaPreference(int serial, int preference) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                _data.writeInt(preference);
                boolean _status = this.mRemote.transact(13, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Code 14, one-way; sends only the serial.
     */
    @Override
    public void getAuxiliaryRadioIconInfo(int serial) {
        try {
            Parcel _data = Parcel.obtain(asBinder());
            try {
                _data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                _data.writeInt(serial);
                boolean _status = this.mRemote.transact(14, _data, null, IBinder.FLAG_ONEWAY);
                if (!_status) {
                    throw new RemoteException("Unimplemented");
                }
            } finally {
                _data.recycle();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Uses code IBinder.LAST_CALL_TRANSACTION, the code the indication stub in this package answers
     * with getInterfaceVersion. The reply is a status followed by an int. Only the first call reaches
     * the remote; later calls return mCachedVersion.
     */
    @Override
    public int getInterfaceVersion() {
        try {
            if (this.mCachedVersion == -1) {
                Parcel data = Parcel.obtain(asBinder());
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IQtiRadioConfig.DESCRIPTOR);
                    this.mRemote.transact(IBinder.LAST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    this.mCachedVersion = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            return this.mCachedVersion;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
