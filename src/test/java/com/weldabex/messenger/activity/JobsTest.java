package com.weldabex.messenger.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.weldabex.messenger.R;
import com.weldabex.messenger.adapter.ConversationAdapter;
import com.weldabex.messenger.model.Conversation;
import com.weldabex.messenger.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job run as its user would, from the screen that the app opens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    private final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

    @Before
    public void setUp() {
        SoLoader.setInTestMode();
        database.setValue(null);
    }

    private Object read(String path) {
        final Object[] value = new Object[1];
        database.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return value[0];
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static Dialog nameDialog(String name) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_editTxt)).setText(name);
        return dialog;
    }

    @Test
    public void launcherOpensConversationList() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.weldabex.messenger")).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listShowsNewestFirstAndFollowsChanges() {
        long now = System.currentTimeMillis();
        database.child("users/" + uid + "/conversations/a").setValue(new Conversation("a", "Ann", null, -now + 5000, 0));
        database.child("users/" + uid + "/conversations/b").setValue(new Conversation("b", "Bob", "Picture", -now, 2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.conversations);
        ListAdapter adapter = list.getAdapter();

        View bob = adapter.getView(0, null, list);
        assertEquals("Bob", text(bob, R.id.name_textView));
        assertEquals("Picture", text(bob, R.id.message_txtView));
        assertEquals("2", text(bob, R.id.unread_message_count));
        View ann = adapter.getView(1, null, list);
        assertEquals("Ann", text(ann, R.id.name_textView));
        assertNull(text(ann, R.id.message_txtView));
        assertNull(text(ann, R.id.unread_message_count));

        database.child("users/" + uid + "/conversations/a/timeStamp").setValue(-now - 1000);
        assertEquals("a", ((Conversation) adapter.getItem(0)).getId());
    }

    @Test
    public void newConversationIsCreatedOnlyWithAName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.new_conversation);
        nameDialog("Carl").findViewById(R.id.button_cancel).performClick();
        shadowOf(main).clickMenuItem(R.id.new_conversation);
        Dialog dialog = nameDialog("");
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals(main.getString(R.string.conversation_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(read(""));

        ((EditText) dialog.findViewById(R.id.name_editTxt)).setText("Dan");
        dialog.findViewById(R.id.button_ok).performClick();
        Map<?, ?> conversations = (Map<?, ?>) read("conversations");
        String key = (String) conversations.keySet().iterator().next();
        assertEquals(1, conversations.size());
        assertEquals(uid, read("conversations/" + key + "/sender"));
        assertEquals(true, read("conversations/" + key + "/isActive"));
        assertEquals("Dan", read("users/" + uid + "/conversations/" + key + "/recipientName"));
        assertEquals(0L, read("users/" + uid + "/conversations/" + key + "/unreadMessageCount"));
        assertEquals(1, main.<ListView>findViewById(R.id.conversations).getAdapter().getCount());
    }

    @Test
    public void deleteRemovesSelectedSummariesAndLeavesConversations() {
        for (String key : new String[]{"a", "b"}) {
            database.child("conversations/" + key + "/isActive").setValue(true);
            database.child("users/" + uid + "/conversations/" + key).setValue(new Conversation(key, key, null, -1, 0));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.conversations);
        list.setItemChecked(1, true);
        main.findViewById(R.id.delete).performClick();

        assertNull(read("users/" + uid + "/conversations/b"));
        assertEquals(false, read("conversations/b/isActive"));
        assertEquals(true, read("conversations/a/isActive"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, ((ConversationAdapter) list.getAdapter()).getSelectedCount());
    }

    @Test
    public void invitationLinkJoinsUnderTheGivenNameOrCloses() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weldabex://messenger/c1"));
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        nameDialog("Eve").findViewById(R.id.button_ok).performClick();
        assertEquals(uid, read("conversations/c1/recipient"));
        assertEquals("Eve", read("users/" + uid + "/conversations/c1/recipientName"));
        assertEquals(0L, read("users/" + uid + "/conversations/c1/unreadMessageCount"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        database.setValue(null);
        splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        nameDialog("").findViewById(R.id.button_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(read(""));
    }

    private Message message(String sender, String text, boolean read) {
        Message message = new Message();
        message.setId(database.push().getKey());
        message.setSender(sender);
        message.setMessage(text);
        message.setRead(read);
        database.child("conversations/c1/messages/" + message.getId()).setValue(message);
        return message;
    }

    @Test
    public void chatShowsOwnMessagesRightOthersLeftAndPictures() {
        Message other = message("other", "Hello", false);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("conversationKey", "c1")).setup().get();
        ListView list = chat.findViewById(R.id.messages);
        // The row of another's message is recycled for the user's own one that takes its place.
        database.child("conversations/c1/messages/" + other.getId()).setValue(null);
        message(uid, "Hi", true);
        message("other", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/p?alt=media", false);
        // Room for the first row alone, so that no picture is fetched from outside.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40);

        LinearLayout mine = (LinearLayout) list.getChildAt(0);
        assertEquals("Hi", text(mine, R.id.message));
        assertEquals(Gravity.END, mine.getGravity() & Gravity.END);
        assertEquals(R.drawable.ic_double_tick_green, shadowOf(((ImageView) mine.findViewById(R.id.read_receipts)).getDrawable()).getCreatedFromResId());
        assertEquals(1, list.getChildCount());
        LinearLayout picture = (LinearLayout) list.getAdapter().getView(1, null, list);
        assertEquals(Gravity.START, picture.getGravity() & Gravity.START);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.picture_layout).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.blank).getVisibility());
        assertEquals(R.drawable.ic_double_tick_grey, shadowOf(((ImageView) picture.findViewById(R.id.read_receipts)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedPictureGoesToSendImageActivity() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("conversationKey", "c1")).setup().get();
        chat.findViewById(R.id.pick_picture).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent send = shadowOf(chat).getNextStartedActivity();
        assertEquals(SendImageActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("c1", send.getStringExtra("conversationKey"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(send.getStringExtra("picturePath")).toPath()));
    }

    private SendImageActivity sendPicture() throws Exception {
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        SendImageActivity send = Robolectric.buildActivity(SendImageActivity.class, new Intent()
                .putExtra("picturePath", picture.getPath()).putExtra("conversationKey", "c1")).setup().get();
        send.findViewById(R.id.send).performClick();
        return send;
    }

    @Test
    public void pictureIsSentToAJoinedActiveRecipient() throws Exception {
        database.child("conversations/c1/sender").setValue("other");
        database.child("conversations/c1/recipient").setValue(uid);
        database.child("conversations/c1/isActive").setValue(true);
        database.child("users/other/conversations/c1").setValue(new Conversation("c1", "Me", null, -1, 2));
        database.child("users/" + uid + "/conversations/c1").setValue(new Conversation("c1", "Other", null, -1, 0));
        SendImageActivity send = sendPicture();

        Map<?, ?> messages = (Map<?, ?>) read("conversations/c1/messages");
        assertEquals(1, messages.size());
        Map<?, ?> message = (Map<?, ?>) messages.values().iterator().next();
        assertTrue(((String) message.get("message")).startsWith("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/"));
        assertEquals(uid, message.get("sender"));
        assertEquals("other", message.get("recipient"));
        assertEquals(false, message.get("read"));
        assertEquals(3L, read("users/other/conversations/c1/unreadMessageCount"));
        for (String user : new String[]{"other", uid}) {
            assertEquals(-(Long) message.get("time"), read("users/" + user + "/conversations/c1/timeStamp"));
            assertEquals(send.getString(R.string.image), read("users/" + user + "/conversations/c1/lastMessage"));
        }
        assertTrue(send.isFinishing());
    }

    @Test
    public void pictureIsRefusedUntilTheRecipientJoinsAndAfterItLeavesOrIfTheUploadFails() throws Exception {
        database.child("conversations/c1/sender").setValue(uid);
        database.child("conversations/c1/isActive").setValue(true);
        SendImageActivity send = sendPicture();
        assertEquals(send.getString(R.string.receipient_not_join_conversation), ShadowToast.getTextOfLatestToast());

        database.child("conversations/c1/recipient").setValue("other");
        database.child("conversations/c1/isActive").setValue(false);
        send = sendPicture();
        assertEquals(send.getString(R.string.receipient_left_conversation), ShadowToast.getTextOfLatestToast());

        database.child("conversations/c1/isActive").setValue(true);
        send = Robolectric.buildActivity(SendImageActivity.class, new Intent().putExtra("picturePath",
                new File(send.getCacheDir(), "gone.png").getPath()).putExtra("conversationKey", "c1")).setup().get();
        send.findViewById(R.id.send).performClick();
        assertEquals(send.getString(R.string.picture_not_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("conversations/c1/messages"));
        assertFalse(send.isFinishing());
    }
}
