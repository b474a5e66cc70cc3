/*
 * Tests the measuring screen against a fake USB device. UsbDriver.attach queues comma-separated
 * readings, and each measurement consumes the next one in order. Each test sets the shared "set"
 * preferences, then opens the screen through open(): pattn picks the manual or auto pattern, dw
 * the unit, and isVoice and verb the sound and speech. It then checks the shown text, the GBK day
 * file, the info database, the media player and the speech output. @Before silences sound and
 * resets CommonUtils.workMode, and @After detaches the device and deletes the I3Meter day folder.
 * Those live in static fields or on disk rather than in the activity.
 */
package com.pritavia.irotg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pritavia.irotg.activity.ReportActivity;
import com.pritavia.irotg.activity.SettingActivity;
import com.pritavia.irotg.activity.TempteratureActivity;

import app.database.InfoDatabaseHelper;
import app.state.CommonUtils;
import app.state.Speaker;
import driver.usb.base.UsbDriver;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {
    /**
     * Assigned in quiet() before every test, so each test reads and writes the same "set" file.
     */
    android.content.SharedPreferences prefs;

    @Before
    public void quiet() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("set", 0);
        // no sound, no speech unless a test turns them on
        prefs.edit().putInt("isVoice", 0).putInt("verb", 0).commit();
        // workMode is static, and the settings test leaves it at 1 (object mode), so it is reset
        // to the body mode here.
        CommonUtils.workMode = 0;
    }

    @After
    public void unplug() {
        // The fake device is static; detaching keeps queued readings from leaking into the next
        // test.
        UsbDriver.detach();
        // Only the op 1 folder is removed here; the base test deletes its own op 4 folder.
        CommonUtils.deletePath(CommonUtils.getDailyPath(1, "I3Meter"));
    }

    /**
     * The tests use op 1 with sid 0 for manual or auto measuring under "I3Meter", and op 4 with
     * sid 10000 for base measuring that opens the report.
     */
    TempteratureActivity open(int op, int sid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempteratureActivity.class)
                .putExtra("op", op).putExtra("sid", sid).putExtra("name", name);
        return Robolectric.buildActivity(TempteratureActivity.class, intent).setup().get();
    }

    static String text(TempteratureActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads every file in the folder as GBK, the charset the screen writes in. listFiles() is null
     * for a missing folder, so callers that may have no folder use dayLinesOrEmpty.
     */
    static List<String> dayLines(String dir) throws Exception {
        List<String> lines = new ArrayList<>();
        for (File f : new File(dir).listFiles()) {
            lines.addAll(Files.readAllLines(f.toPath(), Charset.forName("GBK")));
        }
        return lines;
    }

    @Test
    public void manualMeasuringShowsTracksAndRecordsEachReading() throws Exception {
        // One reading per measurement: the first two taps give 36.6 and 38.2, and the third gives
        // 37.0.
        UsbDriver.attach("36.6,38.2,37.0");
        // pattn 1 is the manual pattern, where each tap measures; dw 1 shows °C and dw 2, set
        // below, shows °F.
        prefs.edit().putInt("pattn", 1).putInt("dw", 1).commit();
        TempteratureActivity a = open(1, 0, "I3Meter");
        assertEquals("I3Meter", CommonUtils.currentName);
        // Opening the screen stores the version string in the preferences.
        assertEquals("V1.0", prefs.getString("version", ""));
        a.findViewById(R.id.measureBtn).performClick();
        a.findViewById(R.id.measureBtn).performClick();
        // the reading fades in and ends fully visible
        TextView value = (TextView) a.findViewById(R.id.tempValue);
        // Right after the tap the reading is transparent; 300 ms of main-looper time runs the fade
        // to alpha 1.
        assertEquals(0f, value.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(1f, value.getAlpha(), 0f);
        assertEquals("38.2°C", text(a, R.id.tempValue));
        // Max and min track every reading so far: 36.6 and 38.2 give max 38.2 and min 36.6.
        assertEquals("Max 38.2°C", text(a, R.id.tempMax));
        assertEquals("Min 36.6°C", text(a, R.id.tempMin));
        prefs.edit().putInt("dw", 2).commit();
        a.findViewById(R.id.measureBtn).performClick();
        // The third reading, 37.0 °C, is shown in Fahrenheit: 37.0 × 9 / 5 + 32 = 98.6.
        assertEquals("98.6°F", text(a, R.id.tempValue));
        List<String> lines = dayLines(CommonUtils.getDailyPath(1, "I3Meter"));
        // One line per tap: three readings, three lines, the third written in the unit shown at
        // that moment.
        assertEquals(3, lines.size());
        // the format InfoShowActivity and the unit converter parse: "<timestamp> <value>-<address>"
        String last = lines.get(2);
        // The value sits between the last space and the last "-", e.g. "… 98.6-addr" gives "98.6".
        assertEquals(98.6, Double.parseDouble(last.substring(last.lastIndexOf(" ") + 1, last.lastIndexOf("-"))), 0);
        // The line starts with the same first 8 characters as a timestamp taken now.
        assertTrue(last.startsWith(CommonUtils.getTimestamp().substring(0, 8)));
    }

    @Test
    public void baseMeasuringStoresInfoRowAndOpensReport() {
        UsbDriver.attach("36.4");
        prefs.edit().putInt("pattn", 1).putInt("dw", 1).commit();
        // op 4 with sid 10000 is the base measurement: each reading is stored as an info row for
        // that sid.
        TempteratureActivity a = open(4, 10000, "I3Base");
        a.findViewById(R.id.measureBtn).performClick();
        // A base reading at once starts ReportActivity, passing the shown text as "basedata".
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("36.4°C", report.getStringExtra("basedata"));
        SQLiteDatabase db = new InfoDatabaseHelper(a).getReadableDatabase();
        Cursor c = db.rawQuery("select data from info where sid=?", new String[]{"10000"});
        // moveToLast takes the newest row with this sid.
        assertTrue(c.moveToLast());
        assertEquals(36.4, c.getDouble(0), 0);
        db.close();
        // Base readings go under the op 4 daily path, which @After does not remove.
        CommonUtils.deletePath(CommonUtils.getDailyPath(4, "I3Base"));
    }

    @Test
    public void autoPatternMeasuresEveryIntervalWithoutTaps() throws Exception {
        UsbDriver.attach("35.5,35.9");
        // pattn 2 is the auto pattern, with jg as its interval; the queue holds two readings.
        prefs.edit().putInt("pattn", 2).putInt("jg", 1).putInt("dw", 1).commit();
        TempteratureActivity a = open(1, 0, "I3Meter");
        a.findViewById(R.id.measureBtn).performClick(); // taps do nothing in auto pattern
        // No day folder or file yet, so dayLinesOrEmpty returns an empty list instead of failing.
        assertEquals(0, dayLinesOrEmpty(a).size());
        Thread.sleep(2500);
        // Runs main-looper work posted by the timed measurements so the views show the last
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("35.9°C", text(a, R.id.tempValue));
        assertEquals(2, dayLinesOrEmpty(a).size());
        // The scheduler is static, so it is stopped and the manual pattern restored; otherwise
        // later tests would keep receiving timed measurements.
        CommonUtils.scheduler.shutdownNow();
        prefs.edit().putInt("pattn", 1).commit();
    }

    /**
     * Covers both a missing folder (null) and an empty one.
     */
    static List<String> dayLinesOrEmpty(TempteratureActivity a) throws Exception {
        File dir = new File(CommonUtils.getDailyPath(1, "I3Meter"));
        return dir.listFiles() == null || dir.listFiles().length == 0 ? new ArrayList<String>() : dayLines(dir.getPath());
    }

    @Test
    public void noDeviceAndDetachShowDisconnectedState() throws Exception {
        prefs.edit().putInt("pattn", 1).commit();
        TempteratureActivity a = open(1, 0, "I3Meter");
        // Without a device the state line shows noDeviceTip2, and a tap records nothing.
        assertEquals(a.getString(R.string.noDeviceTip2), text(a, R.id.tempState));
        a.findViewById(R.id.measureBtn).performClick();
        assertEquals(0, dayLinesOrEmpty(a).size());

        UsbDriver.attach("36.0");
        // A new screen opened after attaching shows bodyMode1, since @Before set workMode 0, and
        // sets the static deviceConnected flag.
        a = open(1, 0, "I3Meter");
        assertEquals(a.getString(R.string.bodyMode1), text(a, R.id.tempState));
        assertTrue(CommonUtils.deviceConnected);
        // Detaching alone changes nothing on screen; the ACTION_USB_DEVICE_DETACHED broadcast,
        // delivered when the looper idles, switches it back to the disconnected state.
        UsbDriver.detach();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.noDeviceTip2), text(a, R.id.tempState));
        assertTrue(!CommonUtils.deviceConnected);
    }

    @Test
    public void feverPlaysHighSoundAndSpeaksTheReading() throws Exception {
        // The alarm sound is looked up at this external-storage path. An empty file plus MediaInfo
        // (duration 500 ms, no preparation delay) is enough for ShadowMediaPlayer to play it.
        File sound = new File(Environment.getExternalStorageDirectory(), "PritaVia/IROTG/Sound/hsound.3gp");
        sound.getParentFile().mkdirs();
        sound.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer the screen creates, so the list size counts the sounds
        // started.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // 38.5 is a fever and 36.5 normal; the remaining four readings check how numbers are
        // spoken.
        UsbDriver.attach("38.5,36.5,40.0,30.5,100.4,36.6");
        // isVoice 1 turns on the alarm sound and verb 1 turns on speech.
        prefs.edit().putInt("pattn", 1).putInt("dw", 1).putInt("isVoice", 1).putInt("verb", 1).commit();
        TempteratureActivity a = open(1, 0, "I3Meter");
        a.findViewById(R.id.measureBtn).performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // Speech reads the number as words with "point" before each decimal digit, e.g. 38.5 gives
        // "thirty eight point five" and 100.4 gives "one hundred point four".
        assertEquals("thirty eight point five", shadowOf(Speaker.tts).getLastSpokenText());
        a.findViewById(R.id.measureBtn).performClick(); // 36.5 is inside 35..37.3: no sound
        assertEquals(1, players.size());
        for (String said : new String[]{"forty point zero", "thirty point five", "one hundred point four", "thirty six point six"}) {
            a.findViewById(R.id.measureBtn).performClick();
            assertEquals(said, shadowOf(Speaker.tts).getLastSpokenText());
        }
    }

    @Test
    public void settingsMeasuredObjectChangesWhatTheDeviceReports() throws Exception {
        UsbDriver.attach("30.0,30.0");
        prefs.edit().putInt("pattn", 1).putInt("dw", 1).commit();
        TempteratureActivity a = open(1, 0, "I3Meter");
        a.findViewById(R.id.measureBtn).performClick();
        assertEquals("30.0°C", text(a, R.id.tempValue));
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = (ListView) s.findViewById(R.id.setlist);
        // Item 2 of the settings list opens menuDialog; its objRadbtn switches the measured
        // object.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        s.menuDialog.findViewById(R.id.objRadbtn).performClick();
        // Wait and idle so the switch reaches the open measuring screen before the next tap.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.measureBtn).performClick();
        // object mode: corrected by the emissivity 0.99
        assertEquals("30.8°C", text(a, R.id.tempValue));
        // The state line and the static workMode both show object mode (1); @Before resets it for
        // other tests.
        assertEquals(a.getString(R.string.objMode1), text(a, R.id.tempState));
        assertEquals(1, CommonUtils.workMode);
    }
}
