/*
 * Declares the operations of a radio-configuration connection. Most request methods take the
 * calling Client and return a Token. The others report the HAL version, feature support or
 * diagnostic output, or run initialization, without a client.
 */
package com.cysara.phone;

import android.os.RemoteException;

import com.cysara.extphone.Client;
import com.cysara.extphone.DataPriorityPreference;
import com.cysara.extphone.IExtPhoneCallback;
import com.cysara.extphone.MsimPreference;
import com.cysara.extphone.QtiSimType;
import com.cysara.extphone.Token;
import com.cysara.extphone.TurboDsdaPreference;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface IQtiRadioConfigConnectionInterface {

    Token getAuxiliaryRadioIconInfo(Client pClient);

    Token getSimTypeInfo(Client pClient);

    /**
     * Returns hal version.
     */
    int getHalVersion();

    /**
     * isPreferred is an array, so several preference flags can be passed at once; the interface
     * does not fix its expected length.
     */
    Token sendUserPreferenceForDataDuringVoiceCall(Client pClient, boolean[] isPreferred);

    Token setDataPriorityPreference(Client pClient,
                                            DataPriorityPreference dataPriorityPreference);

    // CIWLAN related APIs
    Token getCiwlanCapability(Client pClient);

    Token setDualDataUserPreference(Client pClient, boolean enable);

    // Security related APIs
    Token getSecureModeStatus(Client pClient);

    void initQtiRadioConfig();

    boolean isFeatureSupported(int featureId);

    // MSIM preference
    Token setMsimPreference(Client pClient, MsimPreference pref) throws RemoteException;

    Token getDualDataCapability(Client pClient);

    Token getDdsSwitchCapability(Client pClient);

    // Turbo DSDA preference
    Token setTurboDsdaPreference(Client pClient, TurboDsdaPreference pref);

    Token setSimType(Client pClient, QtiSimType[] simType);

    /**
     * This overload of setSimType also takes a parent Token; what it does with that token is left
     * to implementations.
     */
    Token setSimType(Client pClient, QtiSimType[] simType, Token parentToken);

    void dump(FileDescriptor fd, PrintWriter pw, String[] args);

    /**
     * Identifies the client by its IExtPhoneCallback instead of by a Client object.
     */
    void removeClientFromInflightRequests(IExtPhoneCallback callback);
}
