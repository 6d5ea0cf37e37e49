/*
 * Wraps one shared Gson instance: objects serialise to JSON text, and text parses back into one
 * object of a class or into a list of them. Empty or malformed input gives null instead of an
 * exception.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** JSON text to objects and back (gson); text that does not parse gives null. */
public class JsonUtils {
    /**
     * A Gson instance is thread-safe, so this one copy serves every call.
     */
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    public static String listToJsonString(List<?> list) {
        return GSON.toJson(list);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Each element is converted with the given class, since a Class token alone cannot
            // carry a list's element type; a top level that is not an array throws and so gives
            // null.
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            List<T> list = new ArrayList<T>(array.size());
            for (JsonElement element : array) {
                list.add(GSON.fromJson(element, clazz));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
