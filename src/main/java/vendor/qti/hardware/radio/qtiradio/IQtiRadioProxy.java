/*
 * Turns each IQtiRadio call into a transaction on one remote binder. Every method writes the
 * interface token and then its arguments, in parameter order, into a parcel, and sends it under a
 * fixed transaction code that the receiving side dispatches on. Void methods go one-way with no
 * reply parcel, so they return before the remote side acts. Value-returning methods block, check
 * the reply for a remote exception, and then read the result. Parcels are recycled on every path,
 * and failures leave through rethrow, so checked RemoteExceptions need no throws clause.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Package-private and obtained from IQtiRadio.Stub.asInterface when the binder has no local
 * IQtiRadio. It keeps no per-call state, so the cached version is the only thing that changes over
 * its lifetime.
 */
final class IQtiRadioProxy implements IQtiRadio {

	/**
	 * Every transaction goes to this binder; asBinder also returns it, and it is passed to
	 * Parcel.obtain for each request parcel.
	 */
	private IBinder mRemote;
	/**
	 * -1 means not yet fetched; getInterfaceVersion fills it from the first reply.
	 */
	private int mCachedVersion = -1;
	private String mCachedHash = "-1";

	IQtiRadioProxy(IBinder binder) {
		this.mRemote = binder;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	/**
	 * Code 1, one-way. Each object is written as a strong binder reference, and a null one is
	 * written as a null binder. The response object goes first and the indication object second,
	 * and the receiver must read them in that order.
	 */
	public void setCallbacks(IQtiRadioResponse iQtiRadioResponse, IQtiRadioIndication iQtiRadioIndication) {
		// Obtaining the parcel with the remote binder ties it to that binder; no reply parcel is
		// needed because the call is one-way.
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			// The token must be written before any argument, because the receiver checks it first.
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeStrongInterface(iQtiRadioResponse);
			obtain.writeStrongInterface(iQtiRadioIndication);
			// FLAG_ONEWAY: the reply is null and the thread does not wait. A false
			// return means the binder handled no such code; that becomes a RemoteException, which
			// goes to the catch block below.
			if (!this.mRemote.transact(1, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			// The parcel is recycled here on success and in the catch on failure, so it returns to
			// the pool on every path.
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			// The original throwable propagates unchanged, after the parcel has been recycled.
			throw rethrow(th);
		}
	}

	/**
	 * Same one-way pattern as setCallbacks under code 2, with the single int as the whole payload.
	 */
	public void queryNrIconType(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(2, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 3; the int is written before the boolean, and the receiver reads them in that order.
	 */
	public void enableEndc(int serial, boolean enable) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeBoolean(enable);
			if (!this.mRemote.transact(3, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	public void queryEndcStatus(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(4, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Two-way call, code 5. Both strings are written in argument order, and the reply carries one
	 * string, which is null if the remote side wrote null.
	 */
	public String getPropertyValue(String key, String defaultValue) {
		try {
			Parcel obtain = Parcel.obtain(asBinder());
			Parcel reply = Parcel.obtain();
			try {
				obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
				obtain.writeString(key);
				obtain.writeString(defaultValue);
				// Flag 0 makes the call synchronous: the thread blocks until the remote side has
				// filled reply.
				if (this.mRemote.transact(5, obtain, reply, 0)) {
					// readException must come before the payload. It throws any exception the
					// remote side recorded, and otherwise moves past the status header to the
					// returned string.
					reply.readException();
					return reply.readString();
				}
				// Thrown inside the inner try, so the finally block still recycles both parcels
				// before the outer catch rethrows it.
				throw new RemoteException("Unimplemented");
			} finally {
				reply.recycle();
				obtain.recycle();
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * Code 6, one-way; two ints in argument order.
	 */
	public void setNrConfig(int serial, int config) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeInt(config);
			if (!this.mRemote.transact(6, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	public void queryNrConfig(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(7, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	public void getQtiRadioCapability(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(8, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 9. writeTypedObject writes a presence marker before the fields, so a null
	 * callForwardInfo goes as marker 0 with no body; the 0 passes no parcelable write flags.
	 */
	public void getCallForwardStatus(int serial, CallForwardInfo callForwardInfo) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeTypedObject(callForwardInfo, 0);
			if (!this.mRemote.transact(9, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 10, with the same int-plus-typed-object layout as getCallForwardStatus.
	 */
	public void getFacilityLockForApp(int serial, FacilityLockInfo facilityLockInfo) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeTypedObject(facilityLockInfo, 0);
			if (!this.mRemote.transact(10, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 11. Despite the getter name nothing is returned here, because the call is one-way.
	 */
	public void getImei(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(11, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 12; same one-way, int-only payload as getImei.
	 */
	public void getDdsSwitchCapability(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(12, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	public void sendUserPreferenceForDataDuringVoiceCall(int serial, boolean isPreferred) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeBoolean(isPreferred);
			if (!this.mRemote.transact(13, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Two-way, code 14, with nothing written beyond the token; the reply holds a single boolean
	 * after the exception header.
	 */
	public boolean isEpdgOverCellularDataSupported() {
		try {
			Parcel obtain = Parcel.obtain(asBinder());
			Parcel reply = Parcel.obtain();
			try {
				obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
				if (this.mRemote.transact(14, obtain, reply, 0)) {
					reply.readException();
					return reply.readBoolean();
				}
				throw new RemoteException("Unimplemented");
			} finally {
				reply.recycle();
				obtain.recycle();
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * Code 15, one-way. Six values are written in parameter order: two ints, two band-info objects
	 * each with its null marker, the list, and the bandwidth object. Changing the order or any
	 * type breaks how the receiver reads the parcel.
	 */
	public void setNrUltraWidebandIconConfig(int serial, int i2, NrUwbIconBandInfo nrUwbIconBandInfo, NrUwbIconBandInfo nrUwbIconBandInfo2, List list, NrUwbIconBandwidthInfo nrUwbIconBandwidthInfo) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeInt(i2);
			obtain.writeTypedObject(nrUwbIconBandInfo, 0);
			obtain.writeTypedObject(nrUwbIconBandInfo2, 0);
			// writeTypedList writes the element count, or -1 for a null list, and then each
			// element with its own null marker. Every element must be Parcelable, which the raw
			// List type does not check at compile time.
			obtain.writeTypedList(list, 0);
			obtain.writeTypedObject(nrUwbIconBandwidthInfo, 0);
			if (!this.mRemote.transact(15, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	public void getNetworkSelectionMode(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(16, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 17; unlike setNetworkSelectionModeManual, the second argument is a plain int.
	 */
	public void setNetworkSelectionModeAutomatic(int serial, int i2) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeInt(i2);
			if (!this.mRemote.transact(17, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 18; the mode object goes as a typed object with a null marker.
	 */
	public void setNetworkSelectionModeManual(int serial, SetNetworkSelectionMode setNetworkSelectionMode) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeTypedObject(setNetworkSelectionMode, 0);
			if (!this.mRemote.transact(18, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 19, one-way; the request goes as a typed object, while stopNetworkScan under code 20
	 * sends only the int.
	 */
	public void startNetworkScan(int serial, QtiNetworkScanRequest qtiNetworkScanRequest) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeTypedObject(qtiNetworkScanRequest, 0);
			if (!this.mRemote.transact(19, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	public void stopNetworkScan(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(20, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Two-way, code 21. readTypedObject reads the presence marker first, so a reply marker of 0
	 * makes this return null instead of a CiwlanConfig.
	 */
	public CiwlanConfig getCiwlanConfig() {
		try {
			Parcel obtain = Parcel.obtain(asBinder());
			Parcel reply = Parcel.obtain();
			try {
				obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
				if (this.mRemote.transact(21, obtain, reply, 0)) {
					reply.readException();
					return reply.readTypedObject(CiwlanConfig.CREATOR);
				}
				throw new RemoteException("Unimplemented");
			} finally {
				reply.recycle();
				obtain.recycle();
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * Code 22; returns the raw int from the reply without interpreting it.
	 */
	public int getSimPersoUnlockStatus() {
		try {
			Parcel obtain = Parcel.obtain(asBinder());
			Parcel reply = Parcel.obtain();
			try {
				obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
				if (this.mRemote.transact(22, obtain, reply, 0)) {
					reply.readException();
					return reply.readInt();
				}
				throw new RemoteException("Unimplemented");
			} finally {
				reply.recycle();
				obtain.recycle();
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * Code 23; like getCiwlanConfig, this returns null when the reply marker is 0.
	 */
	public CellularRoamingPreference getCellularRoamingPreference() {
		try {
			Parcel obtain = Parcel.obtain(asBinder());
			Parcel reply = Parcel.obtain();
			try {
				obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
				if (this.mRemote.transact(23, obtain, reply, 0)) {
					reply.readException();
					return reply.readTypedObject(CellularRoamingPreference.CREATOR);
				}
				throw new RemoteException("Unimplemented");
			} finally {
				reply.recycle();
				obtain.recycle();
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	/**
	 * Code 24, the one-way counterpart of getCellularRoamingPreference. The setter takes the
	 * leading int, while the getter takes no argument.
	 */
	public void setCellularRoamingPreference(int serial, CellularRoamingPreference cellularRoamingPreference) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeTypedObject(cellularRoamingPreference, 0);
			if (!this.mRemote.transact(24, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 25; same boolean-reply shape as isEpdgOverCellularDataSupported.
	 */
	public boolean isCiwlanAvailable() {
		try {
			Parcel obtain = Parcel.obtain(asBinder());
			Parcel reply = Parcel.obtain();
			try {
				obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
				if (this.mRemote.transact(25, obtain, reply, 0)) {
					reply.readException();
					return reply.readBoolean();
				}
				throw new RemoteException("Unimplemented");
			} finally {
				reply.recycle();
				obtain.recycle();
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	public void setCiwlanModeUserPreference(int serial, CiwlanConfig ciwlanConfig) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeTypedObject(ciwlanConfig, 0);
			if (!this.mRemote.transact(26, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 27; reads a CiwlanConfig exactly as getCiwlanConfig does, but under a different code.
	 */
	public CiwlanConfig getCiwlanModeUserPreference() {
		try {
			Parcel obtain = Parcel.obtain(asBinder());
			Parcel reply = Parcel.obtain();
			try {
				obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
				if (this.mRemote.transact(27, obtain, reply, 0)) {
					reply.readException();
					return reply.readTypedObject(CiwlanConfig.CREATOR);
				}
				throw new RemoteException("Unimplemented");
			} finally {
				reply.recycle();
				obtain.recycle();
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	public void queryNrIcon(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(28, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 29. writeStringList writes the count, or -1 for a null list, and then each string. The
	 * trailing int follows the list, so the receiver must read it last.
	 */
	public void sendAllEsimProfiles(int serial, boolean z, List<String> list, int i2) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeBoolean(z);
			obtain.writeStringList(list);
			obtain.writeInt(i2);
			if (!this.mRemote.transact(29, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 30; notifyDisableProfileStatus below uses the identical int, boolean, int layout under
	 * code 31.
	 */
	public void notifyEnableProfileStatus(int serial, boolean z, int i2) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeBoolean(z);
			obtain.writeInt(i2);
			if (!this.mRemote.transact(30, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	public void notifyDisableProfileStatus(int serial, boolean z, int i2) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeBoolean(z);
			obtain.writeInt(i2);
			if (!this.mRemote.transact(31, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 34, one-way: int then boolean.
	 */
	public void setAlwaysSendPlmnName(int serial, boolean alwaysSend) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeBoolean(alwaysSend);
			if (!this.mRemote.transact(34, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 35; blocks for a single boolean reply.
	 */
	public boolean getTrafficProtectionStatus() {
		try {
			Parcel obtain = Parcel.obtain(asBinder());
			Parcel reply = Parcel.obtain();
			try {
				obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
				if (this.mRemote.transact(35, obtain, reply, 0)) {
					reply.readException();
					return reply.readBoolean();
				}
				throw new RemoteException("Unimplemented");
			} finally {
				reply.recycle();
				obtain.recycle();
			}
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	public void setNr5gNtnPreference(int serial, int preference) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeInt(preference);
			if (!this.mRemote.transact(36, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 37, one-way; the int is the whole payload.
	 */
	public void queryRadioIcon(int serial) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			if (!this.mRemote.transact(37, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * Code 38; the DataStallInfo goes as a typed object with a null marker.
	 */
	public void sendDataStallStatus(int serial, DataStallInfo dataStallInfo) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeTypedObject(dataStallInfo, 0);
			if (!this.mRemote.transact(38, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	public void setNbTnPreference(int serial, boolean preference) {
		Parcel obtain = Parcel.obtain(asBinder());
		try {
			obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
			obtain.writeInt(serial);
			obtain.writeBoolean(preference);
			if (!this.mRemote.transact(39, obtain, null, IBinder.FLAG_ONEWAY)) {
				throw new RemoteException("Unimplemented");
			}
			obtain.recycle();
		} catch (Throwable th) {
			obtain.recycle();
			throw rethrow(th);
		}
	}

	/**
	 * If the remote side replies -1, the field keeps its sentinel and the next call queries again.
	 * An exception thrown by readException also leaves the cache unset, so a later call retries.
	 */
	public int getInterfaceVersion() {
		try {
			// The remote version is fetched once and cached afterwards.
			if (this.mCachedVersion == -1) {
				Parcel obtain = Parcel.obtain(asBinder());
				Parcel reply = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(IQtiRadio.DESCRIPTOR);
					// Unlike every other method here, this one does not check the boolean result of transact.
					this.mRemote.transact(IBinder.LAST_CALL_TRANSACTION, obtain, reply, 0);
					reply.readException();
					this.mCachedVersion = reply.readInt();
				} finally {
					reply.recycle();
					obtain.recycle();
				}
			}
			return this.mCachedVersion;
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}

	// Rethrows any throwable, including checked ones, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
		// The unchecked cast lets the compiler infer T as RuntimeException at each call site, so
		// checked throwables need no throws clause. The method never returns normally; its
		// RuntimeException return type exists only so callers can write throw rethrow(th).
		throw (T) th;
	}
}
