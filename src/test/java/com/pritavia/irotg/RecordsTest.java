/*
 * Tests the record screens: the entry grid, the add-entry form, the user list, the folder tree,
 * the paged day-file view, the database charts and the report. Entries are inserted through
 * ConfigManager and read back by name. Day files and info rows are written directly in the formats
 * the app reads. Screens are driven through their public fields, clicks found by visible label,
 * and Robolectric shadows of dialogs, toasts and started intents. idle() runs posted main-looper
 * work after each click, and waitFor polls for results that background loading produces later.
 */
package com.pritavia.irotg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.graphics.drawable.*;
import android.hardware.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.pritavia.irotg.activity.*;

import app.database.InfoDatabaseHelper;
import app.model.SensorInfo;
import app.state.*;
import driver.usb.base.UsbDriver;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Entries, users and records; files only under names starting with "I6". */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Daily holds one folder per entry. In these tests cid 1 users sit directly under Daily, cid 2
     * under Enviroment, the op 3 add form under Others, and base readings under Base.
     */
    static final String ROOT = "/sdcard/Acme/IROTG/", DAILY = ROOT + "Daily/";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance per test, so each test gets its own ConfigManager on the
     * application.
     */
    final ConfigManager cm = new ConfigManager(app);

    @Before
    public void mount() { ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); }

    @After
    public void clean() {
        // A missing folder gives null from listFiles and is skipped. Only "I6" names are removed,
        // so other files in these folders remain.
        for (String dir : new String[] {DAILY, DAILY + "Enviroment", DAILY + "Others", ROOT + "Image"}) {
            File[] fs = new File(dir).listFiles();
            for (File f : fs == null ? new File[0] : fs) if (f.getName().startsWith("I6")) CommonUtils.deleteRecursively(f);
        }
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Polls up to 400 times at 25 ms, about 10 s, idling the main looper each round. The final
     * assert fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 400 && !c.getAsBoolean(); i++) { Thread.sleep(25); idle(); }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Depth-first search for the first TextView whose text equals the label; buttons are
     * TextViews, so this finds buttons too. Returns null when nothing matches, so tap then throws.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Looks up the localized label and clicks it, then runs the work the click posted.
     */
    static void tap(Activity a, int text) { find(a.getWindow().getDecorView(), a.getString(text)).performClick(); idle(); }

    /**
     * Confirms the app's own dialog layout through its positiveButton id, not an AlertDialog
     * button.
     */
    static void confirm() { ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); idle(); }

    <T extends Activity> T start(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i.setClass(app, c)).setup().get(); }

    /**
     * Sums up a started intent as "shortClass sid op name", with 0 and "null" for missing extras,
     * e.g. ".activity.AddInfoActivity 0 2 null".
     */
    static String extras(Intent i) {
        return i.getComponent().getShortClassName() + " " + i.getIntExtra("sid", 0) + " " + i.getIntExtra("op", 0) + " " + i.getStringExtra("name");
    }

    /**
     * Returns the id the store assigned, looked up by name, so each name must be unique within a
     * test.
     */
    int entry(int cid, String name, String image) {
        SensorInfo s = new SensorInfo();
        s.cid = cid; s.name = name; s.image = image;
        cm.insert(s);
        return cm.findByName(name).id;
    }

    static File png(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        // A 40×30 picture; its 40-pixel width is what the avatar checks compare against, as 40 or
        // halved to 20.
        try (FileOutputStream o = new FileOutputStream(path)) { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, o); }
        return new File(path);
    }

    /** The entry's data file <name>.txt as the measuring screen writes it: "<timestamp><value>-<address>" in GBK. */
    static File dayFile(String dir, int lines) throws Exception {
        new File(dir).mkdirs();
        // The file is named after its folder, e.g. Daily/I6r1/ gives I6r1/I6r1.txt.
        File f = new File(dir, new File(dir).getName() + ".txt");
        StringBuilder sb = new StringBuilder();
        // Values cycle 36.0 to 36.9 by i % 10, e.g. i = 249 gives 36 + 9 / 10.0 = 36.9; the
        // timestamp is followed directly by the value, then "-robolectric".
        for (int i = 0; i < lines; i++) sb.append(CommonUtils.getTimestamp()).append(36 + i % 10 / 10.0).append("-robolectric\n");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(sb.toString().getBytes("GBK")); }
        return f;
    }

    static void info(int sid, double data, int day) {
        SQLiteDatabase db = new InfoDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues v = new ContentValues();
        // Year and month are fixed, so every row falls in one month and only the day varies.
        v.put("sid", sid); v.put("data", data); v.put("year", 2024); v.put("month", 5); v.put("day", day);
        db.insert("info", null, v);
        db.close();
    }

    static String cell(ViewGroup table, int row, int id) {
        // Reads the trimmed text of one cell, by view id, in the given table row.
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString().trim();
    }

    @Test
    public void categoryGridOpensAddsAndDeletesEntries() throws Exception {
        // Only cid 2 entries appear under op 2: two entries plus the add tile make 3 tiles, and
        // the cid 1 entry is left out.
        int plain = entry(2, "I6e1", "0");
        File pic = png(ROOT + "Image/I6e2.png");
        entry(2, "I6e2", pic.getPath());
        entry(1, "I6p1", "0");
        File day = dayFile(DAILY + "Enviroment/I6e1/", 3);
        Intent op2 = new Intent().putExtra("op", 2);
        CategoryActivity c = start(CategoryActivity.class, op2);
        GridView g = c.gridView;
        assertEquals(3, g.getAdapter().getCount());
        // Tapping an entry tile starts measuring with sid set to the entry id, op 2 and the name,
        // and closes the grid.
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        assertEquals(".activity.TempteratureActivity " + plain + " 2 I6e1", extras(shadowOf(c).getNextStartedActivity()));
        assertTrue(c.isFinishing());

        g = start(CategoryActivity.class, op2).gridView;
        // The last tile, position 2, is the add tile: it opens AddInfoActivity with op 2 and no
        // sid or name.
        g.performItemClick(g.getAdapter().getView(2, null, g), 2, 2);
        assertEquals(".activity.AddInfoActivity 0 2 null", extras(shadowOf((Activity) g.getContext()).getNextStartedActivity()));
        // long press: an entry without a picture, then one with a picture
        for (int left = 2; left > 0; left--) {
            // Each long press plus confirm deletes the first tile's entry: 3 tiles become 2, then
            // 1. Its data folder and picture file go with it.
            g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(0, null, g), 0, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle();
            assertEquals(left, g.getAdapter().getCount());
        }
        assertTrue(cm.findByCid(2).isEmpty());
        assertFalse(day.getParentFile().exists());
        assertFalse(pic.exists());
        // the add tile offers no delete
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // On the add tile the long press is still consumed (true) but no new dialog appears.
        assertTrue(g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(0, null, g), 0, 0));
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addInfoChecksNamesAndSavesPictures() throws Exception {
        entry(3, "I6used", "0");
        Intent op3 = new Intent().putExtra("op", 3);
        AddInfoActivity a = start(AddInfoActivity.class, op3);
        // An empty name, a 49-character name and a name already in use each give their own toast
        // and nothing is saved.
        String[] names = {"", "I6" + "x".repeat(47), "I6used"};
        int[] toasts = {R.string.name_null, R.string.name_formate, R.string.name_ovl};
        for (int k = 0; k < 3; k++) {
            a.nameEdit.setText(names[k]);
            tap(a, R.string.la_save);
            assertEquals(a.getString(toasts[k]), ShadowToast.getTextOfLatestToast());
        }
        a.iconView.performClick(); idle();
        // Picking a built-in icon closes the popup. Saving then writes it to Image/<name>.png and
        // creates an Others/<name> folder, since op is 3.
        a.peopleGrid.performItemClick(a.peopleGrid.getChildAt(2), 2, 2); idle();
        assertFalse(a.popup.isShowing());
        a.nameEdit.setText("I6pic");
        tap(a, R.string.la_save);
        assertTrue(a.isFinishing());
        assertEquals(ROOT + "Image/I6pic.png", cm.findByName("I6pic").image);
        assertTrue(new File(ROOT + "Image/I6pic.png").isFile());
        assertTrue(new File(DAILY + "Others/I6pic").isDirectory());

        a = start(AddInfoActivity.class, op3);
        a.nameEdit.setText("I6nopic");
        tap(a, R.string.la_save);
        // Without a picture the stored image is "0".
        assertEquals("0", cm.findByName("I6nopic").image);

        // gallery (request 1) and camera (request 2) results
        a = start(AddInfoActivity.class, op3);
        a.iconView.performClick();
        // local_pic starts the gallery request; the result's URI is served by the stream
        // registered on the shadow content resolver.
        a.popup.getContentView().findViewById(R.id.local_pic).performClick();
        Intent req = shadowOf(a).getNextStartedActivity();
        Uri uri = Uri.parse("content://I6/pic.png");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(png(ROOT + "Image/I6g.png")));
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(uri));
        assertFalse(a.popup.isShowing());
        a.iconView.performClick();
        // Reopening the popup shows each built-in icon once: 8 people, 6 environment, 3 other.
        assertEquals("8 6 3", icons(a.peopleGrid, a.envirGrid, a.otherGrid));
        a.popup.getContentView().findViewById(R.id.take_pic).performClick();
        req = shadowOf(a).getNextStartedActivity();
        // The camera result carries no data, so the screen reads the photo from
        // /sdcard/Picture/<photoName>; the file must exist before the result arrives.
        File photo = png("/sdcard/Picture/" + a.photoName);
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, null);
        photo.delete();
        assertFalse(a.popup.isShowing());
        assertSame(a.pickedBitmap, ((BitmapDrawable) a.iconView.getDrawable()).getBitmap());
    }

    static String icons(GridView... grids) {
        String counts = "";
        // Joins the adapter counts with spaces, e.g. "8 6 3".
        for (GridView g : grids) counts += (counts.isEmpty() ? "" : " ") + g.getAdapter().getCount();
        return counts;
    }

    @Test
    public void usersChangeRenameIconDeleteAndTabs() throws Exception {
        UsbDriver.attach("36.1,36.2,36.3");
        CommonUtils.pending = null;
        // The controller is kept so the measuring screen can later be paused and resumed.
        org.robolectric.android.controller.ActivityController<TempteratureActivity> tc =
                Robolectric.buildActivity(TempteratureActivity.class, new Intent(app, TempteratureActivity.class).putExtra("op", 1)).setup();
        TempteratureActivity t = tc.get();
        entry(1, "I6u1", "0");
        entry(1, "I6u2", "0");
        SharedPreferences p = app.getSharedPreferences("set", 0);
        UserActivity u = start(UserActivity.class, new Intent());
        assertEquals(2, u.userList.getAdapter().getCount());
        // Switching to I6u1 stores defaultName, creates its day file and renames the already-open
        // measuring screen.
        find(u.userList.getAdapter().getView(0, null, u.userList), u.getString(R.string.ld_switch_user)).performClick();
        confirm();
        assertEquals("I6u1", p.getString("defaultName", null));
        assertTrue(new File(DAILY + "I6u1/I6u1.txt").isFile());
        assertEquals("I6u1", t.nameView.getText().toString());
        // the measuring screen comes back measuring for I6u1; Records -> I6u1 shows the readings
        tc.pause().resume();
        for (int k = 0; k < 3; k++) t.findViewById(R.id.measureBtn).performClick();
        InfoShowActivity records = start(InfoShowActivity.class, new Intent().putExtra("op", 1).putExtra("name", "I6u1"));
        waitFor(() -> "Total 3 records".equals(records.totalView.getText().toString()));
        UsbDriver.detach();

        u = start(UserActivity.class, new Intent());
        // Tapping the title opens the rename dialog; the new name also replaces defaultName.
        u.titleText.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editUser)).setText("I6u1b");
        confirm();
        assertEquals("I6u1b", u.titleText.getText().toString());
        assertEquals("I6u1b", p.getString("defaultName", null));

        u.avatar.performClick(); idle();
        // The chosen built-in icon is saved as Image/<user>.png and stored as defaultIco.
        u.peopleGrid.performItemClick(u.peopleGrid.getChildAt(1), 1, 1);
        String ico = cm.findByName("I6u1b").image;
        assertEquals(ROOT + "Image/I6u1b.png", ico);
        assertTrue(new File(ico).isFile());
        assertEquals(ico, p.getString("defaultIco", null));
        // each open shows the icons once; a gallery (half size) and a camera picture become the icon
        Uri uri = Uri.parse("content://I6/user.png");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(png(ROOT + "Image/I6gallery.png")));
        // Request 1 is the gallery and 2 the camera: the 40-pixel gallery picture shows 20 wide,
        // the camera one 40. The list item keeps the same icon path both times.
        for (int req = 1; req <= 2; req++) {
            u.avatar.performClick(); idle();
            assertEquals("8 6 3", icons(u.peopleGrid, u.envirGrid, u.otherGrid));
            u.iconPopup.getContentView().findViewById(req == 1 ? R.id.local_pic : R.id.take_pic).performClick();
            Intent pick = shadowOf(u).getNextStartedActivity();
            if (req == 2) png("/sdcard/Picture/" + u.photoFileName).deleteOnExit();
            shadowOf(u).receiveResult(pick, Activity.RESULT_OK, req == 1 ? new Intent().setData(uri) : null);
            assertFalse(u.iconPopup.isShowing());
            assertEquals(req == 1 ? 20 : 40, ((BitmapDrawable) u.avatar.getDrawable()).getBitmap().getWidth());
            assertEquals(ico, u.userItems.get(0).get("ico"));
        }

        // delete the current user (with a picture), then one without a picture
        for (int left = 1; left >= 0; left--) {
            find(u.userList.getAdapter().getView(0, null, u.userList), u.getString(R.string.delete)).performClick();
            confirm();
            assertEquals(left, u.userList.getAdapter().getCount());
        }
        assertFalse(new File(ico).exists());
        assertEquals(u.getString(R.string.please), u.titleText.getText().toString());
        assertEquals("0", p.getString("defaultIco", null));
        // no user chosen: renaming is refused, a chosen icon asks for a user
        u.titleText.performClick();
        assertEquals(u.getString(R.string.uforbidden), ShadowToast.getTextOfLatestToast());
        u.avatar.performClick(); idle();
        u.peopleGrid.performItemClick(u.peopleGrid.getChildAt(1), 1, 1);
        assertEquals(u.getString(R.string.please), ShadowToast.getTextOfLatestToast());

        // The tapped tab turns white.
        u.remoteUserTab.performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) u.remoteUserTab.getBackground()).getColor());
        u.localUserTab.performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) u.localUserTab.getBackground()).getColor());
    }

    @Test
    public void recordFoldersAndDayFilePages() throws Exception {
        dayFile(DAILY + "I6r1/", 250);
        dayFile(DAILY + "I6r2/", 2);
        // "0" lists the root Daily folder; each item's "logname" is a folder name.
        FileTreeActivity f = start(FileTreeActivity.class, new Intent().putExtra("path", "0"));
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> item : f.logItems) names.add(item.get("logname"));
        // Opening a folder starts the records screen with op 1, sid 0 and the folder name.
        f.fileList.performItemClick(null, names.indexOf("I6r1"), 0);
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(".activity.InfoShowActivity 0 1 I6r1", extras(next));

        InfoShowActivity s = start(InfoShowActivity.class, next);
        waitFor(() -> "Total 250 records".equals(s.totalView.getText().toString()));
        assertEquals(1, s.gallery.getAdapter().getCount());
        // Pages hold 100 rows: 250 lines show 100 table rows and 100 chart points at first.
        assertEquals(100, s.infoTable.getChildCount());
        assertEquals(100, s.series.size());
        // 36.9 is the value of any line whose index ends in 9, e.g. the last line, 249 % 10 = 9.
        // The tmin cell shows the text after "-".
        assertEquals("36.9 robolectric", cell(s.infoTable, 0, R.id.tmax) + " " + cell(s.infoTable, 0, R.id.tmin));
        // Load more adds 100 rows and reports the 50 left; the next load adds those 50, and a
        // further load toasts total_e.
        tap(s, R.string.la_load_more);
        waitFor(() -> s.infoTable.getChildCount() == 200);
        assertEquals("Total 250 records,50 left.", s.totalView.getText().toString());
        tap(s, R.string.la_load_more);
        waitFor(() -> s.infoTable.getChildCount() == 250);
        assertEquals(s.getString(R.string.total_e), ShadowToast.getTextOfLatestToast());
        // Full screen hides the bottom layout; a second tap shows the top layout again.
        tap(s, R.string.la_full_screen);
        assertEquals(View.GONE, s.bottomLayout.getVisibility());
        tap(s, R.string.la_full_screen);
        assertEquals(View.VISIBLE, s.realTopLayout.getVisibility());

        // Deleting a row removes its folder and drops one item from logItems.
        View row = f.fileList.getAdapter().getView(names.indexOf("I6r2"), null, f.fileList);
        find(row, f.getString(R.string.delete)).performClick();
        confirm();
        assertFalse(new File(DAILY + "I6r2").exists());
        assertEquals(names.size() - 1, f.logItems.size());
    }

    @Test
    public void dayFileOfWholePagesShowsItsLastPage() throws Exception {
        // 200 lines are exactly two pages: after the second page, load more toasts total_e instead
        // of showing an empty third page.
        dayFile(DAILY + "I6r3/", 200);
        InfoShowActivity s = start(InfoShowActivity.class, new Intent().putExtra("op", 1).putExtra("name", "I6r3"));
        waitFor(() -> "Total 200 records".equals(s.totalView.getText().toString()));
        tap(s, R.string.la_load_more);
        waitFor(() -> s.infoTable.getChildCount() == 200);
        assertEquals(s.getString(R.string.total_e), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordScreensStopOrientationSensorAtDestroy() {
        // With an accelerometer present, each of the two screens registers one listener, and
        // destroying them must remove both.
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        org.robolectric.android.controller.ActivityController<?> f = Robolectric.buildActivity(FileTreeActivity.class,
                new Intent(app, FileTreeActivity.class).putExtra("path", "0")).setup();
        org.robolectric.android.controller.ActivityController<?> i = Robolectric.buildActivity(InfoShowActivity.class,
                new Intent(app, InfoShowActivity.class).putExtra("op", 4).putExtra("name", "I6o")).setup();
        assertEquals(2, sensors.getListeners().size());
        f.destroy();
        i.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void riseOfPointThreeIsMarkedAndDatabaseHasNoMore() {
        // 36.2 on day 1 then 36.5 on day 2 is a rise of 0.3, which the base summary marks.
        int sid = entry(4, "I6t", "0");
        info(sid, 36.2, 1);
        info(sid, 36.5, 2);
        assertEquals("本月1号为排卵日", start(BaseDataActivity.class, new Intent()).summaryText.getText().toString());
        CommonUtils.currentName = "I6t";
        InfoShowActivity s = start(InfoShowActivity.class, new Intent().putExtra("op", 4).putExtra("name", "I6t"));
        // In database mode the plr label is at x 10.0 here, and at 20.0 when the marked day is 2.
        assertEquals(app.getString(R.string.plr), s.chartRenderer.xLabels.get(10.0));
        tap(s, R.string.la_load_more);
        // Database mode has no further pages: both rows are shown at once and load more only
        // toasts total_e.
        assertEquals(s.getString(R.string.total_e), ShadowToast.getTextOfLatestToast());
        assertEquals(2, s.infoTable.getChildCount());
    }

    @Test
    public void databaseRecordsBaseChartAndTestTable() throws Exception {
        int sid = entry(4, "I6b", "0");
        double[] data = {36.2, 36.3, 36.7, 36.8};
        for (int k = 0; k < data.length; k++) info(sid, data[k], k + 2);
        // A row for another sid: the records table shows only this entry's 4 rows.
        info(sid + 1, 37.0, 9);
        UsbDriver.detach();
        Intent op4 = new Intent().putExtra("op", 4).putExtra("sid", sid).putExtra("name", "I6b");
        // The measuring screen is opened first with the device detached, then records read the
        // same op 4 entry.
        start(TempteratureActivity.class, op4);
        InfoShowActivity s = start(InfoShowActivity.class, op4);
        assertEquals(4, s.infoTable.getChildCount());
        assertEquals(app.getString(R.string.plr), s.chartRenderer.xLabels.get(20.0));
        assertEquals(38.0, s.chartRenderer.yMax, 0); // the °C band 36-38

        BaseDataActivity b = start(BaseDataActivity.class, new Intent());
        // The series holds one point per info row of any sid: 4 + 1 = 5, and 6 after another row
        // and la_next.
        assertEquals(5, b.series.size());
        assertEquals("本月2号为排卵日", b.summaryText.getText().toString());
        info(sid, 36.9, 20);
        tap(b, R.string.la_next);
        assertEquals(6, b.series.size());

        TestActivity ta = start(TestActivity.class, new Intent());
        ta.yearEdit.setText("2024"); ta.monthEdit.setText("5"); ta.dayEdit.setText("3"); ta.dataEdit.setText("36.6");
        tap(ta, R.string.la_add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        tap(ta, R.string.la_find);
        // The result lists the added row.
        assertTrue(ta.resultView.getText().toString().contains("5-3-9999-36.6\n"));
        ta.dataEdit.setText("");
        // An empty value fails parsing. The NumberFormatException reaches the test wrapped twice
        // inside an IllegalStateException, and no row is added.
        try {
            tap(ta, R.string.la_add);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getCause().getCause() instanceof NumberFormatException);
        }
        // 5 initial rows + the day 20 row + the added row = 7.
        assertEquals(7, new DbHelper(app).getInfoList().size());
    }

    @Test
    public void reportShowsReadingRemindersAndLinks() throws Exception {
        // Main's Quick Measure: a base measurement opens the report
        UsbDriver.attach("36.5,36.8");
        String quick = app.getString(R.string.btn_base);
        // Quick Measure is base measuring with sid 10000 and the btn_base label as its name.
        TempteratureActivity t = start(TempteratureActivity.class, new Intent().putExtra("op", 4).putExtra("sid", 10000).putExtra("name", quick));
        t.findViewById(R.id.measureBtn).performClick();
        Intent base = shadowOf(t).getNextStartedActivity();
        ReportActivity r = start(ReportActivity.class, base);
        assertEquals("36.5°C", r.reportTempView.getText().toString());
        tap(r, R.string.la_friendly_reminder);
        ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The reminder dialog's content starts with a list of 4 items.
        assertEquals(4, ((ListView) content.getChildAt(0)).getAdapter().getCount());
        tap(r, R.string.la_menu_records);
        InfoShowActivity s = start(InfoShowActivity.class, shadowOf(r).getNextStartedActivity());
        // The records link opens the records screen for the same name, with the single 36.5 row.
        assertEquals(quick, s.nameView.getText().toString());
        assertEquals("1 36.5", s.infoTable.getChildCount() + " " + cell(s.infoTable, 0, R.id.tmax));

        // Again: back to the base measuring screen below, which goes on (info row, Base folder)
        r = start(ReportActivity.class, base);
        // Measure again starts nothing and finishes the report, leaving the measuring screen under
        // it to go on. Its next tap reports 36.8 and adds a second info row.
        tap(r, R.string.la_measure_again);
        assertNull(shadowOf(r).getNextStartedActivity());
        assertTrue(r.isFinishing());
        t.findViewById(R.id.measureBtn).performClick();
        assertEquals("36.8°C", shadowOf(t).getNextStartedActivity().getStringExtra("basedata"));
        assertEquals(2, new DbHelper(app).getInfoList().size());
        // Base readings for this name land in Base/<name>.txt, which the "I6" cleanup does not
        // touch, so it is deleted here.
        File data = new File(DAILY + "Base/" + quick + ".txt");
        assertEquals(2, CommonUtils.countLines(data));
        data.delete();
        UsbDriver.detach();
    }
}
