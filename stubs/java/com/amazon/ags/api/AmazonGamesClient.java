// Stand-in for Amazon GameCircle, a sign-in service that can't be had here: the service is
// always ready and hands out a new client; the client remembers what was done with it.
package com.amazon.ags.api;

import android.app.Activity;

import java.util.EnumSet;

public class AmazonGamesClient
{
    public boolean jniInitialized;
    public boolean released;

    public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
    {
        // Always ready, and at once; GameCircle answers later and can report not ready.
        callback.onServiceReady(new AmazonGamesClient());
    }

    public void initializeJni()
    {
        jniInitialized = true;
    }

    public void release()
    {
        released = true;
    }
}
