/*
 * Gates an onboarding step on external storage permission, then moves the startup pager on. A tap
 * on the next button checks WRITE_EXTERNAL_STORAGE. When it is granted, the tap creates the app's
 * storage folders and sets StartupScreenActivity.pager to page 2. Otherwise it requests read and
 * write storage together. onRequestPermissionsResult handles the answer: a grant moves on, while a
 * denial either asks again or, once the system stops showing a rationale, tells the user to grant
 * it in Settings.
 */
package com.brarifen.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brarifen.AppActivities.StartupScreenActivity;
import com.brarifen.LClasses.StorageDirs;

public class StoragePermissionFragment extends Fragment {

    private Button nextButton;

    private void initViews(View v){

        nextButton = v.findViewById(the.hexcoders.whatsdelete.R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getContext() can return null once the fragment is detached; isStoragePermissionGranted
                // then returns false, so the tap falls through to the request branch.
                if(isStoragePermissionGranted(getContext())){
                    openNextScreen();
                }
                else if(!isStoragePermissionGranted(getContext())){
                    requestStoragePermission(getContext());
                }


            }
        });

    }

    /**
     * Only WRITE_EXTERNAL_STORAGE decides whether to ask, but both read and write are requested in
     * one dialog.
     */
    private void requestStoragePermission(Context context){

        // The request is only sent while WRITE_EXTERNAL_STORAGE is not granted.
        boolean permissionMissing = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        if (permissionMissing) {
            // Fragment.requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult, where request code 0 is matched.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0
            );
        }

    }

    /**
     * Makes each missing StorageDirs folder, the same set
     * NotificationAccessFragment.createAppDirectories makes; calling it again is harmless because
     * existing folders are skipped.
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
     * Runs only after a grant was seen, so the folders can be written; page 2 depends on the order
     * of pages in the startup pager.
     */
    private void openNextScreen(){

        //create appropriate directories
        createAppDirectories();

        //go to next screen
        StartupScreenActivity.pager.setCurrentItem(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // fragment_screen2 must contain the btn_next view that initViews looks up.
        View v = inflater.inflate(the.hexcoders.whatsdelete.R.layout.fragment_screen2, container, false);
        initViews(v);
        return v;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 0) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 0) {
                return;
            }
            // Only the first result is read, which is READ_EXTERNAL_STORAGE given the order in the
            // request array.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openNextScreen();
            } else {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // After a denial on Marshmallow and up, false here means the user chose not to
                    // be asked again, so another request would show no dialog and a toast is shown
                    // instead.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        Toast.makeText(getContext(),
                                "Go to Settings and Grant the permission to use this feature.",
                                Toast.LENGTH_SHORT
                        ).show();
                    } else {
                        requestStoragePermission(getContext());
                    }
                }
                else{
                    // Below Marshmallow runtime requests do not apply, so this just runs the check
                    // and request again.
                    requestStoragePermission(getContext());
                }

            }
            return;
        }

    }

    /**
     * A null context, as from a detached fragment, counts as not granted instead of reaching
     * checkSelfPermission.
     */
    public boolean isStoragePermissionGranted(Context context) {
        if(context == null)
            return false;

        boolean hasPermission = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        return hasPermission;
    }
}
