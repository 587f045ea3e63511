/*
 * Wraps a packed ARGB int array with its size; pixel (x, y) sits at data[y * width + x], the index
 * every filter uses.
 */
package com.jalrolix.lomotest.core;

import android.graphics.Bitmap;

/**
 * A picture as ARGB pixels, row by row, that the filters change in place.
 */
public class Image {

  public int[] data;
  public int width;
  public int height;

  public Image(int[] data, int width, int height) {
    this.data = data;
    this.width = width;
    this.height = height;
  }

  public static Image fromBitmap(Bitmap bitmap) {
    int w = bitmap.getWidth(), h = bitmap.getHeight();
    int[] data = new int[w * h];
    // Stride w packs rows with no gap, so data.length is w * h.
    bitmap.getPixels(data, 0, w, 0, 0, w, h);
    return new Image(data, w, h);
  }

  public Bitmap toBitmap() {
    // A bitmap created this way is mutable, so TextOverlayFilter can draw on it.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(data, 0, width, 0, 0, width, height);
    return bitmap;
  }
}
