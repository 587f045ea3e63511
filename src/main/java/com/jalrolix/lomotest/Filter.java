/*
 * Base for image filters that a preset runs one after another. Parameters arrive as strings
 * through setParams, which then calls onSetParams; processImage on an Image is the one required
 * operation. Bitmap processing, per-pixel processing with init and clean, and user parameters are
 * optional hooks whose defaults do nothing, return false or return an empty list.
 */
package com.jalrolix.lomotest;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalrolix.lomotest.core.Image;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class Filter implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Set by Preset before every run; callers may pass null.
   */
  protected String outFileName_;

  public void setOutFileName(String outFile) {
    this.outFileName_ = outFile;
  }

  protected Param[] params_;

  /**
   * Clamps into [low, high]: constrain(300, 0, 255) is 255, constrain(-4, 0, 255) is 0.
   */
  protected static final int constrain(int amount, int low, int high) {
    return amount < low ? low : (amount > high ? high : amount);
  }

  protected static final float constrain(float amount, float low, float high) {
    return amount < low ? low : (amount > high ? high : amount);
  }

  /**
   * t is not clamped: Lerp(10, 20, 0.25f) is 12.5, while t = 2 extrapolates to 30.
   */
  public static final float Lerp(float a, float b, float t) {
    return a + t * (b - a);
  }

  public final void setParams(Param[] params) {
    params_ = params;
    onSetParams();
  }

  protected abstract void onSetParams();

  public abstract void processImage(Image mutableBitmap, Context ctx,
      boolean square);

  public ArrayList<Param> getUserParameters() {
    return new ArrayList<Param>();
  }

  public void processBitmap(Bitmap bmp, Context ctx, boolean square){
  }


  /**
   * A preset takes the Bitmap route only when this is true for all its filters, so a subclass
   * overriding processBitmap must also return true here.
   */
  public boolean hasNativeProcessing() {
    return false;
  }

  
  /**
   * Returning false makes Preset's per-pixel path fall back to processImage for the whole chain.
   */
  public boolean init(Context ctx) {
    return false;
  }

  public void processPixel(int[] pixelRGB, int loc) {
  }

  public void clean() {
  }
}
