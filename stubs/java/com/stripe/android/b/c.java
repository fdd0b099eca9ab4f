// Stand-in for Stripe's Card under its letter name (only its local checks are used): c() is validateCard,
// d() validateNumber, e() validateExpiryDate, f() validateCVC; h() number, j() cvc, k() month, l() year.
package com.stripe.android.b;

import java.util.Calendar;

public class c {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public c(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.trim().replaceAll("[\\s-]+", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /** validateCard: number and expiry, and the CVC when one was given */
    public boolean c() {
        return d() && e() && (cvc == null || f());
    }

    /** validateNumber: digits only, Luhn, and the brand's length (American Express 15, Diners Club 14, else 16) */
    public boolean d() {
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

    /** validateExpiryDate: a month 1-12 of this month or later (two-digit years are this century's) */
    public boolean e() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = expYear < 100 ? now.get(Calendar.YEAR) / 100 * 100 + expYear : expYear;
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && expMonth >= thisMonth;
    }

    /** validateCVC: 3 digits, 4 for American Express */
    public boolean f() {
        return cvc != null && cvc.matches(isAmericanExpress() ? "\\d{4}" : "\\d{3}");
    }

    /** getNumber */
    public String h() {
        return number;
    }

    /** getCVC */
    public String j() {
        return cvc;
    }

    /** getExpMonth */
    public Integer k() {
        return expMonth;
    }

    /** getExpYear */
    public Integer l() {
        return expYear;
    }

    private boolean isAmericanExpress() {
        return number != null && number.matches("3[47].*");
    }
}
