/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the modem's
 * dual data recommendation, the subscription it concerns and the action.
 */
package com.cysara.extphone;

public class DualDataRecommendation {
    private final int mSub;
    private final int mAction;

    public DualDataRecommendation(int sub, int action) {
        mSub = sub;
        mAction = action;
    }

    public int getSub() {
        return mSub;
    }

    public int getAction() {
        return mAction;
    }

    @Override
    public String toString() {
        return "DualDataRecommendation{sub=" + mSub + ", action=" + mAction + "}";
    }
}
