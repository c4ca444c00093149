package com.brarifen.AppActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.brarifen.LClasses.StorageDirs;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import the.hexcoders.whatsdelete.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** The viewer's play button opens the player on that video; next/previous skip non-mp4 files. */
    @Test
    public void playFromViewerNextPreviousRotatePause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StorageDirs.videosDir.mkdirs();
        List<File> files = new ArrayList<>();
        for (String n : new String[]{"a.jpg", "b.mp4", "c.jpg", "d.mp4"}) {
            File f = new File(StorageDirs.videosDir, n);
            f.createNewFile();
            files.add(f);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(f)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));

        ImageViewerActivity.startViewer(app, files, 1, null);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = viewer.findViewById(R.id.pager);
        View play = null;
        for (int i = 0; i < pager.getChildCount(); i++) { // pages 0-2 are built; only b.mp4 shows a play button
            View button = pager.getChildAt(i).findViewById(R.id.btn_play);
            if (button.getVisibility() == View.VISIBLE) { assertNull(play); play = button; }
        }
        play.performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.bvp_title);
        TextView playPause = activity.findViewById(R.id.bvp_play_pause);
        assertPlaying(players, 1, files.get(1), title);
        assertEquals("Pause", playPause.getText().toString());

        activity.findViewById(R.id.bvp_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertPlaying(players, 2, files.get(3), title);

        activity.findViewById(R.id.bvp_previous).performClick();
        ShadowLooper.idleMainLooper();
        assertPlaying(players, 3, files.get(1), title);
        activity.findViewById(R.id.bvp_previous).performClick(); // no mp4 before b.mp4: it keeps playing
        activity.findViewById(R.id.bvp_next).performClick();
        ShadowLooper.idleMainLooper();
        assertPlaying(players, 4, files.get(3), title);

        activity.findViewById(R.id.imageview_rotation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        activity.findViewById(R.id.imageview_rotation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        controller.pause();
        assertEquals(State.PAUSED, shadowOf(players.get(3)).getState());
        assertEquals("Play", playPause.getText().toString());
    }

    /** Restored after the process was restarted, the viewer and the player have no list: they close. */
    @Test
    public void viewerAndPlayerWithoutListClose() {
        ImageViewerActivity.imageFiles = null;
        VideoPlayerActivity.videoFiles = null;
        assertTrue(Robolectric.buildActivity(ImageViewerActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class).setup().get().isFinishing());
    }

    private static void assertPlaying(List<MediaPlayer> players, int count, File file, TextView title) {
        assertEquals(count, players.size());
        ShadowMediaPlayer p = shadowOf(players.get(count - 1));
        assertEquals(State.STARTED, p.getState());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)), p.getDataSource());
        assertEquals(file.getName(), title.getText().toString());
    }
}
