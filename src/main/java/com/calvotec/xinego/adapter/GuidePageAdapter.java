/*
 * Pager adapter whose page count is the length of COLORS. Each page is a TextView inflated for its
 * position, given that position's background color and labeled with its 1-based number over the
 * total.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotec.xinego.R;

//引导页的三页，GuidePageActivity把第3页（index 2）当作最后一页
public class GuidePageAdapter extends PagerAdapter {

    private static final int[] COLORS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};
    private Context context;

    public GuidePageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return COLORS.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.adapter_guide_page, container, false);
        page.setBackgroundColor(COLORS[position]);
        // For position 0 of three entries this gives "1/3".
        page.setText((position + 1) + "/" + COLORS.length);
        container.addView(page);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem casts the key back to a View.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
