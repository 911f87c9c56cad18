/*
 * The providers the Google sign-in methods report to the game's callbacks.
 */
package com.soldelin.core.singlesignon.vos;

public enum SingleSignOnProvider
{
	GooglePlayGames,
	Google
}
