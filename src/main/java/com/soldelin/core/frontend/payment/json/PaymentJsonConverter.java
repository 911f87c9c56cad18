package com.soldelin.core.frontend.payment.json;

import com.soldelin.core.frontend.payment.enums.IPaymentEnum;
import com.soldelin.core.frontend.payment.log.PayLog;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * static converter for custom object/json parsing
 */
public class PaymentJsonConverter {

    private static final String TAG = PaymentJsonConverter.class.getSimpleName();

    /**
     * Converts an object to json
     * @param convertable
     * @return desired json representation of the object or null
     */
    public static JSONObject ConvertToJson(IJsonConvertable convertable) {
        // Null in gives null out. A null field inside an object takes the last branch instead, and
        // JSONObject.put with null drops that key.
        if (convertable == null) {
            PayLog.v(TAG, "cannot convert to json, object is null");
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Only fields declared on this class are read, not inherited ones. An
            // IllegalAccessException stops the loop, and the partly filled object is still
            // returned.
            Field[] fields = convertable.getClass().getDeclaredFields();
            for(Field field : fields) {
                //verify that field is being parsed
                Annotation[] annotations = field.getDeclaredAnnotations();
                for(Annotation an : annotations) {
                    if (an instanceof PaymentJsonField) {
                        String fieldName = field.getName();
                        Object value = field.get(convertable);
                        // List elements that are not IJsonConvertable, such as plain strings, are
                        // left out of the array.
                        if (value instanceof List) {
                            jsonObject.put(fieldName, GetJsonArrayFromList((List)value));
                        } else if (value instanceof IPaymentEnum){
                            //special handling for enum values
                            jsonObject.put(fieldName, ((IPaymentEnum) value).getValue());
                        } else if (value != null && value instanceof IJsonConvertable) {
                            // Nested convertables become nested JSON objects.
                            jsonObject.put(fieldName, ConvertToJson((IJsonConvertable) value));
                        } else {
                            jsonObject.put(fieldName, value);
                        }
                    }
                }

            }
        } catch (IllegalAccessException e) {
            PayLog.e(TAG, "error while accessing field " + e.getLocalizedMessage());
        } catch (JSONException e) {
            PayLog.e(TAG, "error while parsing json " + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * gets a json array filled with values of the list
     * @param values to parse in json
     * @return json array
     */
    private static JSONArray GetJsonArrayFromList(List values) {
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < values.size(); ++i) {
            if (values.get(i) instanceof IJsonConvertable) {
                jsonArray.put(ConvertToJson((IJsonConvertable)values.get(i)));
            }
        }
        return jsonArray;
    }

    /**
     * Generates an instance of type T with values generated from the corresponding json
     * @param clazz to generate
     * @param json to fill
     * @param <T> type of the object to generated
     * @return initialized instance of Class clazz
     */
    @SuppressWarnings("unchecked")
    public static <T> T CreateFromJson(Class<T> clazz, String json){
        try {
            // Needs an accessible no-argument constructor. Otherwise the exception is logged and
            // null is returned.
            T container = clazz.newInstance();
            JSONObject jsonObject = new JSONObject(json);

            Field[] fields = clazz.getDeclaredFields();
            for(Field field : fields) {
                //verify that field is being parsed
                Annotation[] annotations = field.getDeclaredAnnotations();
                for(Annotation an : annotations) {
                    if (an instanceof PaymentJsonField) {
                        //set field value
                        if (!jsonObject.has(field.getName())) {
                            continue;
                        }

                        // Enums are matched by integer value, not by name. See GetEnumValue.
                        if (field.getType().isEnum() && IPaymentEnum.class.isAssignableFrom(field.getType()) ) {
                            field.set(container, GetEnumValue(container, jsonObject, field));
                        } else if (IJsonConvertable.class.isAssignableFrom(field.getType())) {
                            // This check comes before the null check, so JSON null or a non-object
                            // here throws JSONException and the whole parse returns null.
                            Object fieldObj = CreateFromJson(field.getType(), jsonObject.getJSONObject(field.getName()).toString());
                            field.set(container, fieldObj);
                        } else if (jsonObject.isNull(field.getName()) ) {
                            field.set(container, null);
                        } else if (field.getType() == List.class){
                            ArrayList<String> list = new ArrayList<String>();
                            JSONArray array = jsonObject.getJSONArray(field.getName());
                            for(int i = 0; i < array.length(); ++i) {
                                list.add(array.getString(i));
                            }
                            field.set(container, list);
                        } else {
                            // The value goes in as the boxed type org.json produced. A type
                            // mismatch throws IllegalArgumentException, caught below.
                            field.set(container, jsonObject.get(field.getName()));
                        }

                    }
                }

            }
            return container;
        } catch (JSONException e) {
            PayLog.e(TAG, "error while parsing json " + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            PayLog.e(TAG, "illegal access ecxeption while parsing json " + e.getLocalizedMessage());
        } catch (InstantiationException e) {
            PayLog.e(TAG, "instantiation exception while parsing json " + e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            PayLog.e(TAG, "illegal argument exception while parsing json " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * get value of corresponding enum field
     * @param container container object
     * @param jsonObject json object which contains the value(s)
     * @param field field of container which need to be set
     * @return field value / enum
     * @throws JSONException when values within json do not match
     */
    @SuppressWarnings("unchecked")
    private static Object GetEnumValue(Object container, JSONObject jsonObject, Field field) throws JSONException {
        // A non-numeric value throws JSONException, which fails the whole parse.
        int value = jsonObject.getInt(field.getName());
        for(int i = 0; i < field.getType().getEnumConstants().length; ++i) {
            if (((IPaymentEnum)(field.getType().getEnumConstants()[i])).getValue() == value) {
                String enumName = field.getType().getEnumConstants()[i].toString();
                // Resolving by name returns the same constant. If no constant has the value, the
                // loop ends and null is set.
                return Enum.valueOf((Class<Enum>)field.getType(), enumName);
            }
        }
        return null;
    }
}
