/*
 * Builds three 256-entry lookup tables once, in onSetParams, then maps each pixel's red, green and
 * blue through them, keeping alpha. Each table is the channel's own curve followed by the rgb
 * curve, so a pixel costs three array reads.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Maps each channel through a tone curve. "rgb", "red", "green" and "blue" give control points
 * "x:y x:y ..." (0..255), joined by straight lines; "rgb" applies after the channel's own curve.
 */
public class CurveFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private int[][] luts_;

  @Override
  protected void onSetParams() {
    int[] rgb = lut(FilterParams.get(params_, "rgb", "0:0 255:255"));
    luts_ = new int[3][];
    String[] names = {"red", "green", "blue"};
    for (int c = 0; c < 3; c++) {
      int[] own = lut(FilterParams.get(params_, names[c], "0:0 255:255"));
      luts_[c] = new int[256];
      for (int v = 0; v < 256; v++) {
        luts_[c][v] = rgb[own[v]];
      }
    }
  }

  static int[] lut(String points) {
    // Points must come in rising x. An empty string or a non-number throws NumberFormatException,
    // and a pair with no colon throws ArrayIndexOutOfBoundsException.
    String[] pairs = points.trim().split("\\s+");
    int[] xs = new int[pairs.length], ys = new int[pairs.length];
    for (int i = 0; i < pairs.length; i++) {
      String[] xy = pairs[i].split(":");
      xs[i] = Integer.parseInt(xy[0]);
      ys[i] = Integer.parseInt(xy[1]);
    }
    int[] lut = new int[256];
    for (int v = 0; v < 256; v++) {
      int k = 0;
      // For "0:0 128:64 255:255" and v = 192, k stops at 1, and the entry is Lerp of 64 and 255 at
      // (192 - 128) / 127.
      while (k < xs.length - 1 && xs[k + 1] < v) {
        k++;
      }
      // Values at or left of the first point take its y, and values past the last point take the
      // last y, so a single point gives a flat curve.
      if (v <= xs[0]) {
        lut[v] = ys[0];
      } else if (k == xs.length - 1) {
        lut[v] = ys[k];
      } else {
        lut[v] = Math.round(Lerp(ys[k], ys[k + 1], (v - xs[k]) / (float) (xs[k + 1] - xs[k])));
      }
      lut[v] = constrain(lut[v], 0, 255);
    }
    return lut;
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    int[] d = image.data;
    for (int i = 0; i < d.length; i++) {
      int p = d[i];
      d[i] = (p & 0xff000000) | (luts_[0][(p >> 16) & 0xff] << 16) | (luts_[1][(p >> 8) & 0xff] << 8)
          | luts_[2][p & 0xff];
    }
  }
}
