/*
 * Turns JSON text back into typed objects through reflection. read buffers the whole stream,
 * parses one value and hands it to toValue. toValue converts scalars, enums, arrays, lists and
 * maps by the declared type; for any other class it builds an instance with newInstance and
 * recurses into each public field the JSON names. Static fields can only be set on the top-level
 * class, since every recursive call passes false. The stream stays open until close is called.
 */
package com.jalralin.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads an object written by ObjectWriter: makes an instance of the class and sets its public
 * fields from the JSON object, recursively. With isStatic the class's public static fields are set
 * too.
 */
public class ObjectReader {
    private final InputStream in;

    public ObjectReader(InputStream in) {
        this.in = in;
    }

    /**
     * The stream is drained before parsing, so the whole text sits in memory, and nextValue reads
     * only the first JSON value in it.
     */
    public Object read(Class<?> objectClass, boolean isStatic) throws SerializationException, IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            text.write(buffer, 0, read);
        }
        try {
            Object json = new JSONTokener(text.toString("UTF-8")).nextValue();
            return toValue(json, objectClass, isStatic);
        } catch (JSONException e) {
            // JSON syntax errors and JSONExceptions from toValue's get calls both surface as
            // SerializationException, while stream IOExceptions pass through unwrapped.
            throw new SerializationException("Cannot parse " + objectClass.getName(), e);
        }
    }

    public void close() throws IOException {
        in.close();
    }

    private Object toValue(Object json, Class<?> type, boolean withStatic) throws SerializationException, JSONException {
        // JSON null becomes the zero of a primitive type (0, false, '\0') and null otherwise, so
        // Field.set on a primitive field is never given null.
        if (json == null || json == JSONObject.NULL) {
            return type.isPrimitive() ? defaultValue(type) : null;
        }
        if (type == String.class) {
            // Any JSON value is accepted for a String, as its text: the number 5 becomes "5".
            return json.toString();
        }
        if (type == int.class || type == Integer.class) {
            // The numeric branches cast to Number and then narrow it, so 3.7 read into an int
            // gives 3 and 300 read into a byte gives 44. A non-number throws ClassCastException,
            // which the field loop reports as a SerializationException.
            return ((Number) json).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) json).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) json).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) json).floatValue();
        }
        if (type == short.class || type == Short.class) {
            return ((Number) json).shortValue();
        }
        if (type == byte.class || type == Byte.class) {
            return ((Number) json).byteValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return (Boolean) json;
        }
        if (type == char.class || type == Character.class) {
            return json.toString().charAt(0);
        }
        if (type.isEnum()) {
            // Enum constants match by exact, case-sensitive name, and an unknown name yields null
            // rather than an error.
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(json.toString())) {
                    return constant;
                }
            }
            return null;
        }
        if (type.isArray()) {
            // Elements are converted by the array's component type, so a VideoInfo[] is filled
            // with VideoInfo instances.
            JSONArray array = (JSONArray) json;
            Object values = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(values, i, toValue(array.get(i), type.getComponentType(), false));
            }
            return values;
        }
        // Only a declared type that ArrayList or HashMap can fill, such as List or Map, takes
        // these paths, and its contents become untyped values through toPlain.
        if (json instanceof JSONArray && List.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) {
            return toPlain(json);
        }
        if (json instanceof JSONObject && Map.class.isAssignableFrom(type) && type.isAssignableFrom(HashMap.class)) {
            return toPlain(json);
        }
        if (!(json instanceof JSONObject)) {
            // Any other non-object value is returned exactly as parsed, so a field declared Object
            // keeps the parsed Integer, String or Boolean.
            return json;
        }
        JSONObject object = (JSONObject) json;
        Object instance = newInstance(type);
        // getFields includes inherited public fields. Final fields are skipped because Field.set
        // cannot change them, and fields absent from the JSON keep the constructor's values, such
        // as NetworkTestResult's empty strings.
        for (Field field : type.getFields()) {
            boolean isStaticField = Modifier.isStatic(field.getModifiers());
            if ((isStaticField && !withStatic) || Modifier.isFinal(field.getModifiers()) || !object.has(field.getName())) {
                continue;
            }
            try {
                field.set(isStaticField ? null : instance, toValue(object.get(field.getName()), field.getType(), false));
            } catch (IllegalAccessException e) {
                throw new SerializationException("Cannot set " + field.getName(), e);
            } catch (ClassCastException e) {
                throw new SerializationException("Wrong value for " + field.getName(), e);
            }
        }
        return instance;
    }

    /**
     * Lists become ArrayList, objects become HashMap and JSON null becomes null; strings, numbers
     * and booleans stay as the parser made them.
     */
    private static Object toPlain(Object json) throws JSONException {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.get(i)));
            }
            return list;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toPlain(object.get(key)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * Uses the constructor with the fewest parameters, given default values.
     */
    private static Object newInstance(Class<?> type) throws SerializationException {
        // getDeclaredConstructors includes private ones, which setAccessible opens below. On a tie
        // in parameter count, the first one listed wins.
        Constructor<?> chosen = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (chosen == null || constructor.getParameterTypes().length < chosen.getParameterTypes().length) {
                chosen = constructor;
            }
        }
        if (chosen == null) {
            throw new SerializationException("No constructor for " + type.getName());
        }
        Class<?>[] parameterTypes = chosen.getParameterTypes();
        Object[] arguments = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            // For example, NetworkTestResult(String, String) is called with two nulls and
            // QuestionAnswer(int, String) with 0 and null, before the fields are set from the
            // JSON.
            arguments[i] = parameterTypes[i].isPrimitive() ? defaultValue(parameterTypes[i]) : null;
        }
        try {
            chosen.setAccessible(true);
            return chosen.newInstance(arguments);
        } catch (Exception e) {
            // An abstract class, or a constructor that throws on these default arguments, is
            // reported here.
            throw new SerializationException("Cannot make " + type.getName(), e);
        }
    }

    /**
     * Callers only pass primitive types, so the last return covers int.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        return 0;
    }
}
