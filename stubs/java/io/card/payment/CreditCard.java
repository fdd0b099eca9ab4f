// Stand-in for card.io's CreditCard: the scan result the app reads (Parcelable, as it travels in an Intent).
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {

    /**
     * Unlike card.io's class, there is no postalCode field, and the parcel carries only these five
     * values.
     */
    public String cardNumber;
    public int expiryMonth;
    public int expiryYear;
    public String cvv;
    public String cardholderName;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv, String cardholderName) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
        this.cardholderName = cardholderName;
    }

    /** The number in groups, as card.io shows it: 4-6-5 for American Express, else groups of 4. */
    public String getFormattedCardNumber() {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("\\D", "");
        int[] groups = digits.matches("3[47].{13}") ? new int[] {4, 10} : new int[] {4, 8, 12};
        StringBuilder formatted = new StringBuilder(digits);
        for (int n = groups.length - 1; n >= 0; n--) {
            if (groups[n] < digits.length()) {
                formatted.insert(groups[n], ' ');
            }
        }
        return formatted.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
        dest.writeString(cvv);
        dest.writeString(cardholderName);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
