package com.soldelin.core.frontend.payment.log;

import android.util.Log;

/**
 * The logger PayLog uses until another is set: each level goes to the Android log.
 */
public class DefaultLog implements IPayLog {
    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
