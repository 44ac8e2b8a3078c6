/*
 * Wraps JSONArray so that put returns this subclass for chaining and indexed get throws the
 * unchecked UploadException in place of JSONException. items reads through opt and length, so it
 * always shows the current contents.
 */
package app.jump;

import java.util.AbstractList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON array on top of the platform's org.json; errors throw the unchecked UploadException.
 * items is a read-only view of the values.
 */
public class JsonArr extends JSONArray {

    public final List<Object> items = new AbstractList<Object>() {
        @Override
        public Object get(int index) {
            // opt gives null for a null slot or an index out of range, so unlike a usual List,
            // get(size()) returns null rather than throwing IndexOutOfBoundsException.
            return opt(index);
        }

        @Override
        public int size() {
            return length();
        }
    };

    public JsonArr() {
        super();
    }

    @Override
    public JsonArr put(Object value) {
        super.put(value);
        return this;
    }

    @Override
    public Object get(int index) {
        try {
            return super.get(index);
        } catch (JSONException e) {
            // An index out of range or a slot holding null ends here.
            throw new UploadException(e);
        }
    }
}
