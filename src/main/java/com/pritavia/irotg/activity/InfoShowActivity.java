/*
 * Shows recorded readings for the record named in the launching intent as a table and a line
 * chart, in one of two modes chosen by the intent's "op" extra. With op 1, onCreate collects file
 * names from a directory on external storage and LoadDataTask chains steps 1, 3 and 2: step 3
 * reads up to 100 lines containing "-" from one file and posts one message per line, and step 2
 * reads the rest of that file into lines. Later, loadMore runs step 4 to post the next page of up
 * to 100 lines. Each posted message makes updateHandler call appendRow, which turns the next
 * unshown line into a table row and a chart point, and refreshChart rescales the chart from the
 * running maximum and minimum. With any other op, onCreate reads the "info" table rows for one
 * sensor id from SQLite and builds the table, the points and the x labels in one pass.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.chart.view.factory.ChartViewFactory;
import app.adapter.FileListAdapter;
import app.settings.listeners.InfoShowOrientationListener;
import app.model.SensorInfo;
import app.model.SensorRecord;
import app.state.CommonUtils;
import app.state.ConfigManager;
import app.state.DbHelper;

import e.a.a_2;
import e.a.f.c_2;
import e.a.f.d_2;
import e.a.g.e_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 数据记录显示页面
 */
public class InfoShowActivity extends Activity
{
    /**
     * Filled only in database mode; file mode keeps its data in lines instead.
     */
    public List<SensorRecord> records = null;
    /**
     * onCreate adds series to this container; the loading paths detach it with b and attach it
     * again with a around each rebuild.
     */
    public c_2 dataSet;
    public e.a.g.d_2 chartRenderer;
    public d_2 series;
    public ConfigManager configManager;
    public TextView nameView;
    /**
     * Shows line counts; rewritten by updateHandler and after steps 2 and 3 of LoadDataTask.
     */
    public TextView totalView;
    public Context context;
    public LinearLayout infoTable;
    public LinearLayout drawLayout;
    public ProgressDialog progressDialog;
    public SharedPreferences preferences;
    /**
     * 数据库工具对象
     */
    public DbHelper dbHelper;
    public Gallery gallery;
    /**
     * 图表查看器
     */
    public a_2 chartView;
    
    /**
     * 最大温度，默认值为-2000
     */
    public double maxTemp = -2000.0D, 
    
    /**
     * 最小温度，默认值为2000
     */
    minTemp = 2000.0D;
    
    /**
     * 顶部布局
     */
    public LinearLayout topLayout;
    
    /**
     * 最上面布局
     */
    public RelativeLayout realTopLayout;
    /**
     * Scratch fields written by the background reads of steps 3 and 2; each kept line gets "\n"
     * appended, which therefore ends up in the last table column.
     */
    public String currentLineWithNewline = "", currentLine;
    /**
     * 底部布局
     */
    public LinearLayout bottomLayout;
    /**
     * minValue and maxValue are passed to configureRenderer as the initial y bounds, both 0; the
     * loading paths set their own y bounds later.
     */
    public double maxValue = 0.0D;
    public double minValue = 0.0D;
    public String recordName;
    /**
     * Read from preference "dw", default 1; value 2 selects the Fahrenheit limits in onCreate and
     * the second fixed range in refreshChart.
     */
    public int degreeUnit;
    /**
     * 1 selects file mode and any other value database mode; it is also passed to
     * CommonUtils.getDailyPath to build the directory path.
     */
    public int operation = 1;
    /**
     * Names without extension of the files found in onCreate; step 1's post reverses the list, and
     * only its last entry is ever read.
     */
    public List<String> fileNames = new ArrayList();
    /**
     * Kept lines in file order, each ending in "\n"; steps 3 and 2 append on the background
     * thread, while appendRow reads index rowOffset / 13 on the main thread.
     */
    public List<String> lines = new ArrayList();
    public List<Double> temperatures = new ArrayList();
    /**
     * Database mode only: index of the last record labelled with R.string.plr; 0 also serves as
     * "no label yet".
     */
    public int lastMarkIndex = 0;
    /**
     * Created with the activity on the main thread, so handleMessage runs there even though
     * doInBackground calls sendEmptyMessage.
     */
    public Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            // what 1 only appends a row, which is how step 3 posts the first 100 lines; -100 is
            // step 4's "nothing left" signal; any other value comes from step 4 and is a count of
            // lines shown once that message is handled or once its page is complete.
            switch (message.what)
            {
                default:
                    // The second number is the lines still to show, lines.size() - what. Example:
                    // 250 lines and pageIndex 2 send what 200 a hundred times, so each shows 250
                    // total and 50 remaining.
                    InfoShowActivity.this.totalView.setText(InfoShowActivity.this.getResources().getString(R.string.total_b) + " " + InfoShowActivity.this.lines.size() + " " + InfoShowActivity.this.getResources().getString(R.string.total_a) + "," + (InfoShowActivity.this.lines.size() - message.what) + " " + InfoShowActivity.this.getResources().getString(R.string.total_c) + InfoShowActivity.this.getResources().getString(R.string.total_d));
                    // On the last page the final message carries index + 1 == lines.size(), so the
                    // end toast appears together with the last row.
                    if (InfoShowActivity.this.lines.size() == message.what) {
                        Toast.makeText(InfoShowActivity.this.context, InfoShowActivity.this.getResources().getString(R.string.total_e), Toast.LENGTH_SHORT).show();
                    }
                    // Exactly one row per message, since appendRow picks its line from rowOffset
                    // and ignores what.
                    InfoShowActivity.appendRow(InfoShowActivity.this);
                    break;
                case -100:
                    Toast.makeText(InfoShowActivity.this.context, InfoShowActivity.this.getResources().getString(R.string.total_e), Toast.LENGTH_SHORT).show();
                    break;
                case 1: 
                    InfoShowActivity.appendRow(InfoShowActivity.this);
            }
        }
    };
    
    /**
     * 重力感应
     */
    public OrientationEventListener orientationListener;
    
    /**
     * 下一行数据在图表中的横坐标
     */
    public int rowOffset = 0;
    
    /**
     * 页码
     */
    public int pageIndex = 1;
    
    /**
     * 是否为正常大小
     */
    public boolean isNormalSize = true;
    
    public InfoShowActivity()
    {
        // 创建一个不保留的 Handler
        new Handler();
    }
    
    /**
     * 页面创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_show);
        // Added to the MyApplication.activities list here and removed again in onDestroy.
        MyApplication.activities.add(this);
        
        // 获取共享偏好
        preferences = getSharedPreferences("set", MODE_PRIVATE);
        preferences.edit();
        // 获取数据库工具对象
        this.dbHelper = new DbHelper(this);
        
        LinearLayout layoutInfo = (LinearLayout)findViewById(R.id.info_layout);
        // 绘制图标的布局
        this.drawLayout = ((LinearLayout)findViewById(R.id.draw_layout));
        // 信息表格
        this.infoTable = ((LinearLayout)findViewById(R.id.infoTable));
        // 底部布局
        this.bottomLayout = ((LinearLayout)findViewById(R.id.layout_bottom));
        // 顶部布局
        this.topLayout = ((LinearLayout)findViewById(R.id.layout_top));
        // 最上面布局
        this.realTopLayout = ((RelativeLayout)findViewById(R.id.real_top));
        
        // 获取传递过来的名称
        this.recordName = getIntent().getExtras().getString("name");
        
        // The intent must carry extras, because getExtras() is dereferenced for both "name" and
        // "op".
        this.operation = getIntent().getExtras().getInt("op");
        
        this.orientationListener = new InfoShowOrientationListener(this, this);
        
        // Enabled here and disabled in onDestroy.
        this.orientationListener.enable();
        
        // 获取当前温度单位，摄氏度还是华氏度
        this.degreeUnit = preferences.getInt("dw", 1);
        this.configManager = new ConfigManager(this);
        
        this.totalView = ((TextView)findViewById(R.id.total));
        
        this.nameView = ((TextView)findViewById(R.id.myName));
        
        TextView addressView = (TextView)findViewById(R.id.raddress);
        
        TextView dateView = (TextView)findViewById(R.id.rdate);
        
        TextView rtemp = (TextView)findViewById(R.id.rtemp);
        
        TextView rtime = (TextView)findViewById(R.id.rtime);
        
        this.context = this;
        
        this.nameView.setText(this.recordName);
        
        this.series = new d_2("");
        
        this.dataSet = new c_2();
        
        this.dataSet.a(this.series);
        
        // One series renderer: blue circle points, not filled.
        this.chartRenderer = createRenderer(Color.BLUE, e.a.e.d_2.CIRCLE, false);
        
        // Starts with x from 0 to 100 and both y bounds at 0; each loading path sets new y bounds
        // before drawing.
        configureRenderer(this.chartRenderer, 0.0D, 100.0D, this.minValue, this.maxValue, Color.WHITE, Color.WHITE);
        
        // 创建图表视图
        this.chartView = ChartViewFactory.createLineChartView(this, this.dataSet, this.chartRenderer);
        
        // 将视图添加至绘制图标的布局
        this.drawLayout.addView(this.chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Gets its FileListAdapter only in step 1's onPostExecute.
        this.gallery = ((Gallery)findViewById(R.id.gallery));
        
        Log.e("FileList", "op:" + this.operation);
        // File mode.
        if (this.operation == 1)
        {
            // Dismissed by refreshChart after step 3 or step 4, or below when no file names are
            // found. Back can cancel it, a touch outside cannot.
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(getResources().getString(R.string.loadings));
            this.progressDialog.show();
            // When storage is not mounted, fileNames stays empty and the dialog is dismissed
            // below.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                Log.e("FileList", "获取sd卡状态op:" + this.operation + "文件名：" + this.recordName);
                // A missing directory also leaves fileNames empty.
                File dailyPathDir = new File(CommonUtils.getDailyPath(this.operation, this.recordName));
                Log.e("FileList", "获取文件路径" + dailyPathDir.getAbsolutePath() + "" + dailyPathDir.exists());
                if (dailyPathDir.exists())
                {
                    // File.listFiles guarantees no order; directories are skipped.
                    File[] listFiles = dailyPathDir.listFiles();
                    for (int i = 0; i < listFiles.length; i++) {
                        if (listFiles[i].isFile()) {
                            // Keeps the name up to its first ".", e.g. "abc.txt" gives "abc";
                            // steps 3 and 2 append ".txt" again when opening it.
                            this.fileNames.add(listFiles[i].getName().substring(0, listFiles[i].getName().indexOf(".")));
                        }
                    }
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.sdcard_jc), Toast.LENGTH_LONG).show();
            }
            if (this.fileNames.size() > 0) {
                // Step 1 does no background work; its onPostExecute does the setup on the main
                // thread and starts step 3.
                new LoadDataTask().execute(1, "");
            } else {
                this.progressDialog.dismiss();
            }
        }
        else
        {
            // Database mode.
            SensorInfo sensorInfo = this.configManager.findByName(CommonUtils.currentName);
            
            // the base measurement ("Quick Measure") has no entry: its sid comes with the intent
            int sid = sensorInfo == null ? getIntent().getIntExtra("sid", 0) : sensorInfo.id;
            
            SQLiteDatabase db = this.dbHelper.dbHelper.getReadableDatabase();
            
            this.records = new ArrayList();
            
            // No orderBy is given, so rows come in whatever order the database returns them.
            Cursor cursor = db.query("info", null, "sid=?", new String[] { sid + "" }, null, null, null);
            while (cursor.moveToNext())
            {
                SensorRecord record = new SensorRecord();
                cursor.getInt(cursor.getColumnIndex("_id"));
                record.sid = cursor.getInt(cursor.getColumnIndex("sid"));
                record.data = cursor.getDouble(cursor.getColumnIndex("data"));
                record.year = cursor.getInt(cursor.getColumnIndex("year"));
                record.month = cursor.getInt(cursor.getColumnIndex("month"));
                record.day = cursor.getInt(cursor.getColumnIndex("day"));
                record.setTime(cursor.getString(cursor.getColumnIndex("time")));
                record.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                this.records.add(record);
            }
            cursor.close();
            db.close();
            if (this.records != null)
            {
                // series is detached before points are added and attached again once the loop
                // ends.
                this.dataSet.b(this.series);
                this.series.a();
                this.chartRenderer.d();
                // x position: index * 20 + 10 when day is 1 or there is only one record, else
                // index * 10 + 10. Example for index 4: day 1 gives 90, any other day gives 50.
                for (int index = 0; index < this.records.size(); 
                        index++)
                {
                    if ((this.records.get(index).day == 1) || (this.records.size() == 1)) {
                        this.series.a(index * 20 + 10, this.records.get(index).data);
                    } else {
                        this.series.a(index * 10 + 10, this.records.get(index).data);
                    }
                    // Table columns are year-month-day without padding, time, reading and address;
                    // rows are appended in query order.
                    String date = this.records.get(index).year + "-" + this.records.get(index).month + "-" + this.records.get(index).day;
                    String rtemps = this.records.get(index).data + "";
                    String rtimes = this.records.get(index).getTime();
                    String address = this.records.get(index).getAddress();
                    
                    final TableRow tableRow = (TableRow)getLayoutInflater().inflate(R.layout.tablerow, null);
                    TextView tid = (TextView)tableRow.findViewById(R.id.tid);
                    TextView ttemp = (TextView)tableRow.findViewById(R.id.ttemp);
                    TextView tmax = (TextView)tableRow.findViewById(R.id.tmax);
                    TextView tmin = (TextView)tableRow.findViewById(R.id.tmin);
                    tid.setBackgroundResource(R.drawable.tablebordergreen);
                    ttemp.setBackgroundResource(R.drawable.tablebordergreen);
                    tmax.setBackgroundResource(R.drawable.tablebordergreen);
                    tmin.setBackgroundResource(R.drawable.tablebordergreen);
                    tid.setText(date);
                    ttemp.setText(rtimes);
                    tmax.setText(rtemps);
                    tmin.setText(address);
                    this.infoTable.addView(tableRow);
                    
                    // Every record except the last is compared with the next one to choose its x
                    // label.
                    if (index < this.records.size() - 1)
                    {
                        // Rounded as the stored readings are, so that 36.5 - 36.2 counts as 0.3, not 0.29999999999999716.
                        double difference = CommonUtils.round2(this.records.get(index + 1).data - this.records.get(index).data);
                        // Only a rise of 0.3 to 0.6 inclusive toward the next reading can earn the
                        // R.string.plr label.
                        if ((difference >= 0.3D) && (difference <= 0.6D))
                        {
                            // With at most 20 records, a rise is labelled only while lastMarkIndex
                            // is 0; once set, later rises get no label at all. A mark at index 0
                            // leaves it 0, so it does not block a later mark.
                            if (this.records.size() <= 20) {
                                if (this.lastMarkIndex == 0)
                                {
                                    this.lastMarkIndex = index;
                                    if (this.records.get(index).day != 1) {
                                        this.chartRenderer.a(index * 10 + 10, getResources().getString(R.string.plr));
                                    } else {
                                        this.chartRenderer.a(index * 20 + 10, getResources().getString(R.string.plr));
                                    }
                                }
                            }
                            else if ((index - this.lastMarkIndex > 20) && (index - this.lastMarkIndex < 40))
                            {
                                this.lastMarkIndex = index;
                                if (this.records.get(index).day != 1) {
                                    this.chartRenderer.a(index * 10 + 10, getResources().getString(R.string.plr));
                                } else {
                                    this.chartRenderer.a(index * 20 + 10, getResources().getString(R.string.plr));
                                }
                            }
                            else if (this.records.get(index).day != 1) {
                                this.chartRenderer.a(index * 10 + 10, this.records.get(index).day + "");
                            } else {
                                this.chartRenderer.a(index * 20 + 10, this.records.get(index).year + "-" + this.records.get(index).month + "-" + this.records.get(index).day + "");
                            }
                        }
                        else if ((this.records.get(index).day != 1) && (index != 0)) {
                            this.chartRenderer.a(index * 10 + 10, this.records.get(index).day + "");
                        } else {
                            this.chartRenderer.a(index * 20 + 10, this.records.get(index).year + "-" + this.records.get(index).month + "-" + this.records.get(index).day + "");
                        }
                    }
                    else if ((this.records.get(index).day != 1) && (index != 0)) {
                        this.chartRenderer.a(index * 10 + 10, this.records.get(index).day + "");
                    } else {
                        this.chartRenderer.a(index * 20 + 10, this.records.get(index).year + "-" + this.records.get(index).month + "-" + this.records.get(index).day + "");
                    }
                }
                this.chartRenderer.a(true);
                
                // Default window 36 to 38, or 96.8 to 100.4 when degreeUnit is 2.
                double upperLimit = 38.0D;
                double lowerLimit = 36.0D;
                if (this.degreeUnit == 2)
                {
                    upperLimit = 100.4D;
                    lowerLimit = 96.8D;
                }
                // If series.g is above the window or series.f below it, the bounds become those
                // values plus and minus 2 (e.g. 39 gives 41). c and d are the calls
                // configureRenderer uses for its yMax and yMin.
                if ((this.series.g > upperLimit) || (this.series.f < lowerLimit))
                {
                    this.chartRenderer.c(this.series.g + 2.0D, 0);
                    this.chartRenderer.d(this.series.f - 2.0D, 0);
                }
                else
                {
                    this.chartRenderer.c(upperLimit, 0);
                    this.chartRenderer.d(lowerLimit, 0);
                }
                // Re-attach the series and redraw with the new points and labels.
                this.dataSet.a(this.series);
                this.chartView.invalidate();
            }
        }
    }
    
    /**
     * 页面销毁
     */
    @Override
    public void onDestroy()
    {
        // Undoes the registration and listener enabling done in onCreate.
        MyApplication.activities.remove(this);
        this.orientationListener.disable();
        super.onDestroy();
    }
    
    /**
     * 创建渲染器
     */
    public e.a.g.d_2 createRenderer(int color, e.a.e.d_2 pointStyle, boolean fillPoints)
    {
        // The multiple renderer holds one series renderer in its t list, set from the arguments
        // plus fixed values for p and e_4.
        e.a.g.d_2 multipleRenderer = new e.a.g.d_2();
        e_2 seriesRenderer = new e_2();
        seriesRenderer.b = color;
        seriesRenderer.n = pointStyle;
        seriesRenderer.l = fillPoints;
        seriesRenderer.p = 2.0F;
        seriesRenderer.e_4 = 25;
        multipleRenderer.t.add(seriesRenderer);
        return multipleRenderer;
    }
    
    /**
     * 配置渲染器
     * @param renderer 渲染器
     * @param xMin X轴最小值
     * @param xMax X轴最大值
     * @param yMin Y轴最小值
     * @param yMax Y轴最大值
     * @param axesColor 坐标轴颜色
     * @param labelsColor 标签颜色
     */
    public void configureRenderer(e.a.g.d_2 renderer, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor)
    {
        // x bounds go through b and a, y bounds through c and d, each with 0 as second argument.
        renderer.b(xMin, 0);
        renderer.a(xMax, 0);
        renderer.c(yMax, 0);
        renderer.d(yMin, 0);
        renderer.m = 30.0F;
        renderer.j = axesColor;
        renderer.l = labelsColor;
        
        renderer.N = 0;
        renderer.O = 5;
        
        renderer.l = Color.BLACK;
        
        renderer.a(Paint.Align.LEFT);
        
        renderer.l0 = Color.BLACK;
        renderer.m0[0] = Color.BLACK;
        renderer.c0 = 5.0F;
        renderer.q = true;
        renderer.w = new int[] { 0, 0, 0, 0 };
        
        renderer.W = Color.WHITE;
        renderer.S = true;
        renderer.T = true;
        renderer.d0 = Color.WHITE;
        renderer.n = false;
        renderer.k = true;
        renderer.I = 25;
        renderer.a(true);
    }
    
    /**
     * 设置语言
     * @param locale
     */
    public void setLocale(Locale locale)
    {
        // Changes the shared Resources configuration in place and applies it, so later string
        // lookups use the locale; text already shown stays as it was.
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, displayMetrics);
    }
    
    /**
     * 改变大小
     * @param view
     */
    public void changeSize(View view)
    {
        // isNormalSize records the current state: the first call hides all three layouts and
        // forces landscape, the next restores them and forces portrait.
        if (this.isNormalSize)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.bottomLayout.setVisibility(View.GONE);
            this.topLayout.setVisibility(View.GONE);
            this.realTopLayout.setVisibility(View.GONE);
            this.isNormalSize = false;
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.topLayout.setVisibility(View.VISIBLE);
            this.realTopLayout.setVisibility(View.VISIBLE);
            this.isNormalSize = true;
        }
    }
    
    /**
     * 跳到检查温度
     * @param view
     */
    public void gotoCheckTemp(View view)
    {
        // Same as pressing back.
        onBackPressed();
    }
    
    public void loadMore(View view)
    {
        // The database mode shows all its rows at once and has no dialog: nothing more to load.
        if (this.operation != 1) {
            Toast.makeText(this, getResources().getString(R.string.total_e), Toast.LENGTH_SHORT).show();
            return;
        }
        this.pageIndex += 1;
        // This reuses the dialog created in onCreate for operation 1.
        this.progressDialog.setMessage(getResources().getString(R.string.loadings));
        this.progressDialog.show();
        new LoadDataTask().execute(4, "");
    }
    
    /**
     * 返回事件
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    /**
     * 配置改变
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        // Preference "language": 1 is Simplified Chinese, 2 is English, any other value leaves the
        // locale as it is; applied before super.
        int type = this.preferences.getInt("language", 1);
        if (type == 1)
        {
            setLocale(Locale.SIMPLIFIED_CHINESE);
        }
        else if (type == 2)
        {
            setLocale(Locale.ENGLISH);
        }
        super.onConfigurationChanged(config);
    }
    
    /**
     * 页面显示
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    public void pressBack(View view)
    {
        onBackPressed();
    }
    
    public void toWebPage(View view)
    {
        startActivity(new Intent(this, WebOperateActivity.class));
    }
    
    /**
     * params[0] is the step code as an Integer and params[1] the file name for steps 2 and 3. Each
     * step returns its own code as a string, or "" when it fails, and onPostExecute dispatches on
     * that string.
     */
    public class LoadDataTask
            extends AsyncTask<Object, Integer, Object>
    {
        @Override
        public Object doInBackground(Object... params)
        {
            int operation = ((Integer)params[0]).intValue();
            File dayFile = null;
            InputStream is;
            InputStreamReader isr;
            String fileName;
            BufferedReader bufferedReader;
            
            // Returning at once moves step 1's work to onPostExecute on the main thread.
            if (operation == 1)
            {
                return "1";
            }
            else if (operation == 4)
            {
                Log.e("tlist", InfoShowActivity.this.lines.size() + "/count:" + InfoShowActivity.this.pageIndex);
                int end;
                // end = min(lines.size(), pageIndex * 100); e.g. 250 lines and pageIndex 2 give
                // 200.
                if (InfoShowActivity.this.lines.size() > InfoShowActivity.this.pageIndex * 100) {
                    end = InfoShowActivity.this.pageIndex * 100;
                } else {
                    end = InfoShowActivity.this.lines.size();
                }
                if (end == InfoShowActivity.this.lines.size())
                {
                    int temp = InfoShowActivity.this.lines.size();
                    // i is the last line's index rounded down to a multiple of 100: 250 lines give
                    // 249 - 49 = 200, and 200 lines give 199 - 99 = 100.
                    int i = temp - 1 - (temp - 1) % 100;
                    // On the last page, rows are sent only if the page starts exactly at the last
                    // line's index rounded down to a multiple of 100. With 250 lines and pageIndex
                    // 3, that start is 200, so what values 201 to 250 are sent (with 200 lines and
                    // pageIndex 2 it is 100). With pageIndex 4 the page starts at 300, so -100 is
                    // sent.
                    if ((InfoShowActivity.this.pageIndex - 1) * 100 == i)
                    {
                        for (int index = i; index < end; index++)
                        {
                            Log.e("endCount1", i + "");
                            // what grows by one per message, so the last one equals lines.size()
                            // and triggers the end toast.
                            InfoShowActivity.this.updateHandler.sendEmptyMessage(index + 1);
                        }
                    }
                    else
                    {
                        InfoShowActivity.this.updateHandler.sendEmptyMessage(-100);
                    }
                }
                else
                {
                    // A full page sends 100 messages, all carrying end.
                    for (int index = (InfoShowActivity.this.pageIndex - 1) * 100; index < end; index++) {
                        InfoShowActivity.this.updateHandler.sendEmptyMessage(end);
                    }
                }
                return "4";
            }
            if (operation == 3)
            {
                // Step 3: first read of the chosen file.
                fileName = (String)params[1];
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    Log.e("FileList", "获取sd卡状态");
                    dayFile = new File(CommonUtils.getDailyPath(InfoShowActivity.this.operation, InfoShowActivity.this.recordName) + "/" + fileName + ".txt");
                    Log.e("FileList", "获取文件路径" + dayFile.getAbsolutePath() + "" + dayFile.exists());
                    if (dayFile.exists())
                    {
                        try
                        {
                            is = new FileInputStream(dayFile);
                            // The files are decoded as GBK.
                            isr = new InputStreamReader(is, "GBK");
                            bufferedReader = new BufferedReader(isr);
                            while ((InfoShowActivity.this.currentLine = bufferedReader.readLine()) != null)
                            {
                                // Checked before each add, so lines never passes 100 in this step.
                                if (InfoShowActivity.this.lines.size() >= 100) {
                                    break;
                                }
                                // Only lines containing "-" are kept, because appendRow splits on
                                // the last "-".
                                if (InfoShowActivity.this.currentLine.contains("-"))
                                {
                                    InfoShowActivity.this.currentLineWithNewline = (InfoShowActivity.this.currentLine + "\n");
                                    InfoShowActivity.this.lines.add(InfoShowActivity.this.currentLineWithNewline);
                                    // One message per kept line; the handler then appends the
                                    // matching row on the main thread.
                                    InfoShowActivity.this.updateHandler.sendEmptyMessage(1);
                                }
                            }
                            is.close();
                        }
                        catch (Exception ex)
                        {
                            // After an error this step still returns "3", so the chart is rescaled
                            // and step 2 still starts.
                            ex.printStackTrace();
                        }
                    }
                }
                return "3";
            }
            if (operation == 2)
            {
                // lineCount counts the qualifying lines of the file. The first 100 are
                // skipped because operation 3 already added them, provided lines held nothing
                // before that file. With fewer than 100 qualifying lines, nothing is added.
                int lineCount = 0;
                // Step 2: reads the same file again from its start.
                fileName = (String)params[1];
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    dayFile = new File(CommonUtils.getDailyPath(InfoShowActivity.this.operation, InfoShowActivity.this.recordName) + "/" + fileName + ".txt");
                    if (dayFile.exists())
                    {
                        try
                        {
                            is = new FileInputStream(dayFile);
                            isr = new InputStreamReader(is, "GBK");
                            // 5242880 characters of buffer.
                            bufferedReader = new BufferedReader(isr, 5242880);
                            while ((InfoShowActivity.this.currentLine = bufferedReader.readLine()) != null) {
                                if (InfoShowActivity.this.currentLine.contains("-"))
                                {
                                    InfoShowActivity.this.currentLineWithNewline = (InfoShowActivity.this.currentLine + "\n");
                                    // 前100行已在首次加载时读取
                                    if (lineCount > 99) {
                                        InfoShowActivity.this.lines.add(InfoShowActivity.this.currentLineWithNewline);
                                    }
                                    lineCount++;
                                }
                            }
                            is.close();
                            // "2" only after a full read; unmounted storage, a missing file or an
                            // exception give "", which onPostExecute ignores.
                            return "2";
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            return "";
                        }
                    }
                }
            }
            return "";
        }
        
        @Override
        public void onPostExecute(Object result)
        {
            if ("1".equals(result))
            {
                // After reversing, the last index holds the name listFiles returned first.
                Collections.reverse(InfoShowActivity.this.fileNames);
                int lastIndex = InfoShowActivity.this.fileNames.size() - 1;
                FileListAdapter adapter = new FileListAdapter(InfoShowActivity.this, InfoShowActivity.this.fileNames);
                InfoShowActivity.this.gallery.setAdapter(adapter);
                if (InfoShowActivity.this.fileNames.size() > 0)
                {
                    // Detach the series and call a() on it before the first rows are added.
                    if (InfoShowActivity.this.dataSet != null) {
                        InfoShowActivity.this.dataSet.b(InfoShowActivity.this.series);
                    }
                    InfoShowActivity.this.series.a();
                    new LoadDataTask().execute(3, InfoShowActivity.this.fileNames.get(lastIndex));
                }
                else
                {
                    InfoShowActivity.this.progressDialog.dismiss();
                }
            }
            else if ("2".equals(result))
            {
                // Step 2 done: the total now counts every kept line in the file.
                InfoShowActivity.this.totalView.setText(InfoShowActivity.this.getResources().getString(R.string.total_b) + " " + InfoShowActivity.this.lines.size() + " " + InfoShowActivity.this.getResources().getString(R.string.total_a));
            }
            else if ("3".equals(result))
            {
                InfoShowActivity.this.totalView.setText(InfoShowActivity.this.getResources().getString(R.string.total_b) + " " + InfoShowActivity.this.lines.size() + " " + InfoShowActivity.this.getResources().getString(R.string.total_a));
                
                // Step 3 done: rescale and dismiss the dialog, then read the rest of the same
                // file.
                InfoShowActivity.refreshChart(InfoShowActivity.this);
                
                new LoadDataTask().execute(2, InfoShowActivity.this.fileNames.get(InfoShowActivity.this.fileNames.size() - 1));
            }
            else if ("4".equals(result))
            {
                // Step 4 done: rescale after the page and dismiss the dialog that loadMore showed.
                InfoShowActivity.refreshChart(InfoShowActivity.this);
            }
            super.onPostExecute(result);
        }
    }
    
    public static void refreshChart(InfoShowActivity activity)
    {
        // Detach and re-attach the series around the rescale.
        activity.dataSet.b(activity.series);
        activity.dataSet.a(activity.series);
        
        // The array's first two values span -13 to lines.size() * 13, matching appendRow's 13-unit
        // x step for every loaded line, shown or not; the last two are -55 and 125 for unit 1, and
        // -67 and 257 otherwise.
        if (activity.degreeUnit == 1)
        {
            
            activity.chartRenderer.a(new double[] {
                -13.0D, activity.lines.size() * 13, -55.0D, 125.0D });
        }
        else
        {
            activity.chartRenderer.a(new double[] {
                -13.0D, activity.lines.size() * 13, -67.0D, 257.0D });
        }
        // y bounds are padded by the spread, at least 1. Example: max 37.2 and min 36.5 give 0.7,
        // raised to 1, so 38.2 and 35.5. With no rows yet, the sentinels give -4000, raised to 1,
        // so -1999 and 1999.
        double range = activity.maxTemp - activity.minTemp;
        if (range < 1.0D) {
            range = 1.0D;
        }
        activity.chartRenderer.c(activity.maxTemp + range, 0);
        activity.chartRenderer.d(activity.minTemp - range, 0);
        activity.temperatures.clear();
        activity.chartView.invalidate();
        activity.progressDialog.dismiss();
    }
    
    public static void appendRow(InfoShowActivity info)
    {
        // Each call turns line rowOffset / 13 into one row and one point.
        final TableRow tableRow = (TableRow)info.getLayoutInflater().inflate(R.layout.tablerow, null);
        
        TextView tid = (TextView)tableRow.findViewById(R.id.tid);
        
        TextView ttemp = (TextView)tableRow.findViewById(R.id.ttemp);
        
        TextView tmax = (TextView)tableRow.findViewById(R.id.tmax);
        
        TextView tmin = (TextView)tableRow.findViewById(R.id.tmin);
        
        tid.setBackgroundResource(R.drawable.tablebordergreen);
        
        ttemp.setBackgroundResource(R.drawable.tablebordergreen);
        
        tmax.setBackgroundResource(R.drawable.tablebordergreen);
        
        tmin.setBackgroundResource(R.drawable.tablebordergreen);
        
        // Takes everything before the last "-"; for a line "d t 36.5°-x\n" this gives "d t 36.5°".
        String date = info.lines.get(info.rowOffset / 13).substring(0, info.lines.get(info.rowOffset / 13).lastIndexOf("-"));
        
        // The first and last spaces split it into "d", "t" and "36.5°"; any extra spaces stay in
        // the middle field.
        tid.setText(date.substring(0, date.indexOf(" ")));
        ttemp.setText(date.substring(date.indexOf(" ") + 1, date.lastIndexOf(" ")));
        tmax.setText(date.substring(date.lastIndexOf(" ") + 1));
        if (info.lines.get(info.rowOffset / 13).lastIndexOf("-") != -1) {
            // Text after the last "-", "x\n" in the example, including the newline.
            tmin.setText(info.lines.get(info.rowOffset / 13).substring(info.lines.get(info.rowOffset / 13).lastIndexOf("-") + 1));
        }
        // Inserted at index 0, so the most recently added row is shown first.
        info.infoTable.addView(tableRow, 0);

        // From the last space to the last "-" gives " 36.5°"; cutting at "°" leaves " 36.5", and
        // parseDouble ignores the leading space.
        double temperature =
            Double.parseDouble(info.lines.get(info.rowOffset / 13).substring(info.lines.get(info.rowOffset / 13).lastIndexOf(" "), info.lines.get(info.rowOffset / 13).lastIndexOf("-")).split("°")[0]);

        // The -2000 and 2000 starting values make the first reading both the maximum and the
        // minimum.
        if (temperature > info.maxTemp) {
            info.maxTemp = temperature;
        }
        if (temperature < info.minTemp) {
            info.minTemp = temperature;
        }
        // The point and its x label share x = rowOffset; the label is the middle field, "t" in the
        // example.
        info.series.a(info.rowOffset, temperature);
        
        info.chartRenderer.a(info.rowOffset, date.substring(date.indexOf(" ") + 1, date.lastIndexOf(" ")));
        
        // Moves to the next line: rowOffset / 13 always equals the number of rows appended so far.
        info.rowOffset += 13;
    }
}
