/*
 * Routes a runtime-permission result to a method of the running subclass marked with
 * PermissionRequest, chosen by the first permission's grant result and by the requestCode field.
 */
package com.pritavia.irotg.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.state.PermissionRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {
    public final String tag = BaseActivity.class.getSimpleName();
    
    /**
     * Subclasses must set this to the code of their pending request; the callback matches against
     * this field, not against its own requestCode parameter.
     */
    public int requestCode = 0;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        Log.i(tag, " == onRequestPermissionsResult == ");
        if(grantResult.length > 0) {
            boolean result = (grantResult[0] == PackageManager.PERMISSION_GRANTED);
            
            // getDeclaredMethods covers only methods declared on the runtime class, private ones
            // included, so annotated methods of a superclass are never found; the first match is
            // invoked with no arguments and the search stops.
            Method[] methods = this.getClass().getDeclaredMethods();
            int requestPermissionCode = this.requestCode;
            for(Method method : methods) {
                if(method.isAnnotationPresent(PermissionRequest.class)) {
                    PermissionRequest annotation = method.getAnnotation(PermissionRequest.class);
                    if(result == annotation.permissionResult() && annotation.requestCode() == requestPermissionCode) {
                        try {
                            method.setAccessible(true);
                            method.invoke(this);
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

}
