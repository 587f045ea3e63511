/*
 * Shows one page of preset thumbnails in a fixed grid of image holders. Static fields, filled by
 * the pager adapter before any page is built, hold the holder count, total preset count, package
 * name and context shared by every page, while each instance reads only its page index from its
 * arguments. On view creation it works out how many presets fall on its page, loads each one's
 * drawable by resource name, and clears the remaining holders.
 */
package com.jalrolix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LayoutPageFragment extends Fragment {
    public static final String ARG_PAGE = "page";
    /**
     * Holder view ids in slot order; slot i on a page shows preset holders*page+i, so holders must
     * not exceed these six entries.
     */
    public static final int[] holderId = {
        R.id.lth01, R.id.lth02, R.id.lth03,
        R.id.lth04, R.id.lth05, R.id.lth06
    };

    public static int holders = 0;
    public static int layoutsTotal = 0;
    public static String packageName;
    public static Context context;

    public static void setHoldersNumber (int h) {
        holders = h;
    }
    
    public static void setLayoutsNumber (int l) {
        layoutsTotal = l;
    }

    public static void setPackagename(String pkg){
        packageName = pkg;
    }

    public static void setContext(Context cnxt){
        // Keeps the application context rather than the caller, so this static field does not hold
        // on to an activity.
        context = cnxt.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.layouts_fragment, container, false);

        int page = getArguments().getInt(ARG_PAGE);

        // Presets left from this page on, capped at one full page: with 14 presets and 6 holders,
        // page 0 gives 14, capped to 6, and page 2 gives 14-12 = 2.
        int layouts = layoutsTotal - holders * page;
        if (layouts > holders) 
            layouts = holders;
        for (int i = 0; i<holders; i++) {
            ImageView img = (ImageView) rootView.findViewById(holderId[i]);
            if (i < layouts) {
                String resourcename = CameraListFragment.getPresets(context, false)
                        .getProcessingPresets()[holders * page + i].getImageResourceName();
                // getIdentifier returns 0 when no drawable has that name.
                int id = getResources().getIdentifier(resourcename, "drawable", packageName);
                img.setImageResource(id);
            }  else {
                // Clears the slots past the last preset on a partly filled final page.
                img.setImageDrawable(null);
            }
        }
        
        return rootView;
    }
}
