/*
 * Extends UnityPlayerProxyActivity and relays each lifecycle, new-intent and activity-result
 * callback to the scanned implementations through an AndroidActivityStateHandler once the
 * superclass has handled it; Context holds this activity from onCreate to onDestroy.
 */
package com.soldelin.unity.androidactivityinterfaces;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerProxyActivity;

public class AndroidActivityInterfacesUnityProxyActivity extends UnityPlayerProxyActivity {
    private AndroidActivityStateHandler activityHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context.setActivity(this);
        // A new handler is made on each create, but the found instances come from static lists, so
        // a re-created activity drives the same objects.
        activityHandler = new AndroidActivityStateHandler(new ClassCollector(this));
        activityHandler.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs before Context is cleared, so implementations can still reach this activity while
        // tearing down.
        activityHandler.onDestroy();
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
