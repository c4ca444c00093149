/*
 * Shows a full-screen pager over a list of image files that startViewer passes in through static
 * fields before the activity starts. onCreate shows ads unless a purchase flag is stored, binds
 * the buttons, and shows imageFiles at currentPosition; each page change updates currentPosition
 * and the "n/total" label. Delete removes the current file from disk and from the list, asks the
 * media scanner to refresh, then rebuilds the pager or closes when no item is left at that index.
 * deletedFlag makes back report the deletion to completeListener. Forward shares the current file
 * through a FileProvider URI.
 */
package com.brarifen.AppActivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.brarifen.ads.BannerAdLoader;
import com.brarifen.adapters.MediaPagerAdapter;
import com.brarifen.listeners.OnCompleteListener;

import java.io.File;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class ImageViewerActivity extends AppCompatActivity {
    private ViewPager pager;

    /**
     * Holds the same List object the caller passed to startViewer, so removals made by delete
     * change the caller's list too.
     */
    public static List<File> imageFiles;

    public static RelativeLayout backButton;
    MediaPagerAdapter imagePagerAdapter;
    TextView positionText;
    int deletedFlag;
    public static RelativeLayout textLayout;
    public static RelativeLayout hideLayout;

    /**
     * Zero-based index of the visible page; delete and forward both act on this index.
     */
    public static int currentPosition;
    public static OnCompleteListener completeListener;

    public static RelativeLayout forwardButton;
    public static RelativeLayout deleteButton;

    private BannerAdLoader bannerAd;
    InterstitialAd interstitialAd;

    /**
     * Callers use this instead of starting the activity directly, because onCreate reads the
     * static fields set here. A null context starts nothing, and exceptions from startActivity are
     * swallowed.
     */
    public static void startViewer(Context context, List<File> files, int position, OnCompleteListener listener) {
        imageFiles = files;
        currentPosition = position;
        completeListener = listener;

        if (context != null) {
            try {
                context.startActivity(new Intent(context, ImageViewerActivity.class));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns an empty string when nothing was stored; only the exact value "Purchased" turns ads
     * off.
     */
    private String getPurchaseValue() {
        SharedPreferences prefs = getSharedPreferences("check_Purchased", Context.MODE_PRIVATE);
        return prefs.getString("Value", "");
     }

    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_black));
        }
    }

    @Override
    public void onBackPressed() {
        // deletedFlag is set only in the delete dialog, so the listener hears about a deletion
        // only if the user confirmed at least one.
        if (deletedFlag == 1 && completeListener != null)
            completeListener.onComplete(true, "File Deleted");
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setContentView(R.layout.activity_image_viewer);

        // The banner and interstitial are loaded only when the stored purchase value is not
        // "Purchased".
        if (!getPurchaseValue().equals("Purchased")) {
            MobileAds.initialize(this, getString(R.string.appid));
            bannerAd = new BannerAdLoader(this);
            RelativeLayout banner = findViewById(R.id.banner);
            bannerAd.loadBanner(banner);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstial_adds_keys));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        pager = findViewById(R.id.pager);
        positionText = findViewById(R.id.textviewposition);

        deleteButton = findViewById(R.id.img_delete);

        forwardButton = findViewById(R.id.img_farword);

        backButton = findViewById(R.id.img_back);

        hideLayout = findViewById(R.id.hidethis);

        textLayout = findViewById(R.id.text_layout);


        // The hidethis layout disappears 1.5 seconds after the screen is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLayout.setVisibility(View.INVISIBLE);
            }
        }, 1500);

        textLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // After the process was restarted the list is gone, so there is nothing to show.
        if (imageFiles == null) {
            finish();
            return;
        }

        // The label is one-based. Example: currentPosition 2 with 5 files shows "3/5".
        positionText.setText(currentPosition + 1 + "/" + imageFiles.size());

        if (imageFiles != null) {
            imagePagerAdapter = new MediaPagerAdapter(this, imageFiles);
            pager.setAdapter(imagePagerAdapter);
        }

        // The starting page is set after the adapter, so the pager has pages to move to.
        pager.setCurrentItem(currentPosition);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int i) {

            }

            public void onPageScrolled(int i, float v, int i2) {

            }

            // Keeps currentPosition in step with the visible page, so delete and forward act on
            // the image the user sees.
            public void onPageSelected(int i) {
                try {
                    positionText.setText(i + 1 + "/" + imageFiles.size());
                } catch (Exception e) {
                }
                try {
                    currentPosition = i;
                } catch (Exception e) {
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(ImageViewerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(ImageViewerActivity.this)).setMessage("Delete?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        try {
                            deletedFlag = 1;
                        } catch (Exception e) {
                        }
                        // The index is kept before removal: once the item is removed, the
                        // following file moves into this same index.
                        int deletedPosition = currentPosition;
                        File imageFile = imageFiles.get(currentPosition);
                        // Only a file that still exists and is deleted is removed from the list.
                        // Otherwise the dialog closes and nothing changes.
                        if (imageFile.exists() && imageFile.delete()) {
                            imageFiles.remove(currentPosition);

                            // From KITKAT on, a scan of the deleted file is requested; older
                            // versions broadcast a media-mounted event for the whole external
                            // storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(imageFile);
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);
                            } else {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                            }

                            // A scan request for the deleted file is sent on every API level.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));

                            // Example: with 3 files, deleting index 2 leaves size 2, which equals
                            // the index, so the viewer closes through onBackPressed and reports
                            // the deletion. Deleting index 0 instead leaves 2 files, and the
                            // former second image is shown as "1/2". Deleting the only file also
                            // closes.
                            if (deletedPosition == imageFiles.size()) {
                                onBackPressed();
                                ImageViewerActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                // A new adapter over the shortened list rebuilds the pages, and
                                // the pager returns to the same index, now holding the next file.
                                imagePagerAdapter = new MediaPagerAdapter(ImageViewerActivity.this, imageFiles);
                                pager.setAdapter(imagePagerAdapter);
                                pager.setCurrentItem(deletedPosition);
                                positionText.setText(deletedPosition + 1 + "/" + imageFiles.size());
                            }
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            public void onClick(View view) {

                // The share intent is built and started on a worker thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        File image = imageFiles.get(currentPosition);
                        // The authority is this package name plus ".my.package.name.provider" and
                        // has to match a FileProvider declared for the app; getUriForFile throws
                        // if the file lies outside the provider's configured paths.
                        Uri fileUri = FileProvider.getUriForFile(ImageViewerActivity.this, getApplicationContext().getPackageName() + ".my.package.name.provider", image);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        // Lets the app chosen in the chooser read the content URI without storage
                        // permission.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(Intent.createChooser(intent, "Share File"));
                        } catch (Exception e) {
                        }
                        return null;
                    }
                }.execute();
            }
        });
    }
}
