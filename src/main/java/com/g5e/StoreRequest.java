/*
 * Fields are public for the engine to read. setState sets the message, and setStateWithReceipt
 * sets the receipt and signature; neither clears the other's fields. run does nothing, so a bare
 * instance can be reported directly, as InitTask does, while PurchaseTask supplies real queued
 * work.
 */
package com.g5e;

/**
 * A store request as the engine sees it: the product, its state and message, and the receipt and
 * signature of a purchase.
 */
public class StoreRequest implements KDNativeStore.Request, Runnable
{
    public final String m_ProductId;
    public int m_State;
    public String m_Message;
    public String m_Receipt;
    public String m_Signature;

    StoreRequest(String productId)
    {
        m_ProductId = productId;
    }

    void setState(int state, String message)
    {
        m_State = state;
        m_Message = message;
    }

    void setStateWithReceipt(int state, String receipt, String signature)
    {
        m_State = state;
        m_Receipt = receipt;
        m_Signature = signature;
    }

    @Override
    public String GetReceipt()
    {
        return m_Receipt;
    }

    @Override
    public void run()
    {
    }
}
