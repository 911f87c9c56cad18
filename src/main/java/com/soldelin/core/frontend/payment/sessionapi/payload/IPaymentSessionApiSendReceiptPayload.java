package com.soldelin.core.frontend.payment.sessionapi.payload;

import com.soldelin.core.frontend.payment.json.IJsonConvertable;

/**
 * IM for some payload to send a receipt
 */
public interface IPaymentSessionApiSendReceiptPayload extends IJsonConvertable {
}
