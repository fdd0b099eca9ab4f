/*
 * Holds one stored card as ApiClient.parseCards reads it from the "cards" list.
 */
package library.model;

/**
 * A stored payment card: its id, last digits and brand.
 */
public class PaymentCard {

    private int id;
    /**
     * Filled with the reply's "last_four" text, so it is not a full card number.
     */
    private String number;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
