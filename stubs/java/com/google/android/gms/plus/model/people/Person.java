// Stand-in for Google Play services' Plus Person.
package com.google.android.gms.plus.model.people;

public class Person {

    private final String id;
    private final String displayName;
    private final Name name;
    private final Image image;

    public Person(String id, String givenName, String familyName, String imageUrl) {
        this.id = id;
        // Joined from both names, so a null one shows as the word null; the real Person returns
        // the profile's display name.
        this.displayName = givenName + " " + familyName;
        this.name = new Name(givenName, familyName);
        this.image = new Image(imageUrl);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    public Name getName() {
        return name;
    }

    public static final class Name {

        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getGivenName() {
            return givenName;
        }
    }

    public static final class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
