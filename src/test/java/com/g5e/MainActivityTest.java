/*
 * Starts MainActivity under Robolectric after Engine.reset. It checks push message toasts and
 * consumed intent extras, tag sending, and the games client of the AmazonBuild package. It also
 * checks how KDNativeWindow forwards touches, keys and text and tracks keyboard and surface state.
 * Engine.received records what reached the engine as strings. idle runs the main looper so
 * broadcasts and receiver results are delivered before asserting.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.amazon.ags.api.AmazonGamesClient;
import com.arellomobile.android.push.PushManager;

import java.util.Arrays;

import kdengine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * A different package name, which makes MainActivity create a games client that the default
     * package does not get.
     */
    public static class AmazonBuild extends MainActivity
    {
        @Override
        public String getPackageName()
        {
            return "com.g5e.amzn";
        }
    }

    MainActivity activity;

    @Before
    public void start()
    {
        Engine.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushMessageShowsItsToastOnce()
    {
        // Toast records are static, so they are reset before counting.
        ShadowToast.reset();
        // Expects exactly one toast whose text is the pw_data_json_string extra after the fixed
        // prefix.
        activity.sendBroadcast(new Intent("com.g5e.action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", "{\"a\":1}"));
        idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("push message is {\"a\":1}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationAndPushIntentsShowTheirToastAndAreConsumed()
    {
        ShadowToast.reset();
        // A REGISTER_EVENT extra on this broadcast action yields the register toast.
        Intent registered = new Intent("com.g5e.com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION").putExtra("REGISTER_EVENT", "id");
        activity.sendBroadcast(registered);
        idle();
        assertEquals("register", ShadowToast.getTextOfLatestToast());

        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("PUSH_RECEIVE_EVENT", "hello");
        // A launch intent carrying PUSH_RECEIVE_EVENT shows its text, and the extra is removed
        // from the activity's intent afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertTrue(ShadowToast.showedToast("push message is hello"));
        assertFalse(controller.get().getIntent().hasExtra("PUSH_RECEIVE_EVENT"));

        // newIntent delivers to the running activity, and the unregister error extra is handled
        // and removed in the same way.
        controller.newIntent(new Intent().putExtra("UNREGISTER_ERROR_EVENT", "x"));
        assertTrue(ShadowToast.showedToast("unregister error"));
        assertFalse(controller.get().getIntent().hasExtra("UNREGISTER_ERROR_EVENT"));
    }

    @Test
    public void sendTagReachesThePushService()
    {
        // sendTag is static, yet it reaches the push manager instance for the activity with the
        // int value unchanged.
        MainActivity.sendTag("level", 7);

        assertEquals(7, PushManager.getInstance(activity).tags.get("level"));
    }

    @Test
    public void amazonBuildGetsItsGameCircleClientWhileResumed()
    {
        // The default package gets no games client.
        assertNull(activity.amazonGamesClient);

        ActivityController<AmazonBuild> controller = Robolectric.buildActivity(AmazonBuild.class).setup();
        AmazonGamesClient client = controller.get().amazonGamesClient;
        assertNotNull(client);
        // The client exists between resume and pause: JNI is initialised on start, and pause
        // releases it and clears the field.
        assertTrue(client.jniInitialized);

        controller.pause();
        assertTrue(client.released);
        assertNull(controller.get().amazonGamesClient);
    }

    @Test
    public void windowHandsTouchesKeysAndTextToTheEngine()
    {
        KDNativeWindow window = Engine.window;
        // A 200 by 100 layout with a 400 by 300 surface scales touches by 2 in x and 3 in y. So
        // (10,20) becomes 20.0, 60.0, and (50,10) becomes 100.0, 30.0.
        window.layout(0, 0, 200, 100);
        window.setSize(400, 300);
        // Cleared after sizing so that only the events below are compared.
        Engine.received.clear();

        MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        pointers[0].id = 0;
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = 10; coords[0].y = 20;
        coords[1].x = 50; coords[1].y = 10;
        // A two-pointer move gives one event per pointer, ids 0 then 1. The single down below
        // gives one event for pointer 0.
        window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        window.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));

        // Enter, Delete and A each give a key event with Android codes 66, 67 and 29, followed by
        // chars 10, 8 and 97. The key up gives only a key event.
        window.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        window.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        window.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        window.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Committing hi gives chars 104 and 105, one event per character.
        window.onCreateInputConnection(new EditorInfo()).commitText("hi", 1);

        assertEquals(Arrays.asList(
                "pointer 1 0 2 20.0 60.0", "pointer 1 1 2 100.0 30.0",
                "pointer 1 0 0 20.0 60.0",
                "key 1 0 66", "char 1 10",
                "key 1 0 67", "char 1 8",
                "key 1 0 29", "char 1 97",
                "key 1 1 29",
                "char 1 104", "char 1 105"), Engine.received);
    }

    @Test
    public void windowTracksKeyboardReadinessAndSurface()
    {
        KDNativeWindow window = Engine.window;

        // send delivers through the receiver's handler, so idle must run before the flag is read.
        window.m_KeyboardResultReceiver.send(InputMethodManager.RESULT_SHOWN, null);
        idle();
        assertTrue(window.isKeyboardShown());
        window.m_KeyboardResultReceiver.send(InputMethodManager.RESULT_UNCHANGED_HIDDEN, null);
        idle();
        assertFalse(window.isKeyboardShown());

        // A live window is ready. surfaceDestroyed is reported to the engine, and after destroy
        // the window is no longer ready.
        assertTrue(window.isReadyToShow());
        window.surfaceDestroyed(window.getHolder());
        assertTrue(Engine.received.contains("surfaceDestroyed 1"));
        window.destroy();
        assertFalse(window.isReadyToShow());
    }
}
