/*
 * Gates an onboarding step on the app holding notification listener access, then hands off to the
 * app list screen. A tap on the next button reads the secure setting that lists enabled listeners.
 * When this package is listed, it creates the storage folders and replaces the host activity with
 * AppListActivity. Otherwise it shows a dialog that cannot be cancelled and whose only button
 * sends the user to the system listener settings. That button sets settingsOpened, and onResume()
 * then re-runs the same check when the user comes back, either moving on or showing the dialog
 * again.
 */
package com.brarifen.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.brarifen.AppActivities.AppListActivity;
import com.brarifen.LClasses.StorageDirs;

public class NotificationAccessFragment extends Fragment {

    private Button nextButton;
    /**
     * Read in onResume() so that access is re-checked only after a settings visit, not on every resume.
     */
    private boolean settingsOpened = false; //set once the user is sent to the settings screen

    /**
     * Must run on the view inflated in onCreateView, since btn_next is looked up inside that view.
     */
    private void initViews(View v){

        nextButton = v.findViewById(the.hexcoders.whatsdelete.R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Access is read fresh on every tap rather than cached, so a grant made outside
                // the app is seen on the next press.
                if(isNotificationListenerEnabled(getContext())){
                    openAppList();
                }
                else if(!isNotificationListenerEnabled(getContext())){
                    // getActivity() supplies the host for the dialog; in onResume() getContext() is used for the same call.
                    showNotificationDialog(getActivity());
                }
            }
        });

    }

    /**
     * Builds the prompt with only a positive button; with setCancelable(false) and outside touches
     * ignored, leaving the dialog means taking that button to settings.
     */
    private void showNotificationDialog(final Context context){

        AlertDialog.Builder builder;
        // The Material light alert theme is passed only from Lollipop up; older releases get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // Html.fromHtml turns the font tag into a span, so only the title text is colored.
        builder.setTitle(Html.fromHtml("<font color='#075E54'>Notification Listener Service</font>"))
                .setMessage("WhatsDelete need Notification Service access for recover your deleted Text Messages. Enable it now?")
                .setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        openNotificationSettings(context);

                    }
                });

        AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // Dialog buttons exist only after show(), so the color tinting below has to follow this
        // call.
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(the.hexcoders.whatsdelete.R.color.colorPrimary));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(the.hexcoders.whatsdelete.R.color.colorPrimary));

    }

    /**
     * Marks the settings visit first, so onResume() re-checks even when the screen below is not
     * opened.
     */
    private void openNotificationSettings(Context context){

        //re-check access when the user comes back
        settingsOpened = true;

        final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        // The secure setting holds the enabled listeners as a colon-separated list of flattened
        // component names; a plain substring match on the package name counts as enabled, and a
        // null value (nothing enabled) counts as off.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        final String name = context.getPackageName();
        final boolean enabled = flat != null && flat.contains(name);

        // Settings is opened only when access is still off; when it is already on, settingsOpened
        // is still set and onResume() will open the app list.
        if (!enabled) {
            try {
                context.startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
                throw new Exception();
            }catch(Exception e){
                e.printStackTrace();
            }
        }



    }

    /**
     * Public and static so it needs no fragment instance; each StorageDirs folder is made only if
     * missing, and mkdirs also builds missing parents, with its boolean result not read.
     */
    public static void createAppDirectories(){

        if(!StorageDirs.rootDir.exists())
            StorageDirs.rootDir.mkdirs();

        if(!StorageDirs.imagesDir.exists())
            StorageDirs.imagesDir.mkdirs();

        if(!StorageDirs.videosDir.exists())
            StorageDirs.videosDir.mkdirs();

        if(!StorageDirs.documentsDir.exists())
            StorageDirs.documentsDir.mkdirs();

        if(!StorageDirs.audioDir.exists())
            StorageDirs.audioDir.mkdirs();

        if(!StorageDirs.voiceNotesDir.exists())
            StorageDirs.voiceNotesDir.mkdirs();

        if(!StorageDirs.statusDir.exists())
            StorageDirs.statusDir.mkdirs();

        if(!StorageDirs.cacheDir.exists())
            StorageDirs.cacheDir.mkdirs();

        if(!StorageDirs.hiddenImagesDir.exists())
            StorageDirs.hiddenImagesDir.mkdirs();

        if(!StorageDirs.hiddenVideosDir.exists())
            StorageDirs.hiddenVideosDir.mkdirs();

        if(!StorageDirs.hiddenDocumentsDir.exists())
            StorageDirs.hiddenDocumentsDir.mkdirs();

        if(!StorageDirs.hiddenAudioDir.exists())
            StorageDirs.hiddenAudioDir.mkdirs();

        if(!StorageDirs.hiddenVoiceNotesDir.exists())
            StorageDirs.hiddenVoiceNotesDir.mkdirs();

        if(!StorageDirs.hiddenStatusDir.exists())
            StorageDirs.hiddenStatusDir.mkdirs();

    }

    /**
     * Folders are created before leaving so the next screen finds them; finishing the host means
     * Back from AppListActivity does not return to this onboarding step.
     */
    private void openAppList(){

        //create appropriate directories
        createAppDirectories();

        //go to AppListActivity
        Intent i = new Intent(getContext(), AppListActivity.class);
        // The extra tells AppListActivity, by the key From_Main_Activity and value 1000, where it
        // was started from.
        i.putExtra("From_Main_Activity", 1000);
        getActivity().finish();
        startActivity(i);
    }

    /**
     * On an ordinary resume settingsOpened is false and nothing happens; once set it stays true,
     * so every later resume repeats the check.
     */
    @Override
    public void onResume() {
        super.onResume();

        //if user is coming from settings activity
        if(settingsOpened){

            if(isNotificationListenerEnabled(getContext())){
                openAppList();
            }
            else{
                showNotificationDialog(getContext());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // fragment_screen3 must contain the btn_next view that initViews looks up.
        View v = inflater.inflate(the.hexcoders.whatsdelete.R.layout.fragment_screen3, container, false);
        initViews(v);
        return v;

    }

    /**
     * Same substring test as in openNotificationSettings; returns false when the setting is unset.
     */
    public boolean isNotificationListenerEnabled(Context context) {

        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        String pkgName = context.getPackageName();
        return flat != null && flat.contains(pkgName);

    }
}
