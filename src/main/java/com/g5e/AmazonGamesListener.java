/*
 * Receives the game service's readiness callbacks for MainActivity. When the service is ready, it
 * stores the client on the activity and initializes the client's native bridge. When the service
 * is not ready, it only logs an error.
 */
package com.g5e;

import android.util.Log;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;

class AmazonGamesListener implements AmazonGamesCallback
{
    final MainActivity activity;
    AmazonGamesListener(MainActivity activity)
	{
		this.activity = activity;
	}
    @Override
    public void onServiceReady(AmazonGamesClient client) { activity.amazonGamesClient = client; activity.amazonGamesClient.initializeJni(); }
    @Override
    public void onServiceNotReady(AmazonGamesStatus status) { Log.e("AmazonGamesCircle", "Service is not ready."); }
};
