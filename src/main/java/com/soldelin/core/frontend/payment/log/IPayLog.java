package com.soldelin.core.frontend.payment.log;

/**
 * define all logging methods which should be used
 */
public interface IPayLog {
    void v(String tag, String msg);
    void d(String tag, String msg);
    void w(String tag, String msg);
    /**
     * PayLog forwards only v, d and e. Nothing in PayLog calls w.
     */
    void e(String tag, String msg);
}
