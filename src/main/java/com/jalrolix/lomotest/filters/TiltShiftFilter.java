/*
 * Blurs the whole picture once through BlurFilter.blur. Then, row by row, each channel is Lerp of
 * the sharp and blurred values with a weight t taken from the row's distance to the band; alpha is
 * kept.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Keeps a horizontal band sharp and blurs the rest more the farther it lies from the band:
 * "center" and "band" are shares of the height (defaults 0.5 and 0.3), "radius" the blur in pixels
 * (default 4).
 */
public class TiltShiftFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private float center_;
  private float band_;
  private int radius_;

  @Override
  protected void onSetParams() {
    center_ = FilterParams.getFloat(params_, "center", 0.5f);
    band_ = FilterParams.getFloat(params_, "band", 0.3f);
    radius_ = (int) FilterParams.getFloat(params_, "radius", 4);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    int[] soft = BlurFilter.blur(image.data, image.width, image.height, radius_);
    float half = band_ / 2;
    for (int y = 0; y < image.height; y++) {
      // Distance past the band's edge as a share of the height; inside the band it is negative and
      // t is 0.
      float dist = Math.abs(y / (float) image.height - center_) - half;
      // t goes from 0 at the band's edge to 1 one half-band farther: height 1000 with defaults
      // gives 0 at row 650, 0.5 at 725 and 1 from 800. The 0.01 floor keeps a zero band from
      // dividing by zero.
      float t = constrain(dist / Math.max(half, 0.01f), 0f, 1f);
      for (int x = 0; x < image.width; x++) {
        int i = y * image.width + x, p = image.data[i], s = soft[i];
        image.data[i] = (p & 0xff000000)
            | (Math.round(Lerp((p >> 16) & 0xff, (s >> 16) & 0xff, t)) << 16)
            | (Math.round(Lerp((p >> 8) & 0xff, (s >> 8) & 0xff, t)) << 8)
            | Math.round(Lerp(p & 0xff, s & 0xff, t));
      }
    }
  }
}
