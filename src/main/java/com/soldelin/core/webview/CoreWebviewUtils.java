/*
 * Provides the module's shared log tag and a verbose log dump of a bundle's keys and values.
 */
package com.soldelin.core.webview;

import android.os.Bundle;
import android.util.Log;

public class CoreWebviewUtils
{
	public static final String TAG = "CoreWebviewModule";
	
	public static void PrintBundleKeys(Bundle bundle)
	{
		if(bundle != null)
		{
			String message = "Bundle: {"; 

			for(String s : bundle.keySet())
			{            		
				// A key "a" holding 1 adds " a => 1;" to the message.
				message += " " + s + " => " + bundle.get(s) + ";";
			}
			
			message += "}";
			
			Log.v(TAG, message);
		}

	}
}
