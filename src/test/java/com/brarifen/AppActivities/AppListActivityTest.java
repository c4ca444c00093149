package com.brarifen.AppActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brarifen.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import the.hexcoders.whatsdelete.R;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String WA = "com.whatsapp", NOTES = "com.example.notes";

    private void install(String pkg, String label) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    @Before public void setUp() {
        install(NOTES, "Notes");
        install(WA, "WhatsApp");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private AppListActivity open(Intent i) {
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return a;
    }

    /** The row drawn for a package, as the list shows it. */
    private static View row(AppListActivity a, String pkg) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView lv = a.findViewById(R.id.list_view);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            if (pkg.equals(((TextView) r.findViewById(R.id.textView2)).getText().toString())) return r;
        }
        throw new AssertionError("no row for " + pkg);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.finaltext)).getText().toString();
    }

    private String locked() {
        return app.getSharedPreferences("lockedApps", 0).getString("pkgName", "");
    }

    // Installed apps listed, messaging app first and locked on first run; next opens MainActivity.
    @Test public void listsAppsWithMessagingAppFirstAndLocked() {
        AppListActivity a = open(new Intent().putExtra("From_Main_Activity", 1000));
        View wa = row(a, WA);
        ListView lv = a.findViewById(R.id.list_view);
        assertSame(wa, lv.getChildAt(0));
        assertEquals("WhatsApp", ((TextView) wa.findViewById(R.id.textView1)).getText().toString());
        assertTrue(((Switch) wa.findViewById(R.id.switch1)).isChecked());
        assertEquals("SECURED", status(wa));
        assertEquals("UN-SECURE", status(row(a, NOTES)));
        assertEquals(WA, locked());
        assertFalse(((Switch) a.findViewById(R.id.btnallapps)).isChecked());

        a.findViewById(R.id.rl_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // An app's switch and the all-apps switch write "pkgName"/"checked_1"; the first-run lock happens once; back with the extra goes to MainActivity.
    // A locked app whose name starts with another's leaves the other unlocked and its entry whole.
    @Test @Config(qualifiers = "h640dp") public void switchesWritePrefsAndFirstRunLockIsOnce() {
        install(NOTES + ".pro", "Notes Pro");
        AppListActivity a = open(new Intent());
        row(a, NOTES + ".pro").findViewById(R.id.switch1).performClick();
        assertEquals("UN-SECURE", status(row(a, NOTES)));
        row(a, NOTES).findViewById(R.id.switch1).performClick();
        assertTrue(locked().contains(NOTES) && locked().contains(WA));
        assertEquals("SECURED", status(row(a, NOTES)));
        row(a, NOTES).findViewById(R.id.switch1).performClick();
        assertEquals(WA + "," + NOTES + ".pro", locked());
        assertEquals("UN-SECURE", status(row(a, NOTES)));
        assertEquals("SECURED", status(row(a, NOTES + ".pro")));

        Switch all = a.findViewById(R.id.btnallapps);
        SharedPreferences allPrefs = app.getSharedPreferences("active_All_Apps", 0);
        all.performClick();
        assertTrue(allPrefs.getBoolean("checked_1", false));
        assertTrue(locked().contains(NOTES));
        assertEquals("SECURED", status(row(a, NOTES)));
        all.performClick();
        assertFalse(allPrefs.getBoolean("checked_1", true));
        assertEquals("", locked());
        assertEquals("UN-SECURE", status(row(a, WA)));

        AppListActivity again = open(new Intent().putExtra("From_Main_Activity", 1000));
        assertEquals("UN-SECURE", status(row(again, WA)));
        assertEquals("", locked());
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
