// Stand-in for Google Play services' Plus Person under its letter name: b() is getDisplayName, c() getId,
// d() getImage (b() its url), e() getName (c() given name, b() family name).
package com.google.android.gms.plus.a.a;

public class a_2 {

    private final String id;
    private final String displayName;
    private final Name name;
    private final Image image;

    public a_2(String id, String givenName, String familyName, String imageUrl) {
        this.id = id;
        this.displayName = givenName + " " + familyName;
        this.name = new Name(givenName, familyName);
        this.image = new Image(imageUrl);
    }

    /** getDisplayName */
    public String b() {
        return displayName;
    }

    /** getId */
    public String c() {
        return id;
    }

    /** getImage */
    public Image d() {
        return image;
    }

    /** getName */
    public Name e() {
        return name;
    }

    public static final class Name {

        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        /** getFamilyName */
        public String b() {
            return familyName;
        }

        /** getGivenName */
        public String c() {
            return givenName;
        }
    }

    public static final class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        /** getUrl */
        public String b() {
            return url;
        }
    }
}
