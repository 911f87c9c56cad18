/*
 * Enums implementing this convert between constants and integer codes.
 */
package com.soldelin.core.frontend.payment.enums;

public interface IPaymentEnum {
    int getValue();
    Object valueOf(int i);
}
