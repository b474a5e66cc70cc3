/*
 * Static helpers plus shared process-wide state. The helpers cover DES encryption to hex,
 * rounding, timestamps, storage folder paths, saving an ImageView as PNG, recursive deletion, line
 * counting, locale and background switching, and a connectivity check. The many public static
 * fields are unsynchronized, and there is one copy per process. Values written here are defaults
 * that hold until something assigns them.
 */
package app.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CommonUtils {
    /**
     * Shared list instances, created once and never replaced here.
     */
    public static ArrayList<String> dataLines = new ArrayList<>();
    public static ArrayList<Float> floatValues = new ArrayList<>();

    /**
     * Encrypts the UTF-8 bytes of data with DES/CBC/PKCS5 and returns lowercase hex, two digits
     * per byte. The first eight bytes of key serve as both the DES key and the IV. Padding always
     * adds at least one byte: 5 data bytes give one 8-byte block (16 hex chars), and 8 bytes give
     * 16 (32 hex chars). Any failure, such as a key shorter than eight bytes, is printed and
     * yields null.
     */
    public static String encryptDes(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));

            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            //使用cbc模式，需要一个向量iv，可增加加密算法的强度
            IvParameterSpec ivParameterSpec = new IvParameterSpec(
                    key.getBytes("UTF-8"), 0, 8);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

            byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns a byte like -1 into 255, giving "ff" instead of a
                // sign-extended string. Values below 16 get a leading zero, so 10 becomes "0a".
                String des = Integer.toHexString(bytes[i] & 0xff);
                if (des.length() < 2) {
                    des =  '0' + des;
                }
                buf.append(des);
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int windowSize = 5;

    /**
     * Rounds to two decimals by formatting and parsing back. Locale.US keeps the separator a '.',
     * which parseDouble needs; a comma-decimal locale would make it throw. DecimalFormat rounds
     * HALF_EVEN by default, so 0.125 becomes 0.12.
     */
    public static double round2(double val) {
        DecimalFormat fnum = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(fnum.format(val));
    }

    // 将控件转换为bitmap
    public static Bitmap getViewBitmap(ImageView img) {

        // Enables the drawing cache only long enough to read it. If the view has no size yet,
        // getDrawingCache can be null and createBitmap then throws.
        img.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(img.getDrawingCache());
        img.setDrawingCacheEnabled(false);
        return bitmap;

    }

    /**
     * Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
     */
    public static String getTimestamp() {
        StringBuffer sb = new StringBuffer();
        Date date = new Date();
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();
        int hour = date.getHours();
        int min = date.getMinutes();
        int sec = date.getSeconds();
        // Parts are not zero-padded and a trailing space is added. For example, 14:05:09 prints as
        // "14:5:9 ".
        sb.append(year).append("-").append(month).append("-").append(day)
                .append(" ").append(hour).append(":").append(min).append(":")
                .append(sec).append(" ");

        return sb.toString();
    }

    public static double lowLimit = -45, highLimit = 125;

    /**
     * Maps index to a folder under the Daily directory. Indexes 0 and 1 give Daily/<user>/, 2
     * gives Enviroment/<user>/, 3 gives Others/<user>/, 4 gives the shared Base folder without the
     * user, and 5 gives the Daily root. Any other index leaves path empty. For example, index 3
     * with a null user gives .../Daily/Others/Guest/.
     */
    public static String getDailyPath(int index, String user) {
        String path = "";
        if (TextUtils.isEmpty(user)) {
            user = "Guest";
        }
        switch (index) {
            case 4:
                path = "/sdcard/Acme/IROTG/Daily/" + "Base" + "/";
                break;
            case 2:
                path = "/sdcard/Acme/IROTG/Daily/"
                        + "Enviroment" + "/" + user + "/";
                break;
            case 0:
            case 1:
                path = "/sdcard/Acme/IROTG/Daily/" + user
                        + "/";
                break;
            case 3:
                path = "/sdcard/Acme/IROTG/Daily/"
                        + "Others" + "/" + user + "/";
                break;
            case 5:
                path = "/sdcard/Acme/IROTG/Daily/";
                break;
        }
        // contains is case-sensitive, and none of the paths built above include otgbase, so each
        // reaches mkdirs. The mkdirs result is not checked.
        if (!path.contains("otgbase")) {
            File filedir = new File(path);
            if (!filedir.exists()) {// 如果目录不中存在，创建这个目录
                filedir.mkdirs();
            }
        }

        return path;
    }

    public static boolean debugMode = false;

    /**
     * Writes the ImageView's current drawing as baseName.png in the Image folder, overwriting any
     * file of that name. Returns the full path, or null when storage is not mounted, the file
     * cannot be opened, or compress fails. PNG is lossless, so the quality value 90 has no effect.
     * Flush and close errors are only printed and don't change the result.
     */
    public static String saveViewAsImage(String baseName, ImageView imageView) {
        String result = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File saveDir = new File("/sdcard/Acme/IROTG/Image/");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            Bitmap bitmap = getViewBitmap(imageView);
            String dir = "/sdcard/Acme/IROTG/Image/";
            String filename = dir + baseName + ".png";

            File myCaptureFile = new File(filename);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(myCaptureFile);
            } catch (Exception e) {
                return result;
            }

            boolean isFinish = bitmap.compress(Bitmap.CompressFormat.PNG, 90,
                    out);

            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isFinish) {
                result = filename;
            }
        }
        return result;
    }

    public static String port;
    public static String ipAddress;

    public static boolean paused = false;

    /**
     * Modifies the Resources configuration in place so later lookups through this context use the
     * new locale. Views already showing text keep it until they reload it.
     */
    public static void setAppLocale(Context context, Locale locale) {
        Log.e("Language", "=======================");
        Configuration config = context.getResources().getConfiguration();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
    }


    /**
     * Chooses one of four background resources by the int stored under "bj": values 1 to 4,
     * default 1 when unset. Any other stored value leaves the background unchanged.
     */
    public static void setBackgroundByPref(View view, SharedPreferences pref, int id1, int id2, int id3, int id4) {

        int bg = pref.getInt("bj", 1);
        switch (bg) {
            case 1:
                view.setBackgroundResource(id1);
                break;
            case 2:
                view.setBackgroundResource(id2);
                break;
            case 3:
                view.setBackgroundResource(id3);
                break;
            case 4:
                view.setBackgroundResource(id4);
                break;
        }
    }

    /**
     * Depth-first: children are removed before their directory. A null from listFiles is treated
     * like an empty directory. Failed deletes are ignored, so a child that can't be removed leaves
     * its parents in place with no signal.
     */
    public static void deleteRecursively(File dir) {
        if (!dir.exists()) {
            return;
        }
        if (dir.isFile()) {
            dir.delete();
            return;
        }
        if (dir.isDirectory()) {
            File[] list = dir.listFiles();
            if (list == null || list.length == 0) {
                dir.delete();
                return;
            }
            for (File c : list) {
                deleteRecursively(c);
            }
            dir.delete();
        }
    }

    /**
     * True as soon as any network from getAllNetworkInfo is in CONNECTED state. False when the
     * manager or the list is missing or nothing is connected. This checks link state only, not
     * whether any server answers.
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager con = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取代表联网状态的NetWorkInfo对象
        if (con != null) {
            // 获取当前所有类型网络的状态信息
            NetworkInfo[] infos = con.getAllNetworkInfo();
            if (infos != null) {
                // 逐一查找状态为已连接的网络
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        // 若找到了则返回
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Returns true when nothing exists at path, and the delete() result for a file. For a
     * non-empty directory it returns the result of the final delete, which fails if any child
     * survived. An empty directory returns true even if its delete fails. Anything that is neither
     * a file nor a directory returns false.
     */
    public static boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        } else {
            if (file.isFile()) {
                return file.delete();
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                    return true;
                } else {
                    for (File f : files) {
                        deleteRecursively(f);
                    }
                    return file.delete();
                }
            }

            return false;

        }
    }

    /**
     * Counts lines by letting LineNumberReader skip the whole file and then reading its counter.
     * The counter counts terminators, so "a\nb" gives 1 and "a\nb\n" gives 2. Any exception, such
     * as a missing file, returns 0.
     */
    public static int countLines(File file) {
        int lines = 0;
        LineNumberReader reader = null;
        try {
            long length = file.length();
            reader = new LineNumberReader(new FileReader(file));
            reader.skip(length);
            int count = reader.getLineNumber();
            reader.close();
            lines = count;
        } catch (Exception e) {
            if (reader != null) {

                try {
                    reader.close();
                } catch (IOException e1) {
                    Log.e("FileSave", e1.toString());
                    e1.printStackTrace();
                }
            }
        }
        return lines;
    }

    public static boolean ready = false;
    public static boolean connecting = false;

    public static String token;
    public static int mode = 1;

    /**
     * Shared maps created once per process; plain HashMaps with no locking.
     */
    public static Map<String, Integer> indexMap = new HashMap<String, Integer>();
    public static Map<String, String> stringCache = new HashMap<String, String>();

    public static String[] commands = {"Version:>", "ReadCalib:>", "ReadWorkMode:>",
            "ReadTemp:>", "SetWorkMode:0", "SetWorkMode:1"};

    public static double
            minTemp = -40,
            maxTemp = 125,
            warnTemp = 60,
            zeroOffset = 0;
    public static double
            feverTemp = 37.3,
            normalTemp = 35;

    /**
     * Single shared socket slot; null until something assigns it.
     */
    public static Socket socket = null;
    public static int sampleIndex = 0;

    public static double peakTemp;
    public static double averageTemp;
    public static boolean keepAlive = true;
    public static String dailyDir;

    public static boolean isRunning;
    public static int state = 0;
    public static int version = 1;
    public static boolean enabled = true;
    public static boolean sending = false;
    public static boolean reading = false;
    public static Map<String, Double> valueMap = new HashMap<>();
    public static boolean showTemp = true;
    public static boolean dirty = false;
    /**
     * Both schedulers are null until assigned; nothing here creates or shuts them down.
     */
    public static ScheduledExecutorService scheduler;
    public static ScheduledExecutorService heartbeatScheduler;
    public static boolean silent = false;
    public static boolean vibrate = true;
    public static boolean calibrated = false;
    public static Runnable updateRunnable;
    public static String pending = "";
    public static int errorCount,flagCount,polledCount;
    public static String tempUnit;
    // cloud account and remote relay host; the system property "irotg.server" points it elsewhere
    // ("host:port" moves the HTTP calls off port 80; the relay takes the host part, port 16000)
    public static String serverHost = System.getProperty("irotg.server", "203.0.113.10");
    public static String region;
    public static String model;
    public static boolean loggingEnabled;
    public static String uuid;
    public static int gainLevel;
    public static boolean autoRefresh;
    public static int emailType;
    public static String lastResponse;
    public static String sessionId;
    public static String userName;
    public static String password;
    public static boolean syncing;
    public static String user;
    public static String currentName;
    public static String savedUser, savedPassword;
    public static boolean isLoggedIn;
    public static boolean broadcastEnabled, volumeUpOn, voiceEnabled;
    public static int systemLanguage;
    public static int pattern = 1;
    public static int workMode;
    // alert limits (prefs "shang"/"xia")
    public static double alertUpper = 60, alertLower = 0;
    // "radio:value" (prefs "essValu")
    public static String emissivityValue = "1:0.99";
    public static boolean deviceConnected, settingsOpen, appStarted;
    public static Map<String, String> dataCache = new HashMap<String, String>();
    public static String currentLine;
    public static String currentDate, currentTime;
    public static boolean emailEnabled;
    public static int emailInterval;
    public static int mtype;
    public static boolean phoneMode;
    public static boolean userChanged, workModeChanged, emissivityChanged, patternChanged;
    public static boolean commandAcked, replyReceived;
}
