package com.brarifen;

import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import com.brarifen.AppActivities.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 7; i++) { MainActivity.viewPager.setCurrentItem(i); ShadowLooper.idleMainLooper(); }
    }
    @Test public void splash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
    }
    @Test public void others() {
        Class<?>[] cs = {StartupScreenActivity.class, AppListActivity.class, ChatActivity.class, SettingActivity.class, HelpActivity.class, OpenSingleChatActivity.class, OpenSingleChatActivityOther.class};
        for (Class c : cs) {
            try { Robolectric.buildActivity(c, new Intent().putExtra("title","x")).setup(); System.out.println("OK " + c); }
            catch (Throwable t) { System.out.println("FAIL " + c + " " + t); t.printStackTrace(System.out); }
        }
    }
}
