/*
 * Produces JSON by walking an object graph with reflection and writing the text straight to a
 * UTF-8 writer. write picks the mode: for the strategy markers, writeFieldValues emits a
 * positional list; otherwise writeValue dispatches on each value's runtime type and recurses with
 * depth plus one. Each write flushes but leaves the stream open until close.
 */
package com.jalralin.internal;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

/**
 * Writes an object as JSON (UTF-8): its public fields by name, recursively; enums by name, arrays
 * and collections as lists, maps as objects. Given NoFieldsStrategy as the class, the top object's
 * public fields are written as a list of values; NoFieldsStaticStrategy adds its public static
 * fields.
 */
public class ObjectWriter {
    /**
     * Bounds recursion depth. An object that refers back to itself would otherwise recurse until
     * the stack overflows; at depth 33, writeValue throws instead.
     */
    private static final int MAX_DEPTH = 32;

    private final Writer writer;

    public ObjectWriter(OutputStream out) {
        this.writer = new OutputStreamWriter(out, Charset.forName("UTF-8"));
    }

    public void write(Object object) throws SerializationException {
        // A null object is written as null, with Object.class naming it in any error.
        write(object, object == null ? Object.class : object.getClass());
    }

    public void write(Object object, Class<?> objectClass) throws SerializationException {
        try {
            // The markers change the mode only for a non-null object; a null object with a marker
            // is still written as null.
            if (object != null && (objectClass == NoFieldsStrategy.class || objectClass == NoFieldsStaticStrategy.class)) {
                writeFieldValues(object, objectClass == NoFieldsStaticStrategy.class);
            } else {
                writeValue(object, objectClass, 0);
            }
            // Flushing after each call pushes the buffered characters to the stream while leaving
            // it open for further writes.
            writer.flush();
        } catch (IOException e) {
            throw new SerializationException("Cannot write " + objectClass.getName(), e);
        } catch (IllegalAccessException e) {
            throw new SerializationException("Cannot read a field of " + objectClass.getName(), e);
        }
    }

    public void close() throws IOException {
        writer.close();
    }

    private void writeFieldValues(Object object, boolean withStatic) throws IOException, IllegalAccessException, SerializationException {
        writer.write('[');
        boolean first = true;
        // Fields come in the order reflection returns them, which Java does not specify, so a
        // value's position in the list is not tied to source order.
        for (Field field : object.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !withStatic) {
                continue;
            }
            if (!first) {
                writer.write(',');
            }
            first = false;
            writeValue(field.get(object), field.getType(), 1);
        }
        writer.write(']');
    }

    private void writeValue(Object value, Class<?> declared, int depth) throws IOException, IllegalAccessException, SerializationException {
        if (depth > MAX_DEPTH) {
            throw new SerializationException("Object graph too deep at " + declared.getName());
        }
        if (value == null) {
            writer.write("null");
        } else if (value instanceof String || value instanceof Character) {
            // JSONObject.quote adds the quotes and escapes, so a"b is written as "a\"b".
            writer.write(JSONObject.quote(value.toString()));
        } else if (value instanceof Number) {
            writer.write(numberText((Number) value));
        } else if (value instanceof Boolean) {
            writer.write(value.toString());
        } else if (value instanceof Enum) {
            writer.write(JSONObject.quote(((Enum<?>) value).name()));
        } else if (value.getClass().isArray()) {
            writer.write('[');
            for (int i = 0; i < Array.getLength(value); i++) {
                if (i > 0) {
                    writer.write(',');
                }
                // Array.get boxes each element, so primitive arrays work too: an int[] holding 1
                // and 2 is written as [1,2].
                writeValue(Array.get(value, i), value.getClass().getComponentType(), depth + 1);
            }
            writer.write(']');
        } else if (value instanceof Collection) {
            writer.write('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) {
                    writer.write(',');
                }
                first = false;
                writeValue(item, Object.class, depth + 1);
            }
            writer.write(']');
        } else if (value instanceof Map) {
            writer.write('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    writer.write(',');
                }
                first = false;
                // Keys go through String.valueOf, so the key 7 becomes "7" and a null key becomes
                // "null".
                writer.write(JSONObject.quote(String.valueOf(entry.getKey())));
                writer.write(':');
                writeValue(entry.getValue(), Object.class, depth + 1);
            }
            writer.write('}');
        } else {
            writer.write('{');
            boolean first = true;
            // Unlike the strategy path, static fields are always skipped here.
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (!first) {
                    writer.write(',');
                }
                first = false;
                writer.write(JSONObject.quote(field.getName()));
                writer.write(':');
                writeValue(field.get(value), field.getType(), depth + 1);
            }
            writer.write('}');
        }
    }

    private static String numberText(Number number) {
        // JSON has no NaN or Infinity, so such a double or float is written as null; other numbers
        // use toString, so 1.5 is written as 1.5 and 5L as 5.
        if ((number instanceof Double && (((Double) number).isNaN() || ((Double) number).isInfinite()))
                || (number instanceof Float && (((Float) number).isNaN() || ((Float) number).isInfinite()))) {
            return "null";
        }
        return number.toString();
    }
}
