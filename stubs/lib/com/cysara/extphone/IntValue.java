/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the one int
 * that each of its value classes carries, with its getter and toString.
 */
package com.cysara.extphone;

abstract class IntValue {
    private final int mValue;

    IntValue(int value) {
        mValue = value;
    }

    public int get() {
        return mValue;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mValue + "}";
    }
}
