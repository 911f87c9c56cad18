/*
 * Callbacks for new intents and activity results, passed on by AndroidActivityStateHandler.
 */
package com.soldelin.unity.androidactivityinterfaces;

import android.content.Intent;

public interface AndroidActivityIntentInterface {
    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
