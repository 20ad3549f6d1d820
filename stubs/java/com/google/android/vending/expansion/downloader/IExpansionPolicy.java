// Stand-in for the APK expansion downloader library, outside code that can't be had here.
package com.google.android.vending.expansion.downloader;

import com.google.android.vending.licensing.LicenseCheckerCallback;

public interface IExpansionPolicy
{
    void checkAccess(LicenseCheckerCallback callback);

    String getExpansionFileName(int fileIndex);

    long getExpansionFileSize(int fileIndex);

    String getExpansionURL(int fileIndex);

    int getExpansionURLCount();
}
