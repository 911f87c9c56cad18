package com.soldelin.core.frontend.payment.network;

import android.os.Build;
import android.util.Log;

import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.log.PayLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Network request wrapper.
 * Creates async request to corporate system
 */
public class CorporateSystemsNetworkRequest {

    private final String TAG = CorporateSystemsNetworkRequest.class.getSimpleName();
    private final String mBaseurl;

    /**
     * Endpoints are appended verbatim and begin with a slash, so the base should not end with one.
     * It must be https, because the connection is cast to HttpsURLConnection.
     */
    public CorporateSystemsNetworkRequest(String baseurl) {
        mBaseurl = baseurl;
    }

    /**
     * Calls post /api/sessions to CS
     * @param postData data to post
     * @param header header data
     * @param callback to call after response from server
     */
    public void RequestSession(JSONObject postData, HashMap<String,String> header, ICorporateSystemsNetworkRequestCallback callback) {
        RequestWithResponse(postData, "/api/sessions", header, "POST", callback);
    }

    /**
     * Call post for sending receipts to CS
     * @param postData data to post
     * @param header header data
     * @param notificationId id of the notification
     * @param callback to call after response from server
     */
    public void SendReceipt(JSONObject postData, HashMap<String,String> header, String notificationId, ICorporateSystemsNetworkRequestCallback callback) {
        // notificationId is appended to the path as given, with no encoding.
        RequestWithResponse(postData, "/provider/notifications/" + notificationId, header, "POST", callback);
    }

    /**
     * Call put to cancel created session
     * @param postData data to post
     * @param header header data
     * @param callback to call after response from server
     */
    public void CancelSession(JSONObject postData, HashMap<String,String> header, PaymentPurchase purchase, ICorporateSystemsNetworkRequestCallback callback) {
        // purchase.Session must be set, or this throws on the caller's thread before any request
        // starts.
        RequestWithResponse(postData, "/api/sessions/" + purchase.Session.SessionId, header, "PUT", callback);
    }

    /**
     *
     * @param header header data
     * @param purchase purchase to validate against CS
     * @param callback to call after response from server
     */
    public void GetSession(HashMap<String,String> header, PaymentPurchase purchase, ICorporateSystemsNetworkRequestCallback callback) {
        // An empty JSONObject means no body is written.
        RequestWithResponse(new JSONObject(), "/api/sessions/" + purchase.Session.SessionId, header, "GET", callback);
    }

    /**
     * Generic post request with header content
     * @param postData data to post
     * @param endpoint relative target location
     * @param callback to call after response from server
     */
    public void Post(JSONObject postData, final String endpoint, ICorporateSystemsNetworkRequestCallback callback) {
        // Caller headers are not accepted here. Only the two JSON headers below are sent.
        PayLog.v(TAG, "generic post call for endpoint " + endpoint + " with json " + postData.toString());
        HashMap<String,String> localHeader = new HashMap<String,String>();
        localHeader.put("Content-Type", "application/json");
        localHeader.put("Accept", "application/json");
        RequestWithResponse(postData, endpoint, localHeader, "POST", callback);
    }

    public void Get(String endpoint, HashMap<String,String> header, ICorporateSystemsNetworkRequestCallback callback) {
        RequestWithResponse(new JSONObject(), endpoint, header, "GET", callback);
    }

    /**
     * Creates async request thread and initialize the http request
     * @param postData json data to post
     * @param endpoint endpoint relativ address to your baseurl
     * @param headerData map containing header information
     * @param httpRequestMethod http method POST, PUT, GET
     * @param callback to call after server response
     */
    private void RequestWithResponse(final JSONObject postData, final String endpoint, final HashMap<String, String> headerData, final String httpRequestMethod, final ICorporateSystemsNetworkRequestCallback callback) {
        // Each call starts its own thread. Every callback runs on that background thread, not on
        // the caller's.
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        HttpsURLConnection httpConn = null;
                        try {
                            // A body is sent only if the JSON has at least one key. A POST with an
                            // empty object therefore sends none.
                            boolean hasSendBody = postData.length() > 0;
                            URL urlPath = new URL(mBaseurl + endpoint);
                            PayLog.v(TAG, "HTTP call to url " + urlPath.toString() + " with data " + postData.toString() + " and headers " + headerData.toString() + " and body " + hasSendBody);
                            httpConn = (HttpsURLConnection) urlPath.openConnection();
                            httpConn.setDoInput(true);
                            httpConn.setDoOutput(hasSendBody);
                            // On API levels below 20 a custom factory enables TLS 1.1. If creating
                            // it fails, the error is logged and the default factory stays.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){ //custom socket factory to support TLS 1.1 on older API levels
                                try{
                                    PayLog.d(TAG, "setting custom ssl socket factory for older Android API levels to support TLS 1.1");
                                    httpConn.setSSLSocketFactory(new CustomSslFactoryForOldApiLevel());
                                }catch(KeyManagementException keyException){
                                    PayLog.e(TAG, "key management exception while setting ssl socket factory for older android API versions; " + keyException.getMessage());
                                }catch(NoSuchAlgorithmException algorithmException){
                                    PayLog.e(TAG, "no such algorithm exception while  setting ssl socket factory for older android API versions; " + algorithmException.getMessage());
                                }
                            }
                            for(Map.Entry<String,String> entry : headerData.entrySet()) {
                                httpConn.setRequestProperty(entry.getKey(), entry.getValue());
                            }
                            // Headers and method have to be set before connect. Setting them
                            // afterwards throws.
                            httpConn.setRequestMethod(httpRequestMethod);


                            httpConn.connect();
                            if(hasSendBody){
                                DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
                                byte[] output = postData.toString().getBytes("UTF-8");
                                out.write(output);
                                out.flush();
                                out.close();
                            }


                            int responseCode = httpConn.getResponseCode();
                            // Goes to android Log directly, so a logger set through
                            // PayLog.SetLogger does not receive this line.
                            Log.d(TAG, "response code " + responseCode + " for call to " + endpoint);
                            // 3xx codes count as success and go to execute with the normal body.
                            if (responseCode >= 200 && responseCode < 400) {
                                ProcessOutput(httpConn, callback);
                            } else {
                                //unexpected server error
                                String response = GetBody(httpConn, true);
                                callback.onUnexpectedResponseCode(responseCode, response);
                            }
                        } catch (IOException e) {
                            PayLog.e(TAG, "IO exception " + e.getLocalizedMessage() + "\n" + e.getStackTrace() + "\n" + e.toString() + "\n" + e.getMessage() + "\n" + e.getCause());
                            callback.onIoException(e.getLocalizedMessage());
                        } finally {
                            if (httpConn != null) {
                                // Runs after the body has been read or the request failed, so the
                                // connection is released on both paths.
                                httpConn.disconnect();
                            }
                        }
                    }
                });

        t.start();
    }

    /**
     * Read HttpURLConnection body and output it, after successful processing call callback.execute
     * @param httpConn connection object
     * @param callback for output processing
     * @throws IOException
     */
    private void ProcessOutput(HttpURLConnection httpConn, ICorporateSystemsNetworkRequestCallback callback) throws IOException {
        String responseBody = GetBody(httpConn, false);
        callback.execute(responseBody);
    }

    /**
     * Read HttpURLConnection body
     * @param httpConn connection object
     * @param isErrorstream is it an error stream
     * @return response body
     * @throws IOException
     */
    private String GetBody(HttpURLConnection httpConn, boolean isErrorstream) throws IOException {
        InputStream responseStream = null;
        if (!isErrorstream) {
            responseStream = httpConn.getInputStream();
        } else {
            responseStream = httpConn.getErrorStream();
        }

        StringBuilder responseBody = new StringBuilder();
        // the error stream is null when the server sent no body
        if (responseStream != null) {
            // Uses the platform default charset. Lines are rejoined with '\n', so a body "ok"
            // comes back as "ok\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
            String output;
            while ((output = reader.readLine()) != null) {
                responseBody.append(output);
                responseBody.append('\n');
            }
            responseStream.close();
        }
        PayLog.d(TAG, "processed response; is error: " + isErrorstream + "\nresponse from Server: " + responseBody.toString());
        return responseBody.toString();
    }
}
