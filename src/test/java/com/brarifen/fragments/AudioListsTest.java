package com.brarifen.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brarifen.LClasses.StorageDirs;
import com.brarifen.MainActivity;
import com.brarifen.adapters.AudioAdapter;
import com.brarifen.adapters.VoiceNoteAdapter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import the.hexcoders.whatsdelete.R;

/** Voice notes (tab 4) and audio (tab 5) lists, hosted in MainActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp-h800dp") // room for all three action-mode buttons
public class AudioListsTest {
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(StorageDirs.rootDir.getParentFile().toPath());
        clear(StorageDirs.voiceNotesDir, StorageDirs.hiddenVoiceNotesDir, StorageDirs.audioDir, StorageDirs.hiddenAudioDir);
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void clear(File... dirs) {
        for (File dir : dirs) {
            dir.mkdirs();
            for (File f : dir.listFiles()) f.delete();
        }
    }

    /** A file the player can open, 10 s long. */
    static File media(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        f.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        return f;
    }

    /** Opens MainActivity on the given tab and returns that page. */
    static <T extends Fragment> T openPage(int page, Class<T> type) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.viewPager.setCurrentItem(page);
        idle();
        return find(a.getSupportFragmentManager(), type);
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger on target's centre, sent to list in its coordinates and held holdMs (long press when long enough). */
    static void touch(View list, View target, long holdMs) {
        int[] l = new int[2], t = new int[2];
        list.getLocationInWindow(l);
        target.getLocationInWindow(t);
        float x = t[0] - l[0] + target.getWidth() / 2f, y = t[1] - l[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // apart from the next tap (no double tap)
    }

    /** Clicks the action-mode button (its view carries the menu item's id). */
    static void clickAction(Fragment f, int id) {
        f.getActivity().findViewById(id).performClick();
        idle();
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    static List<File> shown(Fragment f) {
        RecyclerView.Adapter<?> a = list(f).getAdapter();
        return a instanceof VoiceNoteAdapter ? ((VoiceNoteAdapter) a).items : ((AudioAdapter) a).items;
    }

    static View row(Fragment f, File file) {
        RecyclerView rv = list(f);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (shown(f).get(rv.getChildAdapterPosition(rv.getChildAt(i))).equals(file)) return rv.getChildAt(i);
        throw new AssertionError("no row for " + file);
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_play_pause)).getDrawable()).getCreatedFromResId();
    }

    static boolean selected(View row) {
        return ((ColorDrawable) row.findViewById(R.id.ll_listitem).getBackground()).getColor() == 0xFFB2DFDB;
    }

    /** Rows with date and hidden mark; play, seek and pause a voice note. */
    @Test
    public void voiceNotesListPlaySeekPause() throws Exception {
        File visible = media(StorageDirs.voiceNotesDir, "PTT-1.opus", 1600000000000L);
        File hidden = media(StorageDirs.hiddenVoiceNotesDir, "PTT-2.opus", 1600000100000L);
        VoiceNotesFragment page = openPage(4, VoiceNotesFragment.class);
        assertEquals(new HashSet<>(Arrays.asList(visible, hidden)), new HashSet<>(shown(page)));
        View row = row(page, visible);
        assertEquals(new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa").format(new Date(1600000000000L)),
                ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.iv_hidden_eye).getVisibility());
        assertEquals(View.VISIBLE, row(page, hidden).findViewById(R.id.iv_hidden_eye).getVisibility());

        row.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(1, players.size());
        ShadowMediaPlayer p = shadowOf(players.get(0));
        assertEquals(State.STARTED, p.getState());
        assertEquals(DataSource.toDataSource(page.getContext(), Uri.fromFile(visible)), p.getDataSource());
        assertEquals(R.drawable.svg_pause_icon_new, icon(row));
        SeekBar seek = row.findViewById(R.id.sb_seekbar);
        assertTrue(seek.isEnabled());
        assertEquals(10000, seek.getMax());

        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        int at = players.get(0).getCurrentPosition(); // 500 plus the few ms played since
        assertTrue(String.valueOf(at), at >= 500 && at < 1000);

        row.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(State.PAUSED, p.getState());
        assertEquals(R.drawable.svg_play_icon_new, icon(row));
        assertEquals(1, players.size());

        // A voice note the player cannot prepare: the tap, and a second one, leave the row idle.
        File bad = new File(StorageDirs.voiceNotesDir, "PTT-3.opus");
        bad.createNewFile();
        page = openPage(4, VoiceNotesFragment.class);
        View three = row(page, bad);
        three.findViewById(R.id.iv_play_pause).performClick();
        three.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(R.drawable.svg_play_icon_new, icon(three));
        assertFalse(((SeekBar) three.findViewById(R.id.sb_seekbar)).isEnabled());
    }

    /** Starting a second row stops and releases the first one's player. */
    @Test
    public void audioPlaysOneRowAtATime() throws Exception {
        File first = media(StorageDirs.audioDir, "AUD-1.mp3", 1600000000000L);
        File second = media(StorageDirs.audioDir, "AUD-2.mp3", 1600000100000L), bad = new File(StorageDirs.audioDir, "AUD-3.mp3");
        bad.createNewFile();
        AudioFilesFragment page = openPage(5, AudioFilesFragment.class);
        View one = row(page, first), two = row(page, second), three = row(page, bad);
        one.findViewById(R.id.iv_play_pause).performClick();
        two.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(2, players.size());
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
        assertEquals(DataSource.toDataSource(page.getContext(), Uri.fromFile(second)), shadowOf(players.get(1)).getDataSource());
        assertEquals(R.drawable.svg_play_icon_new, icon(one));
        assertFalse(((SeekBar) one.findViewById(R.id.sb_seekbar)).isEnabled());
        assertEquals(R.drawable.svg_pause_icon_new, icon(two));

        // An unplayable file: its tap stops the playing row; it and a second tap leave the row idle.
        three.findViewById(R.id.iv_play_pause).performClick();
        three.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(State.END, shadowOf(players.get(1)).getState());
        assertEquals(R.drawable.svg_play_icon_new, icon(two));
        assertEquals(R.drawable.svg_play_icon_new, icon(three));
        assertFalse(((SeekBar) three.findViewById(R.id.sb_seekbar)).isEnabled());
    }

    /** Row menu: share sends the file; delete removes it and the voice list reloads voice notes (not audio). */
    @Test
    public void voiceRowMenuShareAndDeleteReloads() throws Exception {
        File gone = media(StorageDirs.voiceNotesDir, "PTT-1.opus", 1600000000000L);
        File kept = media(StorageDirs.hiddenVoiceNotesDir, "PTT-2.opus", 1600000100000L);
        File song = media(StorageDirs.audioDir, "AUD-1.mp3", 1600000200000L);
        VoiceNotesFragment page = openPage(4, VoiceNotesFragment.class);

        row(page, kept).findViewById(R.id.iv_delete_share).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.nav_share));
        Intent chooser = shadowOf(page.getActivity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("PTT-2.opus"));

        row(page, gone).findViewById(R.id.iv_delete_share).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.nav_delete));
        idle();
        assertFalse(gone.exists());
        assertEquals("Voice note deleted Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(kept), shown(page));
        assertEquals(1, list(page).getChildCount());
        assertEquals(Collections.singletonList(song), shown(find(page.getParentFragmentManager(), AudioFilesFragment.class)));
    }

    /** A file that cannot be deleted (here a folder with a file in it) keeps its row and is not reported deleted. */
    @Test
    public void audioDeleteKeepsRowOfFileThatStays() throws Exception {
        File gone = media(StorageDirs.audioDir, "a.mp3", 1600000000000L), stays = media(StorageDirs.audioDir, "b.mp3", 1600000100000L);
        AudioFilesFragment page = openPage(5, AudioFilesFragment.class);
        touch(list(page), row(page, gone).findViewById(R.id.tv_date), 1000);
        clickAction(page, R.id.select_all);
        stays.delete();
        new File(stays, "x").mkdirs();
        clickAction(page, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<File> rows = new ArrayList<>(shown(page));
        new File(stays, "x").delete();
        stays.delete();
        assertFalse(gone.exists());
        assertEquals(Collections.singletonList(stays), rows);
        assertEquals("Some Audio Files could not be deleted.", ShadowToast.getTextOfLatestToast());
    }

    /** Long press selects, a tap toggles, select all marks every row, delete (confirmed) empties the folder. */
    @Test
    public void multiSelectSelectAllDeleteOnBothLists() throws Exception {
        selectAndDelete(4, VoiceNotesFragment.class, StorageDirs.voiceNotesDir, StorageDirs.hiddenVoiceNotesDir, "Voice Notes deleted successfully.");
        selectAndDelete(5, AudioFilesFragment.class, StorageDirs.audioDir, StorageDirs.hiddenAudioDir, "Audio Files deleted successfully.");
    }

    private void selectAndDelete(int tab, Class<? extends Fragment> type, File dir, File hiddenDir, String toast) throws Exception {
        File a = media(dir, "a.opus", 1600000000000L), b = media(dir, "b.opus", 1600000100000L), c = media(hiddenDir, "c.opus", 1600000200000L);
        Fragment page = openPage(tab, type);
        View empty = page.getView().findViewById(R.id.tv_nofile_details);
        assertEquals(View.GONE, empty.getVisibility());
        RecyclerView rv = list(page);

        touch(rv, row(page, a).findViewById(R.id.tv_date), 1000);
        assertTrue(selected(row(page, a)));
        assertFalse(selected(row(page, b)));
        touch(rv, row(page, b).findViewById(R.id.tv_date), 0);
        assertTrue(selected(row(page, b)));
        touch(rv, row(page, b).findViewById(R.id.tv_date), 0);
        assertFalse(selected(row(page, b)));

        clickAction(page, R.id.select_all);
        for (File f : new File[]{a, b, c}) assertTrue(selected(row(page, f)));

        clickAction(page, R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(page).getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
