package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads JSON arrays written with Gson.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The list the JSON array holds, each element read as itemClass; null for null input.
     */
    public static <T> List<T> toList(String json, Class<T> itemClass) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, itemClass).getType());
    }
}
