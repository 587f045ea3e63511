/*
 * Holds one preset: its ordered filter chain, paid, product and free-photo settings, and the JSON
 * it was parsed from. Processing reports an event named after the preset, counts the photo against
 * the free allowance, then runs every filter in order on an Image or a Bitmap. Exceptions during a
 * run go to ExceptionHandler rather than to the caller. Purchase flags and photo counts are stored
 * through SettingsHelper under the product id and the preset name; display fields are read from
 * the stored JSON on each call.
 */
package com.jalrolix.lomotest;

import android.content.Context;
import android.graphics.Bitmap;

import com.flurry.android.FlurryAgent;
import com.jalrolix.R;
import com.jalrolix.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.SettingsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Preset implements Serializable {

  private static final long serialVersionUID = 1L;
  private String name_;

  private int zIndex_;
  private Boolean square_;
  private Filter[] filters_;
  private Boolean paid_;
  /**
   * -1 or 0 means no limit: hasFreePhotos then always allows, and updateFreePhotos never counts.
   */
  private int freePhotos_;
  private String productId_;
  /** The preset as preset.json gives it, set by PresetParser; the keys the app's screens read. */
  String json_;

  private static final String COMPOSE_TYPE = "compose_type";
  private static final String COMPOSE_TYPE_VERTICAL = "vertical";
  private static final String PICTURES_COUNT = "pictures_count";

  /**
   * Defaults to unpaid with no photo limit; PresetParser sets paid, product id, free photos and
   * json_ afterwards.
   */
  public Preset(String name, int zIndex, Boolean square, Filter[] filters) {
    name_ = name;
    filters_ = filters;
    square_ = square;
    zIndex_ = zIndex;
    paid_ = false;
    productId_ ="";
    freePhotos_ = -1;
  }

  /**
   * Joins each filter's user params in chain order, keeping duplicate names, so getPicturesCount
   * and isVertical take the first match; without filters the list is empty.
   */
  public ArrayList<Param> getUserParameters() {
    ArrayList<Param> params = new ArrayList<Param>();
    if (filters_ != null) {
      for (Filter f : filters_) {
        for (Param p : f.getUserParameters()) {
          params.add(p);
        }
      }
      return params;
    } else {
      return params;
    }
  }


  public void processImage(Image bitmap, Context ctx, boolean square, String filePath) {
	FlurryAgent.onEvent("ProcessPhoto:" + name_);
    try {
      // The count comes first, so a run that then throws still uses one free photo.
      updateFreePhotos(ctx);

      for (Filter f : filters_) {
        // Each filter gets the path before its own run, and filters run in array order on the same
        // Image.
        f.setOutFileName(filePath);
        f.processImage(bitmap, ctx, square);
      }
    } catch (Exception e) {
      e.printStackTrace();
      new ExceptionHandler(e,"ProcessPhoto:" + name_+"_Error");
    }
  }

  /**
   * Same sequence as processImage, but filters get the Bitmap through processBitmap, whose base
   * version does nothing; callers choose this route through useNativeProcessing.
   */
  public void processBitmap(Bitmap bitmap, Context ctx, boolean square, String filePath) {
    FlurryAgent.onEvent("ProcessPhoto:" + name_);
    try {
      updateFreePhotos(ctx);
      for (Filter f : filters_) {
        f.setOutFileName(filePath);
        f.processBitmap(bitmap, ctx, square);
      }
    } catch (Exception e) {
      e.printStackTrace();
      new ExceptionHandler(e,"ProcessPhoto:" + name_+"_Error");
    }

  }

  /**
   * Stops at the first filter without native processing; an empty chain gives true.
   */
  public boolean useNativeProcessing() {
    for(int i=0; i<filters_.length; i++) {
      if (!filters_[i].hasNativeProcessing()) {
      return false;
      }
    }
    return true;
  }

  /**
   * Appends a line "name: elapsed milliseconds" between space-newline separators, creating the
   * file if needed; errors are only printed.
   */
  private void writeTiming(long start) {
    try {
      Long now = System.currentTimeMillis();
      Long timing = (now - start);
      File timings = new File("/sdcard/timings.txt");
      if (!timings.exists()) {
        timings.createNewFile();
      }
      //BufferedWriter for performance, true to set append to file flag
      BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(timings, true),"UTF-8"));
      buf.write(" \n");
      buf.write(getName() + ": " + timing.toString());
      buf.write(" \n");
      buf.close();
    } catch (Exception e) {
      e.printStackTrace();

    }

  }

  private String processOptimized(Image bitmap, Context ctx, boolean square, String filePath) {
    String optimizedString = "";
    boolean optimized = false;
    // Stops at the first filter whose init returns false; optimized stays true only if all
    // succeed, and an empty chain leaves it false.
    for (Filter f : filters_) {
      f.setOutFileName(filePath);
      optimized = f.init(ctx);
      if (!optimized) {
        break;
      }
    }
    if (optimized) {
      // processing pixel by pixel
      optimizedString = " optimized";
      int loc = 0;
      int[] pixel = new int[3];
      // Each ARGB int is unpacked to red, green, blue, and every filter edits that same array in
      // turn for this pixel index.
      for (int p : bitmap.data) {
        pixel[0] = (p >> 16) & 0xff;
        pixel[1] = (p >> 8) & 0xff;
        pixel[2] = p & 0xff;

        for (Filter f : filters_) {
          f.processPixel(pixel, loc);
        }
        // Alpha is forced to 255 on repacking: 0x80112233, left unchanged by the filters, is
        // written back as 0xFF112233.
        bitmap.data[loc] = (255 << 24) | (pixel[0] << 16) | (pixel[1] << 8)
            | (pixel[2]);
        loc++;
      }
    } else {
      // Fallback runs the whole chain the usual way, even when some filters did init successfully.
      for (Filter f : filters_) {
        f.setOutFileName(filePath);
        f.processImage(bitmap, ctx, square);
      }
    }
    //clean up all filters.
    for (Filter f : filters_) {
      f.clean();
    }
    return optimizedString;
  }

  public String getName() {
    return name_;
  }

  public int getZIndex() {
    return zIndex_;
  }

  public Boolean getSquare() {
    return square_;
  }

  public Boolean isPaid() {
    return paid_;
  }

  public void setPaid(Boolean paid) {
    paid_ = paid;
  }

  /**
   * A non-empty single_camera string counts every preset as purchased, and a failed lookup is
   * ignored; otherwise the flag stored under the product id decides, defaulting to false.
   */
  public boolean isPurchased(Context ctx) {
    boolean purchased = false;
    try{
        String singleton = ctx.getString(R.string.single_camera);
        if (!singleton.equals("")) {
          return true;
        }
    } catch(Exception e){
      //do nothing
    }
   if (productId_ != null) {
    purchased = SettingsHelper.getBoolean(ctx, productId_, false);
   }
    return purchased;
  }

  public void setPurchased(Context ctx, boolean purchased) {
    if (productId_ != null) {
      SettingsHelper.setBoolean(ctx, productId_, purchased);
    }
  }


  public String getProductId() {
    return productId_;
  }

  public void setProductId(String productId) {
    productId_ = productId;
  }


  public void setFreePhotos(int freePhotos) {
    freePhotos_ = freePhotos;
  }

  /**
   * Only a paid, unpurchased preset with a positive limit can be refused: limit 3 with 3 stored
   * photos gives false, with 2 gives true.
   */
  public boolean hasFreePhotos (Context ctx) {
    if (paid_ && !isPurchased(ctx) && freePhotos_ > 0) {
        int photos = SettingsHelper.getInt(ctx, name_, 0);
        if (photos >= freePhotos_) {
          return false;
        }
    }
    return true;
  }

  /**
   * Counts only paid presets and stops at the limit, so with limit 3 the count goes 0, 1, 2, 3 and
   * stays; purchase state is not checked.
   */
  private void updateFreePhotos (Context ctx) {
    int photos = SettingsHelper.getInt(ctx,name_,0);
    if (isPaid() && photos < freePhotos_) {
      SettingsHelper.setInt(ctx,name_,++photos);
    }
  }

  /**
   * Defaults to 1; the first pictures_count param is parsed, and a non-numeric value throws
   * NumberFormatException.
   */
  public int getPicturesCount() {
    int picturesCount = 1;
    ArrayList<Param> params = getUserParameters();
    if (params != null) {
      for (Param param : params) {
        if (param.name.equals(PICTURES_COUNT)) {
          picturesCount = Integer.parseInt(param.value);
          break;
        }
      }
    }

    return picturesCount;
  }

  /**
   * Defaults to true without a compose_type param; otherwise only the exact value "vertical" gives
   * true.
   */
  public boolean isVertical() {
    boolean isVertical = true;
    ArrayList<Param> params = getUserParameters();
    if (params != null) {
      for (Param param : params) {
        if (param.name.equals(COMPOSE_TYPE)) {
          isVertical = param.value.equals(COMPOSE_TYPE_VERTICAL);
          break;
        }
      }
    }
    return isVertical;
  }

  /**
   * Parses json_ again on every call; malformed text surfaces as IllegalStateException.
   */
  private JSONObject json() {
    try {
      return new JSONObject(json_);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Unboxes square_, unlike getSquare, which hands back the Boolean.
   */
  public boolean isSquare() {
    return square_;
  }

  public String getImageResourceName() {
    return json().optString("image");
  }

  /** "" when the preset has no lock image. */
  public String getImageLockName() {
    return json().optString("lock_image", "");
  }

  public String getDescriptionTextResourceName() {
    return json().optString("description_text");
  }

  public String getDescriptionImgResourceName() {
    return json().optString("description_image");
  }

  /** The ids of the packs that unlock this preset; empty when it is free. */
  public List<String> getPackIds() {
    ArrayList<String> ids = new ArrayList<String>();
    JSONArray packs = json().optJSONArray("packs");
    // optJSONArray gives null when packs is missing or not an array, which the loop guard turns
    // into an empty list.
    for (int i = 0; packs != null && i < packs.length(); i++) {
      ids.add(packs.optString(i));
    }
    return ids;
  }

  /** The preset as PresetParser reads it. */
  public String convertToJSON() {
    return json_;
  }
}
