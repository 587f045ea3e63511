/*
 * Overwrites each pixel in place with its integer luma, keeping alpha.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Black and white: each pixel takes its luminance on all three channels.
 */
public class GrayFilter extends Filter {

  private static final long serialVersionUID = 1L;

  @Override
  protected void onSetParams() {
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    int[] d = image.data;
    for (int i = 0; i < d.length; i++) {
      int p = d[i];
      // BT.601 weights in thousandths; they sum to 1000, so white stays 255 and the result fits
      // one channel byte.
      int y = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
      d[i] = (p & 0xff000000) | (y << 16) | (y << 8) | y;
    }
  }
}
