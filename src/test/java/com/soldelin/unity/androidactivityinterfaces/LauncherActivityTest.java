/*
 * Starts AndroidActivityInterfacesUnityPlayerActivity through create, start and resume. It then
 * checks that both UnityPlayer.currentActivity and Context.getActivity hold that activity and that
 * the "AAIUPA" tag logged nothing. Finally it checks that the app icon, the transparent theme and
 * the app name resolve as packaged resources.
 */
package com.soldelin.unity.androidactivityinterfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.soldelin.core.frontend.payment.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherStartsAndResourcesResolve() {
        AndroidActivityInterfacesUnityPlayerActivity activity =
                Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, Context.getActivity());
        // The class scan read the app's APK without a failure.
        assertTrue(ShadowLog.getLogsForTag("AAIUPA").isEmpty());

        Resources resources = activity.getResources();
        // getIdentifier gives 0 when no resource of that name and type exists, so a non-zero id
        // shows the mipmap is packaged.
        assertNotEquals(0, resources.getIdentifier("app_icon", "mipmap", activity.getPackageName()));
        // Mapping the R ids back to entry names shows that the generated constants point at the
        // resources of those names.
        assertEquals("Theme_Transparent", resources.getResourceEntryName(R.style.Theme_Transparent));
        assertEquals("app_name", resources.getResourceEntryName(R.string.app_name));
    }
}
