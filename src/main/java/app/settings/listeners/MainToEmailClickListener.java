/*
 * Closes MainActivity's popupWindow and then starts EmailActivity from it, so the popup is gone
 * before the screen changes.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.pritavia.irotg.activity.EmailActivity;
import com.pritavia.irotg.activity.MainActivity;

public class MainToEmailClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainToEmailClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        Intent intent = new Intent(activity, EmailActivity.class);
        activity.startActivity(intent);
    }
}
