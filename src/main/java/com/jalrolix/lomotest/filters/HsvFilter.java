/*
 * Adjusts every pixel in place in HSV space through Android's conversion, reusing one array and
 * keeping alpha.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Shifts the hue by "hue" degrees and scales saturation and value by "saturation" and "value"
 * (defaults 0, 1, 1).
 */
public class HsvFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private float hue_;
  private float saturation_;
  private float value_;

  @Override
  protected void onSetParams() {
    hue_ = FilterParams.getFloat(params_, "hue", 0f);
    saturation_ = FilterParams.getFloat(params_, "saturation", 1f);
    value_ = FilterParams.getFloat(params_, "value", 1f);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    float[] hsv = new float[3];
    int[] d = image.data;
    for (int i = 0; i < d.length; i++) {
      Color.colorToHSV(d[i], hsv);
      // Java's % keeps the sign, so the second step wraps negatives: 10 - 30 gives -20, then 340,
      // and 350 + 30 gives 20.
      hsv[0] = ((hsv[0] + hue_) % 360 + 360) % 360;
      // Greys have saturation 0, so scaling it and shifting hue leave them grey; only value
      // changes them.
      hsv[1] = constrain(hsv[1] * saturation_, 0f, 1f);
      hsv[2] = constrain(hsv[2] * value_, 0f, 1f);
      d[i] = Color.HSVToColor(Color.alpha(d[i]), hsv);
    }
  }
}
