/*
 * Request body for PaymentSessionApi.updateSessionFromCancel, whose single JSON field, status, is
 * fixed at "cancel".
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public class PaymentSessionUpdateSessionPayload implements IJsonConvertable
{
    @PaymentJsonField
    public String status = "cancel";

    public PaymentSessionUpdateSessionPayload(PaymentPurchase purchase)
    {
    }
}
