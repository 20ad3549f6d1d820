/*
 * Expansion-file policy that decides availability by probing a fixed download URL instead of
 * asking a license server. checkAccess stores the callback and runs the probe on a new thread. The
 * probe records the Content-Length as the file size and then reports allow, retry or error to the
 * callback. The name, URL and count getters all read that size, so they report one file only after
 * a probe has seen a non-zero length.
 */
package com.g5e;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IExpansionPolicy;
import com.google.android.vending.expansion.downloader.impl.AndroidHttpClient;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class ExpansionDownloadPolicy implements IExpansionPolicy, Runnable
{
	private final String expansionFileName, expansionUrl;
	/**
	 * Zero means no file. It stays zero until a probe receives a 200 response with a
	 * Content-Length header.
	 */
	private long expansionFileSize;
	private final Context appContext;
	private LicenseCheckerCallback licenseCallback;

	public ExpansionDownloadPolicy(Context context)
	{
		PackageInfo info = null;
		try
		{
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// The file name is derived from the installed version code, so the name and URL change
		// with each app version.
		expansionFileName = Helpers.getExpansionAPKFileName(context, true, info.versionCode);
		expansionUrl = "http://downloads.example/extra/" + expansionFileName;
		appContext = context;
	}

	@Override
	public void checkAccess(LicenseCheckerCallback callback)
	{
		licenseCallback = callback;
		new Thread(this).start();
	}

	@Override
	public String getExpansionFileName(int fileIndex)
	{
		// fileIndex is ignored here and in the other getters; a single file is offered once its
		// size is known.
		return (expansionFileSize != 0) ? expansionFileName : null;
	}

	@Override
	public long getExpansionFileSize(int fileIndex)
	{
		return expansionFileSize;
	}

	@Override
	public String getExpansionURL(int fileIndex)
	{
		return (expansionFileSize != 0) ? expansionUrl : null;
	}

	@Override
	public int getExpansionURLCount()
	{
		return (expansionFileSize != 0) ? 1 : 0;
	}

	@Override
	public void run()
	{
		final String TAG = "ExpansionPolicy";
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(TAG, appContext);
		HttpGet request = new HttpGet(expansionUrl);
		boolean hasError = false;
		try
		{
			HttpResponse response = httpClient.execute(request);
			Log.i(TAG, response.getStatusLine().toString());

			// A 200 with a Content-Length sets the size. A 404, or a 200 without that header,
			// leaves the size at zero. Any other status, or an IOException, marks a retryable
			// error.
			switch(response.getStatusLine().getStatusCode())
			{
			case 200:
				Header header = response.getFirstHeader("Content-Length");
				if(header != null)
				{
					Log.i(TAG, header.toString());
					expansionFileSize = Long.parseLong(header.getValue());
				}
				break;
			case 404:
				break;
			default:
				hasError = true;
				break;
			}
		}
		catch(IOException e)
		{
			hasError = true;
			e.printStackTrace();
		}
		finally
		{
			httpClient.close();
		}

		// An error asks the caller to retry, a known size is reported as licensed, and a zero
		// size, as after a 404, is reported as an invalid-package application error.
		if(hasError)
			licenseCallback.dontAllow(Policy.RETRY);
		else if(expansionFileSize != 0)
			licenseCallback.allow(Policy.LICENSED);
		else
			licenseCallback.applicationError(LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME);
	}
}
