/*
 * Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView): a plain view
 * that shows a visible "Ad" box where the banner would be. It loads and shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, while the SDK's AdView is a ViewGroup; setAdSize, setAdUnitId and loadAd are
 * absent.
 */
public class AdView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumHeight(50);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(255, 213, 79));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, paint);
	}
}
