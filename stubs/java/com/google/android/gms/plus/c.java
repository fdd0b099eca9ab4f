// Stand-in for Google Play services' Plus under its letter name (the Google sign-in cannot run here): b is
// API, a_2 PlusOptions, e PeopleApi, f AccountApi. Nobody is signed in until a test's own call gives an
// identity with setIdentity; until then a client with this API fails to connect with a sign-in to resolve.
package com.google.android.gms.plus;

public final class c {

    private static volatile com.google.android.gms.plus.a.a.a_2 person;
    private static volatile String accountName;

    public static final com.google.android.gms.common.api.a_2 b = new com.google.android.gms.common.api.a_2() {
        @Override
        protected boolean canConnect() {
            return person != null;
        }
    };

    public static final PeopleApi e = new PeopleApi();
    public static final AccountApi f = new AccountApi();

    /** For tests: the Google account that is signed in (null for nobody), and its e-mail address. */
    public static void setIdentity(com.google.android.gms.plus.a.a.a_2 signedIn, String email) {
        person = signedIn;
        accountName = email;
    }

    /** PlusOptions */
    public static final class a_2 {

        /** builder */
        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {

            /** build */
            public a_2 a() {
                return new a_2();
            }
        }
    }

    /** PeopleApi: a(client) is getCurrentPerson */
    public static final class PeopleApi {

        public com.google.android.gms.plus.a.a.a_2 a(com.google.android.gms.common.api.e client) {
            return client.i() ? person : null;
        }
    }

    /** AccountApi: a(client) is getAccountName */
    public static final class AccountApi {

        public String a(com.google.android.gms.common.api.e client) {
            return client.i() ? accountName : null;
        }
    }
}
