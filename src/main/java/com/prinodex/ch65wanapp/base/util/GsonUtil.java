/*
 * Holds one Gson instance shared by all JSON parsing, with helpers for a single object and for a
 * list.
 */
package com.prinodex.ch65wanapp.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    private static Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static <T> T getData(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Empty text gives an empty list; the list can be added to.
     */
    public static <T> List<T> getList(String json, Class<T> cls) {
        // null counts as empty too.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // TypeToken.getParameterized builds ArrayList<cls> at runtime; with the erased T alone
        // Gson would fill the list with maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }
}
