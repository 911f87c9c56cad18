/*
 * Headless fragment attached to the Unity activity. It detects when the app was opened from a
 * notification tap and reports that tap's user info to Unity. Each onResume checks one intent:
 * newIntent if onActivityResult stored one, otherwise the activity's launch intent. It looks first
 * for local-notification user info and, only when none is found, for an FCM payload through
 * NotificationParserFCM. Matched extras are removed so the same intent is not reported again, and
 * newIntent is cleared after every check.
 */
package com.soldelin.core.frontend.notifications;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.core.frontend.notifications.data.NotificationParserFCM;
import com.soldelin.core.frontend.notifications.data.UserInfo;
import com.soldelin.core.frontend.notifications.data.UserInfoParser;
import com.unity3d.player.UnityPlayer;

@SuppressWarnings("WeakerAccess")
public class NotificationsFragment extends Fragment {

    /**
     * Static, so it is shared across instances. It holds the onActivityResult data until the next
     * onResume consumes it.
     */
    public static Intent newIntent; // Intent received on onActivityResult

    // * ----------------------------------------------------------------
    // * Public Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        CheckIfOpenedFromNotification();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        newIntent = data;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super.
    }

    // * ----------------------------------------------------------------
    // * Private Methods

    private void CheckIfOpenedFromNotification() {
        boolean parsedLocal = CheckOpenedFromLocal();
        if (!parsedLocal)
            CheckOpenedFromRemote();

        // Cleared even when nothing matched, so later resumes fall back to the activity's own
        // intent.
        newIntent = null;
    }

    private boolean CheckOpenedFromLocal() {
        Intent intent = (newIntent != null) ? newIntent : UnityPlayer.currentActivity.getIntent();

        if (intent.getExtras() != null) {
            Bundle intentBundle = intent.getExtras();
            // Without the app's class loader, unparceling the app-defined UserInfo from the bundle
            // can fail with a class-not-found error.
            intentBundle.setClassLoader(UserInfo.class.getClassLoader());
            UserInfo userInfo = intentBundle.getParcelable(UserInfoParser.INTENT_USER_INFO);

            if (userInfo != null) {
                // Removing the extra stops a later resume with the same intent from reporting the
                // tap again.
                intent.removeExtra(UserInfoParser.INTENT_USER_INFO);
                Notifications.sendMessageToUnity("Native_OpenFromNotification",
                        UserInfoParser.toJson(userInfo).toString());
                return true;
            }
        }

        return false;
    }

    private void CheckOpenedFromRemote() {
        Intent intent = (newIntent != null) ? newIntent : UnityPlayer.currentActivity.getIntent();

        if (intent.getExtras() != null) {
            Bundle intentBundle = intent.getExtras();
            // A null result means the bundle holds no FCM notification data.
            UserInfo userInfo = NotificationParserFCM.parse(intentBundle);

            if (userInfo != null) {
                intent.removeExtra(UserInfoParser.INTENT_USER_INFO);

                // Remove non-relevant keys.
                intent.removeExtra(NotificationParserFCM.INTENT_SENT_TIME);
                // Only these keys and the user-info key are removed; any other payload keys stay
                // on the intent.
                intent.removeExtra(NotificationParserFCM.INTENT_MESSAGE_ID);
                intent.removeExtra(NotificationParserFCM.INTENT_FROM);
                intent.removeExtra(NotificationParserFCM.INTENT_COLLAPSE_KEY);

                Notifications.sendMessageToUnity("Native_OpenFromNotification",
                        UserInfoParser.toJson(userInfo).toString());
            }
        }
    }

}
