/*
 * Pairs a provider receipt's plain data, turned into a string with toString, with its signature;
 * both are read from purchase.ProviderReceipt, which must be non-null.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public class PaymentSessionSendReceiptPayload implements IJsonConvertable
{
    @PaymentJsonField
    public String data;

    @PaymentJsonField
    public String signature;

    public PaymentSessionSendReceiptPayload(PaymentPurchase purchase)
    {
        data = purchase.ProviderReceipt.PlainData.toString();
        signature = purchase.ProviderReceipt.Signature;
    }
}
