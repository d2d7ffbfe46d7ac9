/*
 * Implements Converter with Gson, where a null input gives a null result in all three methods and
 * any other input goes to Gson for parsing or serializing.
 */
package ru.dalvilix.safenote.util.converters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.List;

public class JsonConverter implements Converter {

    private Gson gson;

    public JsonConverter(boolean excludeFieldsWithoutExposeAnnotation) {
        if (excludeFieldsWithoutExposeAnnotation)
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        else
            gson = new Gson();
    }

    public <T> T decode(String from, Class<T> type) {
        return from == null ? null : gson.fromJson(from, type);
    }

    public <T> List<T> decodeCollection(String from, Class<T[]> type) {
        // Parses into an array class such as String[].class, then wraps it as a fixed-size list
        // backed by that array.
        return from == null ? null : Arrays.asList(gson.fromJson(from, type));
    }

    public String encode(Object source) {
        return source == null ? null : gson.toJson(source);
    }


}
