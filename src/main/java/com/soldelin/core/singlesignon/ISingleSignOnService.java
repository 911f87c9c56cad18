/*
 * Contract for provider-keyed sign-in. init receives the game's callbacks, authenticate starts a
 * sign-in, and every query and signOut names the provider it concerns.
 */
package com.soldelin.core.singlesignon;

import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;

public interface ISingleSignOnService
{
	void init(IGameCallbacks gameCallbacks);

	void authenticate(SingleSignOnProvider providerId, boolean isUserInteractive, boolean useSilentSignIn, String extras);

	boolean isAuthenticated(SingleSignOnProvider providerId);

	void signOut(SingleSignOnProvider providerId);

	String getVerificationSignature(SingleSignOnProvider providerId);

	String getPlayerId(SingleSignOnProvider providerId);

	String getPlayerDisplayName(SingleSignOnProvider providerId);

	String getPlayerEmail(SingleSignOnProvider providerId);
}
