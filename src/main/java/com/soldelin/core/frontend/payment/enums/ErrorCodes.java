package com.soldelin.core.frontend.payment.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for Error Codes
 */
public enum ErrorCodes implements IPaymentEnum {
    /** Generic error */
    PaymentUnknownError(0),
    /** error caused by invalid or missing app configuration */
    PaymentInvalidConfigurationError(10),
    /** can not connect to wallet */
    PaymentStoreNotReachableError(20),
    /** has pending purchases that could not be validated yet */
    PaymentHasPurchasePendingError(30),
    /** requested item sku is not available in wallet */
    PaymentProductUnavailableError(31),
    /** wallet SDK error create session */
    PaymentWalletCreateSessionError(40),
    /** wallet SDK error while receipt validation */
    PaymentWalletReceiptValidationError(41),
    /** json conversion error */
    PaymentJsonConvertingError(100),
    /** provider API error */
    PaymentProviderApiError(110),
    /** provider API developer error */
    PaymentProviderDeveloperError(111),
    /** provider API general error */
    PaymentProviderGeneralError(112),
    /** provider not available */
    PaymentProviderItemUnavailable(120),
    /** provider already owned */
    PaymentProviderItemAlreadyOwned(121),
    /** provider not owned */
    PaymentProviderItemNotOwned(122),
    /** wallet SDK error while session update */
    PaymentWalletUpdateSessionError(130),
    /** wallet SDK error while session get */
    PaymentWalletGetSessionError(131)
    ;

    /**
     * Integer value of Enum
     */
    private final int value;
    /**
     * Filled once in the static block, after every constant exists. Codes are unique, so no entry
     * overwrites another.
     */
    private static final Map<Integer,ErrorCodes> map = new HashMap<Integer,ErrorCodes>();
    static {
        for ( ErrorCodes enumValue : ErrorCodes.values()) {
            map.put(enumValue.value, enumValue);
        }
    }

    /**
     * The value, not the name or ordinal, is what goes into JSON, so existing codes must not
     * change.
     */
    ErrorCodes(int value) {
        this.value = value;
    }

    /**
     * Gets the integer value of the Enum
     * @return integer value
     */
    @Override
    public int getValue() {
        return value;
    }


    @Override
    public ErrorCodes valueOf(int i) {
        // Returns null for a code no constant carries, e.g. 50. As an instance method it has to be
        // called on some existing constant.
        return map.get(i);
    }
}
