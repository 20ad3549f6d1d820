/*
 * The engine builds it from a JSON config string and gets back a KDStore provider wired to an
 * anonymous Context. That Context exposes the native context and the parsed config, and forwards
 * getString and onRequestStateChanged to the native methods below.
 */
package com.g5e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's store: the engine creates it with its context and config, and calls the provider it
 * makes. getString and onRequestStateChanged are answered by the engine.
 */
public class KDNativeStore
{
    public interface Product
    {
        String GetID();
    }

    public interface Request
    {
        String GetReceipt();
    }

    public interface Provider
    {
        Request BeginPurchase(Product product);

        void Close();

        void FinishPurchase(Request request, boolean delete);

        String GetAppLink();

        Product GetProduct(String id);

        String GetTitle();

        Request RestorePurchases();
    }

    public interface Context
    {
        KDNativeContext getNative();

        JSONObject getConfig();

        String getString(String name);

        void onRequestStateChanged(Request request);
    }

    final KDNativeContext m_Native;
    final JSONObject m_Config;
    public final Provider m_Provider;

    public KDNativeStore(KDNativeContext context, String config) throws JSONException
    {
        m_Native = context;
        // A null config leaves m_Config null, not an empty object. A malformed string throws
        // JSONException out of this constructor.
        m_Config = (config != null) ? new JSONObject(config) : null;
        // Built last, after both fields are set, because the anonymous Context reads them through
        // the outer instance. A KDNativeError thrown while KDStore is made, as the tests show when
        // no billing service is bound, escapes this constructor.
        m_Provider = new KDStore(new Context() {
            @Override
            public KDNativeContext getNative()
            {
                return m_Native;
            }

            @Override
            public JSONObject getConfig()
            {
                return m_Config;
            }

            @Override
            public String getString(String name)
            {
                // The qualified this reaches the outer native method, since the anonymous class
                // declares its own getString with the same signature.
                return KDNativeStore.this.getString(name);
            }

            @Override
            public void onRequestStateChanged(Request request)
            {
                KDNativeStore.this.onRequestStateChanged(request);
            }
        });
    }

    native String getString(String name);

    /**
     * Called both from the store's work queue and from the UI thread, as InitTask and PurchaseTask
     * show.
     */
    native void onRequestStateChanged(Request request);
}
