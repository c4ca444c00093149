/*
 * Lists the chat titles that DatabaseHelper stores for other apps, newest first, in a RecyclerView
 * with swipe refresh. Tapping a row opens that chat, and a long press starts a multi-select action
 * mode with delete and select-all. loadChats is the one reload path: onPreExecute reloads media
 * paths and shows the spinner, doInBackground reads and sorts the titles, and onPostExecute builds
 * a new adapter and updates the empty layout. Reloads are triggered at setup, by swipe refresh, by
 * a broadcast receiver and after a delete; swipe and broadcast reloads are skipped while an action
 * mode is open. Selection lives in selectionMode, selectedChats and the static activeActionMode,
 * and is copied into the adapter's selectedEntries and allEntries fields before each redraw.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarifen.AppActivities.OpenSingleChatActivityOther;
import com.brarifen.LClasses.StorageDirs;
import com.brarifen.adapters.OtherChatListAdapter;
import com.brarifen.model.DatabaseHelper;
import com.brarifen.model.StringPair;
import com.brarifen.listeners.RecyclerItemClickListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class OtherChatsFragment extends Fragment {
    /**
     * Holds the action mode returned by startActionMode on a long press and is reset to null in
     * onDestroyActionMode; swipe refresh, the broadcast receiver and the visibility handler check
     * it.
     */
    public static ActionMode activeActionMode;
    private RelativeLayout hideLayout;
    private RecyclerView chatList;
    /**
     * Replaced as a whole on each load; syncDisplayedChats points displayedChats at this same
     * list, so a position means the same row in both.
     */
    private List<StringPair> allChats;
    private File[] mediaFiles;
    private DatabaseHelper chatDatabase;
    /**
     * Absolute paths of the files in StorageDirs.cacheDir, rebuilt by loadMediaPaths and handed to
     * each new adapter.
     */
    private ArrayList<String> mediaPaths = new ArrayList<String>();
    private OtherChatListAdapter chatAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Parse results used only inside the sort comparator.
     */
    private Date dateA;
    private Date dateB;

    private boolean selectionMode = false;
    private List<StringPair> displayedChats = new ArrayList<>();
    /**
     * Holds StringPair objects rather than positions, so membership tests use contains and remove
     * and depend on StringPair equality.
     */
    private List<StringPair> selectedChats = new ArrayList<>();
    /**
     * Created in setupViews; the delete task shows it before running and dismisses it afterwards.
     */
    private ProgressDialog progressDialog = null;
    private BroadcastReceiver reloadReceiver;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {


                case R.id.delete:

                    AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(getContext());
                    builder.setTitle(Html.fromHtml("")).setMessage("Are you sure you to erase chat ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @SuppressLint("StaticFieldLeak")
                        public void onClick(DialogInterface dialog, int which) {
                            (new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        for (int i = 0; i < selectedChats.size(); i++) {

                                            chatDatabase.deleteOtherAppsMessagesByTitle(selectedChats.get(i).getFirst());
                                            chatDatabase.deleteOtherAppsTitle(selectedChats.get(i).getFirst());
                                        }
                                    } catch (Exception e) {

                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The action mode is not finished here; the reload ends in
                                    // updateEmptyView, which finishes it and so clears the
                                    // selection.
                                    loadChats();
                                    Toast.makeText(getContext(), "Chat Erased", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    progressDialog.setMessage("Please wait...");
                                    progressDialog.show();
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                }
                            }).execute();

                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Back dismisses the dialog, but a touch outside it does not.
                    dialog.setCancelable(true);

                    dialog.setCanceledOnTouchOutside(false);


                    // getButton returns the buttons only after show, so the colors are set after
                    // the dialog is shown.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));


                    return true;

                case R.id.select_all:
                    selectAll();
                    break;

            }
            return false;

        }

        // Runs however the mode ends, including deselecting the last row, a page change or a
        // reload; it resets all selection state and redraws every row so highlights are cleared.
        public void onDestroyActionMode(ActionMode mode) {
            activeActionMode = null;
            selectionMode = false;
            selectedChats = new ArrayList<StringPair>();
            refreshAdapter();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_other_noti, container, false);
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver added in setupViews and clears the field, so a later call does
        // not unregister it twice.
        if (reloadReceiver != null) {
            getContext().unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateEmptyView();
        } else {
            // Leaving the page ends any selection in progress.
            if (activeActionMode != null) {
                activeActionMode.finish();
            }
        }
    }

    private void setupViews(View rootView) {

        chatDatabase = new DatabaseHelper(getContext());
        loadMediaPaths();
        chatList = rootView.findViewById(R.id.rw_chat_titles);
        hideLayout = rootView.findViewById(R.id.hide_layout);

        swipeRefresh = rootView.findViewById(R.id.swipe_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        progressDialog = new ProgressDialog(getContext());
        loadChats();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onRefresh() {

                // While selecting, the refresh is refused and the spinner stopped, because a
                // reload would rebuild the adapter and then finish the action mode.
                if (activeActionMode == null) {
                    loadChats();
                } else {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }


            }
        });

        chatList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), chatList, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // In selection mode a tap adds the row to the selection or removes it instead of
                // opening the chat.
                if (selectionMode) {
                    toggleSelection(position);
                } else {
                    Intent i = new Intent(getActivity(), OpenSingleChatActivityOther.class);
                    i.putExtra("title", chatAdapter.getTitleAt(position));

                    // findMediaPath returns either a String or an int, and the "user_icon" extra
                    // carries whichever type came back, so the receiving activity gets one of two
                    // extra types.
                    Object o = chatAdapter.findMediaPath(chatAdapter.getTitleAt(position));
                    if (o instanceof String) {
                        i.putExtra("user_icon", (String) o);
                    } else {

                        i.putExtra("user_icon", (int) o);
                    }
                    try {
                        startActivity(i);
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {
                // The first long press starts an empty selection and the action mode, then toggles
                // the pressed row in, so the title becomes "1".
                if (!selectionMode) {
                    selectedChats = new ArrayList<StringPair>();
                    selectionMode = true;
                    activeActionMode = getActivity().startActionMode(actionModeCallback);
                }
                toggleSelection(position);
            }
        }));
        if (getContext() != null) {
            // Reloads when the other-apps broadcast arrives, but not during selection, for the
            // same reason as swipe refresh; onDestroyView unregisters it.
            reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (activeActionMode == null) {
                        loadChats();
                    }
                }
            };
            // The receiver listens for a single custom action string and is unregistered in
            // onDestroyView.
            getContext().registerReceiver(reloadReceiver, new IntentFilter("the.hexcoders.whatsdelete.USER_ACTION_OTHER"));
        }
        updateEmptyView();
    }


    /**
     * Does nothing unless an action mode is open. The title shows the selection count; removing
     * the last row sets an empty title, which finishes the mode. Example: select two rows, then
     * deselect both, and the title goes "2", "1", "" before the mode closes.
     */
    private void toggleSelection(int pos) {
        if (activeActionMode != null) {
            if (selectedChats.contains(displayedChats.get(pos))) {
                selectedChats.remove(displayedChats.get(pos));
            } else {
                selectedChats.add(displayedChats.get(pos));
            }
            if (selectedChats.size() > 0) {
                activeActionMode.setTitle("" + selectedChats.size());
            } else {
                activeActionMode.setTitle("");
            }
            if (activeActionMode.getTitle().equals("")) {
                activeActionMode.finish();
            }
            refreshItem(pos);
        }
    }

    // Updates single item
    private void refreshItem(int pos) {
        chatAdapter.selectedEntries = selectedChats;
        chatAdapter.allEntries = displayedChats;
        chatAdapter.notifyItemChanged(pos);
    }

    /**
     * Rebuilt from scratch on each call; when cacheDir is not a directory the list stays empty.
     */
    public void loadMediaPaths() {

        mediaPaths = new ArrayList<>();

        File directory = new File(StorageDirs.cacheDir.getPath());

        if (directory.isDirectory()) {
            mediaFiles = directory.listFiles();
            for (File file : mediaFiles) {
                mediaPaths.add(file.getAbsolutePath());
            }
        }

    }

    // Empty view is only visible when list has no items.
    private void updateEmptyView() {
        if (chatAdapter != null) {
            hideLayout.setVisibility(chatAdapter.getItemCount() == 0 ? View.VISIBLE
                    : View.GONE);
        }

        // Ending the action mode here means every completed load and every visibility gain drops
        // any selection.
        if (activeActionMode != null) {
            activeActionMode.finish();
        }
    }

    private void syncDisplayedChats() {
        // Shares the list rather than copying it, so displayedChats follows each new allChats.
        displayedChats = allChats;
    }

    /**
     * Copies the current lists into the adapter and redraws all rows; used when the whole
     * selection changes at once.
     */
    private void refreshAdapter() {
        chatAdapter.selectedEntries = selectedChats;
        chatAdapter.allEntries = displayedChats;
        chatAdapter.notifyDataSetChanged();
    }

    private void selectAll() {
        if (activeActionMode != null) {
            // Adds each displayed chat not already selected, then sets the title to the total chat
            // count; for example, with 5 chats and 2 selected, 3 are added and the title reads
            // "5".
            for (int pos = 0; pos < allChats.size(); pos++) {
                if (!selectedChats.contains(displayedChats.get(pos))) {
                    selectedChats.add(displayedChats.get(pos));
                }
            }
            if (selectedChats.size() > 0) {
                activeActionMode.setTitle("" + allChats.size());
            } else {
                activeActionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadChats() {
        (new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                allChats = chatDatabase.getOtherAppsTitles();
                // Sorts by timestamp parsed as yyyy-MM-dd HH:mm:ss.SSS, newest first; pairs without
                // a timestamp go after all dated ones.
                Collections.sort(allChats, new Comparator<StringPair>() {
                    public int compare(StringPair a, StringPair b) {

                        // Compares b to a, so a later timestamp sorts first. When only a has no
                        // timestamp the result is 1 - 0 = 1 and a sorts after b; when both lack
                        // one the result is 0.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        if (a.getSecond() != null && b.getSecond() != null) {
                            try {
                                dateA = formatter.parse(a.getSecond());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            try {
                                dateB = formatter.parse(b.getSecond());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return dateB.compareTo(dateA);
                        }
                        return (a.getSecond() == null ? 1 : 0) - (b.getSecond() == null ? 1 : 0);
                    }
                });
                syncDisplayedChats();
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {


                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }


                try {
                    // A new adapter is built on each load and shares the fragment's current lists,
                    // so selection changes reach it through refreshItem and refreshAdapter.
                    chatAdapter = new OtherChatListAdapter(getActivity(), allChats, mediaPaths,
                            displayedChats, selectedChats);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                    chatList.setLayoutManager(layoutManager);
                    chatList.setItemAnimator(new DefaultItemAnimator());
                    chatList.setAdapter(chatAdapter);

                } catch (Exception e) {

                }
                // Runs after the new adapter is set, so the empty layout reflects the reloaded
                // count.
                updateEmptyView();

                super.onPostExecute(param);
            }

            @Override
            protected void onPreExecute() {


                // Shows the spinner for reloads not started by a swipe, such as at setup, on a
                // broadcast or after a delete.
                if (!swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);

                }

                // Media paths are refreshed on the UI thread before the background query starts.
                loadMediaPaths();
                super.onPreExecute();
            }
        }).execute();
    }
}
