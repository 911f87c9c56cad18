/*
 * Receipt body for the 31 session API with two fields, the receipt data as text and its signature,
 * both read from the purchase's ProviderReceipt.
 */
package com.soldelin.core.frontend.payment.sessionapi.payload.threeone;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;
import com.soldelin.core.frontend.payment.sessionapi.payload.IPaymentSessionApiSendReceiptPayload;

public class PaymentSessionApi31SendReceiptPayload implements IPaymentSessionApiSendReceiptPayload {
    @PaymentJsonField
    public String data;

    @PaymentJsonField
    public String signature;

    /**
     * Calls toString on PlainData, so a null ProviderReceipt or PlainData throws
     * NullPointerException, while a null Signature is kept as null.
     */
    public PaymentSessionApi31SendReceiptPayload(PaymentPurchase purchase) {
        this.data = purchase.ProviderReceipt.PlainData.toString();
        this.signature = purchase.ProviderReceipt.Signature;
    }
}
