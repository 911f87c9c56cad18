/*
 * Identifies a payment session by an integer id and a token, along with a state string.
 * GetDeveloperPayload packs the id and token into a JSON string.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;
import com.soldelin.core.frontend.payment.log.PayLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSession implements IJsonConvertable
{
	private static final String TAG = PaymentSession.class.getSimpleName();

	@PaymentJsonField
	public int SessionId;

	@PaymentJsonField
	public String Token;

	@PaymentJsonField
	public String State;

	public PaymentSession(int sessionId, String token)
	{
		SessionId = sessionId;
		Token = token;
	}

    public PaymentSession()
    {
    }
	/**
	 * Returns the session id and token as a JSON string, or null on failure.
	 */
	public String GetDeveloperPayload()
	{
		JSONObject object;

		try
		{
			// For id 42 and token abc this gives {"sessionId":42,"token":"abc"}, though key order
			// is not fixed. A null Token drops the token key, because JSONObject.put with a null
			// value removes the key.
			object = new JSONObject();
			object.put("sessionId", SessionId);
			object.put("token", Token);
			return object.toString();
		}
		catch (JSONException e)
		{
			PayLog.e(TAG,"exception while getting session information as json " + e.getMessage());
			return null;
		}
	}

	@Override
	public String toString()
	{
		return "PaymentSession{" +
				"SessionId=" + SessionId +
				", Token='" + Token + '\'' +
				", State='" + State + '\'' +
				'}';
	}
}
