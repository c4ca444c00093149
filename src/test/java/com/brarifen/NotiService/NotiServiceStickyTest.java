package com.brarifen.NotiService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.brarifen.BackgroundService.NewfileReciever;
import com.brarifen.LClasses.StorageDirs;
import com.brarifen.model.DatabaseHelper;
import com.brarifen.model.StringPair;
import com.brarifen.model.StringTriple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import the.hexcoders.whatsdelete.R;

@RunWith(RobolectricTestRunner.class)
public class NotiServiceStickyTest {
    public static final String WA = "com.whatsapp", TG = "org.telegram.messenger";
    Application app;
    NotiService_Sticky service;
    DatabaseHelper db;

    /** Chooses the apps as AppListActivity keeps them and creates the listener as the system would. */
    public static NotiService_Sticky startService(String chosen) {
        RuntimeEnvironment.getApplication().getSharedPreferences("lockedApps", 0).edit().putString("pkgName", chosen).commit();
        NotiService_Sticky.replySenders.clear();
        return Robolectric.setupService(NotiService_Sticky.class);
    }

    /** A reply action as the messaging app attaches it: RemoteInput "reply" on a broadcast PendingIntent. */
    public static PendingIntent replyIntent() {
        return PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, new Intent("REPLY"), PendingIntent.FLAG_MUTABLE);
    }

    public static void post(NotiService_Sticky s, String pkg, String title, String text, boolean icon, PendingIntent reply) {
        Application app = RuntimeEnvironment.getApplication();
        Notification.Builder b = new Notification.Builder(app, "c").setSmallIcon(R.drawable.logo)
                .setContentTitle(title).setContentText(text);
        if (icon) b.setLargeIcon(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        if (reply != null) b.addAction(new Notification.Action.Builder(Icon.createWithResource(app, R.drawable.logo), "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("reply").build()).build());
        s.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, b.build(), Process.myUserHandle(), System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
    }

    @Before public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = startService(WA + "," + TG);
        db = new DatabaseHelper(app);
    }

    private void post(String pkg, String title, String text, boolean icon) {
        post(service, pkg, title, text, icon, null);
    }

    private List<String> titles(List<StringPair> pairs) {
        List<String> l = new ArrayList<>();
        for (StringPair p : pairs) l.add(p.getFirst());
        return l;
    }

    private List<String> texts(List<StringTriple> rows) {
        List<String> l = new ArrayList<>();
        for (StringTriple t : rows) l.add(t.getFirst());
        return l;
    }

    private List<String> actions() {
        List<String> l = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) l.add(i.getAction());
        return l;
    }

    @Test public void messagingAppNotificationBecomesChat() {
        post(service, WA, "Alice", "Hello", true, replyIntent());

        assertEquals(List.of("Alice"), titles(db.getChatTitles()));
        List<StringTriple> rows = db.getChatMessages("Alice");
        assertEquals(1, rows.size());
        assertEquals("Hello", rows.get(0).getFirst());
        assertEquals("0", rows.get(0).getThird());
        assertEquals(1, db.getUnreadCount("Alice"));
        assertTrue(new File(StorageDirs.cacheDir, "Alice.png").length() > 0);
        assertNotNull(NotiService_Sticky.replySenders.get("Alice"));
        assertEquals(List.of("the.hexcoders.whatsdelete.USER_ACTION"), actions());
        assertEquals(NewfileReciever.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test public void unreadCountGrowsAndRepeatsAreNotStored() {
        post(WA, "Alice", "One", false);
        post(WA, "Alice", "Two", false);
        post(WA, "Alice", "Two", false);
        assertEquals(List.of("One", "Two"), texts(db.getChatMessages("Alice")));
        assertEquals(2, db.getUnreadCount("Alice"));
        assertEquals(1, db.getChatTitles().size());
        // a chat captured without a reply action keeps no reply session
        assertNull(NotiService_Sticky.replySenders.get("Alice"));
        assertTrue(NotiService_Sticky.replySenders.containsKey("Alice"));
    }

    @Test public void titlesAreParsedIntoChatAndMessage() {
        post(WA, "Alice (3 messages)", "Hi", false);
        post(WA, "Bob @ Family", "Dinner?", false);
        post(WA, "Team: Carol", "Ok", false);
        post(WA, "Team: You", "Sure", false);
        post(WA, "You", "Me", true);
        post(WA, "WhatsApp", "Checking for new messages", false);
        post(WA, "WhatsApp", "5 new messages", false);

        assertEquals(List.of("Alice", "Family", "Team"), titles(db.getChatTitles()));
        assertEquals(List.of("Hi"), texts(db.getChatMessages("Alice")));
        assertEquals(List.of("Bob: Dinner?"), texts(db.getChatMessages("Family")));
        assertEquals(List.of("Carol:\u200B Ok"), texts(db.getChatMessages("Team")));
        assertFalse(new File(StorageDirs.cacheDir, "You.png").exists());
        assertEquals(0, db.countChatMessages("WhatsApp"));
    }

    @Test public void missedCallsAreNotStoredAsMessages() {
        post(WA, "Dan", "Hey", false);
        post(WA, "Dan", "Missed voice call", false);
        post(WA, "Missed voice call", "Dan", false);
        post(WA, "2 missed calls", "Dan", true);

        assertEquals(List.of("Hey"), texts(db.getChatMessages("Dan")));
        assertEquals(1, db.getUnreadCount("Dan"));
        assertFalse(db.hasChatTitle("Missed voice call"));
        assertEquals(0, db.countChatMessages("2 missed calls"));
        assertFalse(new File(StorageDirs.cacheDir, "2 missed calls.png").exists());
    }

    @Test public void deletedMessageRaisesAlert() {
        post(WA, "Bob", "This message was deleted", false);
        NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(nm).size());

        post(WA, "Alice", "This message was deleted", true);
        Notification n = shadowOf(nm).getNotification(84000997);
        assertEquals("Alice", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Click here to see deleted message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.brarifen.AppActivities.OpenSingleChatActivity", open.getComponent().getClassName());
        assertEquals("Alice", open.getStringExtra("title"));
        assertTrue(open.getBooleanExtra("Check_Back", false));
        assertEquals(List.of("This message was deleted"), texts(db.getChatMessages("Alice")));
    }

    @Test public void avatarAndTextAreNotCarriedToNextChat() {
        post(WA, "Alice", "Hi", true);
        post(WA, "Bob", "Hi", false);
        assertFalse(new File(StorageDirs.cacheDir, "Bob.png").exists());
        post(WA, "Carl", null, false);
        post(TG, "Eve", "Yo", false);
        post(TG, "Finn", null, false);
        assertEquals(0, db.countChatMessages("Carl"));
        assertEquals(0, db.countOtherAppsMessages("Finn"));
    }

    @Test public void otherChosenAppNotificationBecomesOtherChat() {
        post(TG, "Eve", "Hi there", true);

        assertEquals(List.of("Eve"), titles(db.getOtherAppsTitles()));
        assertEquals(List.of("Hi there"), texts(db.getOtherAppsMessages("Eve")));
        assertTrue(new File(StorageDirs.cacheDir, "Eve.png").exists());
        assertEquals(List.of("the.hexcoders.whatsdelete.USER_ACTION_OTHER"), actions());
        assertTrue(db.getChatTitles().isEmpty());
    }

    @Test public void newMessageRefreshesChatDate() {
        String old = "2024-01-01 09:00:00.000";
        db.insertChatTitle("Alice", old);
        db.insertOtherAppsTitle("Eve", old);
        post(WA, "Alice", "Hi", false);
        post("com.example.unchosen", "Eve", "Hi", false);
        assertEquals(old, db.getOtherAppsTitles().get(0).getSecond());
        post(TG, "Eve", "Hi", false);
        assertNotEquals(old, db.getChatTitles().get(0).getSecond());
        assertEquals(1, db.getOtherAppsTitles().size());
        assertNotEquals(old, db.getOtherAppsTitles().get(0).getSecond());
    }

    @Test public void skipListsAndUnchosenApps() {
        post(TG, "Eve", "Hi", false);
        post(TG, "Eve", "Hi", false);
        for (String t : new String[]{"WhatsApp Web", "Usb debugging connected", "Connected as a media device",
                "Maps is using battery", "Bubbles: chat heads", "Messenger is displaying over other apps"})
            post(TG, t, "x", false);
        post("org.telegram", "Zed", "Yo", false); // not chosen, though its name is part of a chosen one
        NotiService_Sticky notChosen = startService(TG);
        post(notChosen, WA, "Alice", "Hello", false, null);

        assertEquals(List.of("Eve"), titles(db.getOtherAppsTitles()));
        assertEquals(1, db.countOtherAppsMessages("Eve"));
        assertEquals(0, db.countOtherAppsMessages("WhatsApp Web"));
        assertEquals(0, db.countOtherAppsMessages("Zed"));
        assertTrue(db.getChatTitles().isEmpty());
        assertEquals(0, db.countChatMessages("Alice"));
    }
}
