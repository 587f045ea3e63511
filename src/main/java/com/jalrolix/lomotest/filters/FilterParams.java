/*
 * Static helpers the filters share: lookup by name with a default, and packing of clamped
 * channels.
 */
package com.jalrolix.lomotest.filters;

import com.jalrolix.lomotest.Param;

/**
 * Reads a filter's parameters, as preset.json gives them, with defaults.
 */
final class FilterParams {

  private FilterParams() {
  }

  static String get(Param[] params, String name, String def) {
    if (params != null) {
      // The first parameter with the name wins; a null array gives the default.
      for (Param p : params) {
        if (p.name.equals(name)) {
          return p.value;
        }
      }
    }
    return def;
  }

  static float getFloat(Param[] params, String name, float def) {
    // The default goes through its string form; a value that is not a number throws
    // NumberFormatException.
    return Float.parseFloat(get(params, name, Float.toString(def)));
  }

  static int rgb(int r, int g, int b) {
    // Always opaque; SharpFilter and VignetteFilter mask this alpha off and put back the pixel's
    // own.
    return 0xff000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
  }

  static int clamp(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
  }
}
