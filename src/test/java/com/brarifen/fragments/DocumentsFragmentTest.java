package com.brarifen.fragments;

import static com.brarifen.fragments.AudioListsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.brarifen.LClasses.StorageDirs;
import java.io.File;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import the.hexcoders.whatsdelete.R;

/** Documents tab (6) of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp-h800dp")
public class DocumentsFragmentTest {
    String[] names = {"a.pdf", "b.docx", "c.rar", "d.zip", "e.apk", "f.txt"};
    final Map<String, File> files = new HashMap<>();
    DocumentsFragment page;
    GridView grid;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(StorageDirs.rootDir.getParentFile().toPath());
        clear(StorageDirs.documentsDir, StorageDirs.hiddenDocumentsDir);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String n : names) {
            File f = new File(n.startsWith("e") ? StorageDirs.hiddenDocumentsDir : StorageDirs.documentsDir, n);
            f.createNewFile();
            files.put(n, f);
        }
        page = openPage(6, DocumentsFragment.class);
        grid = page.getView().findViewById(R.id.grid_view);
    }

    View tile(String name) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getItemAtPosition(grid.getFirstVisiblePosition() + i).equals(files.get(name))) return grid.getChildAt(i);
        throw new AssertionError("no tile " + name);
    }

    boolean marked(String name) {
        return tile(name).findViewById(R.id.iv_selection).getVisibility() == View.VISIBLE;
    }

    /** An icon by type for each file; select two (long press, tap) and share them. */
    @Test
    public void iconsByTypeAndShareSelected() {
        int[] icons = {R.drawable.bali_pdf, R.drawable.bali_doc, R.drawable.bali_rar, R.drawable.bali_zip, R.drawable.bali_apk, R.drawable.bali_file};
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View t = tile(names[i]);
            assertEquals(names[i], ((TextView) t.findViewById(R.id.txt_file_name)).getText().toString());
            assertEquals(names[i], icons[i], shadowOf(((ImageView) t.findViewById(R.id.imageviewforsc)).getDrawable()).getCreatedFromResId());
        }
        touch(grid, tile("a.pdf"), 1000);
        touch(grid, tile("d.zip"), 0);
        assertTrue(marked("a.pdf") && marked("d.zip"));
        assertFalse(marked("b.docx"));

        clickAction(page, R.id.share);
        Intent send = shadowOf(page.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> shared = new ArrayList<>();
        for (Uri u : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) shared.add(u.getLastPathSegment());
        Collections.sort(shared);
        assertEquals(Arrays.asList("a.pdf", "d.zip"), shared);
        assertFalse(marked("a.pdf")); // the selection closed
    }

    /** A tap opens pdf, docx, rar, zip and apk with their type; any other file only shows a toast. */
    @Test
    public void tapOpensByExtension() {
        String[] types = {"application/pdf", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/x-rar-compressed", "application/zip",
                "application/vnd.android.package-archive"};
        ShadowActivity activity = shadowOf(page.getActivity());
        for (int i = 0; i < types.length; i++) {
            touch(grid, tile(names[i]), 0);
            Intent view = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(types[i], view.getType());
            assertEquals("content", view.getData().getScheme());
            assertEquals(names[i], view.getData().getLastPathSegment());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        touch(grid, tile("f.txt"), 0);
        assertNull(activity.getNextStartedActivity());
        assertEquals("You cannot open zip file", ShadowToast.getTextOfLatestToast());
    }

    /** Select all marks every tile; a confirmed delete removes them all and shows the empty-folder text. */
    @Test
    public void selectAllThenDeleteEmptiesFolder() {
        View empty = page.getView().findViewById(R.id.tv_nofile_details);
        assertEquals(View.GONE, empty.getVisibility());
        touch(grid, tile("c.rar"), 1000);
        clickAction(page, R.id.select_all);
        for (String n : names) assertTrue(n, marked(n));

        clickAction(page, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        for (File f : files.values()) assertFalse(f.getName(), f.exists());
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
