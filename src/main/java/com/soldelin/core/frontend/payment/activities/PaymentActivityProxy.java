/*
 * A lazily created, process-wide singleton that carries state from payment code to
 * ActivityResultReceiver: the active IPaymentProvider and a purchase-in-progress flag. Callers
 * must set both before the receiver starts, because its onCreate reads them.
 */
package com.soldelin.core.frontend.payment.activities;

import com.soldelin.core.frontend.payment.log.PayLog;
import com.soldelin.core.frontend.payment.provider.IPaymentProvider;

public class PaymentActivityProxy
{
	private final String TAG = PaymentActivityProxy.class.getSimpleName();
	
	private IPaymentProvider mProvider;
	/**
	 * Defaults to false, so the receiver closes itself unless SetPurchaseInProgress(true) was
	 * called first.
	 */
	private boolean mPurchaseIsInProgress;
	private static PaymentActivityProxy mInstance;
	
	static public PaymentActivityProxy getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new PaymentActivityProxy();
		}
		return mInstance;
	}
	
	public void SetPaymentProvider(IPaymentProvider provider)
	{
		PayLog.v(TAG, "setting payment provider");
		mProvider = provider;
	}
	
	public void SetPurchaseInProgress(boolean purchaseIsInProgress)
	{
		mPurchaseIsInProgress = purchaseIsInProgress;
	}
	
	public boolean GetPurchaseInProgress()
	{
		return mPurchaseIsInProgress;
	}
	
	public IPaymentProvider GetPaymentProvider()
	{
		PayLog.v(TAG, "getting payment provider");
		return mProvider;
	}

}
