/*
 * Runs the static AndroidUtils helpers under Robolectric. It covers the mailto intent builder, URI
 * parameter lookup, display metrics and tablet check, manifest meta-data, immersive flags and
 * descriptor adoption. Each test checks only the resulting intent extras, view flags or return
 * values.
 */
package com.g5e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest
{
    @Test
    public void mailtoWithABodyBecomesASendIntent()
    {
        // With a body, the mailto becomes ACTION_SEND as text/plain. To and cc become one-element
        // arrays, and percent escapes are decoded, so x%20y becomes "x y".
        Intent mail = AndroidUtils.buildViewIntent("mailto:a@b.c?cc=d@e.f&subject=Hi&body=x%20y");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] { "d@e.f" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("x y", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A body holding html switches the type to text/html. The decoded markup goes to
        // EXTRA_HTML_TEXT and its plain rendering to EXTRA_TEXT, trimmed because the rendering may
        // add whitespace.
        Intent html = AndroidUtils.buildViewIntent("mailto:a@b.c?body=%3Chtml%3E%3Cb%3Ehi%3C/b%3E");
        assertEquals("text/html", html.getType());
        assertEquals("<html><b>hi</b>", html.getStringExtra(Intent.EXTRA_HTML_TEXT));
        assertEquals("hi", html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());

        // Without a body the URI stays an ACTION_VIEW intent, and the subject is not copied into
        // extras.
        Intent plain = AndroidUtils.buildViewIntent("mailto:a@b.c?subject=Hi");
        assertEquals(Intent.ACTION_VIEW, plain.getAction());
        assertFalse(plain.hasExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void uriParametersMatchExactNamesOnly()
    {
        // xbody and bodyx must not match, and the first exact body wins. So a%20b decodes to "a
        // b", and the later body=c is ignored.
        assertEquals("a b", AndroidUtils.getUriParameter("x:y?xbody=1&bodyx=2&body=a%20b&body=c", "body"));
        // A present but empty value gives an empty string, while a missing parameter gives null.
        assertEquals("", AndroidUtils.getUriParameter("x:y?body=", "body"));
        // body appearing as a value rather than as a name does not count.
        assertNull(AndroidUtils.getUriParameter("x:y?subject=body", "body"));
        assertNull(AndroidUtils.getUriParameter("x:y", "body"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void displayIsLandscapeAndTabletsHaveSevenInches()
    {
        Application app = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = AndroidUtils.getDisplayMetrics(app);
        // The qualifiers give 800dp width against 1280dp height, so passing needs
        // getDisplayMetrics to report the longer side as the width.
        assertTrue(metrics.widthPixels > metrics.heightPixels);
        assertTrue(AndroidUtils.isTablet(app));
    }

    @Test
    public void phonesAreNoTablets()
    {
        // The default test screen is expected to fall below the tablet size.
        assertFalse(AndroidUtils.isTablet(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void metaDataComesFromTheActivityOrIsNull()
    {
        // setup runs the full lifecycle, and the test manifest gives MainActivity the lib_name
        // game.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("game", AndroidUtils.getMetaDataValue(activity, "android.app.lib_name"));
        assertNull(AndroidUtils.getMetaDataValue(activity, "missing"));
        // Asking the Application instead of an activity gives null, so only activity meta-data is
        // read.
        assertNull(AndroidUtils.getMetaDataValue(RuntimeEnvironment.getApplication(), "android.app.lib_name"));
    }

    @Test
    public void immersiveModeAndAdoptedDescriptors()
    {
        View view = new View(RuntimeEnvironment.getApplication());
        AndroidUtils.setImmersiveMode(view);
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Masking with the three flags checks that all are set while ignoring any others the
        // helper adds.
        assertEquals(flags, view.getSystemUiVisibility() & flags);

        // Any int descriptor is expected to come back wrapped, not null.
        assertNotNull(AndroidUtils.adoptFileDescriptor(42));
    }
}
