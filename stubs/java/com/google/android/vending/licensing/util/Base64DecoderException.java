// Stand-in for the Play licensing library, outside code that can't be had here.
package com.google.android.vending.licensing.util;

public class Base64DecoderException extends Exception
{
    public Base64DecoderException(String message)
    {
        super(message);
    }
}
