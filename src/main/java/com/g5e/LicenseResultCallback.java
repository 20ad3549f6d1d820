/*
 * Maps license-check outcomes onto store requests. A licensed result publishes a completed request
 * for the package's ".unlock" id, while errors and denials mark the given request as failed with a
 * message. Each method is synchronized and ends with notify(), which wakes one thread waiting on
 * this callback's monitor.
 */
package com.g5e;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

class LicenseResultCallback implements LicenseCheckerCallback
{
	final KDStore store;
	final StoreRequest request;
	LicenseResultCallback(KDStore store, StoreRequest request)
	{
		this.store = store;
		this.request = request;
	}
	@Override
	public synchronized void allow(int reason)
	{
		if(reason == Policy.LICENSED)
		{
			StoreRequest req = new StoreRequest(store.context.getNative().getActivity().getPackageName() + ".unlock");
			req.setState(2, null);
			store.context.onRequestStateChanged(req);
		}
		notify();
	}
	@Override
	public synchronized void applicationError(int errorCode)
	{
		// The error code is used directly as the index into this array; for example, code 1 gives
		// "Invalid package name".
		String[] errorMessages = {"Unknown error", "Invalid package name", "Non-matching UID", "Not market-managed", "Check in-progress", "Invalid public key", "Missing permission"};
		request.setState(1, errorMessages[errorCode]);
		notify();
	}
	@Override
	public synchronized void dontAllow(int reason)
	{
		// The purchase message replaces every "%s" in the localized text with the store title.
		if(reason == Policy.NOT_LICENSED)
			request.setState(1, store.context.getString("purchase_from_%s").replaceAll("%s", store.GetTitle()));
		else
			request.setState(1, store.context.getString("service_offline"));
		notify();
	}
};
