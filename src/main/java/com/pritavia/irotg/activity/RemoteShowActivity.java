/*
 * Shows live readings from a remote device over a TCP socket on three swipeable pages: a chart,
 * the current reading and a table of samples. onCreate builds the pages, two floating buttons
 * added through the window manager, and the chart, then starts DataLoadTask, which runs
 * connectToDevice off the main thread to log in and start SocketReader. SocketReader stores each
 * received chunk in CommonUtils.lastResponse and posts message 1 to handler. handler parses that
 * chunk on the main thread, refreshes the texts through updateDisplay and, for each new sample id,
 * adds a table row and a chart point. onDestroy sends stop, clears running so the reader ends, and
 * removes both floating buttons.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import d.b.c.m.t;
import app.settings.listeners.RemoteShowPrevPageListener;
import app.settings.listeners.RemoteShowNextPageListener;
import app.settings.listeners.SocketSendThread;
import app.adapter.ViewPagerAdapter;
import app.state.CommonUtils;

import e.a.a_2;
import e.a.g.e_2;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 远程显示界面
 */
public class RemoteShowActivity extends Activity{

    /**
     * Left floating button; pageChangeListener sets its label and visibility to match the current
     * page.
     */
    public RadioButton curveButton;
    public RadioButton tableButton;
    public SharedPreferences preferences;
    /**
     * Views for pages 0, 1 and 2 in that order (chart, live reading, table), handed to
     * ViewPagerAdapter.
     */
    public List<View> pageViews = new ArrayList<>();
    public ViewPager viewPager;
    public RelativeLayout curveLayout;
    public TableLayout dataTable;
    /**
     * The buttons are added through the application context's window manager, so they sit outside
     * this activity's layout and are only taken down by the removeView calls in onDestroy.
     */
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams mLayoutParams;

    /**
     * handler gives dataSeries one (x, y) pair per new sample; chartData and chartRenderer are
     * passed to t.a to create chartView.
     */
    public e.a.f.d_2 dataSeries;
    public e.a.f.c_2 chartData;
    public a_2 chartView;
    public e.a.g.d_2 chartRenderer;
    /**
     * Last pair sent to the chart: x is sampleCount after its increment, y the parsed temperature.
     */
    public double xValue;
    public double yValue;
    public TextView realDataText;
    public TextView userText;
    public TextView modelText;
    public TextView tempText;
    public TextView maxText;
    public TextView minText;

    // viewpager滑动监听
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Page 1 is the start page; on either outer page the button at that edge is hidden and
            // the other one gets the real-data label.
            switch (position) {
                case 0:
                    curveButton.setVisibility(View.GONE);
                    tableButton.setText(getResources().getString(R.string.real));
                    break;
                case 1:
                    curveButton.setVisibility(View.VISIBLE);
                    curveButton.setText(getResources().getString(R.string.curve));
                    tableButton.setVisibility(View.VISIBLE);
                    tableButton.setText(getResources().getString(R.string.table));
                    break;
                case 2:
                    tableButton.setVisibility(View.GONE);
                    curveButton.setText(getResources().getString(R.string.real));
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Login text written once by connectToDevice: user name, password and a fixed ResetLogin line,
     * separated by CRLF.
     */
    public String loginInfo;
    /**
     * SocketReader's outer loop checks this; onDestroy clears it so the reader stops after its
     * next read timeout or end of stream.
     */
    public boolean running = true;
    /**
     * Sample id of the last row added; a reply whose sixth field equals it only refreshes the
     * texts, so a first reply with id 0 adds no row.
     */
    public String lastSampleId = "0";

    /**
     * Set only after a successful login; onDestroy uses it to send stop.
     */
    public Socket socket;
    /**
     * Lets the no-comma toast appear once per activity instance.
     */
    public boolean showWarning = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_show);
        MyApplication.activities.add(this);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.remote_layout);
        preferences = getSharedPreferences("set", MODE_PRIVATE);
        viewPager = (ViewPager)findViewById(R.id.rvp);
        viewPager.setOnPageChangeListener(pageChangeListener);
        preferences = getSharedPreferences("set", MODE_PRIVATE);
        preferences.edit();
        loginInfo = "user name:" + CommonUtils.userName + "\r\n"
                + "user password:" + CommonUtils.password + "\r\n"
                + "ResetLogin:" + "ResetLogin";

        // 获取第一个页面
        View pageOne = getLayoutInflater().inflate(R.layout.remotepager1, null);
        curveLayout = (RelativeLayout)pageOne.findViewById(R.id.relaCurve);

        // 获取第二个页面
        View pageTwo = getLayoutInflater().inflate(R.layout.remotepager2, null);
        realDataText = (TextView)pageTwo.findViewById(R.id.realdata);
        // Looked up in the activity's own layout, not in pageTwo, and shows CommonUtils.userName.
        tempText = (TextView)findViewById(R.id.itemp);
        tempText.setText(CommonUtils.userName);
        maxText = (TextView)pageTwo.findViewById(R.id.realMax);
        minText = (TextView)pageTwo.findViewById(R.id.realMin);
        modelText = (TextView)pageTwo.findViewById(R.id.pmodel);
        userText = (TextView)pageTwo.findViewById(R.id.puser);
        ImageView showImage = (ImageView)pageTwo.findViewById(R.id.showSrc);

        // 获取第三个页面
        View pageThree = getLayoutInflater().inflate(R.layout.remotepager3, null);
        dataTable = (TableLayout)pageThree.findViewById(R.id.table);

        // 每个页面的view数据
        pageViews.add(pageOne);
        pageViews.add(pageTwo);
        pageViews.add(pageThree);

        // 添加悬浮窗功能按钮
        mWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE puts each button in its own window above the app; FLAG_NOT_FOCUSABLE with
        // FLAG_NOT_TOUCH_MODAL keeps key input away from them and lets touches outside their 130
        // by 50 area reach the windows behind.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
        // 设置悬浮窗口长宽数据
        mLayoutParams.width = 130;
        mLayoutParams.height = 50;
        // Both buttons use mLayoutParams; only gravity changes between the two addView calls,
        // putting one at the left edge and one at the right, both vertically centred.
        curveButton = (RadioButton) getLayoutInflater().inflate(R.layout.leftbutton, null);
        curveButton.setOnClickListener(new RemoteShowPrevPageListener(RemoteShowActivity.this));
        //注意params.gravity要设置，已达到位置手动设置的目的
        mLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // 显示悬浮按钮
        mWindowManager.addView(curveButton, mLayoutParams);
        tableButton = (RadioButton) getLayoutInflater().inflate(R.layout.rightbutton, null);
        tableButton.setOnClickListener(new RemoteShowNextPageListener(RemoteShowActivity.this));
        //注意params.gravity要设置，已达到位置手动设置的目的
        mLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // 显示悬浮按钮
        mWindowManager.addView(tableButton, mLayoutParams);

        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(vpAdapter);
        // Opens on page 1, the live reading.
        viewPager.setCurrentItem(1);
        // 曲线布局页面
        dataSeries = new e.a.f.d_2("Remote");
        chartData = new e.a.f.c_2();
        chartData.a(dataSeries);
        // 温度曲线渲染器
        chartRenderer = createRenderer(Color.GREEN
                , e.a.e.d_2.CIRCLE, true);
        // Passes 0 and 500 as the x bounds and 0 and 100 as the y bounds, with white axes and
        // labels.
        configureRenderer(chartRenderer
                , 0d, 500d, 0d, 100d, Color.WHITE, Color.WHITE);//设置坐标轴范围
        chartView = t.a(RemoteShowActivity.this, chartData, chartRenderer);
        curveLayout.addView(chartView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // Android rejects network calls on the main thread, so DataLoadTask does the connecting in
        // the background.
        new DataLoadTask().execute();
    }
    @Override
    public void onDestroy() {
        // 在离开界面时发送停止操作结束循环请求
        if(socket != null && socket.isConnected()){
            // SocketSendThread sends stop off the main thread.
            new SocketSendThread(this,socket,"stop").start();
        }
        // SocketReader rechecks this only when its inner read loop ends or a read throws.
        running = false;
        mWindowManager.removeView(curveButton);
        mWindowManager.removeView(tableButton);
        super.onDestroy();
    }

    //Handler对象，用来系统消息
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 界面UI更新
                    String msgStr = CommonUtils.lastResponse;
                    if (!"".equals(msgStr)) {
                        // Expected fields: model, user, temperature with a colour letter, max,
                        // min, sample id; "A1,u7,36.5g,37.0,35.9,12" gives reading 36.5 in green,
                        // max 37.0, min 35.9, and adds a row if 12 differs from lastSampleId.
                        String[] msgStrSplit = msgStr.split(",");
                        if (msgStrSplit.length >= 6) {
                            String newTemp = msgStrSplit[2];
                            // Each check replaces from the original field, so only the last
                            // matching letter among r, g, b is removed; the result has to be a
                            // plain number for parseDouble below.
                            if (msgStrSplit[2].contains("r")) {
                                newTemp = msgStrSplit[2].replace("r", "");
                            }
                            if (msgStrSplit[2].contains("g")) {
                                newTemp = msgStrSplit[2].replace("g", "");
                            }
                            if (msgStrSplit[2].contains("b")) {
                                newTemp = msgStrSplit[2].replace("b", "");
                            }
                            // Fields 0 and 1 go to the model and user texts; the raw field 2 is
                            // passed too so updateDisplay can pick the colour.
                            updateDisplay(RemoteShowActivity.this, newTemp, msgStrSplit[3], msgStrSplit[4],
                                    msgStrSplit[2], msgStrSplit[0], msgStrSplit[1]);
                            // Repeated replies with the same id update the texts but add no row or
                            // point.
                            if(!msgStrSplit[5].equals(lastSampleId)) {
                                lastSampleId = msgStrSplit[5];
                                //表格行内容设置VALUE
                                TableRow rowContent = (TableRow) getLayoutInflater().inflate(R.layout.tablerow1, null);
                                TextView idTextView = (TextView)rowContent.findViewById(R.id.tid1);
                                TextView tempTextView = (TextView)rowContent.findViewById(R.id.ttemp1);
                                TextView tmaxTextView = (TextView)rowContent.findViewById(R.id.tmax1);
                                TextView tminTextView = (TextView)rowContent.findViewById(R.id.tmin1);
                                // The row shows sampleCount before the increment while the chart
                                // uses it after, so the first row is numbered 1 and plotted at x
                                // 2.
                                idTextView.setText("" + sampleCount);
                                tempTextView.setText(newTemp);
                                tmaxTextView.setText(msgStrSplit[3]);
                                tminTextView.setText(msgStrSplit[4]);

                                // Same letter order as updateDisplay, so row colour and reading
                                // colour agree; blue wins if several letters appear.
                                if(msgStrSplit[2].contains("r")){
                                    idTextView.setBackgroundResource(R.drawable.tableborderred);
                                    tempTextView.setBackgroundResource(R.drawable.tableborderred);
                                    tmaxTextView.setBackgroundResource(R.drawable.tableborderred);
                                    tminTextView.setBackgroundResource(R.drawable.tableborderred);
                                }
                                if(msgStrSplit[2].contains("g")){
                                    idTextView.setBackgroundResource(R.drawable.tablebordergreen);
                                    tempTextView.setBackgroundResource(R.drawable.tablebordergreen);
                                    tmaxTextView.setBackgroundResource(R.drawable.tablebordergreen);
                                    tminTextView.setBackgroundResource(R.drawable.tablebordergreen);
                                }
                                if(msgStrSplit[2].contains("b")){
                                    idTextView.setBackgroundResource(R.drawable.tableborderblue);
                                    tempTextView.setBackgroundResource(R.drawable.tableborderblue);
                                    tmaxTextView.setBackgroundResource(R.drawable.tableborderblue);
                                    tminTextView.setBackgroundResource(R.drawable.tableborderblue);
                                }
                                dataTable.addView(rowContent);
                                sampleCount ++;
                                xValue = sampleCount;
                                yValue = Double.parseDouble(newTemp);
                                // The series goes to chartData.b, receives the new pair through a,
                                // and is handed back through chartData.a before chartView is
                                // redrawn.
                                chartData.b(dataSeries);
                                dataSeries.a(xValue, yValue);
                                chartData.a(dataSeries);
                                chartView.invalidate();
                            }
                        }else if (msgStr.indexOf(",") == -1) {
                            if(showWarning){
                                Toast.makeText(RemoteShowActivity.this
                                        ,RemoteShowActivity.this.getResources().getString(
                                                R.string.sureotg)
                                        , Toast.LENGTH_LONG).show();
                                showWarning = false;
                            }
                        }
                    }else{
                        // Empty text, which connectToDevice sets after a refused login, shows Null
                        // in every field.
                        updateDisplay(RemoteShowActivity.this, "Null", "Null",
                                "Null", "Null", "Null", "Null");
                    }

                default:
                    break;
            }
        }
    };

    /**
     * 更新显示
     * @param activity
     * @param newTemp//最新温度
     * @param maxTemp//最高温度
     * @param minTemp//最低温度
     * @param tempWrite//颜色
     * @param tempDevice//机型
     * @param tempUserid//用户
     */
    public static void updateDisplay(RemoteShowActivity activity,
                                     String newTemp,String maxTemp,
                                     String minTemp,
                                     String tempWrite,
                                     String tempDevice,
                                     String tempUserid) {
        // The three letter checks run in order, so with several letters blue wins over green and
        // green over red; with none the previous colour stays.
        activity.modelText.setText(tempDevice);
        activity.userText.setText(tempUserid);
        if(tempWrite.contains("r")){
            activity.realDataText.setTextColor(Color.RED);
        }
        if(tempWrite.contains("g")){
            activity.realDataText.setTextColor(Color.GREEN);
        }
        if(tempWrite.contains("b")){
            activity.realDataText.setTextColor(Color.BLUE);
        }
        activity.realDataText.setText(newTemp);
        // Max and min show the value on the first line and the localized label below it.
        activity.maxText.setText(maxTemp+"\n"+activity.getResources().getString(R.string.rtmax));
        activity.minText.setText(minTemp +"\n"+activity.getResources().getString(R.string.rtmin));
    }

    // 表格内容行数
    public int sampleCount = 1;

    /**
     * Each read of up to 1024 bytes replaces CommonUtils.lastResponse and posts message 1, so a
     * reply split over two reads or merged into one read reaches handler exactly as it arrived.
     */
    public class SocketReader extends Thread{
        public Socket socket;
        public SocketReader(Socket socket){
            this.socket = socket;
        }
        @Override
        public void run(){
            while (running) {
                try {
                    InputStream is = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // End of stream leaves this loop and a read timeout throws into the empty
                    // catch; either way the outer loop retries while running holds.
                    while ((len = is.read(buffer)) != -1) {
                        CommonUtils.lastResponse = new String(buffer, 0, len);
                        handler.sendEmptyMessage(1);
                    }
                }catch (Exception e){
                }
            }
        }
    }

    //异步加载数据操作
    public class DataLoadTask extends AsyncTask<Object,Object,Object> {

        @Override
        public Object doInBackground(Object... params) {
            // The returned string goes to onPostExecute, which does nothing with it.
            return connectInBackground(RemoteShowActivity.this);
        }
        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Builds a renderer with one e_2 entry carrying the given colour, style and fill flag plus
     * fixed 3.0 and 25.0 values; onCreate asks for green, CIRCLE, filled.
     */
    public e.a.g.d_2 createRenderer(int color, e.a.e.d_2 style, boolean fillPoints){
        e.a.g.d_2 renderer = new e.a.g.d_2();

        e_2 raw = new e_2();
        raw.b = color;
        raw.n = style;
        raw.l = fillPoints;
        raw.p = 3.0F;
        raw.e_4 = 25.0F;
        renderer.t.add(raw);
        return renderer;
    }
    // 配置曲线图渲染器
    public void configureRenderer(e.a.g.d_2 renderer,double min_x, double max_x, double min_y, double max_y,
                                int axesColor,int labelsColor) {
        // Only the four bounds and the two colours come from the caller; every other setting is
        // fixed here.
        renderer.b(min_x, 0);
        renderer.a(max_x, 0);

        renderer.d(min_y, 0);
        renderer.c(max_y, 0);

        renderer.m = 30.0F;
        renderer.j = axesColor;
        renderer.l = labelsColor;
        renderer.q = false;
        renderer.r = false;
        renderer.d0 = Color.GREEN;
        renderer.h0 = 10.0F;
        renderer.N = 0;
        renderer.O = 5;
        renderer.w = new int[] { 0, 60, 30, 0 };
        renderer.m0[0] = Color.BLACK;
        renderer.a(Paint.Align.RIGHT);
        renderer.c0 = 2.0F;
        renderer.n = true;
        renderer.W = Color.argb(0, 10, 10, 10);
        renderer.S = false;
        renderer.T = true;
        renderer.o = 25.0F;
        renderer.C = true;
        renderer.I = 25.0F;
    }

    /**
     * 后台加载数据以及连接操作
     */
    public static String connectInBackground(RemoteShowActivity remoteShow){
        // Static entry point for DataLoadTask; it only delegates to connectToDevice on the given
        // activity.
        return remoteShow.connectToDevice();
    }

    /**
     * Handshake in order: connect with a two-second timeout, read a greeting, send the single byte
     * 101, read, send loginInfo, read the reply. Returns "" on success or on any exception, and
     * "---" after a refused login.
     */
    public final String connectToDevice() {
        try {
            byte[] tempData = new byte[4096];
            Socket socket = new Socket();
            // Only the text before the first colon of serverHost is used; the port is always
            // 16000.
            SocketAddress socketAddress = new InetSocketAddress(CommonUtils.serverHost.split(":")[0], 16000);
            socket.connect(socketAddress, 2 * 1000);
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            // Each read fills tempData from the start with whatever has arrived; the first two
            // replies are not checked.
            in.read(tempData);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[] { (byte) 101 });
            out.flush();
            in.read(tempData);
            out.write(loginInfo.getBytes());
            in.read(tempData);
            // The whole 4096-byte buffer is decoded, so bytes from earlier replies that the last
            // read did not overwrite are searched as well.
            String stringTemp = new String(tempData);
            if (stringTemp.contains("device ipaddress")) {// 登录成功
                // The one-second timeout makes SocketReader's blocked reads return so its loop can
                // check running.
                socket.setSoTimeout(1 * 1000);
                new SocketReader(socket).start();
                if(socket.isConnected()){
                    new SocketSendThread(this,socket,"start").start();
                }
                // Stored only here, so onDestroy sends stop only after a successful login.
                this.socket = socket;
                return "";
            } else {
                // Clearing the shared text and posting message 1 makes handler show Null
                // everywhere; the thread then waits three seconds before returning.
                CommonUtils.lastResponse = "";
                handler.sendEmptyMessage(1);
                Thread.sleep(3000);
                return  "---";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 返回功能
     */
    public void pressBack(View view) {
        // Delegates to onBackPressed; once the activity is finished, onDestroy does the socket and
        // button cleanup.
        onBackPressed();
    }

    public void toTemp(View view) {
    }
    /**
     * 打开网页操作界面
     */
    public void toWebPage(View view) {
        // This activity is not finished here, so its floating buttons stay added until it is
        // destroyed.
        startActivity(new Intent(RemoteShowActivity.this,WebOperateActivity.class));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //返回键功能，悬浮按钮在onDestroy中移除
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
