/*
 * Shows one stored chat conversation, chosen by a title passed in the launching intent and loaded
 * from DatabaseHelper on a background task into a RecyclerView through ChatMessageAdapter.
 * onCreate sets the layout, then initViews wires every listener, zeroes the chat's unread count
 * and registers a receiver so any refresh broadcast reloads the list. A long press starts an
 * action mode in which taps toggle selection, and its delete action removes the selected rows, and
 * the chat title too once no rows remain. The reply box shows only while NotiService_Sticky holds
 * a MessageSender for this title. Back navigation keeps a shared-preferences counter that shows an
 * interstitial ad to users without the purchased flag.
 */
package com.brarifen.AppActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.brarifen.MainActivity;
import com.brarifen.NotiService.NotiService_Sticky;
import com.brarifen.ads.BannerAdLoader;
import com.brarifen.adapters.ChatMessageAdapter;
import com.brarifen.notification.sender.MessageSender;
import com.brarifen.listeners.RecyclerItemClickListener;
import com.brarifen.model.DatabaseHelper;
import com.brarifen.model.StringTriple;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class OpenSingleChatActivity extends AppCompatActivity {

    /**
     * Created only when the stored purchase flag is not "Purchased"; otherwise it stays null, as
     * does interstitialAd.
     */
    private BannerAdLoader bannerAd;

    /**
     * Created in initViews and used from both the UI thread and the background tasks below.
     */
    DatabaseHelper database;
    ImageView sendButton;
    RelativeLayout backLayout, replyLayout;
    RecyclerView recyclerView;
    EditText replyEditText;
    /**
     * Refreshed by updateReplyVisibility from the sticky service's map; null means no reply can be
     * sent for this chat.
     */
    MessageSender sender;
    ChatMessageAdapter adapter;
    /**
     * Replaced as a whole on each loadMessages; an index into it is the adapter position used by
     * the click handlers.
     */
    List<StringTriple> messages;

    /**
     * Key for every database call, the unread counter and the reply sender lookup; read from the
     * "title" extra.
     */
    String chatTitle = "";
    TextView titleText;

    CircleImageView profileImage;
    /**
     * Static, so it refers to the view of whichever instance ran initViews most recently.
     */
    public static TextView dateView;
    private ProgressDialog progressDialog = null;

    InterstitialAd interstitialAd;
    /**
     * From the "Check_Back" extra; when true, leaving this screen starts SplashActivity and skips
     * the ad counter.
     */
    boolean checkBack=false;
    BroadcastReceiver updateReceiver;

    boolean selectionMode = false;
    ActionMode actionMode;
    /**
     * After syncDisplayedMessages this is the same list object as messages, not a copy.
     */
    List<StringTriple> displayedMessages = new ArrayList<>();
    /**
     * Handed to the adapter, and replaced by a fresh list when the action mode starts or ends, so
     * selections never outlive one action mode.
     */
    List<StringTriple> selectedMessages = new ArrayList<>();
    Menu menu;
    /**
     * Drives the contextual menu shown while selecting messages; ending it always reloads the list
     * from the database.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only delete and select_all are handled; select_all falls through to return false.
            int id = item.getItemId();
            if (id == R.id.delete) {
                AlertDialog.Builder builder;

                // On API 21 and up the dialog uses the material light alert theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(OpenSingleChatActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(OpenSingleChatActivity.this);
                }
                builder.setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // Each confirmation starts its own task that deletes the current
                            // selection, then cleans up on the UI thread.
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {

                                        // An exception ends the loop quietly; onPostExecute still
                                        // runs and shows the same toast.
                                        try {
                                            // Each selected message removes one stored row of
                                            // this chat with its text and date.
                                            for (int i = 0; i < selectedMessages.size(); i++) {
                                                database.deleteChatMessagesByText(chatTitle,
                                                        selectedMessages.get(i).getFirst(), selectedMessages.get(i).getSecond());
                                            }
                                        } catch (Exception e) {

                                        }
                                        return null;
                                    }


                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);

                                        // If the chat has no rows left, its title row is removed
                                        // and a refresh broadcast lets listening screens drop it
                                        // before this one closes.
                                        if (database.countChatMessages(chatTitle) == 0) {
                                            database.deleteChatTitle(chatTitle);
                                            sendRefreshBroadcast();
                                            finish();
                                            onBackPressed();
                                        }


                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        // Finishing the action mode calls onDestroyActionMode,
                                        // which clears the selection and reloads, so the deleted
                                        // rows vanish from the list.
                                        if (actionMode != null)
                                            actionMode.finish();
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(OpenSingleChatActivity.this, "Chat Erased", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // progressDialog was created in initViews; making it
                                        // non-cancelable keeps input blocked until the deletes
                                        // finish.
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

                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                // The dialog's buttons exist only once it is shown, so the colours are set after
                // show().
                final Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));

                final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

                // Returning true marks the delete item as handled.
                return true;

            } else if (id == R.id.select_all)
                selectAll();
            return false;

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The inflated menu is also kept in the activity's menu field.
            mode.getMenuInflater().inflate(R.menu.menu_delete_single_activity, menu);
            OpenSingleChatActivity.this.menu = menu;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets selection state whether the mode ended by delete, by deselecting the last
            // item or by the user.
            actionMode = null;
            selectionMode = false;
            selectedMessages = new ArrayList<>();
            loadMessages();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }
    };


    /**
     * Each of these helpers only moves the main screen's static ViewPager to a fixed page index;
     * callers check that viewPager is not null first.
     */
    private void openVideosTab() {
        MainActivity.viewPager.setCurrentItem(1);
    }

    private void openVoiceTab() {
        MainActivity.viewPager.setCurrentItem(4);

    }

    private void openAudioTab() {
        MainActivity.viewPager.setCurrentItem(5);
    }

    private void openDocumentsTab() {
        MainActivity.viewPager.setCurrentItem(6);
    }

    private void openImagesTab() {
        MainActivity.viewPager.setCurrentItem(0);

    }

    private void initViews() {


        // An absent purchase flag reads as "", which counts as not purchased, so ads are set up.
        String purchaseStatus = getPurchaseStatus();
        if (!purchaseStatus.equals("Purchased")) {
            MobileAds.initialize(OpenSingleChatActivity.this, getString(R.string.appid));
            bannerAd = new BannerAdLoader(OpenSingleChatActivity.this);
            bannerAd.loadBanner((RelativeLayout) findViewById(R.id.banner));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        recyclerView = findViewById(R.id.rw_Chat_List);
        backLayout = findViewById(R.id.rl_back);
        RelativeLayout relativeLayout = findViewById(R.id.rl_title);
        titleText = findViewById(R.id.tv_title);
        profileImage = findViewById(R.id.iv_dp);
        dateView = findViewById(R.id.tv_date);
        replyEditText = findViewById(R.id.ed_reply);
        sendButton = findViewById(R.id.iv_send);
        replyLayout = findViewById(R.id.rl_edittext);
        // Built here so the delete task's onPreExecute can show it later.
        progressDialog = new ProgressDialog(this);

        ImageView moveTop = findViewById(R.id.img_move_top);
        database = new DatabaseHelper(this);


        Bundle intentData = getIntent().getExtras();

        // Without extras chatTitle keeps its "" default; any exception while reading them is
        // ignored.
        if (intentData != null)
            try {
                chatTitle = intentData.getString("title");
                checkBack = intentData.getBoolean("Check_Back",false);


            } catch (Exception e) {

            }
        // Opening the chat clears its unread count, and the broadcast lets list screens show that.
        database.updateUnreadCount(chatTitle,0);
        sendRefreshBroadcast();


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Same branching as onBackPressed: either restart at SplashActivity or run the ad
              // counter before closing.
              if (checkBack) {
                  Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                  finish();
                  startActivity(intent);
              } else {
                  int adsCounter = getAdCounter();
                  if (adsCounter == 4) {
                      showInterstitialIfNeeded();
                      resetAdCounter();
                  }

                  incrementAdCounter();
                  finish();
                  onBackPressed();
                  overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
              }
            }
        });

        // The first load runs before the receiver is registered, so the broadcast sent above does
        // not reach this screen.
        loadMessages();

        titleText.setText("" + chatTitle);
        updateReplyVisibility();
        if (getApplicationContext() != null) {
            // Registered on the application context; onDestroy unregisters it.
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadMessages();
                }
            };
            // Any broadcast with this action, including those this screen sends itself, triggers a
            // full reload.
            getApplicationContext().registerReceiver(updateReceiver, new IntentFilter("the.hexcoders.whatsdelete.USER_ACTION"));

        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is checked for emptiness before trimming, so input of only spaces
                // passes the check.
                String text = replyEditText.getText().toString();
                String title = chatTitle;
                try {

                    // No sender means the reply handle from the notification is gone, so the reply
                    // box is hidden and nothing is sent.
                    if (sender == null) {
                        replyLayout.setVisibility(View.GONE);
                        Toast.makeText(OpenSingleChatActivity.this, "Session Expired", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (text.equals("")) {
                        Toast.makeText(OpenSingleChatActivity.this, "Enter some text first!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // May throw PendingIntent.CanceledException, handled below with a toast; in
                    // that case nothing is stored.
                    sender.sendReply(getApplicationContext(), text);

                    if (title != null) {
                        try {
                            // The sent text is stored under the trimmed title with the fixed third
                            // value "1".
                            database.insertChatMessage(
                                    title.trim(),
                                    text.trim(), "1");

                        } catch (Exception e) {

                        }
                    }

                    // Clearing the field and reloading shows the newly stored row at the bottom.
                    replyEditText.setText("");
                    loadMessages();
                } catch (PendingIntent.CanceledException e) {
                    Toast.makeText(OpenSingleChatActivity.this, "No", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        // Taps and long presses on list rows, resolved to adapter positions.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(OpenSingleChatActivity.this,
                recyclerView, new RecyclerItemClickListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //If the multiselect is enabled then on item click...select or deselect the item.
                //Otherwise open the media tab that matches the message's icon

                if (selectionMode) {
                    toggleSelection(position);

                } else if (MainActivity.viewPager != null) {
                    // Without a main screen there is no tab to move to.
                    // The adapter binds messages in order, so position indexes messages directly.
                    if (messages.get(position).getFirst().contains("\uD83D\uDCF7")) {
                        // The checks run top to bottom, so a message holding several markers opens
                        // only the first match's page, and one with none leaves the pages
                        // unchanged.
                        openImagesTab();
                    } else if (messages.get(position).getFirst().contains("\uD83C\uDFA5")) {
                        openVideosTab();
                    } else if (messages.get(position).getFirst().contains("\uD83C\uDFA4")) {
                        openVoiceTab();
                    } else if (messages.get(position).getFirst().contains("\uD83D\uDCC4")) {
                        openDocumentsTab();
                    } else if (messages.get(position).getFirst().contains("\uD83C\uDFB5")) {
                        openAudioTab();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                //If not already in multiselect mode then create selection list and set the mode..true
                if (!selectionMode) {
                    // A fresh selection list is needed because onDestroyActionMode swapped in a
                    // new one the last time.
                    selectedMessages = new ArrayList<>();
                    selectionMode = true;
                    //actionMode is used for showing contextual menu items.
                    //OnCreateActionMode(actionMode...) will be called next
                    actionMode = startActionMode(actionModeCallback);

                }

                //call toggle selection
                toggleSelection(position);
            }
        }));

        // As the keyboard gets opened we will move the list to the bottom i.e to the last item.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // A smaller bottom than before means the list shrank, so it scrolls to the last
                // message.
                if (bottom < oldBottom) {
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                }
            }
        });
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The "user_icon" extra can hold either a path string or an int resource id.
                String iconPath = intent.getStringExtra("user_icon");
                // getIntExtra returns -1 when the extra is missing or not an int, which selects
                // the path branch.
                int iconId = intent.getIntExtra("user_icon", -1);
                RequestBuilder<Drawable> glideRequest;
                if (iconId == -1) {
                    Log.e("ICON_PATH", iconPath);
                    glideRequest = com.bumptech.glide.Glide.with(OpenSingleChatActivity.this).load(iconPath);
                } else
                    glideRequest = com.bumptech.glide.Glide.with(OpenSingleChatActivity.this).load(iconId);

                // Any failure here is ignored and leaves the layout's default image.
                glideRequest
                        .into(profileImage);

            }
        } catch (Exception e) {

        }


    }

    /**
     * Reads rows off the UI thread, then builds a new adapter and layout manager each time and
     * scrolls to the end. Called on start, after sending, on every refresh broadcast and when the
     * action mode ends.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadMessages() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... voids) {

                // With an empty title the query is skipped and messages keeps its previous value.
                if (!chatTitle.equals(""))
                    messages = database.getChatMessages(chatTitle);

                // Runs on the background thread, so displayedMessages is reassigned before
                // onPostExecute uses it.
                syncDisplayedMessages();


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // The new adapter receives the current selectedMessages list, so rows still
                // selected stay marked after a reload.
                adapter = new ChatMessageAdapter(OpenSingleChatActivity.this, messages, displayedMessages, selectedMessages);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OpenSingleChatActivity.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                // For five messages this scrolls to index 4, the newest row.
                recyclerView.scrollToPosition(messages.size() - 1);
                // Rechecked after each load in case the service's sender for this title changed.
                updateReplyVisibility();
                super.onPostExecute(aVoid);

            }
        }.execute();
    }


    /**
     * Goes to every receiver for this action, this screen's own once registered.
     */
    private void sendRefreshBroadcast() {
        Log.e("BC_", "SENT");
        sendBroadcast(new Intent("the.hexcoders.whatsdelete.USER_ACTION"));

    }

    // Code for interstitial implementation
    class InterstitialCallback extends AdListener {

        /**
         * Closing and failing are not handled; only a finished load acts.
         */
        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdFailedToLoad(int i) {

        }

        /**
         * Attached by showInterstitialAd, so an ad requested there because none was ready is shown
         * once it finishes loading.
         */
        @Override
        public void onAdLoaded() {
            interstitialAd.show();
        }
    }

    /**
     * Read then write; apply() saves asynchronously.
     */
    private void incrementAdCounter() {
        int currentVal = getAdCounter();
        SharedPreferences preferences = getSharedPreferences("first_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Value", currentVal + 1);
        editor.apply();
    }

    /**
     * The counter goes back to 0 right after an ad is shown.
     */
    private void resetAdCounter() {
        SharedPreferences preferences = getSharedPreferences("first_ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Value", 0);
        editor.apply();
    }

    /**
     * The sender is read again on every call, so the reply box follows the service's current map.
     */
    private void updateReplyVisibility() {
        sender = NotiService_Sticky.replySenders.get(chatTitle);
        replyLayout.setVisibility((sender != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns "" when nothing was stored.
     */
    private String getPurchaseStatus() {
        SharedPreferences preferences = getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        return preferences.getString("Value", "");
    }

    /**
     * Defaults to 0. With the reset and increment in the back paths, the first ad comes on the
     * fifth exit (counter 4), the counter then ends at 1, and later ads come every fourth exit.
     */
    private int getAdCounter() {
        SharedPreferences preferences = getSharedPreferences("first_ad", Context.MODE_PRIVATE);
        return preferences.getInt("Value", 0);
    }

    /**
     * Checks the purchase flag again before touching interstitialAd.
     */
    private void showInterstitialIfNeeded() {
        String purchaseStatus = getPurchaseStatus();
        if (!purchaseStatus.equals("Purchased")) {
            showInterstitialAd();
        }
    }


    /**
     * Does nothing outside the action mode. Example: with two rows selected, tapping one of them
     * removes it and the title becomes "1"; tapping the last one empties the title, which ends the
     * mode.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            // position indexes displayedMessages directly, as clicks index messages,
            // so the item selected here follows whatever order the adapter draws from that list.
            if (selectedMessages.contains(displayedMessages.get(position))) {
                selectedMessages.remove(displayedMessages.get(position));
            } else selectedMessages.add(displayedMessages.get(position));

            // Set the action menu title here
            if (selectedMessages.size() > 0) {
                actionMode.setTitle("" + selectedMessages.size());
            } else {
                actionMode.setTitle("");
            }

            // Nothing selected any more, leave the selection mode
            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }

            // refresh the adapter with the updated list

            refreshAdapter();
        }
    }

    /**
     * Only on API 21 and up: leaves fullscreen and sets the status bar colour; onCreate ignores
     * any exception from it.
     */
    public void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.color_battery_bar_chat));
        }
    }

    /**
     * Hardware back follows the same two paths as the on-screen back area.
     */
    @Override
    public void onBackPressed() {
        if (checkBack){
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            finish();
            startActivity(intent);
        }
        else {
            int adsCounter = getAdCounter();
            if (adsCounter == 4) {
                showInterstitialIfNeeded();
                resetAdCounter();
            }

            incrementAdCounter();

            // The default handling closes the activity, then a fade replaces the default
            // transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The status bar is styled before the layout is set, and initViews must come after
     * setContentView because it looks up views.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        try {
            applyStatusBarColor();

        } catch (Exception ex) {

        }
        setContentView(R.layout.activity_open_single_chat);
        initViews();

    }

    @Override
    protected void onDestroy() {
        // The receiver was registered on the application context, so it has to be removed from
        // there.
        if (updateReceiver != null) {
            getApplicationContext().unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        updateReplyVisibility();
        super.onResume();

    }

    /**
     * Needs an adapter from a finished loadMessages; it points the adapter at the current lists
     * and redraws.
     */
    public void refreshAdapter() {
        adapter.selectedChats = selectedMessages;
        adapter.chats = displayedMessages;
        adapter.notifyDataSetChanged();
    }

    /**
     * Assigns the list reference, so later changes to messages show through displayedMessages.
     */
    public void syncDisplayedMessages() {


        displayedMessages = messages;


    }

    /**
     * Adds every row not yet selected. Example: twelve messages with three already selected adds
     * nine and sets the title to "12". With no messages the title is "" but the mode stays open.
     */
    public void selectAll() {

        if (actionMode != null) {



            // Add all the item to the selection list

            for (int i = 0; i < messages.size(); i++) {
                if (!selectedMessages.contains(displayedMessages.get(i))) {
                    selectedMessages.add(displayedMessages.get(i));
                }
            }


            // Set the action menu title here

            String title = "";
            if (selectedMessages.size() > 0) {
                title = messages.size() + "";
            }
            actionMode.setTitle(title);

            // refresh the adapter with the updated list

            refreshAdapter();
        }

    }


    /**
     * If an ad is ready it is shown now; otherwise a new load starts, and the listener set
     * afterwards shows that ad once it finishes loading.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());

        }
        interstitialAd.setAdListener(new InterstitialCallback());
    }

}
