package com.weldabex.messenger.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.weldabex.messenger.Constants;
import com.weldabex.messenger.DialogFragmentSplash;
import com.weldabex.messenger.model.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's start. Opened without a link it opens the conversation list; opened from an invitation
 * link, whose last path segment is a conversation key, it asks the user's name for the conversation
 * and joins it.
 */
public class SplashActivity extends AppCompatActivity implements DialogFragmentSplash.EditNameDialogListener, DialogFragmentSplash.CloseActivityListener {

    private DatabaseReference mDatabase;
    private FirebaseUser user;
    String conversationKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri link = getIntent().getData();
        if (link == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        //Set up Firebase
        user = FirebaseAuth.getInstance().getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        conversationKey = link.getLastPathSegment();
        // After a recreation the fragment manager shows the dialog again by itself.
        if (savedInstanceState == null) {
            new DialogFragmentSplash().show(getSupportFragmentManager(), "name");
        }
    }

    @Override
    public void onFinishEditDialog(String inputText) {
        //Join the conversation as its recipient and add it to the user's conversations
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(Constants.FIREBASE_CHILD_CONVERSATIONS + "/" + conversationKey + "/" + Constants.FIREBASE_CHILD_RECIPIENT, user.getUid());
        childUpdates.put(Constants.FIREBASE_CHILD_USERS + "/" + user.getUid() + "/" + Constants.FIREBASE_CHILD_CONVERSATIONS + "/" + conversationKey,
                new Conversation(conversationKey, inputText, null, System.currentTimeMillis() * -1, 0));
        mDatabase.updateChildren(childUpdates);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCancelEditDialog(String name) {
        finish();
    }
}
