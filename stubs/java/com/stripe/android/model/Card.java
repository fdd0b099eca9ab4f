// Stand-in for Stripe's Card (only its local checks are used).
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.trim().replaceAll("[\\s-]+", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /** Number and expiry, and the CVC when one was given. */
    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && (cvc == null || validateCVC());
    }

    /** Digits only, Luhn, and the brand's length (American Express 15, Diners Club 14, else 16) */
    public boolean validateNumber() {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        for (int n = 0; n < number.length(); n++) {
            int digit = number.charAt(number.length() - 1 - n) - '0';
            if (n % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        int length = isAmericanExpress() ? 15 : number.matches("3(0[0-5]|[689]).*") ? 14 : 16;
        return sum % 10 == 0 && number.length() == length;
    }

    /** A month 1-12 of this month or later (two-digit years are this century's) */
    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = expYear < 100 ? now.get(Calendar.YEAR) / 100 * 100 + expYear : expYear;
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && expMonth >= thisMonth;
    }

    /** 3 digits, 4 for American Express */
    public boolean validateCVC() {
        return cvc != null && cvc.matches(isAmericanExpress() ? "\\d{4}" : "\\d{3}");
    }

    public String getNumber() {
        return number;
    }

    public String getCVC() {
        return cvc;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    private boolean isAmericanExpress() {
        return number != null && number.matches("3[47].*");
    }
}
