/*
 * Draws the dividing lines between the parts of a composed picture in place and leaves the pixels
 * between them alone. onSetParams reads the parameters. getUserParameters hands back the count and
 * layout as strings, but not the border.
 */
package com.jalrolix.lomotest.filters;

import android.content.Context;

import com.jalrolix.lomotest.Filter;
import com.jalrolix.lomotest.Param;
import com.jalrolix.lomotest.core.Image;

import java.util.ArrayList;

/**
 * A camera that composes several pictures into one: "pictures_count" pictures (default 2) laid
 * one above the other when "compose_type" is "vertical", side by side otherwise. Both are user
 * parameters, read by Preset.getPicturesCount and isVertical. It marks the parts of the composed
 * picture with white lines of "border" pixels (default 4).
 */
public class MultiPicturesFilter extends Filter {

  private static final long serialVersionUID = 1L;

  private int count_;
  private boolean vertical_;
  private int border_;

  @Override
  protected void onSetParams() {
    // An integer parse, so "2.0" throws NumberFormatException, unlike the float parameters.
    count_ = Integer.parseInt(FilterParams.get(params_, "pictures_count", "2"));
    vertical_ = FilterParams.get(params_, "compose_type", "vertical").equals("vertical");
    border_ = (int) FilterParams.getFloat(params_, "border", 4);
  }

  @Override
  public ArrayList<Param> getUserParameters() {
    ArrayList<Param> params = new ArrayList<Param>();
    params.add(new Param("pictures_count", Integer.toString(count_)));
    params.add(new Param("compose_type", vertical_ ? "vertical" : "horizontal"));
    return params;
  }

  @Override
  public void processImage(Image image, Context ctx, boolean square) {
    // Vertical parts are stacked, so lines are whole rows dividing the height; side-by-side parts
    // are divided by columns across the width.
    int length = vertical_ ? image.height : image.width;
    for (int part = 1; part < count_; part++) {
      // Each line sits at part * length / count, centred on the border: height 1000, 3 pictures
      // and border 4 give rows 331 to 334 and 664 to 667. A count of 1 or less draws nothing.
      int start = part * length / count_ - border_ / 2;
      // Clipped to the picture at both ends.
      for (int k = Math.max(0, start); k < Math.min(length, start + border_); k++) {
        if (vertical_) {
          for (int x = 0; x < image.width; x++) {
            image.data[k * image.width + x] = 0xffffffff;
          }
        } else {
          for (int y = 0; y < image.height; y++) {
            image.data[y * image.width + k] = 0xffffffff;
          }
        }
      }
    }
  }
}
