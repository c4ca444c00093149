/*
 * Backs a list-style AdapterView of document files. Each row shows an icon chosen from the file
 * extension, the file name, and a tick mark when the row is selected. Selection is kept as a list
 * of positions: selectAll and toggleSelection change it, trigger a redraw and return the live
 * list. setFiles swaps the data, clears the selection and refreshes the cached count.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class DocumentAdapter extends BaseAdapter {
    /**
     * Holds positions, not files, so entries only make sense for the current list; setFiles starts
     * a new empty list.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private Context context;
    private ArrayList<File> files;
    private LayoutInflater inflater;
    /**
     * Cached from files.size() and updated only in refreshCount, so changes made to the list in
     * place are not counted until setFiles runs.
     */
    private int count;

    public DocumentAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.count = files.size();
        Log.e("FilesListSize", count + "");
    }

    private void refreshCount() {
        count = files.size();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection as 0 through count minus 1, so 3 rows give [0, 1, 2]. The returned
     * list is the adapter's own, so callers see later toggles until the next rebuild replaces it.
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
            // The cast selects remove(Object), which removes the value i rather than the element
            // at index i.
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
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated with no parent only when the list has no view to reuse.
            convertView = inflater.inflate(R.layout.rowfordocumentactivity, null);
        }

        ImageView imageView = convertView.findViewById(R.id.imageviewforsc);
        RelativeLayout overlay = convertView.findViewById(R.id.rl_hidden_eye);
        TextView textView = convertView.findViewById(R.id.txt_file_name);
        ImageView ivSelection = convertView.findViewById(R.id.iv_selection);

        if (selectedPositions.contains(position)) {
            ivSelection.setVisibility(View.VISIBLE);
        } else {
            ivSelection.setVisibility(View.GONE);
        }
        try {
            String name = files.get(position).getName();
            // Takes the text after the last dot: "notes.backup.pdf" gives "pdf". With no dot,
            // lastIndexOf returns -1, so the whole name is used.
            String extensionOfString = name.substring(name.lastIndexOf(".") + 1);

            String filetype;

            // Matching uses contains, so any extension that holds "pdf" gets the PDF icon;
            // branches are tried in order and the first match wins.
            if (extensionOfString.contains("pdf")) {
                imageView.setImageResource(R.drawable.bali_pdf);
                filetype = "PDF";
            } else if (extensionOfString.contains("docx")) {
                imageView.setImageResource(R.drawable.bali_doc);
                filetype = "DOC";
            } else if (extensionOfString.contains("zip")) {
                imageView.setImageResource(R.drawable.bali_zip);
                filetype = "ZIP";
            } else if (extensionOfString.contains("rar")) {
                imageView.setImageResource(R.drawable.bali_rar);
                filetype = "RAR";
            } else if (extensionOfString.contains("apk")) {
                imageView.setImageResource(R.drawable.bali_apk);
                filetype = "APK";
            } else {
                imageView.setImageResource(R.drawable.bali_file);
                filetype = "OTHER";
            }
            textView.setText(filetype);
            textView.setText(files.get(position).getName());
        } catch (Exception e) {
            // If reading the name or setting the icon throws, a toast is shown and the row is
            // still returned.
            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
        return convertView;
    }
}
