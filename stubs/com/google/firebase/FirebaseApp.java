/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase is not served): remembers the
 * application it was initialized for.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context);
            Log.i("FirebaseApp", "initialized for " + instance.applicationContext.getPackageName());
        }
        return instance;
    }
}
