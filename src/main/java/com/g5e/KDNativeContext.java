/*
 * A plain holder that pairs a fixed activity with a listener list.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the engine knows of its activity: the activity itself and who takes its activity results.
 * The store adds and removes listeners on its own threads while the activity walks them on the UI
 * thread.
 */
public class KDNativeContext
{
    public interface OnResultListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Copy-on-write iteration walks a snapshot. A listener added or removed during dispatch
     * neither throws ConcurrentModificationException nor changes the pass in progress.
     */
    public final List<OnResultListener> onResultListeners = new CopyOnWriteArrayList<OnResultListener>();

    private final Activity m_Activity;

    public KDNativeContext(Activity activity)
    {
        m_Activity = activity;
    }

    public Activity getActivity()
    {
        return m_Activity;
    }
}
