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

	void enableEndc(int serial, boolean enable);

	void getCallForwardStatus(int serial, CallForwardInfo callForwardInfo);

	CellularRoamingPreference getCellularRoamingPreference();

	CiwlanConfig getCiwlanConfig();

	CiwlanConfig getCiwlanModeUserPreference();

	void getDdsSwitchCapability(int serial);

	void getFacilityLockForApp(int serial, FacilityLockInfo facilityLockInfo);

	void getImei(int serial);

	/**
	 * The proxy fetches this over binder once and keeps it in a field.
	 */
	int getInterfaceVersion();

	void getNetworkSelectionMode(int serial);

	String getPropertyValue(String key, String defaultValue);

	void getQtiRadioCapability(int serial);

	int getSimPersoUnlockStatus();

	boolean getTrafficProtectionStatus();

	boolean isCiwlanAvailable();

	boolean isEpdgOverCellularDataSupported();

	void notifyDisableProfileStatus(int serial, boolean z, int i2);

	void notifyEnableProfileStatus(int serial, boolean z, int i2);

	void queryEndcStatus(int serial);

	void queryNrConfig(int serial);

	void queryNrIcon(int serial);

	void queryNrIconType(int serial);

	void queryRadioIcon(int serial);

	void sendAllEsimProfiles(int serial, boolean z, List<String> list, int i2);

	void sendDataStallStatus(int serial, DataStallInfo dataStallInfo);

	void sendUserPreferenceForDataDuringVoiceCall(int serial, boolean isPreferred);

	void setAlwaysSendPlmnName(int serial, boolean alwaysSend);

	/**
	 * The proxy writes both objects as binder references, so the remote side can call back into
	 * them after this call has returned.
	 */
	void setCallbacks(IQtiRadioResponse iQtiRadioResponse, IQtiRadioIndication iQtiRadioIndication);

	void setCellularRoamingPreference(int serial, CellularRoamingPreference cellularRoamingPreference);

	void setCiwlanModeUserPreference(int serial, CiwlanConfig ciwlanConfig);

	void setNbTnPreference(int serial, boolean preference);

	void setNetworkSelectionModeAutomatic(int serial, int i2);

	void setNetworkSelectionModeManual(int serial, SetNetworkSelectionMode setNetworkSelectionMode);

	void setNr5gNtnPreference(int serial, int preference);

	void setNrConfig(int serial, int config);

	void setNrUltraWidebandIconConfig(int serial, int i2, NrUwbIconBandInfo nrUwbIconBandInfo, NrUwbIconBandInfo nrUwbIconBandInfo2, List list, NrUwbIconBandwidthInfo nrUwbIconBandwidthInfo);

	void startNetworkScan(int serial, QtiNetworkScanRequest qtiNetworkScanRequest);

	void stopNetworkScan(int serial);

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
