package com.brarifen.BroadcastClasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.brarifen.AppActivities.SettingActivity;
import com.brarifen.BackgroundService.NewfileReciever;
import com.brarifen.LClasses.StorageDirs;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The scan broadcast for a file the messaging app saved is routed by the settings. */
@RunWith(RobolectricTestRunner.class)
public class MyBReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the copy tasks finish before the test reads
    }

    /**
     * Saves a file under the messaging app's Media/folder and hands its scan broadcast to the receiver the manifest
     * registers (Robolectric registers manifest receivers by action only, so a sent file: Intent would not reach it).
     */
    private File scanned(String folder, String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/" + folder + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), name.getBytes());
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(scan)) r.onReceive(app, scan);
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    private boolean scanRequested(File f) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Uri.fromFile(f).equals(i.getData()));
    }

    @Test public void scannedImageIsCopiedScannedAndStartsTheWatcherService() throws Exception {
        File source = scanned("WhatsApp Images", "IMG-1.jpg");
        File copy = new File(StorageDirs.imagesDir, "IMG-1.jpg");
        assertEquals("IMG-1.jpg", read(copy));
        assertTrue(source.exists());
        assertTrue(scanRequested(copy));
        assertEquals(NewfileReciever.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test public void settingsRouteTheScannedFile() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.audioSwitch.performClick();           // audio kind off
        settings.duplicationSwitch.performClick();     // gallery duplication on: move instead of copy
        ok();

        File gif = scanned("WhatsApp Animated Gifs", "VID-1.mp4");
        assertFalse(gif.exists());
        assertEquals("VID-1.mp4", read(new File(StorageDirs.videosDir, "VID-1.mp4")));

        File audio = scanned("WhatsApp Audio", "AUD-1.mp3");
        assertTrue(audio.exists());
        assertFalse(new File(StorageDirs.audioDir, "AUD-1.mp3").exists());
        assertFalse(new File(StorageDirs.hiddenAudioDir, "AUD-1.mp3").exists());

        settings.duplicationSwitch.performClick();     // off again
        settings.hiddenDataSwitch.performClick();      // hide from gallery on
        ok();
        File doc = scanned("WhatsApp Documents", "DOC-1.pdf");
        File hidden = new File(StorageDirs.hiddenDocumentsDir, "DOC-1.pdf");
        assertTrue(doc.exists());
        assertEquals("DOC-1.pdf", read(hidden));
        assertFalse(new File(StorageDirs.documentsDir, "DOC-1.pdf").exists());
        assertFalse(scanRequested(hidden));
    }
}
