package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Auth sign-in service, which is not rebuilt here: one user, always
 * signed in.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final FirebaseUser user = new FirebaseUser("localUser");

    /**
     * Never null here, where Firebase gives null when no user is signed in.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }
}
