/*
 * Receives activity lifecycle and result callbacks through the two interfaces and carries the
 * webview's file chooser. CoreWebviewWebChromeClient passes a chooser request to
 * onShowFileChooser, which keeps the callback and starts the chooser activity; onActivityResult
 * later hands the chosen files to that kept callback. onCreate registers this object in
 * CoreWebview so the chrome client can find it. The pending callbacks are static, so only one
 * request waits at a time.
 */
package com.soldelin.core.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.soldelin.unity.androidactivityinterfaces.AndroidActivityIntentInterface;
import com.soldelin.unity.androidactivityinterfaces.AndroidActivityStateInterface;

public class CoreWebviewActivity implements AndroidActivityIntentInterface, AndroidActivityStateInterface
{
	public final static int FILECHOOSER_RESULTCODE = 1;
	public final static int REQUEST_SELECT_FILE = 100;
	
	private static ValueCallback<Uri> _iceCreamSandwichAndOlderUploadMessage; //file chooser handling for api 4.4 or older
	private static ValueCallback<Uri[]> _lollipopAndNewUploadMessage; //file chooser handling for api 5.0 or newer
	
	public void onCreate(Bundle savedInstanceState) {

		Log.v(CoreWebviewUtils.TAG, "CoreWebviewActivity::onCreate");
		CoreWebview.Instance().WebviewActivity = this;
	};
	public void onDestroy() {
		
	};
	public void onPause() { 

	};
	public void onResume() {
	       
	};
	public void onNewIntent(Intent intent) {
	};
	
	//This is used for file handling.. 
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// On API 21 and up only REQUEST_SELECT_FILE results are used; parseResult turns the result
		// code and intent into a URI array, or null when the result isn't RESULT_OK.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(requestCode == REQUEST_SELECT_FILE) {
				if (_lollipopAndNewUploadMessage == null)
					return;
				_lollipopAndNewUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				// Clearing the callback after one delivery keeps a later result from answering the
				// same request twice.
				_lollipopAndNewUploadMessage = null;
            }
        } 
        else {    	
	        if (requestCode == FILECHOOSER_RESULTCODE)
	        {
	            if (null == _iceCreamSandwichAndOlderUploadMessage)
	                return;
	            // A missing intent or any result other than RESULT_OK gives null, which still
	            // answers the waiting callback.
	            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
	            _iceCreamSandwichAndOlderUploadMessage.onReceiveValue(result);
	            _iceCreamSandwichAndOlderUploadMessage = null;
	        }
        }
	};
	
	public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
	{
		//first to be quite sure we dont end up with a misbehaviour.
		if (_lollipopAndNewUploadMessage != null) {
			// An older request still waiting is answered with null before the new callback
			// replaces it, so none is left unanswered.
			_lollipopAndNewUploadMessage.onReceiveValue(null);
			_lollipopAndNewUploadMessage = null;
        }
		
		_lollipopAndNewUploadMessage = filePathCallback;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	Intent intent = fileChooserParams.createIntent();
			CoreWebviewUtils.PrintBundleKeys(intent.getExtras());

			try {
        	    CoreWebview.Instance().CurrentActivity.startActivityForResult(intent, REQUEST_SELECT_FILE);
        	    return true;
        	} catch (ActivityNotFoundException e) {
                // With no activity able to handle the intent, the callback is dropped and false
                // tells the webview it won't be invoked.
                _lollipopAndNewUploadMessage = null;
            }
        }
		return false;
	}	
	
}
