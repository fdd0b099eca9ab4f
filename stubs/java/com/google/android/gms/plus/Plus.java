// Stand-in for Google Play services' Plus (the Google sign-in cannot run here). Nobody is signed in until a test's own call gives an
// identity with setIdentity; until then a client with this API fails to connect with a sign-in to resolve.
package com.google.android.gms.plus;

public final class Plus {

    private static volatile com.google.android.gms.plus.model.people.Person person;
    private static volatile String accountName;

    public static final com.google.android.gms.common.api.Api API = new com.google.android.gms.common.api.Api() {
        @Override
        protected boolean canConnect() {
            return person != null;
        }
    };

    public static final PeopleApi PeopleApi = new PeopleApi();
    public static final AccountApi AccountApi = new AccountApi();

    /** For tests: the Google account that is signed in (null for nobody), and its e-mail address. */
    public static void setIdentity(com.google.android.gms.plus.model.people.Person signedIn, String email) {
        person = signedIn;
        accountName = email;
    }

    public static final class PlusOptions {

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class PeopleApi {

        public com.google.android.gms.plus.model.people.Person getCurrentPerson(com.google.android.gms.common.api.GoogleApiClient client) {
            return client.isConnected() ? person : null;
        }
    }

    public static final class AccountApi {

        public String getAccountName(com.google.android.gms.common.api.GoogleApiClient client) {
            return client.isConnected() ? accountName : null;
        }
    }
}
