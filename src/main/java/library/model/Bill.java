/*
 * Holds the fare breakdown of a finished trip as text fields with getters and setters.
 * ApiClient.parseProvider fills it from the reply's "bill" object. Provider carries it through a
 * Parcel with writeSerializable, so every field has to stay serializable.
 */
package library.model;

import java.io.Serializable;

/**
 * The bill of a finished trip, with the figures as the server sends them (text).
 */
public class Bill implements Serializable {

    /**
     * When ApiClient.parseProvider fills these, each is read with optString, so a key missing from
     * the reply leaves "" rather than null.
     */
    private String basePrice;
    private String distanceCost;
    private String distance;
    private String timeCost;
    private String time;
    private String unit;
    private String promoBonus;
    private String referralBonus;
    private String total;
    /**
     * Kept as the reply's text, like the other figures, so any arithmetic on the fare has to parse
     * these strings first.
     */
    private String surge;
    /**
     * Text here, while SessionPrefs keeps the rider's payment mode as an int.
     */
    private String paymentMode;

    public String getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public String getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(String distanceCost) {
        this.distanceCost = distanceCost;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTimeCost() {
        return timeCost;
    }

    public void setTimeCost(String timeCost) {
        this.timeCost = timeCost;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPromoBonus() {
        return promoBonus;
    }

    public void setPromoBonus(String promoBonus) {
        this.promoBonus = promoBonus;
    }

    public String getReferralBonus() {
        return referralBonus;
    }

    public void setReferralBonus(String referralBonus) {
        this.referralBonus = referralBonus;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getSurge() {
        return surge;
    }

    public void setSurge(String surge) {
        this.surge = surge;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
