/*
 * Gives the fixed sort key strings AZ, TIME and TYPE through static getters.
 */
package ru.dalvilix.safenote.controller;

public class SortType {

    public static String getAZ() {
        return "AZ";
    }

    public static String getTIME() {
        return "TIME";
    }

    public static String getTYPE() {
        return "TYPE";
    }
}
