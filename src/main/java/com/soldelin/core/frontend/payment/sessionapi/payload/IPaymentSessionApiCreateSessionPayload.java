package com.soldelin.core.frontend.payment.sessionapi.payload;

import com.soldelin.core.frontend.payment.json.IJsonConvertable;

/**
 * IM for some payload to create a new session
 */
public interface IPaymentSessionApiCreateSessionPayload extends IJsonConvertable {
}
