/*
 * Runs in-app purchases through a Google Play billing service connection and reports every outcome
 * to the shared IPaymentProviderCallbacks. connect binds a GoogleServiceConnection, and the
 * provider counts as connected only after the billing-support check in
 * ifBillingIsSupportedResponse answers OK. A purchase runs in steps: purchase stores the purchase
 * and opens ActivityResultReceiver, onPaymentActivityReady starts the native dialog on the
 * activity it is given, onPurchaseResult parses the returned receipt, and consume then
 * onConsumeFinished complete it. mCurrentPurchase is the state these steps share. Each non-OK
 * billing code goes through handleGoogleResponseErrorCodes.
 */
package com.soldelin.core.frontend.payment.provider.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.soldelin.core.frontend.payment.activities.ActivityResultReceiver;
import com.soldelin.core.frontend.payment.activities.PaymentActivityProxy;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentProductList;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.ProviderReceipt;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.log.PayLog;
import com.soldelin.core.frontend.payment.provider.IPaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.ProviderBase;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderGoogle extends ProviderBase implements IProviderGoogleCallbacks {
    private final String TAG = ProviderGoogle.class.getSimpleName();

    /**
     * Divisor that turns price_amount_micros into PriceInCents. It is a String because it only
     * feeds the BigInteger constructor.
     */
    private final static String MICRO_DIVIDER = "10000";

    /**
     * Created anew by connect and set to null by disconnect; most entry points report an error
     * instead of calling through it while it is null.
     */
    private GoogleServiceConnection mGoogleService;
    /**
     * The purchase the current step works on. purchase and consume set it, the cancel paths clear
     * it, and a successful result replaces it with the parsed purchase.
     */
    private PaymentPurchase mCurrentPurchase;
    private boolean mIsConnected;
    private Activity mPurchaseActivity;
    /**
     * Set just before the native dialog starts and cleared on any activity result. This lets
     * onPaymentActivityDestroyed tell a dialog that closed without a result from one that already
     * answered.
     */
    private boolean mIsInNativeDialog;

    /**
     * Key of the billing response code, read both from result bundles and from the extras of the
     * purchase result intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Only stores the activity and callbacks; nothing is bound until connect is called.
     */
    public ProviderGoogle(Activity mainActivity, IPaymentProviderCallbacks callbacks) {
        super(mainActivity, callbacks);
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public JSONObject getSendReceiptPayload(PaymentPurchase purchase) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("data", purchase.ProviderReceipt.PlainData);
            payload.put("signature", purchase.ProviderReceipt.Signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    @Override
    public void connect() {
        PayLog.v(TAG, "connecting to google provider for android");
        mGoogleService = new GoogleServiceConnection(this);
        mGoogleService.bindServiceToActivity(mMainActivity);
    }

    @Override
    public void onGoogleServiceConnected(IBinder service) {
        PayLog.v(TAG, "on service connected; service null " + (mGoogleService == null) + " activity null " + (mMainActivity == null));
        mGoogleService.ifBillingSupportedCheck(mMainActivity.getPackageName());
    }

    @Override
    public void disconnect() {
        PayLog.v(TAG, "disconnect from provider");
        mGoogleService.unbindServiceFromActivity(mMainActivity);
        mGoogleService = null;
        mIsConnected = false;
        mCallbacks.onDisconnected();
    }

    @Override
    public void onGoogleServiceDisconnected() {
        PayLog.v(TAG, "on service disconnected");
        mIsConnected = false;
        mCallbacks.onDisconnected();
    }

    @Override
    public void ifBillingIsSupportedResponse(int responseCode) {
        // mIsConnected becomes true only on this path, and false again on a disconnect.
        if (responseCode == BillingResponse.OK) {
            PayLog.v(TAG, "check if billing is supported response with code " + responseCode);
            mIsConnected = true;
            mCallbacks.onConnected();
            return;
        }
        PayLog.v(TAG, "no successful response for is billing supported request, handling response code now");

        // A non-OK code leaves mIsConnected as it was, and onConnected is not called.
        handleGoogleResponseErrorCodes(responseCode);
    }

    @Override
    public void requestProducts(List<String> requestedProducts) {
        if (mMainActivity == null) {
            PayLog.e(TAG, "main activity is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to main activity null", new PaymentPurchase());
            return;
        }

        if (mGoogleService == null) {
            PayLog.e(TAG, "google service is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to google service null", new PaymentPurchase());
            return;
        }

        PayLog.v(TAG, "requesting products for package name " + mMainActivity.getPackageName() + " " + requestedProducts.toString());
        mGoogleService.requestProducts(requestedProducts, mMainActivity.getPackageName());
    }

    /**
     * Each string must be one JSON object holding productId, title, price_amount_micros,
     * description, price and price_currency_code. The first JSONException ends the loop, and the
     * products already added are kept. For example, a malformed third entry yields a list of the
     * first two.
     */
    private PaymentProductList createProductListFromJson(ArrayList<String> products) {
        PayLog.v(TAG, "creating products list from json");
        PaymentProductList newProductList = new PaymentProductList();
        try {
            for (String product : products) {
                JSONObject productObj = new JSONObject(product);

                PaymentProduct paymentProduct = new PaymentProduct(productObj.getString("productId"));
                paymentProduct.LocalizedTitle =  productObj.getString("title");
                // For example, 1990000 micros divided by 10000 gives 199 cents. BigInteger.divide
                // truncates, so 1995000 also gives 199. intValue keeps only the low 32 bits.
                paymentProduct.PriceInCents =  new BigInteger(productObj.getString("price_amount_micros")).divide(new BigInteger(MICRO_DIVIDER)).intValue();
                paymentProduct.Description =  productObj.getString("description");
                paymentProduct.LocalizedPrice =  productObj.getString("price");
                paymentProduct.CurrencyCode =  productObj.getString("price_currency_code");

                newProductList.ProductList.add(paymentProduct);
            }

        } catch (JSONException e) {
            PayLog.e(TAG, "error parsing json of products list; " + e.getMessage());
        }

        return newProductList;
    }

    @Override
    public void onProductsReceived(Bundle skuDetails) {
        int response = mGoogleService.getResponseCodeFromBundle(skuDetails);

        PayLog.v(TAG, "products received; sku details list response code is " + response);

        String detailsList = "DETAILS_LIST";
        // When DETAILS_LIST is absent, an error code is reported as such; a bundle with neither an
        // error nor a list is only logged.
        if (!skuDetails.containsKey(detailsList)) {
            if (response != BillingResponse.OK) {
                PayLog.v(TAG, "getSkuDetails() failed");
                handleGoogleResponseErrorCodes(response);
                return;
            }

            PayLog.v(TAG, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
            return;
        }
        PayLog.v(TAG, "sku details list contains DETAILS_LIST");
        ArrayList<String> products = skuDetails.getStringArrayList(detailsList);
        // An empty DETAILS_LIST still reaches onProductsRequestedSuccessfully, with an empty list.
        PaymentProductList productList = createProductListFromJson(products);

        PayLog.v(TAG, "created products list from json with " + productList.ProductList.size() + " products");

        mCallbacks.onProductsRequestedSuccessfully(productList);
    }

    @Override
    public void onRequestPendingPurchasesReturnedOwnedProducts(Bundle requestedPurchases) {
        List<PaymentPurchase> pendingPurchases = new ArrayList<PaymentPurchase>();

        int responseCode = getResponseCodeFromBundle(requestedPurchases);
        if (responseCode == BillingResponse.OK) {
            ArrayList<String> purchaseDataList = requestedPurchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = requestedPurchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            PayLog.v(TAG, "found " + purchaseDataList.size() + " pending payments");

            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String purchaseDataSignature = signatureList.get(i);

                // The conversion goes through updatePurchaseWithProviderInfo, which returns null
                // on unreadable purchase data; such an entry is left out.
                PaymentPurchase pendingPurchase = convertPendingPurchaseDataToPurchase(purchaseData, purchaseDataSignature);
                if (pendingPurchase == null) {
                    continue;
                }

                PayLog.v(TAG, "finished converting pending purchase; adding to pending purchases list " + pendingPurchase.toString());
                pendingPurchases.add(pendingPurchase);
            }

            mCallbacks.onPendingPurchasesRequestedSuccessfully(pendingPurchases);
        } else {
            handleGoogleResponseErrorCodes(responseCode);

            PaymentError error = new PaymentError(ErrorCodes.PaymentUnknownError, "pending purchase requesting failed with google response code of " + responseCode);
            mCallbacks.onPendingPurchasesRequestFailed(error);
        }
    }

    @Override
    public void onRequestProductHistoryReturnedProduct(Bundle requestedProductResult) {
        int responseCode = getResponseCodeFromBundle(requestedProductResult);

        if (responseCode == BillingResponse.OK) {
            try {
                ArrayList<String> purchaseHistory = requestedProductResult.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                PayLog.v(TAG, "found " + purchaseHistory.size() + " purchases with history");

                for (int i = 0; i < purchaseHistory.size(); i++) {
                    String purchaseHistoryData = purchaseHistory.get(i);
                    JSONObject history = new JSONObject(purchaseHistoryData);

                    PayLog.v(TAG, "received purchase from history " + history.toString());

                    if (history.getString("productId").equals(mCurrentPurchase.Product.ProductIdentifier)) {
                        PayLog.v(TAG, "found purchase matching current purchase");
                        if (history.getString("purchaseToken").equals(mCurrentPurchase.ProviderReceipt.Token)) {
                            PayLog.v(TAG, "token between current purchase and found purchase matching; consuming");
                            consume(mCurrentPurchase);
                        } else {
                            PayLog.v(TAG, "setting token for current purchase");
                            // If several history entries match, each one overwrites the token
                            // before its own consume call.
                            mCurrentPurchase.ProviderReceipt.Token = history.getString("purchaseToken");
                            consume(mCurrentPurchase);
                        }
                    }
                }
            } catch (JSONException e) {
                PayLog.e(TAG, "error parsing bundle json");
            }
        } else {
            handleGoogleResponseErrorCodes(responseCode);
        }
    }

    private PaymentPurchase convertPendingPurchaseDataToPurchase(String purchaseData, String signature) {
        PayLog.v(TAG, "purchase data " + purchaseData + " signature " + signature);

        // Passing false makes the helper build a new PaymentPurchase instead of filling
        // mCurrentPurchase.
        return updatePurchaseWithProviderInfo(purchaseData, signature, false);
    }

    @Override
    public void purchase(PaymentPurchase purchase) {
        PayLog.v(TAG, "starting native purchase for product with id " + purchase.Product.ProductIdentifier);
        mCurrentPurchase = purchase;

        if (mMainActivity == null) {
            PayLog.e(TAG, "main activity is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to main activity null", new PaymentPurchase());
            return;
        }

        // This flag is reset in onPurchaseResult for the billing request code, or in
        // onPaymentActivityDestroyed while the native dialog is open.
        PaymentActivityProxy.getInstance().SetPurchaseInProgress(true);

        Intent transparentDialog = new Intent(mMainActivity, ActivityResultReceiver.class);
        mMainActivity.startActivity(transparentDialog);
    }

    @Override
    public void onPaymentActivityReady(Activity paymentActivity) {
        mPurchaseActivity = paymentActivity;
        PayLog.v(TAG, "on payment activity ready, starting purchase");

        if (mMainActivity == null) {
            PayLog.e(TAG, "main activity is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to main activity null", new PaymentPurchase());
            return;
        }

        if (mGoogleService == null) {
            PayLog.e(TAG, "google service is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to google service null", new PaymentPurchase());
            return;
        }

        if (mCurrentPurchase == null || mCurrentPurchase.Product == null) {
            PayLog.e(TAG, "cannot purchase without purchase informations. Did the purchase already happen?");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to start purchase as purchase informations got lost", new PaymentPurchase());
            return;
        }

        if (mCurrentPurchase.Session == null || mCurrentPurchase.Session.Token == null || mCurrentPurchase.Session.Token.isEmpty()) {
            PayLog.e(TAG, "cannot purchase without session informations. Did the purchase already happen?");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to start purchase as session informations got lost", new PaymentPurchase());
            return;
        }

        PayLog.v(TAG, "going into native dialog");

        // Set before InitiatePurchase so that if the payment activity is destroyed while the
        // dialog is up, this counts as a user cancel.
        mIsInNativeDialog = true;
        mGoogleService.InitiatePurchase(mMainActivity.getPackageName(), mCurrentPurchase, mPurchaseActivity);
    }

    @Override
    public void onPaymentActivityDestroyed() {
        PayLog.v(TAG, "payment activity destroyed");

        if (mIsInNativeDialog && mCurrentPurchase != null) {
            PaymentActivityProxy.getInstance().SetPurchaseInProgress(false);
            PayLog.v(TAG, "cancelling purchase through activity being destroyed");
            mIsInNativeDialog = false;
            mCallbacks.onPurchaseCancelledByUser(mCurrentPurchase);
            mCurrentPurchase = null;
        }
    }

    @Override
    public void onPurchaseResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every request code, but the in-progress flag below is only reset for this
        // provider's request code.
        mIsInNativeDialog = false;
        PayLog.v(TAG, "back from native dialog");
        PayLog.v(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Results for any request code but the billing flow's are ignored.
        if (requestCode != GoogleServiceConnection.REQUEST_CODE) {
            return;
        }

        PaymentActivityProxy.getInstance().SetPurchaseInProgress(false);

        // A null intent gives ERROR. An intent without RESPONSE_CODE in its extras counts as OK.
        int responseCode = getResponseCodeFromIntent(data);
        if (responseCode == BillingResponse.OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String purchaseDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            PayLog.v(TAG, "purchase activity responded with the right request code of 1001 in app billing response code is " + responseCode);

            processSuccessfulPurchase(purchaseData, purchaseDataSignature);
        } else {
            handleGoogleResponseErrorCodes(responseCode);
        }
    }

    /**
     * mCurrentPurchase is overwritten with the parsed result, null included, and that same value
     * goes to onProductPurchasedSuccessfully.
     */
    private void processSuccessfulPurchase(String purchaseData, String purchaseDataSignature) {
        PayLog.v(TAG, "purchase successful with purchase data " + purchaseData);
        mCurrentPurchase = updatePurchaseWithProviderInfo(purchaseData, purchaseDataSignature, true);
        mCallbacks.onProductPurchasedSuccessfully(mCurrentPurchase);
    }

    /**
     * Reached through USER_CANCELED. With no current purchase, the cancel is reported as an
     * unknown error instead.
     */
    private void processCancelledPurchase() {
        if (mCurrentPurchase != null) {
            PayLog.v(TAG, "user cancelled purchase!");
            mCallbacks.onPurchaseCancelledByUser(mCurrentPurchase);
            mCurrentPurchase = null;
        } else {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "unable to cancel purchase; no purchase present", new PaymentPurchase());
        }
    }

    /**
     * For the result of the current purchase, this returns and mutates mCurrentPurchase itself
     * rather than a new object; every pending purchase gets a new object of its own. Returns null
     * if the data is not valid JSON or lacks orderId, purchaseToken or purchaseState.
     */
    private PaymentPurchase updatePurchaseWithProviderInfo(String purchaseData, String purchaseDataSignature, boolean isCurrentPurchase) {
        // Fields set here on mCurrentPurchase before a later JSON failure, such as a new Product,
        // stay set even though null is returned.
        PaymentPurchase newPurchase = new PaymentPurchase();
        if (isCurrentPurchase && mCurrentPurchase != null) {
            newPurchase = mCurrentPurchase;
        }

        PayLog.v(TAG, "update purchase with provider informations " + purchaseData + " purchase " + newPurchase.toString());

        try {
            JSONObject jsonPurchase = new JSONObject(purchaseData);
            // An existing Product is kept; only a missing Product or identifier is filled from
            // productId.
            if (newPurchase.Product == null || newPurchase.Product.ProductIdentifier == null) {
                newPurchase.Product = new PaymentProduct();
                newPurchase.Product.ProductIdentifier = jsonPurchase.getString("productId");
            }

            // A new receipt is built each time, so a previous receipt on the current purchase is
            // replaced. orderId, purchaseToken and purchaseState are mandatory.
            ProviderReceipt receipt = new ProviderReceipt();
            receipt.PlainData = purchaseData;
            receipt.TransactionId = jsonPurchase.getString("orderId");
            receipt.Token = jsonPurchase.getString("purchaseToken");
            receipt.PurchaseState = jsonPurchase.getInt("purchaseState");
            receipt.Signature = purchaseDataSignature;

            // The developer payload must itself be JSON with an int sessionId and a string token.
            // For example, {"sessionId":7,"token":"abc"} gives a session 7 with token "abc".
            // Anything else makes the whole call return null. Without a payload, an existing
            // Session is left alone.
            if (!jsonPurchase.isNull("developerPayload")) {
                receipt.DeveloperPayload = jsonPurchase.getString("developerPayload");
                JSONObject jsonSession = new JSONObject(receipt.DeveloperPayload);

                newPurchase.Session = new PaymentSession();
                newPurchase.Session.SessionId = jsonSession.getInt("sessionId");
                newPurchase.Session.Token = jsonSession.getString("token");
            }

            newPurchase.ProviderReceipt = receipt;

            PayLog.v(TAG, "updated purchase with provider informations "+ newPurchase.toString());
        } catch (JSONException e) {
            PayLog.e(TAG, "error during parsing of purchase json " + e.getMessage());
            return null;
        }

        return newPurchase;
    }

    @Override
    public void consume(PaymentPurchase purchase) {
        if (mMainActivity == null) {
            PayLog.e(TAG, "main activity is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to main activity null", new PaymentPurchase());
            return;
        }

        PayLog.v(TAG, "consume for activity " + mMainActivity.getPackageName() + " and purchase " + purchase);

        if (mGoogleService == null) {
            PayLog.e(TAG, "google service is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to google service null", new PaymentPurchase());
            return;
        }

        mCurrentPurchase = purchase;
        mGoogleService.consume(mMainActivity.getPackageName(), purchase.ProviderReceipt.Token);
    }

    @Override
    public void requestPendingPurchases(boolean forceRefresh) {
        if (mMainActivity == null) {
            PayLog.e(TAG, "main activity is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to main activity null", new PaymentPurchase());
            return;
        }

        if (mGoogleService == null) {
            PayLog.e(TAG, "google service is null");
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "not able to create payment fragment due to google service null", new PaymentPurchase());
            return;
        }

        mGoogleService.requestPendingPurchases(mMainActivity.getPackageName());
    }

    @Override
    public String getProviderName() {
        return "google-play";
    }

    @Override
    public void setEnvironment(PaymentEnvironment environment) {
    }

    @Override
    public void onConsumeFinished(int result) {
        PayLog.v(TAG, "consume finished with result " + result);
        if (result == BillingResponse.OK) {
            mCallbacks.onPurchaseCompleted(mCurrentPurchase);
        } else {
            handleGoogleResponseErrorCodes(result);
        }
    }

    @Override
    public void onGoogleServiceError(ErrorCodes errorCode, String errorDetail) {
        PayLog.v(TAG, "google service error");
        mCallbacks.onPaymentProviderError(errorCode, errorDetail, new PaymentPurchase());
    }

    // Maps in-app billing response codes (1..8) to payment errors
    @Override
    public void handleGoogleResponseErrorCodes(int result) {
        if (result == BillingResponse.USER_CANCELED) {
            // processCancelledPurchase clears mCurrentPurchase, so
            // later handlers see no current purchase.
            processCancelledPurchase();
        } else if (result == BillingResponse.SERVICE_UNAVAILABLE) {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentStoreNotReachableError, "network connection is down", new PaymentPurchase());
        } else if (result == BillingResponse.BILLING_UNAVAILABLE) {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentProviderApiError, "billing API version is not supported for the type requested", new PaymentPurchase());
        } else if (result == BillingResponse.ITEM_UNAVAILABLE) {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentProviderItemUnavailable, "requested product is not available for purchase", new PaymentPurchase());
        } else if (result == BillingResponse.DEVELOPER_ERROR) {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentProviderDeveloperError, "invalid arguments provided to the API. This error can also " +
                    "indicate that the application was not correctly signed or properly set up for " +
                    "In-app Billing in Google Play, or does not have the necessary permissions in " +
                    "its manifest", new PaymentPurchase());
        } else if (result == BillingResponse.ERROR) {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentProviderGeneralError, "fatal error during the API action", new PaymentPurchase());
        } else if (result == BillingResponse.ITEM_ALREADY_OWNED) {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentProviderItemAlreadyOwned, "failure to purchase since item is already owned", new PaymentPurchase());
            // After the error is reported, the latest purchase is requested. This call needs both
            // mGoogleService and mMainActivity to be non-null.
            mGoogleService.requestLatestPurchaseForId(mMainActivity.getPackageName());
        } else if (result == BillingResponse.ITEM_NOT_OWNED) {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentProviderItemNotOwned, "failure to consume since item is not owned", new PaymentPurchase());
        } else {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "google provider returned an unknown response code: " + result, new PaymentPurchase());
        }
    }

    /**
     * Has three outcomes: a null bundle or a non-Integer code reports an error and returns ERROR,
     * a missing code returns OK, and an Integer is returned as it is. For example, a code stored
     * as a Long is not an Integer and so gives ERROR.
     */
    private int getResponseCodeFromBundle(Bundle reqBundle) {
        if (reqBundle == null) {
            mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "bundle null while trying to read response code", new PaymentPurchase());

            return BillingResponse.ERROR;
        }

        // A non-Integer code and a null bundle are each reported through onPaymentProviderError
        // here. A caller that then passes the returned ERROR to handleGoogleResponseErrorCodes
        // reports a second error for the same response.
        Object responseCodeObj = reqBundle.get(RESPONSE_CODE);

        // A bundle without RESPONSE_CODE is treated as success.
        if (responseCodeObj == null) {
            PayLog.v(TAG, "response code null while trying to read it from bundle; assuming OK");
            return BillingResponse.OK;
        }

        if (responseCodeObj instanceof Integer) {
            return ((Integer) responseCodeObj).intValue();
        }

        mCallbacks.onPaymentProviderError(ErrorCodes.PaymentUnknownError, "error code not of type integer", new PaymentPurchase());
        return BillingResponse.ERROR;
    }

    private int getResponseCodeFromIntent(Intent i) {
        // A null result intent is treated as the general error.
        if (i == null) {
            return BillingResponse.ERROR;
        }

        // An intent with null extras takes the null-bundle path, which reports an error and
        // returns ERROR.
        return getResponseCodeFromBundle(i.getExtras());
    }

}
