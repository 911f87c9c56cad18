/*
 * Configuration data for the payment layer, with each public field marked @PaymentJsonField for
 * IJsonConvertable handling. The no-argument constructor leaves every field at its default. The
 * full constructor sets every field except MarketReferrer, which stays null until it is assigned
 * directly.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;
import com.soldelin.core.frontend.payment.json.IJsonConvertable;
import com.soldelin.core.frontend.payment.json.PaymentJsonField;

public class PaymentConfig implements IJsonConvertable
{
	private static final String TAG = "PaymentConfig";

	@PaymentJsonField
	public PaymentEnvironment Environment;

	@PaymentJsonField
	public int PlayerId;

	@PaymentJsonField
	public String GameName;

	@PaymentJsonField
	public String WorldId;

	@PaymentJsonField
	public String Market;


	@PaymentJsonField
	public String UserAgent;
	
	@PaymentJsonField
	public String MarketReferrer;

	public PaymentConfig(PaymentEnvironment environment, int playerId, String gameName, String worldId, String market, String userAgent)
	{
		Environment = environment;
		PlayerId = playerId;
		GameName = gameName;
		WorldId = worldId;
		Market = market;
		UserAgent = userAgent;
	}

    public PaymentConfig()
    {

    }

	/**
	 * Prints WorldId under the label World and quotes the numeric PlayerId, so the labels do not
	 * match the field names exactly.
	 */
	@Override
	public String toString()
	{
		return "PaymentConfig{" +
				"Environment=" + Environment +
				", PlayerId='" + PlayerId + '\'' +
				", GameName='" + GameName + '\'' +
				", World='" + WorldId + '\'' +
				", Market='" + Market + '\'' +
				", UserAgent='" + UserAgent + '\'' +
				", MarketReferrer='" + MarketReferrer + '\'' +
				'}';
	}
}
