/*
 * Binds rows for the other-apps chat list: each row shows the title from chats and an avatar found
 * by matching file base names to the title, falling back to the logo drawable. Unlike
 * ChatListAdapter it shows no message, time or unread details and opens no database. Rows are
 * tinted by whether allEntries' entry at the same position is in selectedEntries, so chats and
 * allEntries must share length and order.
 */
package com.brarifen.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarifen.model.StringPair;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class OtherChatListAdapter extends RecyclerView.Adapter<OtherChatListAdapter.OtherChatViewHolder>{
    Context context;
    private List<StringPair> chats;
    public List<StringPair> allEntries;
    public List<StringPair> selectedEntries;
    private ArrayList<String> filePaths;


    /**
     * The lists are stored as passed, not copied, so the caller's later changes to them appear on
     * the next bind.
     */
    public OtherChatListAdapter(Context context, List<StringPair> chats, ArrayList<String> filePaths, List<StringPair> allEntries, List<StringPair> selectedEntries) {
        this.context = context;
        this.filePaths = filePaths;
        this.chats = chats;
        this.allEntries = allEntries;
        this.selectedEntries = selectedEntries;


    }


    @Override
    public OtherChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowforlistotherchat,viewGroup,false);
        return new OtherChatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OtherChatViewHolder holder, int position) {
        String title = chats.get(position).getFirst();

        try {
            // Glide takes either the String path or the Integer drawable id from findMediaPath;
            // exceptions are swallowed and the avatar view is left unchanged.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(findMediaPath(title));
            requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true));
            requestBuilder.into(holder.avatarView);
        } catch (Exception e) {}

        // A null title clears any text from a recycled row.
        if (title != null) {
            holder.nameView.setText(title);
        } else {
            holder.nameView.setText("");
        }

        // Selection is tested on allEntries' entry at this position through StringPair's equals,
        // not on the chats entry.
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
        // Example: "/media/Team.png" gives name "Team.png" and base "Team", matching title "Team";
        // a path with no slash has lastIndexOf -1, so the whole string is the name. The first
        // match in list order wins.
        for (int i = 0; i < filePaths.size(); i++) {
            String fileName = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1);
            if (fileName.length() >= 4 && fileName.substring(0, fileName.length() - 4).equals(title)) {
                return filePaths.get(i);
            }
        }
        // No match returns the logo's Integer resource id, hence the Object return type.
        return R.drawable.logo;
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * Finds the row's views once per inflated row so each bind avoids findViewById.
     */
    class OtherChatViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView avatarView;
        RelativeLayout itemLayout;

        OtherChatViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.tv_chat_name);
            RelativeLayout avatarlayout = view.findViewById(R.id.rl_circle);
            avatarView  = view.findViewById(R.id.iv_circle);
            itemLayout = view.findViewById(R.id.ll_listitem);
        }
    }

}
