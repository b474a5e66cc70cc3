/*
 * Alarm screen: on creation it plays the default ringtone, turns the screen on and disables the
 * keyguard. onDestroy re-enables the keyguard and releases the player, and toMainPage stops the
 * sound and opens the temperature screen.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

public class AlarmRemiindActivity extends Activity{
	public MediaPlayer mediaPlayer;
	public KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmremind);
		
		MyApplication.activities.add(this);
		mediaPlayer = new MediaPlayer();
		// If the ringtone cannot be set or prepared, the exception is only printed and the screen
		// opens without sound; mediaPlayer is non-null either way, so onDestroy can still release
		// it.
		try {
			mediaPlayer.setDataSource(AlarmRemiindActivity.this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,  
                "SimpleTime");
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it at
		// once leaves the screen to the normal timeout.
		mWakeLock.acquire();
		mWakeLock.release();
		
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("");
		// The keyguard stays disabled while this screen lives; onDestroy re-enables it.
		keyguardLock.disableKeyguard();
		
	}

    public void toWebPage(View v){
    	startActivity(new Intent(this, WebOperateActivity.class));
    }
    
    @Override
    public void onDestroy(){
    	MyApplication.activities.remove(this);
    	keyguardLock.reenableKeyguard();
    	mediaPlayer.release();
    	super.onDestroy();
    }
	
	public void toMainPage(View view){
		startActivity(new Intent(AlarmRemiindActivity.this, TempteratureActivity.class));
		// The ringtone stops through this button, or when the screen is closed (onDestroy releases
		// the player).
		mediaPlayer.stop();
		finish();
	}
}
