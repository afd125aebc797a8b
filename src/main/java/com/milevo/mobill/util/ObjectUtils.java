/*
 * Treats a null JSON array or object the same as one with no elements or keys.
 */
package com.milevo.mobill.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ObjectUtils {

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isEmpty(JSONObject object) {
        return object == null || object.length() == 0;
    }
}
