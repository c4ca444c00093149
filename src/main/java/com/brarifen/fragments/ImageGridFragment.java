/*
 * Shows the images found in two storage folders in a grid, opens a viewer on tap, and offers
 * delete, share and select-all through a multi-choice action mode. The folders are scanned into
 * files, and refreshFiles repeats that scan and hands the new list to the adapter. It runs on page
 * visibility changes, after viewer and delete callbacks, and whenever the action mode ends. A tap
 * counter kept in SharedPreferences sends every third tap through an interstitial ad unless the
 * stored purchase value is "Purchased". pendingImageOpen and pendingPosition hold the tapped image
 * until the ad closes, is not ready, or is skipped. The adapter returns the selected positions,
 * and getSelectedFiles maps them back to File objects.
 */
package com.brarifen.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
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

public class ImageGridFragment extends Fragment {

    /**
     * Assigned in onCreateView and null before it, which is why setUserVisibleHint checks it
     * before rescanning.
     */
    Context context;
    private ArrayList<File> files;
    private TextView emptyDetailsView;
    private GridFileAdapter adapter;
    private ActionMode actionMode;
    /**
     * Positions into files as returned by the adapter after a toggle or select-all; null until the
     * first selection.
     */
    private List<Integer> selectedPositions;
    /**
     * True from a third tap until openPendingImage launches the viewer; onAdLoaded shows an ad
     * only while this is set, so a background load does not pop an ad up on its own.
     */
    private boolean pendingImageOpen = false;
    /**
     * Index into files of the image waiting on the ad; -1 until a third tap stores one.
     */
    private int pendingPosition = -1;
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);

        context = getContext();

        setupGridView(rootView, context);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both cases wait until onCreateView has set context and built the adapter.
        if (isVisibleToUser) {
            if (context != null)
                refreshFiles();
        } else if (context != null) {
            refreshFiles();
            // Leaving the page also ends any selection, so the contextual bar does not stay over
            // another page.
            finishActionMode();
        }
    }

    private void setupGridView(View rootView, final Context context) {
        // Ads are set up only when the stored purchase value is not "Purchased"; interstitialAd
        // stays null otherwise, which maybeShowAd relies on by opening the image at once for purchasers.
        if (!getPurchaseStatus().equals("Purchased")) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdEventListener());
        }


        // Initial scan of both folders; this same list goes to the adapter and is indexed by
        // position in every click handler.
        files = FileScanner.scanFiles
                (
                        StorageDirs.imagesDir.getAbsolutePath(),
                        StorageDirs.hiddenImagesDir.getAbsolutePath()
                );

        emptyDetailsView = rootView.findViewById(R.id.tv_nofile_details);

        GridView gridView = rootView.findViewById(R.id.grid_view);
        adapter = new GridFileAdapter(context, files, 0);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The count is persisted, so it carries over between fragment instances and app
                // restarts. Taps one and two open the image directly; tap three reads 3, stores
                // the pending position, goes to the ad path and resets the count to 0.
                incrementClickCount();

                if (getClickCount() == 3) {
                    pendingImageOpen = true;
                    pendingPosition = position;
                    maybeShowAd();
                    resetClickCount();
                    return;
                }

                // The callback shows the viewer's message and rescans, so files removed or changed
                // in the viewer are reflected in the grid.
                ImageViewerActivity.startViewer(context, files, position, new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        refreshFiles();
                    }
                });
            }
        });


        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {


                // The adapter returns the whole current selection, and the title shows how many
                // items it holds.
                selectedPositions = adapter.toggleSelection(position);
                mode.setTitle("" + selectedPositions.size());
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu needed no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        confirmDelete(context);
                        break;
                    case R.id.share:
                        shareFiles(context);
                        break;
                    case R.id.select_all:
                        // Selects every position while keeping the action mode open; the title
                        // shows the new count.
                        selectedPositions = adapter.selectAll();
                        mode.setTitle("" + selectedPositions.size());
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Every way out of the action mode, whether back, delete, share or a page change,
                // rescans the folders, which is how the grid catches up after a delete.
                refreshFiles();
            }
        });

    }

    /**
     * Drives the pending open: closing a shown ad opens the remembered image, and an ad that
     * finishes loading is shown only if an open is still pending. A failed load does nothing here,
     * because showInterstitial has already opened the image when no ad was ready.
     */
    class AdEventListener extends AdListener {
        @Override
        public void onAdClosed() {
            openPendingImage();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLoaded() {
            if (pendingImageOpen) {
                interstitialAd.show();
            }
        }
    }

    private void openPendingImage() {
        // This guard means only the first of the ad-closed, not-ready or purchased paths opens the
        // image; later calls return here.
        if (!pendingImageOpen) {
            return;
        }

        pendingImageOpen = false;
        ImageViewerActivity.startViewer(context, files, pendingPosition, new OnCompleteListener() {
            @Override
            public void onComplete(boolean success, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                refreshFiles();
            }
        });
    }


    /**
     * Files are deleted only on the positive button, but the action mode is finished for either
     * button, which in turn triggers a rescan through onDestroyActionMode.
     */
    private void confirmDelete(final Context context) {
        DialogHelper.showConfirmDialog(context, "Confirm!", "Are you sure to delete selected files?", "DELETE", "CANCEL",
                true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            DialogHelper.deleteFiles(context, getSelectedFiles(), new OnCompleteListener() {
                                @Override
                                public void onComplete(boolean success, String message) {
                                    refreshFiles();
                                }
                            });

                        }
                        finishActionMode();
                    }
                });
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void shareFiles(Context context) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<File> selectedFiles = getSelectedFiles();
        //convert from files to Android friendly Parcelable Uri's
        for (File file : selectedFiles) {
            // The authority is the app package name plus a fixed suffix; FileProvider throws if it
            // does not match a provider declared for the app.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext()
                            .getPackageName() + ".my.package.name.provider",
                    file);

            uris.add(uri);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, DialogHelper.getShareText());
        // The wildcard type lets the chooser offer targets whatever the file types are, and
        // EXTRA_TEXT attaches the shared text from DialogHelper.
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, "Share files to.."));

        finishActionMode();
    }

    /**
     * Builds File objects from selectedPositions by indexing the current files list.
     */
    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> selectedFiles;
        selectedFiles = new ArrayList<>();
        for (int i : selectedPositions) {
            selectedFiles.add(files.get(i));
        }
        return selectedFiles;
    }

    private String getPurchaseStatus() {
        SharedPreferences check_purchase;
        check_purchase = context.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        // An empty string is returned when nothing is stored, so anything other than exactly
        // "Purchased" counts as not purchased.
        return check_purchase.getString("Value", "");
    }

    private int getClickCount() {
        SharedPreferences click_counter;
        click_counter = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);

        // Reads the tap count from the "Click_ad" preferences, 0 when never written.
        return click_counter.getInt("Value", 0);

    }

    private void maybeShowAd() {
        // Purchasers never had interstitialAd created, so they bypass showInterstitial and open
        // the image at once.
        if (getPurchaseStatus().equals("Purchased")) {
            openPendingImage();
            return;
        }
        showInterstitial();
    }

    private void incrementClickCount() {
        // Read, add one, write back; apply updates the in-memory value at once, so the
        // getClickCount call that follows in the click handler sees the new count.
        int click_count = getClickCount();
        SharedPreferences click_counter;
        click_counter = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = click_counter.edit();
        editor.putInt("Value", click_count + 1);
        editor.apply();
    }

    private void resetClickCount() {
        SharedPreferences click_counter;
        click_counter = context.getSharedPreferences("Click_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = click_counter.edit();
        editor.putInt("Value", 0);
        editor.apply();
    }

    private void showInterstitial() {

        // A loaded ad is shown and the open waits for onAdClosed. Otherwise a new ad is requested
        // and the image opens now; openPendingImage clears the pending flag, so that ad is not
        // shown when it loads and stays ready for a later third tap.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            openPendingImage();
        }
    }


    /**
     * Rescans both folders and replaces files, so later position lookups use the new list, and the
     * empty message follows the adapter's new item count.
     */
    private void refreshFiles() {
        files = FileScanner.scanFiles
                (
                        StorageDirs.imagesDir.getAbsolutePath(),
                        StorageDirs.hiddenImagesDir.getAbsolutePath()
                );
        adapter.setFiles(files);
        DialogHelper.updateEmptyView(adapter.getCount(), emptyDetailsView);
    }
}
