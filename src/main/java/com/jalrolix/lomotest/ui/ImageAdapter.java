/*
 * Backs a gallery-style list with an array of drawable resource ids: position n shows images[n],
 * and getItem returns that id boxed.
 */
package com.jalrolix.lomotest.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows one drawable per gallery position.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The array passed in is kept as is, so later changes to it show on the next getView.
	 */
	private final int[] images;

	public ImageAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; anything else is replaced by a
		// new one.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		view.setImageResource(images[position]);
		return view;
	}
}
