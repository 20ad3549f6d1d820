// Stand-in for the Pushwoosh push SDK, a push service that can't be had here. No push server is
// reachable: a registration answers with the SDK's registration broadcast carrying
// REGISTER_ERROR_EVENT, and the tags sent are kept here.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PushManager
{
    private static PushManager sInstance;

    private final Context m_Context;
    public final Map<String, Object> tags = new HashMap<String, Object>();

    private PushManager(Context context)
    {
        m_Context = context;
    }

    public static synchronized PushManager getInstance(Context context)
    {
        Context appContext = context.getApplicationContext();

        if (sInstance == null || sInstance.m_Context != appContext) {
            sInstance = new PushManager(appContext);
        }

        return sInstance;
    }

    public void onStartup(Context context)
    {
    }

    public void registerForPushNotifications()
    {
        final Intent answer = new Intent(m_Context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
        answer.putExtra("REGISTER_ERROR_EVENT", "no push server");

        // the server's answer comes later, on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                m_Context.sendBroadcast(answer);
            }
        });
    }

    public static void sendTags(Context context, Map<String, Object> tags, Object callback)
    {
        // Keeps the tags and never calls the callback; Pushwoosh sends them to its server and
        // reports back through it.
        getInstance(context).tags.putAll(tags);
    }
}
