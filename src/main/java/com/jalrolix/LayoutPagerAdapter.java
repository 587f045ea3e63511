/*
 * Works out how many pager pages the presets need and creates a page fragment per position.
 * setLayoutsInfo must be called before the pager asks for pages, since it both sets the count and
 * pushes the shared values into LayoutPageFragment's static fields.
 */
package com.jalrolix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class LayoutPagerAdapter extends FragmentPagerAdapter {
    private int pagesnumber = 0;

    public LayoutPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    public void setLayoutsInfo (int layouts, int holders, String packagename, Context context) {
        // Ceiling division: 14 layouts with 6 holders gives 2 full pages plus 1 for the remainder
        // of 2, so 3; holders must be nonzero.
        pagesnumber = layouts / holders;
        if (layouts % holders > 0)
            pagesnumber++;
        LayoutPageFragment.setHoldersNumber(holders);
        LayoutPageFragment.setLayoutsNumber(layouts);
        LayoutPageFragment.setPackagename(packagename);
        LayoutPageFragment.setContext(context);
    }

    public int getPagesNumber() {
       return pagesnumber;
    }
    
    @Override
    public Fragment getItem(int position) {
        // Only the page index travels in the arguments; everything else comes from the static
        // fields set above.
        Fragment fragment = new LayoutPageFragment();
        Bundle args = new Bundle();
        args.putInt(LayoutPageFragment.ARG_PAGE, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return pagesnumber;
    }
}
