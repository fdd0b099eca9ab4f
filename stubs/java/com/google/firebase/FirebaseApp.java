// Stand-in for Firebase's FirebaseApp (Firebase is not served for this build):
// initializeApp has nothing to set up here.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static void initializeApp(Context context) {
    }
}
