/*
 * Validates the number typed into the editInterval field of the builder's layoutView. A whole
 * number from 1 to 50000 is stored as the rowCount preference, and SettingActivity's settings list
 * is rebuilt from prefs. layoutView must be inflated before any click.
 */
package app.settings.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.SettingActivity;

import app.dialog.CustomDialog;

public class SettingRowCountDialogListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;
    public final CustomDialog.Builder builder;

    public SettingRowCountDialogListener(SettingActivity activity, CustomDialog.Builder dialogRef) {
        this.activity = activity;
        this.builder = dialogRef;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText input = (EditText) builder.layoutView.findViewById(R.id.editInterval);
        String value = input.getText().toString().trim();
        int intValue;
        // Empty, non-numeric, over five digits or out-of-range input, for example 0 or 50001, only
        // shows the logrange toast and nothing is saved.
        if (value.matches("[0-9]{1,5}") && (intValue = Integer.parseInt(value)) <= 50000 && intValue >= 1) {
            // The regex runs first, so parseInt only sees one to five digits and cannot throw;
            // e.g. "00042" becomes 42.
            activity.prefEditor.putInt("rowCount", intValue);
            activity.prefEditor.commit();

            // commit has already written the value, so buildSettingItems reads the new count.
            // Clearing and refilling keeps settingItems the same list object.
            activity.settingItems.clear();
            activity.settingItems.addAll(activity.buildSettingItems(activity.prefs, activity));
            activity.settingAdapter.notifyDataSetChanged();
            dialog.dismiss();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.logrange), Toast.LENGTH_SHORT).show();
        }
        // The dialog closes in both branches, including after the toast.
        dialog.dismiss();
    }
}
