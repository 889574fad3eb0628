/*
 * Renders chat messages as list rows, using a right-side layout for messages whose sender is the
 * signed-in user and a left-side one for all others. getItemViewType and getLayoutResource apply
 * the same sender test, so a recycled row has the layout its message needs. Each row shows either
 * the text or, when the text begins with IMAGE_URL, a picture that Fresco loads from that address.
 * It also shows an HH:mm time and a green or grey read tick. The signed-in user is read once, in
 * the constructor.
 */
package com.weldabex.messenger.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.weldabex.messenger.R;
import com.weldabex.messenger.model.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends ArrayAdapter<Message> {
    /**
     * Taken from FirebaseAuth when the adapter is built; isMine compares each sender with its uid.
     */
    private FirebaseUser user;
    private Context context;
    private List<Message> messages;
    /**
     * Set to every message passed to getView, so it holds whichever row the list drew most
     * recently, not the last message in the list.
     */
    private Message lastMessage;
    /**
     * Address prefix that marks a message text as a picture link.
     */
    private String IMAGE_URL;

    public MessageAdapter(Context context, int resourceId,
                          List<Message> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.messages = objects;
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        this.user = mAuth.getCurrentUser();
        this.IMAGE_URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com";
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return messages.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Message message = getItem(position);
        int layoutResource = getLayoutResource(position);

        lastMessage = message;

        ViewHolder viewHolder;

        // A recycled view comes from a row of the same view type, so it has this message's
        // layout.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(layoutResource, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        assert message != null;
        viewHolder.message.setText(message.getMessage());
        // HH gives a 24-hour clock, so a message sent at 2:05 in the afternoon shows as 14:05.
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(message.getTime());
        String time = df.format(date);
        viewHolder.time.setText(time);
        // A read message gets the green double tick and an unread one the grey.
        if (message.isRead()) {
            viewHolder.readReceipt.setImageResource(R.drawable.ic_double_tick_green);
        } else {
            viewHolder.readReceipt.setImageResource(R.drawable.ic_double_tick_grey);
        }
        // Both layouts are first reset to the text state because a recycled row may still show the
        // picture of its previous message.
        viewHolder.pictureLayout.setVisibility(View.GONE);
        viewHolder.textLayout.setVisibility(View.VISIBLE);
        if (message.getMessage().startsWith(IMAGE_URL)) {
            viewHolder.pictureLayout.setVisibility(View.VISIBLE);
            viewHolder.textLayout.setVisibility(View.GONE);
            Uri uriImageFile = Uri.parse(message.getMessage());
            // Progressive rendering lets a progressive JPEG appear in stages while it downloads.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uriImageFile)
                    .setProgressiveRenderingEnabled(true).build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(viewHolder.picture.getController())
                    .build();
            viewHolder.picture.setController(draweeController);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every value getItemViewType returns, which here are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the current user's messages and 0 for others; getLayoutResource uses the
        // same test, which keeps view types and layouts in step.
        return isMine(messages.get(position)) ? 1 : 0;
    }

    private int getLayoutResource(int position) {
        int layoutResource;
        if (isMine(messages.get(position))) {
            layoutResource = R.layout.item_chat_right_after;
        } else {
            layoutResource = R.layout.item_chat_left_after;
        }
        return layoutResource;
    }

    private boolean hasSameSender(Message message) {
        return lastMessage.getSender().equals(message.getSender());
    }

    private boolean isMine(Message message) {
        // Uses the user captured at construction, so a later sign-in as someone else does not
        // change which side messages appear on.
        return message.getSender().equals(user.getUid());
    }

    private class ViewHolder {
        TextView message;
        TextView time;
        ImageView readReceipt;
        RelativeLayout textLayout;
        FrameLayout pictureLayout;
        SimpleDraweeView picture;

        ViewHolder(View v) {
            message = v.findViewById(R.id.message);
            time = v.findViewById(R.id.time);
            readReceipt = v.findViewById(R.id.read_receipts);
            picture = v.findViewById(R.id.picture);
            textLayout = v.findViewById(R.id.blank);
            pictureLayout = v.findViewById(R.id.picture_layout);
        }
    }
}
