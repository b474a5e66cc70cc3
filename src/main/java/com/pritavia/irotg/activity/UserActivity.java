/*
 * Manages local user profiles and the cloud login from one screen: it lists locally stored user
 * records, lets the user switch, rename or delete them, and sets an avatar from preset icons, the
 * gallery or the camera. State shared between methods lives in the "set" SharedPreferences, in
 * static fields of CommonUtils and in the title TextView, whose text is treated as the current
 * user's name. The camera and gallery calls hand off to onActivityResult through request codes 1
 * and 2, and the result is saved by onIconChosen. Cloud login runs in LoginTask off the UI thread,
 * and a first successful login creates a matching local record.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.settings.listeners.UserPeopleItemClickListener;
import app.settings.listeners.UserOtherItemClickListener;
import app.settings.listeners.UserPickImageClickListener;
import app.settings.listeners.UserTakePhotoClickListener;
import app.settings.listeners.UserEnvirItemClickListener;
import app.adapter.ViewPagerListAdapter;
import app.adapter.UserListAdapter;
import app.adapter.GridIconAdapter;
import app.dialog.CustomDialog;
import app.model.SensorInfo;
import app.state.CommonUtils;
import app.state.TempDisplay;
import app.state.ConfigManager;
import d.b.c.m.t;
import support.text.FileNameUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 用户管理
 */
public class UserActivity extends Activity {
    /**
     * Store of SensorInfo records used as user profiles; local users are the records with cid 1,
     * and lookups go by display name or by remote account name.
     */
    public ConfigManager userStore = null;
    /**
     * Preferences file "set", shared with other screens. Keys written here include defaultName,
     * defaultIco (where "0" means the built-in zwtp drawable rather than a file path), isPass,
     * loginName and loginPass.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ListView userList;
    public ImageView avatar;
    public TextView localUserTab;
    public TextView remoteUserTab;
    public EditText userEdit;
    public EditText passEdit;
    public ViewPager viewPager;
    public LinearLayout loginLayout;
    public LinearLayout loggedInLayout;
    /**
     * Backing list of userAdapter. It is cleared and refilled in place by initUserList, so it must
     * stay the same instance the adapter was built with.
     */
    public List<Map<String, Object>> userItems = new ArrayList<>();
    public UserListAdapter userAdapter;
    public ProgressDialog progressDialog;
    /**
     * Credentials read from the edit fields by loginOp and then used by LoginTask on both the
     * background and the UI thread.
     */
    public String username;
    public String password;
    public PopupWindow iconPopup;
    public GridView peopleGrid;
    public GridView envirGrid;
    public GridView otherGrid;
    public List<Integer> peopleIcons = new ArrayList<>();
    public List<Integer> envirIcons = new ArrayList<>();
    public List<Integer> otherIcons = new ArrayList<>();
    /**
     * Name of the last camera file, set by takePhoto and read back by onActivityResult to find the
     * picture.
     */
    public String photoFileName = "";
    /**
     * Its text doubles as the current user's key: updateName, onIconChosen and deleteUser look up
     * or compare the record by this text.
     */
    public TextView titleText;

    /**
     * Shows a dialog whose message is the basepasserror string followed by pwd, the stored
     * password hint, or nothing when no local record exists. Both buttons only dismiss it.
     */
    public final void prompt_alterPass(String pwd) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this,R.layout.basedialog);
        builder.message = getResources().getString(R.string.basepasserror)+pwd;
        builder.title = getResources().getString(R.string.tishi);
        builder.positiveText = getResources().getString(R.string.sure);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.negativeText = getResources().getString(R.string.cancel);
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.create().show();
    }

    /**
     * Opens a focusable full-screen popup with three icon grids plus gallery and camera buttons.
     * Every listener gets this activity, so a choice ends in onIconChosen, openGallery or
     * takePhoto.
     */
    public void addImageIcon(View view) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.activity_image, null);
        iconPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        peopleGrid = (GridView) popupView.findViewById(R.id.people_grid);
        envirGrid = (GridView) popupView.findViewById(R.id.envir_grid);
        otherGrid = (GridView) popupView.findViewById(R.id.other_grid);

        // The icon lists are fields, so clearing them first keeps repeated opens from appending
        // duplicates. Each open yields 8 people, 6 environment and 3 other icons.
        peopleIcons.clear();
        envirIcons.clear();
        otherIcons.clear();
        //人物头像
        peopleIcons.add(R.drawable.image_people_1);
        peopleIcons.add(R.drawable.image_people_2);
        peopleIcons.add(R.drawable.image_people_3);
        peopleIcons.add(R.drawable.image_people_4);
        peopleIcons.add(R.drawable.image_people_5);
        peopleIcons.add(R.drawable.image_people_6);
        peopleIcons.add(R.drawable.image_people_7);
        peopleIcons.add(R.drawable.image_people_8);

        //环境头像
        envirIcons.add(R.drawable.image_envir_1);
        envirIcons.add(R.drawable.image_envir_2);
        envirIcons.add(R.drawable.image_envir_3);
        envirIcons.add(R.drawable.image_envir_4);
        envirIcons.add(R.drawable.image_envir_5);
        envirIcons.add(R.drawable.image_envir_6);

        //其他头像
        otherIcons.add(R.drawable.image_other_1);
        otherIcons.add(R.drawable.image_other_2);
        otherIcons.add(R.drawable.image_other_3);

        GridIconAdapter peopleAdapter = new GridIconAdapter(this, peopleIcons);
        GridIconAdapter envirAdapter = new GridIconAdapter(this, envirIcons);
        GridIconAdapter otherAdapter = new GridIconAdapter(this, otherIcons);

        peopleGrid.setAdapter(peopleAdapter);
        envirGrid.setAdapter(envirAdapter);
        otherGrid.setAdapter(otherAdapter);

        Button galleryBtn = (Button) popupView.findViewById(R.id.local_pic);
        Button cameraBtn = (Button) popupView.findViewById(R.id.take_pic);
        galleryBtn.setOnClickListener(new UserPickImageClickListener(this));
        cameraBtn.setOnClickListener(new UserTakePhotoClickListener(this));
        envirGrid.setOnItemClickListener(new UserEnvirItemClickListener(this));
        peopleGrid.setOnItemClickListener(new UserPeopleItemClickListener(this));
        otherGrid.setOnItemClickListener(new UserOtherItemClickListener(this));

        // A non-null background lets the popup be dismissed by the back key or an outside touch on
        // older platform versions.
        iconPopup.setBackgroundDrawable(new BitmapDrawable());

        iconPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Rebuilds the visible list from records with cid 1. Each row is a map with "ico" holding the
     * image value and "name" holding the display name, and the adapter is told the data changed.
     */
    public final void initUserList() {
        userItems.clear();
        //根据类型查询有哪些本地用户
        List<SensorInfo> userList = userStore.findByCid(1);
        for (SensorInfo user : userList) {
            Map<String, Object> items = new HashMap<>();
            items.put("ico", user.image);
            items.put("name", user.name);
            userItems.add(items);
        }
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the camera with request code 2 and asks it to write the picture to a file named from
     * the current time, such as the quoted IROTG prefix, an underscore, eight date digits, an
     * underscore and six time digits, followed by .png.
     */
    public final void takePhoto() {
        //执行照相动作
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IROTG'_yyyyMMdd_HHmmss");
        photoFileName = simpleDateFormat.format(date) + ".png";
        //照相返回路径/sdcard/Picture/
        String DCIMPath = "sdcard/Picture/";
        Uri uri = Uri.fromFile(new File(DCIMPath, photoFileName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 2);
    }

    //切换主界面显示用户
    public void changeUser(View view) {
        // The button's parent is the list row, so the name is read from that row's itemName text,
        // not from the title.
        final View mainView = (View) view.getParent();
        final String name = ((TextView) mainView.findViewById(R.id.itemName)).getText().toString().trim();
        CustomDialog.Builder builder = new CustomDialog.Builder(this,R.layout.cusdialog);
        builder.message = getResources().getString(R.string.ok1) + name + getResources().getString(R.string.ok2);
        builder.title = getResources().getString(R.string.tishi);
        builder.positiveText = getResources().getString(R.string.sure);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no record matches the name, nothing happens and the dialog stays open.
                SensorInfo sensor = userStore.findByName(name);
                if (sensor != null) {
                    if ("0".equals(sensor.image)) {
                        avatar.setImageResource(R.drawable.zwtp);
                        prefsEditor.putString("defaultIco", "0");
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(sensor.image);
                        avatar.setImageBitmap(bitmap);
                        prefsEditor.putString("defaultIco", sensor.image);
                    }
                    titleText.setText(name);
                    //用户名称相应修改
                    CommonUtils.currentName = name;
                    prefsEditor.putString("defaultName", name);
                    CommonUtils.userChanged = true;
                    // Switching user clears the isPass flag. All edits are then committed together
                    // with a single commit.
                    if(prefs.getBoolean("isPass",false))
                        prefsEditor.putBoolean("isPass",false);
                    prefsEditor.commit();
                    //设置当前用户名
                    CommonUtils.currentName = name;
                    //如果不存在，则新建一个本地文件夹
                    File pathFile = new File(FileNameUtils.appendTwo(new StringBuilder()
                            .append("/sdcard/Acme/IROTG/Daily/"), name, "/"));
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    //如果不存在用户名.txt，则新建一个本地文档来存数据
                    File saveFile = new File(FileNameUtils.appendTwo(new StringBuilder()
                            .append("/sdcard/Acme/IROTG/Daily/").append(name).append("/"), name, ".txt"));
                    if (!saveFile.exists()) {
                        try {
                            saveFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The selected profile's stored remote account and password become the global
                    // credentials used elsewhere.
                    CommonUtils.userName =sensor.remoteUser;
                    CommonUtils.password=sensor.remotePass;
                    TempDisplay.getInstance().textView.setText(name);
                    dialog.dismiss();
                    // Closes this screen after the switch. The shared TempDisplay label has
                    // already been updated above.
                    finish();
                }
            }
        };
        builder.negativeText = getResources().getString(R.string.cancel);
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.create().show();
    }

    //删除用户
    public void deleteUser(View view) {
        // Deletion is confirmed by dialog. On confirm, the record, any custom avatar file and the
        // user's daily data folder are removed, and the screen is refreshed only if all three
        // steps report success.
        final View mainView = (View) view.getParent();
        final String name = ((TextView) mainView.findViewById(R.id.itemName)).getText().toString().trim();
        CustomDialog.Builder builder = new CustomDialog.Builder(this,R.layout.cusdialog);
        builder.message = getResources().getString(R.string.ok3) + name + getResources().getString(R.string.ok2);
        builder.title = getResources().getString(R.string.tishi);
        builder.positiveText = getResources().getString(R.string.sure);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorInfo sensor = userStore.findByName(name);
                boolean result1 = userStore.deleteById(sensor.id);
                boolean result = false;
                boolean result_file = false;
                //判断头像是否只是一个选择的头像，如果不是，则删除
                //没有扩展名的头像（如默认值"0"）没有文件可删
                int dot = sensor.image.lastIndexOf(".");
                // Gets the avatar's base file name. For example, "/x/y/zwtp.png" gives "zwtp", and
                // "0" has no dot, so it is also treated as "zwtp"; in both cases no file is
                // deleted and that step counts as success.
                String iconA = dot < 0 ? "zwtp" : sensor.image.substring(sensor.image.lastIndexOf("/") + 1, dot);
                if (!"zwtp".equals(iconA)) {
                    File avatarPath = new File(sensor.image);
                    if (avatarPath.exists() && avatarPath.isFile()) {
                        result = avatarPath.delete();
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
                // Removes the per-user daily data path that CommonUtils derives from the type 1
                // and the name.
                result_file = CommonUtils.deletePath(CommonUtils.getDailyPath(1, name));
                // If any step fails, the dialog stays open and the list is not refreshed.
                if (result1 && result && result_file) {
                    //判断如果删除的是当前用户名，则恢复成初始状态
                    if (sensor.name.equals(titleText.getText().toString())) {
                        titleText.setText(getResources().getString(R.string.please));
                        avatar.setImageResource(R.drawable.zwtp);
                        prefsEditor.putString("defaultName", getResources().getString(R.string.please));
                        prefsEditor.putString("defaultIco", "0");
                        prefsEditor.commit();
                    }
                    initUserList();
                    dialog.dismiss();
                }
            }
        };
        builder.negativeText = getResources().getString(R.string.cancel);
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Registers this activity in the application's shared activity list.
        MyApplication.activities.add(this);
        prefs = getSharedPreferences("set", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        userStore = new ConfigManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        titleText = findViewById(R.id.itemTitle);
        userAdapter = new UserListAdapter(this, userItems);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        avatar = findViewById(R.id.tou);
        localUserTab = findViewById(R.id.localUser);
        remoteUserTab = findViewById(R.id.remoteUser);
        userEdit = findViewById(R.id.userEdit);
        passEdit = findViewById(R.id.passEdit);
        loginLayout = findViewById(R.id.userLoginLayout);
        loggedInLayout = findViewById(R.id.userLoggedInLayout);

        viewPager = findViewById(R.id.userVp);

        List<View> views = new ArrayList<>();
        LayoutInflater flater = getLayoutInflater();
        // The local user list lives inside a page inflated for the ViewPager, so it is found in
        // that page's view, not in the activity layout.
        View localUserPage = flater.inflate(R.layout.localuser, null);
        userList = localUserPage.findViewById(R.id.userList);
        userList.setAdapter(userAdapter);
        views.add(localUserPage);

        ViewPagerListAdapter adapter = new ViewPagerListAdapter(views);
        viewPager.setAdapter(adapter);

        // The stored name is shown as is, except that the special value "otgbase" is shown as the
        // bd string resource. An absent key shows "Guest".
        String name = prefs.getString("defaultName", "Guest");
        if("otgbase".equals(name))
            titleText.setText(getResources().getString(R.string.bd));
        else
            titleText.setText(name);
        // "0", which is also the default when the key is missing, selects the built-in drawable.
        // Any other value is decoded as a file path.
        String iconPath = prefs.getString("defaultIco", "0");
        if ("0".equals(iconPath))
            avatar.setImageResource(R.drawable.zwtp);
        else {
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            avatar.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onResume() {
        //云头像自动配对
        if (!TextUtils.isEmpty(CommonUtils.pending)) {
            // CommonUtils.pending holds a remote account name set elsewhere. If a local record has
            // that remote user, it becomes the current profile just as in changeUser, but without
            // finishing the screen.
            SensorInfo sensor = userStore.findByRemoteUser(CommonUtils.pending);
            if (sensor != null) {
                if ("0".equals(sensor.image)) {
                    avatar.setImageResource(R.drawable.zwtp);
                    prefsEditor.putString("defaultIco", "0");
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(sensor.image);
                    avatar.setImageBitmap(bitmap);
                    prefsEditor.putString("defaultIco", sensor.image);
                }
                titleText.setText(sensor.name);
                prefsEditor.putString("defaultName", sensor.name);
                prefsEditor.commit();
                TempDisplay.getInstance().textView.setText(sensor.name);
                CommonUtils.userChanged = true;
                // Pending is cleared only when a match was found, so an unmatched name is retried
                // on the next resume.
                CommonUtils.pending = "";
            }
        }
        // Refreshing on every resume picks up users added by RegistActivity.
        initUserList();
        super.onResume();
    }

    //修改名称
    public void updateName(View view) {
        // Renaming is refused with a toast when the title is "Guest" or names no stored record.
        String oldName = titleText.getText().toString().trim();
        if (!"Guest".equals(oldName) && userStore.findByName(oldName) != null) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(UserActivity.this,R.layout.editdialog);
            builder.title = getResources().getString(R.string.tishi);
            builder.positiveText = getResources().getString(R.string.sure);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The edit field comes from the dialog layout the builder inflated. The old
                    // name is read again from the title at confirm time.
                    EditText editTxt = (EditText) builder.layoutView.findViewById(R.id.editUser);
                    String name = titleText.getText().toString().trim();
                    String newName = editTxt.getText().toString().trim();
                    SensorInfo sensor = userStore.findByName(name);
                    sensor.name = newName;
                    // The record is updated by its old name, since sensor.name already holds the
                    // new one. Title, list and defaultName change only if the update succeeds.
                    boolean result = userStore.updateByName(sensor, name);
                    if (result) {
                        titleText.setText(newName);
                        initUserList();
                        prefsEditor.putString("defaultName", newName);
                        prefsEditor.commit();
                        dialog.dismiss();
                    }
                }
            };
            builder.negativeText = getResources().getString(R.string.cancel);
            builder.negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            builder.create().show();
        } else {
            Toast.makeText(this,getResources().getString(R.string.uforbidden), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cloud login. doInBackground performs the blocking HTTP POST, and onPostExecute interprets
     * the plain-text reply on the UI thread.
     */
    public class LoginTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            // Every form field, including the service name and timestamp, is DES-encrypted by
            // CommonUtils.encryptDes with the same key before being sent.
            List<NameValuePair> list_send = new ArrayList<>();
            list_send.add(new BasicNameValuePair("ServiceUserLogin", CommonUtils.encryptDes("CHANGEME", "www.vendor.example")));
            list_send.add(new BasicNameValuePair("UserEmail", CommonUtils.encryptDes("CHANGEME", username)));
            list_send.add(new BasicNameValuePair("UserPwd", CommonUtils.encryptDes("CHANGEME", password)));
            list_send.add(new BasicNameValuePair("DateTime", CommonUtils.encryptDes("CHANGEME", CommonUtils.getTimestamp())));
            try {
                HttpPost httpRequest = new HttpPost("http://" + CommonUtils.serverHost + "/WebRemoteAsmx/u/ServiceUserLogin.asmx/Login");
                httpRequest.setEntity(new UrlEncodedFormEntity(list_send, "UTF-8"));
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httpRequest);
                // Only an HTTP 200 returns the body. Any other status or any exception yields
                // null, which onPostExecute reports as a network error.
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity()); //取出返回字符串
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A body of "1" means success. Any other body is read as an integer status code.
            if (o != null) {
                String result = (String) o;
                String message = "";
                if ("1".equals(result)) {
                    progressDialog.cancel();
                    // The login name is always stored, but the password is kept only when
                    // remember-password or auto-login is on; otherwise any saved one is removed.
                    prefsEditor.putString("loginName", username);
                    //只有记住密码或自动登录时才保存密码
                    if (prefs.getBoolean("isRember", false) || prefs.getBoolean("isAuto", false)) {
                        prefsEditor.putString("loginPass", password);
                    } else {
                        prefsEditor.remove("loginPass");
                    }
                    prefsEditor.commit();
                    CommonUtils.userName = username;
                    CommonUtils.password = password;
                    CommonUtils.isLoggedIn = true;
                    //将登陆成功的用户资料存入数据库
                    SensorInfo sensor = userStore.findByRemoteUser(CommonUtils.userName);
                    if (sensor == null) {
                        SensorInfo sensor1 = new SensorInfo();
                        // New cloud profiles are local-type records (cid 1) using the default icon
                        // "0", and the password is stored both as the remote password and as the
                        // hint shown by prompt_alterPass.
                        sensor1.cid = 1;
                        sensor1.name = username;
                        sensor1.image = "0";
                        sensor1.remoteUser = username;
                        sensor1.passTip = sensor1.remotePass = password;
                        boolean result_user = userStore.insert(sensor1);
                        if (result_user) {
                            titleText.setText(username);
                            avatar.setImageResource(R.drawable.zwtp);
                            prefsEditor.putString("defaultIco", "0");
                            prefsEditor.putString("defaultName", username);
                            prefsEditor.commit();
                            CommonUtils.userChanged = true;
                            //设置当前用户名
                            CommonUtils.currentName = username;
                            File pathFile = new File(FileNameUtils.appendTwo(new StringBuilder()
                                    .append("/sdcard/Acme/IROTG/Daily/"), username, "/"));
                            if (!pathFile.exists()) {
                                pathFile.mkdirs();
                            }
                            //如果不存在用户名.txt，则新建一个本地文档来存数据
                            File saveFile = new File(FileNameUtils.appendTwo(new StringBuilder()
                                    .append("/sdcard/Acme/IROTG/Daily/").append(username).append("/"), username,
                                    ".txt"));
                            if (!saveFile.exists()) {
                                try {
                                    saveFile.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            initUserList();
                        }
                    } else
                        return;
                } else {
                    progressDialog.cancel();
                    // Codes 0, -1, 11 and 12 map to toast messages. Code 13 shows the
                    // password-hint dialog instead, and any other code leaves message empty, so no
                    // toast appears.
                    int code = Integer.parseInt(result);
                    switch (code) {
                        case 0:
                            message = getResources().getString(R.string.loginfail);
                            break;
                        case -1:
                            message = getResources().getString(R.string.opfail);
                            break;
                        case 11:
                            message = getResources().getString(R.string.noexsit);
                            break;
                        case 12:
                            message = getResources().getString(R.string.timeout);
                            break;
                        // For code 13, the hint comes from the local record for this remote user,
                        // or is empty when there is none.
                        case 13: {
                            SensorInfo sensor = userStore.findByRemoteUser(username);
                            if (sensor == null)
                                prompt_alterPass("");
                            else {
                                prompt_alterPass(sensor.passTip);
                            }
                        }
                        break;
                    }
                }
                if (!"".equals(message))
                    Toast.makeText(UserActivity.this, message, Toast.LENGTH_LONG).show();
            } else {
                // Null means the request failed or the status was not 200.
                progressDialog.cancel();
                Toast.makeText(UserActivity.this, getResources().getString(R.string.netException), Toast.LENGTH_LONG).show();
            }
        }
    }

    //选择预置头像
    public final void onIconChosen(View v) {
        // A preset grid cell is turned into a bitmap from its grid_ico image view, then handled
        // like a picked photo.
        ImageView imageView = (ImageView) v.findViewById(R.id.grid_ico);
        onIconChosen(CommonUtils.getViewBitmap(imageView));
    }

    //预置头像、图库或相机的图片成为当前用户的头像
    public final void onIconChosen(Bitmap bitmap) {
        // The avatar belongs to the user named in the title. With no matching record, a toast asks
        // the user to choose one and the popup stays open.
        String name = titleText.getText().toString().trim();
        SensorInfo sensor = userStore.findByName(name);
        if (sensor == null) {
            Toast.makeText(this, getResources().getString(R.string.please), Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap must be on the avatar view first, because saveViewAsImage saves that view and
        // returns the file path stored in the record.
        avatar.setImageBitmap(bitmap);
        sensor.image = CommonUtils.saveViewAsImage(name, avatar);
        boolean result = userStore.updateByName(sensor, sensor.name);
        if (result) {
            initUserList();
            prefsEditor.putString("defaultIco", sensor.image);
            prefsEditor.commit();
            // The popup is closed only after the record update succeeds.
            iconPopup.dismiss();
        }
    }

    //图库(1)或相机(2)返回的图片, 按 AddInfoActivity 的方式解码缩放
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picked = null;
        // Gallery pictures (code 1) target half their own size, for example 1000x800 gives
        // 500x400. Camera pictures (code 2) target 500x600.
        int dstWidth = 500, dstHeight = 600;
        try {
            if (requestCode == 1 && data != null) {
                picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                dstWidth = (int) (picked.getWidth() * 0.5);
                dstHeight = (int) (picked.getHeight() * 0.5);
            } else if (requestCode == 2) {
                picked = BitmapFactory.decodeFile("/sdcard/Picture/" + photoFileName);
            }
        } catch (Exception e) {
        }
        if (picked != null) {
            // The first t.a result is used as an integer divisor of both dimensions, so it must
            // not be zero. The scaled bitmap from the second call becomes the avatar, and the
            // source bitmap is then recycled.
            int raty = t.a(picked.getWidth(), picked.getHeight(), dstWidth, dstHeight);
            onIconChosen(t.a(picked, picked.getWidth() / raty, picked.getHeight() / raty));
            picked.recycle();
        }
    }

    //用于从图库选择头像
    public final void openGallery() {
        // 打开图库
        Intent intent = new Intent();
        // 设置类型为图片
        intent.setType("image/*");
        // Asks for image content under request code 1. The openable category matches
        // onActivityResult, which reads the result through openInputStream.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1);
    }

    //点击添加用户
    public void addUser(View view) {
        Intent intent = new Intent(UserActivity.this, RegistActivity.class);
        startActivity(intent);
    }

    //显示本地用户
    public void changeLocal(View view) {
        // Highlights the local tab and shows pager page 0.
        localUserTab.setBackgroundColor(Color.WHITE);
        remoteUserTab.setBackgroundColor(Color.TRANSPARENT);
        viewPager.setCurrentItem(0);
    }

    //显示云用户
    public void changeRemote(View view) {
        // Highlights the cloud tab and asks the pager for page 1.
        localUserTab.setBackgroundColor(Color.TRANSPARENT);
        remoteUserTab.setBackgroundColor(Color.WHITE);
        viewPager.setCurrentItem(1);
    }

    //云登录
    public void loginOp(View view) {
        // Checks connectivity and that both fields are non-empty after trimming, then shows the
        // progress dialog and starts LoginTask. Otherwise, a short toast explains why.
        String message = "";
        boolean flag = CommonUtils.isNetworkConnected(this);
        if (flag) {
            username = userEdit.getText().toString().trim();
            password = passEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                progressDialog.setMessage(getResources().getString(R.string.logining));
                progressDialog.show();
                // username and password were stored in fields just above because the task reads
                // them, not parameters.
                new LoginTask().execute();
            } else
                message = getResources().getString(R.string.notnull);
        } else
            message = getResources().getString(R.string.netException);
        if (!"".equals(message))
            Toast.makeText(UserActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    //退出
    public void logout(View view) {
        // Only clears the global login flag and swaps back to the login form. Stored preferences
        // and credentials are not changed here.
        CommonUtils.isLoggedIn = false;
        loggedInLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        userEdit.setVisibility(View.VISIBLE);
        passEdit.setVisibility(View.VISIBLE);
    }

    //主界面
    public void pressBack(View view) {
        // Returns to the main screen by closing this one.
        finish();
    }

    //注册
    public void toRegist(View view) {
        // Opens the same registration screen as addUser.
        Intent intent = new Intent(UserActivity.this, RegistActivity.class);
        startActivity(intent);
    }

    //网页版
    public void toWebPage(View view) {
        // Opens the web operation screen.
        Intent intent = new Intent(UserActivity.this, WebOperateActivity.class);
        startActivity(intent);
    }

    public void turnToSet(View view) {
        // Opens the settings screen.
        startActivity(new Intent(this, SettingActivity.class));
    }
}
