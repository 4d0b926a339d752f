/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the turbo
 * DSDA preference a client sets.
 */
package com.cysara.extphone;

public class TurboDsdaPreference extends IntValue {
    public TurboDsdaPreference(int preference) {
        super(preference);
    }
}
