// Stand-in for the Play licensing library, outside code that can't be had here.
package com.google.android.vending.licensing;

/**
 * The library's Policy also declares processServerResponse and allowAccess.
 */
public interface Policy
{
    int LICENSED = 1;
    int NOT_LICENSED = 2;
    int RETRY = 3;
}
