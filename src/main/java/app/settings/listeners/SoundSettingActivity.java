/*
 * Records and plays a high and a low alert sound as 3GP files in a fixed folder on external
 * storage. After a confirmation dialog, it can delete every file in that folder. onCreate must run
 * first, since it sets soundDir, from which every path is built. A recording starts before a popup
 * is shown, and the popup's end button calls stopRecorder. onDestroy releases both recorder and
 * player.
 */
package app.settings.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.WebOperateActivity;
import com.pritavia.irotg.util.MyApplication;

import app.dialog.CustomDialog;

import java.io.File;

public class SoundSettingActivity extends Activity {
    /**
     * Non-null only between startRecording and stopRecorder, which releases it and sets it back to
     * null.
     */
    public MediaRecorder recorder;
    public String soundDir;
    /**
     * At most one live player: playSound releases the previous one before creating the next, and
     * onDestroy releases the last.
     */
    public MediaPlayer player;

    /**
     * Confirming dismisses the dialog first and then calls deleteSoundFiles; cancelling only
     * dismisses it. The View argument is not read.
     */
    public void clearSound(View view) {
        String stringTitle = this.getResources().getString(R.string.clearsound);
        String tipString = this.getResources().getString(R.string.cleartip);
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.cusdialog);
        builder.title = stringTitle;  //设置对话框标题
        builder.message = tipString;
        String confirmLabel = this.getResources().getString(R.string.sure);
        builder.positiveText = confirmLabel;
        builder.positiveListener = new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteSoundFiles();
            }
        };
        String cancelLabel = this.getResources().getString(R.string.cancel);
        builder.negativeText = cancelLabel;
        builder.negativeListener = new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        builder.create().show();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        // Added to the shared MyApplication.activities list here and removed in onDestroy, so
        // these two calls stay paired.
        MyApplication.activities.add(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The trailing slash lets callers append a bare file name, e.g. soundDir + "hsound.3gp".
        soundDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PritaVia/IROTG/Sound/";
        File soundFileDir = new File(soundDir);
        if(!soundFileDir.exists()) {
            soundFileDir.mkdirs();
        }
    }

    public void onDestroy() {
        MyApplication.activities.remove(this);
        // Releases a recording still running when the screen closes, e.g. if the end button was
        // never pressed.
        stopRecorder();
        if(player != null) {
            player.release();
        }
        super.onDestroy();
    }

    public final void deleteSoundFiles() {
        File soundFileDir = new File(soundDir);
        // listFiles returns null when the folder is missing or unreadable; that case shows the
        // nosound toast, like an empty folder.
        File[] soundFiles = soundFileDir.listFiles();
        if(soundFiles != null && soundFiles.length>0) {
            for(int i=0; i<soundFiles.length; i++) {
                soundFiles[i].delete();
            }

            showToast(this.getResources().getString(R.string.clearsuccess));
        }
        else {
            showToast(this.getResources().getString(R.string.nosound));
        }
    }

    public final void showPopup(View parent) {
        final PopupWindow popupWindow;
        LayoutInflater layoutInflater = LayoutInflater.from(SoundSettingActivity.this);
        final View popView = layoutInflater.inflate(R.layout.sound, null);
        // The popup size is fixed in pixels: 600 wide and 700 high.
        popupWindow = new PopupWindow(popView, 600, 700);

        TextView endRecordButton = (TextView) popView.findViewById(R.id.endRun);
        endRecordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopRecorder();
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public final void playSound(String path) {
        File soundFile = new File(path);
        // A missing file, e.g. a high sound never recorded, shows the nosound toast and leaves the
        // current player untouched.
        if(soundFile.exists()) {
            if(player != null) {
                player.release();
            }
            player = new MediaPlayer();
            // prepare blocks until ready. Any failure in setting the source, preparing or starting
            // is dropped, so no sound plays and no message appears.
            try {
                player.setDataSource(path);
                player.prepare();
                player.start();
            }
            catch(Exception ex) {

            }
        }
        else {
            showToast(this.getResources().getString(R.string.nosound));
        }
    }

    /**
     * The catch also covers a recorder that is already null and a stop() that throws because
     * nothing was captured; the recorder is released either way.
     */
    public final void stopRecorder() {
        try {
            recorder.stop();
        }
        catch(Exception ex) {

        }
        finally {
            if(recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    public final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public final void startRecording(String path) {
        recorder = new MediaRecorder();
        // MediaRecorder needs the source set before the output format, and the output file and
        // encoder after the format and before prepare. Reordering these calls throws
        // IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(path);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // A recorder that fails to prepare is not started; the end button releases it.
        try {
            recorder.prepare();
            recorder.start();
        }
        catch(Exception e) {
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sound, menu);
        return true;
    }

    /**
     * Plays the file name that setHighSound records to; playLowSound and setLowSound pair up the
     * same way on lsound.3gp.
     */
    public void playHighSound(View view) {
        playSound(soundDir+"hsound.3gp");
    }

    public void playLowSound(View view) {
        playSound(soundDir+"lsound.3gp");
    }

    public void pressBack(View view) {
        this.onBackPressed();
    }

    /**
     * The recording starts before the popup is shown. It ends through that popup's end button,
     * or when the screen is closed.
     */
    public void setHighSound(View view) {
        startRecording(soundDir+"hsound.3gp");
        showPopup(view);
    }

    /**
     * Same flow as setHighSound, recording to lsound.3gp.
     */
    public void setLowSound(View view) {
        startRecording(soundDir+"lsound.3gp");
        showPopup(view);
    }

    /**
     * Starts WebOperateActivity on top of this screen, which stays in the back stack.
     */
    public void toWebPage(View view) {
        Intent intent = new Intent(this, WebOperateActivity.class);
        startActivity(intent);
    }
}
