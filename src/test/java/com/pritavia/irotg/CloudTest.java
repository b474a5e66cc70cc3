/*
 * Drives the app's cloud-account screens and its remote view under Robolectric against a local
 * AccountServer, checking toasts, saved preferences, static CommonUtils fields and started
 * intents. setUp starts a server, points CommonUtils.serverHost at its port, clears the static
 * login fields and clears the "set" preferences, so each test starts logged out. tearDown stops
 * the server and restores the host from the irotg.server system property. Network replies arrive
 * off the main thread, so tests poll with await, which sleeps and drains the main looper until a
 * condition holds. The static helpers fill forms and tap buttons by their visible text.
 */
package com.pritavia.irotg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.pritavia.irotg.activity.AddInfoActivity;
import com.pritavia.irotg.activity.LoginActivity;
import com.pritavia.irotg.activity.MainActivity;
import com.pritavia.irotg.activity.RegistActivity;
import com.pritavia.irotg.activity.RemoteShowActivity;
import com.pritavia.irotg.activity.UserActivity;

import app.dialog.CustomDialog;
import app.state.CommonUtils;
import server.AccountServer;
import server.RemoteRelay;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud account (auto-login, sign-in, register, the users screen's cloud login) and remote view against the stand-ins in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Tests read and seed its accounts map directly to set up or check what the server holds.
     */
    AccountServer server;
    /**
     * The same "set" preferences file the activities use for remembered names and passwords.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // the keys the callers pass to CommonUtils.encryptDes
        server = new AccountServer(0, Arrays.asList("YOUR_ENCRYPTION_KEY", "YOUR_KEY", "CHANGEME"));
        // The constructor is given 0 and port() is asked for the port in use, so the host string
        // matches whatever the server bound.
        CommonUtils.serverHost = "127.0.0.1:" + server.port();
        // CommonUtils keeps login state in static fields that outlive a test, so they are reset
        // here or one test's login would leak into the next.
        CommonUtils.isLoggedIn = false;
        CommonUtils.userName = CommonUtils.password = CommonUtils.savedUser = CommonUtils.savedPassword = null;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("set", 0);
        // Clearing removes remembered names, passwords and flags that would otherwise prefill
        // forms or change what the screens show.
        prefs.edit().clear().commit();
    }

    @After
    public void tearDown() {
        // Some tests have already stopped the server to force network errors, so on those runs
        // this is a second stop.
        server.stop();
        // System.getProperty gives null when irotg.server is unset, so later test classes do not
        // point at this closed port.
        CommonUtils.serverHost = System.getProperty("irotg.server");
    }

    @Test
    public void registerThenAddInfoWithHint() {
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        register(reg, "issue4reg", "secret6", "secret6", "13800000000", "my hint");
        // The screen finishes only after the server answers, so waiting on isFinishing waits for
        // that round trip.
        await(() -> reg.isFinishing());
        assertEquals(reg.getString(R.string.registsucc), ShadowToast.getTextOfLatestToast());
        // The server's map holds the password under the user name, so the value here is secret6.
        assertEquals("secret6", server.accounts.get("issue4reg"));
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(AddInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("op", 0));
        assertEquals("my hint", next.getStringExtra("tishi"));
        // Login offers the new account
        LoginActivity login = login();
        // Both fields arrive filled for the account just registered.
        assertEquals("issue4reg", text(login, R.id.userID));
        assertEquals("secret6", text(login, R.id.passID));

        RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
        register(again, "issue4reg", "other66", "other66", "13800000000", "");
        // A taken name is refused by the server, so this waits for the registrept toast instead of
        // reading it at once.
        awaitToast(again.getString(R.string.registrept));
        // form rules: nothing is sent
        register(again, "abc", "secret6", "secret6", "13800000000", "");
        // Form checks answer on the spot, so the toast is read with no await; a three-letter name
        // fails userrule.
        assertEquals(again.getString(R.string.userrule), ShadowToast.getTextOfLatestToast());
        // Five characters trip passlength, while six were accepted above.
        register(again, "issue4two", "12345", "12345", "13800000000", "");
        assertEquals(again.getString(R.string.passlength), ShadowToast.getTextOfLatestToast());
        register(again, "issue4two", "secret6", "secret7", "13800000000", "");
        assertEquals(again.getString(R.string.repass), ShadowToast.getTextOfLatestToast());
        // A seven-digit phone trips errphone, where the eleven-digit one passed.
        register(again, "issue4two", "secret6", "secret6", "1380000", "");
        assertEquals(again.getString(R.string.errphone), ShadowToast.getTextOfLatestToast());
        // Still one account, so none of the later attempts added one.
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void loginShowsNameRemembersAndAutoLogsInAtNextStart() {
        server.accounts.put("issue4log", "pass1234");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // Tapping the logo starts LoginActivity; that intent is reused so the login screen gets
        // the extras the app sends.
        mc.get().findViewById(R.id.logoLogin).performClick();
        Intent toLogin = shadowOf(mc.get()).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        tryLogin(login, "issue4log", "wrong99");
        awaitToast(login.getString(R.string.errpass));
        tryLogin(login, "issue4nobody", "pass1234");
        awaitToast(login.getString(R.string.noexsit));
        ((CheckBox) login.findViewById(R.id.remberID)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.autoID)).setChecked(true);
        tryLogin(login, "issue4log", "pass1234");
        await(() -> login.isFinishing());
        assertTrue(CommonUtils.isLoggedIn);
        // Pausing and resuming lets MainActivity redraw its header from the new static login
        // state.
        mc.pause().resume();
        assertEquals("(issue4log)", text(mc.get(), R.id.logoLogin));
        assertEquals(View.VISIBLE, mc.get().findViewById(R.id.btn_remote).getVisibility());
        // remembered: the next login screen is filled in
        LoginActivity next = login();
        assertEquals("issue4log", text(next, R.id.userID));
        assertEquals("pass1234", text(next, R.id.passID));
        assertTrue(((CheckBox) next.findViewById(R.id.remberID)).isChecked());
        // next start of the app: MainActivity signs in by itself
        CommonUtils.isLoggedIn = false;
        // Only the session fields are cleared while preferences stay, imitating a restart of the
        // app.
        CommonUtils.userName = CommonUtils.password = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The automatic sign-in finishes after setup returns, so the test waits for isLoggedIn.
        await(() -> CommonUtils.isLoggedIn);
        assertEquals("(issue4log)", text(main, R.id.logoLogin));
        // The password is restored into CommonUtils as well as the name.
        assertEquals("pass1234", CommonUtils.password);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_remote).getVisibility());
    }

    @Test
    public void loginWithoutRememberKeepsNoPasswordAndReportsNoAnswer() {
        server.accounts.put("issue16a", "pass1234");
        LoginActivity login = login();
        tryLogin(login, "", "");
        // Empty name and password are refused locally, so the progress dialog never appears.
        assertTrue(!login.progressDialog.isShowing());
        tryLogin(login, "issue16a", "pass1234");
        await(() -> login.isFinishing());
        assertEquals("issue16a", prefs.getString("loginName", ""));
        // The default "" makes this pass whether loginPass is stored empty or not stored at all.
        assertEquals("", prefs.getString("loginPass", ""));
        // Stopping the server makes the next request fail to connect.
        server.stop();
        LoginActivity again = login();
        tryLogin(again, "issue16a", "pass1234");
        awaitToast(again.getString(R.string.netException));
        assertTrue(!again.progressDialog.isShowing());
    }

    @Test
    public void userCloudLoginAddsLocalUserAndShowsHintOnWrongPassword() {
        server.accounts.put("issue4usr", "pw123456");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        userLogin(user, "issue4usr", "pw123456");
        // findByRemoteUser stays null until the login answer has been handled, so its result marks
        // completion.
        await(() -> user.userStore.findByRemoteUser("issue4usr") != null);
        assertTrue(CommonUtils.isLoggedIn);
        assertEquals("issue4usr", text(user, R.id.itemTitle));
        assertEquals("issue4usr", prefs.getString("loginName", ""));
        assertEquals("", prefs.getString("loginPass", ""));
        assertEquals("issue4usr", user.userItems.get(0).get("name"));
        userLogin(user, "issue4usr", "wrong99");
        // A wrong password is reported through a CustomDialog rather than a toast.
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(user.getString(R.string.basepasserror) + "pw123456",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        userLogin(user, "issue4none", "pw123456");
        awaitToast(user.getString(R.string.noexsit));
        // Logout is local: isLoggedIn drops at once with no await.
        tap(user, R.string.la_logout);
        assertTrue(!CommonUtils.isLoggedIn);
        assertEquals(View.GONE, user.findViewById(R.id.userLoggedInLayout).getVisibility());
        assertEquals(View.VISIBLE, user.findViewById(R.id.userLoginLayout).getVisibility());
        server.stop();
        userLogin(user, "issue4usr", "pw123456");
        awaitToast(user.getString(R.string.netException));
        // The progress dialog is dismissed on failure too, so the screen is not left blocked.
        assertTrue(!user.progressDialog.isShowing());
    }

    @Test
    public void remoteViewShowsSamplesAndSendsStopOnLeaving() throws Exception {
        server.accounts.put("issue4rem", "rempass1");
        RemoteRelay relay = new RemoteRelay(server.accounts, "IR-T1", Arrays.asList("36.5g", "38.2r"), 500);
        // The finally closes the relay even when an assertion fails, so it does not outlive the
        // test.
        try {
            // A session is set directly rather than going through the login screen.
            CommonUtils.isLoggedIn = true;
            CommonUtils.userName = "issue4rem";
            CommonUtils.password = "rempass1";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_remote).performClick();
            ActivityController<RemoteShowActivity> rc =
                    Robolectric.buildActivity(RemoteShowActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            RemoteShowActivity remote = rc.get();
            // Two table rows mean both samples have arrived and been handled on the main thread.
            await(() -> remote.dataTable.getChildCount() == 2);
            // The live value is the latest sample, 38.2, and the red colour matches its r suffix.
            assertEquals("38.2", remote.realDataText.getText().toString());
            assertEquals(Color.RED, remote.realDataText.getCurrentTextColor());
            assertEquals("IR-T1", remote.modelText.getText().toString());
            assertEquals("issue4rem", remote.userText.getText().toString());
            // The maximum label puts the value on the first line and the rtmax text below it.
            assertEquals("38.2\n" + remote.getString(R.string.rtmax), remote.maxText.getText().toString());
            int[] colours = {R.drawable.tablebordergreen, R.drawable.tableborderred};
            for (int i = 0; i < 2; i++) {
                TextView temp = ((TableRow) remote.dataTable.getChildAt(i)).findViewById(R.id.ttemp1);
                assertEquals(i == 0 ? "36.5" : "38.2", temp.getText().toString());
                // getCreatedFromResId tells which drawable a background came from: row 0 green for
                // 36.5g, row 1 red for 38.2r.
                assertEquals(colours[i], shadowOf(temp.getBackground()).getCreatedFromResId());
            }
            assertEquals(2, remote.dataSeries.size());
            assertEquals(38.2, remote.dataSeries.getY(1), 0);
            // lastSampleId keeps the id line as received, newline included.
            assertEquals("2\n", remote.lastSampleId);
            // The screen is taken through pause, stop and destroy in order; the relay then records
            // the stop it was sent.
            rc.pause().stop().destroy();
            await(() -> relay.received.contains("stop"));
        } finally {
            relay.close();
        }
    }

    @Test
    public void remoteViewTakesPartialAndUnmarkedLinesAndRemovesItsButtons() {
        ActivityController<RemoteShowActivity> rc = Robolectric.buildActivity(RemoteShowActivity.class).setup();
        RemoteShowActivity remote = rc.get();
        // The curve button starts attached, so the final check shows that destroy removed it.
        assertTrue(remote.curveButton.isAttachedToWindow());
        for (String line : new String[] {"IR-T1,issue16r,36.9", "IR-T1,issue16r,36.9,36.9,36.9,1\n"}) {
            // Each line goes into CommonUtils.lastResponse before message 1 is posted, and the
            // looper is drained so it is handled before the next line.
            CommonUtils.lastResponse = line;
            remote.handler.sendEmptyMessage(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, remote.dataTable.getChildCount());
        assertEquals("36.9", remote.realDataText.getText().toString());
        rc.pause().stop().destroy();
        // Idling after destroy runs whatever teardown posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!remote.curveButton.isAttachedToWindow() && !remote.tableButton.isAttachedToWindow());
    }

    /**
     * Builds a fresh LoginActivity with extra type 2 through setup, so anything it prefills from
     * preferences is already in its fields.
     */
    static LoginActivity login() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", 2);
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    static void register(RegistActivity a, String user, String pass, String repeat, String phone, String hint) {
        // ids and values pair by index; the name and company fields stay fixed so only the fields
        // under test vary.
        int[] ids = {R.id.registUser, R.id.registPass, R.id.registRePass, R.id.registName, R.id.registPhone,
                R.id.registCompany, R.id.registTishi};
        String[] values = {user, pass, repeat, "Ann", phone, "Acme", hint};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        tap(a, R.string.la_register);
    }

    static void tryLogin(LoginActivity a, String user, String pass) {
        ((EditText) a.findViewById(R.id.userID)).setText(user);
        ((EditText) a.findViewById(R.id.passID)).setText(pass);
        // btn_r starts the login request, so callers await its outcome.
        a.findViewById(R.id.btn_r).performClick();
    }

    static void userLogin(UserActivity a, String user, String pass) {
        a.userEdit.setText(user);
        a.passEdit.setText(pass);
        tap(a, R.string.la_cloud_login);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the button that shows this text, as a user does. */
    static void tap(Activity a, int text) {
        find(a.getWindow().getDecorView(), a.getString(text)).performClick();
    }

    /**
     * Depth-first search from v for the first clickable TextView whose text equals text; returns
     * null when none matches, and tap then fails on performClick.
     */
    static View find(View v, String text) {
        // Requiring clickable skips a plain label that shows the same text as the button; buttons
        // match because Button extends TextView.
        if (v instanceof TextView && v.isClickable() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void awaitToast(String text) {
        // Passes as soon as the latest toast has this exact text, including one shown before the
        // call.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets background tasks and sockets work, running what they post to the main thread. */
    static void await(BooleanSupplier done) {
        // At most 200 rounds of 50 ms, about ten seconds; the condition is checked before each
        // sleep, so one already true returns without sleeping.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception so callers need no throws clause.
                throw new RuntimeException(e);
            }
            // Runs the tasks posted to the main looper, where background results reach the
            // activities.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last round, so a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }
}
