/*
 * Tests the single sign-on service under Robolectric by driving sign-in through the account picker
 * that the service starts from the Unity player activity. setUp clears GoogleSignIn's "signedIn"
 * static and builds a fresh activity and service, so every test starts with no remembered account.
 * startService wires callbacks that append one text line to results per success or failure, so
 * tests check callbacks by their order. answerAccountPicker takes the next activity the activity
 * started for a result and feeds back the picker's answer, so it only works after an authenticate
 * call that opened the picker.
 */
package com.soldelin.core.singlesignon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.soldelin.core.singlesignon.vos.SingleSignOnError;
import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;
import com.soldelin.testing.Statics;
import com.soldelin.unity.androidactivityinterfaces.AndroidActivityInterfacesUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleSignOnServiceTest {
    private static final GoogleSignInAccount ADA = new GoogleSignInAccount("1001", "Ada", "ada@example.org");
    private static final SingleSignOnProvider GOOGLE = SingleSignOnProvider.Google;
    private static final SingleSignOnProvider GAMES = SingleSignOnProvider.GooglePlayGames;

    /**
     * Each callback appends "signed in <provider>" or "failed <provider>
     * <errorCode>/<providerErrorCode>", so the n-th callback sits at index n-1.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private SingleSignOnService service;

    @Before
    public void setUp() {
        // Robolectric keeps static fields between tests; without this reset, an account picked in
        // an earlier test would let a silent sign-in succeed here.
        Statics.reset(GoogleSignIn.class, "signedIn");
        activity = Robolectric.buildActivity(AndroidActivityInterfacesUnityPlayerActivity.class).setup().get();
        service = startService();
    }

    @Test
    public void signInGivesTheAccountOfTheActiveProviderOnly() {
        // With the second argument true the service opens the account picker, which the next line
        // answers.
        service.authenticate(GOOGLE, true, true, "server-client-id");
        answerAccountPicker(ADA);

        assertEquals(Collections.singletonList("signed in Google"), results);
        assertTrue(service.isAuthenticated(GOOGLE));
        assertEquals(Arrays.asList("1001", "Ada", "ada@example.org"),
                Arrays.asList(service.getPlayerId(GOOGLE), service.getPlayerDisplayName(GOOGLE), service.getPlayerEmail(GOOGLE)));
        // The signature's second dot-separated part is URL-safe Base64 that decodes to JSON
        // claims; the audience must be the client id passed to authenticate and the subject must
        // be the account id 1001.
        String claims = new String(Base64.decode(service.getVerificationSignature(GOOGLE).split("\\.")[1], Base64.URL_SAFE),
                StandardCharsets.UTF_8);
        assertTrue(claims, claims.contains("\"aud\":\"server-client-id\"") && claims.contains("\"sub\":\"1001\""));
        // The provider that was not used stays signed out, and its getters give an empty string
        // rather than the Google account's values.
        assertFalse(service.isAuthenticated(GAMES));
        assertEquals("", service.getPlayerId(GAMES));

        // The other provider is refused while this one is signed in; after sign-out it signs in.
        service.authenticate(GAMES, true, false, "");
        // The refusal comes at once, with no picker, as the second callback.
        assertEquals("failed GooglePlayGames 16/-1", results.get(1));
        service.signOut(GOOGLE);
        assertFalse(service.isAuthenticated(GOOGLE));
        service.authenticate(GAMES, true, false, "");
        answerAccountPicker(ADA);
        assertEquals("signed in GooglePlayGames", results.get(2));
        assertEquals("1001", service.getPlayerId(GAMES));
        // A Play Games sign-in made with an empty client id gives an empty signature.
        assertEquals("", service.getVerificationSignature(GAMES));
    }

    @Test
    public void silentSignInUsesWhoSignedInBeforeOrFails() {
        // With the second argument false and nobody signed in before, the call fails with 13/4
        // without opening a picker.
        service.authenticate(GOOGLE, false, true, "");
        assertEquals("failed Google 13/4", results.get(0));

        service.authenticate(GOOGLE, true, false, "");
        // Cancelling the picker is reported as 13/12501.
        answerAccountPicker(null);
        assertEquals("failed Google 13/12501", results.get(1));

        service.authenticate(GOOGLE, true, false, "");
        answerAccountPicker(ADA);
        // The app starts again: silent sign-in needs no picker.
        SingleSignOnService restarted = startService();
        // The new service finds the account picked above through GoogleSignIn's static state, so
        // the silent call succeeds; it is the fourth callback because the picker sign-in was the
        // third.
        restarted.authenticate(GOOGLE, false, true, "");
        assertEquals("signed in Google", results.get(3));
        assertEquals("Ada", restarted.getPlayerDisplayName(GOOGLE));
    }

    @Test
    public void resultsForOtherRequestsAreIgnored() {
        service.authenticate(GOOGLE, true, false, "");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Instrumentation.ActivityResult answer = GoogleSignIn.pickAccount(picker.intent, ADA);
        // The request code is off by one, so the service must drop the result: no callback and no
        // sign-in.
        service.onActivityResult(picker.requestCode + 1, answer.getResultCode(), answer.getResultData());

        assertEquals(0, results.size());
        assertFalse(service.isAuthenticated(GOOGLE));
    }

    private SingleSignOnService startService() {
        SingleSignOnService started = new SingleSignOnService();
        started.init(new IGameCallbacks() {
            public void onAuthenticationSucceeded(SingleSignOnProvider provider) {
                results.add("signed in " + provider);
            }

            public void onAuthenticationFailed(SingleSignOnProvider provider, SingleSignOnError error) {
                results.add("failed " + provider + " " + error.errorCode + "/" + error.providerErrorCode);
            }
        });
        // Work that init posts to the main looper runs here, before any test calls authenticate.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The user of the account picker that the sign-in started picks an account, or cancels with null. */
    private void answerAccountPicker(GoogleSignInAccount account) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Instrumentation.ActivityResult answer = GoogleSignIn.pickAccount(picker.intent, account);
        shadowOf(activity).receiveResult(picker.intent, answer.getResultCode(), answer.getResultData());
    }
}
