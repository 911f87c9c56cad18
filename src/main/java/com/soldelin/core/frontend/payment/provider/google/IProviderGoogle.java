/*
 * Wraps the Google in-app billing service as a ServiceConnection, so the binding to an activity
 * must complete before any query can reach the service. Products, pending purchases and history
 * are then queried, purchases started and tokens consumed, with replies going to
 * IProviderGoogleCallbacks.
 */
package com.soldelin.core.frontend.payment.provider.google;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import java.util.List;

public interface IProviderGoogle extends ServiceConnection
{
	void ifBillingSupportedCheck(String packageName);

	void bindServiceToActivity(Activity hostActivity);

	void unbindServiceFromActivity(Activity hostActivity);

	void requestPendingPurchases(String packageName);

	/**
	 * Runs only when the support check found API version 6; otherwise it logs and skips.
	 */
	void requestLatestPurchaseForId(String packageName);

	void requestProducts(List<String> products, String packageName);

	void InitiatePurchase(String packageName, PaymentPurchase purchase, Activity hostActivity);

	void consume(String packageName, String purchaseToken);

	/**
	 * A missing code counts as OK, Integer or Long values are converted, and any other type throws
	 * RuntimeException.
	 */
	int getResponseCodeFromBundle(Bundle bundle);
}
