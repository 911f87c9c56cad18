/*
 * Handles file-chooser requests for the web view. onShowFileChooser stores the page's callback in
 * a static field and starts the system picker, and onActivityResult delivers the chosen files to
 * that callback and then clears it. The fragment is retained across activity recreation, and the
 * callbacks are static, so only one request is pending at a time.
 */
package com.soldelin.core.frontend.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class CoreWebviewFragment extends Fragment
{
	/**
	 * Holds the single-URI callback used below Lollipop; the field on the next line holds the
	 * URI-array callback used from Lollipop on.
	 */
	private static ValueCallback<Uri> _iceCreamSandwichAndOlderUploadMessage;
	private static ValueCallback<Uri[]> _lollipopAndNewUploadMessage;
	public final static int FILECHOOSER_RESULTCODE = 1;
	public static final int REQUEST_SELECT_FILE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Retaining the instance keeps this fragment alive when the activity is recreated, so a
	    // picker result started here still finds it.
	    setRetainInstance(true);
	}

	//TODO: currently this method cannot deal with multiple image return
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			if (requestCode == REQUEST_SELECT_FILE) 
			{
				if (_lollipopAndNewUploadMessage == null) 
				{
					return;
				}

				// parseResult turns the result code and intent into a URI array, or null when the
				// user cancels. The callback is answered once and then cleared, so a later result
				// cannot reuse it.
				_lollipopAndNewUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				_lollipopAndNewUploadMessage = null;
			}
		} else 
		{
			if (requestCode == FILECHOOSER_RESULTCODE)
			{
				if (_iceCreamSandwichAndOlderUploadMessage == null) 
				{
					return;
				}  	
				
				Uri result = null;
				// A cancel or a result without an intent leaves the value null, which tells the
				// page that no file was chosen.
				if (intent != null && resultCode == Activity.RESULT_OK) 
				{
					result = intent.getData();
				}

				_iceCreamSandwichAndOlderUploadMessage.onReceiveValue(result);
				_iceCreamSandwichAndOlderUploadMessage = null;
			}
		}
	}

	//TODO: currently only lollipop logic works
	public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) 
	{
		// An earlier request that is still unanswered is answered with null first, which cancels
		// it before the new callback takes its place.
		if (_lollipopAndNewUploadMessage != null) 
		{
			_lollipopAndNewUploadMessage.onReceiveValue(null);
			_lollipopAndNewUploadMessage = null;
		}

		_lollipopAndNewUploadMessage = filePathCallback;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			Intent intent = fileChooserParams.createIntent();

			CoreWebviewUtils.PrintBundleKeys(intent.getExtras());
			
			try 
			{
				startActivityForResult(intent, REQUEST_SELECT_FILE);
				return true;
			} catch (ActivityNotFoundException e) 
			{
				// When no app can handle the picker intent, the callback is dropped and false is
				// returned, so the web view treats the request as not handled.
				_lollipopAndNewUploadMessage = null;
				return false;
			}
		}

		return false;
	}
}
