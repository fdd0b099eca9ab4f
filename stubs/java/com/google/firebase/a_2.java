// Stand-in for Firebase's FirebaseApp under its letter name (Firebase is not served for this build):
// a(context) is initializeApp, with nothing to set up here.
package com.google.firebase;

import android.content.Context;

public class a_2 {

    /** initializeApp */
    public static void a(Context context) {
    }
}
