/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the multi-SIM
 * preference a client sets.
 */
package com.cysara.extphone;

public class MsimPreference extends IntValue {
    public MsimPreference(int preference) {
        super(preference);
    }
}
