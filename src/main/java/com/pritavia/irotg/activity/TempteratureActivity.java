/*
 * Drives a USB thermometer. onCreate loads prefs and extras into fields and into shared
 * CommonUtils state, builds the main-thread handler and the speech engine, then calls openDevice
 * to connect and query the version, calibration and work mode. Each reading comes from a tap, the
 * volume-up key, handler message 17 or the scheduled task in auto pattern, and goes through
 * readTemperature. readTemperature asks the device, converts the unit, updates max and min,
 * records the reading, alerts and speaks. The static handler and scheduler are shared across
 * instances, and onDestroy stops the scheduler and the speech engine.
 */
package com.pritavia.irotg.activity;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.database.InfoDatabaseHelper;
import app.settings.listeners.TemperatureUpdateTask;
import app.settings.listeners.TempteratureOrientationListener;
import app.settings.listeners.TextAnimationUpdateListener;
import app.settings.listeners.TextFadeAnimatorListener;
import app.state.CommonUtils;
import app.state.DeviceLink;
import app.state.Speaker;
import app.state.TempDisplay;
import app.state.UsbDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 测温界面: opens the thermometer, measures on a tap (manual pattern) or every "jg" seconds
 * (auto pattern), shows and records each reading.
 * Extras: op (1 people, 2 environment, 3 others, 4 base), sid, name.
 */
public class TempteratureActivity extends BaseActivity {
    /** 4: write failed, 5: device detached, 17: read the temperature */
    public static Handler handler;
    /** 0 portrait, 1 reverse portrait (TempteratureOrientationListener) */
    public int orientationMode = 0;
    /**
     * The op extra, 1 when missing. With value 4, each reading also stores an info row and opens
     * ReportActivity.
     */
    public int operation;
    /**
     * The sid extra, 0 when missing. It is used only for op 4, in the info row and the report
     * intent.
     */
    public int sid;
    /**
     * Names the data file that readings go to. It falls back to pref defaultName, then to Guest.
     */
    public String name;
    /**
     * The "set" preferences. They are read again at each reading, so changes to the unit, speech,
     * sound and row count apply to the next reading.
     */
    public SharedPreferences prefs;
    public TextView tempValue, nameView, stateView, maxView, minView;
    /**
     * Enabled in onResume only when the sensor can detect orientation, and disabled in onPause.
     */
    public TempteratureOrientationListener orientationListener;
    /**
     * Used here only for numberToWords. Commands go out through the static DeviceLink.sendOrder.
     */
    public DeviceLink deviceLink = new DeviceLink();
    /**
     * The start values lie beyond real readings, so the first reading sets both. For example, a
     * first reading of 36.5 makes max and min 36.5. Both are kept in the display unit.
     */
    public double maxValue = -2000, minValue = 2000;
    /**
     * Reused by every ask call. One read fills at most 512 bytes.
     */
    public byte[] readBuffer = new byte[512];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempterature);
        MyApplication.activities.add(this);
        prefs = getSharedPreferences("set", MODE_PRIVATE);
        // Missing extras default to op 1 and sid 0.
        operation = getIntent().getIntExtra("op", 1);
        sid = getIntent().getIntExtra("sid", 0);
        name = getIntent().getStringExtra("name");
        if (name == null) {
            name = prefs.getString("defaultName", "Guest");
        }
        CommonUtils.currentName = name;
        // Pattern 1 is manual (tap or volume key) and 2 is auto (scheduled in onResume). A missing
        // pref means manual.
        CommonUtils.pattern = prefs.getInt("pattn", 1);
        // These limits apply to work modes other than 0. Body mode uses normalTemp and feverTemp
        // instead (see alert).
        CommonUtils.alertUpper = Double.parseDouble(prefs.getString("shang", "60"));
        CommonUtils.alertLower = Double.parseDouble(prefs.getString("xia", "0"));
        // Stored as "radio:value", the same form sendCommand writes.
        CommonUtils.emissivityValue = prefs.getString("essValu", "1:0.99");

        tempValue = (TextView) findViewById(R.id.tempValue);
        stateView = (TextView) findViewById(R.id.tempState);
        maxView = (TextView) findViewById(R.id.tempMax);
        minView = (TextView) findViewById(R.id.tempMin);
        nameView = (TextView) findViewById(R.id.tempName);
        nameView.setText(name);
        TempDisplay.getInstance().textView = nameView;
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TempteratureActivity.this, UserActivity.class));
            }
        });

        // Each created screen replaces the static handler. Messages run on the main thread, so the
        // cases may touch views. Any other what is ignored.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4:
                        Toast.makeText(TempteratureActivity.this, R.string.opfail, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        // The helper is released before the state line is redrawn from
                        // isConnected.
                        MyApplication.helper.release();
                        showDeviceState();
                        break;
                    case 17:
                        readTemperature();
                        break;
                }
            }
        };
        // The engine is shared through Speaker.tts. English is set only when initialisation
        // succeeds.
        Speaker.tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Speaker.tts.setLanguage(Locale.ENGLISH);
                }
            }
        });
        orientationListener = new TempteratureOrientationListener(this, this);
        // Runs last, so the views and the handler exist before showDeviceState uses them.
        openDevice();
    }

    /** Opens the thermometer as MyApplication.helper and reads its version, calibration and work mode. */
    public void openDevice() {
        // Replaces any earlier helper. The permission action comes from the package name: package
        // com.pritavia.irotg gives com.pritavia.irotg.USB_PERMISSION.
        MyApplication.helper = new UsbDevice((UsbManager) getSystemService(Context.USB_SERVICE), this,
                getPackageName() + ".USB_PERMISSION");
        if (MyApplication.helper.isConnected()) {
            String version = ask(CommonUtils.commands[0]);
            if (version != null) {
                // Keeps the text after the first colon, so "Ver:1.2" saves "1.2". A reply without
                // a colon gives indexOf -1, so the whole reply is kept.
                prefs.edit().putString("version", version.substring(version.indexOf(':') + 1)).commit();
            }
            String calib = ask(CommonUtils.commands[1]);
            if (calib != null) {
                // Values are stored in order as jz1, jz2 and so on. For example, "Cal:1.0,2.5"
                // gives jz1=1.0 and jz2=2.5.
                String[] values = calib.substring(calib.indexOf(':') + 1).split(",");
                for (int i = 0; i < values.length; i++) {
                    CommonUtils.valueMap.put("jz" + (i + 1), Double.parseDouble(values[i]));
                }
            }
            readWorkMode();
        }
        // Runs whether or not the device connected, so the state line always reflects the outcome.
        showDeviceState();
    }

    public void readWorkMode() {
        String mode = ask(CommonUtils.commands[2]);
        if (mode != null) {
            // trim drops line endings around the number before parsing.
            CommonUtils.workMode = Integer.parseInt(mode.substring(mode.indexOf(':') + 1).trim());
        }
        // The flag is cleared even when no reply came, so readTemperature does not ask again until
        // something sets it.
        CommonUtils.workModeChanged = false;
    }

    public void showDeviceState() {
        CommonUtils.deviceConnected = MyApplication.helper.isConnected();
        if (!CommonUtils.deviceConnected) {
            stateView.setText(R.string.noDeviceTip2);
        } else {
            // Mode 0 is body mode. Any other value shows object mode.
            stateView.setText(CommonUtils.workMode == 0 ? R.string.bodyMode1 : R.string.objMode1);
        }
    }

    /** Writes a command and returns the device's last reply (older ones, such as the answers to
     * Settings' commands, are passed over), or null when there is none. */
    public String ask(String command) {
        DeviceLink.sendOrder(command);
        String reply = null;
        try {
            // Reads until a read returns 0 or less, keeping only the last chunk. ISO-8859-1 maps
            // each byte to one char, so decoding cannot fail.
            for (int n; (n = MyApplication.helper.read(readBuffer)) > 0; ) {
                reply = new String(readBuffer, 0, n, "ISO-8859-1");
            }
        } catch (Exception e) {
            // A failing read returns null even if earlier chunks arrived.
            return null;
        }
        return reply;
    }

    /** Sends a Settings command to the device and keeps what it sets: the work mode, and the
     * emissivity as "radio:value" (CommonUtils.emissivityValue, pref "essValu"). */
    public static void sendCommand(String command) {
        DeviceLink.sendOrder(command);
        // 12, 14 and 11 are the lengths of "SetWorkMode:", "Serial_number:" and "Emissivity:". For
        // example, "Serial_number:1Emissivity:0.95" stores "1:0.95".
        if (command.startsWith("SetWorkMode:")) {
            CommonUtils.workMode = Integer.parseInt(command.substring(12));
        } else if (command.startsWith("Serial_number:")) {
            int at = command.indexOf("Emissivity:");
            CommonUtils.emissivityValue = command.substring(14, at) + ":" + command.substring(at + 11);
            MyApplication.instance.getSharedPreferences("set", MODE_PRIVATE).edit()
                    .putString("essValu", CommonUtils.emissivityValue).commit();
        }
    }

    /** Bound to the measure button: one reading in manual pattern. */
    public void measure(View view) {
        // In auto pattern the button does nothing, because the schedule takes the readings.
        if (CommonUtils.pattern == 1) {
            readTemperature();
        }
    }

    public void openMenu(View view) {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-up measures only in manual pattern with pref isVolumUp on (missing counts as on).
        // Otherwise the key gets its normal handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && CommonUtils.pattern == 1
                && prefs.getInt("isVolumUp", 1) == 1) {
            readTemperature();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void readTemperature() {
        // Without a device, only the state line is refreshed.
        if (!MyApplication.helper.isConnected()) {
            showDeviceState();
            return;
        }
        // Asks for the mode again after it was flagged as changed, so the state line and the alert
        // limits match the device before this reading.
        if (CommonUtils.workModeChanged) {
            readWorkMode();
            showDeviceState();
        }
        String reply = ask(CommonUtils.commands[3]);
        double celsius;
        try {
            // A null reply or a non-numeric payload ends in the catch. It shows readfail, and
            // nothing is recorded or spoken.
            celsius = Double.parseDouble(reply.substring(reply.indexOf(':') + 1));
        } catch (Exception e) {
            stateView.setText(R.string.readfail);
            return;
        }
        // Pref dw set to 1 or missing means Celsius, and any other value Fahrenheit. For example,
        // 37.0 °C gives 32 + 66.6 = 98.6 °F before round2.
        boolean fahrenheit = prefs.getInt("dw", 1) != 1;
        double value = CommonUtils.round2(fahrenheit ? 32 + celsius * 1.8 : celsius);
        String unit = fahrenheit ? "°F" : "°C";
        showReading(value + unit);
        if (value > maxValue) {
            maxValue = value;
        }
        if (value < minValue) {
            minValue = value;
        }
        maxView.setText(getString(R.string.rtmax) + " " + maxValue + unit);
        minView.setText(getString(R.string.rtmin) + " " + minValue + unit);
        // The file gets the display value and the database row gets Celsius.
        record(value, celsius);
        // Alert limits are compared in Celsius, whatever unit is displayed.
        alert(celsius);
        if (prefs.getInt("verb", 1) == 1) {
            // One decimal and Locale.US give a dot as the separator, so 36.57 is passed as "36.6".
            Speaker.speak(deviceLink.numberToWords(String.format(Locale.US, "%.1f", value)), this);
        }
        // For op 4, every reading opens ReportActivity with the display string and sid.
        if (operation == 4) {
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("basedata", value + unit);
            intent.putExtra("sid", sid);
            startActivity(intent);
        }
    }

    /** Fades the new reading in while its size grows from 40 to 64 sp. */
    public void showReading(String text) {
        tempValue.setText(text);
        // Progress runs from 0 to 100 over 300 ms, and a new animator is made for each reading.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setDuration(300);
        animator.addUpdateListener(new TextAnimationUpdateListener(this, false, tempValue, false, 100f,
                true, 0f, 100f, false, TypedValue.COMPLEX_UNIT_SP, 40f, 64f));
        animator.addListener(new TextFadeAnimatorListener(this, true, tempValue));
        animator.start();
    }

    /** Appends the reading to the entry's data file <name>.txt (GBK), the one UserActivity creates, up to
     * pref "rowCount" lines; op 4 also stores an info row. */
    public void record(double value, double celsius) {
        String dir = CommonUtils.getDailyPath(operation, name);
        new File(dir).mkdirs();
        File file = new File(dir, name + ".txt");
        // Appends only while the file has fewer lines than rowCount (default 50000). At the cap,
        // further readings are dropped from the file, but op 4 still writes its database row.
        if (CommonUtils.countLines(file) < prefs.getInt("rowCount", 50000)) {
            try {
                FileOutputStream out = new FileOutputStream(file, true);
                // Each line is the timestamp followed directly by the value, a dash, the device
                // model and a newline, encoded as GBK.
                out.write((CommonUtils.getTimestamp() + value + "-" + Build.MODEL + "\n").getBytes("GBK"));
                out.close();
            } catch (Exception e) {
                Toast.makeText(this, R.string.sdcard_jc, Toast.LENGTH_SHORT).show();
            }
        }
        if (operation == 4) {
            Calendar c = Calendar.getInstance();
            // A new helper and connection are opened for each reading and closed after the insert.
            SQLiteDatabase db = new InfoDatabaseHelper(this).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sid", sid);
            values.put("data", celsius);
            values.put("year", c.get(Calendar.YEAR));
            // Calendar months start at 0, so 1 is added to store 1 to 12.
            values.put("month", c.get(Calendar.MONTH) + 1);
            values.put("day", c.get(Calendar.DAY_OF_MONTH));
            values.put("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(c.getTime()));
            values.put("address", Build.MODEL);
            db.insert("info", null, values);
            db.close();
        }
    }

    /** With pref "isVoice" on, plays the recorded high or low sound outside the alert limits. */
    public void alert(double celsius) {
        // Body mode (0) uses the fixed normalTemp to feverTemp range. Other modes use the limits
        // from prefs.
        double lower = CommonUtils.workMode == 0 ? CommonUtils.normalTemp : CommonUtils.alertLower;
        double upper = CommonUtils.workMode == 0 ? CommonUtils.feverTemp : CommonUtils.alertUpper;
        // The range is inclusive. With limits 0 to 60, 60.0 is silent and 60.1 plays the high
        // sound. Sound off (isVoice not 1) also returns.
        if (prefs.getInt("isVoice", 1) != 1 || (celsius >= lower && celsius <= upper)) {
            return;
        }
        String sound = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PritaVia/IROTG/Sound/"
                + (celsius > upper ? "hsound.3gp" : "lsound.3gp");
        // If the recorded sound file is missing, nothing plays.
        if (new File(sound).exists()) {
            try {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(sound);
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only op 1 follows a user change made on another screen. The flag is cleared so the
        // change applies once.
        if (CommonUtils.userChanged && operation == 1) {
            name = prefs.getString("defaultName", "Guest");
            CommonUtils.currentName = name;
            CommonUtils.userChanged = false;
        }
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        // Starts the schedule only when none is running. Because the scheduler is static, a second
        // instance does not start another. The first read comes after jg seconds (default 5), then
        // every jg seconds.
        if (CommonUtils.pattern == 2 && (CommonUtils.scheduler == null || CommonUtils.scheduler.isShutdown())) {
            int seconds = prefs.getInt("jg", 5);
            CommonUtils.scheduler = Executors.newSingleThreadScheduledExecutor();
            CommonUtils.scheduler.scheduleAtFixedRate(new TemperatureUpdateTask(this), seconds, seconds, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onPause() {
        // Only orientation stops here, and the auto schedule keeps running while the screen is
        // paused.
        orientationListener.disable();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        MyApplication.activities.remove(this);
        if (CommonUtils.scheduler != null) {
            // shutdownNow interrupts a running task. Clearing the field lets a later onResume
            // build a new schedule.
            CommonUtils.scheduler.shutdownNow();
            CommonUtils.scheduler = null;
        }
        // Ends the shared speech engine that onCreate created.
        Speaker.tts.shutdown();
        super.onDestroy();
    }
}
