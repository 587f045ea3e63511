/*
 * Scales each pixel's channels in place by a factor from its distance to the picture's centre,
 * keeping alpha.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Darkens towards the corners. "strength" (0..1, default 0.6) is how much the corners lose;
 * "radius" (0..1 of the half diagonal, default 0.5) is where the darkening starts.
 */
public class VignetteFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private float strength_;
  private float radius_;

  @Override
  protected void onSetParams() {
    strength_ = FilterParams.getFloat(params_, "strength", 0.6f);
    radius_ = FilterParams.getFloat(params_, "radius", 0.5f);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    float cx = image.width / 2f, cy = image.height / 2f;
    float max = (float) Math.sqrt(cx * cx + cy * cy);
    for (int y = 0; y < image.height; y++) {
      for (int x = 0; x < image.width; x++) {
        // 0 at the centre and 1 at the corners, since max is the half diagonal.
        float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
        float t = constrain((d - radius_) / (1 - radius_), 0f, 1f);
        // Quadratic falloff past the radius: with defaults, d = 0.75 gives t = 0.5 and f = 0.85,
        // and a corner gives f = 0.4. Channels are truncated, and a strength above 1 gives a
        // negative f that rgb clamps to 0.
        float f = 1 - strength_ * t * t;
        int i = y * image.width + x, p = image.data[i];
        image.data[i] = (p & 0xff000000) | FilterParams.rgb((int) (((p >> 16) & 0xff) * f),
            (int) (((p >> 8) & 0xff) * f), (int) ((p & 0xff) * f)) & 0xffffff;
      }
    }
  }
}
