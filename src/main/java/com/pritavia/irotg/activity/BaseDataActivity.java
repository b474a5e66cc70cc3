/*
 * Plots the stored readings from DbHelper.getInfoList() and looks for a rise between consecutive
 * readings. onCreate sets series, chartData, curve and chartView before calling loadRecords, which
 * uses all four. next and forward both reload the same list.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritavia.irotg.R;

import d.b.c.m.t;
import app.model.SensorRecord;
import app.state.CommonUtils;
import app.state.DbHelper;

import e.a.g.e_2;

import java.util.Calendar;
import java.util.List;

public class BaseDataActivity extends Activity {
	
	
	public RelativeLayout chartContainer;
	public DbHelper dbHelper;
	public e.a.f.c_2 chartData;
	public e.a.a_2 chartView;
	public e.a.f.d_2 series;
	public e.a.g.d_2 curve;
	public TextView summaryText;
	
	/**
	 * Null until loadRecords runs; index i is both the record's place on the chart and the day
	 * number shown in summaryText.
	 */
	public List<SensorRecord> records = null; 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_data);
		
		chartContainer = (RelativeLayout)findViewById(R.id.baseCurve);
		summaryText = (TextView)findViewById(R.id.plr);
		dbHelper = new DbHelper(this);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		series = new e.a.f.d_2("");
		chartData = new e.a.f.c_2();  //创建空的数据
		chartData.a(series);  //向空数据里面添加数据
		e.a.g.d_2 rendar = createCurve(Color.GREEN, e.a.e.d_2.CIRCLE, false);
		curve = rendar;
		// onCreate passes 0 and 100 as xMin and xMax and 36 and 36.6 as yMin and yMax; with x = i
		// * 10 in loadRecords, the first 11 records fall within 0..100.
		styleCurve(rendar, 0, 100, 36, 36.6, Color.WHITE, Color.WHITE);
		chartView = t.a(this, chartData, rendar);
		chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		loadRecords(); 
		
		if(records.size()>0){
			for(int i=0; i<records.size(); i++){
				// Each pair (i, i+1) is compared, so the last index has no successor; each pair
				// whose rise is between 0.3 and 0.6 overwrites the text, so the last such pair
				// wins. Example: readings 36.2, 36.3, 36.6 give rises 0.1 and 0.3, so the text
				// names day 2, taken from the index and not from the record's day field.
				if(i != records.size()-1){
					// Rounded as the stored readings are, so that 36.5 - 36.2 counts as 0.3, not 0.29999999999999716.
					double difference = CommonUtils.round2(records.get(i+1).data-records.get(i).data);
					if(difference>=0.3 && difference<=0.6)
					summaryText.setText("本月"+(i+1)+"号为排卵日");
				}
			}
		}
		
	}

	public final void loadRecords() {
		
		records = dbHelper.getInfoList();
		if (records == null) {
			return;
		}
		// The series is detached from chartData before its points are rebuilt and attached again
		// afterwards; chartView.invalidate() then requests a redraw.
		chartData.b(series);  // 从数据集中移除series
		series.a();  //清空series数据包含的各个点
		for (int i = 0; i < records.size(); i++) {
			// Records are spaced 10 apart on x, and the record's sid, turned into text, is passed
			// to curve with the same x.
			double x = i * 10;
			series.a(x, records.get(i).data);   // x轴为记录序号，温度为y轴
			curve.a(x, records.get(i).sid+"");
		}
		chartData.a(series);
		chartView.invalidate();
	}
	

	
	public e.a.g.d_2 createCurve(int color, e.a.e.d_2 style,boolean fillPoint ) { 

		e.a.g.d_2 renderer = new e.a.g.d_2();
		e_2 r = new e_2();
		r.b = color;  //设置点的颜色
		r.n = style;   //设置点的样式
		r.l = fillPoint;
		r.p = 2.0f;  //设置点的宽（或是半径）
		r.e_4 = 25.0f;
		renderer.t.add(r);
		return renderer ;
		
	}
	
public void styleCurve(e.a.g.d_2 componentRenderer,double xMin,double xMax,double yMin,
                    double yMax,int axescolor,int labelscolor){
        componentRenderer.b(xMin, 0); //设置x轴的最小值，仅对x轴0有效
        componentRenderer.a(xMax, 0); //设置x轴的最大值,仅对x轴0有效
        componentRenderer.c(yMax, 0); //设置y轴0的最大值
        componentRenderer.d(yMin, 0); //设置y轴0的最小值
        componentRenderer.m = 30;  //设置x轴Labels字体所用大小
        componentRenderer.j = axescolor; //设置X,Y轴数字所用颜色
        componentRenderer.l = labelscolor; //设置x,y轴标签所用的颜色
        componentRenderer.N = 0;  //X轴labels的间距,默认0
        componentRenderer.O = 10; ///Y轴labels的间距
        componentRenderer.a(Paint.Align.LEFT); //设置轴Labels的方位即labels是显示在左边还是右边
        componentRenderer.m0[0] = Color.BLACK; //设置Y轴labels的颜色
        componentRenderer.c0 = 5; //设置轴labels的宽度
        componentRenderer.q = true; //是否显示轴的线
        componentRenderer.r = true;  //是否显示Labels
        componentRenderer.w= new int[] { 0, 0, 0, 0 };  //设置图距离整个画布距边周的距离
        componentRenderer.W = 0;  //设置X轴和Y轴坐标名称显示坐标，默认为0x55
        componentRenderer.S = true;  //显示网络，默认不显示
        componentRenderer.T = true; //设置是否在图上显示值
        componentRenderer.d0 = Color.GRAY;  //描绘网络所用的颜色
        componentRenderer.n = false;  //设置图例是否显示
        componentRenderer.k = true;
        componentRenderer.I = 25; //画点显示的点的有圆、菱形等等
        componentRenderer.h0 = 100f;  //x轴上显示的个数
        componentRenderer.l0 = Color.WHITE;  //设置点上text值的颜色

		componentRenderer.a(true);

}
	/**
	 * next and forward both reload the full list; no page or date state changes between presses.
	 */
	public void next(View view){
		loadRecords();
	}

	public void forward(View view){
		loadRecords();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base_data, menu);
		return true;
	}



}
