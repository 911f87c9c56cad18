/*
 * Wraps a list of purchases in one object so the converter can write it as the single JSON field
 * PurchaseList when pending purchases are sent to Unity.
 */
package com.soldelin.core.frontend.payment.unity.data;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

import java.util.List;

/**
 * Container class for purchase information from the store.
 */
public class PaymentPurchaseList implements IJsonConvertable {

	/**
	 * Has no default value and stays null until the callback bridge assigns the list it received.
	 */
	@PaymentJsonField
	public List<PaymentPurchase> PurchaseList;

	@Override
	public String toString() {
		return "PaymentPurchaseList{" +
				"PurchaseList=" + PurchaseList +
				'}';
	}
}
