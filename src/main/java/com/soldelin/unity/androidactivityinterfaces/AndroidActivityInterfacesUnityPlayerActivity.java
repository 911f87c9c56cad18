/*
 * Extends UnityPlayerActivity so that its create, destroy, pause, resume, new-intent and
 * activity-result callbacks reach each class found by the scan, through an
 * AndroidActivityStateHandler, after the superclass runs each one.
 */
package com.soldelin.unity.androidactivityinterfaces;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidActivityInterfacesUnityPlayerActivity extends UnityPlayerActivity {
    private AndroidActivityStateHandler activityHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede activityHandler.onCreate, which triggers the scan; constructors of the
        // found classes may call Context.getActivity and get this activity.
        Context.setActivity(this);
        activityHandler = new AndroidActivityStateHandler(new ClassCollector(this));
        activityHandler.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityHandler.onDestroy();
        // Comes after the handler call so destroy callbacks can still read this activity from
        // Context.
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
