/*
 * Keeps a gallery's left and right arrow buttons and its two background image views in step with
 * the current selection. Each selection hides the left arrow at the first position and the right
 * arrow at the last. When the position moves away from an earlier non-negative index and both
 * background views exist, it cross-fades to the background resource for the new position. The
 * index is stored here and passed to the callback after every selection, and onNothingSelected
 * sets it to -1 and hides both arrows.
 */
package com.jalrolix.lomotest.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;

public class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private View leftButton;
	private View rightButton;
	private ImageAdapter adapter;
	private ImageView back1;
	private ImageView back2;
	/**
	 * Background resource ids indexed by gallery position, so there must be an entry for every
	 * position the adapter can select.
	 */
	private int[] backs;
	/**
	 * A negative value, either passed in or set by onNothingSelected, makes the next selection
	 * skip the fade.
	 */
	private int selectedIndex;
	ItemSelectedCallback callback;

	GalleryItemSelectedListener(View leftButton, View rightButton,
			ImageView galleryBack1,
			ImageView galleryBack2,
			ImageAdapter adapter,
			int[] backs, int selectedIndex, ItemSelectedCallback callback) {
		this.leftButton = leftButton;
		this.rightButton = rightButton;
		this.adapter = adapter;
		this.backs = backs;
		this.back1 = galleryBack1;
		this.back2 = galleryBack2;
		this.callback = callback;
		this.selectedIndex = selectedIndex;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (position <= 0)
			leftButton.setVisibility(View.INVISIBLE);
		else
			leftButton.setVisibility(View.VISIBLE);

		// With a single item (count 1), position 0 meets both tests and both arrows are hidden.
		if (position >= adapter.getCount() - 1)
			rightButton.setVisibility(View.INVISIBLE);
		else
			rightButton.setVisibility(View.VISIBLE);

		if (selectedIndex >= 0 && selectedIndex != position && back1 != null && back2 != null) {
			animateBackground(parent, back1, back2, backs[position]);
		}

		this.selectedIndex = position;
		callback.setSelectedIndex(this.selectedIndex );
	}

	public void onNothingSelected(AdapterView<?> parent) {
		this.selectedIndex = -1;
		callback.setSelectedIndex(this.selectedIndex );
		
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setVisibility(View.INVISIBLE);

	}
	/**
	 * Puts the new image on backOne, then fades backTwo from opaque to transparent over 2000 ms
	 * while backOne fades in over the same span. When backTwo's fade ends it gets the same image,
	 * so both views hold it once its alpha returns to normal.
	 */
	private void animateBackground(AdapterView<?> parent, final ImageView backOne,
			final ImageView backTwo, final int resId) {
		AlphaAnimation fadeInAnim = new AlphaAnimation(1.0f, 0.f);
		fadeInAnim.setDuration(2000);

		backOne.setImageResource(resId);
		Animation.AnimationListener animListIn = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				backTwo.setImageResource(resId);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

				AlphaAnimation fadeOutAnim = new AlphaAnimation(0.0f, 1.0f);
				fadeOutAnim.setDuration(2000);

				backOne.setImageResource(resId);

				Animation.AnimationListener animListOut = new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				};

				fadeOutAnim.setAnimationListener(animListOut);
				backOne.startAnimation(fadeOutAnim);
			}
		};

		fadeInAnim.setAnimationListener(animListIn);

		backTwo.startAnimation(fadeInAnim);
	}
	public interface ItemSelectedCallback{
		void setSelectedIndex(int idx);
	}
}
