/*
 * Declares what a payment provider offers: connecting to its billing service, querying products
 * and pending purchases, buying and consuming purchases, building a receipt payload, and following
 * the host activity's lifecycle and results.
 */
package com.soldelin.core.frontend.payment.provider;

import android.app.Activity;
import android.content.Intent;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;

import java.util.List;

import org.json.JSONObject;

public interface IPaymentProvider
{
	void connect();
	void disconnect();
	boolean isConnected();
	void requestProducts(List<String> p_ProductIds);
	void requestPendingPurchases(boolean validateWithBackend);
	void purchase(PaymentPurchase p_NewPurchase);
	/**
	 * The parameters mirror Activity.onActivityResult, and GoogleServiceConnection starts its
	 * purchase flow with request code 1001.
	 */
	void onPurchaseResult(int requestCode, int resultCode, Intent data);
	void onPaymentActivityReady(Activity p_MainActivity);
	void onPaymentActivityDestroyed();
	void consume(PaymentPurchase p_Purchase);
	void setEnvironment(PaymentEnvironment p_Environment);
	JSONObject getSendReceiptPayload(PaymentPurchase p_Purchase);
	String getProviderName();
}
