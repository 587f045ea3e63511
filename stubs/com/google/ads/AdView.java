/*
 * Stand-in for the old AdMob SDK's banner view (com.google.ads.AdView): shows the same visible
 * "Ad" box as the gms stand-in and, once attached to a window, reports one received ad to its
 * listener. It loads no ads.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends com.google.android.gms.ads.AdView implements Ad {

	private AdListener listener;
	private boolean reported;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		reportReceived();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		reportReceived();
	}

	private void reportReceived() {
		if (listener != null && !reported && isAttachedToWindow()) {
			reported = true;
			listener.onReceiveAd(this);
		}
	}

	/**
	 * Only drops the listener, while the SDK's destroy also releases the banner's resources.
	 */
	public void destroy() {
		listener = null;
	}
}
