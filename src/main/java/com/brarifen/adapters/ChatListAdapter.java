/*
 * Binds chat rows in a RecyclerView: each row's title comes from chats, its avatar from a file
 * path whose base name equals the title (or the logo drawable), and its last message, time and
 * unread badge from DatabaseHelper queries run on an AsyncTask. The position indexes both chats
 * and allEntries, so the two lists must keep the same length and order. Rows whose allEntries
 * entry is in selectedEntries get the selected background. The lists are stored as passed, so
 * later changes by their owner show on the next bind.
 */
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>{
    Context context;
    private List<StringPair> chats;
    public List<StringPair> allEntries;
    public List<StringPair> selectedEntries;
    private ArrayList<String> filePaths;
    /**
     * One helper per adapter, created in the constructor and queried from the background tasks
     * started by loadChatDetails.
     */
    DatabaseHelper dbHelper;


    public ChatListAdapter(Context context, List<StringPair> chats, ArrayList<String> filePaths, List<StringPair> allEntries, List<StringPair> selectedEntries) {
        this.context = context;
        this.filePaths = filePaths;
        this.chats = chats;
        this.allEntries = allEntries;
        this.selectedEntries = selectedEntries;
        // Constructing DatabaseHelper opens the writable database, so table creation or upgrade
        // happens here, on the calling thread.
        dbHelper = new DatabaseHelper(context);
    }


    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed with attachToRoot false so the row gets the RecyclerView's layout
        // params while RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowforlistviewallchat,viewGroup,false);
        return new ChatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        String title = chats.get(position).getFirst();

        try {
            // findMediaPath returns either a String path or an Integer drawable id, and Glide's
            // load(Object) takes both; any exception is swallowed, leaving the avatar view
            // unchanged.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(findMediaPath(title));
            // Loads go to the disk cache in all forms but skip the memory cache, so each bind is
            // served from disk or the source rather than memory.
            requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true));
            requestBuilder.into(holder.avatarView);
        } catch (Exception e) {}

        holder.nameView.setText(title);

        // The three text views and the badge are filled later on the main thread by the task's
        // onPostExecute, not before this method returns.
        loadChatDetails(title, holder.lastMessageView, holder.dateView, holder.unreadCountView, holder.unreadLayout);

        // Selection is tested on allEntries' entry at this position, not on the chats entry, using
        // StringPair's equals through List.contains.
        if (selectedEntries.contains(allEntries.get(position))) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_selected_state));
        } else {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_normal_state));
        }
    }

    /**
     * Returns the raw title at this position, the same key used for the avatar and database
     * lookups.
     */
    public String getTitleAt(int position) {
        return chats.get(position).getFirst();
    }

    // matches the title against file names without their 4-character extension
    public Object findMediaPath(String title) {
        // Example: "/media/Family Group.jpg" gives name "Family Group.jpg", base "Family Group",
        // which matches that title; a ".jpeg" name keeps a trailing dot and does not match. The
        // first matching path in list order wins.
        for (int i = 0; i < filePaths.size(); i++) {
            String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
            // A file name shorter than 4 characters, or a null title, matches nothing.
            if (fileName.length() >= 4 && fileName.substring(0, fileName.length() - 4).equals(title)) {
                return filePaths.get(i);
            }
        }
        // With no match the Integer resource id of the logo is returned, which is why the return
        // type is Object.
        return R.drawable.logo;
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Looks up the row's views once per inflated row so each bind avoids findViewById.
     */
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
     * Each call starts a new AsyncTask; the anonymous class holds the adapter and the passed views
     * until it finishes, which is the reference the StaticFieldLeak warning concerns.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChatDetails(final String title, final TextView lastMessageView, final TextView dateView, final TextView unreadCountView, final RelativeLayout unreadLayout) {
        new AsyncTask<Void, Void, Void>() {
            String lastMessage, lastDate;
            int unreadCount;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread as three separate queries keyed by title; results are
                // kept in the task's fields for onPostExecute.
                lastMessage = dbHelper.getLastChatText(title);
                lastDate = dbHelper.getLastChatDate(title);
                unreadCount = dbHelper.getUnreadCount(title);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so the views can be changed here.
                lastMessageView.setText(lastMessage);
                dateView.setText(formatTime(lastDate));
                // A count of 0, which getUnreadCount also returns for a title with no row, hides
                // the badge with INVISIBLE, keeping its space in the layout.
                if (unreadCount > 0) {
                    unreadLayout.setVisibility(View.VISIBLE);
                    unreadCountView.setText(unreadCount + "");
                } else {
                    unreadLayout.setVisibility(View.INVISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Turns a stored date string into a 12-hour clock time; the date part is parsed but not shown.
     */
    private String formatTime(String strDate) {

        Log.e("TimeOnly",String.valueOf(strDate));
        SimpleDateFormat simpleDateFormat;

        // K is the 0–11 hour with no AM/PM field; lenient parsing carries 12–23 into the afternoon.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd K:mm:ss.SSS");
        Date date = null;
        try {
            // Example: a time part of 15:04:05.000 is read leniently as 15 hours past midnight,
            // and "hh:mm a" then gives 03:04 PM; text not in this pattern throws and is caught
            // below.
            date = simpleDateFormat.parse(strDate);
            Log.e("TimeOnly1",date.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or unparseable date shows no time.
        if (date == null) {
            return "";
        }
        String time = new SimpleDateFormat("hh:mm a").format(date);
        Log.e("TimeOnly2",time);
        return time;

    }

}
