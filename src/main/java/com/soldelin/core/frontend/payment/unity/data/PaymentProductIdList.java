package com.soldelin.core.frontend.payment.unity.data;

import com.soldelin.core.frontend.payment.json.PaymentJsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class for requesting payment product information from the store.
 */
public class PaymentProductIdList {

	/**
	 * Starts as an empty list, so an instance whose ids were never set still has a size of zero.
	 */
	@PaymentJsonField
	public List<String> ProductIds = new ArrayList<>();

	@Override
	public String toString() {
		return "PaymentProductIdList{" +
				"ProductIds=" + ProductIds +
				'}';
	}
}
