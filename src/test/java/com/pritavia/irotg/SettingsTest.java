/*
 * Drives the settings screen and its sub-screens through Robolectric. Each test taps list rows by
 * position, fills in the dialog or popup the tap opens, then checks the toasts, preferences,
 * started intents and files that result. Static helpers find the newest dialog, popup or toast and
 * run the main looper after each click, so queued work has finished before the next assertion.
 * Tests share state through static CommonUtils fields, the "set" preferences, the USB driver and a
 * day file on external storage, so tests that change these reset or delete them themselves.
 */
package com.pritavia.irotg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.media.*;
import android.text.Editable;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.pritavia.irotg.activity.*;
import com.pritavia.irotg.util.MyApplication;
import com.sun.net.httpserver.HttpServer;

import app.settings.listeners.SoundSettingActivity;
import app.state.*;
import driver.usb.base.UsbDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences file named "set" that the settings actions write; tests read keys such as
     * rowCount, essValu and shang from it to confirm a save happened.
     */
    SharedPreferences prefs = app.getSharedPreferences("set", 0);
    /**
     * Day file used by the unit-conversion tests; it is written in GBK and deleted with its folder
     * in finally blocks.
     */
    File day = new File("/sdcard/Acme/IROTG/Daily/Issue5Unit/2024-01-01.txt");

    /**
     * Runs every task queued on the paused main looper, so handlers posted by a click have run
     * before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for background work: it checks, sleeps 100 ms and idles the looper, and fails once 100
     * checks have come back false, about ten seconds.
     */
    static void await(BooleanSupplier c) throws Exception {
        for (int i = 0; !c.getAsBoolean(); i++) {
            assertTrue(i < 100);
            Thread.sleep(100);
            idle();
        }
    }

    /**
     * Creates, starts and resumes a new SettingActivity, so its rows show whatever earlier steps
     * saved.
     */
    SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Detaches the USB driver first so the measuring screen starts with no thermometer connected;
     * the controller is returned so callers can pause or destroy the screen later.
     */
    ActivityController<TempteratureActivity> measuring() {
        UsbDriver.detach();
        return Robolectric.buildActivity(TempteratureActivity.class).setup();
    }

    /**
     * Builds the row view through the adapter and calls onItemClick directly, as the list would,
     * with the position also used as the row id; the row is returned so callers can read its
     * result text after a dialog closes.
     */
    static View tap(SettingActivity s, int position) {
        View row = s.settingAdapter.getView(position, null, s.settingList);
        s.onItemClick(s.settingList, row, position, position);
        idle();
        return row;
    }

    /**
     * Reads the right-hand value of a row from the adapter's data map under "ri"; a missing entry
     * becomes the text "null" instead of throwing.
     */
    static String ri(SettingActivity s, int position) {
        return String.valueOf(s.settingItems.get(position).get("ri"));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    /**
     * The most recently shown dialog; every dialog helper below acts on it.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /**
     * Types into a dialog field and presses a button, the pattern used by each numeric input
     * dialog in these tests.
     */
    static void enter(int field, String text, int button) {
        type(field, text);
        click(button);
    }

    static void click(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks the first view whose text matches; the get fails with an index error if nothing
     * matches.
     */
    static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    static void clickText(String text) {
        clickText(dialog().getWindow().getDecorView(), text);
    }

    /**
     * Resolves the string resource first, so the match follows the current language.
     */
    static void clickText(Activity a, int text) {
        clickText(a.getWindow().getDecorView(), a.getString(text));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void toast(Context c, int text) {
        assertEquals(c.getString(text), toast());
    }

    /**
     * Sends a command over the device link and returns the reply as text. The loop first drains
     * pending bytes so an older reply is not mistaken for this one; the final read takes up to 512
     * bytes of whatever has arrived by then.
     */
    static String ask(String cmd) throws Exception {
        byte[] b = new byte[512];
        while (MyApplication.helper.read(b) > 0) ;
        DeviceLink.sendOrder(cmd);
        return new String(b, 0, MyApplication.helper.read(b));
    }

    /**
     * Removes and returns one started-activity intent per call, or null when none is waiting.
     */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Puts the language setting back in both the static field and preferences, because a test may
     * switch it, and mounts external storage so file writes succeed.
     */
    @Before
    public void start() {
        CommonUtils.systemLanguage = 2;
        prefs.edit().putInt("language", 2).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Picks Chinese from row 0, follows the restart intent through the welcome screen and checks
     * that the rebuilt 18-row list shows Chinese labels; it then switches back to English so later
     * tests start in English.
     */
    @Test
    public void languageRestartsIntoChineseAndSettingsKeepsIt() {
        measuring();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        SettingActivity s = settings();
        assertEquals(18, s.settingItems.size());
        tap(s, 0);
        clickText("Chinese");
        Robolectric.buildActivity(WelcomeActivity.class, next()).setup();
        s = settings();
        assertEquals("语言", s.settingItems.get(0).get("si"));
        assertEquals("中文", ri(s, 0));
        tap(s, 0);
        clickText("English");
        Robolectric.buildActivity(WelcomeActivity.class, next()).setup();
    }

    @Test
    public void patternIntervalAndVolumeUp() throws Exception {
        measuring();
        SettingActivity s = settings();
        // Row 3 refuses with a tip toast until Auto is chosen on row 1, and choosing Auto restarts
        // the app through the welcome screen.
        tap(s, 3);
        toast(s, R.string.setInterTip);
        tap(s, 1);
        clickText("Auto");
        click(R.id.positiveButton);
        assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());
        ActivityController<TempteratureActivity> temp = measuring();
        s = settings();
        assertEquals("Auto", ri(s, 1));
        tap(s, 3);
        // An interval of 4 is rejected with the range toast, and 10 is accepted and shown as "10
        // S".
        enter(R.id.editInterval, "4", R.id.positiveButton);
        toast(s, R.string.tishi_range);
        enter(R.id.editInterval, "10", R.id.positiveButton);
        assertEquals("10 S", ri(s, 3));
        // Saving the interval shuts the measuring scheduler down; once it is down, pausing and
        // resuming the measuring screen starts it again.
        await(() -> CommonUtils.scheduler.isShutdown());
        temp.pause().resume();
        assertFalse(CommonUtils.scheduler.isShutdown());
        tap(s, 11);
        toast(s, R.string.setVolTip);
        temp.pause().stop().destroy();
    }

    @Test
    public void rowsVoiceSoundPromptVolumeUpAndScreens() {
        measuring();
        SettingActivity s = settings();
        tap(s, 8);
        // Zero is out of range, so a toast appears and rowCount stays unset, reading back as the
        // default 50000.
        enter(R.id.editInterval, "0", R.id.positiveButton);
        toast(s, R.string.logrange);
        assertEquals(50000, prefs.getInt("rowCount", 50000));
        tap(s, 8);
        enter(R.id.editInterval, "100", R.id.positiveButton);
        assertEquals("100", ri(s, 8));
        // Clears the earlier range toast so the next check cannot pass on the old one.
        ShadowToast.reset();
        tap(s, 8);
        // Eleven digits do not fit in an int; the input gets the same range toast and the row
        // keeps 100.
        enter(R.id.editInterval, "12345678901", R.id.positiveButton);
        toast(s, R.string.logrange);
        assertEquals("100", ri(s, 8));
        String[] keys = {"verb", "isVoice", "isVolumUp"};
        int[] asks = {R.string.closeVerbTip, R.string.closeVoiceTip, R.string.closeVolUp};
        // Rows 9 to 11 each ask for confirmation before turning a switch off; confirming stores 0
        // under that row's key and the row shows Off.
        for (int i = 0; i < 3; i++) {
            View row = tap(s, 9 + i);
            assertEquals(s.getString(asks[i]), text(R.id.message));
            click(R.id.positiveButton);
            assertEquals(keys[i], 0, prefs.getInt(keys[i], 1));
            assertEquals("Off", text(row, R.id.resultitem));
        }
        Class<?>[] screens = {HelpActivity.class, WebOperateActivity.class, SoundSettingActivity.class};
        // Rows 16, 15 and 14 are tapped in that order, and each peek sees the intent just started.
        // Help, tapped last, is therefore the intent that next() hands to the help screen below.
        for (int i = 2; i >= 0; i--) {
            tap(s, 14 + i);
            assertEquals(screens[i].getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        }
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next()).setup().get();
        assertEquals(help.getString(R.string.la_help_text), text(help.getWindow().getDecorView(), R.id.help_text));
    }

    @Test
    public void settingsLetGoOfTheOrientationSensorWhenClosed() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the settings screen has a sensor to register for; its listener
        // must be gone once the activity is destroyed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        c.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void deviceItemsReachTheThermometer() throws Exception {
        // Plugs in the driver with a reading so the device link answers commands.
        UsbDriver.attach("36.5");
        Robolectric.buildActivity(TempteratureActivity.class).setup();
        // Puts the device and the static field into the same mode before settings reads them.
        DeviceLink.sendOrder("SetWorkMode:0");
        CommonUtils.workMode = 0;
        SettingActivity s = settings();
        // Row 13 shows the version reported by the device.
        assertEquals("V1.0", ri(s, 13));
        tap(s, 7);
        // In this mode the emissivity row answers with a tip toast instead of a dialog.
        toast(s, R.string.setEmissityTip);
        tap(s, 2);
        click(R.id.objRadbtn);
        await(() -> next() != null); // Settings restarts showing the new mode, Emissivity opens
        // Reading the mode back from the device shows that the radio choice was sent to it.
        assertEquals("WorkMode:1", ask("ReadWorkMode:>"));
        s = settings();
        assertEquals(s.getString(R.string.objMode1), ri(s, 2));
        tap(s, 7);
        Spinner list = (Spinner) dialog().findViewById(R.id.Spinner01);
        list.setSelection(4); // Wood 0.9
        idle();
        click(R.id.svaeTextBtn1);
        // The save runs off the main thread; the stored form is list position plus one, a colon,
        // then the value, so position 4 with 0.9 gives "5:0.9".
        await(() -> "5:0.9".equals(prefs.getString("essValu", "")));
        tap(s, 7);
        // Reopening the dialog shows the saved choice: radio1 checked and position 4 selected.
        assertTrue(((RadioButton) dialog().findViewById(R.id.radio1)).isChecked());
        assertEquals(4, ((Spinner) dialog().findViewById(R.id.Spinner01)).getSelectedItemPosition());
        tap(s, 4);
        // Zeroes the five extra calibration fields so that only the main value is non-zero.
        for (int id : new int[] {R.id.calibvalue1, R.id.calibvalue2, R.id.calibvalue3, R.id.calibvalue4, R.id.calibvalue5}) {
            type(id, "0");
        }
        // 11 is rejected and the dialog title changes to the range tip; 1.5 is then accepted and
        // sent, and the read-back lists 1.5 first followed by the zeros written as 0.0.
        enter(R.id.calibvalue, "11", R.id.svaeTextBtn);
        assertEquals(s.getString(R.string.rangTip), text(R.id.rangetittle));
        enter(R.id.calibvalue, "1.5", R.id.svaeTextBtn);
        // Gives the write to the device time to finish before it is read back.
        Thread.sleep(800);
        assertEquals("Calib:1.5,0.0,0.0,0.0,0.0,0.0", ask("ReadCalib:>"));
        // Cleared so the await below only succeeds on the flag set by this save.
        CommonUtils.emissivityChanged = false;
        tap(s, 7);
        click(R.id.radio2);
        // With radio2, 1.5 is out of range; 0.95 is then stored under es1 and as "0:0.95".
        enter(R.id.essvalue, "1.5", R.id.svaeTextBtn1);
        assertEquals(s.getString(R.string.rangTip2), text(R.id.rangetittle1));
        enter(R.id.essvalue, "0.95", R.id.svaeTextBtn1);
        assertEquals("0.95", prefs.getString("es1", ""));
        await(() -> CommonUtils.emissivityChanged);
        await(() -> "0:0.95".equals(prefs.getString("essValu", "")));
        CommonUtils.emissivityValue = "1:0.99"; // the app restarts: the measuring screen loads it
        // Reloading the measuring screen with a different static value must not change the dialog,
        // which still shows radio2 and 0.95 from preferences.
        Robolectric.buildActivity(TempteratureActivity.class).setup();
        tap(s, 7);
        assertTrue(((RadioButton) dialog().findViewById(R.id.radio2)).isChecked());
        assertEquals("0.95", text(R.id.essvalue));
        tap(s, 2);
        // Switching back to body mode restarts settings, and the row shows the body label; the
        // driver is detached afterwards for later tests.
        click(R.id.bodyRadbtn);
        await(() -> next() != null);
        assertEquals(s.getString(R.string.bodyMode1), ri(settings(), 2));
        UsbDriver.detach();
    }

    /**
     * Opens row 5, types the upper and lower limits and confirms; the result shows in a toast or
     * in the row text.
     */
    static void alert(SettingActivity s, String upper, String lower) {
        tap(s, 5);
        type(R.id.upa, upper);
        type(R.id.lowa, lower);
        click(R.id.positiveButton);
    }

    /** Converts all saved day files (others' too: back to °C at the end) and restarts. */
    void unit(SettingActivity s, String unit, String value) throws Exception {
        // Row 6 selects the unit; confirming converts files in the background and restarts
        // settings, which is what the await detects.
        tap(s, 6);
        clickText(unit);
        click(R.id.positiveButton);
        await(() -> next() != null);
        // The day file's line now holds the converted value, for example 36.5 °C becomes 97.7 °F
        // (36.5 × 9/5 + 32).
        assertEquals("2024-1-1 8:0:0 " + value + "-robolectric\n", new String(Files.readAllBytes(day.toPath()), "GBK"));
    }

    @Test
    public void alertLimitsAndUnitChangeConvertingDayFiles() throws Exception {
        measuring();
        CommonUtils.workMode = 0;
        SettingActivity s = settings();
        tap(s, 5);
        // In mode 0 the alert dialog only displays the fixed range 35.0 to 37.3 °C.
        assertEquals(s.getString(R.string.rentiWarn) + " 35.0°C～37.3°C", text(R.id.message));
        CommonUtils.workMode = 1;
        // Upper 30 below lower 40 is refused with a toast starting with the alert tip.
        alert(s, "30", "40");
        assertTrue(toast().startsWith(s.getString(R.string.alertishi1)));
        alert(s, "70", "10");
        toast(s, R.string.Limit_String);
        // 50 over 10 is accepted, and the row shows both limits with one decimal place.
        alert(s, "50", "10");
        assertEquals("10.0°C～50.0°C", ri(s, 5));
        tap(s, 5);
        Editable upper = ((EditText) dialog().findViewById(R.id.upa)).getText();
        upper.delete(0, 2); // "50.0": the whole part deleted, then a digit typed in front of the point
        upper.insert(0, "4");
        assertEquals("4.0", upper.toString());
        // Cancelling leaves the saved limit unchanged.
        click(R.id.negativeButton);
        day.getParentFile().mkdirs();
        Files.write(day.toPath(), "2024-1-1 8:0:0 36.5-robolectric\n".getBytes("GBK"));
        try {
            // Choosing °F and then cancelling changes nothing, so the upper limit still reads
            // 50.0.
            tap(s, 6);
            clickText("°F");
            click(R.id.negativeButton);
            tap(s, 5);
            assertEquals("50.0", text(R.id.upa));
            click(R.id.negativeButton);
            // Converting to °F turns 36.5 into 97.7 and the limits 10 and 50 into 50 and 122 (each
            // × 9/5 + 32).
            unit(s, "°F", "97.7");
            s = settings();
            assertEquals("50.0°F～122.0°F", ri(s, 5));
            alert(s, "104", "41");
            // Converting back gives 36.5 in the file, and the °F limit 104 becomes 40.0 °C because
            // (104 − 32) × 5/9 = 40.
            unit(s, "°C", "36.5");
        } finally {
            CommonUtils.deleteRecursively(day.getParentFile());
        }
        // The upper limit is stored in °C after the round trip.
        assertEquals("40.0", prefs.getString("shang", ""));
    }

    @Test
    public void unitChangeKeepsEachDayFileToItself() throws Exception {
        SettingActivity s = settings();
        File other = new File(day.getParentFile(), "2024-01-02.txt");
        day.getParentFile().mkdirs();
        try {
            // a file with a line cut short is left as it is; whichever of the two is read first,
            // the other holds only its own line (°C -> °F, then back, as the other files)
            String[] from = {"36.5", "97.7"};
            for (int i = 0; i < 2; i++) {
                File cut = i == 0 ? day : other, whole = i == 0 ? other : day;
                Files.write(cut.toPath(), "2024-1-1 8:0:0 36.5-robolectric\n2024-1-1 8:0".getBytes("GBK"));
                Files.write(whole.toPath(), ("2024-1-1 8:0:0 " + from[i] + "-robolectric\n").getBytes("GBK"));
                // dw is 2 on the first pass and 1 on the second; as traced, dw 2 turns the whole
                // file's 36.5 into 97.7, and dw 1 turns 97.7 back into 36.5.
                prefs.edit().putInt("dw", 2 - i).commit();
                // Runs the converter directly on this thread instead of as a task, so the result
                // can be checked right away.
                s.new TempFileConverter().doInBackground();
                assertEquals("2024-1-1 8:0:0 " + from[1 - i] + "-robolectric\n", new String(Files.readAllBytes(whole.toPath()), "GBK"));
            }
        } finally {
            CommonUtils.deleteRecursively(day.getParentFile());
        }
    }

    @Test
    public void soundSettingsRecordPlayAndClear() throws Exception {
        SoundSettingActivity a = Robolectric.buildActivity(SoundSettingActivity.class).setup().get();
        clickText(a, R.string.la_record);
        // Recording starts immediately; the end button in the popup stops it and clears the
        // recorder field.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(a.recorder).getState());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.endRun).performClick();
        assertNull(a.recorder);
        // A one-byte file under the sound folder, whose media info gives it a one-second duration
        // so playback can start.
        File high = new File(a.soundDir, "hsound.3gp");
        Files.write(high.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(high.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        clickText(a, R.string.la_play);
        assertTrue(a.player.isPlaying());
        clickText(a, R.string.la_clear_sounds);
        // Clearing twice: the first clear deletes the file with a success toast, and the second
        // finds no sound and says so.
        click(R.id.positiveButton);
        toast(a, R.string.clearsuccess);
        assertFalse(high.exists());
        clickText(a, R.string.la_clear_sounds);
        click(R.id.positiveButton);
        toast(a, R.string.nosound);
    }

    @Test
    public void soundSettingsReleaseRecorderAndPlayerWhenClosed() throws Exception {
        ActivityController<SoundSettingActivity> c = Robolectric.buildActivity(SoundSettingActivity.class).setup();
        SoundSettingActivity a = c.get();
        File high = new File(a.soundDir, "hsound.3gp");
        Files.write(high.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(high.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Starts both playback and recording so that each must be released when the screen is
        // destroyed.
        clickText(a, R.string.la_play);
        clickText(a, R.string.la_record);
        MediaPlayer player = a.player;
        MediaRecorder recorder = a.recorder;
        c.pause().stop().destroy();
        // Deletes the file after the screen closes so it does not affect other sound tests.
        high.delete();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void alarmRingsDailyAndStopsIntoMeasuring() {
        measuring();
        SettingActivity s = settings();
        tap(s, 17);
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        TimePicker picker = pop.findViewById(R.id.timePicker);
        // Saving 07:30 shows the zero-padded time in the toast and the row, and schedules an alarm
        // that repeats daily.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        pop.findViewById(R.id.alarm_set).performClick();
        assertEquals(s.getString(R.string.alarm_tishi_f) + "07:30！！", toast());
        assertEquals("07:30", ri(s, 17));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Gives the default ringtone a one-minute duration so the ring screen's player can play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Firing the alarm starts the ring screen, whose intent next() then returns.
        alarms.fireAlarm(alarm);
        idle();
        AlarmRemiindActivity ring = Robolectric.buildActivity(AlarmRemiindActivity.class, next()).setup().get();
        assertTrue(ring.mediaPlayer.isPlaying());
        // Stopping ends playback and starts the measuring screen.
        clickText(ring, R.string.ld_alarm_stop);
        assertFalse(ring.mediaPlayer.isPlaying());
        assertEquals(TempteratureActivity.class.getName(), next().getComponent().getClassName());
        // A second ring screen checks cleanup: the keyguard is disabled while it is shown, then
        // re-enabled and the player released once it closes.
        ActivityController<AlarmRemiindActivity> back = Robolectric.buildActivity(AlarmRemiindActivity.class).setup();
        MediaPlayer player = back.get().mediaPlayer;
        KeyguardManager.KeyguardLock lock = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("");
        assertFalse(shadowOf(lock).isEnabled());
        back.get().onBackPressed();
        back.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(lock).isEnabled());
        tap(s, 17);
        // Cancelling sets the row to OFF and leaves no scheduled alarm.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.alarm_cancel).performClick();
        assertEquals("OFF", ri(s, 17));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void updateCheckAgainstTheStandInServer() throws Exception {
        // Serves the files under stubs/update over HTTP for the update check.
        HttpServer server = update.UpdateServer.start(new File("stubs/update"));
        File saved = new File(app.getFilesDir(), "App/IROTG1.1.apk");
        try {
            SettingActivity s = settings();
            // Allows package installs so that a finished download leads to an install intent.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            tap(s, 12);
            // The check runs in the background behind a progress dialog; the offer is read only
            // after that dialog closes.
            await(() -> !s.progressDialog.isShowing());
            AlertDialog offer = (AlertDialog) dialog();
            assertEquals("IROTG 1.1: alert sounds and a daily alarm clock in Settings.", shadowOf(offer).getMessage());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            ProgressDialog progress = (ProgressDialog) dialog();
            // Accepting starts the download; the install intent appears when it ends, pointing at
            // the saved file through the file provider.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = next();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://com.pritavia.irotg.fileprovider/files/App/IROTG1.1.apk", install.getDataString());
            byte[] apk = Files.readAllBytes(new File("stubs/update/IROTG1.1.apk").toPath());
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            // The saved file matches the served one byte for byte, and the progress bar ends at
            // its length.
            assertEquals(apk.length, progress.getProgress());
            // Sets the installed version to 1.1 so the main screen's update button finds nothing
            // newer.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_b).performClick();
            assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());
            main.findViewById(R.id.btn_u).performClick();
            await(() -> s.getString(R.string.update_tishi).equals(toast()));
            server.stop(0);
            tap(s, 12);
            // With the server stopped, the same check ends in a network error toast.
            await(() -> s.getString(R.string.netException).equals(toast()));
        } finally {
            server.stop(0);
            // Removes the downloaded package and its folder.
            saved.delete();
            saved.getParentFile().delete();
        }
    }
}
