/*
 * Checks for and installs app updates. UpdateTask downloads an XML file, parseUpdateXml fills the
 * shared updateInfo, and onPostExecute shows an error toast, an up-to-date toast, or the update
 * dialog. Confirming the dialog runs startUpdate, which downloads the APK on a plain thread
 * through downloadApk and passes it to installApk. Because startUpdate reads updateInfo, the task
 * must finish before it runs. downloadEnabled is the flag the Cancel button clears to stop writing
 * and skip installing.
 */
package app.state;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pritavia.irotg.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.model.UpdateInfo;

public class UpdateChecker {

    public UpdateInfo updateInfo = new UpdateInfo();
    /**
     * Static, so every instance uses the context of the most recently constructed checker.
     * AlertDialog needs one that can show windows, such as an Activity.
     */
    public static Context appContext = null;
    /**
     * Dialog shown during the check and dismissed in onPostExecute. startUpdate builds its own
     * progress dialog instead.
     */
    public ProgressDialog progressDialog;
    /**
     * Cleared by the download Cancel button and never set back to true here, so one cancel stops
     * all later downloads from this instance.
     */
    public boolean downloadEnabled = true;

    public UpdateChecker(Context context, ProgressDialog dialog) {
        appContext = context;
        progressDialog = dialog;
    }

    /**
     * Walks the pull events and copies the text inside versionName, url and description start tags
     * into updateInfo. Other tags are skipped, a repeated tag overwrites the earlier value, and a
     * missing tag leaves that field as it was before the call.
     */
    public UpdateInfo parseUpdateXml(InputStream is) throws IOException,
            XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("versionName".equals(parser.getName())) {
                        updateInfo.versionName = parser.nextText();
                    } else if ("url".equals(parser.getName())) {
                        updateInfo.url = parser.nextText();
                    } else if ("description".equals(parser.getName())) {
                        updateInfo.description = parser.nextText();
                    }
                // With no breaks, every case falls into default; all are empty, so this has no
                // effect.
                case XmlPullParser.END_TAG:
                    //do nothing
                default:
                    //do nothing
            }
            // nextText leaves the parser on the matching END_TAG, so next() moves past it.
            event = parser.next();
        }
        return updateInfo;
    }

    /**
     * Returns the installed versionName, or IROTG when the package lookup fails.
     */
    public static String getAppVersionName(Context appContext) {
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return packageInfo.versionName;
        } else {
            return "IROTG";
        }
    }

    /**
     * Shows the server's description. Confirm starts the download. Cancel starts nothing, and the
     * dialog closes as AlertDialog buttons do by default.
     */
    public void showUpdateDialog(String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setTitle(appContext.getResources().getString(
                R.string.version_update));
        builder.setMessage(description);
        builder.setPositiveButton(
                appContext.getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startUpdate();
                    }
                });
        builder.setNegativeButton(
                appContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                    }
                });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Returns false at once; the download runs on a new thread, so the return value never reflects
     * its outcome.
     */
    public boolean startUpdate() {
        // This local dialog shadows the progressDialog field. Its Cancel button clears
        // downloadEnabled and closes it, and touches outside are ignored.
        final ProgressDialog progressDialog = new ProgressDialog(appContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(appContext.getResources().getString(
                R.string.loading));

        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, appContext
                        .getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadEnabled = false;
                        progressDialog.dismiss();
                    }
                });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                if (downloadEnabled) {

                    try {
                        File file = downloadApk(
                                updateInfo.url, progressDialog);
                        // Pauses 3 seconds between download and install while the dialog stays up.
                        Thread.sleep(3000);
                        // Checked again after the download, so a Cancel pressed during it or
                        // during the pause skips installing.
                        if (downloadEnabled) {
                            installApk(file);
                        }
                        progressDialog.dismiss(); // 结束掉进度条对话框
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }
        }.start();
        return false;
    }

    /**
     * Saves url as IROTG<versionName>.apk and returns the file, or null when external storage is
     * not mounted. On Android 7 and later the folder is the app's internal files dir.
     */
    public File downloadApk(String url, ProgressDialog pd) throws IOException {
        File file = null;
        String sdpath = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // Android 7+ installs through the FileProvider, so the apk stays in the app's own
            // files, where no other app can replace it before the install
            sdpath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? appContext.getFilesDir().getAbsolutePath() + "/App" : "/sdcard/Acme/IROTG/App";
            File sfile = new File(sdpath);
            if (!sfile.exists()) {
                sfile.mkdirs();
            }
            URL temp = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) temp.openConnection();
            // 设置超时间为5秒
            connection.setConnectTimeout(5 * 1000);
            // Asks for an uncompressed body so the Content-Length used as the progress maximum
            // matches the bytes read.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // 获取文件大小
            int length = connection.getContentLength();
            // getContentLength returns -1 when the server doesn't send a length.
            pd.setMax(length);
            InputStream is = connection.getInputStream();
            file = new File(sdpath + "/",
                    "IROTG" + updateInfo.versionName + ".apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Progress is the running byte total, so three full reads set it to 3072. After Cancel
            // the stream is still read to the end, but nothing more is written or counted.
            while ((len = bis.read(buffer)) != -1) {
                if (downloadEnabled) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
            }
            fos.close();
            bis.close();
            is.close();
        }
        return file;
    }

    /**
     * Opens the system installer for the APK. On Android 7 and later it passes a FileProvider
     * content URI (authority: package name + .fileprovider) for the internal App path and file
     * name that downloadApk writes, with read permission. Older versions pass a file URI of the
     * given file.
     */
    public void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String path = appContext.getFilesDir().getAbsolutePath()
                + "/App/IROTG" + updateInfo.versionName + ".apk";
        File file1 = new File(path);
        Log.e("", path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //判断Android版本是否大于7.0
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider
                    .getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file1);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        appContext.startActivity(intent);
    }

    /**
     * Run with the update XML URL as the only parameter. The result string tells onPostExecute the
     * outcome: empty means up to date, "dis" means failure, anything else is the description to
     * show.
     */
    public class UpdateTask extends AsyncTask<String, Integer, String> {
        public InputStream is = null;

        @Override
        @SuppressWarnings("deprecation")
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn;
                conn = (HttpURLConnection) url.openConnection();
                // A non-200 reply skips parsing, so the comparison uses whatever updateInfo
                // already holds. A null versionName then throws and the task returns "dis".
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    updateInfo = parseUpdateXml(is);
                }
                // Exact string match with the installed version, so any difference, older or
                // newer, offers an update. A differing version with no description returns null,
                // which onPostExecute treats like empty.
                if (updateInfo
                        .versionName.equals(getAppVersionName(appContext))) {
                    return "";
                } else {
                    return updateInfo.description;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "dis";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread and closes the check dialog before showing any result.
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                if (!"dis".equals(result)) {
                    showUpdateDialog(result);
                } else {
                    Toast.makeText(appContext,
                            appContext.getResources().getString(R.string.netException),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(appContext,
                        appContext.getResources().getString(R.string.update_tishi),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
