/*
 * Shows audio files found by FileScanner in two storage directories as a RecyclerView list, and
 * lets the user select rows and delete their files. onCreateView stores the context and calls
 * initViews, which scans, builds the adapter through setupAdapter, wires touch handling and
 * registers a reload receiver that onDestroyView unregisters. A long press starts a contextual
 * action mode; while the selecting flag is set, taps go to toggleSelection, which keeps
 * selectedFiles and the action mode title in step and ends the mode when nothing is left selected.
 * allFiles is the same list handed to the adapter, so removing deleted files from it and notifying
 * the adapter updates the rows, and ending the mode resets the selection.
 */
package com.brarifen.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarifen.LClasses.StorageDirs;
import com.brarifen.adapters.AudioAdapter;
import com.brarifen.utils.DialogHelper;
import com.brarifen.utils.FileScanner;
import com.brarifen.listeners.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class AudioFilesFragment extends Fragment {
    Context context;
    private RecyclerView recyclerView;
    /**
     * Result of the latest scan; setupAdapter makes allFiles point to this same list.
     */
    private ArrayList<File> audioFiles;
    private AudioAdapter adapter;
    private TextView noFileDetails;
    private ActionMode actionMode;
    /**
     * Created in initViews and shown by the delete task only while it runs.
     */
    private ProgressDialog progressDialog = null;
    /**
     * True from the first long press until the action mode is destroyed; only then do plain taps
     * change the selection.
     */
    private boolean selecting = false;
    private BroadcastReceiver reloadReceiver;
    /**
     * Rows the adapter shows; toggleSelection and selectAll index into it by adapter position, so
     * it must stay in the order the adapter displays.
     */
    private List<File> allFiles = new ArrayList<>();
    /**
     * Files picked in the current action mode; replaced by a fresh list when a mode starts or
     * ends, which is why refreshAdapter hands the adapter the current reference.
     */
    private List<File> selectedFiles = new ArrayList<>();

    private void initViews(View v, final Context context) {
        // Initial scan of the regular and hidden audio directories.
        audioFiles = FileScanner.scanFiles(StorageDirs.audioDir.getAbsolutePath(), StorageDirs.hiddenAudioDir.getAbsolutePath());
        recyclerView = v.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        progressDialog = new ProgressDialog(context);

        noFileDetails = v.findViewById(R.id.tv_nofile_details);


        if (getActivity() != null) {
            // Rescan and rebuild the list when a reload is broadcast, until onDestroyView
            reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    audioFiles = FileScanner.scanFiles(StorageDirs.audioDir.getAbsolutePath(), StorageDirs.hiddenAudioDir.getAbsolutePath());
                    setupAdapter(audioFiles);
                }
            };
            // The null check above leaves reloadReceiver null when no activity is attached, and
            // onDestroyView skips unregistering in that case.
            getActivity().registerReceiver(reloadReceiver, new IntentFilter("the.hexcoders.whatsdelete_reload_data"));
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selecting)
                    toggleSelection(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Any playback is stopped first, so audio does not keep running behind the action
                // mode.
                if (adapter!=null)
                adapter.stopPlayer();

                // Only the first long press opens the mode; later ones just toggle, like taps.
                // Example: a long press on row 2 opens the mode with title "1", then a long press
                // on row 5 makes it "2".
                if (!selecting) {
                    selectedFiles = new ArrayList<>();
                    selecting = true;
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }
                toggleSelection(position);
            }
        }));


        setupAdapter(audioFiles);
    }

    private void setAllFiles(List<File> allFiles) {
        this.allFiles = allFiles;
    }


    /**
     * Null input is ignored and the old adapter stays. Otherwise a new adapter is built each time,
     * sharing files as allFiles together with the current selectedFiles, and the empty-state text
     * follows its item count.
     */
    private void setupAdapter(List<File> files) {
        if (files != null) {
            setAllFiles(files);
            adapter = new AudioAdapter(context, files, allFiles, selectedFiles);

            recyclerView.setAdapter(adapter);
            DialogHelper.updateEmptyView(adapter.getItemCount(), noFileDetails);
        }
    }

    /**
     * Adds or removes the file at position and shows the count as the title; an empty title ends
     * the mode. Example: with one file selected, tapping it again drops the count to 0, the title
     * becomes "" and finish runs, which calls onDestroyActionMode. Does nothing when no mode is
     * active.
     */
    private void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedFiles.contains(allFiles.get(position)))
                selectedFiles.remove(allFiles.get(position));
            else
                selectedFiles.add(allFiles.get(position));
            if (selectedFiles.size() > 0)
                actionMode.setTitle("" + selectedFiles.size());
            else
                actionMode.setTitle("");
            if (actionMode.getTitle().equals(""))
                actionMode.finish();

            refreshAdapter();
        }
    }

    private void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    private void refreshAdapter() {
        // Both fields are reassigned because selectedFiles may have been replaced by a new list
        // since the adapter was built.
        adapter.selectedItems = selectedFiles;
        adapter.items = allFiles;
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds each file not yet selected, so repeated calls add no duplicates.
     */
    private void selectAll() {
        if (actionMode != null) {
            for (int i = 0; i < allFiles.size(); i++) {
                if (!selectedFiles.contains(allFiles.get(i)))
                    selectedFiles.add(allFiles.get(i));
            }
            // After the loop every file is selected, so the title is the total row count, or empty
            // when there are no rows.
            actionMode.setTitle(selectedFiles.size() > 0 ? allFiles.size() + "" : "");
            refreshAdapter();
        }
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        // Runs however the mode ends, including toggleSelection emptying it: clears the flag and
        // the selection and redraws rows. actionMode is already null here, so the finishActionMode
        // call does nothing.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selecting = false;
            selectedFiles = new ArrayList<>();
            refreshAdapter();
            finishActionMode();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // select_all falls through to return false after break; delete returns true.
            switch (item.getItemId()) {
                case R.id.select_all:
                    selectAll();
                    break;
                case R.id.delete:
                    AlertDialog.Builder builder;
                    // The Material alert theme is used only on API 21 and up; older versions get
                    // the default dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle(Html.fromHtml(""))
                            .setMessage("Are you sure you to delete these Audio Files ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                @SuppressLint("StaticFieldLeak")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Deleting runs off the main thread; onPreExecute shows the
                                    // blocking progress dialog first and onPostExecute updates the
                                    // list afterwards.
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(Void... voids) {
                                            boolean deleted = true;

                                            try {
                                                // Only the files are deleted here; the result tells
                                                // whether every one of them went.
                                                for (int i = 0; i < selectedFiles.size(); i++) {
                                                    File file = selectedFiles.get(i);
                                                    // A file that is already missing counts as deleted;
                                                    // only a failing delete() turns the result false.
                                                    if (file.exists() && !file.delete()) {
                                                        deleted = false;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                deleted = false;
                                            }

                                            return deleted;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean deleted) {
                                            super.onPostExecute(deleted);
                                            if (progressDialog != null && progressDialog.isShowing())
                                                progressDialog.dismiss();


                                            // Runs on the main thread, which the adapter reads
                                            // from; a row goes only when its file is gone from
                                            // disk.
                                            for (File file : selectedFiles) {
                                                if (!file.exists())
                                                    allFiles.remove(file);
                                            }
                                            adapter.notifyDataSetChanged();
                                            DialogHelper.updateEmptyView(adapter.getItemCount(), noFileDetails);
                                            // The mode is finished only after the loop above,
                                            // since ending it replaces selectedFiles with an empty
                                            // list.
                                            finishActionMode();
                                            Toast.makeText(context, deleted ? "Audio Files deleted successfully." : "Some Audio Files could not be deleted.", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                            progressDialog.setMessage("Please wait...");
                                            progressDialog.show();
                                            // Not cancelable, so back or an outside touch can't
                                            // dismiss it while files are being deleted.
                                            progressDialog.setCancelable(false);
                                            progressDialog.setCanceledOnTouchOutside(false);
                                        }
                                    }.execute();
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (actionMode != null) {
                                // Cancelling ends the mode and so clears the whole selection.
                                actionMode.finish();
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(false);
                    // Buttons are looked up after show(), once the dialog has created them.
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_audio, container, false);
        // context is stored before initViews, whose listeners and adapter use it.
        context = getContext();
        initViews(v, context);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver registered with this view goes with it.
        if (reloadReceiver != null) {
            getActivity().unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Leaving the page ends any selection and stops playback.
        if (!isVisibleToUser) {
            finishActionMode();

            if (adapter != null)
                adapter.stopPlayer();
        }
    }
}
