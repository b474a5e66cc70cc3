/*
 * Receives USB broadcasts and tells TempteratureActivity about detachment by sending message 5 to
 * its static handler; attachment is only logged and other actions are ignored.
 */
package app.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.pritavia.irotg.activity.TempteratureActivity;

public class UsbReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        switch (intent.getAction()) {
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                Log.d("BroadcastReceiver", "1");
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                // TempteratureActivity.handler is static, so it must already exist when a detach
                // arrives.
                TempteratureActivity.handler.sendEmptyMessage(5);
                Log.d("BroadcastReceiver", "0");
                break;
            default:
                break;
        }
    }
}
