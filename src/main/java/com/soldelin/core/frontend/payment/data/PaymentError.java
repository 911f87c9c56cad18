/*
 * An error value that pairs an ErrorCodes entry with a message, both marked for JSON conversion;
 * the empty constructor leaves both null.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public class PaymentError implements IJsonConvertable
{
	@PaymentJsonField
	public ErrorCodes ErrorCode;

	@PaymentJsonField
	public String Message;

	public PaymentError(ErrorCodes errorCode, String message)
	{
		ErrorCode = errorCode;
		Message = message;
	}

	public PaymentError()
	{

	}

	@Override
	public String toString()
	{
		return "PaymentError{" +
				"ErrorCode=" + ErrorCode +
				", Message='" + Message + '\'' +
				'}';
	}
}
