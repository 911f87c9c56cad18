package com.soldelin.unity.androidactivityinterfaces;

import android.app.Activity;

/**
 * Holds the activity from onCreate until its onDestroy; null before one is created and after it
 * is destroyed.
 */
public class Context {
    private static Activity activity;

    static void setActivity(Activity activity) {
        Context.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
