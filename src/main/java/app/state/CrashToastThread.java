/*
 * Shows the crash_exit text as a long toast from its own thread, using the holder's mContext.
 * Looper.prepare gives the thread the message queue Toast needs. Looper.loop then runs until the
 * looper is quit, which nothing here does.
 */
package app.state;

import android.os.Looper;
import android.widget.Toast;

import com.pritavia.irotg.R;

public class CrashToastThread extends Thread {
    public final CrashContextHolder owner;

    public CrashToastThread(CrashContextHolder holder) {
        owner = holder;
    }

    @Override
    public void run() {
        Looper.prepare();
        Toast.makeText(owner.mContext,
                owner.mContext.getResources().getString(R.string.crash_exit),
                Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
