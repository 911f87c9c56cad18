/*
 * Turns each payment callback into a message for a Unity game object: the payload is converted to
 * JSON by PaymentJsonConverter, logged through PayLog, and passed with a fixed method name to
 * UnityPlayer.UnitySendMessage. Every send targets the one listener name stored by
 * SetListenerObject, so messages sent before that call carry a null object name. Callbacks without
 * data send an empty string. A disconnect that carries an error reaches Unity as a failed
 * connection, not as a disconnect.
 */
package com.soldelin.core.frontend.payment.unity;

import com.soldelin.core.frontend.payment.callbacks.IPaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProductList;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentPurchaseError;
import com.soldelin.core.frontend.payment.json.PaymentJsonConverter;
import com.soldelin.core.frontend.payment.log.PayLog;
import com.soldelin.core.frontend.payment.unity.data.PaymentPurchaseList;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

/**
 * Wrapper for the frontend IPaymentCallbacks.
 * functions in this class will be called from the payment API. Upon calling these functions the method with a
 * counterpart-name in the Unity bridge shall be called, transforming the method parameters into corresponding Unity data types.
 */
public class PaymentCallbacksUnityBridge implements IPaymentCallbacks {

	/**
	 * Instance field holding the simple class name, used only as the log tag.
	 */
	private final String TAG = PaymentCallbacksUnityBridge.class.getSimpleName();

	/**
	 * object in Unity which will be receiving the callback responses
	 */
	private String _listenerObject;

	/**
	 * set the listener object in Unity in order to receive the callbacks
	 * @param objectName name must be set exactly as in Unity
	 */
	void SetListenerObject(String objectName) {
		_listenerObject = objectName;
		PayLog.v(TAG, "setting listener object in callbacks with name " + objectName);
	}

	/**
	 * Send Message to Unity listener object
	 * @param name callback identifier name
	 * @param jsonString json message to be transported to Unity listeners
	 */
	private void SendMessageToUnity(String name, String jsonString) {
		// UnitySendMessage invokes the method with the given name on the named Unity object, so
		// each name string in this class must match a method on the Unity listener exactly;
		// renaming either side silently stops delivery.
		UnityPlayer.UnitySendMessage(_listenerObject, name, jsonString);
	}

	@Override
	public void onConnected() {
		PayLog.v(TAG, "on connected");
		SendMessageToUnity("Payment_Unity_OnConnectSuccess", "");
	}

	@Override
	public void onDisconnected(PaymentError error) {
		PayLog.v(TAG, "on disconnected");

		// A null error is a normal disconnect with an empty payload. A non-null error is reported
		// as Payment_Unity_OnConnectFailed with the error as JSON, so Unity handles a lost
		// connection the same way as a failed connect.
		if (error == null) {
			SendMessageToUnity("Payment_Unity_OnDisconnected", "");
		} else {
			JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(error);
			PayLog.v(TAG, "on disconnected with error; json: " + jsonObject.toString());

			SendMessageToUnity("Payment_Unity_OnConnectFailed", jsonObject.toString());
		}
	}

	@Override
	public void onSetConfigurationFailed(PaymentError error) {
		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(error);
		PayLog.v(TAG, "on set configuration failed with error; json: " + jsonObject.toString());

		SendMessageToUnity("Payment_Unity_OnSetConfigurationFailed", jsonObject.toString());
	}

	@Override
	public void onProductRequestSuccess(PaymentProductList productList) {
		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(productList);

		PayLog.v(TAG, "on product request success sending json to unity " + jsonObject.toString());
		SendMessageToUnity("Payment_Unity_OnProductRequestSuccess", jsonObject.toString());
	}

	@Override
	public void onProductRequestFailed(PaymentError error) {
		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(error);
		PayLog.v(TAG, "on product request failed; json: " + jsonObject.toString());

		SendMessageToUnity("Payment_Unity_OnProductRequestFailed", jsonObject.toString());
	}

	@Override
	public void onReceivedPendingPurchasesSuccess(List<PaymentPurchase> list) {
		// The bare list is wrapped in PaymentPurchaseList so the converter gets one object, whose
		// annotated PurchaseList field carries the purchases into the JSON.
		PaymentPurchaseList conversionListReference = new PaymentPurchaseList();
		conversionListReference.PurchaseList = list;

		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(conversionListReference);
		PayLog.v(TAG, "on received pending purchases list success; json: " + jsonObject.toString());
		SendMessageToUnity("Payment_Unity_OnRequestPendingPurchaseSuccess", jsonObject.toString());
	}

	@Override
	public void onReceivedPendingPurchasesFailed(PaymentError error) {
		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(error);
		PayLog.v(TAG, "on received pending purchases request failed; json: " + jsonObject.toString());

		SendMessageToUnity("Payment_Unity_OnRequestPendingPurchaseFailed", jsonObject.toString());
	}

	@Override
	public void onPurchaseSubmittedToWallet(PaymentPurchase purchase) {
		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(purchase);
		PayLog.v(TAG, "on purchases submitted to wallet, json: " + jsonObject.toString());

		SendMessageToUnity("Payment_Unity_OnPurchaseSubmittedToWallet", jsonObject.toString());
	}

	@Override
	public void onPurchaseCancelled(PaymentPurchase purchase) {
		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(purchase);
		PayLog.v(TAG, "on purchases cancelled; json: " + jsonObject.toString());

		SendMessageToUnity("Payment_Unity_OnPurchaseCancelled", jsonObject.toString());
	}

	@Override
	public void onPurchaseCompleted(PaymentPurchase purchase) {
		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(purchase);
		PayLog.v(TAG, "on purchase completed; json: " + jsonObject.toString());
		// Completion is sent under the name Payment_Unity_OnPurchaseFinished, not
		// OnPurchaseCompleted, and the Unity handler must use that name.
		SendMessageToUnity("Payment_Unity_OnPurchaseFinished", jsonObject.toString());
	}

	@Override
	public void onPurchaseFailed(PaymentPurchaseError error) {
		// Purchase failures use PaymentPurchaseError rather than PaymentError, but it is converted
		// and sent the same way.
		JSONObject jsonObject = PaymentJsonConverter.ConvertToJson(error);
		PayLog.v(TAG, "on purchase failed; sending json to unity " + jsonObject.toString());

		SendMessageToUnity("Payment_Unity_OnPurchaseFailed", jsonObject.toString());
	}
}
