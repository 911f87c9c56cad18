/*
 * A headless Fragment on the Unity activity that implements single sign-on while holding at most
 * one active ISignInMethod, chosen by provider. init stores the game callbacks and attaches the
 * fragment so that it receives onActivityResult, which it passes to the active method when the
 * request code matches. Queries and signOut act only when the given provider matches the active
 * method. init must run before authenticate, because failures are reported through the stored
 * callbacks.
 */
package com.soldelin.core.singlesignon;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.soldelin.core.singlesignon.signin.GoogleAccountSignIn;
import com.soldelin.core.singlesignon.signin.ISignInMethod;
import com.soldelin.core.singlesignon.signin.PlayGamesSignIn;
import com.soldelin.core.singlesignon.vos.SingleSignOnError;
import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;
import com.unity3d.player.UnityPlayer;

public class SingleSignOnService extends Fragment implements ISingleSignOnService {
    /**
     * Tag under which this fragment is registered with the activity's FragmentManager.
     */
    private static final String FRAGMENT_TAG = "SOLDELIN_SSO_FRAGMENT";

    ISignInMethod _signInMethod;
    IGameCallbacks _gameCallbacks;

    @Override
    public void init(IGameCallbacks gameCallbacks) {
        _gameCallbacks = gameCallbacks;

        Activity activity = UnityPlayer.currentActivity;
        // commit() only schedules the transaction, so the fragment is attached after this returns,
        // not during the call.
        activity.getFragmentManager().beginTransaction().add(this, FRAGMENT_TAG).commit();
    }

    /**
     * True only when a method exists and reports the same provider. For example, with
     * PlayGamesSignIn active, a question about Google gives false.
     */
    private boolean isCurrentMethodValidForProvider(SingleSignOnProvider providerId) {
        return (_signInMethod != null && this._signInMethod.getProvider() == providerId);
    }

    /**
     * Like the other getters, this returns an empty string when no method is active or its
     * provider differs.
     */
    @Override
    public String getVerificationSignature(SingleSignOnProvider providerId) {
        if (!isCurrentMethodValidForProvider(providerId))
            return "";
        else
            return _signInMethod.getVerificationSignature();
    }

    @Override
    public String getPlayerId(SingleSignOnProvider providerId) {
        if (!isCurrentMethodValidForProvider(providerId))
            return "";
        else
            return _signInMethod.getPlayerId();
    }

    @Override
    public String getPlayerDisplayName(SingleSignOnProvider providerId) {
        if (!isCurrentMethodValidForProvider(providerId))
            return "";
        else
            return _signInMethod.getPlayerDisplayName();
    }

    @Override
    public String getPlayerEmail(SingleSignOnProvider providerId) {
        if (!isCurrentMethodValidForProvider(providerId))
            return "";
        else
            return _signInMethod.getPlayerEmail();
    }

    @Override
    public boolean isAuthenticated(SingleSignOnProvider providerId) {
        if (!isCurrentMethodValidForProvider(providerId))
            return false;
        else
            return _signInMethod.isAuthenticated();
    }

    @Override
    public void signOut(SingleSignOnProvider providerId) {
        if (!isCurrentMethodValidForProvider(providerId))
            return;

        // Clearing the method lets the next authenticate build a new one for any provider.
        _signInMethod.signOut();
        _signInMethod = null;
    }

    @Override
    public void authenticate(SingleSignOnProvider providerId, boolean isUserInteractive, boolean useSilentSignIn, String extras) {
        signInWithMethod(providerId, isUserInteractive, useSilentSignIn, extras);
    }

    /**
     * Example: if GoogleAccountSignIn is active and authenticated, a request for GooglePlayGames
     * is reported as failed and leaves that method in place. If it is not authenticated, it is
     * dropped and a PlayGamesSignIn is created. A request for the active provider reuses the
     * existing method.
     */
    void signInWithMethod(SingleSignOnProvider providerId, boolean isUserInteractive, boolean useSilentSignIn, String extras) {
        if (_signInMethod != null && _signInMethod.getProvider() != providerId) {
            if (_signInMethod.isAuthenticated()) {
                SingleSignOnError error = new SingleSignOnError(16,
						-1,
						"Trying to SignIn with Google Account without signing out the Play Services (or vice-versa)");

                this._gameCallbacks.onAuthenticationFailed(providerId, error);

                return;
            } else {
                this._signInMethod = null;
            }
        }


        if (_signInMethod == null) {
            switch (providerId) {
                case GooglePlayGames:
                    _signInMethod = new PlayGamesSignIn(_gameCallbacks, this);
                    break;
                case Google:
                    _signInMethod = new GoogleAccountSignIn(_gameCallbacks, this);
                    break;
                // Any provider without a sign-in class is reported as a failure, and _signInMethod
                // stays null.
                default:
                    SingleSignOnError error = new SingleSignOnError(5,
							-1,
							"Trying to SignIn with invalid provider. " + providerId);

                    this._gameCallbacks.onAuthenticationFailed(providerId, error);
                    return;
            }
        }

        if (_signInMethod != null)
            _signInMethod.signIn(isUserInteractive, useSilentSignIn, extras);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (_signInMethod == null)
            return;

        // Results for other request codes are ignored, so only the active method's own sign-in
        // result is passed on.
        if (_signInMethod.getRcSignIn() == requestCode)
            _signInMethod.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained fragment survives activity recreation, so _signInMethod and _gameCallbacks
        // persist across configuration changes.
        setRetainInstance(true);
    }
}
