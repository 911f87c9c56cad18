/*
 * Sends v, d and e log calls to one shared static logger, which is either set through SetLogger or
 * created as a DefaultLog on first use.
 */
package com.soldelin.core.frontend.payment.log;

/**
 * dependency injection for custom logger
 */
public class PayLog {

    private static IPayLog _logger = null;

    public static void SetLogger(IPayLog logger) {
        _logger = logger;
    }

    public static void v(String tag, String message) {
        SetDefaultIfNull();
        _logger.v(tag, message);
    }

    public static void d(String tag, String message) {
        SetDefaultIfNull();
        _logger.d(tag, message);
    }

    public static void e(String tag, String message) {
        SetDefaultIfNull();
        _logger.e(tag, message);
    }

    /**
     * A null passed to SetLogger is replaced by a new DefaultLog on the next log call.
     */
    private static void SetDefaultIfNull() {
        if (_logger == null) {
            _logger = new DefaultLog();
        }
    }
}
