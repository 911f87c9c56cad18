/*
 * Couples a PaymentError with the PaymentPurchase it concerns, so a failure reports both what went
 * wrong and which purchase it affected.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public class PaymentPurchaseError implements IJsonConvertable
{
	@PaymentJsonField
	public PaymentError Error;

	@PaymentJsonField
	public PaymentPurchase Purchase;

    public PaymentPurchaseError(PaymentError paymentError, PaymentPurchase purchase)
    {
        Error = paymentError;
        Purchase = purchase;
    }
}
