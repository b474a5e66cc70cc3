/*
 * Supplies a fixed list of views to a ViewPager through the View-container overloads, with the
 * same add-and-remove behavior as ViewPagerAdapter and each view as its own page key.
 */
package app.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewPagerListAdapter extends PagerAdapter {
    public List<View> views;

    public ViewPagerListAdapter(List<View> views) {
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
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(views.get(position), 0);
        return views.get(position);
    }

    /**
     * Removes the view by position and ignores the object argument, which instantiateItem returned
     * as views.get(position).
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(views.get(position));
    }
}
