package com.brarifen.AppActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import com.brarifen.model.DatabaseHelper;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import the.hexcoders.whatsdelete.R;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String[] TABLES = {"ChatTitle_Pro", "AllChat_Pro", "DeleteMessage_Pro", "Other_Apps_Title", "Other_Apps_Messages"};

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private boolean stored(String prefs, String key) {
        return app.getSharedPreferences(prefs, 0).getBoolean(key, false);
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    @Test public void switchesAreKeptClearAllEmptiesTheFiveTablesAndHowItWorksOpens() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.insertChatTitle("Ann", "now");
        db.insertChatMessage("Ann", "hi", "rec");
        db.getWritableDatabase().execSQL("INSERT INTO DeleteMessage_Pro (Title, Text) VALUES (?, ?)", new Object[] {"Ann", "gone"});
        db.insertOtherAppsTitle("Bob", "now");
        db.insertOtherAppsMessage("Bob", "yo");

        SettingActivity s = open();
        Switch[] on = {s.imageSwitch, s.videoSwitch, s.audioSwitch, s.documentSwitch, s.voiceSwitch, s.statusSwitch};
        for (Switch sw : on) assertTrue(sw.isChecked());
        assertFalse(s.duplicationSwitch.isChecked() || s.hiddenDataSwitch.isChecked());
        assertEquals(color(R.color.color_se_setting), ((TextView) s.findViewById(R.id.tv_vid)).getCurrentTextColor());

        s.videoSwitch.performClick();
        assertFalse(app.getSharedPreferences("btnvideo", 0).getBoolean("checked2", true));
        assertEquals(color(R.color.color_unsetting), ((TextView) s.findViewById(R.id.tv_vid)).getCurrentTextColor());
        SettingActivity again = open();
        assertFalse(again.videoSwitch.isChecked());
        assertEquals(color(R.color.color_unsetting), ((TextView) again.findViewById(R.id.tv_vid)).getCurrentTextColor());

        s.findViewById(R.id.clear_all_messages).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        SQLiteDatabase read = new DatabaseHelper(app).getReadableDatabase();
        for (String table : TABLES) assertEquals(table, 0, DatabaseUtils.queryNumEntries(read, table));
        assertEquals("All Chat Cleared", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).anyMatch("the.hexcoders.whatsdelete.USER_ACTION"::equals));

        shadowOf(s).clickMenuItem(R.id.action_setting);
        assertEquals("How it Works?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(((ViewGroup) s.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
    }

    @Test public void duplicationAndHidingAskFirstAndNoUndoes() {
        SettingActivity s = open();
        s.duplicationSwitch.performClick();
        assertEquals("Turn ON Gallery Duplication", shadowOf(answer(AlertDialog.BUTTON_NEGATIVE)).getTitle().toString());
        assertFalse(s.duplicationSwitch.isChecked() || stored("btncheckbox", "checked7"));
        s.duplicationSwitch.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(s.duplicationSwitch.isChecked() && stored("btncheckbox", "checked7"));
        assertEquals(color(R.color.color_se_setting), ((TextView) s.findViewById(R.id.tv_dup)).getCurrentTextColor());

        s.hiddenDataSwitch.performClick();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only Ok or No answers it
        assertEquals("Hide WhatsDelete Data From Gallery", shadowOf(answer(AlertDialog.BUTTON_POSITIVE)).getTitle().toString());
        assertTrue(stored("btnhidedata", "checked8"));
        s.hiddenDataSwitch.performClick();   // turning off asks nothing
        assertFalse(stored("btnhidedata", "checked8"));
        assertFalse(open().hiddenDataSwitch.isChecked());
        assertTrue(open().duplicationSwitch.isChecked());
    }
}
