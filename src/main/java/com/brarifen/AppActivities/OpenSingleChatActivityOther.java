/*
 * Shows the stored messages of one chat, picked by the "title" extra, and lets the user select and
 * delete them. loadChats queries DatabaseHelper on a background thread and then builds a new
 * adapter on the main thread. It runs at start, on swipe refresh, on the update broadcast and
 * whenever the action mode ends. A long press starts an ActionMode, and while selectionMode is
 * set, taps add or remove rows in selectedMessages. Deletion also runs in the background; if the
 * chat ends up empty, its title row is removed, the broadcast is sent and the screen closes.
 */
package com.brarifen.AppActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.MobileAds;
import com.brarifen.ads.BannerAdLoader;
import com.brarifen.adapters.SimpleChatAdapter;
import com.brarifen.listeners.RecyclerItemClickListener;
import com.brarifen.model.DatabaseHelper;
import com.brarifen.model.StringTriple;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class OpenSingleChatActivityOther extends AppCompatActivity {

    RelativeLayout backLayout;
    RecyclerView recyclerView;
    /**
     * Created in initViews and shown only while a delete is running; it cannot be cancelled during
     * that time.
     */
    private ProgressDialog progressDialog = null;
    SwipeRefreshLayout swipeRefresh;

    DatabaseHelper messageDatabase;
    /**
     * Filled by the background load; it stays unassigned when chatTitle is empty, because no query
     * runs then.
     */
    List<StringTriple> chatMessages;
    SimpleChatAdapter chatAdapter;

    TextView titleView;
    /**
     * Key passed to every database call for this chat; it stays "" when the intent carries no
     * extras.
     */
    String chatTitle = "";
    private BannerAdLoader bannerAds;
    CircleImageView profileImage;
    ImageView moveToTopButton;
    BroadcastReceiver updateReceiver;

    /**
     * Returns "" when the flag was never written, so ads and ads initialisation run unless the
     * stored value is exactly "Purchased".
     */
    private String getPurchaseValue() {
        SharedPreferences prefs = getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        return prefs.getString("Value", "");
    }

    private void initViews() {
        //loading ads
        if (!getPurchaseValue().equals("Purchased")) {
            MobileAds.initialize(this, getString(R.string.appid));
            bannerAds = new BannerAdLoader(this);
            RelativeLayout banner_layout = findViewById(R.id.banner);
            bannerAds.loadBanner(banner_layout);
        }

        recyclerView = findViewById(R.id.rw_Chat_List);
        swipeRefresh = findViewById(R.id.swipe_layout);
        backLayout = findViewById(R.id.rl_back);

        RelativeLayout titleLayout = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tv_title);

        profileImage = findViewById(R.id.iv_Dp);
        progressDialog = new ProgressDialog(this);

        moveToTopButton = findViewById(R.id.img_move_top);
        moveToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses whatever LinearLayoutManager the last loadChats installed; position 0 is
                // the first row the adapter shows.
                recyclerView.getLayoutManager().scrollToPosition(0);
            }
        });
        messageDatabase = new DatabaseHelper(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // Any exception from the lookup is swallowed and chatTitle keeps its previous
                // value.
                chatTitle = extras.getString("title");
            } catch (Exception ignored) {
            }
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // The first load starts before the receiver and the swipe listener are set up; its results
        // arrive later in onPostExecute.
        loadChats();

        if (getApplicationContext() != null) {
            // Registered on the application context; onDestroy unregisters it.
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any broadcast with this action reloads the list, including the one
                    // sendUpdateBroadcast sends from this screen.
                    loadChats();
                }
            };
            getApplicationContext().registerReceiver(updateReceiver, new IntentFilter("the.hexcoders.whatsdelete.USER_ACTION_OTHER"));
        }

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onRefresh() {
                loadChats();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(OpenSingleChatActivityOther.this, recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside selection mode a plain tap does nothing.
                if (selectionMode) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press outside selection mode opens a fresh selection and the action bar.
                // The toggle below then selects the pressed row, so the first long press always
                // selects it.
                if (!selectionMode) {
                    selectedMessages = new ArrayList<>();
                    selectionMode = true;
                    actionMode = startActionMode(actionCallback);
                }
                toggleSelection(position);
            }
        }));
        titleView.setText("" + chatTitle);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                String iconPath = intent.getStringExtra("user_icon");
                // The same key is read twice. getIntExtra gives -1 when the extra is absent or not
                // an int, and the string path is loaded instead; otherwise the value is loaded as
                // a drawable resource id.
                int resourceId = intent.getIntExtra("user_icon", -1);

                RequestBuilder<Drawable> glideRequest;

                if (resourceId == -1) {
                    android.util.Log.e("ICON_PATH", iconPath);
                    glideRequest = com.bumptech.glide.Glide.with(this).load(iconPath);
                } else {
                    glideRequest = com.bumptech.glide.Glide.with(this).load(resourceId);

                }

                // Glide loads the picked source into the round profile view; any exception in this
                // block leaves the view unchanged.
                glideRequest.into(profileImage);
            }
        } catch (Exception ignored) {

        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        // The query runs off the main thread, and all view changes happen in onPreExecute and
        // onPostExecute, which run on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                if (!chatTitle.equals("")) {
                    chatMessages = messageDatabase.getOtherAppsMessages(chatTitle);
                }
                // Runs even when no query ran, so displayedMessages always points at whatever
                // chatMessages holds.
                prepareDisplayList();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                // A new adapter is built on each load and receives the three lists by reference,
                // so later changes to those same objects appear after notifyDataSetChanged.
                chatAdapter = new SimpleChatAdapter(OpenSingleChatActivityOther.this, chatMessages, displayedMessages, selectedMessages);
                // A fresh layout manager and adapter replace the old ones on every load rather
                // than updating them.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(OpenSingleChatActivityOther.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(chatAdapter);
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onPreExecute() {
                // Turns on the spinner for loads that did not come from a swipe; onPostExecute
                // turns it off again.
                if (!swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                }
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Uses the same action the receiver in initViews listens for, so any screen with that receiver
     * registered reloads its list.
     */
    private void sendUpdateBroadcast() {
        android.util.Log.e("BC_", "SENT");
        Intent intent = new Intent("the.hexcoders.whatsdelete.USER_ACTION_OTHER");
        sendBroadcast(intent);
    }

    ActionMode actionMode;

    /**
     * Does nothing unless an action mode is active. pos indexes displayedMessages, which is the
     * same list the adapter shows.
     */
    public void toggleSelection(int pos) {
        if (actionMode != null) {
            // Membership relies on StringTriple equality, so each entry is added at most once.
            if (selectedMessages.contains(displayedMessages.get(pos))) {
                selectedMessages.remove(displayedMessages.get(pos));
            } else {
                selectedMessages.add(displayedMessages.get(pos));
            }

            // The action bar title shows the selection count. For example, selecting two rows and
            // then deselecting one shows "1".
            if (selectedMessages.size() > 0) {
                actionMode.setTitle("" + selectedMessages.size());
            } else {
                actionMode.setTitle("");
            }

            // When the last row is deselected the title becomes "" and the mode is finished. That
            // runs onDestroyActionMode, which clears the selection and reloads the list.
            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }
            refreshAdapter();

        }
    }

    /**
     * Clears fullscreen and paints the status bar on Lollipop and later; on older versions the
     * window is left as it is.
     */
    public void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_battery_bar_chat));

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint({"StaticFieldLeak", "SetTextI18n"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        try {
            // Runs before setContentView, and any failure here is ignored so the screen still
            // opens.
            applyStatusBarColor();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_open_single_chat_other);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered on the application context, so it has to be unregistered
        // from that same context.
        if (updateReceiver != null) {
            getApplicationContext().unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    /**
     * True from the first long press until the action mode is destroyed; it decides whether taps
     * toggle rows.
     */
    boolean selectionMode = false;

    List<StringTriple> displayedMessages = new ArrayList<>();
    /**
     * Replaced by a new list on each long-press start and each action-mode end, which is why
     * refreshAdapter hands it to the adapter again.
     */
    List<StringTriple> selectedMessages = new ArrayList<>();

    /**
     * Makes displayedMessages refer to the same list object as chatMessages rather than a copy, so
     * indices match in both.
     */
    public void prepareDisplayList() {
        displayedMessages = chatMessages;
    }

    /**
     * The selection list is replaced rather than cleared, so the adapter's fields are reassigned
     * before it redraws.
     */
    public void refreshAdapter() {
        chatAdapter.selectedChats = selectedMessages;
        chatAdapter.chats = displayedMessages;
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every row that is not yet selected and shows the total as the title. For example, with
     * 5 messages and 2 already selected, it adds 3 and the title becomes "5".
     */
    public void selectAll() {
        if (actionMode != null) {
            for (int i = 0; i < chatMessages.size(); i++) {
                if (!selectedMessages.contains(displayedMessages.get(i))) {
                    selectedMessages.add(displayedMessages.get(i));
                }
            }

            if (selectedMessages.size() > 0) {
                actionMode.setTitle("" + chatMessages.size());
            } else {
                actionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    Menu actionMenu;

    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_single_activity, menu);
            // Keeps the inflated menu that holds the delete and select-all items.
            actionMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu never changes after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {

                AlertDialog.Builder alertDialogBuilder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialogBuilder = new AlertDialog.Builder(OpenSingleChatActivityOther.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(OpenSingleChatActivityOther.this);
                }
                // Nothing is deleted until the user confirms; the negative button just closes the
                // dialog.
                alertDialogBuilder
                        .setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    @SuppressLint("StaticFieldLeak")
                                    public void onClick(DialogInterface dialog, int id) {
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... voids) {

                                                // An exception stops the remaining deletions in the
                                                // loop without any message.
                                                try {
                                                    for (int i = 0; i < selectedMessages.size(); i++) {
                                                        // Each selected message removes one stored row of this
                                                        // chat with its text and date.
                                                        messageDatabase.deleteOtherAppsMessagesByText(chatTitle, selectedMessages.get(i).getFirst(), selectedMessages.get(i).getSecond());
                                                    }
                                                } catch (Exception ignored) {

                                                }
                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void aVoid) {
                                                super.onPostExecute(aVoid);
                                                // The count is read again after deleting. If no rows
                                                // are left for this chat, its title entry is
                                                // removed, the update broadcast goes out and the
                                                // screen closes.
                                                if (messageDatabase.countOtherAppsMessages(chatTitle) == 0) {
                                                    messageDatabase.deleteOtherAppsTitle(chatTitle);
                                                    sendUpdateBroadcast();
                                                    finish();
                                                    onBackPressed();
                                                }
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }

                                                // Finishing the mode runs onDestroyActionMode, which
                                                // resets the selection and calls loadChats, so the
                                                // list is rebuilt from the database.
                                                if (actionMode != null) {
                                                    actionMode.finish();
                                                }
                                                chatAdapter.notifyDataSetChanged();
                                                Toast.makeText(OpenSingleChatActivityOther.this, "Chat Erased", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            protected void onPreExecute() {
                                                super.onPreExecute();
                                                // The dialog is shown before the background deletes
                                                // start and cannot be dismissed until onPostExecute
                                                // closes it.
                                                progressDialog.setMessage("Please wait...");
                                                progressDialog.show();

                                                progressDialog.setCancelable(false);
                                                progressDialog.setCanceledOnTouchOutside(false);

                                            }
                                        }.execute();
                                    }
                                })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
                // The user can dismiss it with the back key but not by touching outside it.
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(false);

                // getButton is called after show, once the dialog's buttons exist.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));


                return true;
            } else if (item.getItemId() == R.id.select_all) {
                // This branch falls through to return false after selecting all rows.
                selectAll();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets all selection state whether the mode ended from the back key, the empty-title
            // check or a finished delete, and then reloads the list.
            actionMode = null;
            selectionMode = false;
            selectedMessages = new ArrayList<>();
            loadChats();
        }
    };
}
