/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the callback
 * through which the service reaches a registered client.
 */
package com.cysara.extphone;

import android.os.IInterface;
import android.os.RemoteException;

public interface IExtPhoneCallback extends IInterface {
    void onSimTypeChanged(QtiSimType[] simType) throws RemoteException;

    void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo info) throws RemoteException;

    void onAuxiliaryRadioIconInfoResponse(Token token, Status status, AuxiliaryRadioIconInfo info)
            throws RemoteException;

    void onEpdgOverCellularDataSupported(boolean support) throws RemoteException;
}
