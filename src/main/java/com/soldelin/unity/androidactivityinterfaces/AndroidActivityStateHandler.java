/*
 * Fans each activity callback out to the cached implementations in scan order: lifecycle calls go
 * to the state list, and new-intent and result calls go to the intent list, whose scan waits for
 * the first such call.
 */
package com.soldelin.unity.androidactivityinterfaces;

import android.content.Intent;
import android.os.Bundle;

public class AndroidActivityStateHandler extends AndroidActivityHandler {
    public AndroidActivityStateHandler(ClassCollector classCollector) {
        super(classCollector);
    }


    protected void onCreate(Bundle savedInstanceState) {
        // An exception from one implementation leaves this loop, so the remaining ones miss the
        // callback.
        for (AndroidActivityStateInterface activityInterface : getActivityInterfaces()) {
            activityInterface.onCreate(savedInstanceState);
        }
    }

    protected void onDestroy() {
        for (AndroidActivityStateInterface activityInterface : getActivityInterfaces()) {
            activityInterface.onDestroy();
        }
    }

    protected void onPause() {
        for (AndroidActivityStateInterface activityInterface : getActivityInterfaces()) {
            activityInterface.onPause();
        }
    }

    protected void onResume() {
        for (AndroidActivityStateInterface activityInterface : getActivityInterfaces()) {
            activityInterface.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        // A class implementing both interfaces gets a second instance here, apart from its state
        // instance, because each list comes from its own scan.
        for (AndroidActivityIntentInterface activityInterface : getIntentInterfaces()) {
            activityInterface.onNewIntent(intent);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AndroidActivityIntentInterface activityInterface : getIntentInterfaces()) {
            activityInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

}
