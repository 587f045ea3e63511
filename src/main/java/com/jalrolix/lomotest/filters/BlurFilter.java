/*
 * Blurs with a separable box filter: blur averages along rows, then along the columns of that
 * result, each pass writing a new array. processImage swaps the returned array into the image
 * instead of editing in place. SharpFilter and TiltShiftFilter call blur for their own soft
 * copies.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Box blur of "radius" pixels (default 2), horizontal then vertical.
 */
public class BlurFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private int radius_;

  @Override
  protected void onSetParams() {
    // A fractional radius is truncated, so 2.7 blurs with radius 2.
    radius_ = (int) FilterParams.getFloat(params_, "radius", 2);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    image.data = blur(image.data, image.width, image.height, radius_);
  }

  /** A blurred copy of the pixels; alpha is kept. */
  static int[] blur(int[] src, int w, int h, int radius) {
    int[] tmp = pass(src, w, h, radius, 1, w);
    return pass(tmp, h, w, radius, w, 1);
  }

  /** Averages along lines of n pixels, step apart; lines start lineStep apart. */
  private static int[] pass(int[] src, int n, int lines, int radius, int step, int lineStep) {
    int[] out = new int[src.length];
    for (int l = 0; l < lines; l++) {
      int base = l * lineStep;
      for (int i = 0; i < n; i++) {
        int r = 0, g = 0, b = 0, count = 0;
        // The window is clipped at the line's ends, so count shrinks there: radius 2 at i = 0
        // averages three pixels. A negative radius leaves count at 0, and the division throws
        // ArithmeticException.
        for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++) {
          int p = src[base + k * step];
          r += (p >> 16) & 0xff;
          g += (p >> 8) & 0xff;
          b += p & 0xff;
          count++;
        }
        out[base + i * step] = (src[base + i * step] & 0xff000000) | ((r / count) << 16)
            | ((g / count) << 8) | (b / count);
      }
    }
    return out;
  }
}
