/*
 * Shows a list of drawable resource ids as image cells in a grid or list. getCount follows the
 * list size. getView inflates the gridview layout only for new cells and stores their image view
 * in a GridItemHolder tag, so recycled cells skip the lookup.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritavia.irotg.R;

import java.util.List;

/**
 * 网格图标适配器
 */
public class GridIconAdapter extends BaseAdapter {
    /**
     * Drawable resource ids, one per cell. They are read at bind time, so edits to this list show
     * after notifyDataSetChanged.
     */
    public List<Integer> list;
    public LayoutInflater inflater;

    public GridIconAdapter(Context context, List<Integer> list) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the position itself, not the resource id stored at it.
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview, null);
            holder = new GridItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.grid_ico);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        holder.icon.setAdjustViewBounds(true);
        holder.icon.setImageResource(list.get(index));
        return convertView;
    }

    public class GridItemHolder {
        public ImageView icon;
    }
}
