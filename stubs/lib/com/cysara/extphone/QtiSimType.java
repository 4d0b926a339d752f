/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the type of one SIM
 * slot.
 */
package com.cysara.extphone;

public class QtiSimType extends IntValue {
    public QtiSimType(int type) {
        super(type);
    }
}
