/*
 * An Android activity that hosts a payment flow for the provider registered in
 * PaymentActivityProxy. On creation it finishes at once unless the proxy reports a purchase in
 * progress; otherwise it hands itself to the provider through onPaymentActivityReady. Results from
 * activities it launched go to the provider's onPurchaseResult, after which it finishes, and its
 * destruction is reported back to the provider.
 */
package com.soldelin.core.frontend.payment.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.core.frontend.payment.log.PayLog;
import com.soldelin.core.frontend.payment.provider.IPaymentProvider;

public class ActivityResultReceiver extends Activity
{
	public final String TAG = ActivityResultReceiver.class.getSimpleName();
	private IPaymentProvider mProviderBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		PayLog.v(TAG, "on create activity result receiver");

		if (mProviderBase == null)
		{
			if (!PaymentActivityProxy.getInstance().GetPurchaseInProgress())
			{
				finish();
				return;
			}

			mProviderBase = GetPaymentProvider();

			if(mProviderBase != null)
			{
				mProviderBase.onPaymentActivityReady(this);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PayLog.v(TAG, "on resuming payment activity");
	}
	
	private IPaymentProvider GetPaymentProvider()
	{
		return PaymentActivityProxy.getInstance().GetPaymentProvider();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		PayLog.v(TAG, "on activity result receiver got result " + requestCode + " " + resultCode);

		// Relies on onCreate having stored a provider; mProviderBase stays null if the proxy held
		// none at that point.
		mProviderBase.onPurchaseResult(requestCode, resultCode, data);
		
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PayLog.v(TAG, "on destroy activity result receiver");
		
		// Skipped when creation finished early with no purchase in progress, so the provider hears
		// only about receivers it was told were ready.
		if(mProviderBase != null)
		{
			mProviderBase.onPaymentActivityDestroyed();
		}
	}
}
