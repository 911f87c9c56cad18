package com.soldelin.core.frontend.payment.provider;

import android.app.Activity;

/**
 * Lets the host get a provider without depending on a concrete store implementation.
 */
public interface IProviderFactory
{
	/**
	 * Use this method to create the IPaymentProvider Interface
	 * @param p_MainActivity main activity instance
	 * @param p_Callbacks the callback you will receive on successfully loaded or failed payments
	 * @return your payment provider interface
	 */
	IPaymentProvider GetPaymentProviderInstance(Activity p_MainActivity, IPaymentProviderCallbacks p_Callbacks);
}
