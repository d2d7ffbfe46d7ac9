package ru.dalvilix.safenote.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionsUtil {

    public interface Predicate<T> {
        boolean apply(T elem);
    }

    /**
     * Returns a new list of the items the predicate accepts, in their order.
     */
    public static <T> List<T> filter(List<T> items, Predicate<T> predicate) {
        // The input list is left unchanged; an empty list gives an empty result.
        List<T> ret = new ArrayList<>();
        for (T item : items) {
            if (predicate.apply(item))
                ret.add(item);
        }
        return ret;
    }
}
