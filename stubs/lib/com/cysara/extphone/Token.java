/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the serial of a
 * request, which its response carries back.
 */
package com.cysara.extphone;

public class Token extends IntValue {
    public Token(int serial) {
        super(serial);
    }
}
