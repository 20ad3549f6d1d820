/*
 * Bridges placement callbacks from the placement SDK to native code, keyed by offer id. initOffer
 * builds a delegate that preloads its frame and registers it in a shared table. showOffer looks
 * the delegate up and asks the SDK to show its frame with the delegate as listener. Each callback
 * converts its data map to indented JSON and passes it, with an event code, to the native onEvent.
 * done empties the table.
 */
package com.g5e;

import android.app.Activity;

import com.playnomics.android.sdk.IPlaynomicsPlacementDelegate;
import com.playnomics.android.sdk.Playnomics;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XPFrameDelegate implements IPlaynomicsPlacementDelegate
{
	//-----------------------------------------------------------------------------
	final String m_offerId, m_frameId;
	private XPFrameDelegate(String offer, String frame)
	{
		m_offerId = offer;
		m_frameId = frame;
		// Preloading starts as soon as the delegate is constructed, before initOffer registers it.
		Playnomics.preloadPlacements(frame);
	}
	//-----------------------------------------------------------------------------
	static Map<String, XPFrameDelegate> g_XPFrameDelegates = new Hashtable<String, XPFrameDelegate>();
	/**
	 * Removes every registered offer, so later showOffer calls do nothing until initOffer runs
	 * again.
	 */
	static void done()
	{
		g_XPFrameDelegates.clear();
	}
	//-----------------------------------------------------------------------------
	static void initOffer(String offerId, String frameId)
	{
		XPFrameDelegate d = new XPFrameDelegate(offerId, frameId);
		// A second initOffer with the same offer id replaces the earlier delegate in the table.
		g_XPFrameDelegates.put(d.m_offerId, d);
	}
	//-----------------------------------------------------------------------------
	private void sendEvent(int what, Map dict)
	{
		String data = null;
		try
		{
			// A null map converts to JSONObject.NULL, which fails this cast, so onRenderFailed
			// sends null data. Any other conversion error also leaves data null.
			data = ((JSONObject)wrapJSON(dict)).toString(2);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		// Native code receives the offer id, the event code (0 touch, 1 close, 2 show, 3 render
		// failure), and the JSON text or null.
		onEvent(m_offerId, what, data);
	}
	//-----------------------------------------------------------------------------
	native void onEvent(String offerId, int what, String data);
	//-----------------------------------------------------------------------------
	static void showOffer(String offerId, Activity a)
	{
		// Offer ids that were never registered are ignored.
		XPFrameDelegate d = g_XPFrameDelegates.get(offerId);
		if(d != null)
			Playnomics.showPlacement(d.m_frameId, a, d);
	}
	//-----------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	private static Object wrapJSON(Object o)
	{
		// Recursively converts maps, collections and arrays into JSONObject and JSONArray. JSON
		// values, boxed primitives and strings are kept as they are.
		if(o == null)
		{
			return JSONObject.NULL;
		}
		else if(o instanceof JSONArray || o instanceof JSONObject || o.equals(JSONObject.NULL))
		{
			return o;
		}
		try
		{
			if(o instanceof Collection)
			{
				JSONArray result = new JSONArray();
				for(Object i : (Collection)o)
				{
					result.put(wrapJSON(i));
				}
				return result;
			}
			else if(o.getClass().isArray())
			{
				JSONArray result = new JSONArray();
				int len = Array.getLength(o);
				for(int i = 0; i < len; i++)
				{
					result.put(wrapJSON(Array.get(o, i)));
				}
				return result;
			}
			else if(o instanceof Map)
			{
				JSONObject result = new JSONObject();
				// Keys are cast to String, so a map with keys of any other type throws here, and
				// the outer catch turns that whole map into null.
				for(Map.Entry entry : ((Map<String,Object>)o).entrySet())
				{
					result.put((String)entry.getKey(), wrapJSON(entry.getValue()));
				}
				return result;
			}
			else
			if(o instanceof Boolean ||
				o instanceof Byte ||
				o instanceof Character ||
				o instanceof Double ||
				o instanceof Float ||
				o instanceof Integer ||
				o instanceof Long ||
				o instanceof Short ||
				o instanceof String)
			{
				return o;
			}
			// Any other object from a java.* package becomes its toString text. Anything else,
			// including an exception raised during conversion, yields null.
			if(o.getClass().getPackage().getName().startsWith("java."))
			{
				return o.toString();
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}
	@Override
	public void onRenderFailed() { sendEvent(3, null); }
	@Override
	public void onShow(Map data) { sendEvent(2, data); }
	@Override
	public void onTouch(Map data) { sendEvent(0, data); }
	@Override
	public void onClose(Map data) { sendEvent(1, data); }
};
