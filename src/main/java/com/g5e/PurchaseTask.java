/*
 * run executes on the store's queue. On an OK bundle it passes the pending intent to the UI thread
 * and returns without reporting, leaving the outcome to the activity result. Any other response,
 * or an exception, falls through to one onRequestStateChanged at the end. requestId is the request
 * code the activity result must carry to be matched to this task.
 */
package com.g5e;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the billing service for a buy intent and starts it for result on the UI thread; the result
 * comes back through KDStore.onActivityResult. A refusal is reported at once.
 */
class PurchaseTask extends StoreRequest
{
    final KDStore store;
    final int requestId;

    PurchaseTask(KDStore store, String productId, KDNativeStore.Product product, int requestId)
    {
        super(productId);
        this.store = store;
        this.requestId = requestId;
    }

    @Override
    public void run()
    {
        try
        {
            final Activity activity = store.context.getNative().getActivity();
            // Version 3, in-app item type, empty developer payload.
            Bundle buyIntentBundle = store.m_Service.getBuyIntent(3, activity.getPackageName(), m_ProductId, "inapp", "");
            int response = store.getResponseCodeFromBundle(buyIntentBundle);

            if (response == KDStore.BILLING_RESPONSE_RESULT_OK)
            {
                final PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // startIntentSenderForResult runs on the UI thread. requestId goes in
                            // as the request code that the later result carries back.
                            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestId, new Intent(), 0, 0, 0);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                            // This runs after run has already returned, so the failure must be
                            // reported from here.
                            setState(1, e.getLocalizedMessage());
                            store.context.onRequestStateChanged(PurchaseTask.this);
                        }
                    }
                });
                // Returning skips the report below, since the purchase is not settled yet.
                return;
            }

            // A non-OK answer becomes state 1 with the store's description of the code.
            setState(1, store.getResponseDesc(response));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            setState(1, e.getLocalizedMessage());
        }

        store.context.onRequestStateChanged(this);
    }
}
