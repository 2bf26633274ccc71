package com.dorbevex.android.internal.object;

import org.json.JSONObject;

import java.util.Map;

/**
 * The details of a logged event or error: one value, or a table of values.
 */
public class Details {

    private final String json;

    public Details(String value) {
        json = JSONObject.quote(value);
    }

    public Details(Map<String, ?> details) {
        json = new JSONObject(details).toString();
    }

    /**
     * @return the details as JSON: a quoted string for a value, an object for a table
     */
    public String toJson() {
        return json;
    }
}
