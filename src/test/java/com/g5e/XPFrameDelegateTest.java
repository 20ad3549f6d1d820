/*
 * Checks that XPFrameDelegate hands placement events on to the engine, read back from
 * Engine.received, where ShadowXPFrameDelegate writes each one as "offer <id> <code> <data>". As
 * the expected lists show, a show sends 2, a render failure 3, a touch 0 and a close 1. Event data
 * travels as a JSON object indented by two spaces, or as null. Each test starts from a new
 * activity and a cleared record.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kdengine.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XPFrameDelegateTest
{
    Activity activity;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        XPFrameDelegate.done();
        Engine.reset();
    }

    @Test
    public void offersReachTheEngine() throws Exception
    {
        XPFrameDelegate.initOffer("offer", "frame");
        // The Playnomics stub shows the placement "frame" at once, with data naming it, which
        // gives the first expected entry.
        XPFrameDelegate.showOffer("offer", activity);
        // No offer was set up under this id, and the expected list has no entry for it.
        XPFrameDelegate.showOffer("never", activity);

        XPFrameDelegate delegate = XPFrameDelegate.g_XPFrameDelegates.get("offer");
        delegate.onRenderFailed();
        delegate.onTouch(Collections.singletonMap("x", 1));
        delegate.onClose(null);

        // Built with toString(2) so the text matches the sent data exactly; null data arrives as
        // the word null.
        String shown = new JSONObject().put("placement", "frame").toString(2);
        String touched = new JSONObject().put("x", 1).toString(2);
        assertEquals(Arrays.asList("offer offer 2 " + shown, "offer offer 3 null", "offer offer 0 " + touched, "offer offer 1 null"),
                Engine.received);
    }

    @Test
    public void eventDataIsWrappedAsJson() throws Exception
    {
        XPFrameDelegate.initOffer("offer", "frame");
        XPFrameDelegate delegate = XPFrameDelegate.g_XPFrameDelegates.get("offer");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("list", Arrays.asList(1, "a"));
        data.put("array", new int[] { 2, 3 });
        data.put("map", Collections.singletonMap("b", true));
        data.put("number", new java.math.BigDecimal("1.5"));
        // This value has no JSON form, so it is left out: 4 of the 5 keys arrive.
        data.put("other", new Object() { });
        delegate.onShow(data);

        JSONObject sent = new JSONObject(Engine.received.get(0).substring("offer offer 2 ".length()));
        assertEquals("[1,\"a\"]", sent.getJSONArray("list").toString());
        assertEquals("[2,3]", sent.getJSONArray("array").toString());
        assertEquals(true, sent.getJSONObject("map").getBoolean("b"));
        assertEquals("1.5", sent.getString("number"));
        assertEquals(4, sent.length());

        Map<Object, Object> badKey = new HashMap<Object, Object>();
        badKey.put(1, "x");
        delegate.onShow(badKey);
        // A single key that is not a String makes the whole payload null, not a partial object.
        assertEquals("offer offer 2 null", Engine.received.get(1));
    }
}
