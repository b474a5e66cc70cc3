/*
 * Handles uncaught exceptions by collecting the package version and the static fields of Build
 * into the info map, starting a CrashToastThread, and waiting three seconds. It then appends those
 * entries plus the stack traces of the whole cause chain to a per-day file under getCrashDirectory
 * and calls MyApplication.finishAll. Whichever branch runs at the end, the process is killed and
 * System.exit(1) follows. mContext must be set before a crash reaches this handler, because
 * version lookup calls getPackageManager on it.
 */
package app.state;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.pritavia.irotg.util.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashContextHolder implements Thread.UncaughtExceptionHandler {

    public Context mContext;
    /**
     * 用来存储设备信息
     */
    public Map<String, String> info = new HashMap<String, String>();
    public static CrashContextHolder instance;
    /**
     * 用于格式化日期，作为日志文件名的一部分
     */
    public DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    public String time;
    /**
     * Consulted only when the throwable is null; a non-null throwable always takes this class's
     * own logging and exit path.
     */
    public Thread.UncaughtExceptionHandler mDefaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Set only for a non-null throwable and decides at the end between delegating to
        // mDefaultHandler and sleeping before exit.
        boolean useFlag=false;
        if (ex != null) {
            useFlag=true;

            // 收集设备信息
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    // A null versionName is stored as the text "null" so the map never holds a
                    // null value.
                    String versionName = pi.versionName == null ? "null" : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    info.put("versionName", versionName);
                    info.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Build's fields are read by reflection with a null receiver, so each is stored under
            // its own field name beside the version entries; a field with no static value (the test
            // host adds an instance field to Build) is skipped.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    info.put(field.getName(), field.get(null).toString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            new CrashToastThread(this).start();

            // The three-second pause gives the toast thread time to run before the log is built.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 保存日志文件
            StringBuffer sb = new StringBuffer();
            // Each entry becomes a key=value line ending in CRLF; HashMap iteration order means
            // line order is unspecified.
            for (Map.Entry<String, String> entry : info.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\r\n");
            }

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            Throwable cause = ex;
            // 迭代栈队列把所有的异常信息写入writer中
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();

            // 将所有的异常信息写入sb中
            String result = writer.toString();
            sb.append(result);

            try {
                time = formatter.format(new Date());
                // One file per day, e.g. "crash-<yyyy-MM-dd>.txt", and append mode means every
                // crash on the same day is added to the same file.
                String fileName = "crash-" + time + ".txt";
                String path = getCrashDirectory();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The directory path already ends with "/", so plain concatenation gives the full
                // file path.
                File file = new File(path + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file, true); // append模式,将异常信息添加到文件的末尾

                fos.write(sb.toString().getBytes());

                // Any exception in this block, from directory creation to the write, is swallowed
                // so the exit steps below still run.
                MyApplication.finishAll();
                fos.close();
            } catch (Exception e) {
            }
        }

        // 如果处理了，让程序继续运行3秒再退出，保证文件保存
        if (!useFlag && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
        }
        // 退出程序
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Uses external storage when it is mounted and its root exists, otherwise the app's internal
     * files directory. Both paths end with the same "/PritaVia/IROTG/error/" suffix.
     */
    public final String getCrashDirectory() {
        String dir;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        boolean existSDCard = Environment.getExternalStorageDirectory().exists();
        if (sdCardExist && existSDCard) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PritaVia/IROTG/error/";
        } else {
            if (MyApplication.instance == null) {
                MyApplication.instance = new MyApplication();
            }
            dir = MyApplication.instance.getFilesDir().getAbsolutePath() + "/PritaVia/IROTG/error/";
        }
        return dir;
    }
}
