package com.soldelin.core.singlesignon.vos;

/**
 * Why a sign-in failed: the service's own code, the provider's status code (-1 for none) and a
 * message. The fields are public for Unity to read.
 */
public class SingleSignOnError
{
	public final int errorCode;
	public final int providerErrorCode;
	public final String message;

	public SingleSignOnError(int errorCode, int providerErrorCode, String message)
	{
		this.errorCode = errorCode;
		this.providerErrorCode = providerErrorCode;
		this.message = message;
	}

	@Override
	public String toString()
	{
		return "SingleSignOnError{errorCode=" + errorCode + ", providerErrorCode=" + providerErrorCode
				+ ", message='" + message + "'}";
	}
}
