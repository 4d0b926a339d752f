/*
 * Declares the binder interface of a vendor radio service: a few synchronous getters that return a
 * value directly, and many void requests that carry a leading int. Callers obtain it through
 * IQtiRadio.Stub.asInterface. That gives them either a local implementation or an IQtiRadioProxy,
 * which turns each call into a binder transaction.
 */
package vendor.qti.hardware.radio.qtiradio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

public interface IQtiRadio extends IInterface {

	/**
	 * The proxy writes this as the interface token at the start of every transaction, and
	 * asInterface uses it as the key for queryLocalInterface, so both sides must agree on this
	 * exact string.
	 */
	String DESCRIPTOR = "vendor.qti.hardware.radio.qtiradio.IQtiRadio";

	void enableEndc(int i, boolean z);

	void getCallForwardStatus(int i, CallForwardInfo callForwardInfo);

	CellularRoamingPreference getCellularRoamingPreference();

	CiwlanConfig getCiwlanConfig();

	CiwlanConfig getCiwlanModeUserPreference();

	void getDdsSwitchCapability(int i);

	void getFacilityLockForApp(int i, FacilityLockInfo facilityLockInfo);

	void getImei(int i);

	/**
	 * The proxy fetches this over binder once and keeps it in a field.
	 */
	int getInterfaceVersion();

	void getNetworkSelectionMode(int i);

	String getPropertyValue(String str, String str2);

	void getQtiRadioCapability(int i);

	int getSimPersoUnlockStatus();

	boolean getTrafficProtectionStatus();

	boolean isCiwlanAvailable();

	boolean isEpdgOverCellularDataSupported();

	void notifyDisableProfileStatus(int i, boolean z, int i2);

	void notifyEnableProfileStatus(int i, boolean z, int i2);

	void queryEndcStatus(int i);

	void queryNrConfig(int i);

	void queryNrIcon(int i);

	void queryNrIconType(int i);

	void queryRadioIcon(int i);

	void sendAllEsimProfiles(int i, boolean z, List<String> list, int i2);

	void sendDataStallStatus(int i, DataStallInfo dataStallInfo);

	void sendUserPreferenceForDataDuringVoiceCall(int i, boolean z);

	void setAlwaysSendPlmnName(int i, boolean z);

	/**
	 * The proxy writes both objects as binder references, so the remote side can call back into
	 * them after this call has returned.
	 */
	void setCallbacks(IQtiRadioResponse iQtiRadioResponse, IQtiRadioIndication iQtiRadioIndication);

	void setCellularRoamingPreference(int i, CellularRoamingPreference cellularRoamingPreference);

	void setCiwlanModeUserPreference(int i, CiwlanConfig ciwlanConfig);

	void setNbTnPreference(int i, boolean z);

	void setNetworkSelectionModeAutomatic(int i, int i2);

	void setNetworkSelectionModeManual(int i, SetNetworkSelectionMode setNetworkSelectionMode);

	void setNr5gNtnPreference(int i, int i2);

	void setNrConfig(int i, int i2);

	void setNrUltraWidebandIconConfig(int i, int i2, NrUwbIconBandInfo nrUwbIconBandInfo, NrUwbIconBandInfo nrUwbIconBandInfo2, List list, NrUwbIconBandwidthInfo nrUwbIconBandwidthInfo);

	void startNetworkScan(int i, QtiNetworkScanRequest qtiNetworkScanRequest);

	void stopNetworkScan(int i);

	/*
	 * Gives clients an IQtiRadio for any binder: the same-process implementation when there is one,
	 * otherwise a proxy.
	 */
	public static abstract class Stub extends Binder implements IQtiRadio {

		public static IQtiRadio asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface iin = iBinder.queryLocalInterface(IQtiRadio.DESCRIPTOR);
			// A local object found under DESCRIPTOR is returned directly, with no marshalling.
			if (iin != null && (iin instanceof IQtiRadio)) {
				return (IQtiRadio) iin;
			}
			return new IQtiRadioProxy(iBinder);
		}
	}
}
