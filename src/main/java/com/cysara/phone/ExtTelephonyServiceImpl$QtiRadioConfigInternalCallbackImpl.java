package com.cysara.phone;

import android.os.RemoteException;
import android.util.Log;

import com.cysara.extphone.AuxiliaryRadioIconInfo;
import com.cysara.extphone.Client;
import com.cysara.extphone.DualDataRecommendation;
import com.cysara.extphone.IExtPhoneCallback;
import com.cysara.extphone.QtiSimType;
import com.cysara.extphone.Status;
import com.cysara.extphone.Token;

import java.util.ArrayList;
import java.util.Arrays;

class ExtTelephonyServiceImpl$QtiRadioConfigInternalCallbackImpl
        extends QtiRadioConfigAidl.IQtiRadioConfigInternalCallback {
    private static final String TAG = "ExtTelephonyServiceImpl";
    // Callbacks registered for any slot
    private static final int EVENT_ANY = -1;
    private static final int ON_SIM_TYPE_CHANGED = 26;
    private static final int ON_AUXILIARY_RADIO_ICON_INFO_CHANGED = 61;
    private static final int AUX_ICON_INFO_NONE = 0;

    final ExtTelephonyServiceImpl mService;

    ExtTelephonyServiceImpl$QtiRadioConfigInternalCallbackImpl(ExtTelephonyServiceImpl service) {
        super();
        mService = service;
    }

    @Override
    public void onCiwlanCapabilityChanged(CiwlanCapability caps) {
        mService.mCiwlanCapability = caps;
        mService.sendEpdgOverCellularDataSupported(mService.mCiwlanCapability, null);
    }

    @Override
    public void onDualDataCapabilityChanged(boolean enabled) {
        mService.mDualDataCapability = enabled;
        if(!enabled) {
            mService.mDualDataRecommendation = null;
        }
    }

    @Override
    public void onSimTypeChanged(QtiSimType[] simTypeInfo) {
        Log.d(TAG, "onSimTypeChanged: simType = " + Arrays.toString(simTypeInfo));
        ArrayList<IExtPhoneCallback> cbList  =
                mService.retrieveCallbacksWithEvent(EVENT_ANY, ON_SIM_TYPE_CHANGED);
        int size = cbList.size();
        for (int i = 0; i < size; i++) {
            try {
                cbList.get(i).onSimTypeChanged(simTypeInfo);
            } catch (RemoteException e) {
                Log.e(TAG, "onSimTypeChanged: Exception", e);
            }
        }
    }

    @Override
    public void onAuxiliaryRadioIconInfoChange(AuxiliaryRadioIconInfo auxIconInfo) {
        Log.d(TAG, "onAuxiliaryRadioIconInfoChange: auxIconInfo = " + auxIconInfo);
        boolean showTurboDsdaIcon =
                QtiRadioUtils.shouldShowTurboDsdaIcon(ExtTelephonyServiceImpl.mContext);
        Log.d(TAG, "onAuxiliaryRadioIconInfoChange: showTurboDsdaIcon = " + showTurboDsdaIcon);
        if (showTurboDsdaIcon) {
            ArrayList<IExtPhoneCallback> cbList  =
                    mService.retrieveCallbacksWithEvent(EVENT_ANY,
                                               ON_AUXILIARY_RADIO_ICON_INFO_CHANGED);
            int size = cbList.size();
            for (int i = 0; i < size; i++) {
                try {
                    cbList.get(i).onAuxiliaryRadioIconInfoChange(auxIconInfo);
                } catch (RemoteException e) {
                    Log.e(TAG, "onAuxiliaryRadioIconInfoChange: Exception", e);
                }
            }
        }
    }

    @Override
    public void onAuxiliaryRadioIconInfoResponse(Token token, Status status,
                                                 AuxiliaryRadioIconInfo auxIconInfo,
                                                 Client client) {
        Log.d(TAG, "onAuxiliaryRadioIconInfoResponse: token = " + token + " status = " + status);
        boolean showTurboDsdaIcon =
                QtiRadioUtils.shouldShowTurboDsdaIcon(ExtTelephonyServiceImpl.mContext);
        Log.d(TAG, "onAuxiliaryRadioIconInfoResponse: showTurboDsdaIcon = "  + showTurboDsdaIcon);
        if (!showTurboDsdaIcon) {
            auxIconInfo = new AuxiliaryRadioIconInfo(AUX_ICON_INFO_NONE);
        }
        try {
            if (client != null) {
                client.getCallback().onAuxiliaryRadioIconInfoResponse(token, status, auxIconInfo);
            } else {
                Log.e(TAG, "onAuxiliaryRadioIconInfoResponse: client is null");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "onAuxiliaryRadioIconInfoResponse: Exception", e);
        }
    }

    @Override
    public void onDualDataRecommendationChanged(DualDataRecommendation dataRecommendation) {
        Log.d(TAG, "onDualDataRecommendationChanged: " + dataRecommendation);
        mService.mDualDataRecommendation = dataRecommendation;
    }
}
