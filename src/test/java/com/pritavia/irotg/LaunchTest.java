/*
 * Checks app start-up and that every screen can be built under Robolectric. The launcher intent
 * must resolve to the welcome screen, which shows its version label and later starts the measuring
 * screen with op 1, unless back is pressed first. Another test writes the language preference
 * before building the main menu. The last test builds each listed activity with the extras its
 * starters pass, then compares the set it opened with the set the manifest declares.
 */
package com.pritavia.irotg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;


import com.pritavia.irotg.activity.MainActivity;
import com.pritavia.irotg.activity.TempteratureActivity;
import com.pritavia.irotg.activity.WelcomeActivity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsVersionThenOpensMeasuringScreen() throws Exception {
        // The launch intent comes from the package manager's view of the manifest, so this tests
        // which activity carries the launcher filter rather than assuming it.
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals("Version 1.0", ((TextView) welcome.findViewById(R.id.versionNumber)).getText().toString());
        // Nothing may be started during setup: the hand-off to the measuring screen is delayed.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // A wall-clock wait, not a looper idle, so the delayed start must run in real time and
        // finish within 2.5 s for the next assertion to see it.
        Thread.sleep(2500);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TempteratureActivity.class.getName(), next.getComponent().getClassName());
        // Default 0 would show here if the welcome screen omitted the "op" extra.
        assertEquals(1, next.getIntExtra("op", 0));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backOnWelcomeOpensNothing() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Back pressed before the delay ends must cancel the pending start: after the same 2.5 s
        // wait no intent is recorded.
        welcome.onBackPressed();
        Thread.sleep(2500);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** Main menu labels come in the saved language (pref "language" 1: Chinese). */
    @Test
    public void mainMenuInSavedLanguage() {
        // commit() writes synchronously, so the value is stored before MainActivity reads "set"
        // during setup; mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("set", 0).edit().putInt("language", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("人员", ((TextView) main.findViewById(R.id.btn_r)).getText().toString());
    }

    /** Every activity of the manifest opens with the extras its starters pass. */
    @Test
    public void everyScreenOpens() throws Exception {
        // LinkedHashMap keeps insertion order, so screens are built in the listed order; the first
        // entry relies on that.
        Map<String, Bundle> extras = new LinkedHashMap<>();
        // the measuring screen first: it opens the device that Settings asks about
        extras.put("activity.TempteratureActivity", bundle("op", 1));
        // A null value means the screen is started with no extras.
        extras.put("activity.WelcomeActivity", null);
        extras.put("activity.MainActivity", null);
        extras.put("activity.CategoryActivity", bundle("op", 2));
        extras.put("activity.AddInfoActivity", bundle("op", 1));
        extras.put("activity.ImageActivity", null);
        extras.put("activity.UserActivity", null);
        Bundle login = bundle("type", 1);
        extras.put("activity.LoginActivity", login);
        extras.put("activity.RegistActivity", null);
        extras.put("activity.RemoteShowActivity", null);
        extras.put("activity.FileTreeActivity", bundle("rotation", 0));
        Bundle show = bundle("op", 1);
        show.putString("name", "Guest");
        extras.put("activity.InfoShowActivity", show);
        extras.put("activity.BaseDataActivity", null);
        Bundle report = new Bundle();
        report.putString("basedata", "36.5°C");
        extras.put("activity.ReportActivity", report);
        extras.put("activity.SettingActivity", null);
        extras.put("activity.HelpActivity", null);
        extras.put("app.settings.listeners.SoundSettingActivity", null);
        extras.put("activity.AlarmRemiindActivity", null);
        extras.put("activity.EmailActivity", null);
        extras.put("activity.MessageActivity", null);
        extras.put("activity.WebOperateActivity", null);
        extras.put("activity.NewActivity", bundle("op", 1));
        extras.put("activity.TestFadeActivity", null);
        extras.put("activity.FragmentHostActivity", null);
        extras.put("TestActivity", null);

        android.app.Application app = RuntimeEnvironment.getApplication();
        Set<String> declared = new HashSet<>();
        // GET_ACTIVITIES fills the activities array, one ActivityInfo per manifest entry, with
        // fully qualified class names.
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        Set<String> opened = new HashSet<>();
        for (Map.Entry<String, Bundle> e : extras.entrySet()) {
            // Keys starting with "app." are already full class names; the others get the test's
            // own package as prefix, e.g. "activity.MainActivity".
            String name = e.getKey().startsWith("app.") ? e.getKey() : "com.pritavia.irotg." + e.getKey();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Intent intent = new Intent(app, cls);
            if (e.getValue() != null) {
                intent.putExtras(e.getValue());
            }
            // setup() drives create, start, resume and making the window visible, so an exception
            // in any of these callbacks fails the test.
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            // The class name is the assertion message, so a failure names the screen whose content
            // frame is missing.
            assertTrue(name, a.getWindow().getDecorView().findViewById(android.R.id.content) != null);
            opened.add(name);
        }
        // Set equality catches both a declared activity missing from the list and a listed one the
        // manifest lacks.
        assertEquals(declared, opened);
    }

    /**
     * Builds a Bundle holding one int extra, the usual shape of the "op" extras above.
     */
    static Bundle bundle(String key, int value) {
        Bundle b = new Bundle();
        b.putInt(key, value);
        return b;
    }
}
