/*
 * Click listener that closes the PopupWindow given at construction; the SettingActivity argument
 * is accepted but not kept.
 */
package app.settings.listeners;

import android.view.View;
import android.widget.PopupWindow;

import com.pritavia.irotg.activity.SettingActivity;

public class DismissPopupListener implements View.OnClickListener {
    public final PopupWindow popup;

    public DismissPopupListener(SettingActivity settingActivity, PopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
