/*
 * A transparent layout holding one image button that steps through a list of images and reports
 * the matching id on each tap. init must run before the first tap, because clicks read the arrays
 * and the handler it stores.
 */
package com.jalrolix.lomotest.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SelectControl extends RelativeLayout {

	public interface ChangedHandler {
		void onChanged(int selected);
	}

	// --FIELDS---------------------------------------------------------------------------------------------------

	// --views----------------------------------------------------------------------------------------------------
	private ImageButton mainIconButton_;

	// --handlers-------------------------------------------------------------------------------------------------
	private ChangedHandler handler_;

	// --other----------------------------------------------------------------------------------------------------
	private int index_;
	/**
	 * Parallel arrays: images_[i] is shown while ids_[i] is selected, so images_ needs at least as
	 * many entries as ids_.
	 */
	private int[] ids_;
	private int[] images_;

	// --METHODS--------------------------------------------------------------------------------------------------

	public SelectControl(final Context context) {
		super(context);
		initUi();
	}

	public SelectControl(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initUi();
	}

	public SelectControl(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initUi();
	}

	private void initUi() {
		final LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setBackgroundColor(Color.TRANSPARENT);

		mainIconButton_ = new ImageButton(getContext());
		mainIconButton_.setBackgroundColor(Color.TRANSPARENT);
		mainIconButton_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onMainImageClicked();
			}
		});
		addView(mainIconButton_);
	}

	/**
	 * Advances and wraps around: with three ids, index 2 becomes 3, which resets to 0, so image 0
	 * shows and ids_[0] goes to the handler.
	 */
	private void onMainImageClicked() {
		index_++;
		if (index_ >= ids_.length) {
			index_ = 0;
		}
		mainIconButton_.setImageResource(images_[index_]);
		handler_.onChanged(ids_[index_]);
	}

	public void init(final ChangedHandler handler,
			final int[] images, final int[] ids,
			final int selected) {
		handler_ = handler;
		ids_ = ids;
		images_ = images;
		// If no id matches selected, the index is left unchanged and no image is set. If several
		// match, the last match wins.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == selected) {
				index_ = i;
				mainIconButton_
						.setImageResource(images[index_]);
			}
		}
	}
}
