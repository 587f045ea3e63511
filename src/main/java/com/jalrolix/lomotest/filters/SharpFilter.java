/*
 * Sharpens in place, channel by channel, against a radius-1 BlurFilter.blur copy, keeping alpha.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Unsharp mask: adds "amount" (default 1) times the difference from a 1-pixel blur.
 */
public class SharpFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private float amount_;

  @Override
  protected void onSetParams() {
    amount_ = FilterParams.getFloat(params_, "amount", 1f);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    int[] soft = BlurFilter.blur(image.data, image.width, image.height, 1);
    int[] d = image.data;
    for (int i = 0; i < d.length; i++) {
      int p = d[i], s = soft[i];
      // & binds tighter than |, so the opaque alpha from rgb is masked off before the pixel's own
      // alpha is added.
      d[i] = (p & 0xff000000) | FilterParams.rgb(sharpen((p >> 16) & 0xff, (s >> 16) & 0xff),
          sharpen((p >> 8) & 0xff, (s >> 8) & 0xff), sharpen(p & 0xff, s & 0xff)) & 0xffffff;
    }
  }

  private int sharpen(int v, int soft) {
    // Amount 1 turns 120 over a soft 100 into 140, and 250 over 200 into 300, which rgb clamps to
    // 255.
    return Math.round(v + amount_ * (v - soft));
  }
}
