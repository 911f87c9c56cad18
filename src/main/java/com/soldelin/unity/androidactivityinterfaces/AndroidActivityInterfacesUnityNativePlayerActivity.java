/*
 * Unity native player activity that passes its lifecycle, new-intent and result callbacks to an
 * AndroidActivityStateHandler, each one after the superclass has handled it, and keeps Context
 * pointing at itself while it lives.
 */
package com.soldelin.unity.androidactivityinterfaces;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class AndroidActivityInterfacesUnityNativePlayerActivity extends UnityPlayerNativeActivity {
    private AndroidActivityStateHandler activityHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before activityHandler.onCreate, which runs the scan and so the constructors of
        // found classes; those constructors can then read this activity from Context.
        Context.setActivity(this);
        activityHandler = new AndroidActivityStateHandler(new ClassCollector(this));
        activityHandler.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityHandler.onDestroy();
        // Comes after the handler call so destroy callbacks still see this activity in Context.
        Context.clearActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        activityHandler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        activityHandler.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        activityHandler.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        activityHandler.onActivityResult(requestCode, resultCode, data);
    }
}
