/*
 * Shows saved status files in a three-column grid and lets the user open, share or delete them.
 * setupGrid scans the visible and hidden status folders through FileScanner into the files list.
 * The grid adapter, the selection helpers and the viewer launches all index that list by position.
 * A click counter kept in SharedPreferences routes every third tap through an interstitial ad
 * before the image viewer opens, with pendingImageViewer and pendingPosition carrying the tap
 * across the ad. Long-press selection runs a contextual action mode whose select all, delete and
 * share items act on selectedPositions. reloadFiles rescans and refreshes the grid after each
 * change.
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

public class StatusFragment extends Fragment {

    /**
     * Built over the same list as files; reloadFiles swaps both together so grid positions keep
     * matching indexes into files.
     */
    private GridFileAdapter gridAdapter;

    /**
     * Captured in onCreateView and null until then; setUserVisibleHint checks it before touching
     * preferences or the grid.
     */
    Context context;

    private ActionMode actionMode;
    /**
     * Replaced, not edited, on each rescan; pendingPosition and selectedPositions are read against
     * whatever list is current at that moment.
     */
    private ArrayList<File> files;

    /**
     * Positions handed back by the adapter's selectAll or toggleSelection; null until the first
     * selection, and read by getSelectedFiles.
     */
    private List<Integer> selectedPositions;

    TextView emptyText;

    //interstitial ad members
    private InterstitialAd interstitialAd;
    /**
     * Set when a third tap is deferred behind an ad; showPendingImage clears it, so one deferral
     * opens the viewer at most once.
     */
    private boolean pendingImageViewer = false;
    /**
     * Index of the tapped item waiting behind the ad; -1 only before the first deferral.
     */
    private int pendingPosition = -1;


    /**
     * Needs the context field set beforehand, because isPurchased and the click counter read
     * SharedPreferences through the field, not this parameter.
     */
    private void setupGrid(View v, final Context context){

        // Any stored value other than exactly "Purchased", including the empty default, counts as
        // not purchased, so interstitialAd stays null only for purchased users.
        if(!isPurchased().equals("Purchased")){
            //init interstitial ad
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(the.hexcoders.whatsdelete.R.string.interstial_adds_keys));
            interstitialAd.loadAd(new AdRequest.Builder().build());

            // The load started above finishes later; onAdLoaded shows nothing unless a viewer
            // launch is pending at that point.
            interstitialAd.setAdListener(new AdEventListener());
        }

        // Visible and hidden status folders are scanned together, so both appear in one grid.
        files = FileScanner.scanFiles(
                StorageDirs.statusDir.getAbsolutePath(),
                StorageDirs.hiddenStatusDir.getAbsolutePath()
        );

        emptyText = v.findViewById(the.hexcoders.whatsdelete.R.id.tv_nofile_details);

        GridView gridView = v.findViewById(the.hexcoders.whatsdelete.R.id.grid_view);
        gridAdapter = new GridFileAdapter(context, files, 3);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                //increment ad click count
                incrementClickCount();

                //show ad on every third click, then open the image viewer
                if(getClickCount() == 3){

                    // Worked example: the counter is at 2, this tap raises it to 3, so the
                    // position is stored and the ad path runs, then the count resets to 0; the
                    // next two taps open the viewer directly.
                    pendingImageViewer = true;
                    pendingPosition = position;

                    // The flag and position are stored first because showPendingImage may run
                    // right inside this call when no ad is loaded or the user has purchased.
                    maybeShowAd();

                    //reset ad click count
                    resetClickCount();

                }
                else {

                    //show image slider
                    ImageViewerActivity.startViewer(context, files, position, new OnCompleteListener() {
                        @Override
                        public void onComplete(boolean success, String message) {
                            // The viewer reports its outcome here; the message is shown and the
                            // grid rescanned so it matches the folders after the viewer closes.
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                            //reload files
                            reloadFiles();
                        }

                    });

                }

            }
        });

        // With modal multiple choice, a long-press starts the action mode, and later taps toggle
        // items until it ends.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                Log.e("Position", item.getTitle() + "");

                switch (item.getItemId()) {

                    case the.hexcoders.whatsdelete.R.id.select_all: {

                        // selectAll hands back every position, replacing any partial selection;
                        // the title then shows the count.
                        selectedPositions = gridAdapter.selectAll();
                        mode.setTitle("" + selectedPositions.size());

                        break;
                    }

                    case the.hexcoders.whatsdelete.R.id.delete: {

                        // Deletion waits for the dialog; selection mode is ended from the dialog
                        // callback, not here.
                        confirmDelete(context);

                        break;
                    }

                    case the.hexcoders.whatsdelete.R.id.share: {

                        shareFiles(context);
                        break;
                    }
                }

                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                // Kept so finishActionMode can close the bar after delete or share, or when the
                // fragment is hidden.
                actionMode = mode;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(the.hexcoders.whatsdelete.R.menu.menu_delete_chat, menu);

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

                // Any way out of selection mode, including after delete or share, rescans the
                // folders and refreshes the grid.
                reloadFiles();

            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // The adapter's list after toggling replaces the field, and the title shows its
                // size.
                selectedPositions = gridAdapter.toggleSelection(position);
                mode.setTitle("" + selectedPositions.size());

                Log.e("Position", position + "");

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

        });

    }

    /**
     * Only the positive button deletes, then reloads once deletion reports back; either button
     * ends selection mode, which also reloads through onDestroyActionMode.
     */
    private void confirmDelete(final Context context){

        DialogHelper.showConfirmDialog(
                context,
                "Confirm!",
                "Are you sure to delete selected files?",
                "DELETE",
                "CANCEL",
                true,
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            //delete
                            DialogHelper.deleteFiles(
                                    context,
                                    getSelectedFiles(),
                                    new OnCompleteListener() {
                                        @Override
                                        public void onComplete(boolean success, String message) {

                                            reloadFiles();
                                        }
                                    });

                        }

                        finishActionMode();

                    }
                }
        );

    }

    /**
     * Each selected file becomes a content URI through FileProvider. The authority is the package
     * name plus a fixed suffix, which has to match the provider declared for the app or
     * getUriForFile throws. All files go out in one ACTION_SEND_MULTIPLE chooser with the shared
     * text.
     */
    private void shareFiles(Context context){

        ArrayList<Uri> uris = new ArrayList<>();
        for(File file : getSelectedFiles()) {

            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext().getPackageName() + ".my.package.name.provider",
                    file);
            uris.add(uri);
        }

        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND_MULTIPLE);
        intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        intentShareFile.putExtra(Intent.EXTRA_TEXT, DialogHelper.getShareText());

        // The wildcard type lets receivers accept a mix of images and videos in one share.
        intentShareFile.setType("*/*");

        context.startActivity(
                Intent.createChooser(
                        intentShareFile,
                        "Share files to.."
                )
        );

        finishActionMode();

    }

    //interstitial callbacks
    class AdEventListener extends AdListener {



        /**
         * Shows the ad only while a viewer launch is pending, so the load started in setupGrid
         * does not pop an ad on its own.
         */
        @Override
        public void onAdLoaded() {

            //show ad if an image is waiting to be opened
            if(pendingImageViewer) {
                interstitialAd.show();
            }

        }

        @Override
        public void onAdClosed() {

            // Closing the ad releases the deferred viewer launch.
            showPendingImage();

        }

        /**
         * A failed load needs nothing here; showInterstitialAd already opens the viewer when no ad
         * is loaded.
         */
        @Override
        public void onAdFailedToLoad(int i) {
        }

    }

    /**
     * Clears the flag before launching, so a later call does nothing. For example, a fallback
     * launch from showInterstitialAd followed by onAdLoaded finds the flag false and shows no ad.
     */
    private void showPendingImage(){
        if(pendingImageViewer) {

            pendingImageViewer = false;

            //show image slider
            ImageViewerActivity.startViewer(context, files, pendingPosition, new OnCompleteListener() {
                @Override
                public void onComplete(boolean success, String message) {
                    Toast.makeText( context, message, Toast.LENGTH_SHORT).show();

                    //reload files
                    reloadFiles();

                }

            });
        }
    }

    /**
     * actionMode is null until the first selection starts.
     */
    private void finishActionMode() {

        if (actionMode != null) {
            actionMode.finish();
        }

    }

    private String isPurchased(){

        SharedPreferences prefs = context.getSharedPreferences(
                "check_Purchased", Context.MODE_PRIVATE);
        // Returns an empty string when the purchase value was never stored.
        return prefs.getString("Value", "");

    }

    /**
     * Maps each selected position to its file; the positions must refer to the current files list,
     * which holds while selection mode is open because reloads happen only when it ends.
     */
    private ArrayList<File> getSelectedFiles(){

        ArrayList<File> selectedFiles = new ArrayList<>();
        for(int i : selectedPositions) {
            selectedFiles.add(files.get(i));
        }

        return selectedFiles;
    }

    private int getClickCount(){

        SharedPreferences prefs = context.getSharedPreferences(
                "Click_ad", Context.MODE_PRIVATE);
        // The counter lives in the Click_ad preferences under Value, defaulting to 0, so it
        // persists across launches.
        return prefs.getInt("Value",0);
    }

    /**
     * Purchased users never get interstitialAd created, so they go straight to the deferred
     * viewer.
     */
    private void maybeShowAd(){

        if(!isPurchased().equals("Purchased")) {
            showInterstitialAd();
        }
        else {
            showPendingImage();
        }

    }

    private void incrementClickCount(){

        // apply() updates the in-memory preferences at once, so the getClickCount call right after
        // this sees the new value even before the disk write ends.
        int clickCount = getClickCount();
        SharedPreferences prefs = context.getSharedPreferences(
                "Click_ad", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Value", clickCount + 1);
        editor.apply();

    }

    private void resetClickCount(){

        SharedPreferences prefs = context.getSharedPreferences(
                "Click_ad", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Value", 0);
        editor.apply();

    }

    /**
     * When no ad is ready, a fresh load is started and the viewer opens now so the tap is not
     * lost; showPendingImage clears the flag, so that load does not show an ad later.
     */
    private void showInterstitialAd(){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            //Handle none filled issue
            showPendingImage();

        }
    }

    private void reloadFiles(){

        files = FileScanner.scanFiles(
                StorageDirs.statusDir.getAbsolutePath(),
                StorageDirs.hiddenStatusDir.getAbsolutePath()
        );
        gridAdapter.setFiles(files);

        // The adapter's new count decides whether the no-files message is shown.
        DialogHelper.updateEmptyView(gridAdapter.getCount(), emptyText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(the.hexcoders.whatsdelete.R.layout.fragment_status, container, false);

        // context must be set before setupGrid, which reads preferences through it.
        context = getContext();

        setupGrid(v, context);
        return v;

    }

    /**
     * Visibility hook: refresh on show; on hide also end any open selection, both guarded because
     * this can run before onCreateView sets context.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {

            if(context != null) {

                reloadFiles();
            }
        }
        else {

            if(context != null) {

                reloadFiles();
                // Hiding the tab closes any open selection so it does not carry over to another
                // page.
                finishActionMode();
            }
        }

    }
}
