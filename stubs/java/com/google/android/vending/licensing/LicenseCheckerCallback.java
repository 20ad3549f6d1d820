// Stand-in for the Play licensing library, outside code that can't be had here.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    /**
     * The library's callback lists further error codes.
     */
    int ERROR_INVALID_PACKAGE_NAME = 1;

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
