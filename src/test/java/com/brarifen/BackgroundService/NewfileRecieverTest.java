package com.brarifen.BackgroundService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import com.brarifen.AppActivities.SettingActivity;
import com.brarifen.LClasses.StorageDirs;
import com.brarifen.MainActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The foreground service watches the messaging app's Media folders and backs up voice notes and statuses. */
@RunWith(RobolectricTestRunner.class)
public class NewfileRecieverTest {

    private static File saved(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), f.getName().getBytes());
        return f;
    }

    /** Delivers MOVED_TO for f to the folder watcher the service put on f's folder, as the system does. */
    @SuppressWarnings("unchecked")
    private static void movedTo(MediaWatcher watcher, File f) throws Exception {
        Field observers = MediaWatcher.class.getDeclaredField("observers");
        observers.setAccessible(true);
        for (MediaWatcher.DirectoryWatcher w : (List<MediaWatcher.DirectoryWatcher>) observers.get(watcher)) {
            if (new File(w.watchedPath).equals(f.getParentFile())) {
                w.onEvent(FileObserver.MOVED_TO, f.getName());
                return;
            }
        }
        fail("no watcher on " + f.getParent());
    }

    @Test public void movedVoiceNotesAndStatusesAreBackedUpPerSettings() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File note = saved("WhatsApp/Media/WhatsApp Voice Notes/202401/PTT-1.opus");
        File status = saved("WhatsApp/Media/.Statuses/S-1.jpg");
        File status2 = saved("WhatsApp/Media/.Statuses/S-2.jpg");
        // Robolectric's FileObserver throws for a missing folder (a device's does not), so both roots exist.
        new File(Environment.getExternalStorageDirectory(), "WhatsApp Business/Media").mkdirs();

        NewfileReciever service = Robolectric.buildService(NewfileReciever.class).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("WhatsDelete service is running", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        try {
            movedTo(service.whatsAppWatcher, note);
            assertEquals("PTT-1.opus", new String(Files.readAllBytes(new File(StorageDirs.voiceNotesDir, "PTT-1.opus").toPath())));

            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.hiddenDataSwitch.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            movedTo(service.whatsAppWatcher, status);
            assertTrue(new File(StorageDirs.hiddenStatusDir, "S-1.jpg").exists());
            assertFalse(new File(StorageDirs.statusDir, "S-1.jpg").exists());

            settings.statusSwitch.performClick();      // statuses off: nothing is kept
            movedTo(service.whatsAppWatcher, status2);
            assertFalse(new File(StorageDirs.hiddenStatusDir, "S-2.jpg").exists());
            assertFalse(new File(StorageDirs.statusDir, "S-2.jpg").exists());
        } finally {
            service.whatsAppWatcher.stopWatching();
            service.businessWatcher.stopWatching();
        }
    }
}
