/*
 * Exercises many screens and helpers under Robolectric: email and SMS alert settings, the
 * language-dependent web page, the drawer screen, the fade test screen, fragment navigation, USB
 * device helpers, codecs and DES, file helpers, permission dispatch, a progress view, a pager
 * adapter and a crash report. Most tests open an activity with an op extra through open, act by
 * tapping views found by their text, then check toasts, the shared "set" preferences and static
 * CommonUtils flags. Timed work is advanced with idle, which moves the main looper's clock
 * forward. The crash test starts a second JVM that runs the nested CrashChild test and reads the
 * report that run leaves behind.
 */
package com.pritavia.irotg;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;
import app.adapter.InflatedPagerAdapter;
import app.state.*;
import com.pritavia.irotg.activity.*;
import com.pritavia.irotg.dialog.ProgressLayout;
import com.pritavia.irotg.util.MyApplication;
import driver.usb.base.UsbDriver;
import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.imageio.ImageIO;
import modules.codec.base64.impl.binary.text.Base64Codec;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import support.text.FileNameUtils;

/** Email/SMS alerts, web page, drawer screen, fade test, fragments and the public helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    static Application app() { return RuntimeEnvironment.getApplication(); }
    static SharedPreferences prefs() { return app().getSharedPreferences("set", 0); }
    static String toast() { return ShadowToast.getTextOfLatestToast(); }
    /**
     * idleFor moves the paused main looper's clock forward by ms and runs every task due by then,
     * so delayed posts such as animations fire.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Builds the activity with an intent carrying op and runs it through setup, so it comes back
     * resumed and visible.
     */
    static <T extends Activity> T open(Class<T> c, int op) {
        return Robolectric.buildActivity(c, new Intent(app(), c).putExtra("op", op)).setup().get();
    }

    /** Taps the view showing the string (the android:onClick buttons have no id). */
    static void tap(Activity a, int res) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively on contained text; the first match is
        // tapped, and get(0) throws when nothing matched.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(res), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Reads a tab's solid background colour; a background that is not a ColorDrawable throws
     * ClassCastException.
     */
    static int color(View v) { return ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor(); }

    @Test
    public void emailAlerts() {
        prefs().edit().putBoolean("isOpen", true).putInt("stime", 9).putString("recAdd", "a@x.org,b@x.org,").putInt("etype", 1).commit();
        EmailActivity e = open(EmailActivity.class, 0);
        assertEquals("3 1 9 b@x.org", e.vp.getAdapter().getCount() + " " + e.vp.getCurrentItem() + " " + e.sendTime.getText() + " " + e.receiverTwo.getText());
        // The receive tab is highlighted white, and type 1 selects the lianxu radio button.
        assertTrue(color(e.receiveTab) == Color.WHITE && e.typeGroup.getCheckedRadioButtonId() == R.id.lianxu);
        e.receiverTwo.setText("");
        // Pairs by index with says: an empty receiver, a malformed address, then intervals 0 and
        // 61, both refused while 60 is saved below.
        String[] to = {"", "bad", "a@x.org", "a@x.org"}, every = {"9", "9", "0", "61"};
        int[] says = {R.string.email_reciver_null, R.string.email_reciver_error, R.string.email_time, R.string.email_time};
        for (int i = 0; i < 4; i++) {
            e.receiverOne.setText(to[i]);
            e.sendTime.setText(every[i]);
            tap(e, R.string.la_save);
            assertEquals(e.getString(says[i]), toast());
        }
        e.sendTime.setText("60");
        // Filling the four account fields lets the next save succeed.
        for (EditText t : new EditText[]{e.emailUser, e.emailPassword, e.emailServer, e.emailPort}) t.setText("s7");
        tap(e, R.string.la_save);
        assertEquals(e.getString(R.string.set_success), toast());
        assertTrue(e.isFinishing() && CommonUtils.emailEnabled && prefs().getBoolean("isEmail", false));
        assertEquals("60 a@x.org,,", prefs().getInt("stime", 0) + " " + prefs().getString("recAdd", ""));

        e = open(EmailActivity.class, 0);
        tap(e, R.string.la_turn_off);
        // Turning off asks for confirmation; the positive button confirms and idle(0) runs what
        // the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(e.isFinishing() && !prefs().getBoolean("isOpen", true) && !CommonUtils.emailEnabled);

        // switched off: opens on page 0; a save stores isOpen only
        e = open(EmailActivity.class, 0);
        // With alerts off the screen starts on page 0 with the open tab highlighted.
        assertTrue(e.vp.getCurrentItem() == 0 && color(e.openTab) == Color.WHITE);
        e.receiverOne.setText("z@x.org");
        tap(e, R.string.la_save);
        assertEquals("a@x.org,,", prefs().getString("recAdd", ""));
        assertFalse(CommonUtils.emailEnabled);

        // only the second receiver filled
        prefs().edit().putBoolean("isOpen", true).commit();
        e = open(EmailActivity.class, 0);
        e.receiverOne.setText("");
        e.receiverTwo.setText("b@x.org");
        tap(e, R.string.la_save);
        assertEquals(e.getString(R.string.set_success) + " ,b@x.org,", toast() + " " + prefs().getString("recAdd", ""));
    }

    @Test
    public void smsAlerts() {
        MessageActivity m = open(MessageActivity.class, 0);
        assertFalse(m.receiverPhone1.isEnabled());
        m.findViewById(R.id.msgOpen).performClick();
        assertTrue(m.receiverPhone1.isEnabled());
        tap(m, R.string.la_save);
        assertEquals(m.getString(R.string.phone_null), toast());
        m.receiverPhone1.setText("5550107");
        m.receiverTime.setText("6");
        tap(m, R.string.la_save);
        // An interval of 6 is refused with the same email_time toast as the email screen, while 3
        // is accepted below.
        assertEquals(m.getString(R.string.email_time), toast());
        m.receiverTime.setText("3");
        m.findViewById(R.id.imedialy).performClick();
        tap(m, R.string.la_save);
        // Saving with immediate mode turns CommonUtils.phoneMode on and closes the screen.
        assertTrue(m.isFinishing() && CommonUtils.phoneMode);

        m = open(MessageActivity.class, 0);
        assertEquals("5550107 3", m.receiverPhone1.getText() + " " + m.receiverTime.getText());
        assertEquals(R.id.imedialy, m.msgGroup.getCheckedRadioButtonId());
        m.findViewById(R.id.msgClose).performClick();
        tap(m, R.string.la_save);
        // The read defaults to true, so a missing isPhone key would fail the check.
        assertFalse(prefs().getBoolean("isPhone", true) || CommonUtils.phoneMode);

        // turned off with its confirm while on
        prefs().edit().putBoolean("isPhone", true).commit();
        // The preference and the static flag are both set so the screen opens in its on state.
        CommonUtils.phoneMode = true;
        m = open(MessageActivity.class, 0);
        m.findViewById(R.id.close_msn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(prefs().getBoolean("isPhone", true) || CommonUtils.phoneMode);
    }

    @Test
    public void webPageByLanguage() {
        String[] sites = {"http://www.maker-china.example", "http://www.maker-global.example"};
        for (int lang = 1; lang <= 2; lang++) {
            prefs().edit().putInt("language", lang).commit();
            WebOperateActivity w = open(WebOperateActivity.class, 0);
            assertEquals(sites[lang - 1], shadowOf(w.webView).getLastLoadedUrl());
            // 3 - lang flips 1 and 2, so the stored value changes only if back wrote it.
            CommonUtils.systemLanguage = 3 - lang;
            w.onBackPressed();
            assertEquals(3 - lang, prefs().getInt("language", 0));
            assertTrue(w.isFinishing());
        }
    }

    /** Robolectric does not draw: step the drawer's slide as frames would. */
    static void settle(DrawerLayout d) {
        // Fifty frames of 20 ms, one second of looper time, with computeScroll moving the drawer's
        // slide on as a drawn frame would.
        for (int i = 0; i < 50; i++) {
            idle(20);
            d.computeScroll();
        }
    }

    @Test
    public void drawerScreen() {
        // setlanguage true with language 1 picks the language whose strings are checked below.
        app().getSharedPreferences("set", 0).edit().putBoolean("setlanguage", true).putInt("language", 1).commit();
        NewActivity n = open(NewActivity.class, 1);
        assertEquals("Guest", n.itemTemp.getText().toString());
        assertEquals("菜单", n.drawerButton.getContentDescription().toString());
        n.drawerButton.performClick();
        settle(n.drawerLayout);
        assertTrue(n.drawerLayout.isDrawerOpen(n.navView));
        n.drawerButton.performClick();
        settle(n.drawerLayout);
        assertFalse(n.drawerLayout.isDrawerOpen(n.navView));
        n.viewPager.setCurrentItem(1);
        for (int i = 0; i < 2; i++) {
            // Dot i uses circle_act when i is the current page, otherwise circle_act_no.
            assertEquals(i == 1 ? R.drawable.circle_act : R.drawable.circle_act_no, shadowOf(((ImageView) n.pageIndicator.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        n.onBackPressed();
        Intent next = shadowOf(n).getNextStartedActivity();
        assertEquals(TempteratureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getIntExtra("op", 0) == 1 && n.isFinishing());
    }

    @Test
    public void fadeTest() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestFadeActivity f = open(TestFadeActivity.class, 0);
        // Opening the screen asks for six permissions at once, which is why six denial results are
        // built below.
        assertEquals(6, shadowOf(f).getLastRequestedPermission().requestedPermissions.length);
        f.startButton.performClick();
        // 1200 ms of looper time runs the fade far enough that the first and third views' alpha
        // sums to 1.5.
        idle(1200);
        assertEquals("36.7℃ 37.7℃ 38.6℃", f.dataView.getText() + " " + f.secondDataView.getText() + " " + f.thirdDataView.getText());
        assertEquals(1.5f, f.dataView.getAlpha() + f.thirdDataView.getAlpha(), 0.01f);

        // the camera's result: the picture it wrote at photoPath is saved
        new File(TestFadeActivity.sdPath).mkdirs();
        // photoPath is where the camera's picture is expected; the test writes an 8x8 PNG there
        // itself.
        f.photoPath = TestFadeActivity.sdPath + "/issue7.png";
        try (FileOutputStream out = new FileOutputStream(f.photoPath)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 110 is taken as the camera result; null data is enough because the path is
        // held by the activity.
        f.onActivityResult(110, Activity.RESULT_OK, null);
        assertEquals("文件已保存", toast());
        // the screen recreated (rotation) while the camera runs keeps the path
        org.robolectric.android.controller.ActivityController<TestFadeActivity> turned = Robolectric.buildActivity(TestFadeActivity.class).setup();
        // The path is set before recreate and the result goes to the recreated instance, so the
        // save succeeds only if the path survived recreation.
        turned.get().photoPath = f.photoPath;
        // Resetting toasts stops the earlier saved toast from satisfying the next check.
        ShadowToast.reset();
        turned.recreate().get().onActivityResult(110, Activity.RESULT_OK, null);
        assertEquals("文件已保存", toast());
        new File(f.photoPath).delete();

        // -1 is PERMISSION_DENIED, one result for each of the six permissions.
        int[] denied = new int[6];
        Arrays.fill(denied, -1);
        for (boolean rationale : new boolean[]{true, false}) {
            // With a rationale to show, the dialog stays up and the screen lives; without one, the
            // screen finishes.
            shadowOf(f.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
            f.onRequestPermissionsResult(321, f.permissions, denied);
            assertEquals(rationale, !f.isFinishing() && f.permissionDialog.isShowing());
        }
        assertEquals("存储权限不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void fragmentsNavigate() {
        FragmentHostActivity h = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        NavController nav = ((NavHostFragment) h.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        h.findViewById(R.id.button_first).performClick();
        idle(100);
        assertEquals(R.id.SecondFragment, nav.getCurrentDestination().getId());
        h.findViewById(R.id.button_second).performClick();
        idle(100);
        assertEquals(R.id.FirstFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void deviceLinkHelpers() throws Exception {
        DeviceLink dl = new DeviceLink();
        String[] words = {"42.5", "forty two point five", "15.0", "fifteen point zero", "7.3", "7 point three",
                "105.1", "one hundred and five point one", "07.0", "seven point zero",
                "205.1", "two hundred and five point one", "300.0", "three hundred point zero"};
        // words holds a value then its expected text, so i steps by two; 07.0 drops its leading
        // zero, and 105.1 and 205.1 put "and" after the hundreds.
        for (int i = 0; i < words.length; i += 2) {
            assertEquals(words[i + 1], dl.numberToWords(words[i]));
        }

        File jpg = File.createTempFile("issue7", ".jpg");
        // ImageIO writes a real 4x4 JPEG for ExifInterface to tag; image type 1 is TYPE_INT_RGB.
        ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "jpg", jpg);
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        assertEquals(90, dl.getExifRotation(jpg.getPath()));
        // A missing file gives 0 rather than an exception.
        assertEquals(0, dl.getExifRotation(jpg.getPath() + ".none"));
        jpg.delete();

        // unplugged: each sender shows its toast and posts message 4 (the write failed toast);
        // plugged in: the device answers, no toast
        for (String plug : new String[]{null, "36.5"}) {
            if (plug == null) UsbDriver.detach(); else UsbDriver.attach(plug);
            TempteratureActivity t = open(TempteratureActivity.class, 1);
            int shown = ShadowToast.shownToastCount();
            byte[] reply = new byte[64];
            // Both send paths run, text and raw bytes, with the activity's static handler taking
            // the failure message.
            dl.sendText("Version:>", TempteratureActivity.handler, t);
            dl.sendBytes("ReadWorkMode:>".getBytes(UTF_8), TempteratureActivity.handler, t);
            idle(10);
            if (plug == null) {
                // Unplugged, the two sends give four new toasts, the latest being opfail.
                assertTrue(ShadowToast.shownToastCount() == shown + 4 && ShadowToast.showedToast("错误"));
                assertEquals(t.getString(R.string.opfail), toast());
            } else {
                assertEquals(shown, ShadowToast.shownToastCount());
                // Plugged in, each read returns one reply in send order: the version first, then a
                // WorkMode line.
                assertEquals("Version:V1.0", new String(reply, 0, MyApplication.helper.read(reply), UTF_8));
                assertTrue(new String(reply, 0, MyApplication.helper.read(reply), UTF_8).startsWith("WorkMode:"));
            }
        }
        UsbDriver.detach();
    }

    @Test
    public void codecsNamesAndDes() throws Exception {
        // Lengths 3, 4, 5 and 100 cover no padding, two and one padding characters, and line
        // wrapping.
        for (String s : new String[]{"abc", "abcd", "abcde", "x".repeat(100)}) {
            String enc = Base64Codec.encode(s.getBytes(UTF_8), "UTF-8");
            assertEquals(Base64.getEncoder().encodeToString(s.getBytes(UTF_8)), enc.replace("\n", ""));
            assertEquals(s, new String(Base64Codec.decode(enc.getBytes(UTF_8)), UTF_8));
        }
        // 100 bytes encode to 136 characters, so a first break at index 76 means lines of 76
        // characters.
        assertEquals(76, Base64Codec.encode(new byte[100], "UTF-8").indexOf('\n'));
        // YWJj decodes to abc and ZA== to d; the CRLF and trailing LF are skipped.
        assertEquals("abcd", new String(Base64Codec.decode("YWJj\r\nZA==\n".getBytes(UTF_8)), UTF_8));
        assertNull(Base64Codec.decode("YW$j".getBytes(UTF_8)));

        // The null middle part is written as null between the given < and >, giving bc<null> after
        // a.
        assertEquals("abc<null>", FileNameUtils.newBuilder("a").append(FileNameUtils.concatWithFragment("bc<", null, ">")).toString());

        // an 8-byte key is also the IV; the vector is computed here with javax.crypto
        byte[] key = "k7issue7".getBytes(UTF_8);
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        // HexFormat.of() gives lowercase hex, the form encryptDes is expected to return.
        assertEquals(HexFormat.of().formatHex(des.doFinal("user7@x.org".getBytes(UTF_8))), CommonUtils.encryptDes("k7issue7", "user7@x.org"));
        // DES needs an eight-byte key; a five-character key gives null rather than an exception.
        assertNull(CommonUtils.encryptDes("short", "user7@x.org"));
    }

    @Test
    public void commonUtilsFiles() throws Exception {
        // An empty name maps to the Guest folder for type 1.
        assertEquals("/sdcard/Acme/IROTG/Daily/Guest/", CommonUtils.getDailyPath(1, ""));
        // getDailyPath must create the folder, since Files.write below does not create parent
        // folders.
        String day = CommonUtils.getDailyPath(1, "issue7-dp");
        Files.write(Paths.get(day, "d.txt"), "a\nb\nc\n".getBytes(UTF_8));
        assertEquals(3, CommonUtils.countLines(new File(day, "d.txt")));
        // A missing file counts as 0 lines instead of throwing.
        assertEquals(0, CommonUtils.countLines(new File(day, "none.txt")));
        // deletePath also returns true for a path that is already gone.
        assertTrue(CommonUtils.deletePath(day) && !new File(day).exists() && CommonUtils.deletePath(day));
        new File(day, "sub/deeper").mkdirs();
        Files.write(Paths.get(day, "sub/deeper/x.txt"), "x".getBytes(UTF_8));
        // deleteRecursively removes nested folders and their files.
        CommonUtils.deleteRecursively(new File(day));
        assertFalse(new File(day).exists());

        // 36.7 degrees Celsius is 32 + 66.06 = 98.06 Fahrenheit after rounding to two places.
        assertEquals(98.06, CommonUtils.round2(32 + 36.7 * 1.8), 0);
        assertEquals(1234.57, CommonUtils.round2(1234.567), 0);
        Locale given = Locale.getDefault();
        // The German locale writes decimals with a comma; a result of 36.67 shows round2 is
        // unaffected by locale formatting.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(36.67, CommonUtils.round2(36.666), 0);
        } finally {
            Locale.setDefault(given);
        }

        // first run: the group folder is missing too (the present one is kept aside meanwhile)
        File env = new File("/sdcard/Acme/IROTG/Daily/Enviroment"), aside = new File(env.getPath() + "-issue17");
        // The existing Enviroment folder is moved aside so type 2 starts with no group folder, and
        // it is moved back afterwards.
        env.renameTo(aside);
        // Type 2 uses the Enviroment group folder, and getDailyPath creates it along with the
        // named folder.
        assertTrue(new File(CommonUtils.getDailyPath(2, "issue17")).isDirectory());
        CommonUtils.deleteRecursively(env);
        aside.renameTo(env);

        // the picture file can't be opened (a folder has its name): no picture path
        File taken = new File("/sdcard/Acme/IROTG/Image/issue17.png");
        // mkdirs turns the image path into a folder, so opening it as a file fails.
        taken.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageView iv = new ImageView(app());
        iv.layout(0, 0, 4, 4);
        // A failed save returns null instead of a picture path.
        assertNull(CommonUtils.saveViewAsImage("issue17", iv));
        taken.delete();
        View v = new View(app());
        // bj 3 selects the third of the four drawables passed, celib.
        prefs().edit().putInt("bj", 3).commit();
        CommonUtils.setBackgroundByPref(v, prefs(), R.drawable.about, R.drawable.body1, R.drawable.celib, R.drawable.help1);
        assertEquals(R.drawable.celib, shadowOf(v.getBackground()).getCreatedFromResId());
    }

    /**
     * Two handlers for request code 7, one for a granted result and one for a denied result, each
     * appending a letter to ran so the calls can be read back in order.
     */
    public static class PermActivity extends BaseActivity {
        String ran = "";

        @PermissionRequest(requestCode = 7, permissionResult = true)
        void granted() { ran += "g"; }

        @PermissionRequest(requestCode = 7, permissionResult = false)
        void denied() { ran += "d"; }
    }

    @Test
    public void permissionDispatchSpotsAndPager() {
        PermActivity p = Robolectric.buildActivity(PermActivity.class).setup().get();
        String[] cam = {Manifest.permission.CAMERA};
        // requestCode on the activity is set to match the code passed in each call.
        p.requestCode = 7;
        p.onRequestPermissionsResult(7, cam, new int[]{0});
        p.onRequestPermissionsResult(7, cam, new int[]{-1});
        p.onRequestPermissionsResult(7, cam, new int[0]);
        p.requestCode = 8;
        p.onRequestPermissionsResult(8, cam, new int[]{0});
        assertEquals("gd", p.ran);

        // The DialogSpotCount attribute sets the spot count; without it the count is 5.
        assertEquals(8, new ProgressLayout(app(), Robolectric.buildAttributeSet().addAttribute(R.attr.DialogSpotCount, "8").build()).getSpotsCount());
        assertEquals(5, new ProgressLayout(app()).getSpotsCount());

        // The adapter has five pages whose first child shows a string; pages lists them in the
        // order the adapter places them.
        InflatedPagerAdapter pa = new InflatedPagerAdapter(app());
        ViewPager vp = new ViewPager(app());
        int[] pages = {R.string.ld_page_1, R.string.ld_page_5, R.string.ld_page_3, R.string.ld_page_6, R.string.ld_page_4};
        assertEquals(5, pa.getCount());
        for (int i = 0; i < 5; i++) {
            ViewGroup page = (ViewGroup) pa.instantiateItem(vp, i);
            assertEquals(app().getString(pages[i]), ((TextView) page.getChildAt(0)).getText().toString());
            pa.destroyItem(vp, i, page);
        }
    }

    /** The crash handler ends its process: CrashChild runs in a JVM of its own, storage in our folder, mounted or not. */
    @Test
    public void crashReportInItsOwnProcess() throws Exception {
        // Runs once with storage mounted and once unmounted, each with a fresh temporary folder.
        for (String state : new String[]{Environment.MEDIA_MOUNTED, Environment.MEDIA_UNMOUNTED}) {
            File dir = Files.createTempDirectory("issue7-crash").toFile();
            // the same JVM options (the pom's argLine) and class path as this run
            List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Dissue7.crashdir=" + dir, "-Dissue12.state=" + state));
            // getInputArguments returns this JVM's options, so the child runs with the same flags.
            cmd.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
            // surefire.test.class.path is used when set, otherwise java.class.path.
            cmd.addAll(List.of("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                    "org.junit.runner.JUnitCore", CrashChild.class.getName()));
            // stderr is merged into stdout so the failure message carries the child's whole log.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // Reading all output before waitFor keeps the child from blocking on a full pipe.
            String out = new String(p.getInputStream().readAllBytes(), UTF_8);
            assertTrue(p.waitFor(5, TimeUnit.MINUTES));
            // Exit 0 means the crash handler ended the process; JUnitCore exits non-zero if fail
            // is reached.
            assertEquals(out, 0, p.exitValue());
            // The child prints the latest toast, which must be the crash_exit text.
            assertTrue(out, out.contains("toast:" + app().getString(R.string.crash_exit)));
            // The report file name carries today's date in yyyy-MM-dd.
            String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String report = new String(Files.readAllBytes(Paths.get(dir.getPath(), "PritaVia/IROTG/error/crash-" + day + ".txt")), UTF_8);
            assertTrue(report, report.contains("versionName=1.0") && report.contains("IllegalStateException: issue7 crash"));
            CommonUtils.deleteRecursively(dir);
        }
    }

    /** Runs only in the JVM that crashReportInItsOwnProcess starts: an uncaught exception ends it. */
    @RunWith(RobolectricTestRunner.class)
    public static class CrashChild {
        @Test
        public void crash() throws Exception {
            // Without the property, as in an ordinary test run, assumeNotNull skips this test
            // instead of crashing.
            String dir = System.getProperty("issue7.crashdir");
            Assume.assumeNotNull(dir);
            String state = System.getProperty("issue12.state");
            ShadowEnvironment.setExternalStorageState(state);
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // Mounted: external storage is our folder, so the report lands under it directly.
                ShadowEnvironment.setExternalStorageDirectory(Paths.get(dir));
            } else {
                // unmounted: the report goes under the app's files directory, which Robolectric
                // deletes at exit, so its PritaVia folder is a link to our folder
                File files = app().getFilesDir();
                files.mkdirs();
                // The link is created before its target folder exists; createSymbolicLink accepts
                // a target that is not there yet.
                Files.createSymbolicLink(new File(files, "PritaVia").toPath(), new File(dir, "PritaVia").toPath());
                new File(dir, "PritaVia").mkdirs();
            }
            // Thrown on a new thread, the exception goes to the uncaught exception handler instead
            // of being caught by JUnit on the test thread.
            new Thread(() -> { throw new IllegalStateException("issue7 crash"); }).start();
            // Two seconds give the handler time to show its toast before it is read.
            Thread.sleep(2000);
            System.out.println("toast:" + toast());
            // A working handler ends the process during this wait; otherwise fail reports it.
            Thread.sleep(30000);
            fail("the crash handler did not end the process");
        }
    }
}
