/*
 * Runs on the store's work queue with the token and receipt it was given. The receipt's entry in
 * the unfinished-purchases preferences is removed only when the service answers OK. Any other
 * answer, or a thrown error, leaves the entry saved.
 */
package com.g5e;

/**
 * Consumes a finished purchase; once the billing service has taken it, its receipt is no longer
 * kept as unfinished.
 */
class ConsumePurchaseTask implements Runnable
{
    final KDStore store;
    final String purchaseToken;
    final String receipt;

    ConsumePurchaseTask(KDStore store, String purchaseToken, String receipt)
    {
        this.store = store;
        this.purchaseToken = purchaseToken;
        this.receipt = receipt;
    }

    @Override
    public void run()
    {
        try
        {
            // Uses billing API version 3 with the activity's package name. The token, not the
            // receipt, names the purchase to the service.
            int response = store.m_Service.consumePurchase(3, store.context.getNative().getActivity().getPackageName(), purchaseToken);

            if (response == KDStore.BILLING_RESPONSE_RESULT_OK) {
                // commit writes synchronously, so the entry is gone before the task ends.
                store.m_UnfinishedPurchases.edit().remove(receipt).commit();
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
