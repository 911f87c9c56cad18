/*
 * Runs an in-app purchase flow between a game client, a platform payment provider and a remote
 * payment session API, tracking the one purchase in flight in a CurrentPurchase state holder. The
 * client calls connect, requestProducts, purchase and completePurchase in that order. Each call
 * checks the connection flag and the current state, then forwards to the provider or the session
 * API. Their asynchronous replies arrive in the on... callbacks here and move the state through
 * PURCHASING, PURCHASED, WAITING_FOR_GAME_BACKEND and FINISHED, back to NO_PURCHASE_PRESENT on
 * completion. Pending purchases are drained through two queues one item per callback round, and
 * failures are reported to the client and reset the state.
 */
package com.soldelin.core.frontend.payment;

import android.app.Activity;

import com.soldelin.core.frontend.payment.activities.PaymentActivityProxy;
import com.soldelin.core.frontend.payment.callbacks.IPaymentCallbacks;
import com.soldelin.core.frontend.payment.data.CurrentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentProductList;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentPurchaseError;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.enums.PaymentPurchaseState;
import com.soldelin.core.frontend.payment.enums.PendingPurchaseState;
import com.soldelin.core.frontend.payment.log.PayLog;
import com.soldelin.core.frontend.payment.provider.IPaymentProvider;
import com.soldelin.core.frontend.payment.provider.IPaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.provider.ProviderFactory;
import com.soldelin.core.frontend.payment.sessionapi.IPaymentSessionApiCallbacks;
import com.soldelin.core.frontend.payment.sessionapi.PaymentSessionApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The service is both the client-facing API and the callback target of the provider and the
 * session API, so each asynchronous reply re-enters this object.
 */
public class PaymentService implements IPaymentService, IPaymentProviderCallbacks, IPaymentSessionApiCallbacks {

    private final IPaymentCallbacks mCallbacks;
    private final IPaymentProvider mProvider;
    private final PaymentSessionApi mPaymentSessionApi;
    /**
     * Holds the state and transaction id of the single purchase being tracked; nearly every entry
     * point checks this state before acting.
     */
    private final CurrentPurchase mCurrentPurchaseInformations;

    private PaymentConfig mConfiguration;
    private PaymentProductList mProducts;
    /**
     * Recorded by requestProducts so the asynchronous product reply can be checked for
     * completeness.
     */
    private int mNrOfRequestedProducts;
    /**
     * Stays null until the client calls createPaymentSessionTrackingId; purchase passes whatever
     * value is current to the session API.
     */
    private String mPaymentSessionTrackingId;
    /**
     * Pendings whose session state is known, filled by onSessionForPurchaseReceived and drained
     * from the head by continuePendingPurchases; created lazily on first use.
     */
    private List<PaymentPurchase> mGamePendingPurchases; // used during processing
    /**
     * Pendings as reported by the provider, taken from the head one at a time by
     * processPendingPurchasesWithoutState until empty.
     */
    private List<PaymentPurchase> mProviderPendingPurchases; // used during processing

    /**
     * Remembered from requestPendingPurchases and read later, after the asynchronous lookups, to
     * decide whether pendings are resolved automatically or handed to the client.
     */
    private boolean mAutoResolvePendingPurchases;

    /**
     * Changed only by the onConnected and onDisconnected callbacks, so it reflects what the
     * provider confirmed rather than what was requested.
     */
    private boolean mIsConnected;

    private final String TAG = PaymentService.class.getSimpleName();

    /**
     * The provider is created with this service as its callback target and must exist before it is
     * registered with the activity proxy singleton; nothing connects until connect is called.
     */
    public PaymentService(Activity context, IPaymentCallbacks callbacks) {
        PayLog.v(TAG, "creating instance of payment service; getting instance for provider");

        mCurrentPurchaseInformations = new CurrentPurchase();
        this.mCallbacks = callbacks;
        this.mProvider = getProvider(context, this);

        PaymentActivityProxy.getInstance().SetPaymentProvider(this.mProvider);

        this.mPaymentSessionApi = new PaymentSessionApi(this);
    }

    /**
     * Whole seconds since the epoch as text; for example 5999 ms gives "5".
     */
    private static String getUnixTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * Provider selection is left entirely to ProviderFactory.
     */
    private IPaymentProvider getProvider(Activity context, IPaymentProviderCallbacks callbacks) {
        return new ProviderFactory().GetPaymentProviderInstance(context, callbacks);
    }

    @Override
    public void connect(PaymentConfig config) {
        PayLog.v(TAG, "connecting to provider");
        // The configuration is stored before validation, so a rejected configuration still
        // replaces the previous one; validateConfiguration has already reported the failure to the
        // client.
        mConfiguration = config;

        if (!validateConfiguration()) {
            PayLog.e(TAG, "configuration validation failed");
            return; // no further actions allowed if no valid configuration is given
        }

        // Here the environment goes only to the session API; setConfiguration also passes it to
        // the provider.
        mPaymentSessionApi.setEnvironment(mConfiguration.Environment);

        // The flag becomes true only once onConnected arrives, so a second connect before then
        // calls the provider again.
        if (this.mIsConnected) {
            PayLog.v(TAG, "try to connect but alreadu connected");
        } else {
            this.mProvider.connect();
        }
    }

    @Override
    public void disconnect() {
        PayLog.v(TAG, "disconnecting from provider");

        // The flag is cleared later by onDisconnected, not here.
        if (!isConnected()) {
            PayLog.e(TAG, "not connected");
        } else {
            mProvider.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }


    @Override
    public void setConfiguration(PaymentConfig configuration) {
        PayLog.v(TAG, "set configuration");
        mConfiguration = configuration;

        if (!validateConfiguration()) {
            return; // no further actions allowed if no valid configuration is given
        }

        mPaymentSessionApi.setEnvironment(mConfiguration.Environment);
        mProvider.setEnvironment(mConfiguration.Environment);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported; for example PlayerId -1
     * with an empty Market reports only "player id invalid". A PlayerId of 0 passes.
     */
    private boolean validateConfiguration() {
        if (mConfiguration.PlayerId < 0) {
            PaymentError error = new PaymentError(ErrorCodes.PaymentInvalidConfigurationError, "player id invalid");
            mCallbacks.onSetConfigurationFailed(error);
            return false;
        }
        if (mConfiguration.Market == null || mConfiguration.Market.isEmpty()) {
            PaymentError error = new PaymentError(ErrorCodes.PaymentInvalidConfigurationError, "market empty or null");
            mCallbacks.onSetConfigurationFailed(error);
            return false;
        }
        if (mConfiguration.GameName == null || mConfiguration.GameName.isEmpty()) {
            PaymentError error = new PaymentError(ErrorCodes.PaymentInvalidConfigurationError, "game name empty or null");
            mCallbacks.onSetConfigurationFailed(error);
            return false;
        }
        if (mConfiguration.WorldId == null || mConfiguration.WorldId.isEmpty()) {
            PaymentError error = new PaymentError(ErrorCodes.PaymentInvalidConfigurationError, "world empty or null");
            mCallbacks.onSetConfigurationFailed(error);
            return false;
        }
        if (mConfiguration.UserAgent == null || mConfiguration.UserAgent.isEmpty()) {
            PaymentError error = new PaymentError(ErrorCodes.PaymentInvalidConfigurationError, "user agent empty or null");
            mCallbacks.onSetConfigurationFailed(error);
            return false;
        }
        if (mConfiguration.Environment == PaymentEnvironment.NONE) {
            PaymentError error = new PaymentError(ErrorCodes.PaymentInvalidConfigurationError, "The Environment is None (was not set)");
            mCallbacks.onSetConfigurationFailed(error);
            return false;
        }
        return true;
    }

    //!! ----- REQUEST PRODUCTS

    @Override
    public void requestProducts(List<String> productsIds) {
        PayLog.v(TAG, "requesting products with list of strings " + productsIds + " and size of " + productsIds.size());
        // precondition check
        if (!this.mIsConnected) {
            PayLog.e(TAG, "not connected");
            return;
        }
        // Products cannot be refreshed while a purchase or a pending resolution is in progress,
        // because a successful reply replaces mProducts.
        if (mCurrentPurchaseInformations.getState() != PaymentPurchaseState.NO_PURCHASE_PRESENT) {
            PayLog.e(TAG, "a purchase is being processed. no products should be requested in this state");
            return;
        }
        if (productsIds.size() == 0) {
            PayLog.e(TAG, "no products to be requested submitted");
            return;
        }

        // For example, requesting 3 ids and receiving 2 products makes
        // onProductsRequestedSuccessfully report onProductRequestFailed and keep the old list.
        mNrOfRequestedProducts = productsIds.size();
        this.mProvider.requestProducts(productsIds);
    }

    //!! ----- PURCHASE

    @Override
    public void purchase(PaymentPurchase purchase) {
        PayLog.v(TAG, "starting purchase");
        // precondition check
        if (!this.mIsConnected) {
            PayLog.v(TAG, "not connected");
            return;
        }
        // The identifier must appear in the last successfully received product list.
        if (!hasProductForPurchaseBeenRequested(purchase)) {
            PayLog.v(TAG, "product for purchase has not been requested yet");
            return;
        }
        // Unlike the two checks above, which only log, this refusal is reported to the client as
        // onPurchaseFailed.
        if (mCurrentPurchaseInformations.getState() != PaymentPurchaseState.NO_PURCHASE_PRESENT) {
            PayLog.v(TAG, "a purchase is being processed. It is not possible to start a second one; state is: " + mCurrentPurchaseInformations.getState());
            PaymentError error = new PaymentError(ErrorCodes.PaymentHasPurchasePendingError, "purchase in wrong state present already while trying to purchase a second time; state of second is " + mCurrentPurchaseInformations.getState());
            mCallbacks.onPurchaseFailed(new PaymentPurchaseError(error, purchase));
            return;
        }

        // update the state of the purchase system; trigger purchase
        mCurrentPurchaseInformations.setState(PaymentPurchaseState.PURCHASING);

        // add product to purchase and do other checks before starting to purchase
        purchase = updateProductOnPurchase(purchase);
        // The product was replaced by the matching instance from mProducts, so a missing match
        // leaves it null.
        if (purchase.Product == null) {
            PayLog.v(TAG, "product submitted with purchase not found");
            PaymentError error = new PaymentError(ErrorCodes.PaymentUnknownError, "wrong product submitted with purchase");
            mCallbacks.onPurchaseFailed(new PaymentPurchaseError(error, purchase));
            return;
        }

        // create a payment session
        mPaymentSessionApi.createSession(mConfiguration, purchase, mPaymentSessionTrackingId, mProvider.getProviderName());
    }

    /**
     * Mutates the given purchase in place and returns the same object.
     */
    private PaymentPurchase updateProductOnPurchase(PaymentPurchase purchase) {
        purchase.Product = getProductById(purchase.Product.ProductIdentifier);
        return purchase;
    }

    /**
     * Linear search returning the first product with an equal identifier, or null when none
     * matches.
     */
    private PaymentProduct getProductById(String productIdentifier) {
        for (int i = 0; i < mProducts.ProductList.size(); i++) {
            if (mProducts.ProductList.get(i).ProductIdentifier.equals(productIdentifier)) {
                return mProducts.ProductList.get(i);
            }
        }
        return null;
    }

    @Override
    public void completePurchase(PaymentPurchase purchase) {
        PayLog.v(TAG, "completing purchase");
        // precondition check
        if (!this.mIsConnected) {
            PayLog.e(TAG, "not connected");
            return;
        }
        // The transaction id was recorded in onProviderReceiptSent, so only the purchase submitted
        // to the wallet can be completed.
        if (!isCurrentPurchasesTransactionIdTheSameAsRequested(purchase)) {
            PayLog.e(TAG, "wrong transaction id: " + mCurrentPurchaseInformations.getTransactionId() + " / " + purchase.ProviderReceipt.TransactionId);
            return;
        }
        if (mCurrentPurchaseInformations.getState() != PaymentPurchaseState.WAITING_FOR_GAME_BACKEND) {
            PayLog.e(TAG, "current purchase in wrong state for completion; " + mCurrentPurchaseInformations.getState());
            return;
        }

        // FINISHED is set before consuming; onPurchaseCompleted later resets the state to
        // NO_PURCHASE_PRESENT.
        mCurrentPurchaseInformations.setState(PaymentPurchaseState.FINISHED);

        this.mProvider.consume(purchase);
    }

    //!! ----- PENDING PURCHASES

    @Override
    public void requestPendingPurchases(boolean autoResolvePendingPurchases) {
        PayLog.v(TAG, "requesting pending purchases");
        // The flag is stored before the precondition checks, so it is kept even when the request
        // is refused.
        mAutoResolvePendingPurchases = autoResolvePendingPurchases;

        // precondition check
        if (!this.mIsConnected) {
            PayLog.e(TAG, "not connected");
            return;
        }

        if (mCurrentPurchaseInformations.getState() != PaymentPurchaseState.NO_PURCHASE_PRESENT) {
            PayLog.e(TAG, "a purchase is being processed. no pending purchases should be resolved in that state");
            return;
        }

        // The answer arrives in onPendingPurchasesRequestedSuccessfully or
        // onPendingPurchasesRequestFailed.
        this.mProvider.requestPendingPurchases(autoResolvePendingPurchases);
    }

    @Override
    public void continuePendingPurchases() {
        PayLog.v(TAG, "continue pending purchase");

        if (!this.mIsConnected) {
            PayLog.e(TAG, "not connected");
            return;
        }

        // process next purchase in list
        if (mGamePendingPurchases == null || mGamePendingPurchases.size() <= 0) {
            // no game pending purchases after update; inform client
            PayLog.v(TAG, "no pending purchases present");
            // An empty or missing queue is reported as success with a null list.
            mCallbacks.onReceivedPendingPurchasesSuccess(null);
        } else {
            // process purchases as long as there are any
            PayLog.v(TAG, "processing pending purchases");
            PaymentPurchase currentPurchase = mGamePendingPurchases.get(0);
            // The head is removed before dispatch, so a re-entrant call from a callback sees the
            // next purchase.
            mGamePendingPurchases.remove(0);
            PayLog.v(TAG, "setting current purchase from pending game purchases " + currentPurchase);

            // A purchase whose receipt never reached the wallet is resent and then follows the
            // normal completePurchase path; one already accepted by the wallet only needs
            // consuming.
            if (currentPurchase.PendingState == PendingPurchaseState.BEFORE_SENT_TO_WALLET) {
                JSONObject providerPayload = mProvider.getSendReceiptPayload(currentPurchase);
                this.mPaymentSessionApi.sendProviderReceipt(currentPurchase, mProvider.getProviderName(), providerPayload);
            } else if (currentPurchase.PendingState == PendingPurchaseState.AFTER_SENT_TO_WALLET) {
                mProvider.consume(currentPurchase);
            } else {
                PaymentError error = new PaymentError(ErrorCodes.PaymentUnknownError, "pending purchase in invalid state found");
                // An invalid pending state aborts with a failure, and the state is reset so new
                // purchases are allowed.
                mCurrentPurchaseInformations.setState(PaymentPurchaseState.NO_PURCHASE_PRESENT);
                mCallbacks.onPurchaseFailed(new PaymentPurchaseError(error, currentPurchase));
            }
        }
    }

    @Override
    public String createPaymentSessionTrackingId() {
        mPaymentSessionTrackingId = mConfiguration.GameName + "-" + mConfiguration.Market + "-" + mConfiguration.PlayerId + "_" + getUnixTimestamp();
        return mPaymentSessionTrackingId;
    }

    @Override
    public void onConnected() {
        PayLog.v(TAG, "on connected");

        mIsConnected = true;
        mCallbacks.onConnected();
    }

    @Override
    public void onDisconnected() {
        PayLog.v(TAG, "on disconnected");

        mIsConnected = false;
        // A null error is passed to the client, as this path has no failure details.
        mCallbacks.onDisconnected(null);
    }

    @Override
    public void onProductsRequestedSuccessfully(PaymentProductList products) {
        if (products.ProductList.size() != mNrOfRequestedProducts) {
            PayLog.e(TAG, "nr of products requested differs from nr of received products");
            mCallbacks.onProductRequestFailed(new PaymentError(ErrorCodes.PaymentUnknownError, "requesting products failed due to unknown reason; products requested nr of " + mNrOfRequestedProducts + " differs from received nr " + products.ProductList.size()));
            return;
        }

        PayLog.v(TAG, "on products requested successfully");

        mProducts = products;
        this.mCallbacks.onProductRequestSuccess(mProducts);
    }

    @Override
    public void onPendingPurchasesRequestedSuccessfully(List<PaymentPurchase> pendings) {
        PayLog.v(TAG, "pending purchases requested successfully; received " + pendings.size() + " pendings");

        // The list is kept by reference and consumed by removing its head elements.
        mProviderPendingPurchases = pendings;

        processPendingPurchases();
    }

    @Override
    public void onPendingPurchasesRequestFailed(PaymentError error) {
        mCallbacks.onReceivedPendingPurchasesFailed(error);
    }

    @Override
    public void onProductPurchasedSuccessfully(PaymentPurchase purchase) {
        // Without a receipt there is no transaction id to record, so the method returns after
        // logging.
        if (purchase.ProviderReceipt == null) {
            PayLog.e(TAG, "provider receipt null after purchase");
            return;
        }

        mCurrentPurchaseInformations.setTransactionId(purchase.ProviderReceipt.TransactionId);
        mCurrentPurchaseInformations.setState(PaymentPurchaseState.PURCHASED);

        PayLog.v(TAG, "on product purchased successfully; " + purchase.toString());

        JSONObject providerPayload = mProvider.getSendReceiptPayload(purchase);
        PayLog.v(TAG, "prepared provider payload to be sent to wallet " + providerPayload + " for provider " + mProvider.getProviderName());

        // send receipt to wallet
        this.mPaymentSessionApi.sendProviderReceipt(purchase, mProvider.getProviderName(), providerPayload);
    }

    @Override
    public void onPurchaseCancelledByUser(PaymentPurchase currentPurchase) {
        if (currentPurchase != null) {
            PayLog.v(TAG, "on purchase cancelled by user; " + currentPurchase.toString());
        } else {
            PayLog.v(TAG, "on purchase cancelled by user");
        }

        // A purchase with a session is first cancelled on the session API, which then calls
        // onSessionUpdatedWithCancel; without a session that callback is invoked directly.
        if (currentPurchase == null || currentPurchase.Session == null) {
            onSessionUpdatedWithCancel(currentPurchase);
        } else {
            mPaymentSessionApi.updateSessionFromCancel(currentPurchase);
        }
    }

    @Override
    public void onPurchaseCompleted(PaymentPurchase purchase) {
        mCurrentPurchaseInformations.setState(PaymentPurchaseState.NO_PURCHASE_PRESENT);
        mCallbacks.onPurchaseCompleted(purchase);

        // process pending purchases after a purchase has been finished; e.g. client displays purchased products and shows pending ones afterwards
        continuePendingPurchases();
    }

    @Override
    public void onPaymentProviderError(ErrorCodes errorCode, String errorMessage, PaymentPurchase purchase) {
        // Any provider error ends the tracked purchase and frees the service for a new one.
        PaymentError error = new PaymentError(errorCode, errorMessage);
        mCurrentPurchaseInformations.setState(PaymentPurchaseState.NO_PURCHASE_PRESENT);
        mCallbacks.onPurchaseFailed(new PaymentPurchaseError(error, purchase));
    }

    @Override
    public void onSessionCreated(PaymentPurchase purchase) {
        PayLog.v(TAG, "on session created with purchase data " + purchase.toString());
        mProvider.purchase(purchase);
    }

    @Override
    public void onSessionUpdatedWithCancel(PaymentPurchase purchase) {
        PayLog.v(TAG, "on session updated; purchase done");
        // The reset lets the client start a new purchase right away.
        mCurrentPurchaseInformations.setState(PaymentPurchaseState.NO_PURCHASE_PRESENT);

        this.mCallbacks.onPurchaseCancelled(purchase);
    }

    @Override
    public void onProviderReceiptSent(PaymentPurchase purchase) {
        PayLog.v(TAG, "on provider receipt sent");
        // inform client about successful purchase / trigger client to provide platform specific information
        mCurrentPurchaseInformations.setTransactionId(purchase.ProviderReceipt.TransactionId);
        mCurrentPurchaseInformations.setState(PaymentPurchaseState.WAITING_FOR_GAME_BACKEND);

        this.mCallbacks.onPurchaseSubmittedToWallet(purchase);
    }

    @Override
    public void onSessionForPurchaseReceived(PaymentPurchase purchase) {
        PayLog.v(TAG, "on session for purchase received " + purchase);

        if (purchase.PendingState != PendingPurchaseState.BEFORE_SENT_TO_WALLET
                && purchase.PendingState != PendingPurchaseState.AFTER_SENT_TO_WALLET) {
            PayLog.v(TAG, "unknown state for pending purchase after updating session");
        } else {
            PayLog.v(TAG, "found purchase in state purchasing or receipt sent");
            if (mGamePendingPurchases == null) {
                mGamePendingPurchases = new ArrayList<PaymentPurchase>();
            }
            mGamePendingPurchases.add(purchase);
        }

        processPendingPurchases();
    }

    /**
     * A receipt validation error or a session-not-found error while resolving pendings is absorbed
     * by consuming the purchase. Any other error is reported as a failed purchase and the state is
     * reset.
     */
    @Override
    public void onSessionApiError(ErrorCodes errorCode, String errorMessage, PaymentPurchase purchase) {
        PayLog.v(TAG, "payment session api error " + errorCode);

        // Both absorbed cases apply only while RESOLVING_PENDINGS; the same error codes during a
        // normal purchase fall through to the failure branch.
        if (mCurrentPurchaseInformations.getState() == PaymentPurchaseState.RESOLVING_PENDINGS
                && errorCode == ErrorCodes.PaymentWalletReceiptValidationError) {
            PayLog.v(TAG, "payment receipt validation error and pending purchase present; try to consume pending");
            mProvider.consume(purchase);
        } else if (mCurrentPurchaseInformations.getState() == PaymentPurchaseState.RESOLVING_PENDINGS
                && errorCode == ErrorCodes.PaymentWalletGetSessionError) {
            PayLog.v(TAG, "payment session not found on corporate systems. try to consume pending");
            mProvider.consume(purchase);
        } else {

            PaymentError error = new PaymentError(errorCode, errorMessage);

            this.mCallbacks.onPurchaseFailed(new PaymentPurchaseError(error, purchase));

            this.mCurrentPurchaseInformations.setState(PaymentPurchaseState.NO_PURCHASE_PRESENT);
        }
    }

    /**
     * checks if pending purchases are present and sends a request to the wallet system
     * if no pendings are left after request; client is informed; otherwise other functions set the state in a wrapping way and trigger processing next pending
     */
    private void processPendingPurchases() {
        PayLog.v(TAG, "processing pending purchases");

        // check if manage pendings is needed and otherwise inform the client that no pendings are present anymore
        if (mProviderPendingPurchases != null && mProviderPendingPurchases.size() > 0) {
            // send pending purchases for resolution
            mCurrentPurchaseInformations.setState(PaymentPurchaseState.RESOLVING_PENDINGS);
            processPendingPurchasesWithoutState();
        } else if (mGamePendingPurchases != null && mGamePendingPurchases.size() > 0) {
            // process pendings list
            mCurrentPurchaseInformations.setState(PaymentPurchaseState.RESOLVING_PENDINGS);
            processPendingPurchasesWithState();
        } else {
            // all pendings have been resolved
            PayLog.v(TAG, "no pending purchases");
            mCallbacks.onReceivedPendingPurchasesSuccess(null);
        }
    }

    /**
     * The head is removed before any call, so the next processPendingPurchases round takes the
     * following one.
     */
    private void processPendingPurchasesWithoutState() {
        PaymentPurchase currentPurchase = mProviderPendingPurchases.get(0);
        mProviderPendingPurchases.remove(0);

        PayLog.v(TAG, "set current purchase from pending purchase; " + currentPurchase.toString());

        // check if the purchase has a session
        if (currentPurchase.Session == null) {
            // A pending without a session has nothing to look up on the session API and is
            // consumed directly.
            mProvider.consume(currentPurchase);
        } else {
            getStateOfPendingPurchase(currentPurchase);
        }
    }

    /**
     * finished converting pending purchases; check for remaining pendings and process them or inform the client about finished processing
     */
    private void processPendingPurchasesWithState() {
        PayLog.v(TAG, "finished converting pending purchases");

        //check if all pending requests are processed
        if (mAutoResolvePendingPurchases) {
            // process pending purchases from note
            PayLog.v(TAG, "auto resolving pending purchases");
            // Auto resolution takes the first queued game pending immediately; later ones follow
            // after each onPurchaseCompleted.
            continuePendingPurchases();
        } else {
            // inform the client about pending purchases
            PayLog.v(TAG, "no auto resolving; sending pending purchases to the client");
            // The client receives the queue list itself and decides when to call
            // continuePendingPurchases.
            mCallbacks.onReceivedPendingPurchasesSuccess(mGamePendingPurchases);
        }
    }

    private void getStateOfPendingPurchase(PaymentPurchase purchase) {
        PayLog.v(TAG, "get state for pending purchase");

        // The result arrives in onSessionForPurchaseReceived, or in onSessionApiError on failure.
        mPaymentSessionApi.getSession(purchase);
    }

    //!! ----- additional helper

    private boolean hasProductForPurchaseBeenRequested(PaymentPurchase purchase) {
        // Returns false when no product list has been received yet, so purchase is refused before
        // any successful requestProducts.
        if (mProducts == null || mProducts.ProductList == null || mProducts.ProductList.size() == 0) {
            return false;
        } else {
            for (PaymentProduct product : mProducts.ProductList) {
                if (product.ProductIdentifier.equals(purchase.Product.ProductIdentifier)) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean isCurrentPurchasesTransactionIdTheSameAsRequested(PaymentPurchase purchase) {
        // Compares the id recorded from the last receipt with the receipt on the purchase the
        // client passes in.
        return mCurrentPurchaseInformations.getTransactionId().equals(purchase.ProviderReceipt.TransactionId);
    }

}
