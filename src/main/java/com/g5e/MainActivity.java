/*
 * Main game activity: it loads native audio libraries before the base native activity starts, runs
 * an FMOD audio device for the activity's lifetime, and wires up push notifications and, on Amazon
 * builds, Amazon GameCircle. Push broadcasts are handled by two receivers that are registered in
 * onCreate and onResume and removed in onPause. Push events passed in launch intents are shown as
 * a toast and then stripped from the intent. The static instance lets sendTag send push tags
 * without an activity reference.
 */
package com.g5e;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.arellomobile.android.push.PushManager;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.fmod.FMODAudioDevice;

public class MainActivity extends KDNativeActivity {
    /**
     * Set in onCreate and never cleared; sendTag uses it as the push context.
     */
    private static MainActivity sInstance = null;

    private FMODAudioDevice audioDevice;

    private boolean isAmazonBuild()
    {
        // True if ".amzn" appears anywhere in the package name. This decides whether the Amazon
        // native library loads and whether the games client starts.
        return getPackageName().lastIndexOf(".amzn") != -1;
    }

    // AmazonGamesCircle
    AmazonGamesClient amazonGamesClient = null;
    AmazonGamesCallback amazonGamesCallback = new AmazonGamesListener(this);

    /**
     * Only the achievements feature is requested when the client is initialized in onResume.
     */
    EnumSet<AmazonGamesFeature> amazonGamesFeatures = EnumSet.of(AmazonGamesFeature.Achievements);

    private BroadcastReceiver messageReceiver = new PushMessageReceiver(this);
    BroadcastReceiver registerReceiver = new PushRegisterReceiver(this);

    public void registerReceivers()
    {
        // onCreate and onResume both register: drop an earlier registration so each broadcast comes once
        unregisterReceivers();
        // Action names are prefixed with the package name, so only broadcasts meant for this app
        // match.
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
        registerReceiver(messageReceiver, intentFilter);
        registerReceiver(registerReceiver, new IntentFilter(getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
    }

    public void unregisterReceivers()
    {
        try
        {
            // unregisterReceiver throws if the receiver is not registered, which happens on the
            // first call from registerReceivers. Each receiver has its own try block, so a failure
            // for one does not skip the other.
            unregisterReceiver(messageReceiver);
        }
        catch (Exception e)
        {
            // receiver may not be registered
        }
        
        try {
            unregisterReceiver(registerReceiver);
        }
        catch (Exception e)
        {
            // pass
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Native libraries load before super.onCreate, so they are present when the base activity
        // starts its native code.
        System.loadLibrary("fmodex");

        if (isAmazonBuild())
        {
            System.loadLibrary("AmazonGamesJni");
        }

        // sInstance is set only after super.onCreate returns; sendTag calls made earlier get a
        // null context.
        super.onCreate(savedInstanceState);
        sInstance = this;

        audioDevice = new FMODAudioDevice();
        // The audio device is started here and stopped in onDestroy, so it runs for the whole
        // activity lifetime, paused or not.
        audioDevice.start();

        try
        {
            registerReceivers();

            //Create and start push manager
            PushManager pushManager = PushManager.getInstance(this);

            try
            {
                // A startup failure is ignored so that registration and intent handling still run.
                pushManager.onStartup(this);
            }
            catch (Exception e)
            {
                // ignored
            }

            //Register for push!
            pushManager.registerForPushNotifications();

            //and also check if we were started by push notification
            handlePushIntent(getIntent());
        }
        catch (Throwable e)
        {
            Log.e("Pushwoosh", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        audioDevice.stop();
        audioDevice = null;
        super.onDestroy();
    }

    // pick up a possible push notification from the new intent
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which consumePushExtras reads and
        // strips.
        setIntent(intent);
        handlePushIntent(intent);
    }

    private void consumePushExtras()
    {
        // Reads the activity's current intent, not the argument given to handlePushIntent. After
        // onNewIntent these are the same intent.
        Intent intent = getIntent();

        //consume the intent
        if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
        {
            intent.removeExtra("PUSH_RECEIVE_EVENT");
        }
        else if (intent.hasExtra("REGISTER_EVENT"))
        {
            intent.removeExtra("REGISTER_EVENT");
        }
        else if (intent.hasExtra("UNREGISTER_EVENT"))
        {
            intent.removeExtra("UNREGISTER_EVENT");
        }
        else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
        {
            intent.removeExtra("REGISTER_ERROR_EVENT");
        }
        else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
        {
            intent.removeExtra("UNREGISTER_ERROR_EVENT");
        }

        setIntent(intent);
    }

    void handlePushIntent(Intent intent)
    {
        // The extras are checked in a fixed order, and only the first one present is shown.
        if (intent != null)
        {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
            {
                showToast("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            }
            else if (intent.hasExtra("REGISTER_EVENT"))
            {
                showToast("register");
            }
            else if (intent.hasExtra("UNREGISTER_EVENT"))
            {
                showToast("unregister");
            }
            else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
            {
                showToast("register error");
            }
            else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
            {
                showToast("unregister error");
            }

            consumePushExtras();
        }
    }

    void showToast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public static void sendTag(String key, Object value)
    {
        try
        {
            Map<String, Object> tags = new HashMap<String, Object>();
            tags.put(key, value);
            // Each call sends a single tag; any failure is logged instead of raised to the caller.
            PushManager.sendTags(sInstance, tags, null);
        }
        catch (Throwable x)
        {
            Log.e("Pushwoosh", x.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if (amazonGamesClient != null)
        {
            // The games client is released on every pause and set up again in onResume.
            amazonGamesClient.release();
            amazonGamesClient = null;
        }

        // Receivers are unregistered while paused, so push broadcasts sent then are not received
        // by this activity.
        unregisterReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();

        registerReceivers();
        
        try
        {
            if (isAmazonBuild())
            {
                // Initialization failures are logged without stopping resume, and
                // amazonGamesClient is not assigned here.
                AmazonGamesClient.initialize(this, amazonGamesCallback, amazonGamesFeatures);
            }
        }
        catch (Throwable tr)
        {
            Log.e("AmazonGamesCircle", tr.toString());
        }
    }
}
