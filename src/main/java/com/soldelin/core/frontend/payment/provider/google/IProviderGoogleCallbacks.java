/*
 * Receives GoogleServiceConnection's results as raw service Bundles or response codes.
 */
package com.soldelin.core.frontend.payment.provider.google;

import android.os.Bundle;
import android.os.IBinder;

import com.soldelin.core.frontend.payment.enums.ErrorCodes;

public interface IProviderGoogleCallbacks
{
	/**
	 * Connection events come from the ServiceConnection methods, while the other callbacks run on
	 * background threads that class starts.
	 */
	void onGoogleServiceConnected(IBinder iBinder);

	void onGoogleServiceDisconnected();

	/**
	 * Gets the response of the last API version probed, trying 6, then 5, then 3.
	 */
	void ifBillingIsSupportedResponse(int response);

	void onGoogleServiceError(ErrorCodes errorCode, String message);

	void handleGoogleResponseErrorCodes(int response);

	void onRequestPendingPurchasesReturnedOwnedProducts(Bundle returnedPurchases);

	void onRequestProductHistoryReturnedProduct(Bundle buyIntentBundle);

	void onProductsReceived(Bundle productsRequested);

	void onConsumeFinished(int result);
}
