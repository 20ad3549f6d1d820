/*
 * onCreate builds the context before the library loads, so the native entry point gets a context
 * that listeners can already join. onActivityResult fans a result out only after the base class
 * has seen it.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Loads the engine library named by the manifest meta-data android.app.lib_name and starts the
 * engine with this activity's KDNativeContext; every activity result goes to the context's
 * listeners.
 */
public class KDNativeActivity extends Activity
{
    protected KDNativeContext m_NativeContext;

    native void kdMainNative(KDNativeContext context);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must exist before kdMainNative runs, because the engine receives it there.
        m_NativeContext = new KDNativeContext(this);
        // getMetaDataValue gives null when the key is missing, and loadLibrary then throws,
        // failing onCreate.
        System.loadLibrary(AndroidUtils.getMetaDataValue(this, "android.app.lib_name"));
        kdMainNative(m_NativeContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every listener sees every result, whatever its request code.
        for (KDNativeContext.OnResultListener listener : m_NativeContext.onResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
