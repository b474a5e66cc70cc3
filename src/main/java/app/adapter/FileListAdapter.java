/*
 * Backs a list view with the given list of strings. Each position shows its string in a padded
 * TextView, and the position is also the item id. The list is kept by reference, so changes to it
 * appear after notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 日期文件适配器: one day-file name (without ".txt") per item, in list order.
 */
public class FileListAdapter extends BaseAdapter {
    public List<String> list;
    public Context context;

    public FileListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A recycled view is cast back to TextView and reused. Padding and text are set again on
        // every call, so no row keeps old text.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        view.setPadding(16, 8, 16, 8);
        view.setText(list.get(index));
        return view;
    }
}
