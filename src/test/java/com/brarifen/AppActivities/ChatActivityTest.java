package com.brarifen.AppActivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import the.hexcoders.whatsdelete.R;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    // Two tabs, back returns to the first tab before leaving, menu opens settings and configure.
    @Test public void tabsBackAndMenu() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = a.findViewById(R.id.tbl_pages);
        ViewPager pager = a.findViewById(R.id.vp_pages);
        assertEquals(2, tabs.getTabCount());
        assertEquals("WhatsApp", tabs.getTabAt(0).getText().toString());
        assertEquals("Others", tabs.getTabAt(1).getText().toString());

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(a.isFinishing());

        assertTrue(shadowOf(a).clickMenuItem(R.id.action_setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_configure));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StartupScreenActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1000, i.getIntExtra("From_Main_Activity", 0));
        assertTrue(a.isFinishing());
    }

    // The help screen shows its text.
    @Test public void helpShowsItsLayout() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewGroup inner = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        View title = ((ViewGroup) inner.getChildAt(0)).getChildAt(0);
        assertEquals("How WhatsDelete works", ((TextView) title).getText().toString());
        assertTrue(title.isShown());
    }
}
