/*
 * Shared string keys: fragment tags, plus tag and preference names that are read from resources
 * when the class loads, so UserApp must already be created by then. Also holds a default timeout
 * and card number prefix tables per brand.
 */
package library.utils;

import com.br.viabee.R;

public class AppConstants {

    public static String fragmentRegister = "FRAGMENT_REGISTER";
    public static String fragmentMain = "FRAGMENT_MAIN";
    public static String fragmentSignin = "FRAGMENT_SIGNIN";
    public static String addFragmentPaymentRegister = "ADD_FRAGMENT_PAYMENT_REGISTER";
    public static String fragmentPaymentAdd = "FRAGMENT_PAYMENT_ADD";
    public static String fragmentRefferal = "FRAGMENT_REFFREAL";
    public static String fragmentMap = "FRAGMENT_MAP";
    public static String fragmentRequestOptions = "FRAGMENT_REQUEST_OPTIONS";
    public static String fragmentTrip = "FRAGMENT_TRIP";
    public static String fragmentFeedback = "FRAGMENT_FEEDBACK";
    public static String fragmentMyBookings = "FRAGMENT_MYBOOKINGS";
    public static String fragmentSmsValidation = "FRAGMENT_SMS_VALIDATION";

    public static String tagName = UserApp.getStringResource(R.string.tag_name);
    public static String prefName = UserApp.getStringResource(R.string.pref_name);

    public static final Integer defaultTimeout = 30;

    // Card number prefixes per card brand
    public static final String[] amexPrefixes = {"34", "37"};
    public static final String[] discoverPrefixes = {"60", "62", "64", "65"};
    public static final String[] jcbPrefixes = {"35"};
    /**
     * The prefixes differ in length, so matching means testing startsWith against each entry; for
     * example, "3056..." matches "305". No entry in one brand's table starts with an entry of
     * another brand, so a number matches at most one brand.
     */
    public static final String[] dinersPrefixes = {"300", "301", "302", "303", "304", "305", "309", "36", "38", "39"};
    public static final String[] visaPrefixes = {"4"};
    public static final String[] masterCardPrefixes = {"50", "51", "52", "53", "54", "55"};
}
