/*
 * Launches the app through its launch intent and prints every visible text on the welcome and
 * measuring screens. The measuring screen is built by hand from the intent the welcome screen
 * starts. Then Measure is pressed once per reading, and each result is printed, followed by every
 * stored day file read as GBK.
 */
package com.pritavia.irotg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritavia.irotg.activity.TempteratureActivity;
import com.pritavia.irotg.activity.WelcomeActivity;

import app.state.CommonUtils;
import driver.usb.base.UsbDriver;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the launcher does and prints what the screens show.
 * With -Dreadings=36.6,38.2 the thermometer stand-in is plugged in and measures those values,
 * one tap on Measure each. Not part of the test run (see pom.xml); the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Empty by default, which leaves the driver unplugged and skips both the measure loop and
        // the file dump.
        String readings = System.getProperty("readings", "");
        if (!readings.isEmpty()) {
            UsbDriver.attach(readings);
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        print(welcome);
        // Sleeps 2.1 s before taking the welcome screen's next intent.
        Thread.sleep(2100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        TempteratureActivity screen = Robolectric.buildActivity(TempteratureActivity.class, next).setup().get();
        print(screen);
        String[] values = readings.isEmpty() ? new String[0] : readings.split(",");
        for (int i = 0; i < values.length; i++) {
            // Each click is followed by idling the main looper so the new reading is shown before
            // it is printed.
            screen.findViewById(R.id.measureBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("reading " + (i + 1) + ": "
                    + ((TextView) screen.findViewById(R.id.tempValue)).getText());
        }
        if (values.length > 0) {
            print(screen);
            // Lists the daily folder for this screen's name and prints every file in it line by
            // line.
            File dir = new File(CommonUtils.getDailyPath(1, screen.name));
            for (File day : dir.listFiles()) {
                System.out.println("data file " + day + ":");
                for (String line : Files.readAllLines(day.toPath(), Charset.forName("GBK"))) {
                    System.out.println("  " + line);
                }
            }
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and prints each non-empty text; a view that is not visible
     * is skipped together with all its children.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
