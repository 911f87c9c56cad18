package com.soldelin.core.singlesignon;

import com.soldelin.core.singlesignon.vos.SingleSignOnError;
import com.soldelin.core.singlesignon.vos.SingleSignOnProvider;

/**
 * The game's listener, handed to SingleSignOnService.init; Unity implements it.
 */
public interface IGameCallbacks
{
	void onAuthenticationSucceeded(SingleSignOnProvider providerId);

	void onAuthenticationFailed(SingleSignOnProvider providerId, SingleSignOnError error);
}
