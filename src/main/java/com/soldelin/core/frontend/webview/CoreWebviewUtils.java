/*
 * Shared log tag, plus a helper that writes every key and value of a Bundle as one verbose log
 * line and does nothing for null.
 */
package com.soldelin.core.frontend.webview;

import android.os.Bundle;
import android.util.Log;

public class CoreWebviewUtils
{
	public static final String	TAG	= "CoreWebviewModule";

	public static void PrintBundleKeys(Bundle bundle)
	{
		if (bundle == null)
			return;

		String logMessage = "Bundle: {";
		for (String key : bundle.keySet())
		{
			Object value = bundle.get(key);
			logMessage += " " + key + " => " + value + ";";
		}
		logMessage += "}";
		Log.v(TAG, logMessage);
	}
}
