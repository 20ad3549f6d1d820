/*
 * Static Android helpers. They turn a URI string into a view or mail-send Intent, wrap a raw
 * native file descriptor, read and cache landscape display metrics, read manifest meta-data,
 * extract one query parameter from a URI, hide the system bars, and test for a tablet by screen
 * size. buildViewIntent uses getUriParameter to find the mail body, and isTablet builds on
 * getDisplayMetrics. The only shared state is the metrics cache, guarded by the synchronized
 * getter.
 */
package com.g5e;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class AndroidUtils
{
    /**
     * Holds the first landscape reading. Once set, getDisplayMetrics returns this same object on
     * every call, so a change made by any caller is seen by all later callers.
     */
    private static DisplayMetrics cachedMetrics;

    /**
     * Only a mailto URI that has a body parameter becomes an ACTION_SEND with recipient, CC,
     * subject and text extras. Any other URI, or a mailto without a body, stays a plain
     * ACTION_VIEW on the parsed URI.
     */
    public static Intent buildViewIntent(String uriString)
    {
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if(MailTo.isMailTo(uriString))
        {
            String body = getUriParameter(uriString, "body");
            if(body != null)
            {
                // A body counts as HTML only if it starts with the exact lowercase "<html>". When
                // the manufacturer check matches and the API is 16 or later, that HTML is sent as
                // raw text instead of being rendered.
                boolean isHtml = body.startsWith("<html>");
                boolean isAmazon = Build.MANUFACTURER.equalsIgnoreCase("amazon");
                boolean htmlAsRawText = isHtml && isAmazon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

                // The Intent keeps the mailto data URI it was built with; only the action and the
                // MIME type change here.
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(isHtml ? "text/html" : "text/plain");

                MailTo mailto = MailTo.parse(uriString);
                String to = mailto.getTo();
                String cc = mailto.getCc();
                String subj = mailto.getSubject();

                // Each address field is sent as a one-element array, so a to or cc string holding
                // several addresses is passed through unsplit.
                if(to != null && !to.isEmpty())
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});

                if(cc != null && !cc.isEmpty())
                    intent.putExtra(Intent.EXTRA_CC, new String[]{cc});

                if(subj != null && !subj.isEmpty())
                    intent.putExtra(Intent.EXTRA_SUBJECT, subj);

                // Rendered HTML goes in EXTRA_TEXT for apps that read plain text, and the markup
                // itself goes in EXTRA_HTML_TEXT.
                if(isHtml && !htmlAsRawText)
                {
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
                    intent.putExtra(Intent.EXTRA_HTML_TEXT, body);
                }
                else
                    intent.putExtra(Intent.EXTRA_TEXT, body);
            }
        }
        return intent;
    }

    /**
     * Wraps a native descriptor number in a ParcelFileDescriptor that takes it over. Returns null
     * when the reflective path used below API 13 fails.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static final ParcelFileDescriptor adoptFileDescriptor(int fd)
    {
        ParcelFileDescriptor pfd = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            pfd = ParcelFileDescriptor.adoptFd(fd);
        }
        else
        {
            // Adopting a file descriptor is not natively supported, so we use reflection hooks instead.
            try
            {
                // Below API 13, this sets the private descriptor field of a new FileDescriptor and
                // calls ParcelFileDescriptor's non-public FileDescriptor constructor. Any
                // exception is printed and leaves pfd null.
                Field field = FileDescriptor.class.getDeclaredField("descriptor");
                field.setAccessible(true);
                FileDescriptor filedesc = new FileDescriptor();
                field.setInt(filedesc, fd);
                Constructor ctor = ParcelFileDescriptor.class.getDeclaredConstructor(FileDescriptor.class);
                ctor.setAccessible(true);
                pfd = (ParcelFileDescriptor)ctor.newInstance(filedesc);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return pfd;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public synchronized static DisplayMetrics getDisplayMetrics(Context context)
    {
        // Reads the full display size on API 19 and later, including system bars, and the app area
        // on earlier APIs. Width and height are then swapped when needed so that width is the
        // larger side.
        if(cachedMetrics != null)
            return cachedMetrics;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowMgr.getDefaultDisplay();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            display.getRealMetrics(metrics);
        else
            display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Always report landscape dimensions; only metrics read in landscape are cached.
        if(width < height)
        {
            metrics.widthPixels = height;
            metrics.heightPixels = width;
        }
        else
            cachedMetrics = metrics;

        // On Honeycomb, remove the on-screen system bar from the height.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1)
            metrics.heightPixels -= 48;

        // Reduce the height reported by the Kindle Fire.
        else if(Build.MODEL.equals("Kindle Fire"))
            metrics.heightPixels -= 20;

        // Override the dpi values reported by the HTC One X.
        else if(Build.MODEL.equals("HTC One X"))
        {
            metrics.xdpi = 312;
            metrics.ydpi = 312;
        }
        // When the metrics were cached, the adjustments above were applied to the cached object
        // itself. The early return then skips them on later calls, so they are applied only once.
        return metrics;
    }

    /**
     * Looks up the key first in the launching activity's meta-data, when context is an Activity,
     * and then in the application's meta-data. A missing key or any failure in a step falls
     * through to the next step, and null is returned when neither step yields a value. Values come
     * back through toString, so numbers and booleans are returned as text.
     */
    public static String getMetaDataValue(Context context, String key)
    {
        Bundle metaData = null;
        if(context instanceof Activity)
        {
            try
            {
                metaData = context.getPackageManager().getActivityInfo(((Activity)context).getIntent().getComponent(), PackageManager.GET_META_DATA).metaData;
                return metaData.get(key).toString();
            }
            catch(Throwable e) { }
        }

        try
        {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData.get(key).toString();
        }
        catch(Throwable e)
        {
        }
        return null;
    }

    /**
     * Returns the decoded value of the first name=value pair whose name exactly equals the encoded
     * parameter. Returns null when there is no '?' or no such pair. Example: for
     * "mailto:a@b?subject=Hi&body=x%20y" and "body", the hit at index 11 of the query passes both
     * checks and yields "x y".
     */
    public static String getUriParameter(String uriString, String parameter)
    {
        String result = null;
        int queryStart = uriString.indexOf('?');
        if(queryStart != -1)
        {
            String queryString = uriString.substring(queryStart + 1);

            // The name is percent-encoded so that it is compared in the same form it takes in the
            // raw query.
            parameter = Uri.encode(parameter, null);
            int count = parameter.length();

            // The bound stops the search once fewer characters remain than the name plus its '='.
            for(int i = 0, len = queryString.length() - (count + 1); i <= len; )
            {
                int equalPos = queryString.indexOf(parameter, i);
                if(equalPos == -1)
                    break;

                int position = equalPos + count;
                if(position >= queryString.length())
                    break;

                // A hit that is not followed by '=' is the start of a longer name, such as
                // "bodyx=", so the scan resumes after it.
                if(queryString.charAt(position) != '=')
                {
                    i = position + 1;
                    continue;
                }

                // A hit that is neither at the start nor after '&' is the tail of a longer name,
                // such as "xbody=", or lies inside a value, so it is skipped.
                if(equalPos != 0 && queryString.charAt(equalPos - 1) != '&')
                {
                    i = position + 1;
                    continue;
                }

                // The value runs to the next '&' or to the end of the query.
                int end = queryString.indexOf('&', position);
                if(end == -1)
                    end = queryString.length();

                position += 1;
                result = Uri.decode(queryString.substring(position, end));
                break;
            }
        }
        return result;
    }

    /**
     * Hides the bars as far as each API level allows. API 19 and later get sticky immersive mode,
     * API 16 to 18 get a fullscreen low-profile layout, API 14 and 15 get a reduced flag set, and
     * nothing is done below API 14.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setImmersiveMode(final View view)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Estimates the diagonal in inches from the landscape pixel size and the per-axis dpi, rounds
     * it to the nearest inch, and counts 7 or more as a tablet.
     */
    public static boolean isTablet(Context context)
    {
		// Tablet check by the physical screen diagonal in inches.
        DisplayMetrics metrics = getDisplayMetrics(context);

        float pixelsSquared = metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels;
        // Example: 1280x800 at 213 dpi on both axes gives sqrt(2278400 / 45369) ≈ 7.09, which
        // rounds to 7, so the device counts as a tablet.
        double diagsize = Math.floor(0.5 + Math.sqrt(pixelsSquared / (metrics.ydpi * metrics.xdpi)));

        return diagsize >= 7;
    }
}
