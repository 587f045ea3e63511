/*
 * FrameLayout that forwards every size change to one listener, so code that sizes a picture from
 * getWidth and getHeight, as TouchImageView.setBitmap does, can wait until those are known.
 */
package com.zentenia.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that tells its listener when its size changes, so that a picture can be fitted into it.
 */
public class Container extends FrameLayout {

	public interface OnContainerSizeChanged {
		void onContainerSizeChanged();
	}

	private OnContainerSizeChanged listener;

	public Container(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnContainerSizeChanged(OnContainerSizeChanged listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the change is just laid out.
		if (listener != null) {
			listener.onContainerSizeChanged();
		}
	}
}
