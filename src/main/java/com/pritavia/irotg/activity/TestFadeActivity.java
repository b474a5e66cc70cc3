/*
 * Lets the user play a set of temperature-label animations and take a photo saved to the public
 * Pictures directory. On Android 6.0 and later, onCreate asks for the camera, storage, location
 * and phone-state permissions if any is missing. The start button runs three translate-and-fade
 * animators, built once by createFadeAnimator, all at the same time. The photo button creates a
 * timestamped file, stores its path in photoPath and starts the camera with request code 110. When
 * the camera returns, onActivityResult decodes that file and writes it back as JPEG. A denied
 * camera permission leads to a dialog that opens the app settings with code 123, and the
 * permission is checked again on return.
 */
package com.pritavia.irotg.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestFadeActivity extends Activity {
    public TextView dataView, hiddenDataView, secondDataView, thirdDataView;


    public Button startButton;

    /**
     * Built once in onCreate and reused on every start-button click, so their argument sets stay
     * fixed for the activity's lifetime.
     */
    public ObjectAnimator firstAnimator, secondAnimator, thirdAnimator;
    /**
     * Replaced with a fresh set on each click.
     */
    public AnimatorSet animatorSet;
    /*拍照*/
    public ImageView photos;
    public Button photoBtn;
    /**
     * Absolute path of the last file created for a capture. It is the only link between the click
     * handler and the code-110 result handler.
     */
    public String photoPath;
    /**
     * Holds the last photo decoded in onActivityResult until the next capture replaces it.
     */
    public Bitmap bitmap;
    /**
     * Absolute path of the shared Pictures directory, resolved once per class load. Every photo
     * file is created directly inside it.
     */
    public static final String sdPath;
    /**
     * Read once in onCreate, so a storage mount or unmount after that is not seen by the photo
     * button.
     */
    public String sdState;

    static {
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IROTG_Pic";
        // Only this path is used for photo files.
        sdPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /*动态获取权限*/
    public String[] permissions = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Links requestPermissions to onRequestPermissionsResult; 123 (settings) and 110 (camera) are
     * the other request codes this activity uses.
     */
    private static final int WRITE_PERMISSION_REQ_CODE = 321;//动态申请权限

    /**
     * Kept as a field so onActivityResult can dismiss the dialog once the permission is granted.
     */
    public Dialog permissionDialog;//(提示是否需要去设置页)弹窗对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fade);
        // Restores the pending capture path so a code-110 result that arrives after recreation
        // still finds the file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        //动态权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {//适配6.0
            // Indices follow the order of the permissions array: 0 camera, 1 write storage, 2
            // coarse location, 3 fine location, 4 read storage, 5 phone state.
            int checkCameraPermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[0]);
            int checkWriteStoragePermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[1]);
            int checkAccessCoarselocationPermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[2]);
            int checkAccessFinelocationPermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[3]);
            int checkReadStoragePermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[4]);
            int checkReadPhoneStatePermission = ContextCompat.checkSelfPermission(this.getApplicationContext(), permissions[5]);
            // A single missing permission is enough to request the whole array again, including
            // the ones already granted.
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED || checkWriteStoragePermission != PackageManager.PERMISSION_GRANTED || checkAccessCoarselocationPermission != PackageManager.PERMISSION_GRANTED || checkAccessFinelocationPermission != PackageManager.PERMISSION_GRANTED || checkReadStoragePermission != PackageManager.PERMISSION_GRANTED || checkReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, WRITE_PERMISSION_REQ_CODE);
            }
        }

        // An exception during view lookup or animator setup is shown as a toast, and onCreate goes
        // on to the photo setup.
        try {
            dataView = findViewById(R.id.DataTV);
            startButton = findViewById(R.id.StartBT);
            photoBtn = findViewById(R.id.take_photo);
            hiddenDataView = findViewById(R.id.DataTV1);
            secondDataView = findViewById(R.id.DataTV2);
            thirdDataView = findViewById(R.id.DataTV3);
            // Worked values: translationY runs from 0 to -200 over 1000 ms. Alpha ends at -200/400
            // + 1 = 0.5 and text size at -200/10 + 60 = 40 dip. The second label ends at alpha 0.2
            // and 30 dip.
            firstAnimator = createFadeAnimator(dataView, -200, 1000, 400, 36.7 + "℃", 36.7 + "℃", TypedValue.COMPLEX_UNIT_DIP, 60, 10, false, 0, 1, 0);
            secondAnimator = createFadeAnimator(secondDataView, -200, 1000, 250, 37.7 + "℃", 37.7 + "℃", TypedValue.COMPLEX_UNIT_DIP, 50, 10, false, 0, 1, 0);
            // With divisor -200 and base alpha 0, alpha rises from 0 to 1. Size grows from 40 to
            // -200/-10 + 40 = 60 dip, so this label fades in and grows while the other two shrink.
            thirdAnimator = createFadeAnimator(thirdDataView, -200, 1000, -200f, 38.6 + "℃", 38.6 + "℃", TypedValue.COMPLEX_UNIT_DIP, 40, -10, false, 0, 0, 0);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hidden label is set fully transparent on every click, before the set
                    // starts.
                    hiddenDataView.setAlpha(0);
                    animatorSet = new AnimatorSet();
                    // Each play call adds an animator with no ordering to the others, so all three
                    // start together.
                    animatorSet.play(firstAnimator);
                    animatorSet.play(secondAnimator);
                    animatorSet.play(thirdAnimator);
                    animatorSet.start();
                }
            });
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        //拍照
        sdState = Environment.getExternalStorageState();
        photos = findViewById(R.id.take_photos_1);
        photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        photoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                        // A millisecond timestamp gives a new name for each click unless two
                        // clicks fall in the same millisecond.
                        String name = System.currentTimeMillis() + ".png";//时间戳命名
                        // photoPath must be set before the camera starts, because the result
                        // handler for code 110 reopens this path (kept across a recreation by
                        // onSaveInstanceState).
                        photoPath = sdPath + "/" + name;
                        File file = new File(photoPath);
                        // If a file with that name already exists, nothing happens: no camera
                        // launch and no message.
                        if (!file.exists()) {
                            // An IOException here, such as a missing directory, skips the camera
                            // launch and is reported by the toast below.
                            file.createNewFile();
                            startCameraCapture(file);
                        }
                    } else {
                        Toast.makeText(TestFadeActivity.this, "SD卡未插入", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toast.makeText(TestFadeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the code-110 result can reopen the capture file after the activity is
        // recreated.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onDestroy() {
        // Removes this activity from the application's shared activities collection before
        // teardown.
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    /**
     * Animates translationY from 0 to end over duration and returns the animator without starting
     * it. Unless visibility is set, each frame sets alpha to value/divisor + visibilityMax and
     * text size to value/min + max in unit, so divisor and min must be nonzero. oldText is shown
     * at start and newText at end. With visibility set, alpha stays 0 during the run, and at the
     * end alpha becomes min1 and size visibilityMin.
     */
    public ObjectAnimator createFadeAnimator(final TextView textView, float end, long duration,
                                             final float divisor, final String oldText, final String newText, final int unit,
                                             final float max, final float min, final boolean visibility,
                                             final float visibilityMin, final float visibilityMax, final float min1) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textView, "translationY", 0, end);
        objectAnimator.setDuration(duration);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // For an ofFloat animator the animated value is a Float, so its string form always
                // parses.
                float mValue = Float.parseFloat(animation.getAnimatedValue().toString());
                if (visibility) {
                    textView.setAlpha(0);
                } else {
                    textView.setAlpha(mValue / divisor + visibilityMax);
                    textView.setTextSize(unit, mValue / min + max);
                }
            }
        });
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                textView.setText(oldText);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setText(newText);
                if (visibility) {
                    textView.setAlpha(min1);
                    // This overload measures in scaled pixels, not in the unit used during the
                    // run.
                    textView.setTextSize(visibilityMin);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return objectAnimator;
    }

    @Override
    public void onBackPressed() {//activity 跳转
        Intent it = new Intent(this, TempteratureActivity.class);
        it.putExtra("op", 1);
        this.startActivity(it);
        // Overrides the transition of the activity just started, so it must come after
        // startActivity.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        this.finish();
    }

    /*动态获取权限*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_PERMISSION_REQ_CODE && grantResults.length > 0 && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Only the first result, for CAMERA, decides between the rationale dialog, finishing
            // the activity, and the success toast; the other requested permissions are not
            // inspected. An interrupted request (empty results) is ignored.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //用户点击了"拒绝"，判断用户是否勾选了"不再询问"
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    showStoragePermissionDialog();
                } else {//如果权限禁用并且勾选了"不再询问"
                    finish();
                }
            } else {
                Toast toast = Toast.makeText(this, "获取权限成功", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }


        }
    }

    public final void showStoragePermissionDialog() {
        // The dialog cannot be dismissed by back or an outside tap, only by its two buttons.
        // Cancel just closes it.
        permissionDialog = new AlertDialog.Builder(TestFadeActivity.this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许应用使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        openAppSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();
    }

    // 跳转到当前应用的设置界面
    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings screen open this app's own details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result code from settings is not checked on return; only the permission state read
        // afterwards matters.
        startActivityForResult(intent, 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从设置界面返回后重新检查权限
        if (requestCode == 123 && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Only CAMERA is rechecked. While it is still denied, the dialog is shown again each
            // time the user comes back from settings.
            int checkCameraPermission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // 权限仍未开启，显示提示
                showStoragePermissionDialog();
            } else {
                // 权限已开启，关闭dialog，可继续操作
                if (permissionDialog != null && permissionDialog.isShowing())
                    permissionDialog.dismiss();
                Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
            }
        }
        //拍照回传数据
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            // Relies on photoPath from the click handler or from the saved-state bundle.
            File file = new File(photoPath);
            String t = "文件已保存";
            if (file.exists()) {
                // If decoding gives null, the compress call throws inside the try below. The catch
                // then shows a toast, and success stays false, so the failure message follows.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                boolean success = false;//保存比特位图
                // Opening the stream empties the file, so the bitmap has to be decoded into memory
                // before this point.
                try (FileOutputStream fos = new FileOutputStream(file);
                     BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                    // Re-encodes the camera image as JPEG at quality 100 over the same file.
                    success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } catch (Exception e) {
                    Toast.makeText(this, "路径错误", Toast.LENGTH_SHORT).show();
                }
                if (!success) {
                    t = "错误，文件保存失败！";
                }
            } else {
                t = "没有图片数据";
            }
            Toast.makeText(this, t, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Before Android 7.0 the camera gets a plain file URI. From 7.0 on, a MediaStore row carrying
     * the file path is inserted and its content URI is passed instead. The camera writes the image
     * there, and the result comes back with code 110.
     */
    public final void startCameraCapture(File file) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (currentapiVersion < android.os.Build.VERSION_CODES.N) {//7.0
            uri = Uri.fromFile(file);
        } else {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(it, 110);
    }
}
