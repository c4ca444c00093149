package com.brarifen.AppActivities;

import static com.brarifen.NotiService.NotiServiceStickyTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarifen.LClasses.StorageDirs;
import com.brarifen.MainActivity;
import com.brarifen.NotiService.NotiService_Sticky;
import com.brarifen.fragments.ChatListFragment;
import com.brarifen.fragments.OtherChatsFragment;
import com.brarifen.model.DatabaseHelper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import the.hexcoders.whatsdelete.R;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    Application app;
    DatabaseHelper db;

    @Before public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChatListFragment.activeActionMode = null;
        OtherChatsFragment.activeActionMode = null;
        NotiService_Sticky.replySenders.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap, or a press held past the long-press timeout, on row pos as the user's finger does it. */
    static void touch(RecyclerView rv, int pos, boolean hold) {
        rv.scrollToPosition(pos);
        idle();
        View row = rv.getLayoutManager().findViewByPosition(pos);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) idle();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String text(RecyclerView rv, int pos, int id) {
        return ((TextView) rv.getLayoutManager().findViewByPosition(pos).findViewById(id)).getText().toString();
    }

    static View view(RecyclerView rv, int pos, int id) {
        return rv.getLayoutManager().findViewByPosition(pos).findViewById(id);
    }

    static int color(RecyclerView rv, int pos) {
        return ((ColorDrawable) view(rv, pos, R.id.ll_listitem).getBackground()).getColor();
    }

    static void menu(ActionMode mode, int id) {
        mode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    RecyclerView list(ChatActivity a, Class<? extends Fragment> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return f.getView().findViewById(R.id.rw_chat_titles);
        throw new AssertionError(c);
    }

    ChatActivity chats() {
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        idle();
        return a;
    }

    <T extends Activity> T open(Class<T> c, String title) {
        T a = Robolectric.buildActivity(c, new Intent(app, c).putExtra("title", title)).setup().get();
        idle();
        return a;
    }

    @Test public void chatListShowsNewestFirstAndOpensChat() throws Exception {
        StorageDirs.cacheDir.mkdirs();
        File avatar = new File(StorageDirs.cacheDir, "New.png");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(avatar));
        db.insertChatTitle("Old", "2024-01-01 09:15:00.000");
        db.insertChatTitle("New", "2024-01-02 10:30:00.000");
        db.insertChatMessage("Old", "Bye", "0");
        db.insertChatMessage("New", "See you", "0");
        db.insertUnreadCount("New", 2);

        RecyclerView rv = list(chats(), ChatListFragment.class);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("New", text(rv, 0, R.id.tv_chat_name));
        assertEquals("See you", text(rv, 0, R.id.tv_last_message));
        assertEquals("10:30 AM", text(rv, 0, R.id.tv_date));
        assertEquals("2", text(rv, 0, R.id.tv_unread_msg));
        assertEquals(View.VISIBLE, view(rv, 0, R.id.rl_unread_msg).getVisibility());
        assertEquals("Old", text(rv, 1, R.id.tv_chat_name));
        assertEquals(View.INVISIBLE, view(rv, 1, R.id.rl_unread_msg).getVisibility());

        touch(rv, 0, false);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenSingleChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("New", next.getStringExtra("title"));
        assertEquals(avatar.getAbsolutePath(), next.getStringExtra("user_icon"));
    }

    /** An undated chat among the stored ones (newest stored last) still leaves the newest chat on top. */
    @Test public void chatListKeepsNewestFirstWithAnUndatedChat() {
        for (int d = 30; d > 0; d--) db.insertChatTitle("C" + d, d == 15 ? null : String.format("2024-01-%02d 10:00:00.000", d));
        db.insertChatTitle("C31", "2024-01-31 10:00:00.000");
        RecyclerView rv = list(chats(), ChatListFragment.class);
        assertEquals(31, rv.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) assertEquals("C" + (31 - i), text(rv, i, R.id.tv_chat_name));
    }

    @Test public void chatListSelectionSelectAllAndDelete() {
        db.insertChatTitle("A", "2024-01-02 10:00:00.000");
        db.insertChatTitle("B", "2024-01-01 10:00:00.000");
        db.insertChatMessage("A", "a", "0");
        db.insertUnreadCount("A", 1);
        ChatActivity a = chats();
        RecyclerView rv = list(a, ChatListFragment.class);
        int selected = ContextCompat.getColor(app, R.color.list_item_selected_state);

        touch(rv, 0, true);
        assertEquals("1", ChatListFragment.activeActionMode.getTitle());
        assertEquals(selected, color(rv, 0));
        touch(rv, 1, false);
        assertEquals("2", ChatListFragment.activeActionMode.getTitle());
        touch(rv, 1, false);
        touch(rv, 0, false);
        assertNull(ChatListFragment.activeActionMode);
        assertNotEquals(selected, color(rv, 0));
        touch(rv, 0, false);
        assertEquals(OpenSingleChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        touch(rv, 1, true);
        menu(ChatListFragment.activeActionMode, R.id.select_all);
        assertEquals("2", ChatListFragment.activeActionMode.getTitle());
        assertEquals(selected, color(rv, 0));
        menu(ChatListFragment.activeActionMode, R.id.delete);
        confirm();
        assertTrue(db.getChatTitles().isEmpty());
        assertEquals(0, db.countChatMessages("A"));
        assertFalse(db.hasUnreadEntry("A"));
        assertEquals("Chat Erased", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hide_layout).getVisibility());
    }

    @Test public void chatListReloadsOnCaptureButNotDuringSelection() {
        NotiService_Sticky s = startService(WA);
        ChatActivity a = chats();
        RecyclerView rv = list(a, ChatListFragment.class);
        assertEquals(0, rv.getAdapter().getItemCount());

        post(s, WA, "Alice", "Hi", false, null);
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        touch(rv, 0, true);
        post(s, WA, "Bob", "Hi", false, null);
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        touch(rv, 0, false);
        post(s, WA, "Carol", "Hi", false, null);
        idle();
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test public void chatListRowWithoutDateShowsNoTime() {
        db.insertChatTitle("Alice", null);
        RecyclerView rv = list(chats(), ChatListFragment.class);
        assertEquals("Alice", text(rv, 0, R.id.tv_chat_name));
        assertEquals("", text(rv, 0, R.id.tv_date));
    }

    @Test public void openChatShowsBubblesMarksReadAndReplies() {
        NotiService_Sticky s = startService(WA);
        post(s, WA, "Alice", "Hi", false, replyIntent());
        assertEquals(1, db.getUnreadCount("Alice"));

        OpenSingleChatActivity a = open(OpenSingleChatActivity.class, "Alice");
        assertEquals(0, db.getUnreadCount("Alice"));
        RecyclerView rv = a.findViewById(R.id.rw_Chat_List);
        assertEquals("Hi", text(rv, 0, R.id.textview_message));
        assertEquals(View.VISIBLE, view(rv, 0, R.id.layout_receiver).getVisibility());
        assertEquals(View.GONE, view(rv, 0, R.id.layout_sender).getVisibility());
        assertFalse(text(rv, 0, R.id.textviewtime).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edittext).getVisibility());

        ((EditText) a.findViewById(R.id.ed_reply)).setText("Hello back");
        a.findViewById(R.id.iv_send).performClick();
        idle();
        Intent sent = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("REPLY".equals(i.getAction())) sent = i;
        assertEquals("Hello back", RemoteInput.getResultsFromIntent(sent).getCharSequence("reply").toString());
        assertEquals("1", db.getChatMessages("Alice").get(1).getThird());
        assertEquals("", ((EditText) a.findViewById(R.id.ed_reply)).getText().toString());
        assertEquals("Hello back", text(rv, 1, R.id.textview_message_sender));
        assertEquals(View.VISIBLE, view(rv, 1, R.id.layout_sender).getVisibility());
    }

    @Test public void replyWithoutSessionOrText() {
        NotiService_Sticky s = startService(WA);
        post(s, WA, "Bob", "Hi", false, null);
        OpenSingleChatActivity a = open(OpenSingleChatActivity.class, "Bob");
        assertEquals(View.GONE, a.findViewById(R.id.rl_edittext).getVisibility());
        ((EditText) a.findViewById(R.id.ed_reply)).setText("Hey");
        a.findViewById(R.id.iv_send).performClick();
        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.countChatMessages("Bob"));

        PendingIntent reply = replyIntent();
        post(s, WA, "Alice", "Hi", false, reply);
        a = open(OpenSingleChatActivity.class, "Alice");
        a.findViewById(R.id.iv_send).performClick();
        assertEquals("Enter some text first!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.countChatMessages("Alice"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "REPLY".equals(i.getAction())));
    }

    @Test public void chatDeleteClosesWhenChatEmpties() {
        db.insertChatTitle("Alice", "2024-01-02 10:00:00.000");
        db.insertChatMessage("Alice", "one", "0");
        db.insertChatMessage("Alice", "two", "1");
        db.insertChatMessage("Bob", "one", "0");
        OpenSingleChatActivity a = open(OpenSingleChatActivity.class, "Alice");
        RecyclerView rv = a.findViewById(R.id.rw_Chat_List);

        touch(rv, 0, true);
        assertEquals("1", a.actionMode.getTitle());
        menu(a.actionMode, R.id.delete);
        confirm();
        assertFalse(a.isFinishing());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("two", text(rv, 0, R.id.textview_message_sender));

        touch(rv, 0, true);
        menu(a.actionMode, R.id.select_all);
        menu(a.actionMode, R.id.delete);
        confirm();
        assertTrue(a.isFinishing());
        assertFalse(db.hasChatTitle("Alice"));
        assertEquals(1, db.countChatMessages("Bob"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "the.hexcoders.whatsdelete.USER_ACTION".equals(i.getAction())));
    }

    @Test public void mediaMessageTapMovesMainTab() {
        String[] media = {"\uD83D\uDCF7 Photo", "\uD83C\uDFA5 Video", "\uD83C\uDFA4 Voice message", "\uD83C\uDFB5 Audio", "\uD83D\uDCC4 Document", "plain"};
        int[] tab = {0, 1, 4, 5, 6, 6};
        for (String m : media) db.insertChatMessage("Alice", m, "0");
        MainActivity.viewPager = null; // opened from the deleted-message alert with no main screen: the tap does nothing
        touch(open(OpenSingleChatActivity.class, "Alice").findViewById(R.id.rw_Chat_List), 0, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView rv = open(OpenSingleChatActivity.class, "Alice").findViewById(R.id.rw_Chat_List);
        MainActivity.viewPager.setCurrentItem(2);
        for (int i = 0; i < media.length; i++) {
            touch(rv, i, false);
            assertEquals(media[i], tab[i], MainActivity.viewPager.getCurrentItem());
        }
    }

    @Test public void otherChatsListOpensChat() {
        db.insertOtherAppsTitle("Eve", "2024-01-01 10:00:00.000");
        db.insertOtherAppsTitle("Frank", "2024-01-02 10:00:00.000");
        db.insertOtherAppsMessage("Frank", "Hi");
        db.insertOtherAppsMessage("Frank", "Bye");
        ChatActivity a = chats();
        ((TabLayout) a.findViewById(R.id.tbl_pages)).getTabAt(1).select();
        idle();
        RecyclerView rv = list(a, OtherChatsFragment.class);
        assertEquals("Frank", text(rv, 0, R.id.tv_chat_name));
        assertEquals("Eve", text(rv, 1, R.id.tv_chat_name));

        touch(rv, 0, false);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenSingleChatActivityOther.class.getName(), next.getComponent().getClassName());
        assertEquals(R.drawable.logo, next.getIntExtra("user_icon", -1));
        OpenSingleChatActivityOther chat = Robolectric.buildActivity(OpenSingleChatActivityOther.class, next).setup().get();
        idle();
        RecyclerView msgs = chat.findViewById(R.id.rw_Chat_List);
        assertEquals("Frank", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Hi", text(msgs, 0, R.id.textview_message));
        assertEquals("Bye", text(msgs, 1, R.id.textview_message));
    }

    @Test public void otherChatsSelectDeleteAndReload() {
        NotiService_Sticky s = startService(TG);
        post(s, TG, "Eve", "Hi", false, null);
        post(s, TG, "Frank", "Yo", false, null);
        ChatActivity a = chats();
        RecyclerView rv = list(a, OtherChatsFragment.class);
        assertEquals(2, rv.getAdapter().getItemCount());

        touch(rv, 0, true);
        assertEquals("1", OtherChatsFragment.activeActionMode.getTitle());
        touch(rv, 0, false);
        assertNull(OtherChatsFragment.activeActionMode);
        touch(rv, 1, true);
        menu(OtherChatsFragment.activeActionMode, R.id.select_all);
        assertEquals("2", OtherChatsFragment.activeActionMode.getTitle());
        menu(OtherChatsFragment.activeActionMode, R.id.delete);
        confirm();
        assertTrue(db.getOtherAppsTitles().isEmpty());
        assertEquals(0, db.countOtherAppsMessages("Eve"));
        assertEquals(0, rv.getAdapter().getItemCount());

        post(s, TG, "Gina", "New", false, null);
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test public void otherChatDeleteClosesWhenEmptyAndReloads() {
        NotiService_Sticky s = startService(TG);
        post(s, TG, "Eve", "one", false, null);
        db.insertOtherAppsMessage("Finn", "one");
        OpenSingleChatActivityOther a = open(OpenSingleChatActivityOther.class, "Eve");
        RecyclerView rv = a.findViewById(R.id.rw_Chat_List);
        post(s, TG, "Eve", "two", false, null);
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());

        touch(rv, 0, true);
        menu(a.actionMode, R.id.delete);
        confirm();
        assertFalse(a.isFinishing());
        assertEquals("two", text(rv, 0, R.id.textview_message));
        touch(rv, 0, true);
        menu(a.actionMode, R.id.delete);
        confirm();
        assertTrue(a.isFinishing());
        assertFalse(db.hasOtherAppsTitle("Eve"));
        assertEquals(1, db.countOtherAppsMessages("Finn"));
    }

    @Test public void closedChatScreensStopListening() {
        for (Class<? extends Activity> c : java.util.List.of(OpenSingleChatActivity.class, OpenSingleChatActivityOther.class))
            Robolectric.buildActivity(c, new Intent(app, c).putExtra("title", "Eve")).setup().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getIntentFilter().getAction(0).startsWith("the.hexcoders.whatsdelete.USER_ACTION")));
    }
}
