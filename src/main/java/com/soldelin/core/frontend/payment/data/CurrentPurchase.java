/*
 * A mutable holder for the state and transaction id of the purchase in flight, starting at
 * NO_PURCHASE_PRESENT with no transaction id.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.enums.PaymentPurchaseState;

public class CurrentPurchase
{
	private PaymentPurchaseState mState = PaymentPurchaseState.NO_PURCHASE_PRESENT;

	private String mTransactionId;
	
	public PaymentPurchaseState getState()
	{
		return mState;
	}

	public void setState(PaymentPurchaseState state)
	{
		// Resetting to NO_PURCHASE_PRESENT also drops the transaction id, so an old id never
		// carries over to the next purchase.
		if(state == PaymentPurchaseState.NO_PURCHASE_PRESENT)
		{
			mTransactionId = null;
		}
		
		this.mState = state;
	}

	public String getTransactionId()
	{
		return mTransactionId;
	}

	public void setTransactionId(String transactionId)
	{
		this.mTransactionId = transactionId;
	}
}
