/*
 * Stand-in for Firebase (com.google.firebase), which no registry here serves; only the members the
 * project calls.
 * FirebaseApp: no app exists until initializeApp, the call a host app makes at start.
 */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> APPS = new ArrayList<>();

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (APPS.isEmpty()) {
            APPS.add(new FirebaseApp());
        }
        return APPS.get(0);
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return Collections.unmodifiableList(new ArrayList<>(APPS));
    }
}
