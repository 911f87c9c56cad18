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

    /** Only the activity held lets go of it, so a newer one that is already created stays. */
    static void clearActivity(Activity activity) {
        if (Context.activity == activity) {
            Context.activity = null;
        }
    }

    public static Activity getActivity() {
        return activity;
    }
}
