package com.weldabex.messenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.weldabex.messenger.Constants;
import com.weldabex.messenger.DialogFragment;
import com.weldabex.messenger.R;
import com.weldabex.messenger.adapter.ConversationAdapter;
import com.weldabex.messenger.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's conversations, newest first. The action bar's action starts a new
 * conversation; a long press starts a selection whose conversations can be deleted.
 */
public class MainActivity extends AppCompatActivity implements DialogFragment.EditNameDialogListener, AbsListView.MultiChoiceModeListener {

    private DatabaseReference mDatabase;
    private FirebaseUser user;
    private Query conversationsQuery;
    private ValueEventListener conversationsListener;
    private List<Conversation> conversations = new ArrayList<>();
    private ConversationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Set up Firebase
        user = FirebaseAuth.getInstance().getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        adapter = new ConversationAdapter(this, R.layout.conversation, conversations);
        ListView listView = findViewById(R.id.conversations);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.putExtra("conversationKey", adapter.getConversation(position).getId());
                startActivity(intent);
            }
        });

        // An ascending sort on the negated time of the last event lists the newest conversation
        // first.
        conversationsQuery = mDatabase.child(Constants.FIREBASE_CHILD_USERS).child(user.getUid()).child(Constants.FIREBASE_CHILD_CONVERSATIONS).orderByChild(Constants.FIREBASE_CHILD_TIMESTAMP);
        conversationsListener = conversationsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                conversations.clear();
                for (DataSnapshot conversation : dataSnapshot.getChildren()) {
                    conversations.add(conversation.getValue(Conversation.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        conversationsQuery.removeEventListener(conversationsListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.new_conversation) {
            new DialogFragment().show(getSupportFragmentManager(), "name");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinishEditDialog(String inputText) {
        //Create the conversation with the user as its sender and add it to the user's conversations
        String conversationKey = mDatabase.push().getKey();
        String conversationPath = Constants.FIREBASE_CHILD_CONVERSATIONS + "/" + conversationKey + "/";
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(conversationPath + Constants.FIREBASE_CHILD_ID, conversationKey);
        childUpdates.put(conversationPath + Constants.FIREBASE_CHILD_SENDER, user.getUid());
        childUpdates.put(conversationPath + Constants.FIREBASE_CHILD_IS_ACTIVE, true);
        childUpdates.put(Constants.FIREBASE_CHILD_USERS + "/" + user.getUid() + "/" + Constants.FIREBASE_CHILD_CONVERSATIONS + "/" + conversationKey,
                new Conversation(conversationKey, inputText, null, System.currentTimeMillis() * -1, 0));
        mDatabase.updateChildren(childUpdates);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        adapter.toggleSelection(position);
        mode.setTitle(String.valueOf(adapter.getSelectedCount()));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.delete) {
            return false;
        }
        //Remove the selected conversations from the user's conversations and mark them inactive
        SparseBooleanArray selected = adapter.getSelectedIds();
        Map<String, Object> childUpdates = new HashMap<>();
        // From the last position down, so that each removal leaves the positions still to read.
        for (int i = selected.size() - 1; i >= 0; i--) {
            Conversation conversation = adapter.getConversation(selected.keyAt(i));
            childUpdates.put(Constants.FIREBASE_CHILD_USERS + "/" + user.getUid() + "/" + Constants.FIREBASE_CHILD_CONVERSATIONS + "/" + conversation.getId(), null);
            childUpdates.put(Constants.FIREBASE_CHILD_CONVERSATIONS + "/" + conversation.getId() + "/" + Constants.FIREBASE_CHILD_IS_ACTIVE, false);
            adapter.remove(conversation);
        }
        mDatabase.updateChildren(childUpdates);
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.removeSelection();
    }
}
