/*
 * Keeps stocked products, owned purchases and a purchase history in memory and answers billing
 * calls from them. getBuyIntent records the pending product, and answerBuyDialog settles it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (stubs/). Its user stocks it with products. It
 * answers with the billing response codes and bundle keys of the real service. The user of the
 * store answers every buy dialog unpaid (cancelled); a paid purchase becomes an owned purchase
 * until it is consumed.
 */
public class StoreService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /**
     * The key pair is generated per instance, so signatures do not verify against the app's Play
     * Console public key, unlike those from the Play Store.
     */
    private final KeyPair signingKey;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Owned purchases by product id: the purchase data and its signature. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private final List<String[]> history = new ArrayList<>();
    private String buyingSku;
    private String buyingPayload;
    private String buyingPackage;

    public StoreService(Context context) {
        this.context = context;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addProduct(String productId, String title, String description, long priceMicros,
            String currency) {
        try {
            products.put(productId, new JSONObject()
                    .put("productId", productId)
                    .put("type", "inapp")
                    .put("price", String.format(Locale.US, "%.2f %s", priceMicros / 1000000.0, currency))
                    .put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currency)
                    .put("title", title)
                    .put("description", description));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Whether the user pays in the buy dialog. The store's user never does; a test may say
     * otherwise.
     */
    protected boolean paysInBuyDialog() {
        return false;
    }

    /** The user's answer to the buy dialog that the last buy intent opened. */
    public synchronized Instrumentation.ActivityResult answerBuyDialog() {
        Intent data = new Intent();
        if (buyingSku == null || !paysInBuyDialog()) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            buyingSku = null;
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", buyingPackage)
                    .put("productId", buyingSku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buyingPayload)
                    .put("purchaseToken", UUID.randomUUID().toString());
            String purchaseData = purchase.toString();
            String[] ownedPurchase = {purchaseData, sign(purchaseData)};
            owned.put(buyingSku, ownedPurchase);
            history.add(ownedPurchase);
            data.putExtra("RESPONSE_CODE", OK);
            data.putExtra("INAPP_PURCHASE_DATA", ownedPurchase[0]);
            data.putExtra("INAPP_DATA_SIGNATURE", ownedPurchase[1]);
            buyingSku = null;
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && apiVersion <= 6 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        buyingSku = sku;
        buyingPayload = developerPayload;
        buyingPackage = packageName;
        Intent buyDialog = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        Bundle answer = response(OK);
        // The Play Store delivers a purchase result through this dialog. Here that result comes
        // only from answerBuyDialog.
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyDialog, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // type and continuationToken are ignored, and all owned purchases come back in one page
        // with no INAPP_CONTINUATION_TOKEN. The Play Store filters by type and can split long
        // lists into pages.
        return purchaseLists(new ArrayList<>(owned.values()));
    }

    @Override
    public synchronized Bundle getPurchaseHistory(int apiVersion, String packageName, String type,
            String continuationToken, Bundle extraParams) {
        return purchaseLists(history);
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            try {
                if (new JSONObject(purchase.getValue()[0]).getString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(purchase.getKey());
                    return OK;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle purchaseLists(List<String[]> purchases) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : purchases) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = response(OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    private String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
