/*
 * Gives each environment a fixed integer code, 0 to 2, and looks constants up by code through a
 * map filled once when the class loads.
 */
package com.soldelin.core.frontend.payment.enums;

import java.util.HashMap;
import java.util.Map;

public enum PaymentEnvironment implements IPaymentEnum {
    NONE(0),
    STAGING(1),
    PRODUCTION(2);

    private final int value;
    private static final Map<Integer,PaymentEnvironment> map = new HashMap<Integer,PaymentEnvironment>();
    static {
        for (PaymentEnvironment env : PaymentEnvironment.values()) {
            map.put(env.value, env);
        }
    }

    PaymentEnvironment(int value) {
        this.value =value;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public PaymentEnvironment valueOf(int i) {
        // Returns null for a code with no constant, such as 3; being an instance method, it is
        // called on any constant, e.g. NONE.valueOf(2) gives PRODUCTION.
        return map.get(i);
    }
}
