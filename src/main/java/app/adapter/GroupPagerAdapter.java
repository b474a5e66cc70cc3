/*
 * Pages a supplied list of views in a ViewPager, attaching each view on instantiateItem and
 * detaching it on destroyItem; the view itself is the page key.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GroupPagerAdapter extends PagerAdapter {
    public List<View> views;

    public GroupPagerAdapter(List<View> views) {
        this.views = views;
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
        ViewGroup parent = (ViewGroup) views.get(position).getParent();
        // addView throws for a view that still has a parent, so the old parent is emptied first;
        // this also drops that parent's other children.
        if (parent != null) {
            parent.removeAllViews();
        }
        container.addView(views.get(position));

        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
