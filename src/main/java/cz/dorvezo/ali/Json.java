/*
 * Wraps org.json values so callers handle objects, arrays and scalars through one type. Parsing,
 * Dict.get and the Array iterator all go through wrap, which picks Dict for a JSONObject, Array
 * for a JSONArray and the base class otherwise. Dict.put and Array.add go through unwrap, so a
 * Json passed in is stored as its underlying org.json value, not as the wrapper. Parse and put
 * failures surface as IllegalArgumentException.
 */
package cz.dorvezo.ali;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * A JSON value over org.json: an object (Dict), an array (Array), a string, a number or null.
 */
public class Json {
    final Object mValue;

    Json(Object value) {
        mValue = value;
    }

    public static Json parse(String text) {
        try {
            return wrap(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Json wrap(Object value) {
        if (value instanceof JSONObject) return new Dict((JSONObject) value);
        if (value instanceof JSONArray) return new Array((JSONArray) value);
        return new Json(value);
    }

    private static Object unwrap(Object value) {
        return value instanceof Json ? ((Json) value).mValue : value;
    }

    /**
     * Throws ClassCastException unless this value came from a JSONObject or was built as a Dict;
     * asArray works the same way for arrays.
     */
    public Dict asDict() {
        return (Dict) this;
    }

    public Array asArray() {
        return (Array) this;
    }

    public String asString() {
        // A missing key (opt gives null) and an explicit JSON null both map to null here; a number
        // yields its decimal text.
        return mValue == null || mValue == JSONObject.NULL ? null : mValue.toString();
    }

    @Override
    public String toString() {
        // Strings are quoted and escaped so the result is valid JSON text, e.g. a"b becomes
        // "a\"b"; Dict and Array print through org.json's own serialisation.
        return mValue instanceof String ? JSONObject.quote((String) mValue) : String.valueOf(mValue);
    }

    public static class Dict extends Json {
        public Dict() {
            this(new JSONObject());
        }

        Dict(JSONObject value) {
            super(value);
        }

        public Json get(String key) {
            return wrap(((JSONObject) mValue).opt(key));
        }

        public void put(String key, Object value) {
            try {
                ((JSONObject) mValue).put(key, unwrap(value));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static class Array extends Json implements Iterable<Json> {
        public Array() {
            this(new JSONArray());
        }

        Array(JSONArray value) {
            super(value);
        }

        public void add(Object value) {
            ((JSONArray) mValue).put(unwrap(value));
        }

        @Override
        public Iterator<Json> iterator() {
            JSONArray array = (JSONArray) mValue;
            return new Iterator<Json>() {
                int mIndex;

                @Override
                public boolean hasNext() {
                    return mIndex < array.length();
                }

                @Override
                public Json next() {
                    return wrap(array.opt(mIndex++));
                }
            };
        }
    }
}
