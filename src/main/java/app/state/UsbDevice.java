/*
 * Extends UsbDriver with a readiness check that is true only when connection, usbInterface and
 * endpoint are all non-null. The constructor passes its arguments straight to UsbDriver.
 */
package app.state;

import android.content.Context;
import android.hardware.usb.UsbManager;

import driver.usb.base.UsbDriver;

public class UsbDevice extends UsbDriver {

    public boolean isReady() {
        return connection != null && usbInterface != null && endpoint != null;
    }

    public UsbDevice(UsbManager manager, Context context, String permission) {
        super(manager, context, permission);
    }
}
