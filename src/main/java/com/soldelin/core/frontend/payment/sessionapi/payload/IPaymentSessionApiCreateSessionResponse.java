package com.soldelin.core.frontend.payment.sessionapi.payload;

import com.soldelin.core.frontend.payment.data.PaymentSession;

/**
 * IM for response payload on a session creation request
 */
public interface IPaymentSessionApiCreateSessionResponse {
    /**
     * Implementations build a new PaymentSession from status, token and session id.
     */
    public PaymentSession getSession ();
}
