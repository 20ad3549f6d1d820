// Stand-in for the APK expansion downloader library, outside code that can't be had here.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers
{
    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }
}
