/*
 * Shows videos scanned from two storage folders in a grid, opens the viewer on a tap, and turns a
 * long-press multi-select into delete, share and select-all actions on a contextual action bar. A
 * tap counter in shared preferences makes every third tap wait for an interstitial ad. That tap's
 * position is parked in pendingVideoOpen and pendingPosition and consumed by openPendingVideo,
 * either from the ad listener or directly. A purchase flag read from another preferences file
 * skips creating and showing the ad. Whenever files may have changed, reloadFiles rescans the
 * folders and pushes the new list to the adapter.
 */
package com.brarifen.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.brarifen.AppActivities.ImageViewerActivity;
import com.brarifen.LClasses.StorageDirs;
import com.brarifen.adapters.GridFileAdapter;
import com.brarifen.listeners.OnCompleteListener;
import com.brarifen.utils.DialogHelper;
import com.brarifen.utils.FileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class VideoFragment extends Fragment {
    /**
     * Assigned in onCreateView and null before it, which is what the visibility callback checks
     * before reloading.
     */
    Context context;
    TextView noFileText;
    /**
     * Replaced by each rescan; getSelectedFiles indexes into it with adapter positions, so it must
     * stay the same list the adapter was last given.
     */
    private ArrayList<File> files;

    private ActionMode actionMode;
    /**
     * Positions handed back by the adapter on each check change or select-all, read by
     * getSelectedFiles.
     */
    private List<Integer> selectedPositions;
    private GridFileAdapter adapter;

    /**
     * Created only when the purchase flag is not set.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Set by the third tap and cleared by openPendingVideo, so a viewer waiting for an ad opens at
     * most once.
     */
    private boolean pendingVideoOpen = false;
    private int pendingPosition = -1;

    // Setting up the views
    private void setupViews(View view, final Context context) {
        // A missing key reads as an empty string, so the ad is set up unless the stored value is
        // exactly "Purchased".
        if (!getPurchaseStatus().equals("Purchased")) {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            interstitialAd.setAdListener(new InterstitialAdListener());
        }

        // loading the File into the Array
        files = FileScanner.scanFiles(StorageDirs.videosDir.getAbsolutePath(), StorageDirs.hiddenVideosDir.getAbsolutePath());

        noFileText = view.findViewById(R.id.tv_nofile_details);
        GridView gridView = view.findViewById(R.id.grid_view);
        // The adapter is given the same list object as files, so positions from its callbacks
        // index files directly.
        adapter = new GridFileAdapter(context, files, 1);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                incrementClickCount();
                // The third tap stores its position instead of opening, and the viewer starts
                // later from openPendingVideo once the ad closes or cannot be shown. With the count
                // at 2, this tap makes it 3, takes this branch and resets to 0.
                if (getClickCount() == 3) {
                    pendingVideoOpen = true;
                    pendingPosition = position;
                    showAdIfNotPurchased();
                    resetClickCount();
                } else {
                    // The viewer may change the files, so its completion callback rescans before
                    // the grid is used again.
                    ImageViewerActivity.startViewer(context, files, position,
                            new OnCompleteListener() {
                                @Override
                                public void onComplete(boolean success, String message) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    reloadFiles();
                                }
                            });
                }
            }
        });
        // In this mode a long press starts the action mode, and every later check change goes to
        // onItemCheckedStateChanged.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.e("Position", item.getTitle() +"");
                int id = item.getItemId();
                switch (id) {
                    case R.id.delete:
                        confirmDelete(context);
                        break;

                    case R.id.select_all:
                        // Replaces the selection with the adapter's full list, so the title shows
                        // the total, e.g. "12" for twelve videos.
                        selectedPositions = adapter.selectAll();
                        mode.setTitle(selectedPositions.size() + "");

                        break;

                    case R.id.share:
                        shareFiles(context);

                        break;
                }

                // Consumes every click, including ids not handled above.
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Kept so that the dialog and share paths can close the bar through
                // finishActionMode.
                actionMode = mode;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_chat, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Rescans when the bar closes, so deletions made during the mode appear in the
                // grid.
                reloadFiles();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter returns its current selection; its size becomes the title, e.g.
                // checking a third video shows "3".
                selectedPositions = adapter.toggleSelection(position);
                mode.setTitle(selectedPositions.size() + "");
                Log.e("Position",position + "");
            }
        });
    }

    // Asks for confirmation before deleting the selected files
    private void confirmDelete(final Context context) {
        DialogHelper.showConfirmDialog(context, "Confirm!", "Are you sure to delete selected files?", "DELETE", "CANCEL", true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Files are only deleted on the positive button, but the bar closes whichever
                // button was pressed.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // getSelectedFiles runs here, before finishActionMode, whose destroy callback
                    // rescans and replaces files; reversing the order could map positions onto a
                    // new list.
                    DialogHelper.deleteFiles(context, getSelectedFiles(), new OnCompleteListener() {
                        @Override
                        public void onComplete(boolean success, String message) {
                            reloadFiles();
                        }
                    });
                }
                finishActionMode();
            }
        });
    }

    // Share the selected files
    private void shareFiles(Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : getSelectedFiles()) {
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws for each file.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".my.package.name.provider",
                    file);
            uris.add(uri);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, DialogHelper.getShareText());
        // A wildcard type lets any target accept the stream list.
        shareIntent.setType("*/*");
        shareIntent = Intent.createChooser(shareIntent, "Share files to..");
        context.startActivity(shareIntent);

        // Runs after the URIs are built, since closing the bar triggers a rescan.
        finishActionMode();
    }

    // Opens the viewer at the position that was waiting for the ad
    private void openPendingVideo() {
        // The flag stops an ad closing with no waiting tap from opening anything; it is cleared
        // before the viewer starts so a second ad event cannot open it again.
        if (pendingVideoOpen) {
            pendingVideoOpen = false;
            ImageViewerActivity.startViewer(context, files, pendingPosition, new OnCompleteListener() {
                @Override
                public void onComplete(boolean success, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    reloadFiles();
                }
            });
        }
    }

    // Close the ActionMode
    private void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    // getting status for the purchase
    private String getPurchaseStatus() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences preferences = context.getSharedPreferences("check_Purchased", 0);
        return preferences.getString("Value", "");
    }

    // getting the selected files
    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> selectedFiles = new ArrayList<>();
        // Each position indexes files, e.g. positions [0, 2] pick the first and third scanned
        // videos.
        for (Integer pos : selectedPositions) {
            selectedFiles.add(files.get(pos));
        }

        return selectedFiles;
    }

    // Get interstitial ad click count
    private int getClickCount() {
        SharedPreferences preferences = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        // Defaults to 0 when no tap has been counted yet.
        return preferences.getInt("Value", 0);
    }

    // Show interstitial ad if not purchased, else open the viewer directly
    private void showAdIfNotPurchased() {
        // The flag is read again on every call, not taken from setup time.
        if (!getPurchaseStatus().equals("Purchased")) {
            showInterstitialAd();
        } else {
            openPendingVideo();
        }
    }

    // Increment interstitial ad click count
    private void incrementClickCount() {
        // apply writes to disk later but updates the in-memory preferences at once, so the
        // getClickCount right after this sees the new count.
        int clickCount = getClickCount();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Value", clickCount + 1);
        editor.apply();
    }

    // Reset interstitial ad click count
    private void resetClickCount() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Value", 0);
        editor.apply();
    }

    // Show interstitial ad
    private void showInterstitialAd() {
        // When an ad is ready, the viewer waits for onAdClosed. Otherwise a new ad is requested
        // and the viewer opens now, so the tap is not lost.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            openPendingVideo();
        }
    }

    // Reload the saved and deleted files
    private void reloadFiles() {
        files = FileScanner.scanFiles(StorageDirs.videosDir.getAbsolutePath(), StorageDirs.hiddenVideosDir.getAbsolutePath());
        adapter.setFiles(files);
        // Shows or hides the empty-state text from the adapter's new count.
        DialogHelper.updateEmptyView(adapter.getCount(), noFileText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // Set before setupViews because getPurchaseStatus and the click-count helpers read this
        // field, not the parameter.
        context = getContext();
        setupViews(view, context);

        return view;
    }

    // Refresh the files when the visibility changes, once onCreateView has set context and built
    // the adapter
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if (context != null)
                reloadFiles();
        } else if (context != null) {
            // When the tab is hidden, the list is refreshed and any open action bar is closed.
            reloadFiles();
            finishActionMode();
        }
    }

    class InterstitialAdListener extends com.google.android.gms.ads.AdListener {

        @Override
        public void onAdClosed() {
            // Closing the ad releases the tap parked by the third click.
            openPendingVideo();
        }

        @Override
        public void onAdFailedToLoad(int i) {

        }

        @Override
        public void onAdLoaded() {
            // Shows a freshly loaded ad only while a tap is still waiting for it.
            if (pendingVideoOpen) {
                interstitialAd.show();
            }
        }
    }
}
