/*
 * Replaces hue and saturation of every pixel in place through Android's HSV conversion, reusing
 * one array and keeping value and alpha.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;
import android.graphics.Color;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Tints the picture: every pixel takes the hue "hue" (degrees) and the saturation "saturation"
 * (0..1, default 0.5) and keeps its own value.
 */
public class ColorizeHsvFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private float hue_;
  private float saturation_;

  @Override
  protected void onSetParams() {
    // The hue defaults to 30 degrees.
    hue_ = FilterParams.getFloat(params_, "hue", 30f);
    saturation_ = FilterParams.getFloat(params_, "saturation", 0.5f);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    float[] hsv = new float[3];
    int[] d = image.data;
    for (int i = 0; i < d.length; i++) {
      Color.colorToHSV(d[i], hsv);
      // Black stays black because its value is 0, but greys and white take the tint, since only
      // their saturation changes.
      hsv[0] = hue_;
      hsv[1] = saturation_;
      d[i] = Color.HSVToColor(Color.alpha(d[i]), hsv);
    }
  }
}
