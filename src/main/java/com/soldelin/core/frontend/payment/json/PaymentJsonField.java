package com.soldelin.core.frontend.payment.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for json parsing
 * Every field which is annotated with this annotation will be parsed
 * by the PaymentJsonConverter
 * Supported: simple value/object types, custom json object created from IJsonConvertable Interface, enums based on IPaymentEnum, List<String>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PaymentJsonField { }
