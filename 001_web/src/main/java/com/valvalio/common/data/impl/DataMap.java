/*
 * Turns a map into JSON text by recursive descent. Maps become objects and collections become
 * arrays. Null, numbers and booleans are written bare, and anything else is quoted from its
 * toString. Entries come out in insertion order because the class is a LinkedHashMap.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IData as an ordered map; toString() gives its JSON text.
 */
public class DataMap extends LinkedHashMap<String, Object> implements IData {
    private static final long serialVersionUID = 1L;

    public String toString() {
        StringBuilder json = new StringBuilder();
        write(json, this);
        return json.toString();
    }

    private static void write(StringBuilder json, Object value) {
        if (value instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.append(sep);
                // Every key becomes a quoted string, including non-string keys and a null key,
                // which is written as "null" in quotes.
                write(json, String.valueOf(e.getKey()));
                json.append(':');
                write(json, e.getValue());
                sep = ",";
            }
            // If sep is still "{", no entry was written, so the whole "{}" goes out; otherwise
            // only the closing brace is added.
            json.append(sep.equals("{") ? "{}" : "}");
        } else if (value instanceof Collection) {
            String sep = "[";
            for (Object item : (Collection<?>) value) {
                json.append(sep);
                write(json, item);
                sep = ",";
            }
            json.append(sep.equals("[") ? "[]" : "]");
        } else if (value == null || value instanceof Number || value instanceof Boolean) {
            json.append(value);
        } else {
            json.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    json.append('\\').append(c);
                } else if (c < 0x20) {
                    json.append(String.format("\\u%04x", (int) c));
                } else {
                    json.append(c);
                }
            }
            json.append('"');
        }
    }
}
