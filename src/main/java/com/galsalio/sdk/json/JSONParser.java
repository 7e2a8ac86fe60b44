/*
 * Builds a model by reflection. parse creates it with its no-argument constructor, then walks its
 * class chain and passes each matching JSON value to convert. convert turns the value into the
 * field's type, calls parseObject for nested objects and calls itself for array and List elements.
 * Any failure anywhere in the tree unwinds to parse, which logs it and returns null, so a partly
 * filled model is never returned.
 */
package com.galsalio.sdk.json;

import com.galsalio.sdk.logging.DefaultLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills a model from JSON by its field names: each non-static, non-transient field (of the class
 * and its superclasses) takes the value of the JSON key of the same name. Keys that are missing or
 * null leave the field as the model's constructor set it. Handles strings, ints, longs, booleans,
 * arrays, Lists (by their element type) and nested models.
 */
public class JSONParser {

    public static final String TAG = DefaultLogger.makeLogTag(JSONParser.class);

    /**
     * @return the filled model, or null (logged) when the JSON does not fit the model's fields or
     *         the model can't be created.
     */
    public static <T> T parse(JSONObject json, Class<T> modelClass) {
        try {
            return parseObject(json, modelClass);
        } catch (JSONException e) {
            DefaultLogger.e(TAG, "parse " + modelClass.getSimpleName() + " - JSON does not fit the model", e);
        } catch (ReflectiveOperationException e) {
            DefaultLogger.e(TAG, "parse " + modelClass.getSimpleName() + " - model can't be created", e);
        }
        return null;
    }

    private static <T> T parseObject(JSONObject json, Class<T> modelClass) throws JSONException, ReflectiveOperationException {
        // The no-argument constructor may be private. Without one, getDeclaredConstructor throws
        // and parse returns null.
        Constructor<T> constructor = modelClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        // Subclass fields are set before superclass fields. A superclass field hidden by a
        // subclass field of the same name gets the same JSON value.
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped. A JSON null leaves the constructor's value in place rather than writing
                // null.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(model, convert(json.get(field.getName()), field.getType(), field.getGenericType()));
                } catch (JSONException | NumberFormatException | ClassCastException e) {
                    throw new JSONException("field " + field.getName() + " of " + modelClass.getSimpleName() + ": " + e.getMessage());
                }
            }
        }
        return model;
    }

    private static Object convert(Object value, Class<?> type, Type genericType) throws JSONException, ReflectiveOperationException {
        if (value == JSONObject.NULL) {
            // Only nulls inside arrays or lists get here, because null fields are skipped earlier.
            // A primitive element gets its zero value, read from a fresh one-slot array, for
            // example 0 for int or false for boolean.
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
        if (type == String.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            // A number is narrowed, so 3.9 gives 3. A string is trimmed first, so " 42 " gives 42.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        } else if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            String s = value.toString();
            // Only the words true and false are accepted, in any letter case; "1" or "yes" is an
            // error, not false.
            if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
                return Boolean.parseBoolean(s);
            }
            throw new JSONException("not a boolean: " + s);
        } else if (type.isArray()) {
            // A value that is not an array fails this cast, and the failure is rethrown as a
            // JSONException for the field.
            JSONArray array = (JSONArray) value;
            Class<?> componentType = type.getComponentType();
            Object result = Array.newInstance(componentType, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, convert(array.get(i), componentType, componentType));
            }
            return result;
        } else if (List.class.isAssignableFrom(type)) {
            JSONArray array = (JSONArray) value;
            // The element type comes from the field's declaration, so List<String> gives String. A
            // raw List or a wildcard element type fails this cast.
            Class<?> elementClass = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), elementClass, elementClass));
            }
            return list;
        } else if (value instanceof JSONObject) {
            return parseObject((JSONObject) value, type);
        }
        throw new JSONException("can't make " + type.getSimpleName() + " of " + value);
    }
}
