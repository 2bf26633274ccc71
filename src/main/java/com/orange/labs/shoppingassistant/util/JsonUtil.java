package com.orange.labs.shoppingassistant.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Parses JSON text into the app's models.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * @param type a model class, or a generic type from a TypeToken
     */
    public static <T> T parseJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
