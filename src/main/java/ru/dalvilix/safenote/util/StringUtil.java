package ru.dalvilix.safenote.util;

import android.app.AlertDialog;
import android.content.Context;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringUtil {

    private static final String TAG = StringUtil.class.getSimpleName();

    /**
     * true if string is null or empty
     *
     * @param s: string
     * @return bool
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }


    public static String hexToString(String hex) {
        StringBuilder sb = new StringBuilder();

        // 49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {
            // grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            // convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            // convert the decimal to character
            sb.append((char) decimal);
        }

        return sb.toString();
    }

    public static String capitalizeSentence(String s) {
        // Only the first char is uppercased, the rest kept; "" stays "".
        return s == null ? null :
                s.length() == 1 ? s.toUpperCase() :
                        s.length() > 1 ? s.substring(0, 1).toUpperCase() + s.substring(1) :
                                "";
    }


    /**
     * Формат суммы
     */
    public static String formatSum( double value ) {
        // Always two decimals with grouping, e.g. 1234567.5 gives "1,234,567.50" in an English
        // locale.
        DecimalFormat myFormatter = new DecimalFormat("###,###,##0.00");
        String result = myFormatter.format(value);
        return result;
    }

    /**
     * Функция форматирования курса
     */
    public static String formatRate( double value ) {
        // Up to five decimals, trailing zeros dropped, e.g. 1.23 gives "1.23".
        DecimalFormat myFormatter = new DecimalFormat("###,###.#####");
        String result = myFormatter.format(value);
        return result;
    }


    /**
     * Функция форматирования курса
     */
    public static String formatRate2( double value ) {
        DecimalFormat myFormatter = new DecimalFormat("###.#####");
        String result = myFormatter.format(value);
        return result;
    }


    /*
     * Удаляет повторы символа trim в начале / в конце строки
     */
    public static String trimStart( String s, Character trim ) {
        // trim is quoted, so characters like '.' or '*' stand for themselves.
        return s.replaceAll("^(" + Pattern.quote(String.valueOf(trim)) + ")+", "");
    }
    public static String trimEnd( String s, Character trim ) {
        return s.replaceAll("(" + Pattern.quote(String.valueOf(trim)) + ")+$", "");
    }


    public void checkStringLength( Context context) {

        long maxBytes = Runtime.getRuntime().maxMemory();   //Max heap VM available
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(
                "Heap Max memory: " + String.valueOf(maxBytes / 1024L / 1024L) + "M" +
                        "\nHeap dependent String Max length: " + String.valueOf(maxBytes / 2L) +
                        "\nInteger.MAX_VALUE dependent String Max length: " + String.valueOf(Integer.MAX_VALUE)

        );
        alertDialogBuilder.setTitle("String length");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }
}
