/*
 * Loads a texture asset on every call, scales it to the picture's exact size and blends it into
 * each pixel's colour channels, keeping the picture's own alpha. mix applies the blend mode to one
 * channel, then passes base, blended value and the combined opacity to Lerp.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.core.Image;

import java.io.InputStream;

/**
 * Mixes in the texture "texture" from the app's assets (sd/, or sd/square/ for square output),
 * stretched over the picture, with "mode" (normal, multiply, screen or overlay) at "opacity"
 * (0..1, default 1). The texture's own alpha weakens it further.
 */
public class BlendFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private String texture_;
  private String mode_;
  private float opacity_;

  @Override
  protected void onSetParams() {
    texture_ = FilterParams.get(params_, "texture", "");
    mode_ = FilterParams.get(params_, "mode", "normal");
    opacity_ = FilterParams.getFloat(params_, "opacity", 1f);
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    // Sized like the picture, since the scaled texture has the same width and height and is read
    // with the same stride.
    int[] tex = new int[image.data.length];
    try {
      InputStream in = ctx.getAssets().open((square ? "sd/square/" : "sd/") + texture_);
      Bitmap decoded = BitmapFactory.decodeStream(in);
      in.close();
      Bitmap.createScaledBitmap(decoded, image.width, image.height, true)
          .getPixels(tex, 0, image.width, 0, 0, image.width, image.height);
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot read texture " + texture_, e);
    }
    int[] d = image.data;
    for (int i = 0; i < d.length; i++) {
      int p = d[i], t = tex[i];
      // Opacity 0.5 over a texture pixel of alpha 255 gives a = 0.5; texture alpha 0 gives a = 0
      // whatever the opacity.
      float a = opacity_ * ((t >>> 24) / 255f);
      int r = mix((p >> 16) & 0xff, (t >> 16) & 0xff, a);
      int g = mix((p >> 8) & 0xff, (t >> 8) & 0xff, a);
      int b = mix(p & 0xff, t & 0xff, a);
      d[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
    }
  }

  private int mix(int base, int top, float alpha) {
    int blended;
    if (mode_.equals("multiply")) {
      // Integer arithmetic truncates: base 200 with top 100 gives 78 in multiply and 222 in
      // screen.
      blended = base * top / 255;
    } else if (mode_.equals("screen")) {
      blended = 255 - (255 - base) * (255 - top) / 255;
    } else if (mode_.equals("overlay")) {
      // Dark bases are multiplied and light ones screened: base 100 with top 200 gives 156, and
      // base 200 with top 100 gives 189.
      blended = base < 128 ? 2 * base * top / 255 : 255 - 2 * (255 - base) * (255 - top) / 255;
    } else {
      // Any other mode string, the default included, takes the texture value unchanged.
      blended = top;
    }
    return Math.round(Lerp(base, blended, alpha));
  }
}
