/*
 * Restore request that asks the billing service for owned in-app items and publishes one completed
 * request, with its receipt, for each purchased item. It then completes or fails itself. A failure
 * on one item is printed and skipped, while an exception anywhere else fails the task with its
 * message. The task's own state is always published last.
 */
package com.g5e;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

class PurchaseRestoreTask extends StoreRequest
{
	final KDStore store;
	PurchaseRestoreTask(KDStore s, String id)
	{
		super(id);
		store = s;
	}
	@Override
	public void run()
	{
		try
		{
			// This is an API version 3 query for in-app items with a null continuation token, so
			// only the first page of results is read.
			Bundle ownedItems = store.m_Service.getPurchases(3, store.context.getNative().getActivity().getPackageName(), "inapp", null);
			int response = store.getResponseCodeFromBundle(ownedItems);

			if(response == 0)
			{
				ArrayList<String> purchaseList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				// The three lists are read in parallel by index, with the data list setting the
				// count.
				for(int i = 0; i != dataList.size(); i++)
				{
					try
					{
						String id = purchaseList.get(i);
						String data = dataList.get(i);
						String signature = signatureList.get(i);

						int state = new JSONObject(data).optInt("purchaseState");
						// Only items with purchaseState 0 are verified and published.
						if(state == 0)
						{
							KDStore.verifyPurchase(store.m_PublicKey, data, signature);
							StoreRequest req = new StoreRequest(id);
							req.setStateWithReceipt(2, data, signature);
							store.context.onRequestStateChanged(req);
						}
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
				}
				setState(2, null);
			}
			else
			{
				setState(1, store.getResponseDesc(response));
			}
			
			// For packages whose name ends in ".full", a license check also runs on this same task
			// before its state is published.
			if(store.context.getNative().getActivity().getPackageName().endsWith(".full"))
			{
				store.CheckAppLicense(this);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			setState(1, e.getLocalizedMessage());
		}
		store.context.onRequestStateChanged(this);
	}
};
