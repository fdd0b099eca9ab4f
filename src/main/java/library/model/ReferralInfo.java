/*
 * Holds the referral figures that ApiClient.parseReferralInfo reads from a reply, all as text.
 */
package library.model;

/**
 * The rider's referral code and what it earns.
 */
public class ReferralInfo {

    /**
     * Each is the reply's text for its key, or "" when the key is missing, so a failed or non-JSON
     * reply gives three empty strings.
     */
    private String referralCode;
    private String referralEarning;
    private String referralBonus;

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getReferralEarning() {
        return referralEarning;
    }

    public void setReferralEarning(String referralEarning) {
        this.referralEarning = referralEarning;
    }

    public String getReferralBonus() {
        return referralBonus;
    }

    public void setReferralBonus(String referralBonus) {
        this.referralBonus = referralBonus;
    }
}
