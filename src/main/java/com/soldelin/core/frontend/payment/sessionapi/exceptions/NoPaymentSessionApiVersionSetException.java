/*
 * Checked exception carrying no message, cause or extra state.
 */
package com.soldelin.core.frontend.payment.sessionapi.exceptions;

public class NoPaymentSessionApiVersionSetException extends Exception {
}
