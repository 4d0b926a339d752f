/*
 * Replacement of the com.cysara.extphone client library, which no registry serves: a client
 * registered with the service, and the callback it is reached through.
 */
package com.cysara.extphone;

public class Client {
    private final IExtPhoneCallback mCallback;

    public Client(IExtPhoneCallback callback) {
        mCallback = callback;
    }

    public IExtPhoneCallback getCallback() {
        return mCallback;
    }
}
