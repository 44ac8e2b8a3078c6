/*
 * Every typed put funnels into put(String, Object), the one place that calls the parent's put and
 * converts its exception, and returns this, so chains such as put("a", 1).put("b", true) keep the
 * JsonObject type. The string constructor parses into a separate JSONObject and copies its
 * top-level entries, because a call to super(json) must be the first statement and could not sit
 * inside the try. The typed getters rely on the parent's coercion and change only the exception
 * type; getTime and isSuccess read fixed keys.
 */
package app.jump;

import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object on top of the platform's org.json. Parse and put errors, and reads of missing or
 * mistyped keys, throw the unchecked UploadException instead of the checked JSONException.
 */
public class JsonObject extends JSONObject {

    public JsonObject() {
        super();
    }

    public JsonObject(String json) {
        super();
        try {
            JSONObject parsed = new JSONObject(json);
            Iterator<String> keys = parsed.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are copied by reference, so nested objects and arrays stay plain
                // JSONObject and JSONArray, whose reads still throw the checked JSONException.
                super.put(key, parsed.get(key));
            }
        } catch (JSONException e) {
            throw new UploadException(e);
        }
    }

    @Override
    public JsonObject put(String name, boolean value) {
        return putBoolean(name, value);
    }

    @Override
    public JsonObject put(String name, int value) {
        // The cast selects the Object overload; without it the call would resolve to this same
        // method and recurse until the stack overflows.
        return put(name, (Object) value);
    }

    @Override
    public JsonObject put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public JsonObject put(String name, double value) {
        return put(name, (Object) value);
    }

    /**
     * A null value removes the key; NaN and infinite numbers throw.
     */
    @Override
    public JsonObject put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            throw new UploadException(e);
        }
        return this;
    }

    public JsonObject putBoolean(String name, boolean value) {
        return put(name, (Object) value);
    }

    public JsonObject putInt(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public Object get(String name) {
        try {
            return super.get(name);
        } catch (JSONException e) {
            throw new UploadException(e);
        }
    }

    @Override
    public String getString(String name) {
        try {
            // A stored number or boolean is returned as its text, so this throws only when the key
            // is missing.
            return super.getString(name);
        } catch (JSONException e) {
            throw new UploadException(e);
        }
    }

    @Override
    public int getInt(String name) {
        try {
            // The parent coerces: a stored 12.7 or the string "12" reads as 12, and only a missing
            // key or a non-numeric value throws.
            return super.getInt(name);
        } catch (JSONException e) {
            throw new UploadException(e);
        }
    }

    @Override
    public long getLong(String name) {
        try {
            return super.getLong(name);
        } catch (JSONException e) {
            throw new UploadException(e);
        }
    }

    @Override
    public double getDouble(String name) {
        try {
            return super.getDouble(name);
        } catch (JSONException e) {
            throw new UploadException(e);
        }
    }

    public float getFloat(String name) {
        // Narrowed from the double, so 0.1 comes back as the nearest float and magnitudes beyond
        // float range become infinity.
        return (float) getDouble(name);
    }

    /**
     * The time of a stored jump or GPS point: its "epoch" in milliseconds.
     */
    public long getTime() {
        // Goes through getLong, so a missing or non-numeric "epoch" throws UploadException.
        return getLong("epoch");
    }

    /**
     * The "success" flag of a server reply; a reply without it is no success.
     */
    public boolean isSuccess() {
        // optBoolean also accepts the strings "true" and "false", ignoring case; any other value
        // counts as false.
        return optBoolean("success", false);
    }
}
