// Stand-in for the Play licensing library, outside code that can't be had here. No licence
// server is here: every check is refused, from a thread of its own as the server's answer would be.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
    {
    }

    public void checkAccess(final LicenseCheckerCallback callback)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        }).start();
    }

    /**
     * Empty here; the library's checker unbinds from the licensing service.
     */
    public void onDestroy()
    {
    }
}
