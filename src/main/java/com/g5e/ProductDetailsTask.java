package com.g5e;

import android.os.Bundle;

/**
 * Asks the billing service for a product's details and leaves the answer where GetProduct looks
 * for it.
 */
class ProductDetailsTask implements Runnable
{
    final KDStore store;
    final Bundle request;
    final String id;

    ProductDetailsTask(KDStore store, Bundle request, String id)
    {
        this.store = store;
        this.request = request;
        this.id = id;
    }

    @Override
    public void run()
    {
        Bundle details;

        try
        {
            details = store.m_Service.getSkuDetails(3, store.context.getNative().getActivity().getPackageName(), "inapp", request);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // A thrown call becomes a bundle holding only an error RESPONSE_CODE, so GetProduct
            // still finds an entry under the id.
            details = new Bundle();
            details.putInt("RESPONSE_CODE", KDStore.BILLING_RESPONSE_RESULT_ERROR);
        }

        // Stored only after the service call returns; until then GetProduct finds nothing for this
        // id.
        store.m_ProductRequests.put(id, details);
    }
}
