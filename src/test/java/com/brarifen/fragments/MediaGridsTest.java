package com.brarifen.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.viewpager.widget.ViewPager;
import com.brarifen.AppActivities.ImageViewerActivity;
import com.brarifen.AppActivities.VideoPlayerActivity;
import com.brarifen.LClasses.StorageDirs;
import com.brarifen.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import the.hexcoders.whatsdelete.R;

/** The image, video and status grids on MainActivity's pages 0, 1 and 3, and the viewer they open. */
@RunWith(RobolectricTestRunner.class)
public class MediaGridsTest {
    private MainActivity main;

    @Before public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // StorageDirs keeps the storage folder of the JVM's first test; the FileProvider used for sharing reads the
        // current one, so both are pinned to the same folder, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(StorageDirs.rootDir.getParentFile().toPath());
        wipe(StorageDirs.rootDir);
    }

    private static void wipe(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) wipe(c);
        f.delete();
    }

    private static File put(File dir, String name) throws Exception {
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), new byte[] {1}).toFile();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows MainActivity's page i (starting the app on first use) and returns its fragment's view. */
    private View page(int i) {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.viewPager.setCurrentItem(i, false);
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pages + ":" + i).getView();
    }

    private static GridView grid(View page) {
        return page.findViewById(R.id.grid_view);
    }

    private static void tap(GridView g, int position) {
        g.performItemClick(g.getChildAt(position), position, 0);
        idle();
    }

    private static boolean marked(GridView g, int position) {
        return g.getChildAt(position).findViewById(R.id.iv_selection).getVisibility() == View.VISIBLE;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /** Picks an item of the selection bar (the ones that do not fit sit in its overflow menu). */
    private void action(int id) {
        ((ActionMenuView) main.findViewById(R.id.select_all).getParent()).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test public void gridsShowVisibleAndHiddenFilesAndATapOpensTheViewer() throws Exception {
        put(StorageDirs.imagesDir, "a.jpg");
        put(StorageDirs.imagesDir, "b.jpg");
        put(StorageDirs.hiddenImagesDir, "c.jpg");
        put(StorageDirs.videosDir, "v.mp4");
        put(StorageDirs.statusDir, "s.jpg");
        put(StorageDirs.hiddenStatusDir, "s.mp4");

        GridView images = grid(page(0));
        assertEquals(3, images.getCount());
        tap(images, 2);
        assertEquals(ImageViewerActivity.class.getName(), started().getComponent().getClassName());

        GridView videos = grid(page(1));
        assertEquals(1, videos.getCount());
        assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.iv_grid_play).getVisibility());

        GridView statuses = grid(page(3));
        assertEquals(2, statuses.getCount());
        assertEquals(View.GONE, statuses.getChildAt(0).findViewById(R.id.iv_grid_play).getVisibility());
        assertEquals(View.VISIBLE, statuses.getChildAt(1).findViewById(R.id.iv_grid_play).getVisibility());
    }

    @Test public void selectionSelectAllShareAndConfirmedDelete() throws Exception {
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) put(StorageDirs.imagesDir, name);
        GridView g = grid(page(0));
        g.setItemChecked(0, true);           // long press starts the selection
        idle();
        tap(g, 2);
        tap(g, 0);
        assertEquals("1", title());
        assertFalse(marked(g, 0));
        assertTrue(marked(g, 2));

        action(R.id.share);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals(((File) g.getItemAtPosition(2)).getName(), uris.get(0).getLastPathSegment());
        assertFalse(marked(g, 2));           // sharing ends the selection

        g.setItemChecked(1, true);
        idle();
        action(R.id.select_all);
        assertEquals("3", title());
        assertTrue(marked(g, 0) && marked(g, 1) && marked(g, 2));
        action(R.id.delete);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, StorageDirs.imagesDir.list().length);
        assertFalse(marked(g, 0));

        g.setItemChecked(0, true);
        idle();
        action(R.id.select_all);
        action(R.id.delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, StorageDirs.imagesDir.list().length);
        assertEquals(0, g.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nofile_details).getVisibility());
    }

    @Test public void emptyFolderTextAndTheFolderPairsScanned() throws Exception {
        View images = page(0);               // no app folder exists yet
        assertEquals(0, grid(images).getCount());
        assertEquals(View.VISIBLE, images.findViewById(R.id.tv_nofile_details).getVisibility());

        put(StorageDirs.hiddenVideosDir, "v.mp4");
        new File(StorageDirs.videosDir, "sub").mkdirs();
        View videos = page(1);               // hidden file listed, sub-folder not
        assertEquals(1, grid(videos).getCount());
        assertEquals(View.GONE, videos.findViewById(R.id.tv_nofile_details).getVisibility());

        put(StorageDirs.statusDir, "s.jpg"); // no hidden status folder
        assertEquals(1, grid(page(3)).getCount());
    }

    @Test public void everyThirdTapGoesThroughTheAdAndStillOpensTheTappedFile() throws Exception {
        for (File dir : new File[] {StorageDirs.imagesDir, StorageDirs.videosDir, StorageDirs.statusDir}) {
            put(dir, "1.mp4");
            put(dir, "2.mp4");
        }
        SharedPreferences clicks = page(0).getContext().getSharedPreferences("Click_ad", 0);
        for (int p : new int[] {0, 1, 3}) {
            GridView g = grid(page(p));
            for (int tap = 1; tap <= 3; tap++) {
                tap(g, 1);
                assertEquals(ImageViewerActivity.class.getName(), started().getComponent().getClassName());
                assertEquals(1, ImageViewerActivity.currentPosition);
                assertEquals(tap % 3, clicks.getInt("Value", -1));
            }
            idle();
            assertNull(started());           // the ad's no-fill answer opens nothing more
        }
        page(0).getContext().getSharedPreferences("check_Purchased", 0).edit().putString("Value", "Purchased").commit();
        for (int p : new int[] {0, 1, 3})
            for (int tap = 1; tap <= 3; tap++) {
                tap(grid(page(p)), 1);
                assertNotNull(started());    // a purchaser's third tap opens the file too
            }
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test public void viewerPagesCountsTogglesSharesPlaysAndDeletes() throws Exception {
        put(StorageDirs.statusDir, "c.mp4");
        put(StorageDirs.hiddenStatusDir, "a.jpg");
        put(StorageDirs.hiddenStatusDir, "b.jpg");
        GridView g = grid(page(3));
        tap(g, 1);
        ImageViewerActivity v = Robolectric.buildActivity(ImageViewerActivity.class, started()).setup().get();
        ViewPager pager = v.findViewById(R.id.pager);
        TextView counter = v.findViewById(R.id.textviewposition);
        View overlay = v.findViewById(R.id.hidethis);
        assertEquals("2/3", counter.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        View picture = pager.getChildAt(0).findViewById(R.id.imageView);
        touch(picture);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        touch(picture);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        v.findViewById(R.id.img_farword).performClick();
        idle();
        Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(((File) g.getItemAtPosition(1)).getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        pager.setCurrentItem(0, false);
        idle();
        assertEquals("1/3", counter.getText().toString());
        View play = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btn_play);
            if (b.getVisibility() == View.VISIBLE) {
                assertNull(play);            // only the mp4 page has one
                play = b;
            }
        }
        play.performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(1, false);
        idle();
        File second = (File) g.getItemAtPosition(1);
        v.findViewById(R.id.img_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertEquals("2/2", counter.getText().toString());
        v.findViewById(R.id.img_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(v.isFinishing());         // the last page went: the viewer closes
        assertEquals(1, g.getCount());       // and the grid reloads
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
    }
}
