// Stand-in for the Play licensing library, outside code that can't be had here.
package com.google.android.vending.licensing;

/**
 * Empty here; the library's StrictPolicy allows access only after a LICENSED answer.
 */
public class StrictPolicy implements Policy
{
}
