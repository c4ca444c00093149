/*
 * Binds chat messages to RecyclerView rows that show the text and a 12-hour time. It fills only
 * the message and time views that ChatMessageAdapter uses for received messages. Rows whose
 * matching entry in chats appears in selectedChats get the selected background colour, and all
 * others get the normal one.
 */
package com.brarifen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarifen.model.StringTriple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class SimpleChatAdapter extends RecyclerView.Adapter<SimpleChatAdapter.SimpleChatHolder> {
    Context context;
    public List<StringTriple> chats;
    public List<StringTriple> selectedChats;
    private List<StringTriple> messages = new ArrayList<>();

    public SimpleChatAdapter(Context context, List<StringTriple> messages, List<StringTriple> chats, List<StringTriple> selectedChats) {
        this.context = context;
        this.messages = messages;
        this.chats = chats;
        this.selectedChats = selectedChats;
    }

    @Override
    public SimpleChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowforallchatactivity, parent, false);
        return new SimpleChatHolder(view);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Parses month name, day, year and 12-hour time with seconds in the default locale, then keeps
     * hours, minutes and AM/PM. The caller catches any exception from this method and shows the
     * raw text.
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
    public void onBindViewHolder(SimpleChatHolder holder, int position) {
        String message = messages.get(position).getFirst();
        String time = messages.get(position).getSecond();

        // Only the first two fields, text and time, are read; the third field is not used here.
        holder.messageText.setText(message.trim());
        try {
            holder.timeText.setText(formatTime(time));
        } catch (final Exception e) {
            holder.timeText.setText(time);
        }


        // Both colours are set on every bind, since a recycled holder may still carry the selected
        // colour. chats must have an entry at every message position.
        boolean isSelected = selectedChats.contains(chats.get(position));
        holder.itemLayout.setBackgroundColor(isSelected ? ContextCompat.getColor(context, R.color.list_item_selected_state) : ContextCompat.getColor(context, R.color.list_item_normal_state));



    }

    class SimpleChatHolder extends RecyclerView.ViewHolder {

        TextView messageText, timeText;
        FrameLayout itemLayout;

        SimpleChatHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_listitem);
            messageText = itemView.findViewById(R.id.textview_message);
            timeText = itemView.findViewById(R.id.textviewtime);

        }
    }
}
