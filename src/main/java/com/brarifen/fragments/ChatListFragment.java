/*
 * Shows the saved chats as a list sorted newest first, and lets the user open a chat or select
 * chats and erase them. Whenever chats are loaded, a background task reads titles from the
 * database, sorts them, and then builds a fresh adapter on the main thread. A long press starts an
 * action mode that owns the selection. Its delete action erases the selected chats in the
 * background, reloads the list, and finishes the mode, which clears the selection. Interstitial
 * ads are set up and shown only while the stored purchase flag is not "Purchased".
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
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarifen.AppActivities.OpenSingleChatActivity;
import com.brarifen.LClasses.StorageDirs;
import com.brarifen.adapters.ChatListAdapter;
import com.brarifen.listeners.RecyclerItemClickListener;
import com.brarifen.model.DatabaseHelper;
import com.brarifen.model.StringPair;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class ChatListFragment extends Fragment {
    /**
     * Static, so one action mode is shared by every instance of this fragment. Non-null means a
     * selection is open, which blocks reloads from swipe and broadcast.
     */
    public static ActionMode activeActionMode;
    /**
     * Absolute paths of the files in the cache directory, rebuilt on each load and passed to the
     * adapter.
     */
    private ArrayList<String> mediaPaths = new ArrayList<>();
    private ChatListAdapter adapter;
    private DatabaseHelper chatDatabase;
    private List<StringPair> chatRecords;
    private boolean selectionActive = false;
    /**
     * Rows as shown. The toggle code indexes it by adapter position, and every reload makes it the
     * same list as chatRecords.
     */
    private List<StringPair> visibleRecords = new ArrayList<>();
    /**
     * Chats picked in the action mode. It is replaced with a new list when the mode starts or
     * ends, so the adapter must be given the new reference again.
     */
    private List<StringPair> selectedRecords = new ArrayList<>();
    private ProgressDialog progressDialog = null;
    private RecyclerView recyclerView;
    private RelativeLayout hideLayout;
    Context context;
    private File[] mediaFiles;
    /**
     * Scratch values for the sort comparator. They hold the two dates parsed for the current
     * comparison.
     */
    private Date firstDate, secondDate;
    private SwipeRefreshLayout swipeLayout;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Set by maybeShowAd so that an ad which finishes loading later is shown at once.
     */
    private boolean adPending = false;
    /**
     * Created in initViews and unregistered in onDestroyView. Each call to onCreateView registers
     * one receiver, and each onDestroyView removes it.
     */
    private BroadcastReceiver messageReceiver;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_whats_app, container, false);
        // Lets vector drawables be used from resources on older platform versions.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initViews(view);
        return view;

    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (messageReceiver != null) {
            // Setting the field to null after unregistering keeps a second onDestroyView from
            // unregistering the same receiver again.
            context.unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }


    private void initViews(View view) {

        context = getContext();
        // A missing preference reads as "", so ads are set up unless the flag was stored exactly
        // as "Purchased".
        if (!getPurchaseStatus().equals("Purchased")) {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdCallback());
        }


        // The database must exist before loadChats runs, and the progress dialog before any
        // delete, so the order of these steps matters.
        chatDatabase = new DatabaseHelper(context);
        loadMediaPaths();
        recyclerView = view.findViewById(R.id.rw_chat_titles);
        hideLayout = view.findViewById(R.id.hide_layout);

        swipeLayout = view.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);

        progressDialog = new ProgressDialog(context);

        // Load the chats
        loadChats();
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("StaticFieldLeak") @Override
            public void onRefresh() {
                // While a selection is open the list is not reloaded, because a reload would
                // replace the rows under the selection. Only the spinner is stopped.
                if (activeActionMode == null) {
                    loadChats();
                }
                else {
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView,
                new RecyclerItemClickListener.ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // In selection mode a tap toggles the row instead of opening it.
                        if (selectionActive) {
                            toggleSelection(position);
                        }
                        else {
                            Intent i = new Intent(context, OpenSingleChatActivity.class);
                            i.putExtra("title", adapter.getTitleAt(position));
                            // The adapter gives either a String file path or a numeric value for
                            // the chat icon, so the extra is put with the matching type.
                            Object iconObj = adapter.findMediaPath(adapter.getTitleAt(position));
                            if (iconObj instanceof String) {
                                i.putExtra("user_icon", (String) iconObj);
                            }
                            else {
                                i.putExtra("user_icon", (int) iconObj);
                            }
                            // If the activity fails to start, the tap has no effect.
                            try{
                                startActivity(i);
                            }catch (Exception e){}
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // The first long press creates a new selection list and starts the action
                        // mode. Every long press, this one included, then toggles the row it was
                        // made on.
                        if (!selectionActive) {
                            selectedRecords = new ArrayList<>();
                            selectionActive = true;
                            activeActionMode = getActivity().startActionMode(actionModeCallback);
                        }
                        toggleSelection(position);
                    }
                }));
        // Reload the chats when a user action is broadcast
        if (context != null) {
            messageReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    if (activeActionMode == null) {
                        loadChats();
                    }
                }
            };
            // Any broadcast with this action reloads the chat list, unless a selection is open,
            // until onDestroyView unregisters it.
            context.registerReceiver(messageReceiver, new IntentFilter("the.hexcoders.whatsdelete.USER_ACTION"));

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible refreshes the empty-list view, which also ends any open selection.
        // Becoming hidden ends the selection directly.
        if(isVisibleToUser){
            updateEmptyState();
        }
        else{
            if(activeActionMode!= null){
                activeActionMode.finish();
            }
        }
    }

    class AdCallback extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int i) {
        }

        // Shows the interstitial once it is loaded, if showing was requested
        @Override
        public void onAdLoaded() {
            // After maybeShowAd has requested an ad, an ad that finishes loading later is shown
            // right away.
            if(adPending){
                interstitialAd.show();
            }
        }
    }

    private void showAd() {
        // If no ad is ready yet, a new load starts, and AdCallback.onAdLoaded shows the ad when it
        // arrives.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }else{
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    private void toggleSelection(int pos) {
        if (activeActionMode != null) {
            // Rows are matched by equals on the StringPair, so tapping a selected row removes it
            // from the selection.
            if (selectedRecords.contains(visibleRecords.get(pos))) {
                selectedRecords.remove(visibleRecords.get(pos));
            }
            else {
                selectedRecords.add(visibleRecords.get(pos));
            }

            if (selectedRecords.size() > 0) {
                activeActionMode.setTitle(selectedRecords.size() + "");
            }
            else {
                activeActionMode.setTitle("");
            }

            // The title is empty only when nothing is selected. For example, with one chat
            // selected, tapping it again makes the size 0, the title "", and the mode finishes,
            // which resets the selection in onDestroyActionMode.
            if (activeActionMode.getTitle().equals("")) {
                activeActionMode.finish();
            }
            refreshAdapterItem(pos);
        }
    }

    /**
     * Pushes the current lists into the adapter and redraws only the changed row. refreshAdapter
     * below redraws every row.
     */
    private void refreshAdapterItem(int position) {
        adapter.selectedEntries = selectedRecords;
        adapter.allEntries = visibleRecords;
        adapter.notifyItemChanged(position);
    }

    private void updateEmptyState() {
        if (adapter != null) {
            // hideLayout is the view shown when the list is empty.
            if(adapter.getItemCount() == 0) {
                hideLayout.setVisibility(View.VISIBLE);
            } else {
                hideLayout.setVisibility(View.GONE);
            }
        }
        // Each reload ends here, so a finished delete also closes the action mode.
        if (activeActionMode != null) {
            activeActionMode.finish();
        }
    }


    private void resetVisibleRecords() {
        // The visible list is the same object as the full list, not a copy.
        visibleRecords = chatRecords;
    }

    private void loadMediaPaths() {
        mediaPaths = new ArrayList<>();
        File dir = new File(StorageDirs.cacheDir.getPath());
        // When the directory does not exist, the path list stays empty.
        if (dir.isDirectory()) {
            mediaFiles = dir.listFiles();
            for (File inFile : mediaFiles) {
                mediaPaths.add(inFile.getAbsolutePath());
            }
        }
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                // On Lollipop and above, the dialog uses the light Material alert theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                }
                else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton(("Yes"), new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try{
                                            // Each selected chat is erased from three stores, all
                                            // keyed by the pair's first value: the title, its
                                            // messages, and its unread count. Any exception ends
                                            // the loop, and the chats not yet processed are kept.
                                            for (int i = 0; i < selectedRecords.size(); i++) {
                                                chatDatabase.deleteChatTitle(selectedRecords.get(i).getFirst());
                                                chatDatabase.deleteChatMessages(selectedRecords.get(i).getFirst());
                                                chatDatabase.deleteUnreadCount(selectedRecords.get(i).getFirst());
                                            }
                                        }catch (Exception e){}
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // The reload rebuilds the adapter and, through
                                        // updateEmptyState, finishes the action mode, which clears
                                        // the selection.
                                        loadChats();
                                        maybeShowAd();
                                        Toast.makeText(context, "Chat Erased", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // The dialog is made non-cancelable so that the user
                                        // cannot leave it while the delete runs.
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                }.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // The back key can close this dialog, but a touch outside it cannot.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                // The buttons exist only after show(), so they are colored after the dialog is
                // shown.
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                // Delete reports the item as handled. Select-all reaches the false return below
                // after selecting.
                return true;
            }
            else if (item.getItemId() == R.id.select_all) {
                selectAll();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs for every way the mode can end: an empty selection, a reload, the fragment
            // being hidden, or the user closing it.
            activeActionMode = null;
            selectionActive = false;
            selectedRecords = new ArrayList<>();
            refreshAdapter();
        }
    };

    private void refreshAdapter() {
        // The adapter gets the new list objects, because selectedRecords was just replaced.
        adapter.selectedEntries = selectedRecords;
        adapter.allEntries = visibleRecords;
        adapter.notifyDataSetChanged();
    }

    private void selectAll() {
        if (activeActionMode != null) {
            // The loop counts up to chatRecords.size() and indexes visibleRecords. This works
            // because after each reload both names refer to the same list.
            for (int x = 0; x < chatRecords.size(); x++) {
                if (!selectedRecords.contains(visibleRecords.get(x))) {
                    selectedRecords.add(visibleRecords.get(x));
                }
            }
            if (selectedRecords.size() > 0) {
                // The title shows the total number of chats, which equals the number selected once
                // all are added.
                activeActionMode.setTitle(chatRecords.size() + "");
            }
            else {
                activeActionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread. It replaces chatRecords and, through
                // resetVisibleRecords, visibleRecords as well.
                chatRecords = chatDatabase.getChatTitles();

                //Sort latest date first
                Collections.sort(chatRecords,new Comparator<StringPair>() {
                    public int compare(StringPair m1, StringPair m2) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        // A record without a date goes after every dated one, and undated records
                        // keep their order among themselves.
                        if (m1.getSecond() == null || m2.getSecond() == null) {
                            // Each side maps to 1 when it has no date and 0 when it has one. For
                            // example, an undated m1 against a dated m2 gives 1 − 0 = 1, so m1
                            // sorts after m2.
                            return (m1.getSecond() == null ? 1 : 0) - (m2.getSecond() == null ? 1 : 0);
                        }

                        try {
                            firstDate = format.parse(m1.getSecond());

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            secondDate = format.parse(m2.getSecond());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The arguments are swapped to sort newest first. If m1 is later than m2,
                        // secondDate is earlier, so compareTo returns a negative value and m1
                        // comes first.
                        return secondDate.compareTo(firstDate);
                    }
                });
                resetVisibleRecords();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Stops the refresh spinner that onPreExecute turned on.
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                }
                try {
                    // A new adapter and layout manager are built on every load, not only updated.
                    // If this fails, the old adapter stays in place.
                    adapter = new ChatListAdapter(context, chatRecords, mediaPaths, visibleRecords, selectedRecords);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                }catch (Exception e){}
                updateEmptyState();
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                if (!swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(true);
                }
                // Media paths are rebuilt on the main thread before the query, so the new adapter
                // sees the current cache files.
                loadMediaPaths();
                super.onPreExecute();
            }
        }.execute();
    }

    private String getPurchaseStatus() {
        // Mode 0 is private mode. The stored "Value" is compared with "Purchased" by its callers.
        SharedPreferences sharedPrefs = context.getSharedPreferences("check_Purchased", 0);
        return sharedPrefs.getString("Value","");
    }


    private void maybeShowAd() {
        if(!getPurchaseStatus().equals("Purchased")){
            // The flag is set before showAd, so an ad that is still loading is shown when
            // onAdLoaded fires.
            adPending = true;
            showAd();
        }
    }
}
