// Stand-in for the Play Store's billing service, a billing service that can't be had here. It
// answers unpaid: it offers only the products given to offer(), owns only what addPurchase() adds
// (a test's own call), and answers every call with the code given to setResponseCode(), if any.
package com.google.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
    private static final int RESULT_OK = 0, RESULT_ITEM_UNAVAILABLE = 4, RESULT_ITEM_NOT_OWNED = 8;

    private final Context m_Context;
    private final Set<String> m_Offered = new LinkedHashSet<String>();
    // purchase token -> purchase data
    private final Map<String, JSONObject> m_Owned = new LinkedHashMap<String, JSONObject>();
    private int m_ResponseCode = RESULT_OK;

    public PlayStoreBillingService(Context context)
    {
        m_Context = context;
    }

    public synchronized void offer(String productId)
    {
        m_Offered.add(productId);
    }

    public synchronized void setResponseCode(int responseCode)
    {
        m_ResponseCode = responseCode;
    }

    /** Gives the purchase data of a new owned purchase. */
    public synchronized String addPurchase(String productId) throws JSONException
    {
        String token = "token." + productId + "." + m_Owned.size();
        JSONObject data = new JSONObject()
            .put("packageName", m_Context.getPackageName())
            .put("productId", productId)
            .put("purchaseState", 0)
            .put("purchaseToken", token);
        m_Owned.put(token, data);
        return data.toString();
    }

    public synchronized boolean owns(String purchaseToken)
    {
        return m_Owned.containsKey(purchaseToken);
    }

    /** The set error answer, if any, else the call's own. */
    private int responseCode(int responseCode)
    {
        return (m_ResponseCode != RESULT_OK) ? m_ResponseCode : responseCode;
    }

    private Bundle answer(int responseCode)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode(responseCode));
        return bundle;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<String>();

        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (m_Offered.contains(id)) {
                // Each entry holds only productId and type, whereas the Play Store's entries also
                // carry price, title and description.
                details.add("{\"productId\":" + JSONObject.quote(id) + ",\"type\":\"inapp\"}");
            }
        }

        Bundle bundle = answer(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Bundle bundle = answer(m_Offered.contains(sku) ? RESULT_OK : RESULT_ITEM_UNAVAILABLE);

        if (bundle.getInt("RESPONSE_CODE") == RESULT_OK) {
            Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_Context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        }

        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        // The type and continuation token are ignored, and every owned purchase comes in one page,
        // with no INAPP_CONTINUATION_TOKEN as the Play Store adds when more remain.
        ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();

        for (JSONObject purchase : m_Owned.values()) {
            items.add(purchase.optString("productId"));
            data.add(purchase.toString());
            // no Play Store key is here to sign with
            signatures.add("");
        }

        Bundle bundle = answer(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        int responseCode = responseCode(m_Owned.containsKey(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED);

        if (responseCode == RESULT_OK) {
            m_Owned.remove(purchaseToken);
        }

        return responseCode;
    }
}
