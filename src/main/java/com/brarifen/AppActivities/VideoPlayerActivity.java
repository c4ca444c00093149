/*
 * Plays videos from a file list that other code hands over through static state. launch stores the
 * list and start position in static fields, and onCreate reads them to load the first clip.
 * onCreate also stores the player view in a static field, which playNext and playPrevious use to
 * step to the nearest neighbouring file whose name ends in "mp4". playNext and playPrevious
 * therefore work only after launch has run and onCreate has set the player. A button toggles the
 * screen between portrait and landscape.
 */
package com.brarifen.AppActivities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.brarifen.VideoPlayer.BetterVideoPlayer;

import java.io.File;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class VideoPlayerActivity extends AppCompatActivity {
    public static BetterVideoPlayer player;
    ImageView rotationButton;
    File currentFile;
    public static List<File> videoFiles;
    public static int index=0;
    /**
     * Stores the list reference and position before starting the activity, because onCreate reads
     * them from the static fields. With a null context, or if startActivity throws (the exception
     * is swallowed), the fields stay set but no screen opens.
     */
    public static void launch(Context context,List<File> files,int position)
    {
        videoFiles=files;
        index=position;

        if(context!=null)
        {
            try {
                context.startActivity(new Intent(context, VideoPlayerActivity.class));
            }
            catch (Exception e)
            {

            }
        }
    }
    /**
     * Does nothing when index is already the last position. Example: five files, index 2, file 3
     * is "a.jpg" and file 4 is "b.mp4": the loop skips 3, plays 4 and sets index to 4. If no later
     * "mp4" exists, index and playback stay unchanged.
     */
    public static void playNext()
    {
        if(videoFiles.size()!=index+1)
        {
            // index+1 is at least 1, so the index+1>0 test always passes here; it only guards
            // the upper bound.
            if(index+1<videoFiles.size()&&index+1>0)
            {
                // Skips forward to the first name ending in "mp4"; index moves only when one is
                // found.
                for (int i=index+1;i<videoFiles.size();i++)
                {
                    if(videoFiles.get(i).getName().endsWith("mp4"))
                    {
                        File currentFile= videoFiles.get(i);
                        if(currentFile.getName().endsWith("mp4"))
                        {
                            player.reset();
                            player.setSource(Uri.fromFile(currentFile));
                            BetterVideoPlayer.titleView .setText(currentFile.getName());
                            index=i;
                        }

                        break;
                    }
                }
            }
        }
    }
    /**
     * Mirrors playNext going backwards and does nothing at index 0. Example: index 3, file 2 is
     * "x.opus" and file 1 is "y.mp4": file 1 is played and index becomes 1.
     */
    public static void playPrevious()
    {
        if(index!=0)
        {
            if(index-1<videoFiles.size()&&index-1>=0)
            {
                // Walks backwards to the nearest "mp4" name; index moves only when one is found.
                for (int i=index-1;i>=0;i--)
                {
                    if(videoFiles.get(i).getName().endsWith("mp4"))
                    {
                        File currentFile= videoFiles.get(i);
                        if(currentFile.getName().endsWith("mp4"))
                        {
                            player.reset();
                            player.setSource(Uri.fromFile(currentFile));
                            BetterVideoPlayer.titleView .setText(currentFile.getName());
                            index=i;
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on every tap of the rotation button, logging at error level and sending an implicit
     * broadcast with this app-specific action string.
     */
    private void sendUserAction() {
        Log.e("BC_","SENT");
        //Finaly send the broadcast
        sendBroadcast(new Intent("the.hexcoders.whatsdelete.USER_ACTION_Player"));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; Android throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Kept in a static field so the static playNext and playPrevious can reach this player.
        player = findViewById(R.id.bvp);
        rotationButton=findViewById(R.id.imageview_rotation);
        // Relies on launch having set videoFiles and index; an empty list or stale index throws
        // here. After the process was restarted the list is gone and the screen closes.
        if (videoFiles == null) {
            finish();
            return;
        }
        currentFile=videoFiles.get(index);
        player.setAutoPlay(true);
        player.setSource(Uri.fromFile(currentFile));
        BetterVideoPlayer.titleView.setText( currentFile.getName());

        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserAction();

                // Any orientation other than portrait, including undefined, switches to portrait.
                // Setting a requested orientation locks the screen to it, so turning the device no
                // longer rotates it afterwards.
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                } else{
                    // In landscape
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
            }
        });
        player.setHideControlsOnPlay(true);
        player.attachWindow(getWindow());
    }
    @Override
    public void onPause() {
        // Make sure the player stops playing if the user presses the home button.
        player.pause();
        super.onPause();
    }

}
