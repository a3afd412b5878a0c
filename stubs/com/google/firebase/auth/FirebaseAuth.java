// Stand-in for Firebase Auth: a local, in-process sign-in; no accounts, no network.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs a new local user (fresh uid) in and returns it. */
    public FirebaseUser signInLocal() {
        // Each call makes a new uid, unlike Firebase, where one account keeps its uid.
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString());
        currentUser = user;
        return user;
    }

    public void signOut() {
        currentUser = null;
    }
}
