/*
 * Binds user entries, each a map with an ico and a name value, to rows that hold an icon and a
 * centered label. getView inflates the current layout only for new rows and keeps both views in a
 * UserItemHolder tag for reuse. The icon is the fixed add drawable, a bitmap decoded from the ico
 * file path, or a placeholder when decoding yields nothing.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritavia.irotg.R;

import java.util.List;
import java.util.Map;

/**
 * 用户列表适配器
 */
public class UserListAdapter extends BaseAdapter {
    /**
     * Each map needs ico as a String, either the marker add or a file path, and name as a
     * CharSequence.
     */
    public List<Map<String, Object>> list;
    public LayoutInflater inflater;
    /** Row layout; it must hold itemIco and itemName (CategoryActivity sets griditem). */
    public int layout = R.layout.userlistitem;

    public UserListAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        UserItemHolder holder;
        if (convertView == null) {
            // layout is read only here, so changing it affects rows inflated afterwards, not
            // recycled ones.
            convertView = inflater.inflate(layout, null);
            holder = new UserItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.itemIco);
            holder.name = (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(holder);
        } else {
            holder = (UserItemHolder) convertView.getTag();
        }

        if ("add".equals(list.get(index).get("ico"))) {
            holder.icon.setImageResource(R.drawable.jia);
        } else {
            // Decoding runs on every bind, on the calling thread. It returns null for a missing or
            // undecodable file, which selects the zwtp placeholder.
            Bitmap bitmap = BitmapFactory.decodeFile((String) list.get(index).get("ico"));
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);
            } else {
                holder.icon.setImageResource(R.drawable.zwtp);
            }
        }

        holder.icon.setAdjustViewBounds(true);
        holder.name.setText((CharSequence) list.get(index).get("name"));
        holder.name.setGravity(Gravity.CENTER);
        return convertView;
    }

    public class UserItemHolder {
        public ImageView icon;
        public TextView name;
    }
}
