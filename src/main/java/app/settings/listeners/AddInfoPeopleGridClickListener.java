/*
 * Handles a tap in an AddInfoActivity icon grid. It copies the tapped cell's image into iconView,
 * sets hasPicture, and closes the popup that holds the grid. Position and id are not read.
 */
package app.settings.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.AddInfoActivity;

import app.state.CommonUtils;

public class AddInfoPeopleGridClickListener implements AdapterView.OnItemClickListener {
    public final AddInfoActivity activity;

    public AddInfoPeopleGridClickListener(AddInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.hasPicture = true;
        // Each grid cell must hold an ImageView with id grid_ico, or this cast fails.
        ImageView imgView = (ImageView) view.findViewById(R.id.grid_ico);
        Bitmap origBitmap = CommonUtils.getViewBitmap(imgView);
        activity.iconView.setImageBitmap(origBitmap);
        activity.popup.dismiss();
    }
}
