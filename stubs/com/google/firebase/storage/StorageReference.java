package com.google.firebase.storage;

import android.net.Uri;

/**
 * Stand-in for Firebase Storage's reference to one stored file's path (see FirebaseStorage).
 */
public class StorageReference {

    final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(this.path.isEmpty() ? path : this.path + "/" + path);
    }

    public UploadTask putFile(Uri file) {
        return new UploadTask(this, file);
    }
}
