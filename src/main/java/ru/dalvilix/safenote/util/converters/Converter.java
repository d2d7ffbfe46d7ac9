/*
 * Decodes strings into typed objects or lists and encodes objects back to strings.
 */
package ru.dalvilix.safenote.util.converters;

import java.util.List;

public interface Converter {
    <T> T decode(String from, Class<T> type);

    <T> List<T> decodeCollection(String from, Class<T[]> type);

    String encode(Object source);
}
