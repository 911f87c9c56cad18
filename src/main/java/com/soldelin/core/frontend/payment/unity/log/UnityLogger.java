/*
 * Implements the payment log levels by forwarding each one to CoreLogger with a fixed Unity enum
 * type name, mapping v to Verbose, d to Log, w to Warning and e to Error.
 */
package com.soldelin.core.frontend.payment.unity.log;

import com.soldelin.core.corelogger.CoreLogger;
import com.soldelin.core.frontend.payment.log.IPayLog;

public class UnityLogger implements IPayLog {
	// name of the log enum type on the Unity side
	private static final String UnityEnumType = "Payment.Logger.PaymentLogAndroidEnum";

	@Override
	public void v(String tag, String message) {
		CoreLogger.Verbose(UnityEnumType, tag, message);
	}

	@Override
	public void d(String tag, String message) {
		CoreLogger.Log(UnityEnumType, tag, message);
	}

	@Override
	public void w(String tag, String message) {
		CoreLogger.Warning(UnityEnumType, tag, message);
	}

	@Override
	public void e(String tag, String message) {
		CoreLogger.Error(UnityEnumType, tag, message);
	}
}
