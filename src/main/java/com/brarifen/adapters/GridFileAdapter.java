/*
 * Backs a grid of thumbnails that Glide loads from files. Each cell shows a tick mark when its
 * position is selected, and a play badge depending on viewType. Selection uses a list of
 * positions: selectAll and toggleSelection edit, redraw and return the live list, and setFiles
 * replaces the data, clears the selection and refreshes the cached count.
 */
package com.brarifen.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class GridFileAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<File> files;
    /**
     * Cached size that getCount returns; it changes only in refreshCount, not when the list is
     * edited in place.
     */
    private int count;

    private List<Integer> selectedPositions = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Picks the play-badge rule in getView; the constructor fixes it for the adapter's lifetime.
     */
    private int viewType;

    public GridFileAdapter(Context context, ArrayList<File> files, int viewType) {
        this.context = context;
        this.files = files;
        this.viewType = viewType;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        count = files.size();
        Log.e("FilesListSize", count + "");
    }

    private void refreshCount() {
        count = files.size();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection as 0 through count minus 1, so 4 cells give [0, 1, 2, 3], and returns
     * the adapter's own list.
     */
    public List<Integer> selectAll() {
        selectedPositions = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();

        return selectedPositions;
    }

    public List<Integer> toggleSelection(int i) {
        if (selectedPositions.contains(i)) {
            // The cast selects remove(Object), so the value i is removed, not the element at index
            // i.
            selectedPositions.remove((Integer) i);
        } else {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();

        return selectedPositions;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
        this.selectedPositions = new ArrayList<>();

        refreshCount();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_view_item, null);
        }
        ImageView imageView = convertView.findViewById(R.id.iv_grid);
        ImageView gridPlayIcon = convertView.findViewById(R.id.iv_grid_play);
        ImageView ivSelection = convertView.findViewById(R.id.iv_selection);

        if (selectedPositions.contains(position)) {
            ivSelection.setVisibility(View.VISIBLE);
        } else {
            ivSelection.setVisibility(View.GONE);
        }
        // 1 shows the badge on every cell. 3 shows it only when the name contains ".mp4":
        // "clip.mp4" gets it, "photo.jpg" does not. Any other value leaves the badge as the layout
        // or a reused cell had it.
        switch (viewType) {
            case 1:
                gridPlayIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                String name = files.get(position).getName();
                if (!name.contains(".mp4")) {
                    gridPlayIcon.setVisibility(View.GONE);
                } else {
                    gridPlayIcon.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Glide loads the file asynchronously into the cell, replacing any image left from a
        // reused view.
        Glide.with(context).load(files.get(position)).into(imageView);
        return convertView;
    }
}
