/*
 * Closes MainActivity's popupWindow and then starts MessageActivity from it, so the popup is gone
 * before the screen changes.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.pritavia.irotg.activity.MainActivity;
import com.pritavia.irotg.activity.MessageActivity;

public class MainToMessageClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainToMessageClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        Intent intent = new Intent(activity, MessageActivity.class);
        activity.startActivity(intent);
    }
}
