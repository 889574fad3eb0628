package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for Firebase Storage's upload: the copy is done when the task is made, and each
 * listener added afterwards is told its outcome at once.
 */
public class UploadTask {

    private final StorageReference reference;
    private IOException failure;

    UploadTask(StorageReference reference, Uri file) {
        this.reference = reference;
        File stored = new File(FirebaseStorage.FOLDER, reference.path);
        try {
            Files.createDirectories(stored.getParentFile().toPath());
            Files.copy(new File(file.getPath()).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            failure = e;
        }
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (failure != null) {
            listener.onFailure(failure);
        }
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        if (failure == null) {
            listener.onSuccess(new TaskSnapshot());
        }
        return this;
    }

    public class TaskSnapshot {

        /**
         * The URL is built from the path alone, with no access token, unlike a Firebase download
         * URL, which carries a token query parameter.
         */
        public Uri getDownloadUrl() {
            return Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + FirebaseStorage.BUCKET
                    + "/o/" + Uri.encode(reference.path) + "?alt=media");
        }
    }
}
