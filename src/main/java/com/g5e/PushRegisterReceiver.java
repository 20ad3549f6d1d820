/*
 * Passes every push registration broadcast intent straight to MainActivity.handlePushIntent and
 * does nothing else with it.
 */
package com.g5e;

import android.content.Context;
import android.content.Intent;

import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

class PushRegisterReceiver extends RegisterBroadcastReceiver
{
	final MainActivity activity;
	PushRegisterReceiver(MainActivity a)
	{
		activity = a;
	}
	@Override
	public void onRegisterActionReceive(Context context, Intent intent)
	{
		activity.handlePushIntent(intent);
	}
};
