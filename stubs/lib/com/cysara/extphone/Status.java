/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: the result of a
 * request.
 */
package com.cysara.extphone;

public class Status extends IntValue {
    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;

    public Status(int status) {
        super(status);
    }
}
