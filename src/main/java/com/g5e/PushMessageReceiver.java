/*
 * Shows the JSON payload of each received push message, taken from the "pw_data_json_string"
 * extra, as a toast on the main activity.
 */
package com.g5e;

import android.content.Intent;

import com.arellomobile.android.push.BasePushMessageReceiver;

class PushMessageReceiver extends BasePushMessageReceiver
{
	final MainActivity activity;
	PushMessageReceiver(MainActivity a)
	{
		activity = a;
	}
	@Override
	protected void onMessageReceive(Intent intent)
	{
		activity.showToast("push message is " + intent.getExtras().getString("pw_data_json_string"));
	}
};
