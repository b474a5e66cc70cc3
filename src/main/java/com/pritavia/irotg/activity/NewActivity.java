/*
 * Main screen: it picks the app language from preferences and applies it before inflating the
 * layout. It then fills shared CommonUtils fields (device model and user, started flag, current
 * name, login state and remote credentials) and wires a navigation drawer and a two-page
 * ViewPager. All of the setup runs inside one try block, so a failure at any step is logged under
 * "newAct" and the steps after it are skipped. Back navigation does not return to the caller; it
 * starts TempteratureActivity and finishes this screen.
 */
package com.pritavia.irotg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.adapter.GroupPagerAdapter;
import app.database.InfoDatabaseHelper;
import app.model.SensorInfo;
import app.state.CommonUtils;
import app.state.ConfigManager;
import app.state.TempDisplay;

import java.util.ArrayList;
import java.util.Locale;

public class NewActivity extends AppCompatActivity{
    public DrawerLayout drawerLayout;
    public NavigationView navView;
    public ImageView drawerButton;
    public ConfigManager dataStore;
    /**
     * Static, so this handle is shared by all instances and is reassigned on each onCreate.
     */
    public static SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public TextView itemTemp;

    public ViewPager viewPager;
    public ArrayList<View> pageViews;
    public TextView pageLabel;
    public LinearLayout pageIndicator;

    /**
     * Holds the stored setlanguage flag; while it is false, the device language decides the code
     * written below.
     */
    public boolean languageSet=false;

    public boolean started=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            MyApplication.activities.add(this);
            prefs=getSharedPreferences("set",MODE_PRIVATE);
            editor=prefs.edit();

            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            String phoneLanguage=config.locale.getLanguage();
            languageSet=prefs.getBoolean("setlanguage", false);
            // Only a matching device language is mapped to a code. For any other language nothing
            // is written, and the getInt default below yields 1, so a device set to French ends up
            // in simplified Chinese.
            if(!languageSet){
                if("zh-CN".equals(phoneLanguage)){
                    editor.putInt("language", 1);
                }else if("en".equals(phoneLanguage)){
                    editor.putInt("language", 2);
                }
                editor.commit();
            }
            // 1 selects simplified Chinese and 2 English; any other stored code leaves the locale
            // as it is.
            int language=prefs.getInt("language", 1);
            if (language==1){
                Locale locale=Locale.SIMPLIFIED_CHINESE;
                CommonUtils.setAppLocale(this, locale);
            }else if (language==2){
                Locale locale=Locale.ENGLISH;
                CommonUtils.setAppLocale(this, locale);
            }
            //语言设置之后再加载布局
            setContentView(R.layout.activity_new);
            //强制竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            CommonUtils.model=Build.MODEL;
            CommonUtils.user=Build.USER;

            Intent intent=getIntent();
            if(intent!=null && intent.getExtras()!=null){
                Bundle b=intent.getExtras();
                b.getInt("op");
            }
            CommonUtils.appStarted=started;
            new InfoDatabaseHelper(this);
            dataStore =new ConfigManager(this);
            LinearLayout linearLayout=(LinearLayout) findViewById(R.id.temp_layout);
            itemTemp=(TextView)findViewById(R.id.itemp);
            // "Guest" is both the default and the signed-out marker. Any other stored name sets
            // isLoggedIn and, when a SensorInfo entry exists for that name, copies its remote user
            // and password into CommonUtils; otherwise the earlier values stay.
            CommonUtils.currentName=prefs.getString("defaultName", "Guest");
            if("Guest".equals(CommonUtils.currentName)){
                itemTemp.setText("Guest");

            }else{
                itemTemp.setText(CommonUtils.currentName);
                CommonUtils.isLoggedIn=true;
                SensorInfo si= dataStore.findByName(CommonUtils.currentName);
                if(si!=null){
                    CommonUtils.userName=si.remoteUser;
                    CommonUtils.password=si.remotePass;
                }
            }
            // Gives the TempDisplay singleton a reference to this activity's label.
            TempDisplay.getInstance().textView=itemTemp;

            TextView tvBattery=(TextView)findViewById(R.id.usb_temp_real);
            TextView tvMin=(TextView)findViewById(R.id.usb_temp_real2);
            TextView tvMax=(TextView)findViewById(R.id.usb_temp_real3);
            TextView tvTemp=(TextView)findViewById(R.id.usb_temp_real4);
            TextView tvState=(TextView)findViewById(R.id.usb_temp_real5);

            setupDrawer();

            viewPager = (ViewPager) findViewById(R.id.viewpage);
            pageViews = new ArrayList<View>();
            pageIndicator = (LinearLayout) findViewById(R.id.llt_page_indicator);
            // Builds two pages from the same layout and gives each a fixed label; after the loop,
            // pageLabel points at the second page's label.
            for (int i = 0; i < 2; i++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.viewpage, null);
                pageLabel = (TextView) view.findViewById(R.id.tv1);
                switch (i) {
                    case 0:
                        pageLabel.setText("体温");
                        break;
                    case 1:
                        pageLabel.setText("物体");
                        break;
                    default:
                        break;
                }
                pageViews.add(view);
            }


            // The adapter receives the page list in the order built above, so index 0 is the first
            // labelled page.
            GroupPagerAdapter pagerAdapter = new GroupPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            // 绑定回调
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onPageSelected(int position) {
                    // 每滚动一次到新的页码，重新设置底部指示小点状态
                    int childCount = pageIndicator.getChildCount();
                    // Expects pageIndicator to hold one ImageView per page. Resetting every dot
                    // first leaves only the selected one marked.
                    for (int i = 0; i < childCount; i++) {
                        ((ImageView) pageIndicator.getChildAt(i))
                                .setImageResource(R.drawable.circle_act_no);
                    }
                    ((ImageView) pageIndicator.getChildAt(position)).setImageResource(R.drawable.circle_act); // 设置选中页的圆点选中状态
                }
            });





        } catch (Exception e) {
            // Logs only the exception text, not the stack trace.
            Log.e("newAct", e.toString());
        }

    }
    @Override
    public void onDestroy(){
        // Pairs with the add in onCreate, so the shared activity list drops finished instances.
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Replaces the default back action: it opens TempteratureActivity with op set to 1, slides
        // the transition and finishes this activity so it is not left on the stack.
        Intent intent=new Intent(this,TempteratureActivity.class);
        intent.putExtra("op", 1);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        NewActivity.this.finish();
    }

    /**
     * Looks up the drawer views and makes the menu image toggle the drawer open or closed on each
     * tap.
     */
    public final void setupDrawer(){
        drawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
        navView=(NavigationView) findViewById(R.id.navView);
        drawerButton=(ImageView) findViewById(R.id.drawer_enu);
        navView.getHeaderView(0);
        drawerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(drawerLayout.isDrawerOpen(navView)){
                    drawerLayout.closeDrawer(navView);
                }else{
                    drawerLayout.openDrawer(navView);
                }
            }
        });

        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning false tells NavigationView not to show the tapped item as selected,
                // and no other action is taken.
                return false;
            }
        });
    }
}
