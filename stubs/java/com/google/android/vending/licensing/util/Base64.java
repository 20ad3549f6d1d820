// Stand-in for the Play licensing library, outside code that can't be had here: hands on to
// java.util.Base64.
package com.google.android.vending.licensing.util;

public class Base64
{
    public static byte[] decode(String s) throws Base64DecoderException
    {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
