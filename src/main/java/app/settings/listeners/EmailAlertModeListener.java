/*
 * Records which of two radio buttons is checked as activity.emailType: 0 for baojing and 1 for
 * lianxu.
 */
package app.settings.listeners;

import android.widget.RadioGroup;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.EmailActivity;

public class EmailAlertModeListener implements RadioGroup.OnCheckedChangeListener {
    public final EmailActivity activity;

    public EmailAlertModeListener(EmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id, including -1 when the group is cleared, leaves emailType
        // unchanged.
        switch (checkedId) {
            case R.id.baojing:
                activity.emailType = 0;
                break;
            case R.id.lianxu:
                activity.emailType = 1;
                break;
        }
    }
}
