package com.soldelin.core.frontend.payment.network;

/**
 * Outcome of one corporate systems request; called on the request's own thread.
 */
public interface ICorporateSystemsNetworkRequestCallback {
    /** A response code from 200 to 399, with the response body. */
    void execute(String response);

    /** Any other response code, with the error body. */
    void onUnexpectedResponseCode(int responseCode, String responseMessage);

    void onIoException(String errorMessage);
}
