/*
 * Holds one lazily created shared instance whose textView field any caller can set or read.
 */
package app.state;

import android.widget.TextView;

public class TempDisplay {
    public TextView textView;
    public static TempDisplay instance;

    public static TempDisplay getInstance() {
        if (instance == null) {
            instance = new TempDisplay();
        }
        return instance;
    }
}
