/*
 * Runs at the head of the store's work queue. It polls every 10 ms until m_Service is set or the
 * queue is shut down, then walks every saved receipt in the unfinished-purchases preferences.
 */
package com.g5e;

import java.util.Map;

import org.json.JSONObject;

/**
 * The first task on the store's queue: holds the queue until the billing service is connected,
 * then hands on the purchases an earlier run left unfinished. One saved as false is reported to
 * the engine again; one saved as true was finished with delete and is consumed again.
 */
class InitTask implements Runnable
{
    final KDStore store;
    final KDNativeStore.Context context;

    InitTask(KDStore store, KDNativeStore.Context context)
    {
        this.store = store;
        this.context = context;
    }

    @Override
    public void run()
    {
        try
        {
            // A shut-down queue ends the wait even if the service never connects.
            while (store.m_Service == null && !store.m_WorkQueue.isShutdown()) {
                Thread.sleep(10);
            }

            for (Map.Entry<String, ?> entry : store.m_UnfinishedPurchases.getAll().entrySet())
            {
                String receipt = entry.getKey();

                // Boolean.TRUE.equals treats a missing or non-Boolean value like false, so such an
                // entry is reported rather than consumed.
                if (Boolean.TRUE.equals(entry.getValue())) {
                    store.ConsumePurchaseAsync(receipt);
                } else {
                    // The receipt is the purchase JSON, and optString gives an empty id when
                    // productId is absent. A receipt that is not JSON throws here, and the catch
                    // then ends the loop for all later entries.
                    StoreRequest request = new StoreRequest(new JSONObject(receipt).optString("productId"));
                    // Reported with state 0 and no signature. The entry stays saved, so it is
                    // reported again on each start until FinishPurchase removes it.
                    request.setStateWithReceipt(0, receipt, null);
                    context.onRequestStateChanged(request);
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
