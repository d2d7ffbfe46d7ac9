package ru.dalvilix.safenote.util;

public class XArrays {
    /**
     * Index of the first item equal to value, or -1 when there is none.
     */
    public static int findPosOf(String value, String[] items) {
        for (int i = 0; i < items.length; i++) {
            // A null item throws NullPointerException, and a null value never matches.
            if (items[i].equals(value))
                return i;
        }
        return -1;
    }
}
