/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the auxiliary
 * radio icon category.
 */
package com.cysara.extphone;

public class AuxiliaryRadioIconInfo extends IntValue {
    public AuxiliaryRadioIconInfo(int dsdaCategory) {
        super(dsdaCategory);
    }
}
