/*
 * Receives calls from Unity with JSON string arguments, rebuilds payment data objects with
 * PaymentJsonConverter.CreateFromJson, and forwards them to one PaymentService. Results come back
 * asynchronously through the PaymentCallbacksUnityBridge that the service was built with. Both
 * objects are created when the bridge is constructed, using UnityPlayer.currentActivity at that
 * moment. Results reach Unity only after setListenerObject has named the receiving object.
 */
package com.soldelin.core.frontend.payment.unity;

import com.soldelin.core.frontend.payment.PaymentService;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.PaymentJsonConverter;
import com.soldelin.core.frontend.payment.log.PayLog;
import com.soldelin.core.frontend.payment.unity.data.PaymentProductIdList;
import com.unity3d.player.UnityPlayer;

/**
 * Wrapper for the frontend IPaymentService.
 * functions in this class will be called from Unity via reflection. The parameters of these functions are Unity related
 * data types and will be transformed into the payment API.
 */
public class PaymentServiceUnityBridge implements IPaymentServiceUnity {

	private final String TAG = PaymentServiceUnityBridge.class.getSimpleName();

	/**
	 * Field initializers run in textual order, so this field must stay above _paymentService;
	 * moving it below would hand the service a null callbacks object.
	 */
	private PaymentCallbacksUnityBridge _callbacks = new PaymentCallbacksUnityBridge();

	// the Unity player activity serves as the activity for the payment API
	private PaymentService _paymentService = new PaymentService(UnityPlayer.currentActivity, _callbacks);

	public void setListenerObject(String objectName) {
		_callbacks.SetListenerObject(objectName);
		PayLog.v(TAG, "set listener object with path in Unity: " + objectName);
	}

	@Override
	public void connect(String json) {
		// connect and setConfiguration parse the same PaymentConfig JSON shape and differ only in
		// the service call.
		PaymentConfig paymentConfig = PaymentJsonConverter.CreateFromJson(PaymentConfig.class, json);
		PayLog.v(TAG, "received config json " + json + " converted to config object " + paymentConfig);
		_paymentService.connect(paymentConfig);
	}

	@Override
	public void disconnect() {
		_paymentService.disconnect();
	}


	@Override
	public boolean isConnected() {
		return _paymentService.isConnected();
	}

	@Override
	public void setConfiguration(String json) {
		PaymentConfig paymentConfig = PaymentJsonConverter.CreateFromJson(PaymentConfig.class, json);
		PayLog.v(TAG, "received config json " + json + " converted to config object " + paymentConfig);
		_paymentService.setConfiguration(paymentConfig);
	}

	@Override
	public void requestProducts(String productIds) {
		// Unity sends the ids as a JSON object with a ProductIds array rather than as a bare
		// array, matching the annotated field of PaymentProductIdList.
		PaymentProductIdList paymentProductIdList = PaymentJsonConverter.CreateFromJson(PaymentProductIdList.class, productIds);
		PayLog.v(TAG, "list of products to be requested " + productIds + " converted to products list "
				+ paymentProductIdList + " with a size of " + paymentProductIdList.ProductIds.size());

		_paymentService.requestProducts(paymentProductIdList.ProductIds);
	}

	@Override
	public void purchase(String purchaseJson) {
		PayLog.v(TAG, "received purchase json in order to purchase: " + purchaseJson);

		// purchase and completePurchase both expect the same PaymentPurchase JSON shape.
		PaymentPurchase purchase = PaymentJsonConverter.CreateFromJson(PaymentPurchase.class, purchaseJson);
		PayLog.v(TAG, "converted purchase json into purchase object " + purchase.toString());

		_paymentService.purchase(purchase);
	}

	@Override
	public void completePurchase(String purchaseJson) {
		PayLog.v(TAG, "received purchase json in order to complete: " + purchaseJson);

		PaymentPurchase purchase = PaymentJsonConverter.CreateFromJson(PaymentPurchase.class, purchaseJson);
		PayLog.v(TAG, "converted purchase json into purchase object " + purchase.toString());

		_paymentService.completePurchase(purchase);
	}

	@Override
	public void requestPendingPurchases(boolean autoResolvePendingPurchases) {
		PayLog.v(TAG, "request pending purchases");
		// The auto-resolve flag is passed through unchanged.
		_paymentService.requestPendingPurchases(autoResolvePendingPurchases);
	}

	@Override
	public void continuePendingPurchases() {
		PayLog.v(TAG, "continue pending purchases");
		_paymentService.continuePendingPurchases();
	}

	@Override
	public String createPaymentSessionTrackingId() {
		return _paymentService.createPaymentSessionTrackingId();
	}
}
