package com.soldelin.core.frontend.payment.json;

/**
 * interface for all classes which can be converted to json
 */
public interface IJsonConvertable {

}
