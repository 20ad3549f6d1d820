/*
 * GetID reads productId with optString, so a missing field gives an empty id rather than an
 * exception.
 */
package com.g5e;

import org.json.JSONObject;

/**
 * A product made from one entry of the billing service's DETAILS_LIST.
 */
class ProductInfo implements KDNativeStore.Product
{
    final JSONObject m_Details;

    ProductInfo(JSONObject details)
    {
        m_Details = details;
    }

    @Override
    public String GetID()
    {
        return m_Details.optString("productId");
    }
}
