/*
 * Remaps pixels in place from a copy taken first, since each output pixel reads another source
 * pixel. Each pixel samples along its own ray from the centre, at a rounded and clamped position.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Bends the picture round its centre as a fish-eye lens does: a pixel at distance r (a share of the
 * half diagonal) shows what lay at r * (1 - strength * (1 - r)), so the middle is enlarged while
 * the centre and the corners stay. "strength" defaults to 0.5.
 */
public class FishEyeFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private float strength_;

  @Override
  protected void onSetParams() {
    strength_ = FilterParams.getFloat(params_, "strength", 0.5f);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    int w = image.width, h = image.height;
    int[] src = image.data.clone();
    // The middle of the pixel grid, so a 101-pixel width gives cx = 50.
    float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
    float max = (float) Math.sqrt(cx * cx + cy * cy);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        float dx = x - cx, dy = y - cy;
        // Math.max keeps a 1 x 1 picture, whose max is 0, from dividing by zero.
        float r = (float) Math.sqrt(dx * dx + dy * dy) / Math.max(max, 1);
        float scale = 1 - strength_ * (1 - r);
        // With defaults on a 101 x 101 picture, max is about 70.7; pixel x = 60 on the centre row
        // has r about 0.141 and scale about 0.571, and samples x = 56.
        int sx = constrain(Math.round(cx + dx * scale), 0, w - 1);
        int sy = constrain(Math.round(cy + dy * scale), 0, h - 1);
        image.data[y * w + x] = src[sy * w + sx];
      }
    }
  }
}
