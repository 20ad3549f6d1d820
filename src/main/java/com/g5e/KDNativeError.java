/*
 * Keeps the code as an int in m_Code; the message carries it only as text.
 */
package com.g5e;

/**
 * A KD error code thrown to the engine.
 */
public class KDNativeError extends RuntimeException
{
    public final int m_Code;

    public KDNativeError(int code)
    {
        super("KD error " + code);
        m_Code = code;
    }
}
