/*
 * Lists voice notes scanned from two storage folders in a RecyclerView. A new adapter is built
 * whenever the list is loaded at setup, by a reload broadcast, or on becoming visible. A long
 * press enters selection mode with a contextual action bar; the chosen files live in
 * selectedFiles, which the adapter is handed, and every change updates the bar title and redraws
 * the list. Delete asks for confirmation, removes the files on an AsyncTask, then drops the gone
 * files from allFiles in place and refreshes. Adapter playback stops on a long press and when the
 * fragment is hidden.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarifen.LClasses.StorageDirs;
import com.brarifen.adapters.VoiceNoteAdapter;
import com.brarifen.utils.DialogHelper;
import com.brarifen.utils.FileScanner;
import com.brarifen.listeners.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class VoiceNotesFragment extends Fragment {
    /**
     * Assigned in onCreateView; the visibility callback reloads only once it is set.
     */
    Context context;
    private RecyclerView recyclerView;
    private ArrayList<File> files;
    private VoiceNoteAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * True from the first long press until onDestroyActionMode; plain taps toggle selection only
     * while it is set.
     */
    private boolean selectionMode = false;
    private ActionMode actionMode;
    private TextView noFileText;
    private BroadcastReceiver reloadReceiver;
    /**
     * The same list object showFiles passes to the adapter, so removing entries in place and
     * notifying is enough to update the rows.
     */
    private List<File> allFiles = new ArrayList<>();
    /**
     * Replaced by a new list when a selection starts and when the bar closes; refreshAdapter hands
     * the current list to the adapter.
     */
    private List<File> selectedFiles = new ArrayList<>();

    // Setting up the views
    private void setupViews(View view, Context context) {

        // Reads voice-note folders; the reload broadcast below reads the same folders, so a
        // broadcast refreshes the list content.
        files = FileScanner.scanFiles(StorageDirs.voiceNotesDir.getAbsolutePath(), StorageDirs.hiddenVoiceNotesDir.getAbsolutePath());
        // One dialog is reused for every delete and shown only while it runs.
        progressDialog = new ProgressDialog(context);
        noFileText = view.findViewById(R.id.tv_nofile_details);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        if (getActivity() != null) {
            // The receiver is registered on the activity and unregistered in onDestroyView, so each
            // view has exactly one.
            reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    files = FileScanner.scanFiles(StorageDirs.voiceNotesDir.getAbsolutePath(), StorageDirs.hiddenVoiceNotesDir.getAbsolutePath());
                    showFiles(files);
                }
            };
            // Unregistered in onDestroyView, which reads getActivity() again, so the receiver is
            // tied to the activity the view was created in.
            getActivity().registerReceiver(reloadReceiver, new IntentFilter("the.hexcoders.whatsdelete_reload_data"));
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (selectionMode)
                    toggleSelection(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Playback stops before the list switches to selection.
                if (adapter != null)
                    adapter.stopPlayer();

                if (!selectionMode) {
                    // The fresh list keeps an earlier selection from carrying over.
                    // startActionMode must run before toggleSelection, which does nothing while
                    // actionMode is null.
                    selectedFiles = new ArrayList<>();
                    selectionMode = true;
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }

                toggleSelection(position);
            }
        }));

        showFiles(files);
    }

    // Keeps the list of all shown files
    private void setAllFiles(List<File> files) {
        // Stores the reference, not a copy.
        allFiles = files;
    }

    // Showing all files in the recyclerview
    private void showFiles(List<File> files) {
        // A null list leaves the current adapter and rows untouched.
        if (files != null) {
            setAllFiles(files);
            // files and allFiles are the same list here, and selectedFiles is passed as it stands,
            // so existing selections stay highlighted after a reload.
            adapter = new VoiceNoteAdapter(context, files, allFiles, selectedFiles);
            recyclerView.setAdapter(adapter);
            DialogHelper.updateEmptyView(adapter.getItemCount(), noFileText);
        }
    }

    // For selecting and unselecting voice notes
    private void toggleSelection(int pos) {
        if (actionMode != null) {
            // contains and remove rely on File.equals, which compares paths. Tapping one of 3
            // selected notes removes it, and the title becomes "2".
            if (selectedFiles.contains(allFiles.get(pos))) {
                selectedFiles.remove(allFiles.get(pos));
            } else {
                selectedFiles.add(allFiles.get(pos));
            }
            if (selectedFiles.size() > 0) {
                actionMode.setTitle(selectedFiles.size() + "");
            } else {
                actionMode.setTitle("");
            }
            // Deselecting the last note clears the title, which closes the bar, and
            // onDestroyActionMode then resets the selection.
            if (actionMode.getTitle().equals(""))
                actionMode.finish();
            refreshAdapter();
        }
    }

    // Close the ActionMode
    private void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    // Refresh the recyclerview adapter
    private void refreshAdapter() {
        // Hands over the current list references before redrawing, because selectedFiles and
        // allFiles may have been replaced since the adapter was built.
        adapter.selectedItems = selectedFiles;
        adapter.items = allFiles;
        adapter.notifyDataSetChanged();
    }

    // Contextual action mode for the selected voice notes
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                final AlertDialog.Builder builder;
                // The Material alert theme is used only from Lollipop up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle(Html.fromHtml("")).setMessage("Are you sure you to delete these Voice Notes ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                new AsyncTask<Void, Void, Boolean>() {
                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        boolean deleted = true;
                                        try {
                                            // Only the files are deleted off the main thread; a
                                            // failure, or an error that stops the loop, makes the
                                            // result false.
                                            for (int i = 0; i < selectedFiles.size(); i++) {
                                                File file = selectedFiles.get(i);
                                                // A file that no longer exists is skipped, not
                                                // counted as a failure.
                                                if (file.exists() && !file.delete())
                                                    deleted = false;
                                            }
                                        } catch (Exception e) {
                                            deleted = false;
                                        }
                                        return deleted;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean deleted) {
                                        super.onPostExecute(deleted);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // allFiles shrinks in place on the main thread, by the
                                        // files gone from disk, so notifying is enough without
                                        // building a new adapter.
                                        for (File file : selectedFiles) {
                                            // Removes every selected file now missing from disk,
                                            // so files that failed to delete stay listed.
                                            if (!file.exists())
                                                allFiles.remove(file);
                                        }
                                        adapter.notifyDataSetChanged();
                                        
                                        DialogHelper.updateEmptyView(adapter.getItemCount(), noFileText);
                                        // Closing the bar runs onDestroyActionMode, which clears
                                        // the selection and redraws the list.
                                        finishActionMode();
                                        Toast.makeText(context, deleted ? "Voice Notes deleted successfully." : "Some Voice Notes could not be deleted.", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // onPreExecute runs on the main thread before
                                        // doInBackground, so the progress dialog is visible during
                                        // the deletes and cannot be cancelled.
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                }.execute();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the bar. Dismissing with back leaves it open, because
                        // neither listener runs.
                        finishActionMode();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Back dismisses the dialog, but a touch outside it does not.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                // The buttons only exist after show().
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                return true;
            } else if (item.getItemId() == R.id.select_all) {
                // The select-all handling is in selectAll, which also sets the title.
                selectAll();
                return false;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // actionMode is nulled first, so the finishActionMode call below does nothing while
            // the bar is already closing.
            actionMode = null;
            selectionMode = false;
            selectedFiles = new ArrayList<>();
            refreshAdapter();
            finishActionMode();
        }

    };

    // Select all voice notes
    private void selectAll() {
        if (actionMode != null) {
            // Adds only missing notes, so repeated select-all never duplicates an entry.
            for (int i = 0; i < allFiles.size(); i++) {
                if (!selectedFiles.contains(allFiles.get(i))) {
                    selectedFiles.add(allFiles.get(i));
                }
            }

            if (selectedFiles.size() > 0) {
                // The title uses the total count, e.g. 2 of 5 notes selected becomes "5".
                actionMode.setTitle(allFiles.size() + "");
            } else {
                actionMode.setTitle("");
            }

            refreshAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice, container, false);
        // Set before setupViews because showFiles builds the adapter from this field.
        context = getContext();
        setupViews(view, context);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after unregistering means a second call does not unregister again.
        if (reloadReceiver != null) {
            getActivity().unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
    }

    // Reload when shown, close the selection when hidden
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Hiding the fragment ends any selection and stops playback.
        if (!visible) {
            finishActionMode();
            if (adapter != null)
                adapter.stopPlayer();
        } else if (context != null) {
            // Each time it is shown once the view exists, the list is rebuilt from disk and
            // replaces any broadcast-loaded list.
            files = FileScanner.scanFiles(StorageDirs.voiceNotesDir.getAbsolutePath(), StorageDirs.hiddenVoiceNotesDir.getAbsolutePath());
            showFiles(files);
        }
    }
}
