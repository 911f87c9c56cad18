package com.soldelin.core.frontend.payment.googleinappbilling;

public final class R {
    private R() {
        //cannot be instantiated
    }
}
