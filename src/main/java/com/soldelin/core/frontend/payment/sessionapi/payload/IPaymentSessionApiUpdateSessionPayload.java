package com.soldelin.core.frontend.payment.sessionapi.payload;

import com.soldelin.core.frontend.payment.json.IJsonConvertable;

/**
 * IM for some payload to update a new session
 */
public interface IPaymentSessionApiUpdateSessionPayload extends IJsonConvertable {
}
