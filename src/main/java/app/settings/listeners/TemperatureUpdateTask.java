/*
 * Runnable that sends message code 17 to TempteratureActivity's handler for handling on that
 * handler's thread; any exception from sending is dropped.
 */
package app.settings.listeners;

import com.pritavia.irotg.activity.TempteratureActivity;

public class TemperatureUpdateTask implements Runnable {
    public final TempteratureActivity activity;
    
    public TemperatureUpdateTask(TempteratureActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        try {
            activity.handler.sendEmptyMessage(17);
        } catch (Exception e) {
        
        }
    }
}
