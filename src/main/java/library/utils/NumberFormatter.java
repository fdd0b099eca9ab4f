/*
 * Formats with one decimal in the default locale, so 2.46 gives "2.5", or "2,5" where the locale
 * uses a decimal comma.
 */
package library.utils;

public final class NumberFormatter {

    public static String formatOneDecimal(double value) {
        return String.format("%.1f", value);
    }
}
