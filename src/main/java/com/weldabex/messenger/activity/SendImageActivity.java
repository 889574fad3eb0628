/*
 * Shows a picked image file and, on send, uploads it to Firebase Storage and posts its download
 * URL as a message in a conversation. The launching intent supplies the file path and conversation
 * key. The send click reads the conversation once and checks that a recipient is set and that the
 * isActive flag is true. It then chains the upload, the message write and a read of the
 * recipient's unread count before a multi-path update of both users' conversation summaries. One
 * progress dialog spans the whole chain, and each branch that ends it hides the dialog.
 */
package com.weldabex.messenger.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.weldabex.messenger.Constants;
import com.weldabex.messenger.R;
import com.weldabex.messenger.model.ConversationSimple;
import com.weldabex.messenger.model.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SendImageActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    /**
     * Local path from the intent, decoded for the preview and later wrapped as a file URI for the
     * upload.
     */
    String picturePath;
    /**
     * Key under conversations/ that every read and write on this screen targets.
     */
    String conversationKey;
    ImageView picture;
    Button send;
    /**
     * Created on the first showProgressDialog call and reused after that; it stays null until
     * then.
     */
    private ProgressDialog mProgressDialog;
    FirebaseStorage storage;
    StorageReference storageRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_image);

        //Set up action bar
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar_send_image);
        View actionBarView = getSupportActionBar().getCustomView();
        // The custom view's parent is cast to the support Toolbar so its content insets can be set
        // to zero, which lets the custom bar use the full width.
        Toolbar toolbar = (Toolbar) actionBarView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        //Set up Firebase
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();

        ImageView backImg = actionBarView.findViewById(R.id.back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        picturePath = intent.getStringExtra("picturePath");
        conversationKey = intent.getStringExtra("conversationKey");

        picture = findViewById(R.id.image);
        // The preview decodes the whole file; the upload reads the same path again at send time,
        // so the file must still exist then.
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        picture.setImageBitmap(bitmap);

        send = findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown before the first database read and hidden in each callback that ends the
                // send, failures included.
                showProgressDialog();
                mDatabase.child(Constants.FIREBASE_CHILD_CONVERSATIONS).child(conversationKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A single read, not a live listener, so the checks below use the
                        // conversation as it was at the moment of the click.
                        final ConversationSimple simpleConversation = dataSnapshot.getValue(ConversationSimple.class);
                        //Check user has joined conversation with both sender and recipient
                        if (simpleConversation.getRecipient() != null) {
                            //Check recipient is active in this conversation
                            if((boolean) dataSnapshot.child(Constants.FIREBASE_CHILD_IS_ACTIVE).getValue()) {
                                // The upload takes the file at the intent's path, not the decoded
                                // preview bitmap, so the original file bytes are sent.
                                final Uri file = Uri.fromFile(new File(picturePath));

                                // The object name joins the user id and the current milliseconds
                                // with no separator. For example, uid abc at 1700 ms gives
                                // images/abc1700, so one user's sends get different names unless
                                // two fall in the same millisecond.
                                StorageReference imageRef = storageRef.child("images/"+user.getUid() + System.currentTimeMillis());
                                UploadTask uploadTask = imageRef.putFile(file);

                                // Register observers to listen for when the upload is done or if it fails
                                uploadTask.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        hideProgressDialog();
                                        Toast.makeText(SendImageActivity.this, getResources().getString(R.string.picture_not_sent), Toast.LENGTH_LONG).show();
                                    }
                                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        Uri downloadUrl = taskSnapshot.getDownloadUrl();

                                        //create Recipient ID field from database recipient and sender fields
                                        final String recipientId;
                                        // The other participant is whichever stored id is not the
                                        // current user. If the stored sender is abc and the user
                                        // is abc, the stored recipient receives the message;
                                        // otherwise the stored sender does.
                                        if (simpleConversation.getSender().equals(user.getUid())) {
                                            recipientId = simpleConversation.getRecipient();
                                        } else {
                                            recipientId = simpleConversation.getSender();
                                        }

                                        //prepare message object
                                        Message message = new Message();
                                        // One timestamp is shared by the message and by both
                                        // summary updates, so they agree.
                                        final long time = System.currentTimeMillis();
                                        // push() on the root only generates a unique key; nothing
                                        // is written there, and the key becomes the child name of
                                        // the message node.
                                        message.setId(mDatabase.push().getKey());
                                        assert downloadUrl != null;
                                        // The message body is the storage download URL, not text.
                                        message.setMessage(downloadUrl.toString());
                                        message.setRecipient(recipientId);
                                        message.setSender(user.getUid());
                                        message.setTime(time);
                                        message.setRead(false);

                                        //Write message to database
                                        mDatabase.child(Constants.FIREBASE_CHILD_CONVERSATIONS).child(conversationKey).child(Constants.FIREBASE_CHILD_MESSAGES).child(message.getId()).setValue(message);

                                        //Get unread message count from recipient user-conversation
                                        //Increment it to update it
                                        mDatabase.child(Constants.FIREBASE_CHILD_USERS).child(recipientId).child(Constants.FIREBASE_CHILD_CONVERSATIONS).child(conversationKey).child(Constants.FIREBASE_CHILD_UNREAD_MESSAGE_COUNT).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                // Read, then increment: a stored count of 2 becomes
                                                // 3. Firebase returns whole numbers as Long, hence
                                                // the cast.
                                                long unreadMessageCount = (long) dataSnapshot.getValue() + 1;

                                                // All five paths go into one updateChildren call, so
                                                // the recipient's count, time and preview and the
                                                // sender's time and preview are applied together.
                                                Map<String, Object> childUpdates = new HashMap<>();
                                                childUpdates.put("users/" + recipientId + "/conversations/" + conversationKey + "/unreadMessageCount", unreadMessageCount);
                                                // Stored negated, so a later send gives a smaller
                                                // value: a send at 2000 ms stores -2000, below the
                                                // -1000 of a send at 1000 ms. An ascending sort on
                                                // this field therefore lists the newest conversation
                                                // first.
                                                childUpdates.put("users/" + recipientId + "/conversations/" + conversationKey + "/timeStamp", time*-1);
                                                // The preview text is the localized image label, not
                                                // the URL.
                                                childUpdates.put("users/" + recipientId + "/conversations/" + conversationKey + "/lastMessage", getResources().getString(R.string.image));
                                                childUpdates.put("users/" + user.getUid() + "/conversations/" + conversationKey + "/timeStamp", time*-1);
                                                childUpdates.put("users/" + user.getUid() + "/conversations/" + conversationKey + "/lastMessage", getResources().getString(R.string.image));
                                                mDatabase.updateChildren(childUpdates);
                                                hideProgressDialog();
                                                // The screen closes once the update has been issued;
                                                // the code does not wait for updateChildren to
                                                // complete.
                                                finish();
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // The message is already written; only the
                                                // summaries are left as they were.
                                                hideProgressDialog();
                                                finish();
                                            }
                                        });
                                    }
                                });
                            } else {
                                // When the conversation is not active, nothing is uploaded and the
                                // screen stays open with the toast.
                                hideProgressDialog();
                                Toast.makeText(SendImageActivity.this, getResources().getString(R.string.receipient_left_conversation), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            hideProgressDialog();
                            Toast.makeText(SendImageActivity.this, getResources().getString(R.string.receipient_not_join_conversation), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        hideProgressDialog();
                        Toast.makeText(SendImageActivity.this, getResources().getString(R.string.picture_not_sent), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so every branch can call
     * it without checking first.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Sending Picture");
            //prevent dialog from being canceled when touched outside dialog box
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }
}
