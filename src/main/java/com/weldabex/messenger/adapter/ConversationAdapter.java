/*
 * Binds a list of Conversation objects to list rows that show the recipient name, an optional last
 * message, a relative time and an unread badge, and it keeps a separate set of selected row
 * positions. getView reuses rows through a ViewHolder stored in each view's tag. Every selection
 * change calls notifyDataSetChanged so the list redraws. The conversations list is the same object
 * handed to the constructor and the superclass, so remove and any outside change to it are what
 * the rows show.
 */
package com.weldabex.messenger.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldabex.messenger.R;
import com.weldabex.messenger.model.Conversation;

import java.util.List;

public class ConversationAdapter extends ArrayAdapter<Conversation> {
    private Context context;
    private List<Conversation> conversations;
    /**
     * Selected positions keyed by row index; only true values are stored, so its size is the
     * number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private LayoutInflater mInflater;

    public ConversationAdapter(Context context, int resourceId,
                               List<Conversation> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.conversations = objects;
        this.mInflater = LayoutInflater.from(context);
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public long getItemId(int position) {
        // indexOf finds the first equal entry, so the id equals the position unless an equal
        // conversation sits earlier in the list.
        return conversations.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its four views once; a recycled row gets them back from the tag set
        // at the end of this method.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.conversation, null);
            holder.recipientName = convertView.findViewById(R.id.name_textView);
            holder.lastMessage = convertView.findViewById(R.id.message_txtView);
            holder.time =  convertView.findViewById(R.id.time_txtView);
            holder.unreadMessageCount = convertView.findViewById(R.id.unread_message_count);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Populate the data from the data object via the viewHolder object
        // into the template views.
        holder.recipientName.setText(conversations.get(position).getRecipientName());
        // A null last message hides the view with GONE so it takes no space; VISIBLE is set again
        // because the row may be recycled from one that hid it.
        if (conversations.get(position).getLastMessage() != null) {
            holder.lastMessage.setVisibility(View.VISIBLE);
            holder.lastMessage.setText(conversations.get(position).getLastMessage());
        } else {
            holder.lastMessage.setVisibility(View.GONE);
        }
        // The stored time stamp is negated before use, so a stored -1700000000000 becomes
        // 1700000000000 ms, shown relative to now, for example as "5 minutes ago".
        String time = (String) DateUtils
                .getRelativeTimeSpanString(context,
                        conversations.get(position).getTimeStamp() * -1, false);
        holder.time.setText(time);
        // A count of zero hides the badge, and any other count is shown as its number.
        if (conversations.get(position).getUnreadMessageCount() == 0) {
            holder.unreadMessageCount.setVisibility(View.GONE);
        } else {
            holder.unreadMessageCount.setVisibility(View.VISIBLE);
            holder.unreadMessageCount.setText(String.valueOf(conversations.get(position).getUnreadMessageCount()));
        }
        // Runs on every pass; for a recycled row it stores the same holder again.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void remove(Conversation object) {
        // Changes the backing list directly and redraws; selected positions are left as they were.
        conversations.remove(object);
        notifyDataSetChanged();
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle selects a row and the second
        // clears it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A fresh array replaces the old one, so an array returned earlier by getSelectedIds keeps
        // the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    private void selectView(int position, boolean value) {
        // False deletes the key instead of storing false, which keeps getSelectedCount equal to
        // the number of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public Conversation getConversation(int position) {
        return getConversations().get(position);
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array, so changes made through it alter the selection until removeSelection
     * replaces it.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    // View lookup cache
    private class ViewHolder {
        TextView recipientName;
        TextView lastMessage;
        TextView time;
        TextView unreadMessageCount;
    }
}
