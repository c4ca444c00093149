/*
 * Shows documents found by FileScanner in two storage directories in a GridView, opens a tapped
 * file in another app, and offers delete and share through the grid's multi-choice action mode.
 * The adapter owns the checked state: its toggleSelection and selectAll return the selected
 * positions, which getSelectedFiles maps back to files in documents. reloadFiles rescans and hands
 * the new list to the adapter; it runs when the action mode ends, after a delete completes and
 * whenever the page is shown or hidden. Delete and share both end the action mode once they have
 * read the selection.
 */
package com.brarifen.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brarifen.LClasses.StorageDirs;
import com.brarifen.adapters.DocumentAdapter;
import com.brarifen.listeners.OnCompleteListener;
import com.brarifen.utils.DialogHelper;
import com.brarifen.utils.FileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class DocumentsFragment extends Fragment {
    Context context;
    /**
     * Latest scan, indexed by grid position; replaced on every reload.
     */
    private ArrayList<File> documents;
    private TextView noFileDetails;
    private DocumentAdapter adapter;
    private ActionMode actionMode;
    /**
     * Positions last reported by the adapter; set only by the multi-choice callbacks.
     */
    private List<Integer> selectedPositions;

    private void initViews(View v, Context context) {
        documents = FileScanner.scanFiles(StorageDirs.documentsDir.getAbsolutePath(), StorageDirs.hiddenDocumentsDir.getAbsolutePath());

        GridView gridView = v.findViewById(R.id.grid_view);
        noFileDetails = v.findViewById(R.id.tv_nofile_details);

        adapter = new DocumentAdapter(context, documents);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = documents.get(position);

                String fileNameWithExt = file.getName();
                // Text after the last dot, or the whole name when there is none, since lastIndexOf
                // gives -1. Example: "report.final.pdf" gives "pdf". The checks below use contains
                // and are tried in the order pdf, docx, rar, zip, apk.
                String fileExt = fileNameWithExt.substring(fileNameWithExt.lastIndexOf(".") + 1);

                if (fileExt.contains("pdf")) {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    // Content URI from the app's FileProvider; the authority must match a provider
                    // the app declares, and the read grant lets the receiving app open it.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", file);
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    target.setDataAndType(uri, "application/pdf");
                    // A startActivity failure, such as no app for the type, ends in a toast
                    // instead of a crash.
                    try {
                        context.startActivity(target);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(getActivity(), "Something went Wrong..!", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (fileExt.contains("docx")) {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", file);
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    target.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    try {
                        context.startActivity(target);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(getActivity(), "Something went Wrong..!", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (fileExt.contains("rar")) {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", file);
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    target.setDataAndType(uri, "application/x-rar-compressed");
                    try {
                        context.startActivity(target);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(getActivity(), "Something went Wrong..!", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (fileExt.contains("zip")) {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", file);
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    target.setDataAndType(uri, "application/zip");
                    try {
                        context.startActivity(target);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(getActivity(), "Something went Wrong..!", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (fileExt.contains("apk")) {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", file);
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    target.setDataAndType(uri, "application/vnd.android.package-archive");
                    try {
                        context.startActivity(target);
                    } catch (Exception e) {
                        Toast toast = Toast.makeText(getActivity(), "Something went Wrong..!", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    // Any other extension is not opened; only a toast is shown.
                    Toast toast = Toast.makeText(getActivity(), "You cannot open zip file", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // Modal multi-choice: a long press checks an item and starts the action mode whose
        // callbacks follow.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter flips the item and returns the full selection, whose size becomes
                // the title.
                selectedPositions = adapter.toggleSelection(position);
                mode.setTitle(selectedPositions.size() + "");
                Log.e("Position", position + "");
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Kept so delete, share and visibility changes can finish the mode.
                actionMode = mode;
                MenuInflater menuInflater = mode.getMenuInflater();
                menuInflater.inflate(R.menu.menu_delete_chat, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode by any route rescans and resets the grid's data.
                reloadFiles();
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.e("Position", item.getTitle() + "");
                switch (item.getItemId()) {
                    case R.id.select_all:
                        selectedPositions = adapter.selectAll();
                        mode.setTitle(selectedPositions.size() + "");
                        break;

                    case R.id.delete:
                        confirmDelete(context);
                        break;

                    case R.id.share:
                        shareFiles(context);
                        break;

                    default:
                        break;
                }
                // Returns true for every item, including unknown ones.
                return true;
            }
        });
    }

    /**
     * Only the positive button deletes; the mode is ended after either button. getSelectedFiles
     * runs before finishActionMode, so the files are read from positions before the end of the
     * mode triggers a rescan.
     */
    private void confirmDelete(final Context context) {
        DialogHelper.showConfirmDialog(context, "Confirm!", "Are you sure to delete selected files?", "DELETE",
                "CANCEL", true,
                true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DialogHelper.deleteFiles(context, getSelectedFiles(), new OnCompleteListener() {
                                @Override
                                public void onComplete(boolean isSuccess, String message) {
                                    // Reloads whether or not the delete succeeded; the message is
                                    // not shown here.
                                    reloadFiles();
                                }
                            });
                        }
                        finishActionMode();
                    }
                });
    }

    /**
     * Each selected file becomes a content URI; all go in one ACTION_SEND_MULTIPLE with the shared
     * text and a wildcard type, so the chooser offers any app that accepts several streams.
     */
    private void shareFiles(Context context) {
        ArrayList<Uri> files = new ArrayList<>();

        for (File file : getSelectedFiles()) {
            files.add(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file));
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        intent.putExtra(Intent.EXTRA_TEXT, DialogHelper.getShareText());
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, "Share files to.."));

        finishActionMode();
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Maps each selected position to the file at that index in the current documents list, keeping
     * the order of selectedPositions.
     */
    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> files = new ArrayList<>();
        for (int i : selectedPositions) {
            files.add(documents.get(i));
        }
        return files;
    }

    /**
     * Rescans both directories, passes the new list to the adapter, then shows or hides the
     * empty-state text from the adapter's count.
     */
    private void reloadFiles() {
        documents = FileScanner.scanFiles(StorageDirs.documentsDir.getAbsolutePath(),StorageDirs.hiddenDocumentsDir.getAbsolutePath());
        adapter.setFiles(documents);
        DialogHelper.updateEmptyView(adapter.getCount(), noFileDetails);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View documentView = inflater.inflate(R.layout.fragment_document, container, false);
        context = getContext();
        initViews(documentView, context);
        return documentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads whether the page is shown or hidden; both cases are skipped before onCreateView
        // has set context and built the adapter.
        if (isVisibleToUser) {
            if (context != null) {
                reloadFiles();
            }
        } else {
            if (context != null) {
                reloadFiles();
                // A hidden page also ends any selection.
                finishActionMode();
            }
        }
    }
}
