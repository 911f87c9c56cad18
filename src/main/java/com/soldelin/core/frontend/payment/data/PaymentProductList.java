/*
 * A JSON-convertable wrapper around a list of PaymentProduct entries. The list starts empty rather
 * than null, so callers can add to it or iterate it without a null check.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

import java.util.ArrayList;
import java.util.List;

public class PaymentProductList implements IJsonConvertable
{
	@PaymentJsonField
	public List<PaymentProduct> ProductList = new ArrayList<>();

	@Override
	public String toString()
	{
		return "PaymentProductList{" +
				"ProductList=" + ProductList+
				'}';
	}
}
