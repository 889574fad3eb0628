package com.weldabex.messenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.weldabex.messenger.Constants;
import com.weldabex.messenger.R;
import com.weldabex.messenger.adapter.MessageAdapter;
import com.weldabex.messenger.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the messages of the conversation given by the "conversationKey" extra as they change. The
 * picture button asks for a picture and hands a copy of it to SendImageActivity.
 */
public class ChatActivity extends AppCompatActivity {

    private static final int PICK_PICTURE = 1;
    private DatabaseReference messagesRef;
    private ValueEventListener messagesListener;
    private List<Message> messages = new ArrayList<>();
    String conversationKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be set up before MessageAdapter's rows, which show pictures through it.
        Fresco.initialize(this);
        setContentView(R.layout.activity_chat);

        conversationKey = getIntent().getStringExtra("conversationKey");
        final MessageAdapter adapter = new MessageAdapter(this, R.layout.item_chat_left_after, messages);
        ((ListView) findViewById(R.id.messages)).setAdapter(adapter);

        //Set up Firebase
        messagesRef = FirebaseDatabase.getInstance().getReference().child(Constants.FIREBASE_CHILD_CONVERSATIONS).child(conversationKey).child(Constants.FIREBASE_CHILD_MESSAGES);
        messagesListener = messagesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Message keys are time-ordered, so the messages come oldest first.
                messages.clear();
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    messages.add(message.getValue(Message.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        findViewById(R.id.pick_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        messagesRef.removeEventListener(messagesListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PICTURE || resultCode != RESULT_OK) {
            return;
        }
        //Copy the picked picture into a file, which SendImageActivity previews and uploads
        File picture = new File(getCacheDir(), "picture" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(picture)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SendImageActivity.class);
        intent.putExtra("picturePath", picture.getPath());
        intent.putExtra("conversationKey", conversationKey);
        startActivity(intent);
    }
}
