/*
 * Builds a fixed set of pager pages by inflating layouts once in the constructor and serves them
 * to a ViewPager. Each page view is added to the container on instantiateItem and removed on
 * destroyItem. The view itself is the key compared in isViewFromObject.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pritavia.irotg.R;

import java.util.ArrayList;
import java.util.List;

public class InflatedPagerAdapter extends PagerAdapter {
    public LayoutInflater inflater;
    public List<View> views = new ArrayList<>();

    public InflatedPagerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View items1 = inflater.inflate(R.layout.pager1, null);
        View items3 = inflater.inflate(R.layout.pager3, null);
        View items4 = inflater.inflate(R.layout.pager4, null);
        View items5 = inflater.inflate(R.layout.pager5, null);
        View items6 = inflater.inflate(R.layout.pager6, null);
        inflater.inflate(R.layout.pager7, null);

        // Page order is pager1, pager5, pager3, pager6, pager4, so position 1 shows pager5 rather
        // than the next layout inflated.
        views.add(items1);
        views.add(items5);
        views.add(items3);
        views.add(items6);
        views.add(items4);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each view was inflated with no parent, so it can be added directly.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
