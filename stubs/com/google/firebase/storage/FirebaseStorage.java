package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for the Firebase Storage service, whose Android SDK no registry here serves: uploaded
 * files are copied into a local folder and answered with a download URL under the project's bucket.
 */
public class FirebaseStorage {

    /**
     * Fixed here; Firebase takes the bucket from the app's configuration.
     */
    static final String BUCKET = "YOUR_PROJECT_ID.appspot.com";
    static final File FOLDER = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + BUCKET);
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
