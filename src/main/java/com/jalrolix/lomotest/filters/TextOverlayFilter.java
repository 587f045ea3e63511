/*
 * Draws text by copying the pixels into a new bitmap and drawing there with a Canvas. It then
 * copies the result back into the same array and recycles the bitmap.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

/**
 * Draws "text" in the bottom right corner, in "color" (default #FFFF9900) at "size" (a share of
 * the picture's height, default 0.06), like a camera's date stamp.
 */
public class TextOverlayFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private String text_;
  private int color_;
  private float size_;

  @Override
  protected void onSetParams() {
    text_ = FilterParams.get(params_, "text", "");
    // Color.parseColor throws IllegalArgumentException on a string it cannot read, when the
    // parameters are set.
    color_ = Color.parseColor(FilterParams.get(params_, "color", "#FFFF9900"));
    size_ = FilterParams.getFloat(params_, "size", 0.06f);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    Bitmap bitmap = image.toBitmap();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(color_);
    // At least 1 pixel, so a zero or tiny size still gives a usable text size.
    paint.setTextSize(Math.max(1, image.height * size_));
    paint.setTextAlign(Paint.Align.RIGHT);
    float margin = image.height * size_ / 2;
    // Right alignment makes x the text's right end and y its baseline: height 1000 with size 0.06
    // gives 60-pixel text, a 30-pixel margin and the baseline at y = 970, so descenders reach
    // below it.
    new Canvas(bitmap).drawText(text_, image.width - margin, image.height - margin, paint);
    bitmap.getPixels(image.data, 0, image.width, 0, 0, image.width, image.height);
    bitmap.recycle();
  }
}
