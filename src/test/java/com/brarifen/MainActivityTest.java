package com.brarifen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.brarifen.AppActivities.*;
import com.brarifen.fragments.*;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import the.hexcoders.whatsdelete.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Seven tabs; selecting one through the static pager shows its page's fragment. */
    @Test
    public void tabsShowTheirPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tbl_pages);
        String[] titles = {"Images", "Videos", "Chats", "Status", "Voice", "Audio", "Docs"};
        Class<?>[] pages = {ImageGridFragment.class, VideoFragment.class, TabsFragment.class, StatusFragment.class,
                VoiceNotesFragment.class, AudioFilesFragment.class, DocumentsFragment.class};
        assertEquals(7, tabs.getTabCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            MainActivity.viewPager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            assertTrue(tabs.getTabAt(i).isSelected());
            assertTrue(pages[i].getName(), shown(activity, pages[i]));
            ((Fragment) pages[i].newInstance()).setUserVisibleHint(true); // before its view exists: no crash
        }
    }

    /** A page's view, destroyed when the pager moves away and made again, leaves no extra receiver behind. */
    @Test
    public void pagesUnregisterTheirReceiversWithTheirViews() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MainActivity.viewPager.setCurrentItem(3, false); // chats (both lists), status and voice notes
        ShadowLooper.idleMainLooper();
        int registered = app.getRegisteredReceivers().size();
        MainActivity.viewPager.setCurrentItem(6, false); // audio and documents; the others' views go
        ShadowLooper.idleMainLooper();
        MainActivity.viewPager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertEquals(registered, app.getRegisteredReceivers().size());
    }

    private static boolean shown(MainActivity activity, Class<?> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (page.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) return true;
        return false;
    }

    /** The options menu reaches the chats, settings, help and (closing this screen) the startup screen. */
    @Test
    public void optionsMenuOpensScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        int[] ids = {R.id.action_chats, R.id.action_setting, R.id.action_help};
        Class<?>[] targets = {ChatActivity.class, SettingActivity.class, HelpActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(shadow.clickMenuItem(ids[i]));
            assertEquals(targets[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(activity.isFinishing());
        shadow.clickMenuItem(R.id.action_configure);
        Intent configure = shadow.getNextStartedActivity();
        assertEquals(StartupScreenActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(1000, configure.getIntExtra("From_Main_Activity", 0));
        assertTrue(activity.isFinishing());
    }
}
