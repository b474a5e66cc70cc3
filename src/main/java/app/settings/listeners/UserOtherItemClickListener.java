package app.settings.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.pritavia.irotg.activity.UserActivity;

/**
 * Item click handler that passes the clicked view to UserActivity.onIconChosen. Position and id
 * are not used.
 */
public class UserOtherItemClickListener implements AdapterView.OnItemClickListener {
    public final UserActivity activity;

    public UserOtherItemClickListener(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onIconChosen(view);
    }
}
