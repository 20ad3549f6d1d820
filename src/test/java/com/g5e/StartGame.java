/*
 * Starts MainActivity through Robolectric's setup lifecycle with the engine record cleared, then
 * runs what waits on the main looper and prints what the game shows. The checks tie the pieces
 * together: the content view must be the very window ShadowKDNativeActivity made, and the engine
 * must hold the activity's context. FMOD must be running, both push receivers must be registered,
 * and the stubbed push registration must end in a "register error" toast.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import kdengine.Engine;

import org.fmod.FMODAudioDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game as Android would, with Robolectric as the host and the engine's stand-in, and
 * prints what the started game shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start()
    {
        // Engine keeps its record in static fields, so this clears whatever an earlier test left
        // there.
        Engine.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posts waiting on the main looper, among them the PushManager stub's
        // registration answer; the last check needs that answer delivered.
        shadowOf(Looper.getMainLooper()).idle();

        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("content view: " + content);
        System.out.println("audio device running: " + FMODAudioDevice.running);
        System.out.println("toasts shown: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast());
        System.out.println("engine received: " + Engine.received);

        assertTrue(content instanceof KDNativeWindow);
        assertSame(Engine.window, content);
        assertSame(activity, Engine.context.getActivity());
        assertTrue(FMODAudioDevice.running);
        String pkg = activity.getPackageName();
        // Both actions start with the package name, as the PushManager stub's broadcast does.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(pkg + ".action.PUSH_MESSAGE_RECEIVE")));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(pkg + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION")));
        assertEquals("register error", ShadowToast.getTextOfLatestToast());
    }
}
