/*
 * Shows the settings screen, where eight switches each store one on/off choice in their own
 * SharedPreferences file and recolor a matching icon and label. onCreate inflates the layout and
 * then calls setupViews. setupViews finds the views and reads every stored value to set each
 * switch and its colors. Only after that does it attach the listeners, which write the preference
 * back whenever a switch changes. Two switches ask for confirmation in a dialog before their value
 * is stored. A button wipes all chat data from the database and broadcasts that a user action
 * happened, and a menu item opens a help dialog.
 */
package com.brarifen.AppActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brarifen.ads.BannerAdLoader;
import com.brarifen.model.DatabaseHelper;

import the.hexcoders.whatsdelete.R;

/**
 * The views and preference handles are fields so that the anonymous listeners created inside
 * setupViews can still reach them after that method has returned.
 */
public class SettingActivity extends AppCompatActivity {

    /********** Global Variables of Activity **********/

    Button clearAllButton;
    private BannerAdLoader bannerAds;
    /**
     * When nothing has been stored yet, the first six switches start on and hiddenDataSwitch and
     * duplicationSwitch start off, as the defaults read in setupViews show.
     */
    public Switch imageSwitch, videoSwitch, audioSwitch, documentSwitch, voiceSwitch, statusSwitch, hiddenDataSwitch, duplicationSwitch ;
    /**
     * Each handle is opened in setupViews on its own file and holds one boolean key, for example
     * imagePrefs on file btnimage with key checked1, or duplicationPrefs on file btncheckbox with
     * key checked7. Each listener reopens the same file before it writes.
     */
    SharedPreferences imagePrefs, videoPrefs, audioPrefs, documentPrefs, voicePrefs, statusPrefs, duplicationPrefs, hiddenDataPrefs;
    /**
     * Created once in setupViews and used only by the clear-all confirmation to empty the chat,
     * title and message tables.
     */
    DatabaseHelper chatStore;
    /**
     * A label is drawn in color_se_setting while its switch is on and in color_unsetting while it
     * is off, both at startup and after every change.
     */
    TextView imageLabel, videoLabel, audioLabel, documentLabel, voiceLabel, statusLabel, duplicationLabel, hiddenDataLabel;
    /**
     * Icons are tinted with a SRC_ATOP filter, which paints the chosen color over the icon's
     * opaque pixels and keeps its transparent outline, so one drawable serves both states.
     */
    ImageView documentIcon, imageIcon, videoIcon, voiceIcon, statusIcon, audioIcon, duplicationIcon, hiddenDataIcon;

    /********** Get purchase preferences for ads visibility **********/

    private String getPurchaseStatus(){
        // Returns an empty string when the flag was never stored, so a fresh install counts as not
        // purchased and gets the banner. Only the exact, case-sensitive value Purchased hides ads.
        SharedPreferences sharedPreferences = getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Value","");
    }

    /********** broadcast for listener **********/

    private void sendUserActionBroadcast(){
        Log.e("BC_", "SENT");
        // Announces the clear to any receiver registered for this action string. It is sent only
        // when every clear call before it has returned normally.
        Intent intent = new Intent("the.hexcoders.whatsdelete.USER_ACTION");
        sendBroadcast(intent);
    }

    /********** Setup all views and initialized **********/

    public void setupViews(){

        /********** Activate back button in action bar **********/

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Together with the android.R.id.home branch of onOptionsItemSelected, these calls turn
        // the action bar's up arrow into a way to leave the screen, drawn with the app's own back
        // icon instead of the default.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.svg_back_icon);

        /********** Initializing the Database of Chat **********/

        chatStore = new DatabaseHelper(this);

        /********** Initializing all switches and button **********/

        clearAllButton = findViewById(R.id.clear_all_messages);
        // Every lookup depends on setContentView having inflated activity_setting first, which
        // onCreate does before calling this method. An id that is not in that layout yields null
        // and fails at the first use below.
        imageSwitch = findViewById(R.id.btnimage);
        videoSwitch = findViewById(R.id.btnvideo);
        audioSwitch = findViewById(R.id.btnaudio);
        documentSwitch = findViewById(R.id.btndocument);
        voiceSwitch = findViewById(R.id.btnvoice);
        statusSwitch = findViewById(R.id.btnstatus);
        hiddenDataSwitch = findViewById(R.id.toggle_hidden_data);
        duplicationSwitch = findViewById(R.id.toggle_duplication);

        /********** Initializing all labels **********/

        duplicationLabel = findViewById(R.id.tv_dup);
        // The labels are recolored together with their icons wherever a switch's state is applied.
        imageLabel = findViewById(R.id.tv_img);
        videoLabel = findViewById(R.id.tv_vid);
        voiceLabel = findViewById(R.id.tv_vn);
        statusLabel = findViewById(R.id.tv_status);
        audioLabel = findViewById(R.id.tv_aud);
        documentLabel = findViewById(R.id.tv_doc);
        hiddenDataLabel = findViewById(R.id.tv_dup_hidden);

        /********** Initializing all image icons **********/

        duplicationIcon = findViewById(R.id.img_dup);
        // Icons and labels are paired by the blocks below, not by the order of these lookups.
        documentIcon = findViewById(R.id.img_doc);
        imageIcon = findViewById(R.id.img_imgs);
        videoIcon = findViewById(R.id.img_vid);
        voiceIcon = findViewById(R.id.img_mic);
        statusIcon = findViewById(R.id.img_status);
        audioIcon = findViewById(R.id.img_aud);
        documentIcon = findViewById(R.id.img_doc);
        hiddenDataIcon = findViewById(R.id.img_dup_hidden);

        /********** Checking condition for ads banner **********/

        if (!getPurchaseStatus().equals("Purchased")){
            // The loader is built only for users without the purchase flag, so bannerAds stays
            // null for purchasers and the banner container is never filled.
            bannerAds = new BannerAdLoader(this);
            RelativeLayout banner_ads = findViewById(R.id.banner);
            // The ad is loaded into the view with id banner from the inflated layout.
            bannerAds.loadBanner(findViewById(R.id.banner));
        }

        /********** On click listener for clear Chat Button **********/

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On API 21 and later the dialog is forced onto the Material light alert theme.
                // Older devices use the builder's default theme. The same choice is repeated for
                // every dialog in this class.
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                else
                    builder = new AlertDialog.Builder(SettingActivity.this);
                // The title is built from an empty HTML string, so the dialog shows only the
                // question and its two buttons.
                builder.setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase all chat history?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                // The clears run in this order, then the broadcast is sent. If any
                                // call throws, the later clears and the broadcast are skipped and
                                // the exception is dropped. The toast below sits outside the try
                                // and shows in either case.
                                try {
                                    chatStore.clearChatTitles();
                                    chatStore.clearAllChats();
                                    chatStore.clearDeletedMessages();
                                    chatStore.clearOtherAppsTitles();
                                    chatStore.clearOtherAppsMessages();
                                    sendUserActionBroadcast();
                                }catch (Exception e){

                                }
                                Toast.makeText(SettingActivity.this,"All Chat Cleared",Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // The dialog must be shown before its buttons are touched: AlertDialog builds its
                // button views during show(), and getButton returns null before that.
                AlertDialog dialog = builder.create();
                dialog.show();
                // With cancel and outside-touch dismissal turned off, the dialog closes only
                // through Yes or No.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // Both buttons take colorPrimary so they match the app's look on every theme
                // chosen above.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        /********** Setting up all switches and labels colors **********/

        imagePrefs = getSharedPreferences("btnimage", Context.MODE_PRIVATE);
        // A missing checked1 counts as true, so images start enabled on a fresh install.
        // setChecked here runs before any listener is attached further down, so restoring state
        // neither writes preferences nor opens a dialog.
        if (imagePrefs.getBoolean("checked1", true)) {
            imageSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            imageIcon.setColorFilter(porterDuffColorFilter);
            imageLabel.setTextColor(getResources().getColor(R.color.color_se_setting));
        }else{
            imageSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            imageIcon.setColorFilter(porterDuffColorFilter);
            imageLabel.setTextColor(getResources().getColor(R.color.color_unsetting));
        }

        /********** Setting up all switches and labels colors **********/

        videoPrefs = getSharedPreferences("btnvideo", Context.MODE_PRIVATE);
        // Same restore step for video: file btnvideo, key checked2, default true. A stored false
        // leaves the switch off and grey.
        if (videoPrefs.getBoolean("checked2", true)){
            videoSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            videoIcon.setColorFilter(porterDuffColorFilter);
            videoLabel.setTextColor(getResources().getColor(R.color.color_se_setting));
        }else{
            videoSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            videoIcon.setColorFilter(porterDuffColorFilter);
            videoLabel.setTextColor(getResources().getColor(R.color.color_unsetting));
        }

        /********** Setting up all switches and labels colors **********/

        audioPrefs = getSharedPreferences("btnaudio", Context.MODE_PRIVATE);
        // The audio state tints voiceIcon, while its label is audioLabel. Its listener uses the
        // same pairing, so the icon and the switch stay in step after a toggle.
        if (audioPrefs.getBoolean("checked3", true)) {
            audioSwitch.setChecked(true);
            audioLabel.setTextColor(getResources().getColor(R.color.color_se_setting));
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            voiceIcon.setColorFilter(porterDuffColorFilter);
        }else{
            audioSwitch.setChecked(false);
            audioLabel.setTextColor(getResources().getColor(R.color.color_unsetting));
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            voiceIcon.setColorFilter(porterDuffColorFilter);
        }

        /********** Setting up all switches and labels colors **********/

        documentPrefs = getSharedPreferences("btndocument", Context.MODE_PRIVATE);
        // Document restore: file btndocument, key checked4, default true, applied to documentIcon
        // and documentLabel.
        if (documentPrefs.getBoolean("checked4", true)){
            documentSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            documentIcon.setColorFilter(porterDuffColorFilter);
            documentLabel.setTextColor(getResources().getColor(R.color.color_se_setting));
        }else{
            documentSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            documentIcon.setColorFilter(porterDuffColorFilter);
            documentLabel.setTextColor(getResources().getColor(R.color.color_unsetting));
        }

        /********** Setting up all switches and labels colors **********/

        voicePrefs = getSharedPreferences("btnvoice", Context.MODE_PRIVATE);
        // The voice state tints audioIcon, mirroring the audio block above. If the icons are ever
        // re-paired, this block, the audio block and both of their listeners have to change
        // together.
        if (voicePrefs.getBoolean("checked5", true)){
            voiceSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            audioIcon.setColorFilter(porterDuffColorFilter);
            voiceLabel.setTextColor(getResources().getColor(R.color.color_se_setting));
        }else{
            voiceSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            audioIcon.setColorFilter(porterDuffColorFilter);
            voiceLabel.setTextColor(getResources().getColor(R.color.color_unsetting));
        }

        /********** Setting up all switches and labels colors **********/

        statusPrefs = getSharedPreferences("btnstatus", Context.MODE_PRIVATE);
        // Status restore: file btnstatus, key checked6, default true.
        if (statusPrefs.getBoolean("checked6", true)){
            statusSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            statusIcon.setColorFilter(porterDuffColorFilter);
            statusLabel.setTextColor(getResources().getColor(R.color.color_se_setting));
        }else{
            statusSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            statusIcon.setColorFilter(porterDuffColorFilter);
            statusLabel.setTextColor(getResources().getColor(R.color.color_unsetting));
        }

        /********** Setting up all switches and labels colors **********/

        duplicationPrefs = getSharedPreferences("btncheckbox", Context.MODE_PRIVATE);
        // Unlike the six blocks above, the default is false, so duplication stays off until the
        // user has confirmed it once in the dialog below and checked7 has been stored as true.
        if (duplicationPrefs.getBoolean("checked7", false)) {
            duplicationSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            duplicationIcon.setColorFilter(porterDuffColorFilter);
            duplicationLabel.setTextColor(getResources().getColor(R.color.color_se_setting));
        }else{
            duplicationSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            duplicationIcon.setColorFilter(porterDuffColorFilter);
            duplicationLabel.setTextColor(getResources().getColor(R.color.color_unsetting));
        }

        /********** Setting up all switches and labels colors **********/

        hiddenDataPrefs = getSharedPreferences("btnhidedata", Context.MODE_PRIVATE);
        // Default false as well. The state stays off until checked8 has been written true by the
        // confirmation dialog's Ok button.
        if (hiddenDataPrefs.getBoolean("checked8", false)) {
            hiddenDataSwitch.setChecked(true);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
            hiddenDataIcon.setColorFilter(porterDuffColorFilter);
            hiddenDataLabel.setTextColor(getResources().getColor(R.color.color_se_setting));
        }else{
            hiddenDataSwitch.setChecked(false);
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
            hiddenDataIcon.setColorFilter(porterDuffColorFilter);
            hiddenDataLabel.setTextColor(getResources().getColor(R.color.color_unsetting));
        }

        /********** On checked changed listener for Image Switch **********/

        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // CompoundButton calls this only when the checked state actually changes.
                // imageSwitch.isChecked() equals the isChecked argument here. Each branch stores
                // the new value under checked1 with apply(), which updates the in-memory value at
                // once and writes to disk in the background, and then picks the colors for the
                // icon and label.
                int color;
                PorterDuffColorFilter porterDuffColorFilter;
                if (imageSwitch.isChecked()){
                    imagePrefs=getSharedPreferences("btnimage", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=imagePrefs.edit();
                    editor.putBoolean("checked1", true);
                    editor.apply();
                    // color holds a resource id that is resolved later for the label. The filter
                    // needs the resolved color value right away, so it calls getColor itself.
                    color= R.color.color_se_setting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                }else {
                    imagePrefs=getSharedPreferences("btnimage", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=imagePrefs.edit();
                    editor.putBoolean("checked1", false);
                    editor.apply();
                    color= R.color.color_unsetting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                }
                // The icon and label are recolored after the preference is stored, in both
                // branches, so the screen always matches the value just written.
                imageIcon.setColorFilter(porterDuffColorFilter);
                imageLabel.setTextColor(getResources().getColor(color));
            }
        });

        /********** On checked changed listener for Video Switch **********/

        videoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int color;
                PorterDuffColorFilter porterDuffColorFilter;
                // Same pattern as the image switch, using file btnvideo and key checked2.
                if(videoSwitch.isChecked()){
                    videoPrefs=getSharedPreferences("btnvideo",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=videoPrefs.edit();
                    editor.putBoolean("checked2", true);
                    editor.apply();
                    color= R.color.color_se_setting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                }else {
                    videoPrefs=getSharedPreferences("btnvideo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=videoPrefs.edit();
                    editor.putBoolean("checked2", false);
                    editor.apply();
                    color= R.color.color_unsetting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                }
                videoIcon.setColorFilter(porterDuffColorFilter);
                videoLabel.setTextColor(getResources().getColor(color));
            }
        });

        /********** On checked changed listener for Audio Switch **********/

        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int color;
                PorterDuffColorFilter porterDuffColorFilter;
                // Audio writes checked3 in btnaudio. The label is audioLabel, but the icon changed
                // below is voiceIcon, matching the restore block.
                if (audioSwitch.isChecked()){
                    audioPrefs=getSharedPreferences("btnaudio",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=audioPrefs.edit();
                    editor.putBoolean("checked3", true);
                    editor.apply();
                    color= R.color.color_se_setting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                }else {
                    audioPrefs=getSharedPreferences("btnaudio", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=audioPrefs.edit();
                    editor.putBoolean("checked3", false);
                    editor.apply();
                    color= R.color.color_unsetting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                }
                // voiceIcon, not audioIcon, is tinted here, as in the initial setup for audio.
                voiceIcon.setColorFilter(porterDuffColorFilter);
                audioLabel.setTextColor(getResources().getColor(color));
            }
        });

        /********** On checked changed listener for Document Switch **********/

        documentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int color;
                PorterDuffColorFilter porterDuffColorFilter;
                // Document writes checked4 in btndocument, with no confirmation step.
                if(documentSwitch.isChecked()){
                    documentPrefs=getSharedPreferences("btndocument",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=documentPrefs.edit();
                    editor.putBoolean("checked4", true);
                    editor.apply();
                    color= R.color.color_se_setting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                }else {
                    documentPrefs=getSharedPreferences("btndocument",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=documentPrefs.edit();
                    editor.putBoolean("checked4", false);
                    editor.apply();
                    color= R.color.color_unsetting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                }

                documentIcon.setColorFilter(porterDuffColorFilter);
                documentLabel.setTextColor(getResources().getColor(color));
            }
        });

        /********** On checked changed listener for Voice Switch **********/

        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int color;
                PorterDuffColorFilter porterDuffColorFilter;
                // Voice writes checked5 in btnvoice and recolors voiceLabel with audioIcon, the
                // reverse of the audio pairing.
                if (voiceSwitch.isChecked()){
                    voicePrefs=getSharedPreferences("btnvoice",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=voicePrefs.edit();
                    editor.putBoolean("checked5", true);
                    editor.apply();
                    color= R.color.color_se_setting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                }else {
                    voicePrefs=getSharedPreferences("btnvoice",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=voicePrefs.edit();
                    editor.putBoolean("checked5", false);
                    editor.apply();
                    color= R.color.color_unsetting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                }
                // audioIcon is tinted here, matching the voice restore block.
                audioIcon.setColorFilter(porterDuffColorFilter);
                voiceLabel.setTextColor(getResources().getColor(color));
            }
        });

        /********** On checked changed listener for Status Switch **********/

        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int color;
                PorterDuffColorFilter porterDuffColorFilter;
                // Status writes checked6 in btnstatus, following the same steps as the other plain
                // switches.
                if (statusSwitch.isChecked()){
                    statusPrefs=getSharedPreferences("btnstatus",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=statusPrefs.edit();
                    editor.putBoolean("checked6", true);
                    editor.apply();
                    color= R.color.color_se_setting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                }else{
                    statusPrefs=getSharedPreferences("btnstatus",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=statusPrefs.edit();
                    editor.putBoolean("checked6", false);
                    editor.apply();
                    color= R.color.color_unsetting;
                    porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                }
                statusIcon.setColorFilter(porterDuffColorFilter);
                statusLabel.setTextColor(getResources().getColor(color));
            }
        });

        /********** On checked changed listener for Gallery Duplication Switch **********/

        duplicationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // By the time this runs the switch already shows on, but checked7 is not written
                // yet. It is stored only if the user presses Ok. Pressing No turns the switch back
                // off.
                if (duplicationSwitch.isChecked()){

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    else
                        builder = new AlertDialog.Builder(SettingActivity.this);
                    // The title color is set through an inline HTML font tag, so it stays the same
                    // whatever dialog theme was picked.
                    builder.setTitle(Html.fromHtml("<font color='#332348'>Turn ON Gallery Duplication</font>"))
                            .setMessage("Turning ON Gallery duplication avoids you from storage wastage and save your downloaded media files in just 'WhatsDelete' App.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Only this Ok path stores true for duplication. It reopens
                                    // btncheckbox and writes checked7 before recoloring.
                                    duplicationPrefs=getSharedPreferences("btncheckbox",Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor1=duplicationPrefs.edit();
                                    editor1.putBoolean("checked7", true);
                                    editor1.apply();

                                    // The switch is already checked, so this call does not change
                                    // its state and does not run this listener again.
                                    duplicationSwitch.setChecked(true);
                                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                                    duplicationIcon.setColorFilter(porterDuffColorFilter);
                                    duplicationLabel.setTextColor(getResources().getColor(R.color.color_se_setting));

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unchecking changes the state, so this listener runs again
                                    // and takes the else branch. That branch stores checked7 as
                                    // false and greys the icon and label. Trace: the user turns
                                    // the switch on, presses No, and checked7 ends up false with
                                    // the switch off.
                                    duplicationSwitch.setChecked(false);
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Without this, closing the dialog with back would leave the switch on while
                    // checked7 kept its earlier value, so the stored value and the screen would
                    // differ.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

                }else{
                    // Turning duplication off needs no confirmation. The false value is stored and
                    // the colors change at once.
                    duplicationPrefs=getSharedPreferences("btncheckbox",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1=duplicationPrefs.edit();
                    editor1.putBoolean("checked7", false);
                    editor1.apply();

                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    duplicationIcon.setColorFilter(porterDuffColorFilter);
                    duplicationLabel.setTextColor(getResources().getColor(R.color.color_unsetting));

                }

            }
        });

        /********** On checked changed Listener For Hidden WhatsDelete Data Switch **********/

        hiddenDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Same confirm flow as duplication, with file btnhidedata and key checked8. The
                // switch looks on while the dialog is open, and the value is saved only through
                // Ok.
                if (hiddenDataSwitch.isChecked()){

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    else
                        builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setTitle(Html.fromHtml("<font color='#332348'>Hide WhatsDelete Data From Gallery</font>"))
                            .setMessage("Turning on this feature will be hide all upcoming WhatsDelete data from Gallery.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    /********** Remember the hide-from-gallery choice ************/

                                    hiddenDataPrefs=getSharedPreferences("btnhidedata",Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor1=hiddenDataPrefs.edit();
                                    editor1.putBoolean("checked8", true);
                                    editor1.apply();

                                    // The switch is already checked here, so this call neither
                                    // changes its state nor runs the listener again.
                                    hiddenDataSwitch.setChecked(true);
                                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_se_setting), PorterDuff.Mode.SRC_ATOP);
                                    hiddenDataIcon.setColorFilter(porterDuffColorFilter);
                                    hiddenDataLabel.setTextColor(getResources().getColor(R.color.color_se_setting));

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unchecking runs this listener's else branch, which stores
                                    // checked8 as false and greys the icon and label, so declining
                                    // leaves the feature off.
                                    hiddenDataSwitch.setChecked(false);
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // As with duplication, the user must pick Ok or No.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

                }else{
                    // Turning hidden data off is stored immediately, with no dialog.
                    hiddenDataPrefs=getSharedPreferences("btnhidedata",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1=hiddenDataPrefs.edit();
                    editor1.putBoolean("checked8", false);
                    editor1.apply();

                    PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.color_unsetting), PorterDuff.Mode.SRC_ATOP);
                    hiddenDataIcon.setColorFilter(porterDuffColorFilter);
                    hiddenDataLabel.setTextColor(getResources().getColor(R.color.color_unsetting));

                }

            }
        });

    }

    /********** Override method for on back pressed button **********/

    @Override
    public void onBackPressed() {
        // Only delegates to the default behavior, which finishes this activity. The action bar's
        // home arrow is routed here too.
        super.onBackPressed();
    }

    /********** Override method for created activity **********/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews must come after setContentView, since every findViewById it makes searches
        // the activity_setting layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupViews();
    }

    /********** Initiate menu layout in action bar **********/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu, which holds the action_setting item used below,
        // appear in the action bar.
        getMenuInflater().inflate(R.menu.menuforsetting, menu);
        return true;
    }

    /********** On click listener for menu layout **********/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After calling onBackPressed, the home branch does not return true itself. It falls
        // through to the superclass call for its return value.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_setting) {
            // Opens the help dialog and reports the item as handled.
            showHowItWorksDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /********** Logic for how it works dialog layout and functioning **********/

    @SuppressLint("SetTextI18n")
    public void showHowItWorksDialog(){

        // The theme choice follows the same API 21 rule as the dialogs in setupViews.
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);
        // setOnDismissListener on the builder needs API 17, hence the version check. The listener
        // does nothing when the dialog closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

        /********** Set view and layout in dialog **********/

        builder.setView(getLayoutInflater().inflate(R.layout.layoutforalertdialoginfo, null));
        // The title color comes from an inline font tag parsed by Html.fromHtml, and the body is
        // the inflated layoutforalertdialoginfo view.
        builder.setTitle(Html.fromHtml("<font color='#332348'>How it Works?</font>"));

        /********** On click listener for close button of dialog **********/

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            // Close needs no code, because AlertDialog dismisses itself after a button is clicked.
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        /********** Showing all the changes parameters **********/

        AlertDialog dialog = builder.create();
        // show() has to run before getButton below, for the same reason as in the clear-all
        // dialog.
        dialog.show();
        // Unlike the confirmation dialogs, this one is left cancelable, so the back key closes it
        // as well as Close.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

}
