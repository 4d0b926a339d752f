/*
 * The C_IWLAN capability the radio configuration HAL reports, as its raw int; NONE means C_IWLAN
 * is not supported on any slot.
 */
package com.cysara.phone;

public class CiwlanCapability {
    public static final int NONE = 0;

    private final int mCapability;

    public CiwlanCapability(int capability) {
        mCapability = capability;
    }

    public int get() {
        return mCapability;
    }

    @Override
    public String toString() {
        return "CiwlanCapability{" + mCapability + "}";
    }
}
