/*
 * Serves a list of already built views as ViewPager pages. A page's view is added to the container
 * when it is shown and removed when it is dropped. The view itself is the page key, so
 * isViewFromObject is an identity check.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

//为viewpager添加页面
public class MainPagerAdapter extends PagerAdapter {
    private ArrayList<View> mLayoutArray=new ArrayList<View>();

    public MainPagerAdapter(ArrayList<View> layoutArray) {
        mLayoutArray=layoutArray;
    }

    @Override
    public int getCount() {
        return mLayoutArray.size();
    }

    @Override
    public boolean isViewFromObject(View view,Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container,int position,Object object) {
        container.removeView(mLayoutArray.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container,int position) {
        container.addView(mLayoutArray.get(position),0);
        return mLayoutArray.get(position);
    }
}
