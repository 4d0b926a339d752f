/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the data
 * priority preference a client sets.
 */
package com.cysara.extphone;

public class DataPriorityPreference extends IntValue {
    public DataPriorityPreference(int preference) {
        super(preference);
    }
}
