/*
 * Records, in one shared static list and in call order, each callback that an activity forwards.
 * State records create, resume, pause and destroy; IntentCalls records new intents and activity
 * results. Nothing here clears the list, so tests clear it before each run.
 */
package com.soldelin.unity.androidactivityinterfaces;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Implementations for the class scan to find; they write down what the activity hands them. */
public class RecordingInterfaces {
    public static final List<String> calls = new ArrayList<>();

    public static class State implements AndroidActivityStateInterface {
        public void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); }
        public void onDestroy() { calls.add("onDestroy"); }
        public void onPause() { calls.add("onPause"); }
        public void onResume() { calls.add("onResume"); }
    }

    public static class IntentCalls implements AndroidActivityIntentInterface {
        public void onNewIntent(Intent intent) { calls.add("onNewIntent " + intent.getAction()); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result code is written as a raw number, so RESULT_OK appears as -1 and
            // RESULT_CANCELED as 0.
            calls.add("onActivityResult " + requestCode + " " + resultCode);
        }
    }
}
