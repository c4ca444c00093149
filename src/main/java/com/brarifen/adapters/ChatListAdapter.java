package com.brarifen.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarifen.model.DatabaseHelper;
import com.brarifen.model.StringPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import the.hexcoders.whatsdelete.R;

/**
 * Lists saved chats with avatar, last message, time and unread badge; selection is shown by
 * background colour.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>{
    Context context;
    private List<StringPair> chats;
    /**
     * Selection is checked against allEntries by position, so allEntries must be index-aligned
     * with chats.
     */
    public List<StringPair> allEntries;
    public List<StringPair> selectedEntries;
    private ArrayList<String> filePaths;
    DatabaseHelper dbHelper;


    public ChatListAdapter(Context context, List<StringPair> chats, ArrayList<String> filePaths, List<StringPair> total, List<StringPair> select) {
        this.context = context;
        this.filePaths = filePaths;
        this.chats = chats;
        this.allEntries = total;
        this.selectedEntries = select;
        // The constructor opens the writable database through DatabaseHelper.
        dbHelper = new DatabaseHelper(context);
    }


    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowforlistviewallchat,viewGroup,false);
        ChatViewHolder holder = new ChatViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        String title = chats.get(position).getFirst();

        try {
            // The source is either a matching file path or the logo drawable id, which is why
            // findMediaPath returns Object.
            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(context).load(findMediaPath(title));
            // Applies a request option with caching settings before loading into the avatar.
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true));
            requestBuilder.into(holder.avatarView);
        } catch (Exception e) {}

        holder.nameView.setText(title);

        // Details load off the main thread; a recycled holder may briefly show the previous row's
        // values until the task finishes.
        loadChatDetails(title, holder.lastMessageView, holder.dateView, holder.unreadCountView, holder.unreadLayout);

        // Selection relies on StringPair equality, as contains uses equals.
        if (selectedEntries.contains(allEntries.get(position))) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));
        }
    }

    public String getTitleAt(int position) {
        return chats.get(position).getFirst();
    }

    // matches the title against file names without their 4-character extension
    public Object findMediaPath(String title) {
        for (int i = 0; i < filePaths.size(); i++) {
            String strippedFilePath = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
            // A file name shorter than 4 characters, or a null title, matches nothing.
            if (strippedFilePath.length() >= 4 && strippedFilePath.substring(0, strippedFilePath.length() - 4).equals(title)) {
                return filePaths.get(i);
            }
        }
        return R.drawable.logo;
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    class ChatViewHolder  extends RecyclerView.ViewHolder {
        TextView nameView, lastMessageView, dateView, unreadCountView;
        ImageView avatarView;
        RelativeLayout itemLayout, unreadLayout;

        ChatViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.tv_chat_name);
            RelativeLayout avatarlayout = view.findViewById(R.id.rl_circle);
            avatarView  = view.findViewById(R.id.iv_circle);
            itemLayout = view.findViewById(R.id.ll_listitem);
            lastMessageView = view.findViewById(R.id.tv_last_message);
            dateView = view.findViewById(R.id.tv_date);
            unreadLayout = view.findViewById(R.id.rl_unread_msg);
            unreadCountView = view.findViewById(R.id.tv_unread_msg);
        }
    }

    /**
     * The anonymous task holds the row views until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChatDetails(final String title, final TextView col2TextView, final TextView col3TextView, final TextView col4TextView, final RelativeLayout col4Layout) {
        new AsyncTask<Void, Void, Void>() {
            String col2Value, col3Value;
            int col4Value;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // All three values are read on a background thread; UI is touched only in
                // onPostExecute.
                col2Value = dbHelper.getLastChatText(title);
                col3Value = dbHelper.getLastChatDate(title);
                col4Value = dbHelper.getUnreadCount(title);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                col2TextView.setText(col2Value);
                col3TextView.setText(formatTime(col3Value));
                // A zero or negative count hides the badge but keeps its space, as INVISIBLE still
                // takes layout room.
                if (col4Value > 0) {
                    col4Layout.setVisibility(View.VISIBLE);
                    col4TextView.setText(col4Value + "");
                } else {
                    col4Layout.setVisibility(View.INVISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Turns a stored "yyyy-MM-dd K:mm:ss.SSS" string into "hh:mm a", for example "2020-01-02
     * 3:04:05.000" becomes "03:04 AM".
     */
    private String formatTime(String strDate) {

        Log.e("TimeOnly",String.valueOf(strDate));
        SimpleDateFormat simpleDateFormat;

        // K is the 0–11 hour with no AM/PM field; lenient parsing carries 12–23 into the afternoon.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd K:mm:ss.SSS");
        Date date1 = null;
        try {
            date1 = simpleDateFormat.parse(strDate);
            Log.e("TimeOnly1",date1.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or unparseable date shows no time.
        if (date1 == null) {
            return "";
        }
        String str = new SimpleDateFormat("hh:mm a").format(date1);
        Log.e("TimeOnly2",str);
        return str;

    }

}
