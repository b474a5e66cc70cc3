/*
 * Stand-in for the thermometer's USB-serial driver (driver.usb.base.UsbDriver), which is not
 * served by any registry. It plays the device itself: it answers the commands the app writes
 * (CommonUtils.commands and the Settings commands) with replies the app reads back through read().
 * Readings come only from the list a run gives to attach(); the device is connected only while a
 * run has attached it. Work mode, calibration and emissivity set by the app change what it reports.
 */
package driver.usb.base;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Locale;

public class UsbDriver {
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public UsbEndpoint endpoint;

    // the plugged-in device: shared by every driver object, as the hardware is
    static boolean attached;
    static final ArrayDeque<Double> readings = new ArrayDeque<>();
    static final ArrayDeque<String> replies = new ArrayDeque<>();
    static final double[] calib = new double[6];
    static int workMode;
    static double emissivity = 0.99;
    static String firmware = "V1.0";

    boolean open;

    public UsbDriver(UsbManager manager, Context context, String permission) {
        open = attached;
    }

    /** Plugs a device with factory settings in, with the temperatures (comma separated, °C) it
     * will measure. */
    public static synchronized void attach(String csv) {
        attached = true;
        readings.clear();
        replies.clear();
        java.util.Arrays.fill(calib, 0);
        workMode = 0;
        emissivity = 0.99;
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) {
                readings.add(Double.parseDouble(s.trim()));
            }
        }
    }

    public static synchronized void detach() {
        attached = false;
    }

    public boolean isConnected() {
        return open && attached;
    }

    public void release() {
        open = false;
    }

    /** Takes a command; returns the count written. Throws when nothing is plugged in. */
    public int write(byte[] buffer, int length) throws IOException {
        if (!isConnected()) {
            throw new IOException("no device");
        }
        String cmd = new String(buffer, 0, length, StandardCharsets.ISO_8859_1).trim();
        synchronized (UsbDriver.class) {
            replies.add(answer(cmd));
        }
        return length;
    }

    /** Copies the oldest pending reply into buffer; returns its length, 0 when none. */
    public int read(byte[] buffer) throws IOException {
        if (!isConnected()) {
            throw new IOException("no device");
        }
        String reply;
        synchronized (UsbDriver.class) {
            reply = replies.poll();
        }
        if (reply == null) {
            return 0;
        }
        byte[] b = reply.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, buffer, 0, b.length);
        return b.length;
    }

    static String answer(String cmd) {
        if (cmd.startsWith("Version:")) {
            return "Version:" + firmware;
        }
        if (cmd.startsWith("ReadCalib:")) {
            StringBuilder sb = new StringBuilder("Calib:");
            for (int i = 0; i < calib.length; i++) {
                sb.append(i == 0 ? "" : ",").append(calib[i]);
            }
            return sb.toString();
        }
        if (cmd.startsWith("ReadWorkMode:")) {
            return "WorkMode:" + workMode;
        }
        if (cmd.startsWith("ReadTemp:")) {
            Double raw = readings.poll();
            return raw == null ? "Temp:none" : "Temp:" + String.format(Locale.US, "%.1f", measure(raw));
        }
        if (cmd.startsWith("SetWorkMode:")) {
            workMode = Integer.parseInt(cmd.substring(12).trim());
            return "OK";
        }
        if (cmd.startsWith("SetCalib_S")) {
            // "SetCalib_S<lo>-<hi>:<offset>": bands of 10 °C from 0 to 60
            int lo = Integer.parseInt(cmd.substring(10, cmd.indexOf('-')));
            calib[lo / 10] = Double.parseDouble(cmd.substring(cmd.indexOf(':') + 1));
            return "OK";
        }
        if (cmd.startsWith("Serial_number:") && cmd.contains("Emissivity:")) {
            emissivity = Double.parseDouble(cmd.substring(cmd.indexOf("Emissivity:") + 11));
            return "OK";
        }
        return "ERR";
    }

    /** The raw temperature as the device reports it: calibrated, and corrected by emissivity
     * when measuring objects (work mode 1). */
    static double measure(double raw) {
        int band = (int) Math.floor(raw / 10);
        double t = raw + (band >= 0 && band < calib.length ? calib[band] : 0);
        if (workMode == 1) {
            double k = t + 273.15;
            t = k / Math.pow(emissivity, 0.25) - 273.15;
        }
        return t;
    }
}
