package com.soldelin.core.frontend.payment.provider.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.log.PayLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the in-app billing service. Each service call runs on a new thread, so results reach
 * IProviderGoogleCallbacks off the main thread, in no guaranteed order.
 */
public class GoogleServiceConnection implements IProviderGoogle
{
	/**
	 * Passed to startIntentSenderForResult; the activity result handler has to match it to
	 * recognise purchase results.
	 */
	public static final int REQUEST_CODE = 1001;
	private final String TAG = GoogleServiceConnection.class.getSimpleName();
	private IInAppBillingService mService;
	private IProviderGoogleCallbacks mCallbacks;
	/**
	 * Set by ifBillingSupportedCheck and passed to every later service call. It is static, so all
	 * instances share it.
	 */
	private static int API_VERSION;
	private boolean mIABv6Supported;
	private boolean mSubscriptionUpdateSupported;
	private boolean mSubscriptionsSupported;

	public GoogleServiceConnection(IProviderGoogleCallbacks p_Callbacks)
	{
		PayLog.v(TAG, "creating google service connection");
		mCallbacks = p_Callbacks;
	}

	@Override
	public void onServiceConnected(ComponentName p_Name, IBinder p_Service)
	{
		PayLog.v(TAG, "on service is connected");
		// Converts the raw binder before notifying, so the callback can issue requests at once.
		mService = IInAppBillingService.Stub.asInterface(p_Service);
		mCallbacks.onGoogleServiceConnected(p_Service);
	}

	@Override
	public void onServiceDisconnected(ComponentName p_Name)
	{
		PayLog.v(TAG, "on service is disconnected");
		mCallbacks.onGoogleServiceDisconnected();
	}

	@Override
	public void ifBillingSupportedCheck(final String packageName)
	{
		PayLog.v(TAG, "check if billing is supported");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				try
				{
					// check for v6, then v5, then v3
					int response = mService.isBillingSupported(6, packageName, "inapp");
					// Only v6 sets mIABv6Supported, which requestLatestPurchaseForId needs.
					if (response == BillingResponse.OK)
					{
						mIABv6Supported = true;
						mSubscriptionsSupported = true;
						mSubscriptionUpdateSupported = true;
						API_VERSION = 6;
					} else
					{
						response = mService.isBillingSupported(5, packageName, "inapp");
						if (response == BillingResponse.OK)
						{
							mSubscriptionsSupported = true;
							mSubscriptionUpdateSupported = true;
							API_VERSION = 5;
						} else
						{
							response = mService.isBillingSupported(3, packageName, "inapp");
							// Version 3 is used even if this last check fails; the caller learns
							// that from the response passed on.
							API_VERSION = 3;
						}
					}
					PayLog.v(TAG, "is billing supported " + response + " in API version " + API_VERSION);
					// Only the last probed response is reported. For example, if v6 fails and v5
					// returns OK, OK is passed on with API_VERSION 5.
					mCallbacks.ifBillingIsSupportedResponse(response);
				} catch (RemoteException e)
				{
					// No callback is made here; only the log records the failure.
					PayLog.e(TAG, "remote exception while checking if billing is supported; " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * use this method to create service connection, binding the google iap service to the activity
	 *
	 * @param p_Activity the main activity instance
	 */
	@Override
	public void bindServiceToActivity(Activity p_Activity)
	{
		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the intent explicit; implicit service intents are rejected from
		// Android 5.0 on.
		serviceIntent.setPackage("com.android.vending");
		p_Activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * use this to disconnect the google service IAP
	 *
	 * @param p_Activity the main activity instance
	 */
	@Override
	public void unbindServiceFromActivity(Activity p_Activity)
	{
		// mService is set only in onServiceConnected, so no unbind happens before the first
		// connection.
		if (null != mService)
			p_Activity.unbindService(this);
	}

	/**
	 * request pending purchases, giving all iap requests back that are still not ACK'ed by the user
	 *
	 * @param packageName packagename
	 */
	@Override
	public void requestPendingPurchases(final String packageName)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PayLog.v(TAG, "request pending purchase");
				try
				{
					// A null continuation token asks for the first page of owned in-app items.
					Bundle returnedPurchases = mService.getPurchases(API_VERSION, packageName, "inapp", null);
					mCallbacks.onRequestPendingPurchasesReturnedOwnedProducts(returnedPurchases);
				} catch (RemoteException e)
				{
					PayLog.e(TAG, "remote exception on trying to get pending purchases " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * request the in-app purchase history for the package (only with iap api 6)
	 *
	 * @param packageName packagename
	 */
	@Override
	public void requestLatestPurchaseForId(final String packageName)
	{
		// Purchase history exists only in API version 6; otherwise no callback fires.
		if (mIABv6Supported)
		{
			PayLog.v(TAG, "requesting purchase history");
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Null continuation token and extra params: only the first page of history
						// is returned.
						Bundle purchaseHistory = mService.getPurchaseHistory(API_VERSION, packageName, "inapp", null, null);
						mCallbacks.onRequestProductHistoryReturnedProduct(purchaseHistory);
					} catch (RemoteException e)
					{
						PayLog.e(TAG, "remote exception on trying to get purchase history " + e.getMessage());
					}
				}
			}).start();
		} else
		{
			PayLog.v(TAG, "iap api 6 is not supported; skipping get latest purchase step");
		}
	}

	/**
	 * request product details from the google billing service
	 *
	 * @param products    String List of products
	 * @param packageName packagename
	 */
	@Override
	public void requestProducts(final List<String> products, final String packageName)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					PayLog.v(TAG, "starting with product request for products " + products + " and package name " + packageName + " with a total of " + products.size() + " products");
					Bundle querySkus = CreateQueryBundle(products);
					Bundle productsRequested = mService.getSkuDetails(API_VERSION, packageName, "inapp", querySkus);
					mCallbacks.onProductsReceived(productsRequested);
				} catch (RemoteException e)
				{
					PayLog.e(TAG, "remote exception while trying to request products " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * returns a bundle holding the products as an array list
	 *
	 * @param products product list to be converted in arraylist
	 * @return a bundle with the array list of the given products
	 */
	private Bundle CreateQueryBundle(List<String> products)
	{
		// putStringArrayList takes only an ArrayList, so the list is copied. getSkuDetails reads
		// the ids from ITEM_ID_LIST.
		ArrayList<String> skuList = new ArrayList<>(products);
		PayLog.v(TAG, "created array list with products in size of " + skuList.size() + " : " + products);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		return querySkus;
	}

	/**
	 * triggers purchase intent
	 *
	 * @param packageName      package name
	 * @param newPurchase      the product you want to buy
	 * @param purchaseActivity the purchase activity that handles the purchase intent
	 */
	@Override
	public void InitiatePurchase(final String packageName, final PaymentPurchase newPurchase, final Activity purchaseActivity)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					PayLog.v(TAG, "creating buy intent bundle with following informations; package name " + packageName + ", product identifier " + newPurchase.Product.ProductIdentifier + ", developer payload " + newPurchase.Session.GetDeveloperPayload());
					// The session's developer payload goes into the buy intent, so the store
					// returns it with the purchase data.
					Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, packageName, newPurchase.Product.ProductIdentifier, "inapp", newPurchase.Session.GetDeveloperPayload());

					int response = getResponseCodeFromBundle(buyIntentBundle);
					PayLog.v(TAG, "buy intent response code is " + response);
					// Any other code goes to the shared error handler instead of starting the
					// purchase flow.
					if (response == BillingResponse.OK)
					{
						// Checked first because the pending intent has to be started from an
						// activity.
						if (purchaseActivity == null)
						{
							mCallbacks.onGoogleServiceError(ErrorCodes.PaymentUnknownError, "purchase activity null on buy");
							return;
						}

						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						if (pendingIntent == null)
						{
							mCallbacks.onGoogleServiceError(ErrorCodes.PaymentUnknownError, "pending intend for purchase null");
							return;
						}
						startPurchaseIntent(purchaseActivity, pendingIntent);
					} else
					{
						mCallbacks.handleGoogleResponseErrorCodes(response);
					}
				} catch (RemoteException e)
				{
					PayLog.e(TAG, "remote exception while trying to buy products for purchase " + newPurchase.toString() + " with message " + e.getMessage());
					purchaseActivity.finish();
				} catch (IntentSender.SendIntentException e)
				{
					PayLog.e(TAG, "exception while trying to send purchase intent to main activity for purchase " + newPurchase.toString() + " " + e.getMessage());
					purchaseActivity.finish();
				}
			}
		}).start();
	}

	/**
	 * consumes purchase
	 *
	 * @param p_PurchaseToken the purchase of which you want to use with the consume api
	 * @param packageName     the package name
	 */
	@Override
	public void consume(final String packageName, final String p_PurchaseToken)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// OK means the token was consumed and the product can be bought again.
					final int result = mService.consumePurchase(API_VERSION, packageName, p_PurchaseToken);
					PayLog.v(TAG, "consume response " + result);
					mCallbacks.onConsumeFinished(result);
				} catch (RemoteException e)
				{
					PayLog.e(TAG, "remote exception while trying to consume product with product id " + packageName + " with message " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Actually start the purchase intent for the user
	 *
	 * @param p_Activity      the purchase activity for handling the buy intent
	 * @param p_PendingIntent the pending intent itself
	 * @throws IntentSender.SendIntentException
	 */
	private void startPurchaseIntent(Activity p_Activity, PendingIntent p_PendingIntent) throws IntentSender.SendIntentException
	{
		PayLog.v(TAG, "starting intent sender for result");
		// An empty fill-in intent and zero flags send the pending intent unchanged. The result
		// returns to the activity's onActivityResult with REQUEST_CODE.
		p_Activity.startIntentSenderForResult(p_PendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
	}

	/**
	 * returns the response code from a bundle
	 *
	 * @param bundle the bundle containing the response code
	 * @return billing response code
	 */
	@Override
	public int getResponseCodeFromBundle(Bundle bundle)
	{
		// Accepts a missing value, Integer or Long; any other type throws RuntimeException.
		Object responseCode = bundle.get("RESPONSE_CODE");
		if (responseCode == null)
		{
			PayLog.v(TAG, "Bundle with null response code, assuming OK (known issue)");
			// A missing code is treated as OK, as the log message states.
			return BillingResponse.OK;
		} else if (responseCode instanceof Integer)
		{
			return (Integer) responseCode;
		} else if (responseCode instanceof Long)
		{
			// The billing codes in BillingResponse run from -2 to 8, so they fit in an int.
			return ((Long) responseCode).intValue();
		} else
		{
			PayLog.v(TAG, "Unexpected type for bundle response code.");
			PayLog.v(TAG, responseCode.getClass().getName());
			throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
		}
	}


}
