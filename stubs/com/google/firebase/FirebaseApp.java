/*
 * Stand-in for the Firebase SDK's FirebaseApp, which no registry here serves: only the call that the
 * app makes. There is no Firebase project to connect to, so it holds nothing.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance = null;

    public static FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp();
        }
        return sInstance;
    }
}
