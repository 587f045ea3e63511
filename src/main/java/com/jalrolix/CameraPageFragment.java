/*
 * Builds one pager page showing a camera preset's image, chosen by the "page" argument as an index
 * into the shared preset list. The package name and context used for that lookup are static and
 * must be set through setPackagename and setContext before any page view is created. The click and
 * long-click listeners belong to each instance and take effect only if set before onCreateView.
 */
package com.jalrolix;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CameraPageFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	public static String packageName;
	public static Context context;
	private View.OnClickListener cameraOnClickListener;
	private View.OnLongClickListener cameraOnLongClickListener;
	
    public CameraPageFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	 View rootView = inflater.inflate(R.layout.camera_list_item, container, false);
         int position = getArguments().getInt(ARG_PAGE);        
         ImageView iv = (ImageView) rootView.findViewById(R.id.camera_img);         
         if (cameraOnClickListener != null) {
        	 iv.setOnClickListener(cameraOnClickListener);
         }
         
         if (cameraOnLongClickListener != null) {
        	 iv.setOnLongClickListener(cameraOnLongClickListener);
         }
         
         // The image name comes from the preset at this page's index; getIdentifier resolves it
         // within the stored package name.
         String resourceName = CameraListFragment.getPresets(context, false).getCameraPresets()[position].getImageResourceName();
         Resources res = getResources();
         iv.setImageResource(res.getIdentifier(resourceName, "drawable", packageName));

        return rootView;
    }
    
    public static void setPackagename(String packagename) {
    	packageName = packagename;
    }
    
    public static void setContext(Context context) {
    	// Stores the application context rather than the given one, since the field is static and
    	// outlives any single activity.
    	CameraPageFragment.context = context.getApplicationContext();
    }
    
    public void setCameraOnClick(View.OnClickListener cameraOnClickListener) {
    	this.cameraOnClickListener = cameraOnClickListener;
    }
    
    public void setCameraOnLongClick(View.OnLongClickListener cameraOnLongClickListener) {
    	this.cameraOnLongClickListener = cameraOnLongClickListener;
    }
}
