/*
 * Binds chat messages to RecyclerView rows that show either a receiver bubble or a sender bubble,
 * chosen by each message's third field, with its text and a formatted time. Binding also writes
 * the message's date into a shared date view on OpenSingleChatActivity, so that view holds the
 * date of the most recently bound row. Rows whose matching entry in chats is found in
 * selectedChats get the selected background colour.
 */
package com.brarifen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarifen.AppActivities.OpenSingleChatActivity;
import com.brarifen.model.StringTriple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ChatMessageHolder> {
    Context context;
    public List<StringTriple> chats;
    public List<StringTriple> selectedChats;
    private List<StringTriple> messages = new ArrayList<>();

    public ChatMessageAdapter(Context context, List<StringTriple> messages, List<StringTriple> chats, List<StringTriple> selectedChats) {
        this.context = context;
        this.messages = messages;
        this.chats = chats;
        this.selectedChats = selectedChats;
    }

    @Override
    public ChatMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowforallchatactivity, parent, false);
        return new ChatMessageHolder(view);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Parses text in the pattern month name, day, year and 12-hour time with seconds and AM/PM
     * marker, then reformats it as month, day and year without the time. Both formats use the
     * default locale, so month names and markers in the text must match it. Callers catch any
     * exception from this method and show the raw text instead.
     */
    private String formatDate(String dateText) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa");
        Date date = null;
        try {
            date = format.parse(dateText);

        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd,yyyy");

        String result = destFormat.format(date);
        System.out.println(".....Date..." + result);
        return result;
    }

    /**
     * Same parsing as formatDate, but it keeps only hours, minutes and the AM/PM marker, dropping
     * seconds and the date.
     */
    private String formatTime(String dateText) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa");
        Date date = null;
        try {
            date = format.parse(dateText);

        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat destFormat = new SimpleDateFormat("hh:mm aaa");

        String result = destFormat.format(date);
        System.out.println(".....Date..." + result);
        return result;
    }

    @Override
    public void onBindViewHolder(ChatMessageHolder holder, int position) {
        String message = messages.get(position).getFirst();
        String time = messages.get(position).getSecond();
        String type = messages.get(position).getThird();

        // A time text that does not parse is shown unchanged in the date view.
        try {
            OpenSingleChatActivity.dateView.setText(formatDate(time));
        }catch (Exception e){
            OpenSingleChatActivity.dateView.setText(time);
        }

        // "0" selects the receiver layout, and any other value selects the sender layout. Both
        // layouts get their visibility set on every bind because a recycled holder may still show
        // the other one.
        if (type.equals("0")) {
            holder.receiverLayout.setVisibility(View.VISIBLE);
            holder.senderLayout.setVisibility(View.GONE);
            holder.messageText.setText(message.trim());
            try {
                holder.timeText.setText(formatTime(time));
            } catch (final Exception e) {
                holder.timeText.setText(time);
            }
        } else {
            holder.senderLayout.setVisibility(View.VISIBLE);
            holder.receiverLayout.setVisibility(View.GONE);
            holder.senderMessageText.setText(message.trim());
            try {
                holder.senderTimeText.setText(formatTime(time));
            } catch (final Exception e) {
                holder.senderTimeText.setText(time);
            }
        }



        // chats is indexed at the same position as messages, so it must have at least as many
        // entries. Selection is matched with contains, which relies on StringTriple's equals. Both
        // colours are set explicitly so a recycled row never keeps a stale highlight.
        boolean isSelected = selectedChats.contains(chats.get(position));
        holder.itemLayout.setBackgroundColor(isSelected ? ContextCompat.getColor(context, R.color.list_item_selected_state) : ContextCompat.getColor(context, R.color.list_item_normal_state));

    }

    class ChatMessageHolder extends RecyclerView.ViewHolder {

        TextView messageText, senderMessageText, timeText, senderTimeText;
        FrameLayout itemLayout;
        RelativeLayout receiverLayout, senderLayout;

        ChatMessageHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_listitem);
            messageText = itemView.findViewById(R.id.textview_message);
            timeText = itemView.findViewById(R.id.textviewtime);
            senderMessageText = itemView.findViewById(R.id.textview_message_sender);
            senderTimeText = itemView.findViewById(R.id.textviewtime_sender);
            receiverLayout = itemView.findViewById(R.id.layout_receiver);
            senderLayout = itemView.findViewById(R.id.layout_sender);

        }
    }
}
