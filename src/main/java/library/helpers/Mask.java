/*
 * Lays out an EditText's digits by a mask on every edit. insert returns a TextWatcher that strips
 * the text with unmask, lays the digits out with format and writes the result back. Across edits
 * it keeps the previous digit count, so it can tell typing from deleting.
 */
package library.helpers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a field's digits as they are typed by a mask: '#' takes a digit, '?' an optional digit,
 * and any other character is written as it is between the digits.
 */
public final class Mask {

    /** The digits of a masked text. */
    public static String unmask(String text) {
        return text.replaceAll("\\D", "");
    }

    /**
     * @param optionalDigit the mask's '?' takes a digit only when the digits fill the whole mask
     *                      (as in "(##) ####?-####" for 10- and 11-digit numbers); otherwise '?'
     *                      always takes one
     * @param closeGroups   while typing forward, the characters that follow the last digit are
     *                      written too (as in "(11) " after "(11")
     */
    public static TextWatcher insert(final String mask, final EditText field, final boolean optionalDigit,
                                     final boolean closeGroups) {
        return new TextWatcher() {
            private boolean updating;
            private int lastDigits;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below re-enters this method before it returns; the flag makes that
                // nested call return at once, so lastDigits is not overwritten.
                if (updating) {
                    return;
                }
                String digits = unmask(s.toString());
                // Trailing literals are added only when digits were added. Otherwise a backspace
                // over the space of "(11) " would leave two digits, and the space would be written
                // straight back.
                String formatted = format(mask, digits, optionalDigit, closeGroups && digits.length() > lastDigits);
                lastDigits = digits.length();
                if (!formatted.equals(s.toString())) {
                    updating = true;
                    field.setText(formatted);
                    field.setSelection(formatted.length());
                    updating = false;
                }
            }
        };
    }

    static String format(String mask, String digits, boolean optionalDigit, boolean closeGroups) {
        int slots = mask.replaceAll("[^#?]", "").length();
        // With "(##) ####?-####" (11 slots) and optionalDigit, 10 digits skip the '?' and give
        // "(11) 2345-6789"; 11 digits fill it and give "(11) 92345-6789".
        boolean fillOptional = !optionalDigit || digits.length() >= slots;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            if (m == '?' && !fillOptional) {
                continue;
            }
            if (m == '#' || m == '?') {
                // Digits beyond the mask's slots are dropped, since the loop ends with the mask.
                if (next == digits.length()) {
                    break;
                }
                out.append(digits.charAt(next++));
            } else if (next < digits.length() || (closeGroups && next > 0)) {
                out.append(m);
            } else {
                break;
            }
        }
        return out.toString();
    }
}
